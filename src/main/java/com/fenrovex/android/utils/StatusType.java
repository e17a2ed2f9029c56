/*
 * Gives each status code a Chinese description by position: STATUS_STRING reads StatusStrings at
 * the code's ordinal.
 */
package com.fenrovex.android.utils;

/**
 * 
 * @Description: 代表状态
 *
 */
public class StatusType {
	
	/**
	 * 
	 * @Description: 代表状态码
	 *
	 */
	public enum STATUS_CODE {
		SUCCESS, FAILED,UNKNOWN,INVALID_PARAMETER,TAG_NOT_FOUND,NOT_UNRECOGNIZABLE_TAG,READ_FAILED,WRITE_FAILED,COMM_ERROR,LOGINTIMEOUT,RederAuthFAILDED,//读卡验证失败
		GWSERVER_CONNECT,ServerError,NFC_CONNECT_ERROR
	}



	/** 各状态码对应的中文说明，顺序与STATUS_CODE一致 */
	public static String[] StatusStrings = { "成功", "失败","未知错误","无效参数","在数据库里标签信息不存在","非可识别标签","读命令失败","写命令失败","返回报文错误","没有登录","阅读验证错误","GW服务器连接异常","服务器处理出错","Nfc设备连接失败"};
	
	
	public static String STATUS_STRING(STATUS_CODE code) {
		// e.g. FAILED has ordinal 1 and yields StatusStrings[1]; a constant added without a
		// matching string throws ArrayIndexOutOfBoundsException.
		return StatusStrings[code.ordinal()];
	}
	
}
