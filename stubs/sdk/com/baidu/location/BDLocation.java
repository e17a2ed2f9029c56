/* Stand-in for the Baidu location SDK (not served by any registry): only the members the app calls. */
package com.baidu.location;

public class BDLocation {
	public static final int TypeNetWorkLocation = 161;

	int locType;
	String province, city, district, addrStr, cityCode;

	public int getLocType() { return locType; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getAddrStr() { return addrStr; }
	public String getCityCode() { return cityCode; }
}
