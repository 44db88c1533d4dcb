/*
 * Starts the ActivityTrackingManager service on any broadcast it receives, without checking the
 * intent's action.
 */
package me.dorrorix.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;

public class DeviceBootIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(context, ActivityTrackingManager.class));
    }

}
