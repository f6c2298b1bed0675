/*
 * Keeps a three-slot window of sleep data (previous, current and next day) together with the
 * calendar of the current day. addNext and addPre slide the window one day forward or back: the
 * slot at the far end is dropped and the given data fills the slot that opens. Neither of them
 * changes the calendar, so the caller must update it with setCalendar.
 */
package com.ks.sbracelet1.widget;

import com.ks.sbracelet1.vo.SleepData;

import java.util.Calendar;

public class SleepPageData {
	/** 当前数据的时间**/
	private Calendar calendar;
	/** 前一天数据**/
	private SleepData preData;
	/** 当前数据**/
	private SleepData curData;
	/** 后一天数据**/
	private SleepData nextData;
	
	public SleepPageData(Calendar calendar, SleepData preData,
			SleepData curData, SleepData nextData) {
		super();
		this.calendar = calendar;
		this.preData = preData;
		this.curData = curData;
		this.nextData = nextData;
	}
	
	public void addNext(SleepData newNextData){
		// Each slot is read before it is overwritten, so this order cannot be changed. For
		// example, a window of A, B, C with addNext(D) becomes B, C, D.
		preData = curData;
		curData = nextData;
		nextData = newNextData;
	}
	
	public void addPre(SleepData newPreData){
		nextData = curData;
		curData = preData;
		preData = newPreData;
	}
	
	public void replaceCurrent(SleepData newData){
		curData = newData;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public SleepData getPreData() {
		return preData;
	}

	public void setPreData(SleepData preData) {
		this.preData = preData;
	}

	public SleepData getCurData() {
		return curData;
	}

	public void setCurData(SleepData curData) {
		this.curData = curData;
	}

	public SleepData getNextData() {
		return nextData;
	}

	public void setNextData(SleepData nextData) {
		this.nextData = nextData;
	}
	

}
