/*
 * Slides a length-unit chooser in from below and reports the unit picked. Tapping the metric or
 * English row marks it with the on drawable and stores it in unit. Save passes unit to the
 * listener and slides out, and Cancel only slides out. show or hide starts a Scroller slide that
 * computeScroll replays until it ends, after which a hidden view is set GONE.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.common.Env;

@SuppressLint("InflateParams")
public class SelectLengthUnitView extends LinearLayout implements View.OnClickListener {

	private View contentView;

	Scroller mScroller;

	private final int ANIMATION_TIME = 500;

	boolean isShowing = false;

	int height;

	Handler mHandler = new Handler();

	/**
	 * Null until setDefault or a row tap sets it; in that state Save passes null to the listener.
	 */
	Env.LengthUnit unit;

	private TextView btn_metric;
	
	private TextView btn_english;
	

	public SelectLengthUnitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.view_select_length_unit, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(contentView, param);
		create();
	}

	private void create() {

		mScroller = new Scroller(getContext());

		btn_metric = (TextView) findViewById(R.id.btn_metric);
		btn_english = (TextView) findViewById(R.id.btn_english);
		
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		btn_metric.setOnClickListener(this);
		btn_english.setOnClickListener(this);

	}

	public boolean isShowing() {
		return isShowing;
	}
	
	public void setDefault(Env.LengthUnit unit) {
		this.unit = unit;
		// Any value other than METRIC, null included, marks the English row.
		if (unit == Env.LengthUnit.METRIC) {
			btn_metric.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
		} else {
			btn_metric.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
		}
	}
	
	OnLengthUnitChangeListener onLengthUnitChangeListener;
	
	public void setOnLengthUnitChangeListener(OnLengthUnitChangeListener onLengthUnitChangeListener) {
		this.onLengthUnitChangeListener = onLengthUnitChangeListener;
	}

	public interface OnLengthUnitChangeListener {
		void onLengthUnitChange(Env.LengthUnit unit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			if (onLengthUnitChangeListener != null) {
				onLengthUnitChangeListener.onLengthUnitChange(unit);
			}
			hide();
			break;
			
		case R.id.btn_cancel:
			hide();
			break;
			
		case R.id.btn_metric: {
			unit = Env.LengthUnit.METRIC;
			btn_metric.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
			break;
		}
		
		case R.id.btn_english: {
			unit = Env.LengthUnit.ENGLISH;
			btn_metric.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
			break;
		}
		

		default:
			break;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else {
			// Once the slide ends, a view that was being hidden goes GONE; a shown one rests at
			// offset 0.
			mScroller.abortAnimation();
			if (!isShowing) {
				setVisibility(View.GONE);
			}
		}
	}

	public void show() {
		if (!isShowing) {
			// Only at offset 0, as before the first show, would the content appear in place before
			// sliding; after a finished hide it is already off-screen.
			if (getScrollY() == 0) {
				contentView.setVisibility(View.INVISIBLE);// hide content until the slide-in starts
			}

			setVisibility(View.VISIBLE);
			// Deferred to a later message. The slide runs from minus height to 0, so the content
			// rises from below. height comes from onLayout and is 0 before the first layout.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					contentView.setVisibility(View.VISIBLE);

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
		// Set before the slide ends, so isShowing() reports false while the panel is still sliding
		// out.
		isShowing = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// b is the bottom edge in parent coordinates, which equals the view's height only when its
		// top is 0.
		this.height = b;
	}
	
}
