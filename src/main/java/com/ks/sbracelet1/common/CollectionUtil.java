/*
 * Null-safe emptiness test: a null list and a zero-size list both count as empty.
 */
package com.ks.sbracelet1.common;

import java.util.List;

public class CollectionUtil {
	/**
	 * 判断list是不是为空
	 * 
	 * @param list
	 * @return
	 */
	public static boolean isEmpty(List list){
		return list==null || list.size()==0;
	}
}
