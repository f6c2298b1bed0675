/*
 * Turns each button on a test screen into a broadcast. Every click sends an Intent that carries
 * only an action string, with one distinct action per button, no extras and no result read back.
 * Whatever receives these actions does the actual device work. The set-clock and set-target
 * actions are also sent by ClockActivity and DestinationActivity after they save their settings.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class BleTestActivity extends Activity implements View.OnClickListener{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ble_test);
		
		// All twelve buttons share this activity as their listener, so onClick tells them apart by
		// view id. A button missing from the layout would make findViewById return null and fail
		// here.
		findViewById(R.id.set_time).setOnClickListener(this);
		findViewById(R.id.set_user_info).setOnClickListener(this);
		findViewById(R.id.set_clock).setOnClickListener(this);
		findViewById(R.id.set_target).setOnClickListener(this);
		findViewById(R.id.get_device_info).setOnClickListener(this);
		findViewById(R.id.get_device_time).setOnClickListener(this);
		findViewById(R.id.sync_run_data).setOnClickListener(this);
		findViewById(R.id.sync_sleep_data).setOnClickListener(this);
		findViewById(R.id.set_phone_notice).setOnClickListener(this);
		findViewById(R.id.clear_phone_notice).setOnClickListener(this);
		findViewById(R.id.reset_device).setOnClickListener(this);
		findViewById(R.id.ota_mode).setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		// Each case maps one id to one action string. Ids with no case fall to default and send
		// nothing.
		switch (v.getId()) {
		case R.id.set_time:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_TIME"));
			break;
		case R.id.set_user_info:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_USER_INFO"));
			break;
		case R.id.set_clock:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_CLOCK"));
			break;
		case R.id.set_target:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_TARGET"));
			break;
		case R.id.get_device_info:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_GET_DEVICE_INFO"));
			break;
		case R.id.get_device_time:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_GET_DEVICE_TIME"));
			break;
		case R.id.sync_run_data:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SYNC_RUN_DATA"));
			break;
		case R.id.sync_sleep_data:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SYNC_SLEEP_DATA"));
			break;
		case R.id.set_phone_notice:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_PHONE_NOTICE"));
			break;
		case R.id.clear_phone_notice:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_CLEAR_PHONE_NOTICE"));
			break;
		case R.id.reset_device:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_RESET_DEVICE"));
			break;
		case R.id.ota_mode:
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_OTA_MODE"));
			break;
		default:
			break;
		}
	}
	
}
