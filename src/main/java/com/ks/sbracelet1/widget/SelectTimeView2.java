/*
 * Slides a 12-hour time picker in from below and reports hour, minute and whether it is AM. create
 * sets up three NumberPicker2 wheels: a two-value AM/PM wheel labelled through a code-to-text map,
 * an hour wheel from 1 to 12 and a minute wheel from 0 to 59. OK reads all three and hands them to
 * the listener, then slides out, and Cancel only slides out. show and hide start a Scroller slide
 * that computeScroll plays out on each draw.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.widget.slide.NumberPicker2;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class SelectTimeView2 extends LinearLayout {

	private View contentView;
	
	Scroller mScroller;
	
	private final int ANIMATION_TIME = 400;
	
	boolean isShowing = false;
	
	int height;
	
	Handler mHandler = new Handler();

	private Button mPickerok = null;
	private Button mPickeresc = null;
	
	NumberPicker2 np = null, np_hour = null, np_min = null;
	
	public SelectTimeView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.view_select_time2, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		addView(contentView, param);
		create();
	}
	
	private void create() {

		mScroller = new Scroller(getContext());

		mPickerok = (Button) findViewById(R.id.numberPickerok);
		mPickeresc = (Button) findViewById(R.id.numberPickercanle);
		
		np = (NumberPicker2) findViewById(R.id.numberPicker);
		// Pairs each TimeSplit code with its localized text, handed to the wheel through
		// setValueMap.
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put(Env.TimeSplit.AM.toCode(), getContext().getString(Env.TimeSplit.AM.getResId()));
		valueMap.put(Env.TimeSplit.PM.toCode(), getContext().getString(Env.TimeSplit.PM.getResId()));
		np.setValueMap(valueMap);
		// Value 1 stands for AM and 2 for PM, matching setDefault and the OK handler.
		np.setMinValue(1);
		np.setMaxValue(2);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.setMinimumWidth(100);
		
		np_hour = (NumberPicker2) findViewById(R.id.numberPicker_hour);
		np_hour.setMinValue(1);
		np_hour.setMaxValue(12);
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
						Log.v("View", "npValue = " + np.getValue());
						// Only wheel value 1 counts as AM; for example wheel values 2, 9 and 15
						// report (9, 15, false) for 9:15 PM.
						onTimeChangeListener.onTimeChange(np_hour.getValue(), np_min.getValue(), np.getValue() == 1 ? true : false);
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
	
	public void setDefault(int hour, int min, boolean isAm) {
		// isAm true selects wheel value 1, and false selects 2.
		np.setValue(isAm ? 1 : 2);
		np_hour.setValue(hour);
		np_min.setValue(min);
	}
	

	public interface OnTimeChangeListener {
		void onTimeChange(int hourOfDay, int minute, boolean isAm);
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else {
			// When the slide ends, a view that was hidden goes GONE.
			mScroller.abortAnimation();
			if (!isShowing) {
				setVisibility(View.GONE);
			}
		}
	}
	
	public void show() {
		if (!isShowing) {
			// After a finished hide the offset stays at minus height, so the content is already
			// out of view and remains visible.
			if (getScrollY() == 0) {
				contentView.setVisibility(View.INVISIBLE);// hide content until the slide-in starts
			}
			
			setVisibility(View.VISIBLE);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					contentView.setVisibility(View.VISIBLE);
					
					// Starts from minus height and moves by height to 0, bringing the panel up
					// from below; with height still 0 it would not move.
					mScroller.startScroll(0, -height, 0, height, ANIMATION_TIME);
					postInvalidate();
				}
			});
			
			isShowing = true;
		}
	}
	
	public void hide() {
		// Runs from 0 down to minus height; isShowing turns false at once, before the slide ends.
		mScroller.startScroll(0, 0, 0, -height, ANIMATION_TIME);
		postInvalidate();
		isShowing = false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// height is the bottom edge b from the parent, equal to the view's height only when its
		// top is 0.
		this.height = b;
	}
	
	OnTimeChangeListener onTimeChangeListener;
	
	public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
		this.onTimeChangeListener = onTimeChangeListener;
	}
	
}
