/*
 * Estimates calories from a step count using the stored body weight, converting pounds to
 * kilograms first.
 */
package com.ks.sbracelet1.common;

import android.content.SharedPreferences;

import java.util.Locale;

/**
 * 卡路里计算工具类
 */
public class CaloriaUtil {
	
	/**
	 * 计算该步数的卡路里
	 * 
	 * @param spf
	 * @param step 步数
	 * @return
	 */
	public static double calcCaloria(SharedPreferences spf,int step){
		//先看看是公制还是英制的
		String weightUnit=spf.getString(Constant.USER_WEIGHT_UNIT, Env.WeightUnit.KG.toCode());
		double weight_d=spf.getInt(Constant.USER_WEIGHT,Constant.USER_DEFAULT_WEIGHT);
		if(Env.WeightUnit.LB.toCode().equals(weightUnit)){
			weight_d=lb2KG(weight_d);
		}
		
		//每一步的卡路里消耗
		double avgCaloria=(weight_d-15)*0.000693d+0.005895d;
		
		// At the default 62 kg, each step costs (62-15)*0.000693+0.005895 = 0.038466 kcal, about
		// 384.7 kcal for 10000 steps.
		return avgCaloria*step;
	}
	
	/**
	 * 磅转成千克
	 * 
	 * @param lb
	 * @return
	 */
	public static double lb2KG(double lb){
		// Rounded to one decimal in Locale.US so the dot separator parses; 150 lb gives 68.0.
		return Double.parseDouble(String.format(Locale.US, "%.1f", lb*0.45359237));
	}
}
