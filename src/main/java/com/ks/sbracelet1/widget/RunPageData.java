/*
 * Holds sport data for three adjacent pages (previous, current, next) plus a Calendar. addNext and
 * addPre slide this window one step, dropping the value at the far end. The calendar is kept as
 * given; these shifts do not move it.
 */
package com.ks.sbracelet1.widget;

import com.ks.sbracelet1.vo.SportData;

import java.util.Calendar;

public class RunPageData {
	private Calendar calendar;
	private SportData preData, curData, nextData;
	
	public RunPageData(Calendar	calendar, SportData preData, SportData curData,
			SportData nextData) {
		this.calendar = calendar;
		this.preData = preData;
		this.curData = curData;
		this.nextData = nextData;
	}
	
	/**
	 * Example: window (A, B, C) with addNext(D) becomes (B, C, D), and A is dropped.
	 */
	public void addNext(SportData newNextData){
		preData = curData;
		curData = nextData;
		nextData = newNextData;
	}
	
	/**
	 * Example: window (A, B, C) with addPre(Z) becomes (Z, A, B), and C is dropped.
	 */
	public void addPre(SportData newPreData){
		nextData = curData;
		curData = preData;
		preData = newPreData;
	}
	
	/**
	 * The neighbours stay as they are.
	 */
	public void replaceCurrent(SportData newData){
		curData = newData;
	}
	
	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public SportData getPreData() {
		return preData;
	}
	public void setPreData(SportData preData) {
		this.preData = preData;
	}
	public SportData getCurData() {
		return curData;
	}
	public void setCurData(SportData curData) {
		this.curData = curData;
	}
	public SportData getNextData() {
		return nextData;
	}
	public void setNextData(SportData nextData) {
		this.nextData = nextData;
	}
}
