/*
 * Null-tolerant string helpers, with hex conversion handed to the library's Utilities.
 */
package com.fenrovex.android.utils;

import cn.tp.sv.vauthlib.Utilities;

import java.nio.charset.Charset;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 比较两个字符串，两者都为null时视为相等
	 */
	public static boolean isEqual(String str1, String str2) {
		// Example: isEqual(null, null) is true, isEqual(null, "a") is false, and isEqual("a",
		// null) is false without calling equals on null.
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * null转为空串
	 */
	public static String nvl(String str) {
		return str == null ? "" : str;
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	public static String parseInt(int value) {
		return String.valueOf(value);
	}

	public static String parseLong(long value) {
		return String.valueOf(value);
	}

	public static String stringFormat(String format, Object... args) {
		return String.format(format, args);
	}

	/**
	 * 字节数组转为16进制字符串（小写，每字节两位）
	 */
	public static String toHexString(byte[] bytes) {
		return Utilities.toHexString(bytes);
	}

	/**
	 * 16进制字符串转为字节数组
	 */
	public static byte[] hexString2ByteArray(String hex) {
		return Utilities.hexString2ByteArray(hex);
	}

	/**
	 * 用分隔符连接数组
	 */
	public static String array2String(String[] array, String separator) {
		// The separator goes only between elements: {"a","b","c"} with "," gives "a,b,c", one
		// element gives that element alone, an empty array gives "", and a null array throws
		// NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * 读取的字节数据转为字符串
	 */
	public static String inputStream2String(byte[] data) {
		// Always decodes as UTF-8, whatever the platform's default charset is.
		return new String(data, Charset.forName("UTF-8"));
	}
}
