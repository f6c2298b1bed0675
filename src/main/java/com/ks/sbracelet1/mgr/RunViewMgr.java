/*
 * Shows one day of sport data in a paging view and a chart, with calendar holding the day on
 * display. updateData loads the day before, the day itself and the day after from the DAO, keyed
 * by yyyyMMdd strings, into a RunPageData for the pager. When the pager reports a move, its
 * listener fetches the day next to calendar on that side, tells HomeActivity the date and redraws
 * the chart. The arrow buttons move calendar before scrolling the pager, and the next arrow is
 * hidden whenever calendar is on today.
 */
package com.ks.sbracelet1.mgr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.ks.sbracelet1.HomeActivity;
import com.ks.sbracelet1.R;
import com.ks.sbracelet1.RunDetailActivity;
import com.ks.sbracelet1.db.SportDataDao;
import com.ks.sbracelet1.vo.SportData;
import com.ks.sbracelet1.widget.ChartView;
import com.ks.sbracelet1.widget.FixedSpeedScroller;
import com.ks.sbracelet1.widget.RunPageData;
import com.ks.sbracelet1.widget.RunViewPager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RunViewMgr  implements View.OnClickListener{
	private View contentView;
	private View pre_btn,next_btn;
	
	private RunViewPager mPager;
	private RunPageData runPageData;
	private SportDataDao dao;
	/**
	 * Days are looked up and compared by this yyyyMMdd text, so two instants on the same calendar
	 * day give equal keys.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	private Calendar calendar = Calendar.getInstance();
	
	private HomeActivity context;
	
	
	private ChartView chartView;
	public RunViewMgr(HomeActivity context,View contentView,SharedPreferences spf) {
		this.context = context;
		this.contentView = contentView;
		dao = SportDataDao.getInstance();
		
		pre_btn = contentView.findViewById(R.id.home_run_pre_btn);
		pre_btn.setOnClickListener(this);
		next_btn = contentView.findViewById(R.id.home_run_next_btn);
		next_btn.setOnClickListener(this);
		// calendar starts at the current time, so this is normally true at construction and the
		// next arrow starts hidden.
		if(sdf.format(new Date()).equals(sdf.format(calendar.getTime()))) {
			next_btn.setVisibility(View.GONE);
		}
		
		initViewPager();
		chartView = (ChartView) contentView.findViewById(R.id.chartView);
		updateChart();
	}
	
	private void initViewPager() {
		mPager = (RunViewPager) contentView.findViewById(R.id.home_run_scroll);
		// Swaps ViewPager's private mScroller field for a FixedSpeedScroller through reflection.
		// If the field cannot be reached, the pager keeps its own scroller and only a stack trace
		// is printed.
		try {  
            Field mScroller; 
            mScroller = ViewPager.class.getDeclaredField("mScroller");  
            mScroller.setAccessible(true);  
            FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext());  
            mScroller.set(mPager, scroller);  
        } catch (Exception e) {  
        	e.printStackTrace();
        }
		
		mPager.setOnPageMoveListener(new RunViewPager.OnPageMoveListener() {
			@Override
			public void moveToPre() {
				String date = sdf.format(new Date(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000));
				runPageData.addPre(dao.seleteByDay(date));
				context.updateDate(calendar.getTime());
				updateChart();
			}
			@Override
			public void moveToNext() {
				String date = sdf.format(new Date(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000));
				runPageData.addNext(dao.seleteByDay(date));
				context.updateDate(calendar.getTime());
				updateChart();
			}
		});
	}
	
	public Date getCurrentDate() {
		return calendar.getTime();
	}
	
	/**
	 * Only moves calendar; nothing is reloaded until updateData is called.
	 */
	public void addOneDay() {
		calendar.add(Calendar.DAY_OF_MONTH, 1);
	}
	
	/**
	 * Rebuilds all three pages from calendar, so calendar must already be on the wanted day.
	 */
	public void updateData() {
		runPageData = new RunPageData(calendar,
				dao.seleteByDay(sdf.format(new Date(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000))),
				dao.seleteByDay(sdf.format(calendar.getTime())),
				dao.seleteByDay(sdf.format(new Date(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000))));
		mPager.setData(runPageData);
		mPager.update();
		updateChart();
	}
	
	private void updateChart() {
		SportData data = null;
		chartView.setxLables(null);
		Log.v("sss", "ssss");
		if(runPageData != null && runPageData.getCurData() != null) {
			data = runPageData.getCurData();
		}
		
		// With no record for the day, the chart gets null data and the empty notice is shown
		// instead.
		if(data == null) {
			chartView.setDatas(null);
			contentView.findViewById(R.id.run_data_empty_notice).setVisibility(View.VISIBLE);
		}else {
			contentView.findViewById(R.id.run_data_empty_notice).setVisibility(View.GONE);
			chartView.setDatas(data.getDatas());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_run_pre_btn:
			// Taps are ignored while a scroll is settling, so calendar and the visible page cannot
			// get out of step.
			if(mPager.getState() != ViewPager.SCROLL_STATE_SETTLING) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				next_btn.setVisibility(View.VISIBLE);
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
			break;
		case R.id.home_run_next_btn:
			if(mPager.getState() != ViewPager.SCROLL_STATE_SETTLING) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				if(sdf.format(new Date()).equals(sdf.format(calendar.getTime()))) {
					next_btn.setVisibility(View.GONE);
				}
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
			break;
		case R.id.run_detail_btn:
			context.startActivity(new Intent(context,RunDetailActivity.class));
			break;
		default:
			break;
		}
	}
}
