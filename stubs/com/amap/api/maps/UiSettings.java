// Stand-in for the map SDK's UiSettings: the plain map draws no controls, so the switches are accepted and ignored.
package com.amap.api.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}
}
