/*
 * Holds one night of sleep as filled by the bracelet sync: raw start and end clock times, the list
 * of typed segments, and totals derived from them before the night is inserted. The totals are
 * only set from outside, so they stay 0 until the owner computes them, and nothing here keeps them
 * in step with items.
 */
package com.ks.sbracelet1.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠数据模型
 */
public class SleepData implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * 睡眠结束的日期
     */
    private String sleepDate;
    /**
     * 同步日期
     */
    private String syncDate;
    /**
     * Start and end are hour and minute pairs from the device header frame; the end may be earlier
     * on the clock than the start when the night passes midnight.
     */
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    /**
     * 入睡用时
     */
    private int fallSleepTime;
    /**
     * 睡眠时长（深睡加浅睡）
     */
    private int sleepTime;
    /**
     * 开始到结束的总时长
     */
    private int totalTime;
    /**
     * Deep, light and awake minutes, filled by the sync as sums of segment durations of types 1, 2
     * and 3.
     */
    private int deepTime;
    private int lowTime;
    private int awakeTime;
    /**
     * Number of awake segments, not awake minutes.
     */
    private int awakeCount;
    private String remark;
    /**
     * 当晚的睡眠分段
     */
    private List<SleepItem> items = new ArrayList<SleepItem>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSleepDate() {
        return sleepDate;
    }

    public void setSleepDate(String sleepDate) {
        this.sleepDate = sleepDate;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public int getFallSleepTime() {
        return fallSleepTime;
    }

    public void setFallSleepTime(int fallSleepTime) {
        this.fallSleepTime = fallSleepTime;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public int getLowTime() {
        return lowTime;
    }

    public void setLowTime(int lowTime) {
        this.lowTime = lowTime;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(int awakeCount) {
        this.awakeCount = awakeCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the live list, so callers add segments to it directly; it starts empty rather than
     * null.
     */
    public List<SleepItem> getItems() {
        return items;
    }

    public void setItems(List<SleepItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Prints the segment count rather than the segments themselves.
        return "SleepData [id=" + id + ", sleepDate=" + sleepDate + ", syncDate=" + syncDate + ", start=" + startHour + ":" + startMin + ", end=" + endHour + ":" + endMin + ", fallSleepTime=" + fallSleepTime + ", sleepTime=" + sleepTime + ", totalTime=" + totalTime + ", deepTime=" + deepTime + ", lowTime=" + lowTime + ", awakeTime=" + awakeTime + ", awakeCount=" + awakeCount + ", items=" + items.size() + ", remark=" + remark + "]";
    }
}
