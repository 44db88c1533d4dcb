package me.dorrorix.tracking.util;

import android.app.ActivityManager;

import java.util.List;

public class ServiceTools {
    private static final String TAG = "ServiceTools";
    
    /**
     * Matches the fully qualified class name among all running services.
     */
    public static boolean isServiceRunning(ActivityManager activityManager, String serviceClassName) {
        boolean ret = false;
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        
        // loop over the running services and check if one has the given class name
        for(int i = 0; i < services.size(); i++) {
            if(serviceClassName.equals(services.get(i).service.getClassName())) {
                ret = true;
                break;
            }
        }
        
        return ret;
    }   
}
