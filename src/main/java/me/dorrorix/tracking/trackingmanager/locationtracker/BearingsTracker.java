/*
 * Records three bearing estimates for one location fix: the bearing the GPS reported, one computed
 * from the previous fix to the current one, and a circular mean of orientation-sensor azimuths.
 * start() holds a screen wake lock, registers a listener that appends each azimuth to mList, and
 * schedules stop() after two seconds. stop() runs from that timer or from a caller. It averages
 * the newest readings and inserts one row through the ContentResolver, then unregisters the
 * listener, releases the lock and cancels the timer.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.PowerManager;

import java.util.ArrayList;

import me.dorrorix.tracking.mixins.MRepeatableScreenWakeLock;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.util.TimeHelper;

public class BearingsTracker {

	private final MRepeatableScreenWakeLock screenWakeLock;

	private final SensorManager mSensorManager;
	private final Sensor mSensor;
	private final ContentResolver mContentResolver;
	/**
	 * Azimuths in degrees, appended by mListener and read and emptied by stop().
	 */
	private final ArrayList<Float> mList = new ArrayList<Float>();

	private float mValue;
	private float mBearingCalc;
	private float mBearingGps;
	private float mBearingAccel;
	private CountDownTimer mCountDownTimer;
	ActivityLocation location;

	public BearingsTracker(Context context, final ContentResolver contentResolver) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mContentResolver = contentResolver;
		screenWakeLock = new MRepeatableScreenWakeLock(context,
				(PowerManager) context.getSystemService(Context.POWER_SERVICE));
	}

	/**
	 * Start tracking bearing
	 * @param current - current location with gps bearing
	 * @param last - previous location
	 */
	public void start(ActivityLocation current, ActivityLocation last) {
		this.location = current;
		// Without both locations no wake lock, listener or timer is started, so nothing ever calls
		// stop() on its own.
		if (current != null && last != null) {
			screenWakeLock.onCreate();
			screenWakeLock.acquire();
			mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
			// After 2000 ms the timer's onFinish calls stop(), which ends the sampling window.
			startTimerNotMoving(2000);
			if (current.hasBearing()) {
				mBearingGps = current.getBearing();
			} else {
				mBearingGps = -1;
			}
			// bearingTo returns -180 to 180 degrees from current toward last. Adding 180 reverses
			// it to the travel direction, and % 360 keeps it in 0 to 360, so -90 becomes 90 and 90
			// becomes 270.
			mBearingCalc = (current.bearingTo(last) + 180.0f) % 360.0f;
		}
	}

	/**
	 * Stop tracking bearing
	 */
	public void stop() {
		// average bearing over the last 10 sensor values
		final int size = mList.size();
		// Only the newest 10 readings count: with 25 readings indexStart is 15 and count is 10,
		// and with 4 readings all 4 are used.
		final int indexStart = size >= 10 ? size - 10 : 0;

		// sum the unit vectors of the most recent values from the orientation sensor
		double sumSin = 0d;
		double sumCos = 0d;
		for (int i = size - 1; i >= indexStart; i--) {
			final double rad = Math.toRadians(mList.get(i));
			sumSin += Math.sin(rad);
			sumCos += Math.cos(rad);
		}

		// calculate average
		final int count = size - indexStart;
		// Averaging unit vectors handles wrap-around: readings 350 and 10 give sumSin 0 and a
		// positive sumCos, so atan2 yields 0, not the arithmetic mean of 180. Adding 360 and
		// taking % 360 maps atan2's -180 to 180 range into 0 to 360. With no readings, count is 0
		// and the result is NaN.
		mBearingAccel = (float) ((Math.toDegrees(Math.atan2(sumSin / count, sumCos / count)) + 360.0) % 360.0);
		// clear list
		mList.clear();

		ContentValues cv = new ContentValues();
		cv.put("bearing_gps", mBearingGps);
		cv.put("bearing_accel", mBearingAccel);
		cv.put("bearing_calc", mBearingCalc);
		cv.put("time", location.getTime());
		cv.put("timestamp", TimeHelper.getCurrentDateTimeMillisFormatted());
		mContentResolver.insert(ActivityContract.Bearings.CONTENT_URI, cv);

		mSensorManager.unregisterListener(mListener);
		screenWakeLock.release();
		screenWakeLock.onDestroy();
		stopTimerNotMoving();
	}

	private void startTimerNotMoving(int millis) {
		// timer on idle
		mCountDownTimer = new CountDownTimer(millis, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				stop();
			}
		};
		mCountDownTimer.start();
	}

	private void stopTimerNotMoving() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	private final SensorEventListener mListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// azimuth reported by the orientation sensor
			mValue = (event.values[0]);
			mList.add(mValue);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// ignore
		}
	};
}
