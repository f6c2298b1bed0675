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
	 * 没有对应文字的数值照常显示数字
	 */
	public void setValueMap(final Map<String, String> valueMap) {
		setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String label = valueMap.get(String.valueOf(value));
				return label == null ? String.valueOf(value) : label;
			}
		});
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker2.this, oldVal, newVal);
			}
		});
	}
}
