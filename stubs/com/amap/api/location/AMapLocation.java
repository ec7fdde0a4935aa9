// Stand-in for the location SDK's AMapLocation: a position report (an android.location.Location).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(double latitude, double longitude) {
		super("doting.location");
		setLatitude(latitude);
		setLongitude(longitude);
	}
}
