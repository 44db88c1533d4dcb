/*
 * Hosts the app's five tabs and, when created, starts the tracking service, asks for GPS to be
 * enabled when it is off, runs a background version check and schedules a daily repeating alarm
 * for the recommendation service. onCreate runs these steps in order: it builds the tabs through
 * setTabs and addTab, then the static tab-bar notifier, then the service, dialog, check and alarm.
 * CheckVersionTask calls getVersionNumber off the main thread and posts a status bar notification
 * when the versions differ. The report observer starts UpdateScoreTask, which unregisters that
 * same observer before it runs and registers it again afterwards.
 */
package me.dorrorix;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;

import me.dorrorix.gui.util.TabBarNotifications;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.recommendation.RecommendationService;
import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.util.notificationmanager.NotificationHelper;
import me.dorrorix.util.ServiceStatus;

import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Main activity class.
 */

public class MainActivity extends TabActivity {

	/**
	 * Static and reassigned on every onCreate, so other code reaches the notifier of the most
	 * recently created activity.
	 */
	public static TabBarNotifications tabBarNotifications;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main2);

		setTabs();

		// Built after setTabs, so the tab widget it wraps already holds all five indicators.
		tabBarNotifications = new TabBarNotifications(getTabHost().getTabWidget());

		Intent serviceIntent = new Intent(getApplicationContext(),
				ActivityTrackingManager.class);

		this.startService(serviceIntent);

		String message = "";

		// The AGPS hint is prepared first so it can be appended to the GPS dialog text; it is not
		// shown when GPS is already on.
		if (!ServiceStatus.isAssistedGpsEnabled(getApplicationContext())) {
			message = "\n\nYou could improve GPS performance by enabling wireless networks to determine location (AGPS).";
		}

		if (!ServiceStatus.isGpsEnabled(getApplicationContext())) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable, so the back key cannot dismiss it and the user has to
			// pick one of the two buttons.
			builder.setTitle("GPS Settings")
					.setMessage(
							"Please enable GPS in settings screen to start tracking."
									+ message).setCancelable(false)
					.setPositiveButton("Go to Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, final int id) {
									Intent gpsOptionsIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(gpsOptionsIntent);

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		new CheckVersionTask().execute();
		
		AlarmManager service = (AlarmManager) this
		.getSystemService(Context.ALARM_SERVICE);
		// At 15:30, for example, this moves back 24 hours and then sets 22:00 on that previous
		// day, keeping the current seconds. The start is in the past, so the alarm fires promptly
		// and then once every INTERVAL_DAY.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, -24);
		cal.set(Calendar.HOUR_OF_DAY, 22);
		cal.set(Calendar.MINUTE, 0);
		
		// Uses the same intent and request code on every launch, so each setRepeating call
		// replaces the earlier alarm instead of adding another.
		PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, new Intent(this,
				RecommendationService.class), 0);
		// Schedule the alarm!
		service.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pending);

	}
	
	/**
	 * No handler is given, so onChange is not posted to the main thread.
	 */
	ContentObserver mReportObserver = new ContentObserver(null){

		@Override
		public void onChange(boolean selfChange) {
			new UpdateScoreTask().execute();
		}
		
	};
	
	/**
	 * The background step does no work; the task only turns the observer off before it runs and on
	 * again after it finishes, both on the main thread.
	 */
	private class UpdateScoreTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
				
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			getContentResolver().registerContentObserver(ActivityContract.Reports.CONTENT_URI, false, mReportObserver);

		}
		
		@Override
		protected void onPreExecute() {
			getContentResolver().unregisterContentObserver(mReportObserver);
		}
	}

	private class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			// Unless the "debug" preference is true, the task returns true without contacting the
			// server, so no notification is shown.
			if(!prefs.getBoolean("debug", false)) return true;
			
			boolean result = true;
			
			try {
				double newestVersion = getVersionNumber();
				
				// The versionName has to parse as a double: "1.2" gives 1.2, while a name such as
				// "1.2.3" throws NumberFormatException, which is caught and leaves result true.
				double actualVersion = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				
				// -1 means the lookup failed. Any other mismatch, older or newer, gives false:
				// with 1.3 on the server and 1.2 installed, the notification is shown.
				if(newestVersion != -1f && newestVersion != actualVersion)
					result = false;
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// A false result posts a notification whose intent opens the download address in a
			// viewer.
			if(!result){
				String url = "https://dorrorix-server.example/data/Dorrorix.apk";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				NotificationHelper.getInstance(getApplicationContext(), null).statusBarNotification(7, R.string.new_version, R.drawable.icon, i, 0);
			}
		}

	};

	/**
	 * Fetches the newest published version number, or -1 on failure.
	 */
	private double getVersionNumber() {
		Account account = new Account("test", "user");

		String url = "https://dorrorix-server.example/dorrorix/version.json";
		String error = "";
		JSONArray jsonUsers;
		try {
			jsonUsers = NetworkUtilities.getJSONObjects(url, account, error, this);

			// Only a one-element array is accepted; any other length falls through and returns -1.
			// A non-numeric element throws JSONException, which is caught.
			if (jsonUsers.length() == 1)
				return jsonUsers.getDouble(0);
		} catch (AuthenticationException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The float -1f widens to -1.0, which is the value doInBackground checks for.
		return -1f;

	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The call order sets the tab order, and the first tab added, home, is the one shown at start.
	 */
	private void setTabs() {
		Resources res = getResources();

		addTab(res.getString(R.string.home), R.drawable.tab_home,
				HomeActivity.class);
		addTab(res.getString(R.string.history), R.drawable.tab_history,
				HistoryActivity.class);
		addTab(res.getString(R.string.charts), R.drawable.tab_charts,
				ChartsActivity.class);
		addTab(res.getString(R.string.plan), R.drawable.tab_plan,
				PlanActivity.class);
		addTab(res.getString(R.string.settings), R.drawable.tab_settings,
				PreferencesActivity.class);
	}

	private void addTab(String labelId, int drawableId, Class<?> c) {

		final TabHost tabHost = getTabHost();

		Intent intent = new Intent(this, c);
		// The tag is built from the label text, so two tabs with the same label would share a tag.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		// The view is inflated without being attached, because tabHost.addTab attaches the
		// indicator itself.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);

		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);

		tabHost.addTab(spec);
	}
}
