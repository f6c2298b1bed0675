/*
 * Adds two things to the platform NumberPicker: setValueMap turns a map of integer-string keys
 * into one displayed label for each integer between the smallest and the largest key, and a
 * listener type whose callback is handed this subclass instead of the base picker.
 */
package com.ks.sbracelet1.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Map;

/**
 * 选择面板用的数字选择器：可以用valueMap给数值换上文字（如 "1" 对应 "cm"）
 */
public class NumberPicker2 extends NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker2 picker, int oldVal, int newVal);
	}

	public NumberPicker2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 文字作为displayedValues给出（中间一格没有displayedValues时只显示数字，文字会被滤掉）；
	 * 从最小的键到最大的键依次排列，与调用者的setMinValue/setMaxValue一致，其间没有对应文字的数值照常显示数字
	 */
	public void setValueMap(final Map<String, String> valueMap) {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (String key : valueMap.keySet()) {
			min = Math.min(min, Integer.parseInt(key));
			max = Math.max(max, Integer.parseInt(key));
		}
		// One slot per integer from min to max, so keys {"1":"cm","3":"in"} give min 1, max 3 and
		// labels ["cm","2","in"]; a key that is not an integer makes parseInt throw
		// NumberFormatException before any label is set.
		String[] labels = new String[max - min + 1];
		for (int value = min; value <= max; value++) {
			String label = valueMap.get(String.valueOf(value));
			labels[value - min] = label == null ? String.valueOf(value) : label;
		}
		setDisplayedValues(labels);
	}

	/**
	 * Overloads rather than overrides the base setter, wrapping the listener so it receives this
	 * NumberPicker2; the base-typed setter stays callable as well.
	 */
	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker2.this, oldVal, newVal);
			}
		});
	}
}
