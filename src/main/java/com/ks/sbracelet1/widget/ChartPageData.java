/*
 * Holds three int arrays named previous, current and next, plus a calendar, and shifts the arrays
 * like a sliding window. addNext moves each array back one slot and takes a new next array; addPre
 * does the reverse. The shifts leave the calendar untouched, so getDate, which builds
 * Monday-to-Sunday labels for a week offset from that calendar, and isCurrentWeek, which compares
 * its week number with today's, keep referring to the same week.
 */
package com.ks.sbracelet1.widget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChartPageData {
	private int[] preData;
	private int[] curData;
	private int[] nextData;
	private Calendar calendar;
	/**
	 * "M.d" gives month and day without zero padding, joined by a dot.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("M.d", Locale.CHINA);

	public ChartPageData(Calendar calendar, int[] preData, int[] curData, int[] nextData) {
		this.calendar = calendar;
		this.preData = preData;
		this.curData = curData;
		this.nextData = nextData;
	}

	public void addNext(int[] newNextData) {
		// The old previous array is dropped; the calendar stays as it was.
		this.preData = this.curData;
		this.curData = this.nextData;
		this.nextData = newNextData;
	}

	public void addPre(int[] newPreData) {
		// The old next array is dropped; the calendar stays as it was.
		this.nextData = this.curData;
		this.curData = this.preData;
		this.preData = newPreData;
	}

	public boolean isCurrentWeek() {
		// Only the week-of-year numbers are compared, so a matching week number in another year
		// also returns true.
		return this.calendar.get(Calendar.WEEK_OF_YEAR) == Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * @param dayOffset 相对当前日期的周数偏移
	 * @return 该周周一至周日的日期（格式：M.d）
	 */
	public List<String> getDate(int dayOffset) {
		List<String> dateList = new ArrayList<String>();
		// Works on a clone so the stored calendar is not moved.
		Calendar calendarTmp = (Calendar) calendar.clone();
		// 周日的情况特殊处理
		if (calendarTmp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			// Stepping a Sunday back to Saturday keeps it in the week of the preceding Monday,
			// whichever day the locale treats as first, so a Sunday maps to the Monday six days
			// earlier.
			calendarTmp.add(Calendar.DATE, -1);
		}
		// Each unit of the offset moves one week; -1 yields the previous week's dates.
		calendarTmp.add(Calendar.DATE, 7 * dayOffset);
		calendarTmp.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		for (int i = 0; i <= 6; i++) {
			dateList.add(sdf.format(calendarTmp.getTime()));
			calendarTmp.add(Calendar.DATE, 1);
		}
		return dateList;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public int[] getPreData() {
		return preData;
	}

	public void setPreData(int[] preData) {
		this.preData = preData;
	}

	public int[] getCurData() {
		return curData;
	}

	public void setCurData(int[] curData) {
		this.curData = curData;
	}

	public int[] getNextData() {
		return nextData;
	}

	public void setNextData(int[] nextData) {
		this.nextData = nextData;
	}
}
