/*
 * Lets the user save the current place as a restricted area. On create, the activity starts a
 * Wi-Fi scan and network location updates. The scan receiver keeps the BSSID of the strongest
 * network. The first location fix sets gsmLocation, stops updates, centres the map on the fix and
 * adds a draggable marker overlay with a translucent circle. Dropping the marker writes its new
 * position back into gsmLocation. The OK button then saves a RestrictedArea at gsmLocation, with
 * the BSSID if the scan finished first.
 */
package me.dorrorix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.RestrictedArea;

public class AddAreaActivity extends MapActivity {

	/**
	 * Holds a single draggable item at gsmLocation and draws a circle around it.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private final List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;
		private OverlayItem inDrag = null;
		private int xDragImageOffset = 0;
		private int yDragImageOffset = 0;
		private int xDragTouchOffset = 0;
		private int yDragTouchOffset = 0;
		Paint mapPaint;

		public SitesOverlay(Drawable marker) {
			super(marker);

			this.marker = marker;
			mapPaint = new Paint();
			mapPaint.setDither(true);
			mapPaint.setColor(Color.RED);
			mapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mapPaint.setStrokeJoin(Paint.Join.ROUND);
			mapPaint.setStrokeCap(Paint.Cap.ROUND);
			mapPaint.setStrokeWidth(3);
			mapPaint.setAntiAlias(true);
			mapPaint.setAlpha(60);

			xDragImageOffset = marker.getIntrinsicWidth() / 2;
			yDragImageOffset = marker.getIntrinsicHeight() / 2;

			// The constructor reads gsmLocation, so it is only built in onLocationChanged after
			// gsmLocation has been set.
			items.add(new OverlayItem(getPoint(gsmLocation.getLatitude(),
					gsmLocation.getLongitude()), "UN", "United Nations"));
			// populate must follow each change to items so the overlay re-reads size and
			// createItem.
			populate();
		}

		private GeoPoint getPoint(double lat, double lon) {
			// GeoPoint takes microdegrees, so 51.5 becomes 51500000. The int cast truncates any
			// further fraction.
			return (new GeoPoint((int) (lat * 1000000.0), (int) (lon * 1000000.0)));
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Point p = new Point(0, 0);
			// The circle is centred on the first item. Its radius of 100 is in screen pixels, so
			// it keeps the same size on screen at every zoom level.
			mMapView.getProjection().toPixels(items.get(0).getPoint(), p);

			canvas.drawCircle(p.x, p.y, 100, mapPaint);
			// Re-bounds the marker centred on its point. hitTest in onTouchEvent checks touches
			// against these bounds.
			boundCenter(marker);
		}

		@Override
		public int size() {
			return (items.size());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			// On down, it finds the touched item and records where the finger is relative to the
			// item. On move, it re-places the item under the finger. On up, it writes the final
			// position to gsmLocation.
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			boolean result = false;

			if (action == MotionEvent.ACTION_DOWN) {
				for (OverlayItem item : items) {
					Point p = new Point(0, 0);

					mMapView.getProjection().toPixels(item.getPoint(), p);

					if (hitTest(item, marker, x - p.x, y - p.y)) {
						result = true;
						inDrag = item;
						// If the item is at pixel (100,200) and the touch is at (110,195), the
						// offset is (10,-5). Moving the finger to (150,250) then places the point
						// at (140,255).
						xDragTouchOffset = x - p.x;
						yDragTouchOffset = y - p.y;

						break;
					}
				}
			} else if (action == MotionEvent.ACTION_MOVE && inDrag != null) {
				GeoPoint pt = inDrag.getPoint();
				GeoPoint gp = mapView.getProjection().fromPixels(
						x - xDragTouchOffset,
						y - yDragTouchOffset);
				// The item is replaced by a new one at the new point, with populate after each
				// list change so the overlay stays in step with items.
				items.remove(inDrag);
				populate();

				OverlayItem toDrop = new OverlayItem(gp,
						inDrag.getTitle(), inDrag.getSnippet());

				items.add(toDrop);
				populate();

				inDrag = toDrop;

				mapView.invalidate();
				result = true;
			} else if (action == MotionEvent.ACTION_UP && inDrag != null) {
				GeoPoint pt = mMapView.getProjection().fromPixels(
						x - xDragTouchOffset, y - yDragTouchOffset);
				// This converts microdegrees back to degrees, so 51500000 becomes 51.5.
				gsmLocation.setLatitude((double)pt.getLatitudeE6() / 1000000);
				gsmLocation.setLongitude((double)pt.getLongitudeE6() / 1000000);

				OverlayItem toDrop = new OverlayItem(pt, inDrag.getTitle(),
						inDrag.getSnippet());

				populate();

				inDrag = null;
				result = true;
			}

			// Touches that do not start a drag fall through to the default handling, so the map
			// can still pan.
			return (result || super.onTouchEvent(event, mapView));

		}
	}

	MapView mMapView;
	
    WifiManager mainWifi;
    String wifiBssid = null;
    Location gsmLocation = null;
    
    /**
     * Picks the scan result with the highest level, so a network at -40 wins over one at -70. An
     * empty or null result returns and leaves the receiver registered for the next scan.
     */
    BroadcastReceiver receiverWifiAdding = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	List<ScanResult> wifiList = mainWifi.getScanResults();
        	if (wifiList == null || wifiList.size() <= 0) {
        		return;
        	}
        	ScanResult max = wifiList.get(0);
        	for(ScanResult scan: wifiList){
        		if (scan.level > max.level) {
        			max = scan;
        		}
        	}
        	wifiBssid = max.BSSID;
        	// The receiver is removed through the same base context it was registered on, so only
        	// the first non-empty scan is used.
        	getBaseContext().unregisterReceiver(receiverWifiAdding);
        }

    };
    LocationManager locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_area_activity);
		mMapView = (MapView) findViewById(R.id.mapViewDialog);
		addNewArea();
		Button OkBtn = (Button) findViewById(R.id.mapdialogOkBtn);
		OkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The radius is fixed at 30 and the description at "home". This handler does
				// nothing until the first network fix has set gsmLocation.
				if (gsmLocation == null) {
					return;
				}
				RestrictedArea ra = new RestrictedArea();
				ra.setLongitude(gsmLocation.getLongitude());
				ra.setLatitude(gsmLocation.getLatitude());
				ra.setRadius(30);
				// The Wi-Fi BSSID is only stored if the scan completed before the tap.
				if (wifiBssid != null) {
					ra.setWifi_mac(wifiBssid);
					
				}
				ra.setDescription("home");
				
				ra.saveAreaToDb(getContentResolver());
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Both requests are asynchronous. Their results arrive later through receiverWifiAdding and
	 * locationListenerAdding.
	 */
	public void addNewArea() {

		// Wi-Fi adding
		mainWifi = (WifiManager) getBaseContext().getSystemService(
				Context.WIFI_SERVICE);
		getBaseContext().registerReceiver(receiverWifiAdding,
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		mainWifi.startScan();
		// GSM adding
		
		locationManager = (LocationManager) getBaseContext().getSystemService(
				Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 ask for every update, but the listener removes itself
		// after the first fix.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0,
				locationListenerAdding);
		
	}

	LocationListener locationListenerAdding = new LocationListener() {
		public void onLocationChanged(Location location) {

			// Setting gsmLocation before adding SitesOverlay matters because the overlay's
			// constructor reads it.
			gsmLocation = location;
			locationManager.removeUpdates(locationListenerAdding);

			List<Overlay> mapOverlays = mMapView.getOverlays();
			ArrayList<ActivityLocation> list = new ArrayList<ActivityLocation>();
			list.add(new ActivityLocation(location));
			ActivityReport report = new ActivityReport();
			report.addLocationToTrace(new ActivityLocation(location));
			MapsOverlay currentTrajectory = new MapsOverlay(
					report.getLocations(), list, false, false);
			mapOverlays.add(currentTrajectory);
			// Zoom level 19 is close in, so the small area around the fix fills the map.
			mMapView.getController().setZoom(19);
			mMapView.getController().animateTo(
					new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6)));
			mMapView.invalidate();

			ShapeDrawable d;
			OvalShape circle = new OvalShape();
			d = new ShapeDrawable(circle);
			d.setIntrinsicWidth(32);
			d.setIntrinsicHeight(32);

			Drawable marker = d;
			// The bounds are set from the intrinsic size; without one they are empty and the
			// marker can never be hit or dragged.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight());

			// The map now shows the trace overlay from this fix and the draggable marker on top of
			// it.
			mMapView.getOverlays().add(new SitesOverlay(marker));
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
	
	
}
