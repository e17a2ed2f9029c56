/*
 * Stand-in for the old AMap location SDK (the served versions lack this API): only the members the
 * app calls. requestLocationData hands the platform's last known position, with its Geocoder
 * address, to the listener on the main thread (error code 0), again every minTime until removeUpdates.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import standin.PlatformFix;

public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private long minTime;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (listener == null) {
				return;
			}
			PlatformFix fix = PlatformFix.read(context);
			if (fix != null) {
				AMapLocation location = new AMapLocation(fix.location);
				location.province = fix.address.getAdminArea();
				location.city = fix.address.getLocality();
				location.district = fix.address.getSubLocality();
				location.cityCode = fix.address.getPostalCode();
				Bundle extras = new Bundle();
				extras.putString("citycode", location.cityCode);
				extras.putString("desc", fix.addressLine());
				location.setExtras(extras);
				listener.onLocationChanged(location);
			}
			if (listener != null) {
				handler.postDelayed(this, minTime);
			}
		}
	};

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		this.listener = listener;
		this.minTime = Math.max(minTime, 1000);
		handler.removeCallbacks(scan);
		handler.post(scan);
	}

	public void removeUpdates(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
			handler.removeCallbacks(scan);
		}
	}
}
