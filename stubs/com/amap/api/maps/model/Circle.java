// Stand-in for the map SDK's Circle: a circle on the map, copied from its options when added.
package com.amap.api.maps.model;

public final class Circle {
	private final LatLng center;
	private final double radius;
	private final int strokeColor, fillColor;
	private final float strokeWidth;

	public Circle(CircleOptions o) {
		center = o.center;
		radius = o.radius;
		strokeColor = o.strokeColor;
		fillColor = o.fillColor;
		strokeWidth = o.strokeWidth;
	}

	public LatLng getCenter() {
		return center;
	}

	/** Metres. */
	public double getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
