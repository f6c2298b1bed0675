/*
 * Shows the stored bracelet's id, version and pairing state, each read as an integer from the
 * "data" preferences, and closes when the back button is pressed. A value that is missing defaults
 * to -1 and is shown as "--", so the screen still renders before any bracelet has reported its
 * details.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 设备信息界面
 *
 */
public class DeviceInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);
		
		TextView deviceID = (TextView) findViewById(R.id.device_id);
		TextView deviceVersion = (TextView) findViewById(R.id.device_version);
		TextView deviceBind = (TextView) findViewById(R.id.device_bind);
		
		SharedPreferences spf = getSharedPreferences("data", MODE_PRIVATE);
		int device_id = spf.getInt("DEVICE_ID", -1);
		int device_version = spf.getInt("DEVICE_VERSION", -1);
		int device_bind = spf.getInt("DEVICE_PAIR", -1);
		
		deviceID.setText(getString(R.string.device_id, device_id == -1 ? "--" : device_id + ""));
		deviceVersion.setText(getString(R.string.device_info_version, device_version == -1 ? "--" : device_version + ""));
		String bindStr = "--";
		// The pairing value maps 0 to the not-bound text and 1 to the bound text; -1 and any other
		// value keep "--".
		if (device_bind == 0) {
			bindStr = getString(R.string.device_bind_no);
		} else if (device_bind == 1) {
			bindStr = getString(R.string.device_bind_yes);
		}
		deviceBind.setText(getString(R.string.device_info_bind, bindStr));
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceInfoActivity.this.finish();
			}
		});
	}

}
