// Stand-in for the location SDK's AMapLocationListener: receives the client's position reports.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
