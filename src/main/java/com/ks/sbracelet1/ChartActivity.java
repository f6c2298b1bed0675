/*
 * Shows weekly chart pages of step totals and sleep totals, using two pagers on one screen and two
 * buttons that switch which pager is visible. Each pager keeps its own anchor calendar. A week is
 * the seven days Monday to Sunday computed by getDate, and getData or getSleepData turn that week
 * into seven per-day totals read through a DAO, using zero for days without a row. Paging left or
 * right moves the anchor by seven days and loads one more week at the far side. Paging right is
 * disabled while the current week is shown.
 */
package com.ks.sbracelet1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.db.SleepDataDao;
import com.ks.sbracelet1.db.SportDataDao;
import com.ks.sbracelet1.widget.ChartPageData;
import com.ks.sbracelet1.widget.ChartViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class ChartActivity extends Activity implements View.OnClickListener {
	/**
	 * Day keys use the yyyyMMdd form. The same strings bound the DAO query and look up its result
	 * map, so a day without an identical key counts as zero.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	private ImageView btn_sport, btn_sleep;
	private SharedPreferences spf;
	
	private SportDataDao sportDataDao;
	private SleepDataDao sleepDataDao;

	/**
	 * Holds one anchor date per chart. Each page turn moves its anchor by seven days, so the two
	 * charts page independently.
	 */
	private Calendar sportCal;
	private Calendar sleepCal;
	private ChartViewPager sportPager, sleepPager;
	private ChartPageData sportData, sleepData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chart);
		spf = getSharedPreferences("data", MODE_PRIVATE);

		sportDataDao = SportDataDao.getInstance();
		sleepDataDao = SleepDataDao.getInstance();

		btn_sport = (ImageView) findViewById(R.id.chart_sport);
		btn_sleep = (ImageView) findViewById(R.id.chart_sleep);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_sport.setOnClickListener(this);
		btn_sleep.setOnClickListener(this);

		sportPager = (ChartViewPager) findViewById(R.id.chart_view_sport);
		sleepPager = (ChartViewPager) findViewById(R.id.chart_view_sleep);
		
		initSport();
		initSleep();
	}

	private void initSport() {
		sportCal = Calendar.getInstance();
		// Starts with three weeks loaded around today, at offsets -1, 0 and 1 from the anchor.
		sportData = new ChartPageData(sportCal, getData(sportCal, -1),
				getData(sportCal, 0), getData(sportCal, 1));
		
		int target = spf.getInt("USER_RUN_TARGET", Constant.USER_DEFAULT_RUN_TARGET);
		sportPager.setTarget(target, target + getString(R.string.step)
				, R.drawable.chart_sleep_target_icon,
				Color.parseColor("#88333333"), Color.parseColor("#88333333"));
		
		sportPager.setContentView(R.layout.view_sport_chart);
		sportPager.setData(sportData);
		// The first visible page is the current week, so moving right stays blocked until the user
		// has gone back at least one week.
		sportPager.setAllowRight(false);
		sportPager.setOnPageMoveListener(new ChartViewPager.OnPageMoveListener() {
			@Override
			public void moveToPre() {
				// The anchor moves back first, so offset -1 then loads the week before the newly
				// shown one. For example, after one move back the new far-left page holds the week
				// two weeks ago.
				sportCal.add(Calendar.DAY_OF_MONTH, -7);
				sportData.addPre(getData(sportCal, -1));
				sportPager.setAllowRight(true);
			}

			@Override
			public void moveToNext() {
				// Mirrors moveToPre: after the anchor moves forward, offset 1 loads the week after
				// the new one. Right moves are blocked again once the current week is back in
				// view.
				sportCal.add(Calendar.DAY_OF_MONTH, 7);
				sportData.addNext(getData(sportCal, 1));
				if (sportData.isCurrentWeek())
					sportPager.setAllowRight(false);
			}
		});
	}

	private int[] getData(Calendar calendar, int weekOffset) {
		List<String> dates = getDate(calendar, weekOffset);
		// getDate always returns seven dates, so the array has one slot per day, Monday first.
		int[] datas = new int[dates.size()];
		Map<String, Integer> result = sportDataDao.selectTotalByDay(
				dates.get(0), dates.get(dates.size() - 1));
		for (int i = 0; i < dates.size(); i++) {
			String day = dates.get(i);
			Integer data = result.get(day);
			// A day missing from the map becomes 0 instead of failing on a null unboxing.
			datas[i] = data == null ? 0 : data;
		}
		return datas;
	}

	private void initSleep() {
		sleepCal = Calendar.getInstance();
		sleepData = new ChartPageData(sleepCal, getSleepData(sleepCal, -1),
								    	getSleepData(sleepCal, 0),
										getSleepData(sleepCal, 1));
		
		int target = spf.getInt("USER_SLEEP_TARGET", Constant.USER_DEFAULT_SLEEP_TARGET);
		// The sleep target is in minutes and is shown as hours plus minutes. For example, 450
		// gives 7 hours and 30 minutes.
		sleepPager.setTarget(target,
				target / 60 + getString(R.string.time_hour) + target % 60
						+ getString(R.string.time_min),
				R.drawable.chart_sleep_target_icon, Color.parseColor("#88ffffff"),
				Color.parseColor("#88ffffff"));
		
		sleepPager.setContentView(R.layout.view_sleep_chart);
		sleepPager.setData(sleepData);
		sleepPager.setAllowRight(false);
		sleepPager.setOnPageMoveListener(new ChartViewPager.OnPageMoveListener() {
			@Override
			public void moveToPre() {
				sleepCal.add(Calendar.DAY_OF_MONTH, -7);
				sleepData.addPre(getSleepData(sleepCal, -1));
				sleepPager.setAllowRight(true);
			}

			@Override
			public void moveToNext() {
				sleepCal.add(Calendar.DAY_OF_MONTH, 7);
				sleepData.addNext(getSleepData(sleepCal, 1));
				if (sleepData.isCurrentWeek())
					sleepPager.setAllowRight(false);
			}
		});
	}

	/**
	 * 获取每天睡眠数据
	 */
	private int[] getSleepData(Calendar calendar, int weekOffset) {
		List<String> dates = getDate(calendar, weekOffset);
		int[] datas = new int[dates.size()];
		Map<String, Integer> result = sleepDataDao.selectTotalByDay(
				dates.get(0), dates.get(dates.size() - 1));
		for (int i = 0; i < dates.size(); i++) {
			String day = dates.get(i);
			Integer data = result.get(day);
			// Uses the same zero fill as getData for days with no sleep total.
			datas[i] = data == null ? 0 : data;
		}
		return datas;
	}


	private List<String> getDate(Calendar calendar, int weekOffset) {
        List<String> dates = new ArrayList<String>();
		// Works on a clone, so the anchor calendar passed in is not moved by the steps below.
		Calendar cal = (Calendar) calendar.clone();

		/**
		 * 注意默认周是从周日开始，周日时先退回一天，使一周从周一算起
		 */
		
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		// Shifts by whole weeks before snapping to Monday. For example, offset -1 from a Wednesday
		// lands on the previous Wednesday and then on that week's Monday.
		cal.add(Calendar.DAY_OF_MONTH, weekOffset * 7);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		for (int i = 0; i <= 6; i++) {
			String date = sdf.format(cal.getTime());
			dates.add(date);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

        return dates;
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
		// The two chart buttons swap their on/off images and show exactly one pager. Neither pager
		// is reloaded.
		case R.id.chart_sport:
			btn_sport.setImageResource(R.drawable.chart_sport_on);
			btn_sleep.setImageResource(R.drawable.chart_sleep_off);
			sportPager.setVisibility(View.VISIBLE);
			sleepPager.setVisibility(View.GONE);
			break;
		case R.id.chart_sleep:
			btn_sport.setImageResource(R.drawable.chart_sport_off);
			btn_sleep.setImageResource(R.drawable.chart_sleep_on);
			sportPager.setVisibility(View.GONE);
			sleepPager.setVisibility(View.VISIBLE);
			break;
		}
	}
}
