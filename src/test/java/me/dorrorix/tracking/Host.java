package me.dorrorix.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.provider.models.WifiScan;
import me.dorrorix.tracking.energymanager.EnergyManager;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.util.notificationmanager.NotificationHelper;
import me.dorrorix.util.TimeHelper;

/**
 * What the tests play of the system: a clock that moves with Robolectric's, GPS fixes, Wi-Fi scans,
 * and the app's singletons set back as a new process would have them.
 */
public final class Host {

	/** Midnight (UTC) of the day the tests' clock starts on. */
	public static final long DAY0 = 1_699_920_000_000L;

	/**
	 * Read when the class loads, before startClockAt sets UTC, so reset can restore it.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	private Host() {
	}

	/** Sets the app's clock to the given UTC time of day of DAY0, now; the time zone is UTC. */
	public static void startClockAt(long timeOfDayMillis) {
		// The zone is set first, so that day boundaries fall on UTC midnights like DAY0.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Offset so that the clock reads DAY0 + timeOfDay now and then moves with elapsedRealtime;
		// 12 h and 100 s later it reads DAY0 + 12 h + 100 s.
		long start = DAY0 + timeOfDayMillis - SystemClock.elapsedRealtime();
		TimeHelper.setTimeSource(() -> start + SystemClock.elapsedRealtime());
	}

	/** A new process: the system clock and zone, and no notification helper or database helpers made yet. */
	public static void reset() throws Exception {
		TimeHelper.setTimeSource(null);
		TimeZone.setDefault(ZONE);
		// Cleared so the next test builds these against its own application.
		ReflectionHelpers.setStaticField(NotificationHelper.class, "_instance", null);
		ReflectionHelpers.setStaticField(DorrorixDatabase.class, "_instance", null);
		ReflectionHelpers.setStaticField(ActivityDatabase.class, "_instance", null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A GPS fix the given number of metres north of a fixed point. */
	static void fix(double metresNorth) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// About 111,000 m per degree of latitude; the longitude stays fixed, so all fixes lie on
		// one meridian.
		l.setLatitude(48.0 + metresNorth / 111_000);
		l.setLongitude(17.0);
		l.setAccuracy(5);
		l.setSpeed(1.5f);
		l.setTime(TimeHelper.currentTimeMillis());
		// The elapsed time is set too, so the location is as recent as the clock.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The connected network, as a device names it: ConnectivityManager.TYPE_MOBILE or TYPE_WIFI. */
	static void network(int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// Code that reads the type name sees "WIFI" or "MOBILE".
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setActiveNetworkInfo(info);
		// The Wi-Fi entry is set only when Wi-Fi is the connected network; otherwise it is null.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
	}

	/** The access points the next scans find. */
	static void accessPoints(String... bssids) {
		List<ScanResult> results = new ArrayList<>();
		for (String bssid : bssids) {
			ScanResult result = new ScanResult();
			result.BSSID = bssid;
			// The SSID repeats the BSSID, and every access point gets the same level.
			result.SSID = bssid;
			result.level = -60;
			results.add(result);
		}
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
	}

	/**
	 * Stores a Wi-Fi scan as WifiManagerProvider does while annotating: the scan action, then a row per
	 * access point, given as BSSID, level, BSSID, level...
	 */
	public static void storeScan(long timestamp, Object... accessPoints) {
		Uri action = app().getContentResolver().insert(ActivityContract.WifiScanAction.CONTENT_URI,
				ActivityContract.WifiScanAction.buildValues(timestamp, 0, -1, true));
		// Taken as pairs: an odd count or a wrong type throws.
		for (int i = 0; i < accessPoints.length; i += 2) {
			ScanResult result = new ScanResult();
			result.BSSID = (String) accessPoints[i];
			result.level = (Integer) accessPoints[i + 1];
			ContentValues values = WifiScan.buildValues(result, 0, 0);
			// Each row points to the scan action by the id from that action's insert URI.
			values.put("scan_action_id", ContentUris.parseId(action));
			app().getContentResolver().insert(WifiScan.CONTENT_URI, values);
		}
	}

	/** The services the system lists as running. */
	static void running(Class<?>... services) {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		for (Class<?> service : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), service);
			infos.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	/** The looper of the energy manager's worker thread, once the manager runs there. */
	static Looper worker(EnergyManager energyManager) throws InterruptedException {
		// Waits at most 1000 × 10 ms = 10 s; the looper is read afterwards either way.
		for (int i = 0; i < 1000 && !energyManager.isRunning(); i++) {
			Thread.sleep(10);
		}
		return energyManager.get().getLooper();
	}

	/** Lets the given time pass second by second on the main looper and the given ones. */
	static void pass(Duration duration, Looper... others) {
		// Whole seconds only: 1.5 s passes as 1 s.
		for (long s = 0; s < duration.getSeconds(); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (Looper looper : others) {
				// The other loopers run after each second; the main looper then takes what they
				// posted.
				shadowOf(looper).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of a list's visible rows, in order; each row's visible texts joined by "|". */
	public static List<String> rows(ListView list) {
		// A fixed 720 × 4000 layout creates the rows; only rows that fit in 4000 px count.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	public static String texts(View view) {
		// Hidden views add nothing; a TextView adds its text and "|", even when empty.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
