// Stand-in for the map SDK's MarkerOptions: the icon a new marker starts with.
package com.amap.api.maps.model;

public final class MarkerOptions {
	BitmapDescriptor icon;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Titles are not shown here; the title is accepted and ignored. */
	public MarkerOptions title(String title) {
		return this;
	}

	/** Markers cannot be dragged here; the flag is accepted and ignored. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
