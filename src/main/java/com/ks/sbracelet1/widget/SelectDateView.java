/*
 * Slides a year, month and day picker panel in and out and reports the chosen date. show() makes
 * the panel visible and posts a Scroller animation from scrollY -height to 0, and hide() animates
 * back to -height. computeScroll drives both animations and sets the view GONE when a hide
 * finishes. Alongside, a self-rescheduling runnable on the view's handler checks every five
 * seconds and sends message 1, whose handling caps the day picker at the length of the selected
 * month. Cancel and OK both stop that runnable and hide the panel; OK also passes the three picker
 * values to the listener.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.widget.slide.NumberPicker2;

@SuppressLint("InflateParams")
public class SelectDateView extends LinearLayout {
	
	/**
	 * Slide duration in milliseconds for both show and hide.
	 */
	private final int ANIMATION_TIME = 400;

	private View contentView;
	private Button mPickerok = null;
	private Button mPickeresc = null;
	int newyear = 0;
	int newmonth = 0;
	
	/**
	 * Days per month indexed by month minus one; leapMonthDays differs only in February.
	 */
	private final int monthDays[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
			31 };
	private final int leapMonthDays[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30,
			31 };
	
	NumberPicker2 npyear = null;
	NumberPicker2 npmonth = null;
	NumberPicker2 npday = null;

	Scroller mScroller;
	/**
	 * Slide distance, taken from the bottom edge passed to onLayout.
	 */
	int height;
	boolean isShowing = false;
	OnDateChoosedListener onDateChoosedListener;

	public SelectDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_select_date, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(contentView, param);
		create();
	}

	@Override
	public void computeScroll() {
		// While the animation runs, scrollY follows it and another frame is requested; once it
		// ends, a panel that was being hidden is removed from layout.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else {
			mScroller.abortAnimation();
			if (!isShowing) {
				setVisibility(View.GONE);
			}
		}
	}

	private void create() {
		mScroller = new Scroller(getContext());
		mPickerok = (Button) findViewById(R.id.numberPickerok);
		mPickeresc = (Button) findViewById(R.id.numberPickercanle);
		npyear = (NumberPicker2) findViewById(R.id.year);
		npmonth = (NumberPicker2) findViewById(R.id.month);
		npday = (NumberPicker2) findViewById(R.id.day);
		npyear.setMaxValue(2100);
		npyear.setMinValue(1900);
		npyear.setFocusable(true);
		npyear.setFocusableInTouchMode(true);

		npmonth.setMaxValue(12);
		npmonth.setMinValue(1);
		npmonth.setFocusable(true);
		npmonth.setFocusableInTouchMode(true);

		npday.setMinValue(1);
		npday.setMaxValue(31);
		npday.setFocusable(true);
		npday.setFocusableInTouchMode(true);
		
		// handler and runnable are field initialisers, which run before the constructor body, so
		// both exist when create() posts the first check here.
		handler.post(runnable);

		mPickeresc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				hide();
			}

		});

		mPickerok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				hide();
				if (onDateChoosedListener != null) {
					onDateChoosedListener.onDateChoosed(npyear.getValue(),
							npmonth.getValue(), npday.getValue());
				}
			}

		});
	}

	public void setDefault(int year, int month, int day) {
		npyear.setValue(year);
		npmonth.setValue(month);
		npday.setValue(day);
	}

	/**
	 * Expects three numbers separated by slashes in year/month/day order; with fewer parts nothing
	 * changes, and a part that is not an integer makes parseInt throw NumberFormatException.
	 */
	public void setDefault(String date) {
		String[] dates = date.split("\\/");
		if (dates != null && dates.length > 2) {
			npyear.setValue(Integer.parseInt(dates[0]));
			npmonth.setValue(Integer.parseInt(dates[1]));
			npday.setValue(Integer.parseInt(dates[2]));
		}
	}

	public void show() {
		if (!isShowing) {
			// At scroll 0 the content would sit in its final place until the posted slide starts
			// it at -height, so it is hidden until then.
			if (getScrollY() == 0) {
				contentView.setVisibility(View.INVISIBLE);
			}
			setVisibility(View.VISIBLE);
			// Removing before posting keeps a single chain of the runnable going.
			handler.removeCallbacks(runnable);
			handler.post(runnable);
			handler.post(new Runnable() {

				@Override
				public void run() {
					contentView.setVisibility(View.VISIBLE);
					mScroller.startScroll(0, -height, 0, height,
							ANIMATION_TIME);
					postInvalidate();
				}
			});
			isShowing = true;
		}
	}

	public void hide() {
		// Always starts from 0 whatever the current offset and moves the content down by height
		// over 400 ms; with height 600, scrollY ends at -600.
		mScroller.startScroll(0, 0, 0, -height, ANIMATION_TIME);
		postInvalidate();
		isShowing = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		height = b;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the self-rescheduling chain so it stops once the view leaves the window.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	public void setOnDateChoosedListener(OnDateChoosedListener onDateChoosedListener) {
		this.onDateChoosedListener = onDateChoosedListener;
	}

	// Periodically re-checks the selection so the day range follows the chosen month
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (npyear != null && npmonth != null
					&& (newyear != npmonth.getValue()
					|| newmonth != npday.getValue())) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			// Reschedules itself every 5000 ms until a button or leaving the window clears the
			// callback; show() starts it again.
			handler.postDelayed(runnable, 5000);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				newyear = npyear.getValue();
				newmonth = npmonth.getValue();
				// Gregorian leap rule: 2000 is a leap year and 1900 is not, so February gets 29 or
				// 28 days.
				if ((newyear % 4 == 0 && newyear % 100 != 0)
						|| newyear % 400 == 0) {
					npday.setMaxValue(leapMonthDays[newmonth - 1]);
				} else {
					npday.setMaxValue(monthDays[newmonth - 1]);
				}
			}
		}
	};
	
	public interface OnDateChoosedListener{
		public void onDateChoosed(int year, int month, int day);
	}
}
