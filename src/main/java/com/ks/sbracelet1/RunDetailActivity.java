/*
 * Shows one day's step record, passed in the Intent as a SportData with its Date. It sets a title
 * of today, yesterday or the date, then fills the chart, the percent of the user's step target,
 * steps, distance in km or miles, calories and duration. When the record is null, it shows only an
 * empty-data notice. The share button passes the same record and date on to ShareActivity.
 */
package com.ks.sbracelet1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.DistanceUtil;
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.vo.SportData;
import com.ks.sbracelet1.widget.ChartView;
import com.ks.sbracelet1.widget.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 历史计步数据活页
 * 	提供历史计步数据信息的展示
 *
 */
@SuppressLint("ClickableViewAccessibility") public class RunDetailActivity extends Activity  implements View.OnClickListener{

	private ChartView chartView;
	private Date date;
	private SportData data;
	private SharedPreferences spf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_run_detail);
		
		spf = getSharedPreferences("data", Context.MODE_PRIVATE);
		
		data = (SportData) getIntent().getSerializableExtra("data");
		// When data is missing, initData shows the empty notice.
		date = (Date) getIntent().getSerializableExtra("date");
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		chartView = (ChartView) findViewById(R.id.chartView);
		
		initData();
	}
	private void initData(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Days are compared by formatting both dates as yyyy-MM-dd. "Yesterday" is now minus
		// 86400000 ms, formatted the same way.
		if(sdf.format(date).equals(sdf.format(new Date()))){//related to today
			((TextView)findViewById(R.id.run_detail_title)).setText(getString(R.string.run_title_today));
		}else if(sdf.format(date).equals(sdf.format(new Date(System.currentTimeMillis()-24*60*60*1000)))){//related to yesterday
			((TextView)findViewById(R.id.run_detail_title)).setText(getString(R.string.run_title_yesterday));
		}else{
			((TextView)findViewById(R.id.run_detail_title)).setText(sdf.format(date));
		}
		if(data == null){
			chartView.setDatas(null);
			findViewById(R.id.run_data_empty_notice).setVisibility(View.VISIBLE);
		}else{
			chartView.setDatas(data.getDatas());
			findViewById(R.id.run_data_empty_notice).setVisibility(View.GONE);
			
			RoundProgressBar processBar = (RoundProgressBar) findViewById(R.id.run_percent_progress);
			// The step target comes from preferences, with Constant.USER_DEFAULT_RUN_TARGET as the
			// default.
			int target=spf.getInt("USER_RUN_TARGET", Constant.USER_DEFAULT_RUN_TARGET);
			// E.g. 7500 steps against 10000 gives 75. 12000 steps gives 120, which is capped to
			// 100 so the ring never overfills.
			int percent=(data.getTotalStep()*100)/target;
			if(percent > 100)
				percent = 100;
			processBar.setProgress(percent);
			((TextView)findViewById(R.id.run_percent)).setText(percent+"%");
			((TextView)findViewById(R.id.run_step)).setText( data.getTotalStep()+"");
			// The stored unit code picks miles, converted by DistanceUtil, or the raw value in km.
			// Duration below is split as minutes, e.g. 135 shows "2h:15m".
			if(Env.LengthUnit.ENGLISH.toCode().equals(spf.getString("USER_LENGTH_UNIT", Env.LengthUnit.METRIC.toCode()))){
				((TextView)findViewById(R.id.run_distance)).setText(DistanceUtil.toEnglishLength(data.getDistance())+"mi");
			}else{
				((TextView)findViewById(R.id.run_distance)).setText(data.getDistance() + "km");
			}
			((TextView)findViewById(R.id.run_step_caloric)).setText(data.getCaloria()+"kcal");
			((TextView)findViewById(R.id.run_time)).setText(new StringBuilder().append(data.getDuration()/60).append("h:").append(data.getDuration()%60).append("m").toString());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The chart's x labels are set to null on every resume.
		chartView.setxLables(null);
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			Intent intent=new Intent(RunDetailActivity.this,ShareActivity.class);
			// isSleep false tells ShareActivity this is a step record; the same data and date are
			// passed along.
			intent.putExtra("isSleep", false);
			intent.putExtra("data", data);
			intent.putExtra("date", date);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
}
