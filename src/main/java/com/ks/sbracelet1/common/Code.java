/*
 * Defines the broadcast action strings, each starting with "com.ks.sbracelet1.", together with
 * integer request and result codes. Every member is a public static final compile-time constant,
 * so javac copies the values into the classes that use them. Changing a value therefore needs
 * those classes recompiled.
 */
package com.ks.sbracelet1.common;

/**
 * 
 * 动作的广播类
 */
public class Code {
	//开始与终结连接成功与否
	public static final String ACTION_START_CONN="com.ks.sbracelet1.ACTION_START_CONN";
	/**
	 * An intent action matches only on exact string equality, so senders and receivers should both
	 * use these constants rather than retyped literals.
	 */
	public static final String ACTION_CLOSE_CONN="com.ks.sbracelet1.ACTION_CLOSE_CONN";
	public static final String ACTION_CLOSE_CONN_COMPLETELY = "com.ks.sbracelet1.ACTION_CLOSE_CONN_COMPLETELY";
	//连接成功以及搜索成功的设备
	public static final String ACTION_CONNECTION_SUCCESS="com.ks.sbracelet1.ACTION_CONNECTION_SUCCESS";
	public static final String ACTION_SCAN_SUCCESS_DEVICE="com.ks.sbracelet1.ACTION_SCAN_SUCCESS_DEVICE";
	//绑定与解绑
	public static final String ACTION_BIND_DEVICE="com.ks.sbracelet1.ACTION_BIND_DEVICE";
	public static final String ACTION_BIND_RESULT="com.ks.sbracelet1.ACTION_BIND_RESULT";
	public static final String ACTION_UNBIND_DEVICE="com.ks.sbracelet1.ACTION_UNBIND_DEVICE";
	//获取特征值
	public static final String ACTION_GATT_SERVICES_DISCOVERED="com.ks.sbracelet1.ACTION_GATT_SERVICES_DISCOVERED";
	//设置与更新模式
	public static final String ACTION_OTA_MODE="com.ks.sbracelet1.ACTION_OTA_MODE";
	public static final String ACTION_INTO_OTA="com.ks.sbracelet1.ACTION_INTO_OTA";
	public static final String ACTION_OTA_FINISH="com.ks.sbracelet1.ACTION_OTA_FINISH";
	public static final String ACTION_OTA_CONFLICT_SYNC="com.ks.sbracelet1.ACTION_OTA_CONFLICT_SYNC";
	//更新数据
	public static final String ACTION_SYNC="com.ks.sbracelet1.ACTION_SYNC";
	public static final String ACTION_CLEAR_PHONE_NOTICE="com.ks.sbracelet1.ACTION_CLEAR_PHONE_NOTICE";
	public static final String ACTION_SET_PHONE_NOTICE="com.ks.sbracelet1.ACTION_SET_PHONE_NOTICE";
	public static final String ACTION_HAND_SCAN="com.ks.sbracelet1.ACTION_HAND_SCAN";
	public static final String ACTION_HAND_SYNC="com.ks.sbracelet1.ACTION_HAND_SYNC";
	public static final String ACTION_SLEEP_MODE="com.ks.sbracelet1.ACTION_SLEEP_MODE";
	public static final String ACTION_SYNCING="com.ks.sbracelet1.ACTION_SYNCING";
	/**
	 * SCAN_START and SCAN_STOP form a pair, like the start and close connection actions above.
	 */
	public static final String ACTION_SCAN_START="com.ks.sbracelet1.ACTION_SCAN_START";
	public static final String ACTION_RESET_DEVICE = "com.ks.sbracelet1.ACTION_RESET_DEVICE";
	/**
	 * The string value reads ACTION_LOST_CONNECTION, unlike the constant's name, so a receiver
	 * matching on a literal must use that spelling.
	 */
	public static final String ACTION_LOSE_CONNECTION="com.ks.sbracelet1.ACTION_LOST_CONNECTION";
	/**
	 * Unlike the other actions, this value carries an extra ".home" segment after the prefix.
	 */
	public static final String ACTION_HOME_FINISH="com.ks.sbracelet1.home.ACTION_HOME_FINISH";
	public static final String ACTION_OTA_RESCUSE="com.ks.sbracelet1.ACTION_OTA_RESCUSE";
	public static final String ACTION_SCAN_STOP="com.ks.sbracelet1.ACTION_SCAN_STOP";
	//下载设备的固件时更新进度条
	public static final String ACTION_DOWNLOAD_BEGIN="com.ks.sbracelet1.ACTION_DOWNLOAD_BEGIN";
	/**
	 * These progress actions run together with ACTION_DOWNLOAD_BEGIN above; a download ends with
	 * either the error or the finish action.
	 */
	public static final String ACTION_DOWNLOAD_PROGRESS="com.ks.sbracelet1.ACTION_DOWNLOAD_PROGRESS";
	public static final String ACTION_PROGRESS_CHANGE="com.ks.sbracelet1.ACTION_PROGRESS_CHANGE";
	public static final String ACTION_DOWNLOAD_ERROR="com.ks.sbracelet1.ACTION_DOWNLOAD_ERROR";
	public static final String ACTION_DOWNLOAD_FINISH="com.ks.sbracelet1.ACTION_DOWNLOAD_FINISH";
	//同步设备时间与闹钟
	public static final String ACTION_SET_TIME="com.ks.sbracelet1.ACTION_SET_TIME";
	public static final String ACTION_GET_DEVICE_TIME="com.ks.sbracelet1.ACTION_GET_DEVICE_TIME";
	public static final String ACTION_SET_CLOCK="com.ks.sbracelet1.ACTION_SET_CLOCK";
	public static final String ACTION_GET_DEVICE_INFO="com.ks.sbracelet1.ACTION_GET_DEVICE_INFO";
	public static final String ACTION_RECEIVE_DEVICE_INFO="com.ks.sbracelet1.ACTION_RECEIVE_DEVICE_INFO";
	public static final String ACTION_SET_USER_INFO="com.ks.sbracelet1.ACTION_SET_USER_INFO";
	public static final String ACTION_SET_TARGET="com.ks.sbracelet1.ACTION_SET_TARGET";
	//同步睡眠与运动数据
	public static final String ACTION_SYNC_SLEEP_DATA="com.ks.sbracelet1.ACTION_SYNC_SLEEP_DATA";
	public static final String ACTION_SYNC_RUN_DATA="com.ks.sbracelet1.ACTION_SYNC_RUN_DATA";
	/**
	 * Request codes are the distinct values 1 to 5, so each result can be told apart by the
	 * request it answers.
	 */
	public static final int REQUEST_FOR_BIND_DEVICE=1;
	public static final int REQUEST_FOR_OPEN_BLUETOOTH=2;
	public static final int REQUEST_FOR_CHANGE_TARGET=3;
	public static final int REQUEST_FOR_UPGRADE=4;
	public static final int REQUEST_FOR_CHANGE_SETTING=5;
	/**
	 * Result codes start at 100, outside the request range of 1 to 5, so the two sets never
	 * collide.
	 */
	public static final int RESULT_DEVICE_MGR_BIND_SUC=100;
	public static final int RESULT_DEVICE_MGR_UNBIND_SUC=101;
}
