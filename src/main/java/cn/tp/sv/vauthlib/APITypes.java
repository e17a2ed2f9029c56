/*
 * Describes the tag types this library knows as byte constants and, for each known type, a default
 * memory layout and a display name. It also defines the status enum whose ordinal picks its
 * message from StatusStrings. getTagType passes a UID byte straight through, so that byte serves
 * as the tag type for the other lookups.
 */
package cn.tp.sv.vauthlib;

public class APITypes {
	// transaction types
	public static final byte TRANSACTION_TYPE_AUTHENTICATE_ONLY = 1;
	
	// data provider types
	public static final byte ISO_UID_COMPANY_CODE = 0x3C;
	public static final byte TAG_TYPE_1 = 0x04;
	public static final byte TAG_TYPE_1_50 = 0x15;
	
	public static final byte TAG_TYPE_4 = 0x14;
	/**
	 * The cast is needed because 0xC0 does not fit in a signed byte; it is stored as -64.
	 * Comparisons still match because callers pass bytes as well.
	 */
	public static final byte TAG_TYPE_4_UID_SPECIAL_CASE = (byte) 0xC0;
	
	public static class MemoryInfo {
		byte type = 0x00;
		
		int totalMemoryPages = 0;
		int defaultUserMemoryPages = 0;
		
		byte defaultUserMemoryFirstAddress = 0x00;
		byte defaultUserMemoryLastAddress = 0x00;
		
		byte capabilityContainerAddress = 0x00;
		boolean userMemoryIsReadWrite = false;
		boolean hasDatabase = false;
		
		boolean capabilityContainerIsLocked = false;

		MemoryInfo() {}
	}
	
	/**
	 * TAG_TYPE_1 and TAG_TYPE_4_UID_SPECIAL_CASE get 0x80 pages with read-only user pages 0x04 to
	 * 0x7D, which is 0x7A (122) pages. TAG_TYPE_1_50 and TAG_TYPE_4 get 0x20 pages with read-write
	 * user pages 0x04 to 0x13, which is 0x10 (16) pages. Any other byte returns null, so callers
	 * must check for it.
	 */
	static public MemoryInfo getDefaultMemoryInfo(byte TagType) {
		MemoryInfo theMemoryInfo = new MemoryInfo();
		theMemoryInfo.type = TagType;
		
		switch(TagType) {
		case TAG_TYPE_1:
		case TAG_TYPE_4_UID_SPECIAL_CASE:
			theMemoryInfo.totalMemoryPages = 0x80;
			theMemoryInfo.defaultUserMemoryPages = 0x7A;
			theMemoryInfo.defaultUserMemoryFirstAddress = 0x04;
			theMemoryInfo.defaultUserMemoryLastAddress = 0x7D;
			theMemoryInfo.capabilityContainerAddress = 0x03;
			theMemoryInfo.userMemoryIsReadWrite = false;			
			break;
			
		case TAG_TYPE_1_50:
		case TAG_TYPE_4:
			theMemoryInfo.totalMemoryPages = 0x20;
			theMemoryInfo.defaultUserMemoryPages = 0x10;
			theMemoryInfo.defaultUserMemoryFirstAddress = 0x04;
			theMemoryInfo.defaultUserMemoryLastAddress = 0x13;
			theMemoryInfo.capabilityContainerAddress = 0x03;
			theMemoryInfo.userMemoryIsReadWrite = true;
			break;
			
		default:
			theMemoryInfo = null;
			break;
		}
		
		return theMemoryInfo;
	}
	
	static public byte getTagType(byte UID1) {
		return UID1;
	}

	/**
	 * Two different types map to the same name, so a name cannot be turned back into a single
	 * type.
	 */
	static public String getTagName(byte TagType) {
		if(TagType == TAG_TYPE_4_UID_SPECIAL_CASE) {
			return "M4H";
		} else if(TagType == TAG_TYPE_1) {
			return "M4H";
		} else if(TagType == TAG_TYPE_4) {
			return "M1HW";
		} else if(TagType == TAG_TYPE_1_50) {
			return "M1HW 50PF";
		}
		
		return "Unknown Type";
	}
	
	// status codes
	public enum STATUS_CODE {
		SUCCESS,
		FAILED,
		UNKNOWN,
		
		INVALID_PARAMETER,
		TAG_NOT_FOUND,
		NOT_UNRECOGNIZABLE_TAG,
		READ_FAILED,
		WRITE_FAILED,
		VAN_COMM_ERROR,
		LOGINTIMEOUT,
		RederAuthFAILDED
	}
	

	
	/**
	 * A null argument throws NullPointerException. Any ordinal past the last constant falls back
	 * to the UNKNOWN entry.
	 */
	static public String STATUS_STRING(STATUS_CODE theResult) {
		int theIndex = theResult.ordinal();
		if(theIndex > STATUS_CODE.RederAuthFAILDED.ordinal())
			theIndex = STATUS_CODE.UNKNOWN.ordinal();
		
		return StatusStrings[theIndex];
	}
	
	/**
	 * Holds one entry per STATUS_CODE constant, in declaration order. Adding or reordering a
	 * constant needs the same change here, or messages shift.
	 */
	static public String[] StatusStrings = {
		"成功", 
		"失败",
		"未知错误",
		"无效参数",
		"在数据库里标签信息不存在",
		"非可识别标签",
		"读命令失败",
		"写命令失败",
		"VAN通讯错误",
		"没有登录",
		"阅读验证错误"
	};
}
