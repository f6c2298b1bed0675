package com.ks.sbracelet1.common;

public class StringUtil {

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Only null and "" count as empty; whitespace such as " " does not.
		return (str == null) || (str.equals(""));
	}
}
