/*
 * Shows one night's sleep record passed in through the launching Intent: a title naming the day, a
 * chart with the start and end times as axis labels, and the length of each sleep phase in hours
 * and minutes. Both Intent extras are read in onCreate before initData runs. The same record and
 * date are handed on unchanged to ShareActivity when the user shares. When no record is supplied,
 * the chart gets no items, an empty notice appears, and the axis falls back to fixed 22:00 and
 * 08:00 labels.
 */
package com.ks.sbracelet1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ks.sbracelet1.common.Tools;
import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.widget.SleepChartView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility") 
public class SleepDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * May be null when the launcher passed no record; initData chooses between the empty view and
	 * the filled view on this value.
	 */
	private SleepData data;
	/**
	 * Formatted in initData without a null check, so the launcher must always supply it.
	 */
	private Date date;
	private SleepChartView chartView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sleep_detail);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		data = (SleepData) getIntent().getSerializableExtra("data");
		date = (Date) getIntent().getSerializableExtra("date");
		chartView = (SleepChartView) findViewById(R.id.chartView);
		initData();
	}
	
	private void initData() {
		// Dates are compared as yyyy-MM-dd strings, so only the calendar day counts. Yesterday is
		// the moment exactly 24 hours before now: at 09:00 it is 09:00 the day before, and that
		// day's string is compared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		if (sdf.format(date).equals(sdf.format(new Date()))) {
			((TextView) findViewById(R.id.sleep_detail_title)).setText(getString(R.string.run_title_today));
		} else if (sdf.format(date).equals(sdf.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)))) {
			((TextView) findViewById(R.id.sleep_detail_title)).setText(getString(R.string.run_title_yesterday));
		} else {			
			((TextView) findViewById(R.id.sleep_detail_title)).setText(sdf.format(date));
		}
		// Clock format flag, which is 24-hour when it was never saved. It picks between
		// zero-padded HH:mm labels, such as 23:05, and the 12-hour form built by Tools.
		boolean is24 = getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("USER_TIME_IS24", true);
		if (data == null) {
			chartView.setItems(null);

			findViewById(R.id.sleep_data_empty_notice).setVisibility(View.VISIBLE);
			chartView.setxLables(Arrays.asList(is24 ? new String[]{"22:00", "08:00"} 
					: new String[]{Tools.hour24to12String(22, 0, this), 
							Tools.hour24to12String(8, 0, this)}));
		} else {
			chartView.setxMax(data.getTotalTime());
			chartView.setxLables(Arrays.asList(new String[]{is24 ?
					String.format("%1$02d:%2$02d", data.getStartHour(), data.getStartMin())
					: Tools.hour24to12String(data.getStartHour(), data.getStartMin(), this),
					is24 ? String.format("%1$02d:%2$02d", data.getEndHour(), data.getEndMin())
					: Tools.hour24to12String(data.getEndHour(), data.getEndMin(), this)}));
			chartView.setxMax(data.getTotalTime());
			chartView.setItems(data.getItems());

			findViewById(R.id.sleep_data_empty_notice).setVisibility(View.GONE);
			// Every duration is a count of minutes split by integer division: 450 minutes shows as
			// 7 with the hour unit, then 30 with the minute unit.
			String hour = getString(R.string.time_hour);
			String minute = getString(R.string.time_min);
			((TextView) findViewById(R.id.sleep_total)).setText(
					data.getTotalTime() / 60 + hour + data.getTotalTime() % 60 + minute);
			((TextView) findViewById(R.id.sleep_use_time)).setText(
					data.getFallSleepTime() / 60 + hour + data.getFallSleepTime() % 60 + minute);
			((TextView) findViewById(R.id.sleep_total_time)).setText(
					data.getSleepTime() / 60 + hour + data.getSleepTime() % 60 + minute);
			((TextView) findViewById(R.id.sleep_deep)).setText(
					data.getDeepTime() / 60 + hour + data.getDeepTime() % 60 + minute);
			((TextView) findViewById(R.id.sleep_low)).setText(
					data.getLowTime() / 60 + hour + data.getLowTime() % 60 + minute);
			((TextView) findViewById(R.id.sleep_weak_time)).setText(
					data.getAwakeTime() / 60 + hour + data.getAwakeTime() % 60 + minute);
			((TextView) findViewById(R.id.sleep_wake_up_times)).setText(
					data.getAwakeCount() + getString(R.string.times_unit));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Sharing passes on the same record and date with isSleep set, so ShareActivity gets null
		// data when this screen had none.
		case R.id.btn_share:
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("isSleep", true);
			intent.putExtra("data", data);
			intent.putExtra("date", date);
			startActivity(intent);
			break;
		}
	}

	
}
