/*
 * Sums logged GPS distances into 15-minute buckets and writes each sum into the matching
 * activity_by_time row, with the work posted to the supplied Handler. onCreate stores a
 * last-update time three days back when none is saved, schedules an alarm at the next whole-day
 * boundary and registers the receiver for it; onDestroy unregisters it. Each alarm recalculates
 * from the saved time up to now, saves now and schedules the next alarm. mFrom and mTo are shared
 * with the posted Runnable, so a second calculate call before it runs changes the range it uses.
 */
package me.dorrorix.tracking.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.format.DateUtils;

import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.util.IManageable;
import me.dorrorix.util.TimeHelper;

public class ActivityByTimeCalculator implements IManageable {
	private final Context mContext;
	private final SQLiteDatabase mWritableDatabase;
	private final AlarmManager mAlarmManager;
	private final SharedPreferences mPreferences;
	private final Handler mHandler;

	long mFrom;
	long mTo;
	
	public Runnable calculate = new Runnable() {
		@Override
		public void run() {
			// Steps in 15-minute buckets; with mFrom at 0 and mTo at 40 minutes the buckets start
			// at 0, 15 and 30, and the last one reaches 45, past mTo.
			for (long time = mFrom; time < mTo; time += DateUtils.MINUTE_IN_MILLIS * 15) {
		        Cursor cursor = mWritableDatabase.query("gps_logs", new String[] { "SUM(distance)", "distance" }, "time > ? AND time < ?", new String[]{ String.valueOf(time), String.valueOf(time + DateUtils.MINUTE_IN_MILLIS * 15) }, null, null, null);
		        // An aggregate query yields one row even when no logs match, so empty buckets are
		        // written too; the int cast truncates the sum, so 123.9 is stored as 123.
		        if (cursor.moveToFirst()){
		        	double distance = cursor.getDouble(0);
		        	cursor.getString(0);
		        	long activityByTimeID = ActivityDatabase.getActivityByTime(mWritableDatabase, time);
		        	
		        	ContentValues values = new ContentValues();
    				values.put("activity", (int) distance);
		        	mWritableDatabase.update("activity_by_time", values, "_id = " + String.valueOf(activityByTimeID), null);
		        }
		        cursor.close();
			}
		}
	};
	
	public ActivityByTimeCalculator(Context c, SharedPreferences preferences, AlarmManager alarmManager, SQLiteDatabase db, Handler h) {
		mContext = c;
		mWritableDatabase = db;
		mAlarmManager = alarmManager;
		mPreferences = preferences;
		mHandler = h;
	}
	
	public void calculate(long from, long to) {
		mFrom = from;
		mTo = to;
		mHandler.post(calculate);
	}
	
	public BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long lastUpdate = mPreferences.getLong("calculator_last_update", -1);
			
			if (lastUpdate == -1) {
				lastUpdate = TimeHelper.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 3;
			}
			long thisUpdate = TimeHelper.currentTimeMillis();
			// The new time is saved right after posting, before the posted calculation has run.
			calculate(lastUpdate, thisUpdate);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("calculator_last_update", thisUpdate);
			editor.commit();
			setAlarmForMidnight();
		}
	};
	
	@Override
	public void onCreate() {
		long lastUpdate = mPreferences.getLong("calculator_last_update", -1);
		
		if (lastUpdate == -1) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("calculator_last_update", TimeHelper.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 3);
			editor.commit();
		}
		
		setAlarmForMidnight();
		mContext.registerReceiver(mAlarmReceiver, new IntentFilter("me.dorrorix.tracking.CALCULATE_ALARM"));
	}

	private void setAlarmForMidnight() {
		long time = TimeHelper.currentTimeMillis();
		// Rounds down to a whole multiple of a day, then adds one: 1.5 days, 129600000 ms, loses
		// 43200000 and becomes 172800000.
		time = time - (time % DateUtils.DAY_IN_MILLIS);
		time += DateUtils.DAY_IN_MILLIS;
		
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(mContext, 0, new Intent("me.dorrorix.tracking.CALCULATE_ALARM"), 0));
	}
	
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(mAlarmReceiver);
	}
}
