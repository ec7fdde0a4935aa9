// Stand-in for the map SDK's AMap: keeps what the app puts on the map (markers, polylines, polygons, circles)
// and the camera, for MapView to draw and for tests to read back (getMapScreenMarkers, getPolylines,
// getPolygons, getCircles, getCameraPosition).
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final List<Polygon> polygons = new ArrayList<Polygon>();
	final List<Circle> circles = new ArrayList<Circle>();
	LatLng target = new LatLng(39.9087, 116.3975);
	float zoom = 10;
	OnMarkerClickListener markerClickListener;
	OnInfoWindowClickListener infoWindowClickListener;
	OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private final UiSettings uiSettings = new UiSettings();

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Enabling activates the LocationSource, disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) return;
		if (enabled) {
			// The listener handed to the LocationSource has an empty body in this stub, so
			// positions it reports go nowhere and no my-location marker appears, unlike the SDK,
			// whose listener shows them on the map.
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
			});
		} else {
			locationSource.deactivate();
		}
	}

	/** The camera does not follow the location here; the type is accepted and ignored. */
	public void setMyLocationType(int type) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		invalidate();
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		invalidate();
		return p;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon p = new Polygon(options);
		polygons.add(p);
		invalidate();
		return p;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(options);
		circles.add(c);
		invalidate();
		return c;
	}

	/** Removes everything added; the camera stays. */
	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
		circles.clear();
		invalidate();
	}

	/** Moves at once, like moveCamera. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
					(b.southwest.longitude + b.northeast.longitude) / 2);
			double w = Math.max(1, view.width() - 2 * update.padding), h = Math.max(1, view.height() - 2 * update.padding);
			// This stub fits the bounds by treating longitude and latitude degrees as linear on
			// screen, with no Mercator stretch of latitude, unlike the SDK's projection.
			double ppd = Math.min(w / (b.northeast.longitude - b.southwest.longitude),
					h / (b.northeast.latitude - b.southwest.latitude));
			zoom = (float) Math.max(3, Math.min(20, Math.log(ppd * 360 / 256) / Math.log(2)));
		} else {
			if (update.target != null) target = update.target;
			if (!Float.isNaN(update.zoom)) zoom = update.zoom;
		}
		invalidate();
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/**
	 * This stub returns every marker added since the last clear, wherever it lies, unlike the SDK,
	 * which returns only the markers inside the visible screen area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public List<Polygon> getPolygons() {
		return new ArrayList<Polygon>(polygons);
	}

	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	/** Redraws the map view; safe from any thread. */
	public void invalidate() {
		view.postInvalidate();
	}
}
