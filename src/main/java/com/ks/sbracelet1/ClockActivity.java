/*
 * Edits a single alarm's time, on/off state and weekly repeat days, keeping them in preferences
 * and sending them out by broadcast on save. The state lives in clockData, a bit mask with bit 0
 * for on/off and bits 1 to 7 for Monday to Sunday, plus separate hour and minute fields. One of
 * two time-picker views is used, depending on the stored 12/24-hour preference, and its callbacks
 * feed updateTime. Nothing is written until the save button is pressed. Saving stores the three
 * values, sets a change flag and sends the set-clock action.
 */
package com.ks.sbracelet1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.common.Tools;
import com.ks.sbracelet1.widget.SelectTimeView;
import com.ks.sbracelet1.widget.SelectTimeView2;

public class ClockActivity extends Activity implements View.OnClickListener {
	/**
	 * Bit 0 marks the alarm as on, and the day bits follow. For example, a Monday-and-Friday alarm
	 * that is on is 0x01 | 0x02 | 0x20 = 0x23.
	 */
	public static final int CLOCK_OPEN_STATUS = 0x01;
	public static final int CLOCK_REPEAT_MON = 0x01 << 1;
	public static final int CLOCK_REPEAT_TUE = 0x01 << 2;
	public static final int CLOCK_REPEAT_WED = 0x01 << 3;
	public static final int CLOCK_REPEAT_THU = 0x01 << 4;
	public static final int CLOCK_REPEAT_FRI = 0x01 << 5;
	public static final int CLOCK_REPEAT_SAT = 0x01 << 6;
	public static final int CLOCK_REPEAT_SUN = 0x01 << 7;
	
	ImageButton btn_open;
	View btn_mon, btn_tue, btn_wed, btn_thu, btn_fri, btn_sat, btn_sun;
	TextView clock_time;
	/**
	 * 闹钟状态与重复：b0做状态标记，b1-b7各对应一天，为1启用，0禁用
	 */
	int clockData;
	int hour, minute;
	boolean is24;

	SharedPreferences spf;
	View timeView;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_clock);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_time).setOnClickListener(this);
		
		findViewById(R.id.clock_save).setOnClickListener(this);
		
		hour = spf.getInt("DEVICE_CLOCK_HOUR", Constant.DEVICE_CLOCK_DEFAULT_HOUR);
		minute = spf.getInt("DEVICE_CLOCK_MINUTE", Constant.DEVICE_CLOCK_DEFAULT_MINUTE);
		
		clock_time = (TextView) findViewById(R.id.clock_time);
		
		initTimeView();
		
		btn_open = (ImageButton) findViewById(R.id.clock_switcher);
		btn_mon = findViewById(R.id.clock_repeat_mon);
		btn_tue = findViewById(R.id.clock_repeat_tue);
		btn_wed = findViewById(R.id.clock_repeat_wed);
		btn_thu = findViewById(R.id.clock_repeat_thu);
		btn_fri = findViewById(R.id.clock_repeat_fri);
		btn_sat = findViewById(R.id.clock_repeat_sat);
		btn_sun = findViewById(R.id.clock_repeat_sun);
		btn_open.setOnClickListener(this);
		btn_mon.setOnClickListener(this);
		btn_tue.setOnClickListener(this);
		btn_wed.setOnClickListener(this);
		btn_thu.setOnClickListener(this);
		btn_fri.setOnClickListener(this);
		btn_sat.setOnClickListener(this);
		btn_sun.setOnClickListener(this);
		
		clockData = spf.getInt("DEVICE_CLOCK_DATA", 0);
		
		updateStatus();
		updateRepeat(btn_mon, CLOCK_REPEAT_MON);
		updateRepeat(btn_tue, CLOCK_REPEAT_TUE);
		updateRepeat(btn_wed, CLOCK_REPEAT_WED);
		updateRepeat(btn_thu, CLOCK_REPEAT_THU);
		updateRepeat(btn_fri, CLOCK_REPEAT_FRI);
		updateRepeat(btn_sat, CLOCK_REPEAT_SAT);
		updateRepeat(btn_sun, CLOCK_REPEAT_SUN);
	}
	
	private void initTimeView(){
		is24 = spf.getBoolean("USER_TIME_IS24", true);
		
		// In 12-hour mode the stored hour is split for the picker: hour%12 with 0 shown as 12, and
		// AM when the hour is below 12. For example, 0 gives 12 AM and 13 gives 1 PM.
		if(is24){
			Log.i("activity", "24");
			timeView = findViewById(R.id.view_select_time);
			((SelectTimeView)timeView).setDefault(hour, minute);
			((SelectTimeView)timeView).setOnTimeChangeListener(new SelectTimeView.OnTimeChangeListener() {
				@Override
				public void onTimeChange(int hour, int min) {
					updateTime(hour, min);
				}
			});
			updateTime(hour, minute);
		}else{
			timeView = findViewById(R.id.view_select_time2);
			((SelectTimeView2)timeView).setDefault(hour%12==0?12:hour%12, minute, hour<12);
			((SelectTimeView2)timeView).setOnTimeChangeListener(new SelectTimeView2.OnTimeChangeListener() {
				@Override
				public void onTimeChange(int hour, int min, boolean isAm) {
					updateTime(hour, min, isAm);
				}
			});
			updateTime(Tools.hour24to12(hour), minute, hour<12);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// is24 still holds the previous mode here, so the picker set up earlier is hidden first.
		// initTimeView then re-reads the preference and sets up the picker for the current mode
		// from the current hour and minute fields.
		if(is24){
			((SelectTimeView) timeView).hide();
		}else{
			((SelectTimeView2) timeView).hide();
		}
		initTimeView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.clock_switcher:
			switchStatus();
			break;
		case R.id.btn_time:
			if(is24){
				((SelectTimeView) timeView).show();
			}else{
				((SelectTimeView2) timeView).show();
			}
			break;
		case R.id.clock_repeat_mon:
			switchRepeat(btn_mon, CLOCK_REPEAT_MON);
			break;
		case R.id.clock_repeat_tue:
			switchRepeat(btn_tue, CLOCK_REPEAT_TUE);
			break;
		case R.id.clock_repeat_wed:
			switchRepeat(btn_wed, CLOCK_REPEAT_WED);
			break;
		case R.id.clock_repeat_thu:
			switchRepeat(btn_thu, CLOCK_REPEAT_THU);
			break;
		case R.id.clock_repeat_fri:
			switchRepeat(btn_fri, CLOCK_REPEAT_FRI);
			break;
		case R.id.clock_repeat_sat:
			switchRepeat(btn_sat, CLOCK_REPEAT_SAT);
			break;
		case R.id.clock_repeat_sun:
			switchRepeat(btn_sun, CLOCK_REPEAT_SUN);
			break;
		case R.id.clock_save:
			// The three values and the change flag are written before the set-clock broadcast goes
			// out. Leaving the screen without pressing this button keeps none of the edits.
			SharedPrefereceUtil.save(spf, "DEVICE_CLOCK_DATA", clockData);
			SharedPrefereceUtil.save(spf, "DEVICE_CLOCK_HOUR", hour);
			SharedPrefereceUtil.save(spf, "DEVICE_CLOCK_MINUTE", minute);
			Toast.makeText(this, R.string.clock_save_success, Toast.LENGTH_SHORT).show();
			SharedPrefereceUtil.save(spf, "FLAG_CLOCK_CHANGE", true);
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_CLOCK"));
			break;
		default:
			break;
		}
	}

	private void updateTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		// Each part is zero-padded to two digits, so 7 and 5 show as 07:05.
		clock_time.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
	}
	
	private void updateTime(int hour, int minute, boolean isAm) {
		// The 12-hour picker's hour and AM flag are combined into the stored hour before it is
		// displayed.
		this.hour = Tools.hour12to24(hour, isAm);
		Log.v("sss", "this.hour = " + this.hour + "---isAm = " + isAm);
		this.minute = minute;
		clock_time.setText(Tools.hour24to12String(this.hour, minute, this));
	}
	
	private void updateStatus() {
		if ((clockData & CLOCK_OPEN_STATUS) == 0) {
			btn_open.setImageResource(R.drawable.check_off);
		} else {
			btn_open.setImageResource(R.drawable.check_on);
		}
	}

	private void updateRepeat(View repeatBtn, int which) {
		if ((clockData & which) == 0) {
			repeatBtn.setBackgroundResource(R.drawable.clock_repeat_off);
		} else {
			repeatBtn.setBackgroundResource(R.drawable.clock_repeat_on);
		}
	}

	/**
	 * Turning the alarm on only takes effect when at least one day bit is set. With no repeat day,
	 * the tap leaves clockData and the image unchanged. Turning it off clears bit 0 and keeps the
	 * days.
	 */
	private void switchStatus() {
		if ((clockData & CLOCK_OPEN_STATUS) == 0) {
			if((clockData & ~CLOCK_OPEN_STATUS) != 0){
				btn_open.setImageResource(R.drawable.check_on);
				clockData |= CLOCK_OPEN_STATUS;
			}
		} else {
			btn_open.setImageResource(R.drawable.check_off);
			clockData &= ~CLOCK_OPEN_STATUS;
		}
	}

	private void switchRepeat(View repeatBtn, int which) {
		// Records whether no day was selected before this tap, which decides the auto-enable step
		// at the end.
		boolean isFirstOpen = false;
		
		if ((clockData & ~CLOCK_OPEN_STATUS) == 0){
			isFirstOpen = true;
		}
		
		if ((clockData & which) == 0) {
			repeatBtn.setBackgroundResource(R.drawable.clock_repeat_on);
			clockData |= which;
		} else {
			repeatBtn.setBackgroundResource(R.drawable.clock_repeat_off);
			clockData &= ~which;
		}
		
		// Clearing the last day also clears bit 0, so an alarm with no days is never left on.
		if((clockData & ~CLOCK_OPEN_STATUS) == 0){
			clockData = 0;
			updateStatus();
		}
		
		// Selecting a first day switches the alarm on. For example, starting from 0, tapping
		// Monday sets bit 1 and then bit 0, giving 0x03. Tapping Monday again clears everything
		// back to 0.
		if(isFirstOpen && (clockData & CLOCK_OPEN_STATUS) == 0){
			clockData |= CLOCK_OPEN_STATUS;
			updateStatus();
		}
	}
}
