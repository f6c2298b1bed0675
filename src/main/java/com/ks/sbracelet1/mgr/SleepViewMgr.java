/*
 * Shows one night of sleep data in a paging view and a sleep chart, with calendar holding the day
 * on display. updateData loads the previous, current and next day from the DAO by yyyyMMdd keys
 * into a SleepPageData. The pager's move listener fetches the day next to calendar on the side it
 * moved to, reports the date to HomeActivity and redraws. The arrow buttons shift calendar before
 * scrolling, and the next arrow stays hidden while calendar is on today. Chart labels follow the
 * USER_TIME_IS24 setting in the data preferences.
 */
package com.ks.sbracelet1.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ks.sbracelet1.HomeActivity;
import com.ks.sbracelet1.R;
import com.ks.sbracelet1.common.Tools;
import com.ks.sbracelet1.db.SleepDataDao;
import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.widget.FixedSpeedScroller;
import com.ks.sbracelet1.widget.SleepChartView;
import com.ks.sbracelet1.widget.SleepPageData;
import com.ks.sbracelet1.widget.SleepViewPager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SleepViewMgr  implements View.OnClickListener{
	private View contentView;
	private View pre_btn,next_btn;
	
	private SleepViewPager mPager;
	private SleepPageData sleepPageData;
	private SleepDataDao dao;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	private Calendar calendar = Calendar.getInstance();
	
	private HomeActivity context;
	
	
	private SleepChartView chartView;
	public SleepViewMgr(HomeActivity context,View contentView,SharedPreferences spf) {
		this.context = context;
		this.contentView = contentView;
		dao = SleepDataDao.getInstance();
		
		pre_btn = contentView.findViewById(R.id.home_sleep_pre_btn);
		pre_btn.setOnClickListener(this);
		next_btn = contentView.findViewById(R.id.home_sleep_next_btn);
		next_btn.setOnClickListener(this);
		if(sdf.format(new Date()).equals(sdf.format(calendar.getTime()))) {
			next_btn.setVisibility(View.GONE);
		}
		initViewPager();
		chartView = (SleepChartView) contentView.findViewById(R.id.chartView);
		// The x range starts as 0 to 480; updateChart replaces the maximum with each record's
		// total time.
		chartView.setxMin(0);
		chartView.setxMax(480);
		updateChart();
	}
	
	private void initViewPager() {
		mPager = (SleepViewPager) contentView.findViewById(R.id.home_sleep_scroll);
		// Reflection replaces the pager's private scroller with a FixedSpeedScroller; a failure
		// leaves the default scroller and only prints the trace.
		try {  
            Field mScroller; 
            mScroller = ViewPager.class.getDeclaredField("mScroller");  
            mScroller.setAccessible(true);  
            FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext());  
            mScroller.set(mPager, scroller);  
        } catch (Exception e) {  
        	e.printStackTrace();
        }
		
		mPager.setOnPageMoveListener(new SleepViewPager.OnPageMoveListener() {
			@Override
			public void moveToPre() {
				String date = sdf.format(new Date(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000));
				sleepPageData.addPre(dao.seleteByDay(date));
				context.updateDate(calendar.getTime());
				updateChart();
			}
			@Override
			public void moveToNext() {
				String date = sdf.format(new Date(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000));
				sleepPageData.addNext(dao.seleteByDay(date));
				context.updateDate(calendar.getTime());
				updateChart();
			}
		});
	}
	
	public Date getCurrentDate() {
		return calendar.getTime();
	}
	
	/**
	 * Only moves calendar; call updateData afterwards to reload the pages.
	 */
	public void addOneDay() {
		calendar.add(Calendar.DAY_OF_MONTH, 1);
	}
	
	/**
	 * All three pages are rebuilt, so any pages loaded through the move listener are replaced.
	 */
	public void updateData() {
		sleepPageData = new SleepPageData(calendar,
				dao.seleteByDay(sdf.format(new Date(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000))),
				dao.seleteByDay(sdf.format(calendar.getTime())),
				dao.seleteByDay(sdf.format(new Date(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000))));
		mPager.setData(sleepPageData);
		mPager.update();
		updateChart();
	}
	
	private void updateChart() {
		SleepData data = null;
		if(sleepPageData != null && sleepPageData.getCurData() != null) {
			data = sleepPageData.getCurData();
		}
		// Read on every redraw, defaulting to 24-hour, so a changed setting shows on the next
		// update.
		boolean timeFormat = context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("USER_TIME_IS24", true);
		
		if(data == null) {
			chartView.setItems(null);
			// An empty day still gets end labels: fixed 22:00 and 08:00, or the same hours through
			// Tools.hour24to12String in 12-hour mode.
			chartView.setxLables(Arrays.asList(timeFormat ? new String[]{"22:00","08:00"}
			:new String[]{Tools.hour24to12String(22, 0, context), Tools.hour24to12String(8, 0, context)}));
			
			contentView.findViewById(R.id.run_data_empty_notice).setVisibility(View.VISIBLE);
		}else {
			contentView.findViewById(R.id.run_data_empty_notice).setVisibility(View.GONE);
			// Hours and minutes take two digits each, so 23:05 shows as "23:05".
			chartView.setxLables(Arrays.asList(new String[]{timeFormat ? String.format("%1$02d:%2$02d", data.getStartHour(), data.getStartMin()):
				Tools.hour24to12String(data.getStartHour(), data.getStartMin(), context),
				
				timeFormat ? String.format("%1$02d:%2$02d", data.getEndHour(), data.getEndMin())
				:Tools.hour24to12String(data.getEndHour(), data.getEndMin(), context)}));
			
			// The empty branch leaves xMax alone, so after a day with data it keeps that record's
			// total rather than the constructor's 480.
			chartView.setxMax(data.getTotalTime());
			chartView.setItems(data.getItems());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_sleep_pre_btn:
			// Ignored while settling, so calendar cannot move ahead of the visible page.
			if(mPager.getState() != ViewPager.SCROLL_STATE_SETTLING) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				next_btn.setVisibility(View.VISIBLE);
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
			break;
		case R.id.home_sleep_next_btn:
			if(mPager.getState() != ViewPager.SCROLL_STATE_SETTLING) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				// Reaching today's key hides the arrow; the pre arrow always shows it again.
				if(sdf.format(new Date()).equals(sdf.format(calendar.getTime()))) {
					next_btn.setVisibility(View.GONE);
				}
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
			break;
		default:
			break;
		}
	}
}
