/*
 * Lets the user set a daily step target and a sleep target with two seek bars, showing each value
 * as it changes. Targets are loaded from preferences in onResume and saved in onPause, in finish
 * and on the back key. When the activity is destroyed, a change flag is set and the set-target
 * action is broadcast.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.SharedPrefereceUtil;

public class DestinationActivity extends Activity implements View.OnClickListener  {
	private SharedPreferences spf;

	private SeekBar run_sk;
	private TextView run_target;

	private SeekBar sleep_sk;
	private TextView sleep_target;

	/**
	 * Sleep-bar offset in minutes: progress 0 means 360 minutes, which is six hours.
	 */
	private final int SLEEP_BASE = 360;
	private int target_run;
	private int target_sleep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_target);
		spf = getSharedPreferences("data",MODE_PRIVATE);
		findViewById(R.id.btn_back).setOnClickListener(this);

		run_target = (TextView) findViewById(R.id.target_run);
		sleep_target = (TextView) findViewById(R.id.target_sleep);

		run_sk = (SeekBar) findViewById(R.id.target_run_setter);
		run_sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Values under 10 are pushed back to 10, which re-enters this listener with 10, so
				// the lowest step target is 1000. Each step of progress is 100 steps, so 80 gives
				// 8000.
				if (progress < 10) {
					run_sk.setProgress(10);
				} else {
					target_run = progress * 100;
					run_target.setText(target_run + "");
				}
			}
		});

		sleep_sk = (SeekBar) findViewById(R.id.target_sleep_setter);
		sleep_sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				// Progress counts minutes above the base. For example, 90 gives 450, shown as 7
				// hours 30 minutes, and the minutes part is left out when it is 0.
				target_sleep = progress + SLEEP_BASE;
				int hour = target_sleep / 60;
				int min = target_sleep % 60;
				sleep_target.setText(hour + getString(R.string.target_hour) + (min == 0 ? "" : min + getString(R.string.target_min)));
			}
		});
		
		findViewById(R.id.target_sleep_recommand).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recommend buttons set the midpoint of the bar's range. This goes through the
				// same listener, which updates the label and the target.
				sleep_sk.setProgress(sleep_sk.getMax()/2);
			}
		});
		
		findViewById(R.id.target_run_recommand).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				run_sk.setProgress(run_sk.getMax()/2);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		target_run = spf.getInt("USER_RUN_TARGET", Constant.USER_DEFAULT_RUN_TARGET);
		target_sleep = spf.getInt("USER_SLEEP_TARGET", Constant.USER_DEFAULT_SLEEP_TARGET);
		
		run_target.setText(String.valueOf(target_run));
		int hour = target_sleep / 60;
		int min = target_sleep % 60;
		sleep_target.setText(hour+getString(R.string.target_hour)+ (min==0?"":min+getString(R.string.target_min)));
		
		// setProgress calls the listeners when the progress changes, and they recompute the
		// targets from the bar. A stored step target that is not a multiple of 100 is therefore
		// rounded down, so 8050 becomes 8000.
		run_sk.setProgress(target_run / 100);
		sleep_sk.setProgress(target_sleep - SLEEP_BASE);
	}


	@Override
	protected void onPause() {
		// Kept here too, so onResume brings back the edits rather than the older saved targets.
		SharedPrefereceUtil.save(spf, "USER_RUN_TARGET", target_run);
		SharedPrefereceUtil.save(spf, "USER_SLEEP_TARGET", target_sleep);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Runs once the screen is going away, after onPause or finish has already saved the
		// targets.
		SharedPrefereceUtil.save(spf, "FLAG_TARGET_CHANGE", true);
		sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_TARGET"));
		super.onDestroy();
	}

	@Override
	public void finish() {
		SharedPrefereceUtil.save(spf, "USER_RUN_TARGET", target_run);
		SharedPrefereceUtil.save(spf, "USER_SLEEP_TARGET", target_sleep);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPrefereceUtil.save(spf, "USER_RUN_TARGET", target_run);
			SharedPrefereceUtil.save(spf, "USER_SLEEP_TARGET", target_sleep);
		}
		return super.onKeyDown(keyCode, event);
	}


}
