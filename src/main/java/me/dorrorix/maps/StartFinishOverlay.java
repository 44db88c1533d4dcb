/*
 * Places a green marker at the start of a trace and a red marker at its end. The constructor picks
 * the first and last fixes that are not flagged LOW_SIGNAL. setTrace instead takes the raw first
 * and last entries with no filtering. With fewer than two points, the constructor leaves both
 * GeoPoints null and setTrace leaves them unchanged. draw projects both points and draws each
 * marker bitmap offset so that it sits over its location.
 */
package me.dorrorix.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;

import me.dorrorix.R;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;
import me.dorrorix.util.MetricsHelper;

public class StartFinishOverlay extends Overlay {
	
	private GeoPoint startGeoPoint;
	private GeoPoint endGeoPoint;
	private Context context;
	
	public StartFinishOverlay(ArrayList<ActivityLocation> trace, Context context) {
		this.context = context;
		// Returns before assigning the GeoPoints, so they stay null and draw shows nothing.
		if (trace.size() < 2) {
			return;
		}
		startGeoPoint = createStartGeoPoint(trace);
		endGeoPoint = createEndGeoPoint(trace);
	}
	
	public synchronized GeoPoint createStartGeoPoint(ArrayList<ActivityLocation> trace) {
		// If every fix is LOW_SIGNAL, the loop never breaks and the raw first entry is used.
		ActivityLocation startLocation = trace.get(0);
		
		for (int i = 0; i < trace.size(); i++) {
			if (!trace.get(i).hasFlag(LocationFlags.LOW_SIGNAL)) {
				startLocation = trace.get(i);
				break;
			}
		}
		return new GeoPoint((int) (startLocation.getLatitude() * 1e6), (int) (startLocation.getLongitude() * 1e6));
	}
	
	public synchronized GeoPoint createEndGeoPoint(ArrayList<ActivityLocation> trace) {
		ActivityLocation endLocation = trace.get(trace.size() - 1);

		// Scans backward from the last entry to the first. If all fixes are low-signal, it keeps
		// the raw last entry.
		for (int i = trace.size() - 1; i >= 0; i--) {
			if (!trace.get(i).hasFlag(LocationFlags.LOW_SIGNAL)) {
				endLocation = trace.get(i);
				break;
			}
		}
		return new GeoPoint((int) (endLocation.getLatitude() * 1e6), (int) (endLocation.getLongitude() * 1e6));
	}
	
	/**
	 * Unlike the constructor, this ignores LOW_SIGNAL flags. A trace that starts or ends with weak
	 * fixes gets markers on those fixes.
	 */
	public synchronized void setTrace(ArrayList<ActivityLocation> trace) {
		if (trace.size() < 2) {
			return;
		}
		
		ActivityLocation startLocation = trace.get(0);
		ActivityLocation endLocation = trace.get(trace.size() - 1);
		startGeoPoint = new GeoPoint((int) (startLocation.getLatitude() * 1e6), (int) (startLocation.getLongitude() * 1e6));
		endGeoPoint = new GeoPoint((int) (endLocation.getLatitude() * 1e6), (int) (endLocation.getLongitude() * 1e6));
		
	}
	
    @Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		// Covers an overlay built from a trace with fewer than two points when setTrace has not
		// yet supplied a longer one.
		if (startGeoPoint == null || endGeoPoint == null) {
			return;
		}
		
		Point startPoint = new Point();
		Point endPoint = new Point();
		mapView.getProjection().toPixels(startGeoPoint, startPoint);
		mapView.getProjection().toPixels(endGeoPoint, endPoint);	
		
		// Both bitmaps are decoded from resources again on every draw call.
		Bitmap startBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_marker_green);
		Bitmap endBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_marker_red);
		
		// Shifts each bitmap left by dpToPx(11) and up by dpToPx(33), so that this offset inside
		// the bitmap lands on the projected point.
		canvas.drawBitmap(startBmp, startPoint.x - MetricsHelper.dpToPx(11), startPoint.y - MetricsHelper.dpToPx(33), null);
		canvas.drawBitmap(endBmp, endPoint.x - MetricsHelper.dpToPx(11), endPoint.y - MetricsHelper.dpToPx(33), null);
	}
}
