/*
 * Runs one recommendation pass for each start. onCreate acquires a partial wake lock, calls
 * Recommender.performRecommendation synchronously and then calls stopSelf, and onDestroy releases
 * that same lock.
 */
package me.dorrorix.recommendation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class RecommendationService extends Service {

    private PowerManager.WakeLock mPartialWakeLock;

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

        mPartialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RecommendationService");
        mPartialWakeLock.acquire();

        Recommender.performRecommendation(getApplicationContext(), getContentResolver());

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lock is released here, so it stays held until the service is torn down after
        // stopSelf.
        mPartialWakeLock.release();
    }
}
