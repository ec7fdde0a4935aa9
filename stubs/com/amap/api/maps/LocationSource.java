// Stand-in for the map SDK's LocationSource: the app's source of the "my location" layer,
// activated by AMap.setMyLocationEnabled(true).
package com.amap.api.maps;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** Handed to activate; the app only stores it. */
	interface OnLocationChangedListener {
	}
}
