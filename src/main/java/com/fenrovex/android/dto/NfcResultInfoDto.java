/*
 * Holds a result as strings. It carries either an error code and its cause, or an IMEI, a SUID and
 * a count of authentication lookups. Each constructor fills one of these groups and leaves the
 * other fields null.
 */
package com.fenrovex.android.dto;

import com.fenrovex.android.core.BaseDto;

public class NfcResultInfoDto extends BaseDto {

	/** 错误代码 */
	private String errorCode;

	/** 错误说明 */
	private String errorCause;

	/** 认证信息查询次数 */
    private String authSearchCount;

	/** IMEI */
	private String imeiCode;

	/** SUID */
	private String suid;

	public String getImeiCode() {
		return imeiCode;
	}

	public void setImeiCode(String imeiCode) {
		this.imeiCode = imeiCode;
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	public NfcResultInfoDto(String imeiCode, String suid, String authSearchCount) {
		super();

		this.imeiCode = imeiCode;
		this.suid = suid;
		this.authSearchCount = authSearchCount;
	}

	public NfcResultInfoDto() {
		super();
	}

	/**
	 * A single string is always taken as the lookup count.
	 */
	public NfcResultInfoDto(String authSearchCount) {
		super();

		this.authSearchCount = authSearchCount;
	}

	/**
	 * Two strings always mean the error code and cause, never the IMEI and count. Setting IMEI,
	 * SUID and count together requires the three-argument form.
	 */
	public NfcResultInfoDto(String paramErrorCode, String paramErrorCause) {
		super();

		this.errorCode = paramErrorCode;
		this.errorCause = paramErrorCause;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorCause() {
		return errorCause;
	}

	public String getAuthSearchCount() {
		return authSearchCount;
	}

	public void setAuthSearchCount(String authSearchCount) {
		this.authSearchCount = authSearchCount;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorCause(String errorCause) {
		this.errorCause = errorCause;
	}
}
