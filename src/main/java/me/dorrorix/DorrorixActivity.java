/*
 * Start screen with buttons that each open another activity, plus an options menu. onCreate shows
 * the installed version name and attaches one click listener per button. onPrepareOptionsMenu
 * rebuilds the menu each time it is shown, and onOptionsItemSelected maps Debug to opening a debug
 * screen and exporting the database, and Exit to stopping the ActivityTrackingManager service.
 * Each resume calls substractNotification(0) on MainActivity's static tab bar.
 */
package me.dorrorix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.util.FileUtils;
import me.dorrorix.util.TimeHelper;

public class DorrorixActivity extends Activity {

	private final boolean mIsRunning;
	private final boolean mIsRequestedGps;

	// Menu item IDs
	private static final int MENU_PAUSE = 1;
	private static final int MENU_RESUME = 2;
	private static final int MENU_DEBUG = 3;
	private static final int MENU_LOGIN = 4;
	private static final int MENU_EXIT = 5;


	public DorrorixActivity() {
		this.mIsRunning = false;
		this.mIsRequestedGps = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		PackageInfo manager;
		// If the lookup of this app's own package fails, the label keeps its layout text and the
		// error is only printed.
		try {
			manager = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionTextView.setText("Current version: " + manager.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// Each button below launches one screen with an explicit intent and no extras.
		Button openSpeedChartBtn = (Button) findViewById(R.id.speedChart);
		
		openSpeedChartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent speedChartIntent = new Intent(getBaseContext(), ActivitiesSpeedChartActivity.class);
				startActivity(speedChartIntent);
			}
			
		});
		
		Button openTimeChartBtn = (Button) findViewById(R.id.timeChart);
		
		openTimeChartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent timeChartIntent = new Intent(getBaseContext(), TimeChartActivity.class);
				startActivity(timeChartIntent);
			}
			
		});
		
		
		Button openMapBtn = (Button) findViewById(R.id.map);
		
		openMapBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent activitiesMapsActivity = new Intent(getBaseContext(), ActivitiesMapsActivity.class);
				startActivity(activitiesMapsActivity);
			}
			
		});
		
		Button openLastestMapBtn = (Button) findViewById(R.id.map_latest);
		
		openLastestMapBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent latestMapIntent = new Intent(getBaseContext(), MapsActivity.class);
				startActivity(latestMapIntent);
			}
			
		});

		Button openComparisonChartBtn = (Button) findViewById(R.id.comparisonBtn);
		
		openComparisonChartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent comparisonChartIntent = new Intent(getBaseContext(), ComparisonActivity.class);
				startActivity(comparisonChartIntent);
			}
			
		});
		
		Button openPhysicalAttributesBtn = (Button) findViewById(R.id.physicalAttributesbtn);
		
		openPhysicalAttributesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent paIntent = new Intent(getBaseContext(), UserInfoActivity.class);
				startActivity(paIntent);
			}
			
		});
		
		
		Button sendDumpBtn = (Button) findViewById(R.id.sendDumpBtn);
		
		sendDumpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), MailDumpActivity.class));
			}
			
		});

	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first because this runs each time the menu opens; without it the items would be
		// added again on every opening.
		menu.clear();
	
		// Exit and Login share order 0 and Debug follows them. Login has no case in
		// onOptionsItemSelected, so selecting it returns false.
		menu.add(Menu.NONE, MENU_EXIT, 0, "Exit");
		menu.add(Menu.NONE, MENU_DEBUG, 1, "Debug");
		menu.add(Menu.NONE, MENU_LOGIN, 0, "Login");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		boolean isHandled = true;
		switch (item.getItemId()) {

		case MENU_DEBUG: {
			// The debug screen is started by action string, then the export runs synchronously on
			// the main thread before this handler returns.
			startActivity(new Intent("me.dorrorix.tracking.DEBUG"));
			exportDatabase();
			break;
		}
		case MENU_EXIT: {
			// Stops the tracking service only; this activity stays open.
			stopService(new Intent(getApplicationContext(), ActivityTrackingManager.class));
			break;
		}
		default: {
			// Unknown ids, Login included, are reported as not handled so the framework can pass
			// them on.
			isHandled = false;
		}
		}
		return isHandled;
	}
	
	/**
	 * Copies dorrorix.db into the app's external files directory twice: under the current date (one
	 * file per day, overwritten on repeat) and as backup.db, overwritten every time.
	 */
	private void exportDatabase() {
		// Any failure during the copy is caught and printed, so the menu action itself never
		// throws.
		try {
			File sd = getExternalFilesDir(null);

			String dateString = TimeHelper.getTimeMillisFormatted(TimeHelper.currentTimeMillis(), "yyyy-MM-dd");
			File backup = new File(sd, dateString + ".db");

			File backupToEmail = new File(sd, "backup.db");

			File f = this.getDatabasePath("dorrorix.db");

			// Nothing is written when the database file does not exist yet.
			if (f.exists()) {
				// Each copy opens its own input stream, because the first copy reads the first
				// stream through to its end.
				FileUtils.copyFile(new FileInputStream(f), new FileOutputStream(backup));
				FileUtils.copyFile(new FileInputStream(f), new FileOutputStream(backupToEmail));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.tabBarNotifications.substractNotification(0);
	}

}
