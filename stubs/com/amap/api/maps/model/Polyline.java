// Stand-in for the map SDK's Polyline: a line on the map, copied from its options when added.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final int color;
	private final float width;

	public Polyline(PolylineOptions o) {
		points = new ArrayList<LatLng>(o.points);
		color = o.color;
		width = o.width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
