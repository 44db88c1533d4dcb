/*
 * Drives the restricted area screen end to end under Robolectric. It enables the network location
 * provider, plants three wifi scan results, opens the screen and delivers a scan broadcast and a
 * network fix. It then lays out the map, drags the marker and presses OK. The saved row is read
 * back through the content provider and checked for the point under the drop, a radius of 30, the
 * strongest access point and the description "home".
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.provider.model.RestrictedArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The restricted area screen: the area starts at the network fix, is dragged into place and saved. */
@RunWith(RobolectricTestRunner.class)
public class AddAreaActivityTest {

	@Before
	public void newProcess() {
		// Clears the singleton so the next getInstance builds the database helper against this
		// test's application instead of reusing an earlier one.
		ReflectionHelpers.setStaticField(ActivityDatabase.class, "_instance", null);
	}

	@Test
	public void areaIsDraggedIntoPlaceAndSavedWithTheStrongestWifi() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		for (int level : new int[] { -80, -45, -60 }) {
			ScanResult result = new ScanResult();
			// Each BSSID ends in the signal's magnitude, so the -45 result, the strongest of the
			// three, becomes 00:00:00:00:00:45, the value expected in wifi_mac.
			result.BSSID = "00:00:00:00:00:" + -level;
			result.level = level;
			scan.add(result);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);

		AddAreaActivity screen = Robolectric.buildActivity(AddAreaActivity.class).setup().get();
		// The broadcast tells the screen that scan results are ready; the fix that follows is the
		// network location the area starts from.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.15);
		fix.setLongitude(17.11);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
		// Idling the main looper delivers the queued broadcast and location callbacks before the
		// map is read.
		shadowOf(Looper.getMainLooper()).idle();

		MapView map = (MapView) screen.findViewById(R.id.mapViewDialog);
		// Measuring and laying out the map at 360 by 560 pixels gives it a size, so its projection
		// can turn the fix into a screen point.
		map.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 360, 560);
		// 48150000 and 17110000 are the fix's 48.15 and 17.11 in microdegrees, so marker is where
		// the area starts on screen.
		Point marker = map.getProjection().toPixels(new GeoPoint(48150000, 17110000), null);
		touch(map, MotionEvent.ACTION_DOWN, marker.x + 2, marker.y + 2);
		touch(map, MotionEvent.ACTION_MOVE, marker.x + 42, marker.y + 32);
		touch(map, MotionEvent.ACTION_UP, marker.x + 52, marker.y + 42);
		// The drag grabs the marker 2 px right and below its point and lets go at +52,+42; the
		// expected drop is +50,+40, the release less that same 2 px grip offset.
		GeoPoint dropped = map.getProjection().fromPixels(marker.x + 50, marker.y + 40);
		screen.findViewById(R.id.mapdialogOkBtn).performClick();

		Cursor area = app.getContentResolver().query(RestrictedArea.CONTENT_URI, null, null, null, null);
		area.moveToFirst();
		assertEquals(dropped.getLatitudeE6() / 1E6, area.getDouble(area.getColumnIndex("latitude")), 1E-6);
		assertEquals(dropped.getLongitudeE6() / 1E6, area.getDouble(area.getColumnIndex("longitude")), 1E-6);
		assertEquals(30, area.getInt(area.getColumnIndex("radius")));
		assertEquals("00:00:00:00:00:45", area.getString(area.getColumnIndex("wifi_mac")));
		assertEquals("home", area.getString(area.getColumnIndex("description")));
		area.close();
	}

	/**
	 * Down time and event time are both now and meta state is 0, so each call is a single-pointer
	 * event at the given pixel.
	 */
	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
