/*
 * Starts the ActivityTrackingManager service when the "me.dorrorix.tracking.NIGHT_ALARM" broadcast
 * arrives and the service is not already running. Broadcasts with any other action are ignored.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.dorrorix.tracking.util.ServiceTools;

public class NightWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("me.dorrorix.tracking.NIGHT_ALARM")) {
            if (!ServiceTools.isServiceRunning(
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
                    ActivityTrackingManager.class.getName())) {
                context.startService(new Intent(context, ActivityTrackingManager.class));
            }
        }
    }
}
