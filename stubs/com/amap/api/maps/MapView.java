// Stand-in for the map SDK's MapView: a plain view (no tiles) that draws its AMap's polygons, lines, circles,
// markers and shown info windows on a flat background, and reports taps on markers, info windows and the map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle methods are empty in this stub, while the SDK's MapView relies on the app
	 * forwarding each of them to create, render, pause and release its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/** The view's size, or the screen's before the view is laid out. */
	int width() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int height() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDEAE2);
		Projection p = map.getProjection();
		for (Polygon g : map.polygons) {
			Path path = path(p, g.getPoints());
			path.close();
			draw(canvas, path, Paint.Style.FILL, g.getFillColor(), 0);
			draw(canvas, path, Paint.Style.STROKE, g.getStrokeColor(), g.getStrokeWidth());
		}
		for (Polyline l : map.polylines) {
			draw(canvas, path(p, l.getPoints()), Paint.Style.STROKE, l.getColor(), l.getWidth());
		}
		for (Circle c : map.circles) {
			if (c.getCenter() == null) continue;
			Path path = new Path();
			Point o = p.toScreenLocation(c.getCenter());
			path.addCircle(o.x, o.y, (float) (c.getRadius() / 111320 * Projection.pixelsPerDegree(map.zoom)), Path.Direction.CW);
			draw(canvas, path, Paint.Style.FILL, c.getFillColor(), 0);
			draw(canvas, path, Paint.Style.STROKE, c.getStrokeColor(), c.getStrokeWidth());
		}
		paint.setStyle(Paint.Style.FILL);
		for (Marker m : map.markers) {
			if (m.getPosition() == null) continue;
			Rect r = iconRect(p, m);
			if (m.getIcon() != null) {
				canvas.drawBitmap(m.getIcon().getBitmap(), r.left, r.top, null);
			} else {
				paint.setColor(0xFFE04040);
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, paint);
			}
			View w = m.getInfoWindowView();
			if (w != null) {
				Rect wr = windowRect(p, m);
				canvas.save();
				canvas.translate(wr.left, wr.top);
				w.draw(canvas);
				canvas.restore();
			}
		}
	}

	private static Path path(Projection p, List<LatLng> points) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point s = p.toScreenLocation(points.get(i));
			if (i == 0) path.moveTo(s.x, s.y);
			else path.lineTo(s.x, s.y);
		}
		return path;
	}

	private void draw(Canvas canvas, Path path, Paint.Style style, int color, float width) {
		paint.setStyle(style);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		canvas.drawPath(path, paint);
	}

	/** The marker's icon sits centred above its position; without an icon a 24 px dot is drawn there. */
	private static Rect iconRect(Projection p, Marker m) {
		Point s = p.toScreenLocation(m.getPosition());
		Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap();
		int w = b == null ? 24 : b.getWidth(), h = b == null ? 24 : b.getHeight();
		return new Rect(s.x - w / 2, s.y - h, s.x - w / 2 + w, s.y);
	}

	/** The info window sits centred above the icon. */
	private static Rect windowRect(Projection p, Marker m) {
		Rect icon = iconRect(p, m);
		View w = m.getInfoWindowView();
		int left = icon.centerX() - w.getWidth() / 2;
		return new Rect(left, icon.top - w.getHeight(), left + w.getWidth(), icon.top);
	}

	/** A tap goes to the topmost info window or marker under it, otherwise to the map click listener. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift is handled, so a drag still ends as a tap, and the map cannot be
		// panned or pinch-zoomed as the SDK's map view can.
		if (event.getAction() != MotionEvent.ACTION_UP) return true;
		int x = (int) event.getX(), y = (int) event.getY();
		Projection p = map.getProjection();
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker m = map.markers.get(i);
			if (m.getPosition() == null) continue;
			if (m.getInfoWindowView() != null && windowRect(p, m).contains(x, y)) {
				if (map.infoWindowClickListener != null) map.infoWindowClickListener.onInfoWindowClick(m);
				return true;
			}
			if (iconRect(p, m).contains(x, y)) {
				if (map.markerClickListener != null) map.markerClickListener.onMarkerClick(m);
				return true;
			}
		}
		if (map.mapClickListener != null) map.mapClickListener.onMapClick(p.fromScreenLocation(new Point(x, y)));
		return true;
	}
}
