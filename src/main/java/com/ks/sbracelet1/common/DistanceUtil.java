/*
 * Converts steps to kilometres using the stored stride, derives that stride from height and
 * gender, and turns kilometres into mile text.
 */
package com.ks.sbracelet1.common;

import android.content.SharedPreferences;

public class DistanceUtil {
	
	/**
	 * 计算步长距离
	 * 
	 * @param spf
	 * @return
	 */
	public static double calcDistance(SharedPreferences spf,int step){
		double stepSize=spf.getInt(Constant.USER_STEP_SIZE, Constant.USER_DEFAULT_STEP_SIZE);
		// Stride is in centimetres: 10000 steps at 70 cm give 10000*70/100000 = 7.0 km.
		return step*stepSize/100000d;
	}
	
	/**
	 * 根据人的性别代号和身高，计算步长
	 * @param spf
	 */
	public static void saveStride(SharedPreferences spf) {
		double userHeight = spf.getInt(Constant.USER_HEIGHT, Constant.USER_DEFAULT_HEIGHT);
		String heightUnit=spf.getString(Constant.USER_HEIGHT_UNIT, Env.HeightUnit.CM.toCode());
		if(Env.HeightUnit.INCH.toCode().equals(heightUnit)){
			userHeight*=2.54;
		}
		int userGender = spf.getInt(Constant.USER_GENDER, Constant.USER_DEFAULT_GENDER);
		double stride;
		
		// Gender 0 uses 0.415 and any other value 0.413; 175 cm gives 72.625, which is rounded to
		// 73 and stored.
		if (userGender == 0) {
			stride = userHeight* 0.415d;
		} else {
			stride = userHeight* 0.413d;
		}
		spf.edit().putInt(Constant.USER_STEP_SIZE, Integer.parseInt(String.format("%.0f", stride))).commit();
	}
	
	/**
	 * 转换公制单位至英制
	 * 
	 * @param length 公制长度(km)
	 * @return
	 */
	public static String toEnglishLength(String length){
		// Multiplies by 0.62 and keeps two decimals, so "7.0" gives "4.34".
		double length_d = Double.parseDouble(length)*0.62;
		return String.format("%.2f", length_d);
	} 
}
