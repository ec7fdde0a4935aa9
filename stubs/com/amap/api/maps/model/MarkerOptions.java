// Stand-in for the map SDK's MarkerOptions: the icon and title a new marker starts with.
package com.amap.api.maps.model;

public final class MarkerOptions {
	BitmapDescriptor icon;
	String title;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** Markers cannot be dragged here; the flag is accepted and ignored. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
