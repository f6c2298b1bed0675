/*
 * A ViewPager of five identical sleep-summary pages that fakes an endless day-by-day carousel,
 * starting on page 2. When scrolling settles on page 0 or 4, it jumps without animation to page 3
 * or 1 and tells the listener to move to the previous or next day. A settle on pages 1 to 3 after
 * a smooth setCurrentItem is reported by the recorded direction. update() then fills the current
 * page and its neighbours from the SleepPageData window, and it also copies a neighbour's data
 * onto the page the next wrap-around jump will land on. Only tap events reach the pages, and only
 * while the pager is idle.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.SleepDetailActivity;
import com.ks.sbracelet1.adapter.MyPagerAdapter;
import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.vo.SleepData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepViewPager extends ViewPager {
	private List<View> listViews = new ArrayList<View>();
	
	/**
	 * One day in milliseconds, 86,400,000. update() uses it to derive the neighbouring days'
	 * dates.
	 */
	private static final long DAY_MILLIS = 1000*60*60*24L;
	
    /** viewpgaer当前状态，停止状态**/
    public static final int STATE_STOP_SCROLL = 0;
    /** viewpgaer当前状态，开始滑动**/
    public static final int STATE_START_SCROLL = 2;
	/** viewpgaer当前状态**/
	private int state;
	
	/**
	 * Recorded by the setCurrentItem overrides: MOVE_TO_LEFT when the target index is lower than
	 * the current one, otherwise MOVE_TO_ROGHT, including when the index is equal.
	 */
	private int direction;
	public static final int MOVE_TO_LEFT = 0;
	public static final int MOVE_TO_ROGHT = 1;
	
	/** 是否是平滑移动**/
	private boolean smoothScroll = true;
	
	private OnPageMoveListener onPageMoveListener;

	private SleepPageData data;
	
	private SharedPreferences spf;
	public SleepViewPager(Context context) {
		super(context);
		init();
	}
	
	public SleepViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void init(){
		spf = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		listViews.add(mInflater.inflate(R.layout.view_sleep_top, null));
		listViews.add(mInflater.inflate(R.layout.view_sleep_top, null));
		listViews.add(mInflater.inflate(R.layout.view_sleep_top, null));
		listViews.add(mInflater.inflate(R.layout.view_sleep_top, null));
		listViews.add(mInflater.inflate(R.layout.view_sleep_top, null));
		setAdapter(new MyPagerAdapter(listViews));
		
		// Page 2 is the middle of five, so one step in either direction is possible before the
		// wrap-around jumps take over.
		setCurrentItem(2);
		
		
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.v("View", "currentItem = " + getCurrentItem());
				
				if(state == ViewPager.SCROLL_STATE_IDLE){//滑动结束
					if(getCurrentItem() == 0){//滚动到最前页
						// A non-smooth jump to page 3 keeps the same content on screen, because
						// update() had already copied the previous day onto page 3 while page 1
						// was current.
						setCurrentItem(3,false);
						if(onPageMoveListener != null){
							onPageMoveListener.moveToPre();
						}
					}else if(getCurrentItem() == 4){//滚动到最后页
						setCurrentItem(1,false);
						if(onPageMoveListener != null){
							onPageMoveListener.moveToNext();
						}
					}else{
						// Jumps made with smoothScroll false skip this branch, so only animated
						// moves are reported here.
						if(smoothScroll && onPageMoveListener != null){
							if(direction == MOVE_TO_LEFT){
								onPageMoveListener.moveToPre();
							}else{
								onPageMoveListener.moveToNext();
							}
						}	
					}
					// Runs after the listener has shifted the day window, so the pages show the
					// new days.
					update();
				}
				
				SleepViewPager.this.state = state;
			}
		});
		
		// This listener consumes any touch that reaches the pager itself, so ViewPager's own
		// onTouchEvent never handles drags.
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
        
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.v("View", "state = " + state);
		// Only DOWN and UP are forwarded, and only while idle. Taps on page buttons still work,
		// but MOVE events never arrive, so page changes come only from setCurrentItem calls.
		if(state ==  STATE_STOP_SCROLL && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN)){
			super.dispatchTouchEvent(ev);
		}
		return true;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if(item < getCurrentItem()){
			direction = MOVE_TO_LEFT;
		}else{
			direction = MOVE_TO_ROGHT;
		}
		
		this.smoothScroll = smoothScroll;
		
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		if(item < getCurrentItem()){
			direction = MOVE_TO_LEFT;
		}else{
			direction = MOVE_TO_ROGHT;
		}
		this.smoothScroll = true;
		super.setCurrentItem(item);
	}

	public int getState() {
		return state;
	}
	
	public void setData(SleepPageData data){
		this.data = data;
		update();
	}
	
	private int target;
	
	/**
	 * 更新viewpager内容
	 */
	public void update(){
		// The sleep target is read in minutes on every update, so a changed preference shows on
		// the next refresh.
		target = spf.getInt("USER_SLEEP_TARGET", Constant.USER_DEFAULT_SLEEP_TARGET);
		
		int currentItem = getCurrentItem();
		int pageSize = getChildCount();
		Log.v("View", "currentItem = " + currentItem + "----- mpageSize = " + pageSize);
		// data must already be set, because update() dereferences it, including when called from
		// the page-change listener.
		Date preDate = new Date(data.getCalendar().getTimeInMillis() - DAY_MILLIS);
		Date nextDate = new Date(data.getCalendar().getTimeInMillis() + DAY_MILLIS);
		pushDataToView(data.getCalendar().getTime(),data.getCurData(), listViews.get(currentItem));
		// currentItem must be 1 to 3 here so that currentItem ± 1 stays inside the five pages. The
		// listener moves away from pages 0 and 4 before it calls update.
		pushDataToView(preDate,data.getPreData(), listViews.get(currentItem - 1));
		pushDataToView(nextDate,data.getNextData(), listViews.get(currentItem + 1));
		
		//滑到最前页
		if(currentItem == 1){
			// While page 1 is current, page 3 receives the previous day so that it matches page 0
			// when a settle there triggers the jump to 3.
			pushDataToView(preDate,data.getPreData(), listViews.get(3));
		}
		//滑到最后页
		else if(currentItem == 3){
			pushDataToView(nextDate,data.getNextData(), listViews.get(1));
		}
		
	}
	
	class ViewHolder{
		TextView tv_date;
		View btn_detail;
		TextView tv_sync_date;
		
		TextView tv_total;
		TextView tv_target;
		
		TextView tv_start;
		TextView tv_end;
		TextView tv_deep;
		TextView tv_low;
	}
	
	private void pushDataToView(final Date date,final SleepData sleepData,View v){
		
		// The view holder is cached in the page's tag, so findViewById runs only on a page's first
		// fill.
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.btn_detail = v.findViewById(R.id.home_sleep_detail_btn);
			holder.tv_total = (TextView)v.findViewById(R.id.home_sleep_time);
			holder.tv_target = (TextView) v.findViewById(R.id.home_sleep_target);
			holder.tv_start = (TextView)v.findViewById(R.id.home_tv_sleep_start);
			holder.tv_end = (TextView)v.findViewById(R.id.home_tv_sleep_end);
			holder.tv_deep = (TextView)v.findViewById(R.id.home_tv_sleep_deep);
			holder.tv_low = (TextView)v.findViewById(R.id.home_tv_sleep_low);

			v.setTag(holder);
		}

		// The click listener is replaced on every fill so that it captures this call's date and
		// data. sleepData may be null here.
		holder.btn_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(), SleepDetailActivity.class);
				intent.putExtra("data", sleepData);
				intent.putExtra("date", date);
				getContext().startActivity(intent);
			}
		});
		
		String hour = getContext().getString(R.string.sleep_hour);
		String minute = getContext().getString(R.string.sleep_minute);
		
		// Minutes are split into hours and remainder, so a target of 450 shows as 7 plus the hour
		// text, then 30 plus the minute text.
		holder.tv_target.setText(new StringBuilder()
				.append(target/60)
				.append(hour)
				.append(target%60)
				.append(minute));
		
		if(sleepData != null){
			holder.tv_total.setText(new StringBuilder()
					.append(sleepData.getTotalTime()/60)
					.append(hour)
					.append(sleepData.getTotalTime()%60)
					.append(minute));
			
			holder.tv_start.setText(new StringBuilder()
					.append(sleepData.getStartHour())
					.append(":")
					.append(sleepData.getStartMin()));
			
			holder.tv_end.setText(new StringBuilder()
					.append(sleepData.getEndHour())
					.append(":")
					.append(sleepData.getEndMin()));
			
			holder.tv_deep.setText(new StringBuilder()
					.append(sleepData.getDeepTime()/60)
					.append(hour)
					.append(sleepData.getDeepTime()%60)
					.append(minute));
			
			holder.tv_low.setText(new StringBuilder()
					.append(sleepData.getLowTime()/60)
					.append(hour)
					.append(sleepData.getLowTime()%60)
					.append(minute));
			
			
			
		}else{
			// With no data, every value shows as zero.
			holder.tv_total.setText("0" + hour + "0" + minute);
			holder.tv_start.setText("00:00");
			holder.tv_end.setText("00:00");
			holder.tv_deep.setText("0" + hour + "0" + minute);
			holder.tv_low.setText("0" + hour + "0" + minute);
		}
	}

	public void setOnPageMoveListener(OnPageMoveListener onPageMoveListener) {
		this.onPageMoveListener = onPageMoveListener;
	}

	public interface OnPageMoveListener{
		void moveToPre();
		void moveToNext();
	}
	
	
}
