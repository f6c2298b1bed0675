/*
 * Serves a fixed list of page views to a ViewPager: each page object is the view itself, added
 * when the pager instantiates the page and removed when it is destroyed.
 */
package com.ks.sbracelet1.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 固定页面列表的适配器；页面内容由各ViewPager自己刷新
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> listViews;

	public MyPagerAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = listViews.get(position);
		((ViewPager) container).addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(listViews.get(position));
	}
}
