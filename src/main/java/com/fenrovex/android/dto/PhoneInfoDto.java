package com.fenrovex.android.dto;

import com.fenrovex.android.core.BaseDto;

/**
 * Holds only the device IMEI as a string; it is null until set.
 */
public class PhoneInfoDto extends BaseDto {

	/** SEQ ID */
	private static final long serialVersionUID = 1L;

	/** IMEI */
	private String imeiCode;

	/**
	 * @return the imeiCode
	 */
	public String getImeiCode() {
		return imeiCode;
	}

	/**
	 * @param imeiCode
	 *            the imeiCode to set
	 */
	public void setImeiCode(String imeiCode) {
		this.imeiCode = imeiCode;
	}
}
