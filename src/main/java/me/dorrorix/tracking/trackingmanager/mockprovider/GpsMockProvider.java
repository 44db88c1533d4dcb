/*
 * Replays a stored activity's recorded track through the GPS test provider and passes each fix the
 * system delivers back to this object's observers as an ActivityLocation. startMockProvider
 * registers the provider, subscribes this listener, loads the activity, starts a replay thread and
 * then blocks until that thread finishes. The caller and the replay thread share the lock object
 * and the thread's ready flag, and cleanup runs only after the flag is set.
 */
package me.dorrorix.tracking.trackingmanager.mockprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.ActivityReportObservable;
import me.dorrorix.tracking.trackingmanager.locationtracker.LocationObservable;

public class GpsMockProvider 
	extends LocationObservable  implements LocationListener{

	private final ActivityReportObservable report;
	private final ContentResolver contentResolver;
	private final LocationManager locationManager;
	private final Context context;
	private final Object lock = new Object();
	
	public class MockLocationProvider extends Thread
	{
		private boolean ready;
		private final String LOG_TAG = "faren";
		String provider;
		ArrayList<ActivityLocation> list;
		
		public MockLocationProvider(String name, ArrayList<ActivityLocation> list) {
			provider =  name;
			this.list = list;
			// Looper.prepare runs on the thread that constructs this object, which is the caller
			// of startMockProvider, not on the replay thread.
			if (Looper.myLooper() == null) Looper.prepare();
	    }
		
		@Override
		public void run()
		{
			setReady(false);

			Location	nextLoc  = null;					
			Location 	prevLoc  = null;
			
			for(ActivityLocation loc : report.getLocations())
			{
				loc.setProvider(provider);
				// Skip points closer than 10 m to the last one sent
				if (prevLoc != null)
				{
					if (loc.distanceTo(prevLoc) < 10)
					{
						continue;
					}
				}				
				nextLoc = loc;

				locationManager.setTestProviderLocation(provider, nextLoc);
				try {
					
					if (prevLoc == null){
						Thread.sleep(1000);
					}
					else {
						double prevTime = prevLoc.getTime();
						double nextTime = nextLoc.getTime();

						// Sleeps for the gap between the recorded timestamps, so fixes arrive at
						// the recorded pace; for example, times of 5000 and 8000 ms give a 3000 ms
						// pause.
						Thread.sleep((int)(nextTime - prevTime));
					}
					prevLoc = nextLoc;
				} catch (InterruptedException e) {
				}

				locationManager.setTestProviderLocation(provider, nextLoc);
			}
			// Setting the flag and notifying while holding the lock means the waiting caller
			// cannot miss the wakeup between checking the flag and calling wait.
			synchronized (lock) {
				setReady(true);
				lock.notifyAll();
			}
						
		}

		public boolean isReady() {
			return ready;
		}

		public void setReady(boolean ready) {
			this.ready = ready;
		}
	}
	public GpsMockProvider(Context context)
	{
		report = new ActivityReportObservable();
		this.context = context;
		contentResolver = this.context.getContentResolver();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
		

	public void startMockProvider(int activityId)
	{

		String mocLocationProvider = LocationManager.GPS_PROVIDER;

		locationManager.addTestProvider(
				mocLocationProvider, 
				false, 
				false,
				false, 
				false, 
				true,
				true, 
				true, 
				0, 
				5);
		
        locationManager.setTestProviderEnabled(mocLocationProvider, true);
		HandlerThread callbackThread = new HandlerThread("GpsMockProviderCallbacks");
		callbackThread.start();
		// Fixes are delivered on the callback thread's looper, so onLocationChanged does not need
		// the caller's thread, which blocks below.
		locationManager.requestLocationUpdates(mocLocationProvider, 0, 0, this, callbackThread.getLooper());

		report.loadObjectWithSiblings(contentResolver, activityId);
		
		MockLocationProvider thread = new MockLocationProvider(mocLocationProvider, report.getLocations());
		thread.start();
		
		synchronized (lock) {
			// The flag is checked again after every wake, so an early or spurious wakeup goes back
			// to waiting.
			while(!thread.isReady())
			
				try {
					lock.wait();
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
		}
		locationManager.removeUpdates(this);
		locationManager.removeTestProvider(mocLocationProvider);
		callbackThread.quit();

	}

	@Override
	public void onLocationChanged(Location location) {

		// Each delivered fix is wrapped and handed to the observers registered on
		// LocationObservable.
		ActivityLocation actLoc = new ActivityLocation(location);
		super.notifyObservers(actLoc);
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
}
