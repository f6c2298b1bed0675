/*
 * Shows chart data on a five-page carousel that can be swiped endlessly. Pages 1 to 3 hold the
 * previous, current and next periods, and landing on page 0 or 4 jumps without animation to the
 * page holding the same content. setContentView must be called first, because it inflates the
 * pages and installs the adapter and the page listener. When a scroll settles, the listener tells
 * OnPageMoveListener which way the pager moved, then update() refills the visible page and its
 * neighbours from ChartPageData. Values given to setTarget reach the charts only on the next
 * update.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartViewPager extends ViewPager {
	
	/**
	 * Seven weekday names, given to every chart as its first row of x-axis labels.
	 */
	private List<String> xLabels;
	/**
	 * Five pages; the pager starts on 2, and pages 0 and 4 act as copies of pages 3 and 1.
	 */
	private List<View> listViews = new ArrayList<View>();
	private OnPageMoveListener onPageMoveListener;
	private int contentView;
	/**
	 * Null until setData; while null, a settled scroll skips the refill.
	 */
	private ChartPageData data;
	/**
	 * False while a jump made with setCurrentItem(item, false) is settling, so the idle handler
	 * does not report that jump as a move; reset to true at every idle.
	 */
	private boolean smoothScroll = true;
	/**
	 * Page index at the last idle, compared with the new index to tell which way a settled swipe
	 * went.
	 */
	private int preItem;
	private int state;
	
	/**
	 * Raw x of the last down event, used only while allowRight is false.
	 */
	float downRawX;
	boolean allowRight = true; //是否允许向右滑动
	
	String targetShow;
	int targetValue;
	int targetBgColor;
	int targetLineColor;
	int targetBmpResId;
	
	public ChartViewPager(Context context) {
		super(context);
	}

	public ChartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContentView(int contentView){
		this.contentView = contentView;
		init();
	}
	
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void init(){
		xLabels = Arrays.asList(getContext().getString(R.string.chart_day_mon),
								getContext().getString(R.string.chart_day_tue),
								getContext().getString(R.string.chart_day_wed),
								getContext().getString(R.string.chart_day_thu),
								getContext().getString(R.string.chart_day_fri),
								getContext().getString(R.string.chart_day_sat),
								getContext().getString(R.string.chart_day_sun));
		
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// All pages inflate the same layout, which must hold a TrendChartView with id chartView
		// because pushDataToView casts it.
		listViews.add(mInflater.inflate(contentView, null));
		listViews.add(mInflater.inflate(contentView, null));
		listViews.add(mInflater.inflate(contentView, null));
		listViews.add(mInflater.inflate(contentView, null));
		listViews.add(mInflater.inflate(contentView, null));
		
		this.setAdapter(new MyPagerAdapter(listViews));
		// Starting on the middle page leaves a page on each side to swipe to.
		this.setCurrentItem(2);
		preItem = this.getCurrentItem();
		
		this.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if(state == SCROLL_STATE_IDLE){
					int curItem = getCurrentItem();
					// Landing on 0 reports a move back and jumps to 3; update() already put the
					// previous data on page 3 while page 1 was current, so the jump shows no
					// change.
					if(curItem == 0){
						if(onPageMoveListener != null)
							onPageMoveListener.moveToPre(); 
						setCurrentItem(3,false);
					}else if(curItem == 4){
						if(onPageMoveListener != null)
							onPageMoveListener.moveToNext();
						setCurrentItem(1,false);
					}else {
						// A settled swipe between middle pages is reported by comparing with
						// preItem; equal indexes mean the pager snapped back and nothing is
						// reported.
						if(smoothScroll && onPageMoveListener != null && smoothScroll){
							if(curItem - preItem >0)
								onPageMoveListener.moveToNext();
							else if(curItem - preItem <0)
								onPageMoveListener.moveToPre();
						}
					}
					// Read after any jump above, so it holds 3 or 1 rather than 0 or 4.
					preItem = getCurrentItem();
					smoothScroll = true;
					
					if(data != null)
						update();
				}
				ChartViewPager.this.state = state;
			}
		});
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With allowRight false, any move whose raw x lies left of where the finger went down is
		// consumed before ViewPager sees it, so the pager cannot be dragged toward the next page.
		if (!allowRight) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = ev.getRawX();
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (ev.getRawX() < downRawX) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 是否允许向右滑动,默认为true
	 */
	public void setAllowRight(boolean allowRight) {
		this.allowRight = allowRight;
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Records the mode for the idle handler before the scroll starts.
		this.smoothScroll = smoothScroll;
		super.setCurrentItem(item, smoothScroll);
	}
	@Override
	public void setCurrentItem(int item) {
		this.smoothScroll = true;
		super.setCurrentItem(item);
	}
	
	public int getState(){
		return state;
	}
	public void setData(ChartPageData data) {
		this.data = data;
		update();
	}
	
	/**
	 * Expects data to be set and the current page to be 1 to 3, which the idle handler keeps; at 0
	 * or 4 a neighbour index would fall outside the list.
	 */
	public void update() {
		int cur = getCurrentItem();
		pushDataToView(data.getDate(0), data.getCurData(), listViews.get(cur));
		pushDataToView(data.getDate(-1), data.getPreData(), listViews.get(cur-1));
		pushDataToView(data.getDate(1), data.getNextData(), listViews.get(cur+1));
		
		// Fills the copy page that a later jump lands on: at 1 the previous data goes to 3 (the
		// target after landing on 0); at 3 the next data goes to 1 (the target after landing on
		// 4).
		if(cur == 1)
			pushDataToView(data.getDate(-1), data.getPreData(), listViews.get(3));
		else if(cur == 3)
			pushDataToView(data.getDate(1), data.getNextData(), listViews.get(1));
	}
	
	/**
	 * Gives each chart the shared weekday labels, the current target, a second label row from
	 * data.getDate(offset), and the values.
	 */
	private void pushDataToView(List<String> secondXLabels, int[] datas, View v){
		TrendChartView chartView = ((TrendChartView)v.findViewById(R.id.chartView));
		chartView.setxLables(xLabels);
		chartView.setTarget(targetValue, targetShow, targetBmpResId, targetBgColor, targetLineColor);
		chartView.setSecondXLabels(secondXLabels);
		chartView.setDatas(datas);
	}
	
	public void setOnPageMoveListener(OnPageMoveListener onPageMoveListener) {
		this.onPageMoveListener = onPageMoveListener;
	}

	/**
	 * Stores only; the charts pick these up on the next update.
	 */
	public void setTarget(int targetValue, String targetShow, int targetBmpResId, int targetBgColor, int targetLineColor) {
		this.targetValue = targetValue;
		this.targetShow = targetShow;
		this.targetBmpResId = targetBmpResId;
		this.targetBgColor = targetBgColor;
		this.targetLineColor = targetLineColor;
	}
	
	public interface OnPageMoveListener{
		public void moveToPre();
		public void moveToNext();
	}
}
