/*
 * Stand-in for the Baidu location SDK (not served by any registry): only the members the app calls.
 * start() hands the platform's last known position, with its Geocoder address, to the listener as
 * a network fix on the main thread, again every scan span until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.PlatformFix;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			PlatformFix fix = PlatformFix.read(context);
			if (fix != null && listener != null) {
				BDLocation location = new BDLocation();
				// This always reports a network fix taken from the last known position, unlike
				// Baidu's SDK, which takes a fresh fix.
				location.locType = BDLocation.TypeNetWorkLocation;
				location.province = fix.address.getAdminArea();
				location.city = fix.address.getLocality();
				location.district = fix.address.getSubLocality();
				location.cityCode = fix.address.getPostalCode();
				location.addrStr = fix.addressLine();
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}
}
