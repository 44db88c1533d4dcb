/*
 * Builds a Cell from a neighboring-cell report. GPRS and EDGE cells are keyed by cell id and
 * UMTS/HSPA cells by primary scrambling code; other network types keep the unknown key. A known
 * RSSI sets the level and a weight of 99 minus RSSI.
 */
package me.dorrorix.tracking.energymanager.trackers.model;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

/**
 * Wrapper for all neighboring cells that can be detected
 * <p/>
 * RSSI is not available for all networks
 *
 */
public class NeighboringCellInfoProvider extends Cell {

    public NeighboringCellInfoProvider(NeighboringCellInfo location) {

        switch (location.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                if (location.getCid() != NeighboringCellInfo.UNKNOWN_CID)
                    mKey = Integer.toString(location.getCid());
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                if (location.getPsc() != NeighboringCellInfo.UNKNOWN_CID)
                    mKey = Integer.toString(location.getPsc());
                break;
        }
        if (location.getRssi() != NeighboringCellInfo.UNKNOWN_RSSI) {
            mLevel = location.getRssi();
            // Example: RSSI 20 gives weight 79, so a higher RSSI lowers the weight.
            mWeight = 99 - location.getRssi();
        }
    }
}
