package me.dorrorix.tracking.energymanager.trackers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import me.dorrorix.tracking.energymanager.listeners.ContextWatcher;
import me.dorrorix.tracking.provider.ActivityContract;

/**
 * Watcher that captures wifi identities and relays them to its listeners.
 * A ContextWatcher is added as listener on creation.
 */
public class WifiWatcher extends BaseWatcher {

    private final static String TAG = "WifiWatcher";

    public WifiWatcher(ContentResolver cr, Context context, SharedPreferences preferences) {
        super(cr, context, preferences);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every WifiWatcher starts with a ContextWatcher as listener, added after the base setup
        // so it is not lost to initialisation in super.onCreate.
        mListeners.add(new ContextWatcher());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected Uri getContentUri() {
        // Captured identities from this watcher are written under the wifi watchers dump table.
        return ActivityContract.WifiWatchersDump.CONTENT_URI;
    }


}
