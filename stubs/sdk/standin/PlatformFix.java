/*
 * Stand-in helper shared by the Baidu and AMap location stand-ins (not an SDK class): takes the
 * platform's last known position and its address from android.location.Geocoder.
 */
package standin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public final class PlatformFix {

	private static Geocoder geocoder;

	public final Location location;
	public final Address address;

	private PlatformFix(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	/** The newest last known position of any provider with its address, or null when there is none. */
	public static PlatformFix read(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best == null) {
				return null;
			}
			List<Address> addresses = geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : new PlatformFix(best, addresses.get(0));
		} catch (Exception e) {
			return null;
		}
	}

	/** The platform's Geocoder, one for the process as the SDKs keep it. */
	public static synchronized Geocoder geocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		return geocoder;
	}

	public String addressLine() {
		return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
	}
}
