// Stand-in for the map SDK's CircleOptions: centre, radius in metres and colours of a circle to add.
package com.amap.api.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	int strokeColor = 0xFF000000, fillColor = 0;
	float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
