/* Stand-in for the Baidu location SDK (not served by any registry): only the members the app calls. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Battery_Saving }

	int scanSpan;

	/**
	 * These setters ignore their argument, except setScanSpan, unlike Baidu's SDK, which applies
	 * them.
	 */
	public void setLocationMode(LocationMode mode) {}
	public void setCoorType(String coorType) {}
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void setIsNeedAddress(boolean needAddress) {}
	public void setNeedDeviceDirect(boolean needDeviceDirect) {}
}
