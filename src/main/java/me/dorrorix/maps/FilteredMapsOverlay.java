/*
 * Draws translucent grey line segments over a map for the parts of a trace recorded while in a
 * vehicle. setTrace drops fixes flagged LOW_SIGNAL and turns the rest into microdegree GeoPoints.
 * draw projects those points to screen pixels on every call and adds a segment ending at each
 * point whose location carries IN_VEHICLE. mLocationsList and mGeoPoints share indexes, so the
 * flag for a segment comes from the location at its end.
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

public class FilteredMapsOverlay extends Overlay {
	
	private final ArrayList<ActivityLocation> mFilteredList = new ArrayList<ActivityLocation>();
	private ArrayList<ActivityLocation> mLocationsList;
	private final ArrayList<GeoPoint> mGeoPoints = new ArrayList<GeoPoint>();
	private final ArrayList<Point> mPixPoints = new ArrayList<Point>();
	private final Paint MapPaint;
	
	
	public FilteredMapsOverlay(ArrayList<ActivityLocation> trace) {
		// setTrace runs before MapPaint is assigned, which works only because setTrace never reads
		// the paint.
		setTrace(trace);
		
		MapPaint = new Paint();
		MapPaint.setDither(true);
		MapPaint.setStyle(Paint.Style.STROKE);
		MapPaint.setARGB(75, 150, 150, 150);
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

		// mLocationsList refers to the same list as mFilteredList, so the next setTrace clears and
		// refills it in place.
		mLocationsList = mFilteredList;
		mGeoPoints.clear();
		mPixPoints.clear();
		
		for (ActivityLocation l : mLocationsList) {
			// Degrees become integer microdegrees, and the int cast truncates toward zero: a
			// latitude of 52.3702168 becomes 52370216.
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
		// For the first point, pOld is that point, so its segment has zero length.
		Point pOld = mPixPoints.get(0);
		for (Point p : mPixPoints) {
			if (mLocationsList.get(i).hasFlag(LocationFlags.IN_VEHICLE)) {
				path.moveTo(pOld.x, pOld.y);
				path.lineTo(p.x, p.y);
			}
			pOld = p;
			i++;
		}
		canvas.drawPath(path, MapPaint);
	}
}
