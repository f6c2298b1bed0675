/*
 * Slides a language chooser in from below and reports the chosen locale. Tapping the Chinese or
 * English row only marks it and records mLang. Save hands mLang to the listener and slides out,
 * and Cancel just slides out. show and hide start a Scroller, and computeScroll applies its
 * offsets on each draw until the slide ends.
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

import java.util.Locale;

@SuppressLint("InflateParams")
public class SelectLangView extends LinearLayout implements View.OnClickListener {

	private View contentView;

	Scroller mScroller;

	private final int ANIMATION_TIME = 500;

	/**
	 * Flips as soon as show or hide is called, not when the slide ends; computeScroll reads it
	 * once scrolling stops.
	 */
	boolean isShowing = false;

	/**
	 * Taken from onLayout, so it is 0 until the first layout; each slide covers this distance.
	 */
	int height;

	Handler mHandler = new Handler();

	/**
	 * What Save reports; it stays Locale.CHINESE until setDefault or a row tap changes it.
	 */
	Locale mLang = Locale.CHINESE;

	private TextView btn_chinese;
	
	private TextView btn_english;
	

	public SelectLangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.view_select_lang, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(contentView, param);
		create();
	}

	private void create() {

		mScroller = new Scroller(getContext());

		btn_chinese = (TextView) findViewById(R.id.btn_chinese);
		btn_english = (TextView) findViewById(R.id.btn_english);
		
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		btn_chinese.setOnClickListener(this);
		btn_english.setOnClickListener(this);

	}
	
	public boolean isShowing() {
		return isShowing;
	}
	
	public void setDefault(Locale defaultLang) {
		mLang = defaultLang;
		// The test is by reference: only the Locale.CHINA constant marks the Chinese row, and any
		// other locale, Locale.CHINESE included, marks English.
		if (defaultLang == Locale.CHINA) {
			btn_chinese.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
		} else {
			btn_chinese.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
		}
	}
	
	OnLangChangeListener onLangChangeListener;
	
	public void setOnLangChangeListener(OnLangChangeListener onLangChangeListener) {
		this.onLangChangeListener = onLangChangeListener;
	}

	public interface OnLangChangeListener {
		void onLangChange(Locale lang);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			if (onLangChangeListener != null) {
				onLangChangeListener.onLangChange(mLang);
			}
			hide();
			break;
			
		case R.id.btn_cancel:
			hide();
			break;
			
		case R.id.btn_chinese: {
			mLang = Locale.CHINA;
			btn_chinese.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
			break;
		}
		
		case R.id.btn_english: {
			mLang = Locale.ENGLISH;
			btn_chinese.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0);
			btn_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0);
			break;
		}
		

		default:
			break;
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the slide is over; while it runs, postInvalidate
		// asks for another draw, which calls this method again, so the slide advances frame by
		// frame.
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
			// After a finished hide the offset is still minus height, so the content is already
			// off-screen and stays visible.
			if (getScrollY() == 0) {
				contentView.setVisibility(View.INVISIBLE);// hide content until the slide-in starts
			}

			setVisibility(View.VISIBLE);
			// The slide runs in a later message, from offset minus height to 0, which brings the
			// content up from below; if height is still 0 then, it covers no distance.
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
		// Moves from 0 to minus height, pushing the content down out of view, whatever offset it
		// is at now.
		mScroller.startScroll(0, 0, 0, -height, ANIMATION_TIME);
		postInvalidate();
		isShowing = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		this.height = b;
	}
	
}
