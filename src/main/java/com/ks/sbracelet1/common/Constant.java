/*
 * Holds the app's constants: the SharedPreferences file name, its key names with their defaults,
 * the external-storage directory layout and the default locale.
 */
package com.ks.sbracelet1.common;

import android.os.Environment;

import java.util.Locale;

/**
 * 应用配置类
 *
 */
public final class Constant {
	
 	/**
 	 * The single preferences file that the sport adapter opens and whose keys are listed below.
 	 */
 	public static final String SPF_NAME="data";
 	
    /**
     * Resolved once, at class load, from external storage. imageDir and downloadDir end with a
     * slash so file names can be appended, but logDir does not.
     */
    public static final String appDir= Environment.getExternalStorageDirectory()+"/sbracelet";
    public static final String imageDir=appDir+"/"+"image/";
    public static final String downloadDir=appDir+"/"+"download/";
    public static final String logDir=appDir+"/"+"log";
    
    public static final String NET_ADDRESS="http://www.vendor-site.example";
    
    //缺省国际化
 	public static final Locale defaultLocale=Locale.ENGLISH;

 	
 	public static final String DEVICE_CLOCK_DATA = "DEVICE_CLOCK_DATA";

 	
 	//设备相关
 	public static final String DEVICE_ID="DEVICE_ID";
 	public static final String DEVICE_STATUS="DEVICE_STATUS";
 	public static final String DEVICE_ADDRESS="DEVICE_ADDRESS";
 	public static final String DEVICE_PAIR="DEVICE_PAIR";
 	public static final String DEVICE_SYNC_DATE="DEVICE_SYNC_DATE";
 	public static final String DEVICE_SYNC_BACK="DEVICE_SYNC_BACK";
	/**
	 * Defaults paired with their keys. Sync-back and the alarm's open flag are both true, and the
	 * clock defaults give 8:00.
	 */
	public static final boolean DEVICE_DEFAULT_SYNC_BACK=true;
	public static final String DEVICE_PHONE_NOTICE="DEVICE_PHONE_NOTICE";
	public static final String DEVICE_VERSION="DEVICE_VERSION";
	public static final int VERSION_CODE=1;
	public static final String DEVICE_CLOCK_OPEN="DEVICE_CLOCK_OPEN";
	public static final String DEVICE_CLOCK_HOUR="DEVICE_CLOCK_HOUR";
	public static final String DEVICE_CLOCK_MINUTE="DEVICE_CLOCK_MINUTE";
	public static final boolean DEVICE_CLOCK_DEFAULT_OPEN=true;
	public static final int DEVICE_CLOCK_DEFAULT_HOUR=8;
	public static final int DEVICE_CLOCK_DEFAULT_MINUTE=0;

 	//用户相关
 	public static final String USER_NAME="USER_NAME";
 	public static final String USER_HEIGHT="USER_HEIGHT";
 	public static final String USER_GENDER="USER_GENDER";
 	/**
 	 * Weight is stored as an int and read as kilograms, unless USER_WEIGHT_UNIT holds the pound
 	 * code.
 	 */
 	public static final String USER_WEIGHT="USER_WEIGHT";
 	public static final String USER_BIRTHDAY="USER_BIRTHDAY";
 	/**
 	 * Stride length in centimetres, stored by DistanceUtil.saveStride and later divided by 100000
 	 * to give kilometres.
 	 */
 	public static final String USER_STEP_SIZE="USER_STEP_SIZE";
 	public static final String USER_HEIGHT_UNIT="USER_HEIGHT_UNIT";
 	public static final String USER_WEIGHT_UNIT="USER_WEIGHT_UNIT";
 	public static final String USER_LENGTH_UNIT="USER_LENGTH_UNIT";
 	public static final String USER_DEFAULT_BIRTHDAY="1990/06/18";
 	/**
 	 * Fallbacks used when a key is absent: 175 cm with gender 0 yields a stored stride of 73.
 	 */
 	public static final int USER_DEFAULT_HEIGHT=175;
 	public static final int USER_DEFAULT_GENDER=0;
 	public static final int USER_DEFAULT_WEIGHT=62;
 	public static final int USER_DEFAULT_STEP_SIZE=70;
 	
 	
 	
	
 	//用户跑步相关
 	public static final int USER_DEFAULT_DESTINATION=8000;
 	/**
 	 * Fallback daily step goal for USER_RUN_TARGET; it is shown on each page and used as the
 	 * percentage divisor.
 	 */
 	public static final int USER_DEFAULT_RUN_TARGET=10000;
 	public static final String USER_RUN_TARGET="USER_RUN_TARGET";

 	//用户睡眠相关
 	public static final int USER_DEFAULT_SLEEP_TARGET=480;
 	public static final String USER_SLEEP_TARGET="USER_SLEEP_TARGET";

 	//用户信息更新相关
 	public static final String USER_LANGUAGE="USER_LANGUAGE";
 	public static final String FLAG_CLOCK_CHANGE="FLAG_CLOCK_CHANGE";
 	public static final String FLAG_TARGET_CHANGE="FLAG_TARGET_CHANGE";
 	public static final String FLAG_USERINFO_CHANGE = "FLAG_USERINFO_CHANGE";
 	public static final String FLAG_FIRWARM_CHANGE="FLAG_FIRWARM_CHANGE";
	public static final String FLAG_TIME_CHANGE = "FLAG_TIME_CHANGE";
	public static final String USER_TIME_IS24 = "USER_TIME_IS24";

}
