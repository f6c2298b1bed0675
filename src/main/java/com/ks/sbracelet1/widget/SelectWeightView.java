/*
 * Slides a weight picker in from below and reports a whole-number weight with its unit. One
 * NumberPicker2 holds the value and a second holds the unit, 1 for kilograms and 2 for pounds,
 * labelled through a code-to-text map. Changing the unit calls changeRange to swap the value
 * wheel's limits. OK turns the unit wheel's value into a WeightUnit by its code and passes both to
 * the listener before sliding out, and Cancel only slides out. show and hide start a Scroller
 * slide that computeScroll plays out on each draw.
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
public class SelectWeightView extends LinearLayout {

	private View contentView;
	
	Scroller mScroller;
	
	private final int ANIMATION_TIME = 400;
	
	boolean isShowing = false;
	
	int height;
	
	Handler mHandler = new Handler();

	private Button mPickerok = null;
	private Button mPickeresc = null;
	
	NumberPicker2 np = null, np_unit = null;
	
	public SelectWeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.view_select_value_unit, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		addView(contentView, param);
		create();
	}
	
	private void create() {

		mScroller = new Scroller(getContext());

		mPickerok = (Button) findViewById(R.id.numberPickerok);
		mPickeresc = (Button) findViewById(R.id.numberPickercanle);
		
		np = (NumberPicker2) findViewById(R.id.numberPicker);
		// Kilogram limits, the same ones changeRange applies for unit 1.
		np.setMinValue(30);
		np.setMaxValue(250);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.setMinimumWidth(100);
		
		np_unit = (NumberPicker2) findViewById(R.id.numberPicker_unit);
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put(Env.WeightUnit.KG.toCode(), getContext().getString(Env.WeightUnit.KG.getResId()));
		valueMap.put(Env.WeightUnit.LB.toCode(), getContext().getString(Env.WeightUnit.LB.getResId()));
		np_unit.setValueMap(valueMap);
		np_unit.setMinValue(1);
		np_unit.setMaxValue(2);
		np_unit.setFocusable(true);
		np_unit.setFocusableInTouchMode(true);
		np_unit.setMinimumWidth(100);
		
		// Only the limits change; the weight number itself is not converted between units.
		np_unit.setOnValueChangedListener(new NumberPicker2.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker2 picker, int oldVal, int newVal) {
				changeRange(newVal);
			}
		});
		
		mPickerok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if (onWeightChangeListener != null) {
						// The unit wheel's value becomes its decimal string, for example 2 becomes
						// "2", which valueOfCode looks up.
						onWeightChangeListener.onWeightChange(np.getValue(), Env.WeightUnit.valueOfCode(String.valueOf(np_unit.getValue())));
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
	
	// 2 = pounds, 1 = kilograms
	private void changeRange(int newVal) {
		// Any value other than 1 or 2 leaves the current limits unchanged.
		if (newVal == 2) {
			np.setMinValue(60);
			np.setMaxValue(550);
		} else if (newVal == 1) {
			np.setMinValue(30);
			np.setMaxValue(250);
		}
		
	}
	
	/**
	 * The first parameter is the weight, and unit is the unit code as text; it must parse as an
	 * int, or Integer.parseInt throws NumberFormatException. For example setDefault(150, "2")
	 * applies the 60 to 550 range, then sets 150.
	 */
	public void setDefault(int height, String unit) {
		// The unit's range is applied first, so the weight is set within it.
		np_unit.setValue(Integer.parseInt(unit));
		changeRange(np_unit.getValue());
		np.setValue(height);
	}
	
	public boolean isShowing() {
		return isShowing;
	}

	public interface OnWeightChangeListener {
		void onWeightChange(int weight, Env.WeightUnit unit);
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else {
			// When the slide ends, a view that was being hidden is set GONE.
			mScroller.abortAnimation();
			if (!isShowing) {
				setVisibility(View.GONE);
			}
		}
	}
	
	public void show() {
		if (!isShowing) {
			// After a finished hide the offset is already minus height, so the content stays
			// visible and off-screen.
			if (getScrollY() == 0) {
				contentView.setVisibility(View.INVISIBLE);// hide content until the slide-in starts
			}
			
			setVisibility(View.VISIBLE);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					contentView.setVisibility(View.VISIBLE);
					
					// Scrolls from minus height up to 0, raising the panel from below; while
					// height is still 0 before the first layout, this does not move.
					mScroller.startScroll(0, -height, 0, height, ANIMATION_TIME);
					postInvalidate();
				}
			});
			
			isShowing = true;
		}
	}
	
	public void hide() {
		mScroller.startScroll(0, 0, 0, -height, ANIMATION_TIME);
		postInvalidate();
		// Turns false before the slide ends, so isShowing() already reports false during the
		// slide-out.
		isShowing = false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// b is the bottom edge in the parent's coordinates; it equals the view's height only when
		// its top is 0.
		this.height = b;
	}
	
	OnWeightChangeListener onWeightChangeListener;
	
	public void setOnWeightChangeListener(OnWeightChangeListener onWeightChangeListener) {
		this.onWeightChangeListener = onWeightChangeListener;
	}
	
}
