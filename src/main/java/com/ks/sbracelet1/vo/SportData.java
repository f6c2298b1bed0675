package com.ks.sbracelet1.vo;

import android.util.Log;

import java.io.Serializable;

/**
 * 运动数据模型
 */
public class SportData implements Serializable{

    private static final long serialVersionUID = 746270112153198813L;
    private int id;
    /**
     * 产生日期
     */
    private String sportDate;
    /**
     * 同步日期
     */
    private String syncDate;
    /**
     * 总步数
     */
    private int totalStep;
    /**
     * 运动时长
     */
    private int duration;
    /**
     * 目标
     */
    private int target;
    /**
     * 卡路里
     */
    private int caloria;
    /**
     * 运动距离
     */
    private String distance;
    /**
     * 分时段数据（24个时间段）
     */
    private int[] datas = new int[24];

    /**
     * 分时段数据的字符串形式，以“-”分隔
     */
    private String data;

    /**
     * 备注
     */
    private String remark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getCaloria() {
        return caloria;
    }

    public void setCaloria(int caloria) {
        this.caloria = caloria;
    }

    public String getSportDate() {
        return sportDate;
    }

    public void setSportDate(String sportDate) {
        this.sportDate = sportDate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Builds the string from the 24 slots and caches it until putData or setDatas changes them.
     * Example: slots 5, 0, 12, ... give "5-0-12-...".
     */
    public String getData() {
        if (data == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < datas.length; i++) {
                sb.append(datas[i]).append("-");
            }
            // Removes the trailing "-" left by the loop; an empty datas array would make this
            // index -1 and throw.
            sb.deleteCharAt(sb.length() - 1);
            data = sb.toString();
        }
        return data;
    }

    /**
     * While a string is set, it is reparsed into the array on every call and its values
     * overwrite the slots from the array.
     */
    public int[] getDatas() {
        if (data != null) {
            String[] strs = data.split("\\-");
            // A string with more than datas.length parts throws ArrayIndexOutOfBoundsException;
            // with fewer parts, the later slots keep their old values.
            for (int i = 0; i < strs.length; i++) {
                try {
                    // An empty or non-numeric part is logged and stored as 0 rather than aborting
                    // the parse.
                    datas[i] = Integer.parseInt(strs[i]);
                } catch (Exception e) {
                    Log.e("SportData", "解析数据错误：" + strs[i]);
                    datas[i] = 0;
                }
            }
        }

        return datas;
    }

    public void setDatas(int[] datas) {
        this.datas = datas;
        this.data = null;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Positions outside 0 to 23 are silently ignored; this assumes datas still has 24 slots. The
     * other slots keep the values of a string set before.
     */
    public void putData(int pos, int data) {
        if (pos >= 0 && pos <= 23) {
            getDatas();
            datas[pos] = data;
            this.data = null;
        }
    }

    @Override
    public String toString() {
        return "SportData [id=" + id + ", sportDate=" + sportDate + ", syncDate=" + syncDate + ", totalStep=" + totalStep + ", duration=" + duration + ", target=" + target + ", caloria=" + caloria + ", distance=" + distance + ", data=" + data + ", remark=" + remark + "]";
    }

}
