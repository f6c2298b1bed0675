/*
 * Slides a height picker panel in and out and reports a value with its unit. A unit picker with
 * values 1 and 2, labelled through a map from HeightUnit codes to their strings, switches the
 * value picker between 100 to 220 and 40 to 100. show(), hide() and computeScroll animate the
 * panel between scrollY -height and 0 with a Scroller, and the view becomes GONE when a hide
 * finishes. OK passes the value and the unit looked up by code to the listener before hiding;
 * cancel only hides.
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
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.widget.slide.NumberPicker2;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class SelectHeightView extends LinearLayout {

	private final int ANIMATION_TIME = 400;

	private View contentView;
	private Button mPickerok = null;
	private Button mPickeresc = null;
	/**
	 * Value picker whose bounds follow np_unit's value through changeRange.
	 */
	NumberPicker2 np = null;
	NumberPicker2 np_unit = null;

	Scroller mScroller;
	int height;
	boolean isShowing = false;
	/**
	 * Used by show() to defer the start of the slide to a later turn of the message queue.
	 */
	Handler mHandler;
	OnHeightChangeListener onHeightChangeListener;
	
	public interface OnHeightChangeListener {
		public void onHeightChange(int value, Env.HeightUnit unit);
	}

	public SelectHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler();
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_select_value_unit, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(contentView, param);
		create();
	}

	private void create() {
		mScroller = new Scroller(getContext());
		mPickerok = (Button) findViewById(R.id.numberPickerok);
		mPickeresc = (Button) findViewById(R.id.numberPickercanle);
		np = (NumberPicker2) findViewById(R.id.numberPicker);
		np.setMaxValue(220);
		np.setMinValue(100);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.setMinimumWidth(100);
		np_unit = (NumberPicker2) findViewById(R.id.numberPicker_unit);
		// Labels for the unit picker, keyed by each HeightUnit code and holding its localized
		// string.
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put(Env.HeightUnit.CM.toCode(), getContext().getString(Env.HeightUnit.CM.getResId()));
		valueMap.put(Env.HeightUnit.INCH.toCode(), getContext().getString(Env.HeightUnit.INCH.getResId()));
		np_unit.setValueMap(valueMap);
		np_unit.setMinValue(1);
		np_unit.setMaxValue(2);
		np_unit.setFocusable(true);
		np_unit.setFocusableInTouchMode(true);
		np_unit.setMinimumWidth(100);
		np_unit.setOnValueChangedListener(new NumberPicker2.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker2 picker, int oldVal, int newVal) {
				changeRange(newVal);

			}
		});

		mPickeresc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}

		});

		mPickerok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onHeightChangeListener != null) {
					// The unit is recovered by turning the picker's integer into a string and
					// looking up the HeightUnit with that code.
					onHeightChangeListener.onHeightChange(np.getValue(), Env.HeightUnit.valueOfCode(String.valueOf(np_unit.getValue())));
				}
				hide();
			}

		});
	}

	private void changeRange(int newVal) {
		// Unit 2 gets 40 to 100 and unit 1 gets 100 to 220; any other value leaves the range as it
		// was.
		if (newVal == 2) {
			np.setMaxValue(100);
			np.setMinValue(40);
		} else if (newVal == 1) {
			np.setMaxValue(220);
			np.setMinValue(100);
		}
	}

	/**
	 * The unit must be a numeric string such as "1" or "2". The range is reapplied after the unit
	 * so that the picker bounds match the unit, and the value is set within them.
	 */
	public void setDefault(int value, String unit) {
		np_unit.setValue(Integer.parseInt(unit));
		changeRange(np_unit.getValue());
		np.setValue(value);
	}

	public void setOnHeightChangeListener(OnHeightChangeListener onHeightChangeListener) {
		this.onHeightChangeListener = onHeightChangeListener;
	}

	@Override
	public void computeScroll() {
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

	public void show() {
		if (!isShowing) {
			// At scroll 0 the content would show in its final place before the posted slide starts
			// at -height, so it is hidden until then.
			if (getScrollY() == 0) {
				contentView.setVisibility(View.INVISIBLE);
			}
			setVisibility(View.VISIBLE);
			mHandler.post(new Runnable() {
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
		mScroller.startScroll(0, 0, 0, -height, ANIMATION_TIME);
		postInvalidate();
		isShowing = false;
	}

	/**
	 * Reports the requested state, which show() and hide() change at once while the slide may
	 * still be running.
	 */
	public boolean isShowing() {
		return isShowing;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Slide distance for show and hide is the bottom edge passed to onLayout.
		height = b;
	}
	
}
