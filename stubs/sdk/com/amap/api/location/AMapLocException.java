/* Stand-in for the old AMap location SDK (the served versions lack this API): only the members the app calls. */
package com.amap.api.location;

public class AMapLocException {
	private final int errorCode;

	public AMapLocException(int errorCode) { this.errorCode = errorCode; }

	public int getErrorCode() { return errorCode; }
}
