/*
 * Describes one segment of a night: its type, where it starts and how long it lasts, plus the date
 * of the night it belongs to. Offset and duration come from two-byte values, so they range
 * 0..65535.
 */
package com.ks.sbracelet1.vo;

import java.io.Serializable;

/**
 * 睡眠分段模型
 */
public class SleepItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private int sleepId;
    /**
     * The same date string as the owning night's sleepDate.
     */
    private String sleepDate;
    /**
     * 类型：1深睡 2浅睡 3清醒
     */
    private int type;
    /**
     * 距入睡开始的分钟数
     */
    private int offset;
    /**
     * 持续分钟数
     */
    private int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSleepId() {
        return sleepId;
    }

    public void setSleepId(int sleepId) {
        this.sleepId = sleepId;
    }

    public String getSleepDate() {
        return sleepDate;
    }

    public void setSleepDate(String sleepDate) {
        this.sleepDate = sleepDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
