/*
 * Shows a map preview of the user's position and recorded activity trace, with labels for the
 * tracking and GPS state. onResume registers a callback with TrackingManager. The callback stores
 * each reported state and redraws the labels on the UI thread. Its new-location hook either draws
 * a received ActivityReport as trace overlays or, when none arrives, centres the map on a single
 * network fix or on the last stored location. mCurrentGeoPoint and mCurrentAccuracy are shared
 * with LocationOverlay, which reads them on every draw. Overlay index 0 holds that marker overlay,
 * and trace code only replaces overlays above it.
 */
package me.dorrorix;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import me.dorrorix.maps.FilteredMapsOverlay;
import me.dorrorix.maps.WalkingMapsOverlay;
import me.dorrorix.provider.ITrackingManagerGpsStateCallback;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.util.BatteryHelper;
import me.dorrorix.util.ServiceStatus;

public class MapPreviewFragment extends Fragment {

	private View mMainView;
	private MapView mapView;
	private List<Overlay> mapOverlays;
	private FilteredMapsOverlay mFitlteredMapsOverlay;
	private WalkingMapsOverlay mWalkingMapsOverlay;
	private SharedPreferences mSharedPreferences;
	/**
	 * Accuracy of the latest fix that reported one; it stays 0 until then, and LocationOverlay
	 * turns it into the radius of the accuracy circle.
	 */
	private float mCurrentAccuracy = 0;
	/**
	 * Stays null until the first position arrives; LocationOverlay draws nothing while it is null.
	 */
	private GeoPoint mCurrentGeoPoint = null;
	private TextView mStateLabel;
	private TextView mGpsLabel;
	private ImageView mGpsIndicator;
	private RelativeLayout mGpsIndicatorContainer;
	private ActivityReport trace;
	IWorkoutStatistics workoutReport;

	/**
	 * Starts as OFF, so resolveState treats the fragment as idle until TrackingManager's first
	 * callback.
	 */
	private ITrackingManagerGpsStateCallback.TrackingManagerGpsState mTrackingManagerState = ITrackingManagerGpsStateCallback.TrackingManagerGpsState.OFF;

	private AppState mAppState = AppState.STATIONARY;
	private GpsState mGpsState = GpsState.RESTING;

	/**
	 * Selects the icon and visibility of the GPS indicator in setStateLabels.
	 */
	private enum GpsState {
		OFF, RESTING, SEARCHING, TRACKING
	}

	/**
	 * Selects the text and style of the state label in setStateLabels.
	 */
	private enum AppState {
		AUTO_OFF, BATTERY_LOW, STATIONARY, ACTIVE,
	}

	LocationManager mLocationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Not attached to the container here because the fragment returns the view and the
		// framework adds it.
		mMainView = inflater.inflate(R.layout.map_preview, container, false);
		mStateLabel = (TextView) mMainView.findViewById(R.id.stateLabel);
		mGpsLabel = (TextView) mMainView.findViewById(R.id.gpsLabel);
		mGpsIndicator = (ImageView) mMainView.findViewById(R.id.gpsIndicator);
		mGpsIndicatorContainer = (RelativeLayout) mMainView.findViewById(R.id.gpsSignalContainter);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		mapView = (MapView) mMainView.findViewById(R.id.mapView);

		mapView.getController().setZoom(17);
		mapOverlays = mapView.getOverlays();
		// Added first, so it stays at index 0; the trace-refresh paths remove only indices from 1
		// upward, which keeps the location marker on the map.
		mapOverlays.add(new LocationOverlay());
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		return mMainView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Undoes the registrations made in onResume, so no callbacks reach this fragment while it
		// is paused.
		getActivity().getContentResolver().unregisterContentObserver(mLocationObserver);
		TrackingManager.unregisterTrackingManagerGpsStateObserver(mTrackingStateCallback);
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		TrackingManager.registerTrackingManagerGpsStateObserver(mTrackingStateCallback);
		// Asks for the current state right away, so the labels don't wait for the next state
		// change.
		TrackingManager.requestTrackingManagerGpsStateUpdate(mTrackingStateCallback);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		// Shows labels from the fields already held, before any callback has answered.
		setStateLabels();
	}

	/**
	 * Worked cases: GPS on and tracking SEARCHING gives ACTIVE/SEARCHING. GPS off and tracking
	 * TRACKING gives ACTIVE/OFF. Tracking OFF with the battery at 15 gives BATTERY_LOW/RESTING,
	 * even with GPS off.
	 */
	private void resolveState() {
		if (!ServiceStatus.isGpsEnabled(getActivity())) {
			mGpsState = GpsState.OFF;
		} else {
			mGpsState = GpsState.RESTING;
		}

		if (mTrackingManagerState == ITrackingManagerGpsStateCallback.TrackingManagerGpsState.OFF) {
			// A low battery is checked before the preference, so BATTERY_LOW wins over AUTO_OFF
			// when both apply.
			if (BatteryHelper.getBatteryLevel(getActivity()) < 20) {
				mAppState = AppState.BATTERY_LOW;
				mGpsState = GpsState.RESTING;
			} else if (!mSharedPreferences.getBoolean("activity_tracking_enabled", true)) {
				mAppState = AppState.AUTO_OFF;
				mGpsState = GpsState.RESTING;
			} else {
				mAppState = AppState.STATIONARY;
			}
		}

		if (mTrackingManagerState == ITrackingManagerGpsStateCallback.TrackingManagerGpsState.SEARCHING) {
			mAppState = AppState.ACTIVE;
			if (mGpsState != GpsState.OFF) {
				mGpsState = GpsState.SEARCHING;
			}
		}

		if (mTrackingManagerState == ITrackingManagerGpsStateCallback.TrackingManagerGpsState.TRACKING) {
			mAppState = AppState.ACTIVE;
			if (mGpsState != GpsState.OFF) {
				mGpsState = GpsState.TRACKING;
			}
		}
	}

	private void setStateLabels() {
		resolveState();
		switch (mAppState) {
		case AUTO_OFF: {
			mStateLabel.setTextAppearance(getActivity(), R.style.RedLabel);
			mStateLabel.setText(getResources().getString(R.string.automatic_tracking_off));
			break;
		}
		case BATTERY_LOW: {
			mStateLabel.setTextAppearance(getActivity(), R.style.RedLabel);
			mStateLabel.setText(getResources().getString(R.string.battery_is_low));
			break;
		}
		case STATIONARY: {
			mStateLabel.setTextAppearance(getActivity(), R.style.DarkBlueLabel_Small);
			mStateLabel.setText(getResources().getString(R.string.stationary));
			break;
		}
		case ACTIVE: {
			mStateLabel.setTextAppearance(getActivity(), R.style.DarkBlueLabel_Small);
			mStateLabel.setText(getResources().getString(R.string.active));
			break;
		}
		}

		// The indicator update is queued on the view, so it runs on the UI thread after the label
		// change above.
		mGpsIndicator.post(new Runnable() {
			@Override
			public void run() {
				switch (mGpsState) {
				case OFF: {
					mGpsLabel.setTextAppearance(getActivity(), R.style.RedLabel);
					mGpsIndicatorContainer.setVisibility(View.VISIBLE);
					mGpsIndicator.setImageDrawable(getResources().getDrawable(R.drawable.icon_gps_off_red));
					// Clears any searching animation left in the background by an earlier
					// SEARCHING state.
					mGpsIndicator.setBackgroundResource(0);
					mGpsIndicator.invalidate();
					break;
				}
				case TRACKING: {
					mGpsLabel.setTextAppearance(getActivity(), R.style.DarkBlueLabel_Small);
					mGpsIndicatorContainer.setVisibility(View.VISIBLE);
					mGpsIndicator.setImageDrawable(getResources().getDrawable(R.drawable.icon_gps));
					mGpsIndicator.setBackgroundResource(0);
					mGpsIndicator.invalidate();

					break;
				}
				case RESTING: {
					mGpsLabel.setTextAppearance(getActivity(), R.style.DarkBlueLabel_Small);
					// Hides the whole indicator and leaves the drawable as it was.
					mGpsIndicatorContainer.setVisibility(View.GONE);
					break;
				}
				case SEARCHING: {
					mGpsLabel.setTextAppearance(getActivity(), R.style.DarkBlueLabel_Small);
					mGpsIndicatorContainer.setVisibility(View.VISIBLE);
					mStateLabel.setText(getResources().getString(R.string.active));
					mGpsIndicator.setImageDrawable(null);
					// The searching look comes from the background, not the image. The cast below
					// requires this resource to inflate to an AnimationDrawable, and the animation
					// only plays once start() is called.
					mGpsIndicator.setBackgroundResource(R.anim.gps_searching_animation);
					mGpsIndicator.invalidate();
					AnimationDrawable ani = (AnimationDrawable) mGpsIndicator.getBackground();
					ani.start();
					break;
				}
				}

			}
		});

	}

	ITrackingManagerGpsStateCallback mTrackingStateCallback = new ITrackingManagerGpsStateCallback() {

		@Override
		public void onStateChanged(int accuracy, int satellitesCount, TrackingManagerGpsState state) {
			// Stored before posting, so both the posted runnable and getState see the new value.
			mTrackingManagerState = state;
			// The callback may arrive on another thread, so label work is moved to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					setStateLabels();
				}
			});
		}

		@Override
		public TrackingManagerGpsState getState() {
			return mTrackingManagerState;
		}

		@Override
		public ArrayList<ActivityLocation> getLocations() {
			return null;
		}

		@Override
		public void onNewLocation(ActivityReport report) {
			// No report means no trace to draw. With a network connection, one network fix is
			// requested, polled every 1000 ms with no distance limit. Otherwise the last stored
			// location is loaded in the background.
			if (report == null) {
				if (ServiceStatus.isNetworkConnected(getActivity())) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
				} else {
					new refreshCurrentPointTask().execute();
				}
			} else {
				// Kept in the field because refreshMapTrace reads it later on the UI thread.
				trace = report;
				refreshMapTrace();
			}
		}

	};

	SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};

	private final ContentObserver mLocationObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			// Each content change loads a fresh report off the UI thread and redraws the trace
			// from it.
			new UpdateMapTraceTask().execute((Void) null);
		}
	};

	class MyAnimationRoutine extends TimerTask {
		@Override
		public void run() {
			// Assumes the indicator's background is currently an AnimationDrawable, as it is in
			// the SEARCHING state.
			AnimationDrawable gpsAnimation = (AnimationDrawable) mGpsIndicator.getBackground();
			gpsAnimation.start();
		}
	}

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location currentLocation) {
			if (mapOverlays.size() > 1) {
				// Walks down from the last index so removals don't shift the entries still to be
				// removed; index 0 is never touched.
				for (int i = mapOverlays.size() - 1; i >= 1; i--) {
					mapOverlays.remove(i);
				}
			}

			if (currentLocation.hasAccuracy()) {
				mCurrentAccuracy = currentLocation.getAccuracy();
			}

			// GeoPoint takes integer microdegrees, so a latitude of 52.5200081 becomes 52520008;
			// the int cast truncates rather than rounds.
			mCurrentGeoPoint = new GeoPoint((int) (currentLocation.getLatitude() * 1000000), (int) (currentLocation
					.getLongitude() * 1000000));
			mapView.getController().animateTo(mCurrentGeoPoint);
			// Unregisters after the first fix, so the network request set up in onNewLocation
			// delivers one position.
			mLocationManager.removeUpdates(locationListener);

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private class UpdateMapTraceTask extends AsyncTask<Void, Void, ActivityReport> {

		@Override
		protected ActivityReport doInBackground(Void... params) {
			ActivityReport tmp = new ActivityReport();
			// Returns the report only when it has a current location; otherwise null, and
			// onPostExecute leaves the map as it is.
			tmp.loadObjectWithSiblings(getActivity().getContentResolver(), -1);
			ActivityLocation currentLocation = tmp.getCurrentLocation();
			return currentLocation != null ? tmp : null;
		}

		@Override
		protected void onPostExecute(ActivityReport result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			trace = result;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Reads the field, which was just set to the result above.
					ActivityLocation currentLocation = trace.getCurrentLocation();
					if (currentLocation == null) {
						return;
					}
					if (currentLocation.hasAccuracy()) {
						mCurrentAccuracy = currentLocation.getAccuracy();
					}

					mCurrentGeoPoint = new GeoPoint((int) (currentLocation.getLatitude() * 1000000),
							(int) (currentLocation.getLongitude() * 1000000));
					mapView.getController().animateTo(mCurrentGeoPoint);

					// Only the overlay at index 1 is replaced before the new trace overlay is
					// added.
					if (mapOverlays.size() > 1) {
						mapOverlays.remove(1);
					}
					mapOverlays.add(new MapsOverlay(trace.getLocations(), new ArrayList<>(), false, false));
					mapView.invalidate();
				}
			});
		}

	}

	/**
	 * Safe to call from any thread: all work is posted to the UI thread, and trace is read when
	 * the runnable runs, so the latest report set by then is drawn.
	 */
	public void refreshMapTrace() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (trace == null) {
					return;
				}
				ActivityLocation currentLocation = trace.getCurrentLocation();
				if (currentLocation == null) {
					return;
				}
				if (currentLocation.hasAccuracy()) {
					mCurrentAccuracy = currentLocation.getAccuracy();
				}

				mCurrentGeoPoint = new GeoPoint((int) (currentLocation.getLatitude() * 1000000),
						(int) (currentLocation.getLongitude() * 1000000));
				mapView.getController().animateTo(mCurrentGeoPoint);

				if (mapOverlays.size() > 1) {
					// Removes the previous pair by identity; removing one that is null or no
					// longer present leaves the list unchanged.
					mapOverlays.remove(mFitlteredMapsOverlay);
					mapOverlays.remove(mWalkingMapsOverlay);
				}

				// Both overlays are built from the same location list and replace the pair removed
				// above.
				mFitlteredMapsOverlay = new FilteredMapsOverlay(trace.getLocations());
				mWalkingMapsOverlay = new WalkingMapsOverlay(trace.getLocations());
				mapOverlays.add(mFitlteredMapsOverlay);
				mapOverlays.add(mWalkingMapsOverlay);
				mapView.invalidate();

			}
		});

	}

	private class refreshCurrentPointTask extends AsyncTask<Void, Void, ActivityLocation> {

		@Override
		protected ActivityLocation doInBackground(Void... params) {
			ActivityLocation tmpLocation = new ActivityLocation("");
			tmpLocation.loadLastObject(getActivity().getContentResolver());
			// The stored object is returned only when the load found a row; otherwise null.
			return tmpLocation.isInDatabase() ? tmpLocation : null;
		}

		@Override
		protected void onPostExecute(final ActivityLocation tmpLocation) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					{
						// Trace overlays are cleared before the null check, so the map drops the
						// old trace even when no stored location is found.
						if (mapOverlays.size() > 1) {
							for (int i = mapOverlays.size() - 1; i >= 1; i--) {
								mapOverlays.remove(i);
							}
						}
						if (tmpLocation == null) {
							return;
						}
						if (tmpLocation.hasAccuracy()) {
							mCurrentAccuracy = tmpLocation.getAccuracy();
						}
						mCurrentGeoPoint = new GeoPoint((int) (tmpLocation.getLatitude() * 1000000), (int) (tmpLocation
								.getLongitude() * 1000000));
						mapView.getController().animateTo(mCurrentGeoPoint);
					}
				}
			});

		}
	}

	/*
	 * Displays an overlay with the current location accuracy.
	 */
	private class LocationOverlay extends Overlay {
		/**
		 * Semi-transparent outline (alpha 150) used for the marker bitmap and the edge of the
		 * accuracy circle.
		 */
		private final Paint BluePaint;
		/**
		 * Lighter fill (alpha 120) for the inside of the accuracy circle.
		 */
		private final Paint LightBluePaint;
		/** GPS on marker */
		private final Bitmap mMarkerActive;

		public LocationOverlay() {
			super();

			BluePaint = new Paint();
			BluePaint.setDither(true);
			BluePaint.setARGB(150, 0, 162, 232);
			BluePaint.setStyle(Paint.Style.STROKE);
			BluePaint.setStrokeJoin(Paint.Join.ROUND);
			BluePaint.setStrokeCap(Paint.Cap.ROUND);
			BluePaint.setStrokeWidth(2);
			BluePaint.setAntiAlias(true);

			LightBluePaint = new Paint();
			LightBluePaint.setDither(true);
			LightBluePaint.setARGB(120, 0, 186, 232);
			LightBluePaint.setStyle(Paint.Style.FILL);
			LightBluePaint.setStrokeJoin(Paint.Join.ROUND);
			LightBluePaint.setStrokeCap(Paint.Cap.ROUND);
			LightBluePaint.setStrokeWidth(4);
			LightBluePaint.setAntiAlias(true);

			// Decoded once here instead of on every draw.
			mMarkerActive = BitmapFactory.decodeResource(getResources(), R.drawable.btn_radio_off_holo);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			if (mCurrentGeoPoint != null) {
				// Converts the accuracy in metres to a pixel radius at the current zoom; an
				// accuracy of 0 gives a circle of radius 0.
				float accuracyRadius = mapView.getProjection().metersToEquatorPixels(mCurrentAccuracy);
				Point point = new Point();

				mapView.getProjection().toPixels(mCurrentGeoPoint, point);
				// Centres the bitmap on the point: a 32×32 marker at pixel (100, 200) is drawn
				// from (84, 184).
				canvas.drawBitmap(mMarkerActive, point.x - (mMarkerActive.getWidth() / 2), point.y
						- (mMarkerActive.getHeight() / 2), BluePaint);
				// The fill is drawn first and the outline second, so the outline stays visible on
				// top.
				canvas.drawCircle(point.x, point.y, accuracyRadius, LightBluePaint);
				canvas.drawCircle(point.x, point.y, accuracyRadius, BluePaint);
			}
		}

	}
}
