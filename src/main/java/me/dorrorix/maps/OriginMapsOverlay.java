/*
 * Draws every point of a trace, with no filtering, as a semi-opaque blue line. The constructor
 * turns the locations into microdegree GeoPoints once. draw projects them to pixels on each call,
 * so the line follows the map's current projection.
 */
package me.dorrorix.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;

public class OriginMapsOverlay extends Overlay {
	
	private final ArrayList<ActivityLocation> mLocationsList;
	private final ArrayList<GeoPoint> mGeoPoints;
	private final ArrayList<Point> mPixPoints;
	private final Paint MapPaint;
		
	public OriginMapsOverlay(ArrayList<ActivityLocation> trace) {
		// Holds the caller's list, and no method replaces it. The GeoPoints are fixed when the
		// overlay is built.
		mLocationsList = trace;
		mGeoPoints = new ArrayList<GeoPoint>();
		mPixPoints = new ArrayList<Point>();
		
		for (ActivityLocation l : mLocationsList) {
			mGeoPoints.add(new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6)));
		}
		MapPaint = new Paint();
		MapPaint.setDither(true);
		MapPaint.setStyle(Paint.Style.STROKE);
		MapPaint.setARGB(150, 0, 162, 232);
		MapPaint.setStrokeJoin(Paint.Join.ROUND);
		MapPaint.setStrokeCap(Paint.Cap.ROUND);
		MapPaint.setStrokeWidth(4);
		MapPaint.setAntiAlias(true);
	}
	
	
    @Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		if (mGeoPoints.size() == 0) { return; }
		
		mPixPoints.clear();
		for (GeoPoint g : mGeoPoints) {
			Point p = new Point();
			mapView.getProjection().toPixels(g, p);
			mPixPoints.add(p);
		}
		
		Path path  = new Path();
		int i = 0;
		Point pOld = mPixPoints.get(0);
		for (Point p : mPixPoints) {
			// Each step begins a new contour with moveTo, so the path is a set of separate
			// two-point segments rather than one polyline.
			path.moveTo(pOld.x, pOld.y);
			path.lineTo(p.x, p.y);
			pOld = p;
			i++;
		}
		canvas.drawPath(path, MapPaint);
	}
}
