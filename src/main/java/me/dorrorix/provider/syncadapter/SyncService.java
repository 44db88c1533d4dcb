package me.dorrorix.provider.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the SyncAdapter to Android, which binds this service to run a sync of the
 * "me.dorrorix.provider" authority.
 */
public class SyncService extends Service {
	private SyncAdapter mSyncAdapter;

	@Override
	public void onCreate() {
		// Created once per service instance, so every bind hands out the binder of the same
		// adapter.
		mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSyncAdapter.getSyncAdapterBinder();
	}
}
