/* Stand-in for the old AMap location SDK (the served versions lack this API): only the members the app calls. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String province, city, district, cityCode, adCode;
	AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location location) { super(location); }

	public AMapLocException getAMapException() { return exception; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getCityCode() { return cityCode; }
	public String getAdCode() { return adCode; }
}
