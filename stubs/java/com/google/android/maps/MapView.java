// Stand-in for the Google Maps API v1 (com.google.android.maps), written from the project's calls:
// a map without tiles. It keeps its centre, zoom level and overlays, projects positions to pixels
// with a plain Mercator projection (256 pixels around the world at zoom 0), draws the overlays in
// order, pans on a drag, and offers touches and taps to the overlays, top one first. Any Activity
// may host it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final double EQUATOR_METERS = 40075016.686;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return fromWorld(worldX(center.getLongitudeE6()) + x - getWidth() / 2.0,
					worldY(center.getLatitudeE6()) + y - getHeight() / 2.0);
		}

		public float metersToEquatorPixels(float meters) {
			return (float) (meters * worldSize() / EQUATOR_METERS);
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	void setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
	}

	private double worldSize() {
		return 256.0 * (1 << zoom);
	}

	private double worldX(int lonE6) {
		return (lonE6 / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(int latE6) {
		double lat = Math.toRadians(latE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	private GeoPoint fromWorld(double x, double y) {
		double lon = x / worldSize() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/**
	 * Child views are never laid out here, unlike in the real MapView, which places them by their
	 * MapView.LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 232, 224));
		for (int i = 0; i < overlays.size(); i++) {
			// Each overlay is drawn once, with shadow false, whereas the real MapView draws each
			// overlay twice, first with shadow true.
			overlays.get(i).draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		List<Overlay> topFirst = new ArrayList<Overlay>(overlays);
		for (int i = topFirst.size() - 1; i >= 0; i--) {
			if (topFirst.get(i).onTouchEvent(ev, this))
				return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop)
				dragging = true;
			if (dragging) {
				setCenter(fromWorld(worldX(center.getLongitudeE6()) - (ev.getX() - lastX),
						worldY(center.getLatitudeE6()) - (ev.getY() - lastY)));
				lastX = ev.getX();
				lastY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
				for (int i = topFirst.size() - 1; i >= 0; i--) {
					if (topFirst.get(i).onTap(p, this))
						break;
				}
				invalidate();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
