/*
 * Wraps the current wifi connection as a Cell keyed by BSSID, with weight RSSI plus 100, so -70
 * gives 30.
 */
package me.dorrorix.tracking.energymanager.trackers.model;

import android.net.wifi.WifiInfo;

public class WifiInfoProvider extends Cell {

    public WifiInfoProvider(WifiInfo info) {

        if (info.getBSSID() != null) {
            mKey = info.getBSSID();
        }
        mLevel = info.getRssi();
        mWeight = info.getRssi() + 100;
    }

}
