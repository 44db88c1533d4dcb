/*
 * Draws blue line segments for the parts of a trace not spent in a vehicle, the opposite of the
 * grey vehicle overlay. setTrace drops LOW_SIGNAL fixes and stores the rest as microdegree
 * GeoPoints. draw projects them to pixels on each call and adds a segment ending at every point
 * whose location lacks IN_VEHICLE. The location list and the GeoPoint list share indexes, which
 * ties each segment to the flag of its end point.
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
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;

public class WalkingMapsOverlay extends Overlay {

	private final ArrayList<ActivityLocation> mFilteredList = new ArrayList<ActivityLocation>();
	private ArrayList<ActivityLocation> mLocationsList;
	private final ArrayList<GeoPoint> mGeoPoints = new ArrayList<GeoPoint>();
	private final ArrayList<Point> mPixPoints = new ArrayList<Point>();
	private final Paint MapPaint;
	
	public WalkingMapsOverlay(ArrayList<ActivityLocation> trace) {
		// Called before MapPaint is created, which is fine only because setTrace does not use the
		// paint.
		setTrace(trace);
		MapPaint = new Paint();
		MapPaint.setDither(true);
		MapPaint.setStyle(Paint.Style.STROKE);
		MapPaint.setStrokeJoin(Paint.Join.ROUND);
		MapPaint.setStrokeCap(Paint.Cap.ROUND);
		MapPaint.setStrokeWidth(4);
		MapPaint.setAntiAlias(true);
	}
	
	public synchronized void setTrace(ArrayList<ActivityLocation> trace) {
		mFilteredList.clear();
		for (int i = 0; i < trace.size(); i++) {
			ActivityLocation l = trace.get(i);
			if (!l.hasFlag(LocationFlags.LOW_SIGNAL)) {
				mFilteredList.add(l);
			}
		}

		// Both fields name one list object, so each setTrace overwrites the earlier filtered
		// result.
		mLocationsList = mFilteredList;
		mGeoPoints.clear();
		mPixPoints.clear();
		
		for (ActivityLocation l : mLocationsList) {
			mGeoPoints.add(new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6)));
		}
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
		// The first point is paired with itself, which gives a zero-length segment.
		Point pOld = mPixPoints.get(0);
		for (Point p : mPixPoints) {
			if (!mLocationsList.get(i).hasFlag(LocationFlags.IN_VEHICLE)) {
				path.moveTo(pOld.x, pOld.y);
				path.lineTo(p.x, p.y);
			}
			pOld = p;
			i++;
		}
		// The colour is set here on every draw rather than in the constructor, so the paint
		// carries no colour until the first draw.
		MapPaint.setARGB(150, 0, 162, 232);
		canvas.drawPath(path, MapPaint);
	}
}
