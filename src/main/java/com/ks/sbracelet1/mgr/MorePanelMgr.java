/*
 * Drives the slide-out more panel. Every button inside it goes to one click handler, which opens a
 * screen (some for a result), flips the phone-notice preference, or hides the panel. The
 * preferences passed in hold the bind state under DEVICE_ADDRESS and the notice flag under
 * DEVICE_PHONE_NOTICE. The host activity keeps this object and pushes Bluetooth connection and
 * battery state into it. It also forwards activity results, so the bind label can be refreshed
 * after the device screen returns.
 */
package com.ks.sbracelet1.mgr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ks.sbracelet1.BleTestActivity;
import com.ks.sbracelet1.ChartActivity;
import com.ks.sbracelet1.ClockActivity;
import com.ks.sbracelet1.DestinationActivity;
import com.ks.sbracelet1.DeviceMgrActivity;
import com.ks.sbracelet1.R;
import com.ks.sbracelet1.SettingActivity;
import com.ks.sbracelet1.UserInfoActivity;
import com.ks.sbracelet1.common.Code;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.widget.BatteryView;
import com.ks.sbracelet1.widget.MoreView;

public class MorePanelMgr implements View.OnClickListener {

	private SharedPreferences spf;
	private MoreView morePanel;
	private TextView tv_wrist_info;
	private Activity context;
	private ImageButton ib_notice;
	private BatteryView batteryView;
	/**
	 * All listeners are wired at once, so the panel's views must already be inflated when this
	 * runs.
	 */
	public MorePanelMgr(Activity context,MoreView morePanel,SharedPreferences spf) {
		this.morePanel = morePanel;
		this.context = context;
		this.spf = spf;
		initComponents();
	}
	
	private void initComponents() {
		morePanel.findViewById(R.id.panel_device_info).setOnClickListener(this);
		morePanel.findViewById(R.id.btn_chart).setOnClickListener(this);
		morePanel.findViewById(R.id.btn_setting).setOnClickListener(this);
		morePanel.findViewById(R.id.btn_user_info).setOnClickListener(this);
		morePanel.findViewById(R.id.btn_health_target).setOnClickListener(this);
		morePanel.findViewById(R.id.btn_device_clock).setOnClickListener(this);
		morePanel.findViewById(R.id.btn_ble_test).setOnClickListener(this);
		tv_wrist_info = (TextView) morePanel.findViewById(R.id.tv_wrist_info);
		
		updateDeviceBtn();
		
		ib_notice = (ImageButton) morePanel.findViewById(R.id.btn_phone_notice);
		ib_notice.setOnClickListener(this);
		// A missing flag counts as off here, and the chosen value is handed to
		// SharedPrefereceUtil.save along with the matching icon.
		if(spf.getBoolean("DEVICE_PHONE_NOTICE", false)) {
			ib_notice.setImageResource(R.drawable.check_on);
			SharedPrefereceUtil.save(spf, "DEVICE_PHONE_NOTICE", true);
		}else {
			ib_notice.setImageResource(R.drawable.check_off);
			SharedPrefereceUtil.save(spf, "DEVICE_PHONE_NOTICE", false);
		}
		// This read defaults to true, so if the key is still unset at this point the icon ends up
		// switched on.
		if(spf.getBoolean("DEVICE_PHONE_NOTICE", true)) {
			ib_notice.setImageResource(R.drawable.check_on);
		}
		
		morePanel.findViewById(R.id.more_page_space).setOnClickListener(this);
		// Every touch is consumed, so only the release becomes a click. performClick then reaches
		// onClick through the listener set just above and hides the panel. A release with negative
		// x, left of the view's edge, is dropped.
		morePanel.findViewById(R.id.more_page_space).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				if(event.getX() >= 0) {
					v.performClick();
				}
				return true;
			}
		});
		
		batteryView = (BatteryView) morePanel.findViewById(R.id.iv_battery_icon);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_device_info:
			// The bind, target and setting requests come back through the hosting activity, which forwards
			// results to onActivityResult here.
			context.startActivityForResult(new Intent(context, DeviceMgrActivity.class), Code.REQUEST_FOR_BIND_DEVICE);
			break;
		case R.id.btn_user_info:
			context.startActivity(new Intent(context, UserInfoActivity.class));
			break;
		case R.id.btn_health_target:
			context.startActivityForResult(new Intent(context, DestinationActivity.class), Code.REQUEST_FOR_CHANGE_TARGET);
			break;
		case R.id.btn_chart:
			context.startActivity(new Intent(context, ChartActivity.class));
			break;
		case R.id.btn_setting:
			context.startActivityForResult(new Intent(context, SettingActivity.class), Code.REQUEST_FOR_CHANGE_SETTING);
			break;
		case R.id.btn_device_clock:
			context.startActivity(new Intent(context, ClockActivity.class));
			break;
		case R.id.btn_phone_notice:
			switchNoticeStatus();
			break;
		case R.id.btn_ble_test:
			context.startActivity(new Intent(context, BleTestActivity.class));
			break;
			
		case R.id.more_page_space:
			morePanel.hide();
			break;
		default:
			break;
		}
	}
	
	private void updateDeviceBtn() {
		// No stored address means no bound band, so the unbound label and the bind hint are shown;
		// any stored address counts as bound.
		if(spf.getString("DEVICE_ADDRESS", null) == null) {
			tv_wrist_info.setText(R.string.menu_wrist_band_unbind);
			morePanel.findViewById(R.id.tv_bind_notice).setVisibility(View.VISIBLE);
		}else {
			tv_wrist_info.setText(R.string.menu_wrist_band);
			morePanel.findViewById(R.id.tv_bind_notice).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the current flag with a default of off, stores the opposite, and commits synchronously
	 * so the new value is saved before returning.
	 */
	private void switchNoticeStatus() {
		SharedPreferences.Editor editor = spf.edit();
		if(spf.getBoolean("DEVICE_PHONE_NOTICE", false)) {
			ib_notice.setImageResource(R.drawable.check_off);
			editor.putBoolean("DEVICE_PHONE_NOTICE", false);
		}else {
			ib_notice.setImageResource(R.drawable.check_on);
			editor.putBoolean("DEVICE_PHONE_NOTICE", true);
		}
		editor.commit();
	}
	
	public void switchBluetoothIconStatus(boolean isConnected) {
		if (isConnected) {
			morePanel.findViewById(R.id.iv_bluetooth_icon).setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the icon's space, so neighbouring views keep their
			// place.
			morePanel.findViewById(R.id.iv_bluetooth_icon).setVisibility(View.INVISIBLE);
		}
	}
	
	public void updateBattery(boolean visible,int percent) {
		// The percent is passed on even when hiding, so the view already holds the latest value
		// when shown again.
		batteryView.setPercent(percent);
		if(visible) {
			batteryView.setVisibility(View.VISIBLE);
		}else {
			batteryView.setVisibility(View.INVISIBLE);
		}
	}
	

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode; a bind falls through into an unbind, so both refresh
		// the bind display.
		switch (resultCode) {
		case Code.RESULT_DEVICE_MGR_BIND_SUC:
			updateDeviceBtn();
		case Code.RESULT_DEVICE_MGR_UNBIND_SUC:
			updateDeviceBtn();
			break;
		default:
			break;
		}
	}
	
}
