/*
 * Five-page carousel for sport data that moves only under program control, because its touch
 * listener consumes every touch. Pages come from SportPagerAdapter, which is built with this
 * pager; setData hands new RunPageData to the adapter and refreshes it. When a scroll settles on
 * page 0 or 4, the pager jumps to 3 or 1 without animation, then reports moveToPre or moveToNext.
 * A smooth move between the middle pages is reported using the direction saved by setCurrentItem.
 * Every settle ends with notifyDataSetChanged.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ks.sbracelet1.adapter.SportPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CopyOfRunViewPager extends ViewPager {
	
	public static final int STATE_STOP_SCROLL = 0;
	public static final int STATE_START_SCROLL = 2;
	
	public static final int MOVE_TO_LEFT = 0;
	public static final int MOVE_TO_ROGHT = 1;
	
	private static final long DAY_MILLIS = 1000 * 3600 * 24;
	
	private int state;
	private int target;
	/**
	 * Set on every setCurrentItem call and read when the scroll settles.
	 */
	private int direction;
	private SportPagerAdapter adapter;
	private OnPageMoveListener onPageMoveListener;
	private RunPageData data;
	private boolean smoothScroll = true;
	private SharedPreferences spf;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	
	private List<View> listViews = new ArrayList<View>();
	
	public CopyOfRunViewPager(Context context) {
		super(context);
		init();
	}

	public CopyOfRunViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void init(){
		spf = getContext().getSharedPreferences("data",0);
		// data is still null here; the adapter receives real data through setData.
		adapter = new SportPagerAdapter(CopyOfRunViewPager.this, getContext(), data);
		
		this.setAdapter(adapter);
		this.setCurrentItem(2);
		
		this.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				if(state == SCROLL_STATE_IDLE){
						// The jump comes before the report, so a listener that calls update sees
						// the pager already on the copy page.
						if(getCurrentItem() == 0){
							setCurrentItem(3, false);
							if(onPageMoveListener != null){
								onPageMoveListener.moveToPre();
							}
						}else if(getCurrentItem() == 4){
							setCurrentItem(1,false);
							if(onPageMoveListener != null){
								onPageMoveListener.moveToNext();
							}
						}else {
							// smoothScroll is false when the settling move was an instant jump,
							// such as the reset from 0 to 3, which has already been reported.
							if(smoothScroll && onPageMoveListener != null){
								if(direction == MOVE_TO_LEFT)
									onPageMoveListener.moveToPre();
								else
									onPageMoveListener.moveToNext();
							}
						}
					adapter.notifyDataSetChanged();
				}
				
				CopyOfRunViewPager.this.state = state;
			}
		});
		
		// Returning true consumes every touch, so the user cannot swipe pages.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	public void update() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Example: on page 2, setCurrentItem(1) gives MOVE_TO_LEFT; setCurrentItem(2) from 2 falls
		// to the else branch and counts as right.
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
	public int getState(){
		return state;
	}
	public void setData(RunPageData data) {
		this.data = data;
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}
	
	public void setOnPageMoveListener(OnPageMoveListener onPageMoveListener) {
		this.onPageMoveListener = onPageMoveListener;
	}

	public interface OnPageMoveListener{
		public void moveToPre();
		public void moveToNext();
	}
}
