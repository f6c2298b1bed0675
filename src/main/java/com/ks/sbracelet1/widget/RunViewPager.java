/*
 * Shows daily run summaries in a pager of five identical pages that acts as an endless carousel of
 * days. Pages change through setCurrentItem calls, because touch handling lets only taps through
 * while idle. When a scroll settles, the page-change listener wraps page 0 to 3 and page 4 to 1
 * without animation, tells the OnPageMoveListener which way the pager moved and then calls
 * update(). update() takes the day and its neighbours from the RunPageData given to setData and
 * writes them into the current and adjacent pages through pushDataToView, which also reads the
 * length unit from shared preferences.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.RunDetailActivity;
import com.ks.sbracelet1.adapter.MyPagerAdapter;
import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.DistanceUtil;
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.vo.SportData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RunViewPager extends ViewPager {

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), subtracted from and added to the current
	 * day's calendar time in update() to date the neighbouring pages.
	 */
	private final static long DAY_MILLIS = 86400000;
	private SharedPreferences spf;
	/**
	 * Five pages inflated from the same layout; index 2 is the starting middle page, and indices 0
	 * and 4 are only landing points that are swapped for 3 and 1 once scrolling settles.
	 */
	private List<View> listViews = new ArrayList<View>();
	private MyPagerAdapter adapter;
	public static final int MOVE_TO_LEFT = 0;
	public static final int MOVE_TO_ROGHT = 1;
	public static final int STATE_STOP_SCROLL = 0;
	public static final int STATE_START_SCROLL = 2;
	/**
	 * Last scroll state seen by the page-change listener; dispatchTouchEvent lets touches through
	 * only while it is idle, and getState exposes it.
	 */
	private int state;
	private OnPageMoveListener onPageMoveListener;
	/**
	 * smoothScroll and direction record how the last setCurrentItem call moved, so the idle
	 * callback can tell the listener which way to go.
	 */
	private boolean smoothScroll = true;
	private int direction;
	private RunPageData data;
	/**
	 * Step goal read from preferences at the start of update(), then used by pushDataToView for
	 * both the goal label and the percentage.
	 */
	private int target;
	
	public RunViewPager(Context context) {
		super(context);
		init();
	}

	public RunViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void init() {
		spf = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		listViews.add(mInflater.inflate(R.layout.view_run_top, null));
		listViews.add(mInflater.inflate(R.layout.view_run_top, null));
		listViews.add(mInflater.inflate(R.layout.view_run_top, null));
		listViews.add(mInflater.inflate(R.layout.view_run_top, null));
		listViews.add(mInflater.inflate(R.layout.view_run_top, null));
		adapter = new MyPagerAdapter(listViews);
		setAdapter(adapter);
		// Starting in the middle leaves two pages on each side: room for one animated move either
		// way before the wrap-around jump.
		setCurrentItem(2);
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {

			}

			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only a settled pager is acted on, but state below still records every
				// transition.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// After update() at position 1, page 3 shows the same previous day as page 0,
					// so the jump to 3 looks unchanged while restoring room to move left; pages 4
					// and 1 pair the same way for the next day.
					if (getCurrentItem() == 0) {
						setCurrentItem(3, false);
						if (onPageMoveListener != null) {
							onPageMoveListener.moveToPre();
						}
					} else if (getCurrentItem() == 4) {
						setCurrentItem(1, false);
						if (onPageMoveListener != null) {
							onPageMoveListener.moveToNext();
						}
					} else {
						// For a settled page from 1 to 3, a move is reported only if the last
						// setCurrentItem was animated; the jumps above pass false, so a settle
						// that follows one of them is not reported a second time.
						if (smoothScroll) {
							if (null != onPageMoveListener) {
								if (direction == MOVE_TO_LEFT) {
									onPageMoveListener.moveToPre();
								} else {
									onPageMoveListener.moveToNext();
								}
							}
						}
					}
					// Runs after the listener, so a listener that moves the data to the new day
					// has that day drawn.
					update();
				}
				RunViewPager.this.state = state;
			}
		});
		// Consuming every touch that reaches this view itself keeps ViewPager's own touch
		// handling, and so swiping, from running.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only down and up events are passed on, and only while idle, so taps can reach child
		// views such as the detail button but drags never start; returning true claims every event
		// either way.
		if (state == ViewPager.SCROLL_STATE_IDLE
				&& (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN)) {
			super.dispatchTouchEvent(ev);
		}
		return true;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// An equal index counts as a move to the right.
		if (item < getCurrentItem()) {
			direction = MOVE_TO_LEFT;
		} else {
			direction = MOVE_TO_ROGHT;
		}
		this.smoothScroll = smoothScroll;
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		if (item < getCurrentItem()) {
			direction = MOVE_TO_LEFT;
		} else {
			direction = MOVE_TO_ROGHT;
		}
		smoothScroll = true;
		super.setCurrentItem(item);
	}

	public int getState() {
		return state;
	}

	public void setData(RunPageData data) {
		this.data = data;
	}

	/**
	 * Needs setData first, since data is read without a null check. At position 1, pages 0 and 3
	 * both get the previous day and page 2 the next; at position 3, pages 4 and 1 both get the
	 * next day.
	 */
	public void update() {
		target = spf.getInt("USER_RUN_TARGET", Constant.USER_DEFAULT_RUN_TARGET);
		int position = getCurrentItem();
		Date preDate = new Date(data.getCalendar().getTimeInMillis()
				- DAY_MILLIS);
		Date nextDate = new Date(data.getCalendar().getTimeInMillis()
				+ DAY_MILLIS);
		if (position != 0) {
			View pre = listViews.get(position - 1);
			pushDataToView(preDate, data.getPreData(), pre);
		}
		View cur = listViews.get(position);
		pushDataToView(data.getCalendar().getTime(), data.getCurData(), cur);
		if (position != listViews.size() - 1) {
			View nextV = listViews.get(position + 1);
			pushDataToView(nextDate, data.getNextData(), nextV);
		}
		if (position == 1) {
			View newOne = listViews.get(3);
			pushDataToView(preDate, data.getPreData(), newOne);
		} else if (position == 3) {
			View newOne = listViews.get(1);
			pushDataToView(nextDate, data.getNextData(), newOne);
		}
		adapter.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_target;
		TextView tv_step;
		TextView tv_caloric;
		TextView tv_length;
		TextView tv_time;
		TextView tv_percent;
		View btn_detail;
		TextView tv_sync_date;
	}

	private void pushDataToView(final Date date, final SportData sportData, View v) {
		// The holder is cached in the view's tag, so the findViewById lookups run once per page.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.btn_detail = v.findViewById(R.id.run_detail_btn);
			holder.tv_target = (TextView) v.findViewById(R.id.home_run_target);
			holder.tv_step = (TextView) v.findViewById(R.id.home_run_step);
			holder.tv_caloric = (TextView) v
					.findViewById(R.id.home_tv_run_caloric);
			holder.tv_length = (TextView) v
					.findViewById(R.id.home_tv_run_length);
			holder.tv_time = (TextView) v.findViewById(R.id.home_tv_run_time);
			holder.tv_percent = (TextView) v
					.findViewById(R.id.home_tv_run_percent);
			v.setTag(holder);
		}
		// Replaced on every call so the detail screen opens with the date and data last pushed to
		// this page, sent as the "data" and "date" extras.
		holder.btn_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), RunDetailActivity.class);
				intent.putExtra("data", sportData);
				intent.putExtra("date", date);
				getContext().startActivity(intent);
			}
		});
		holder.tv_target.setText(String.valueOf(target));
		if (sportData != null) {
			holder.tv_step.setText(String.valueOf(sportData.getTotalStep()));
			holder.tv_caloric.setText(String.valueOf(sportData.getCaloria())
					+ "kcal");
			if (Env.LengthUnit.ENGLISH.toCode().equals(
					spf.getString("USER_LENGTH_UNIT", Env.LengthUnit.METRIC.toCode()))) {
				holder.tv_length
						.setText(DistanceUtil
								.toEnglishLength(sportData.getDistance()) + "mi");
			} else {
				holder.tv_length.setText(sportData.getDistance() + "km");
			}
			// Duration is treated as minutes: 135 gives "2h:15m".
			holder.tv_time.setText(sportData.getDuration() / 60 + "h:"
					+ sportData.getDuration() % 60 + "m");

			int totalStep = sportData.getTotalStep();
			// Integer percentage of the goal, capped at 100: 4500 steps against 6000 gives 75,
			// while 7000 gives 116 and shows 100%.
			int percent = (totalStep * 100) / target;
			if (percent > 100) {
				percent = 100;
			}
			holder.tv_percent.setText(percent + "%");
		} else {
			// With no data for the day every figure shows zero, still in the length unit chosen in
			// preferences.
			holder.tv_step.setText("0");
			holder.tv_caloric.setText("0kcal");
			if (Env.LengthUnit.ENGLISH.toCode().equals(
					spf.getString("USER_LENGTH_UNIT", Env.LengthUnit.METRIC.toCode()))) {
				holder.tv_length.setText("0mi");
			} else {
				holder.tv_length.setText("0km");
			}
			holder.tv_time.setText("0:0");
			holder.tv_percent.setText("0%");
		}
	}

	public void setOnPageMoveListener(OnPageMoveListener onPageMoveListener) {
		this.onPageMoveListener = onPageMoveListener;
	}

	/**
	 * moveToPre is called for a move to a lower index or a wrap from page 0, moveToNext otherwise.
	 */
	public interface OnPageMoveListener {
		public void moveToPre();
		public void moveToNext();
	}
}
