/*
 * Forces every scroll animation to last mDuration, 400 ms, since both startScroll overloads ignore
 * any duration passed in and use the field.
 */
package com.ks.sbracelet1.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * ViewPager翻页用的Scroller，每次翻页都用固定的时长
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 400;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
