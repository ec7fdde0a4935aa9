// Stand-in for the map SDK's Polygon: a filled area on the map, copied from its options when added.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<LatLng> points;
	private final int fillColor, strokeColor;
	private final float strokeWidth;

	public Polygon(PolygonOptions o) {
		points = new ArrayList<LatLng>(o.points);
		fillColor = o.fillColor;
		strokeColor = o.strokeColor;
		strokeWidth = o.strokeWidth;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
