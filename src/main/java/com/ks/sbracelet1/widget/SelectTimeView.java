/*
 * Slides a 24-hour time picker in from below and reports the hour and minute chosen. Two
 * NumberPicker2 wheels cover 0 to 23 and 0 to 59. OK reads both and passes them to the listener
 * before sliding out, and Cancel only slides out. show and hide drive a Scroller whose offsets
 * computeScroll applies on each draw, and the view goes GONE once a slide-out ends.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.widget.slide.NumberPicker2;

@SuppressLint("InflateParams")
public class SelectTimeView extends LinearLayout {

	private View contentView;
	
	Scroller mScroller;
	
	/**
	 * Slide length in milliseconds for both show and hide.
	 */
	private final int ANIMATION_TIME = 400;
	
	boolean isShowing = false;
	
	int height;
	
	Handler mHandler = new Handler();

	private Button mPickerok = null;
	private Button mPickeresc = null;
	
	NumberPicker2 np_hour = null, np_min = null;
	
	public SelectTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.view_select_time, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		addView(contentView, param);
		create();
	}
	
	private void create() {

		mScroller = new Scroller(getContext());

		mPickerok = (Button) findViewById(R.id.numberPickerok);
		mPickeresc = (Button) findViewById(R.id.numberPickercanle);
		np_hour = (NumberPicker2) findViewById(R.id.numberPicker_hour);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_hour.setFocusable(true);
		np_hour.setFocusableInTouchMode(true);
		np_hour.setMinimumWidth(100);
		
		np_min = (NumberPicker2) findViewById(R.id.numberPicker_min);
		np_min.setMinValue(0);
		np_min.setMaxValue(59);
		np_min.setFocusable(true);
		np_min.setFocusableInTouchMode(true);
		np_min.setMinimumWidth(100);
		
		mPickerok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if (onTimeChangeListener != null) {
						// Values are read when OK is tapped, so the listener gets whatever the
						// wheels show then, for example 7 and 30 for 07:30.
						onTimeChangeListener.onTimeChange(np_hour.getValue(), np_min.getValue());
					}
					hide();
			}
		});
		
		mPickeresc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
				
			}
		});
		
	}
	
	/**
	 * Values go straight to the wheels, which create has already set up during construction.
	 */
	public void setDefault(int hour, int min) {
		np_hour.setValue(hour);
		np_min.setValue(min);
	}
	

	public interface OnTimeChangeListener {
		void onTimeChange(int hourOfDay, int minute);
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else {
			// When the slide is over, a hidden view is set GONE; otherwise it stays at offset 0.
			mScroller.abortAnimation();
			if (!isShowing) {
				setVisibility(View.GONE);
			}
		}
	}
	
	public void show() {
		if (!isShowing) {
			// After a completed hide the offset is minus height, so the content is already out of
			// view and this is skipped.
			if (getScrollY() == 0) {
				contentView.setVisibility(View.INVISIBLE);// hide content until the slide-in starts
			}
			
			setVisibility(View.VISIBLE);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					contentView.setVisibility(View.VISIBLE);
					
					// Runs in a later message on mHandler, scrolling from minus height up to 0 so
					// the panel rises from below.
					mScroller.startScroll(0, -height, 0, height, ANIMATION_TIME);
					postInvalidate();
				}
			});
			
			isShowing = true;
		}
	}
	
	public void hide() {
		// Always begins at offset 0 and ends at minus height, so the panel drops out of view.
		mScroller.startScroll(0, 0, 0, -height, ANIMATION_TIME);
		postInvalidate();
		isShowing = false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// b is the bottom edge in parent coordinates; it is the view's height only when its top is
		// 0.
		this.height = b;
	}
	
	OnTimeChangeListener onTimeChangeListener;
	
	public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
		this.onTimeChangeListener = onTimeChangeListener;
	}
	
}
