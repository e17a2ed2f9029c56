/* Stand-in for the old AMap location SDK (the served versions lack this API): only the members the app calls. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
