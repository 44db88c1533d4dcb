/*
 * Wraps a wifi scan result as a Cell keyed by BSSID, with weight level plus 100, so -60 gives 40.
 */
package me.dorrorix.tracking.energymanager.trackers.model;

import android.net.wifi.ScanResult;

public class ScanResultProvider extends Cell {

    public ScanResultProvider(ScanResult scan) {

        if (scan.BSSID != null) {
            mKey = scan.BSSID;
        }
        mLevel = scan.level;
        mWeight = scan.level + 100;
    }
}
