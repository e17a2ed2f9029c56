package com.fenrovex.android.core;

/**
 * 全局配置类
 **/
public class Global {

	/**
	 * 软件最新版本号
	 */
	public static int serverVersionCode = 0;

	/**
	 * 软件最新版本名称
	 */
	public static String serverVersionName = "";

	/**
	 * 更新文件下载地址
	 */
	public static String downloadDir1 = "";

	/**
	 * 更新文件下载备用地址
	 */
	public static String downloadDir2 = "";

	/**
	 * 文件名称
	 */
	public static String fileName = "";

	/**
	 * 文件大小
	 */
	public static String fileSize = "";

	/**
	 * 强制更新标志
	 */
	public static String forceUpdate = "1";

	/**
	 * 用户当前设备是否已插入手机码
	 */
	public static boolean isInsertedImeiCode = false;
}
