// Stand-in for the map SDK's Marker: a position, an icon and an info window shown on demand.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private LatLng position;
	private BitmapDescriptor icon;
	private View infoWindow;

	/** Made by AMap.addMarker; the position stays null until setPosition. */
	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.invalidate();
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		map.invalidate();
	}

	/** Titles are not shown here; the title is accepted and ignored. */
	public void setTitle(String title) {
	}

	/** Markers are always visible here. */
	public boolean isVisible() {
		return true;
	}

	/** Asks the map's InfoWindowAdapter for the window (getInfoWindow, then getInfoContents) and lays it out. */
	public void showInfoWindow() {
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		infoWindow = adapter == null ? null : adapter.getInfoWindow(this);
		if (infoWindow == null && adapter != null) infoWindow = adapter.getInfoContents(this);
		if (infoWindow != null) {
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			infoWindow.measure(unspecified, unspecified);
			infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
		}
		map.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		map.invalidate();
	}

	/** The laid-out view of the shown info window, or null (none shown, or the adapter gave none). */
	public View getInfoWindowView() {
		return infoWindow;
	}
}
