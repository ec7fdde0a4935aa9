// Stand-in for the map SDK's Projection: converts between screen pixels and LatLng for the current camera.
// Plain equirectangular arithmetic: 256 * 2^zoom pixels span 360 degrees, the camera target is the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng p) {
		double s = pixelsPerDegree(map.zoom);
		return new Point((int) Math.round(map.view.width() / 2.0 + (p.longitude - map.target.longitude) * s),
				(int) Math.round(map.view.height() / 2.0 - (p.latitude - map.target.latitude) * s));
	}

	public LatLng fromScreenLocation(Point p) {
		double s = pixelsPerDegree(map.zoom);
		return new LatLng(map.target.latitude - (p.y - map.view.height() / 2.0) / s,
				map.target.longitude + (p.x - map.view.width() / 2.0) / s);
	}
}
