/*
 * Builds a Cell key from a telephony cell location: the GSM cell id or the CDMA base station id.
 * The key stays unknown when the id is -1, and the level is never set.
 */
package me.dorrorix.tracking.energymanager.trackers.model;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * Wrapper for cell locations coming from the different sources
 */
public class CellLocationProvider extends Cell {

    public CellLocationProvider(CellLocation location) {

        // isAssignableFrom also accepts subclasses, so a subclass instance is read the same way.
        if (GsmCellLocation.class.isAssignableFrom(location.getClass())) {
            if (((GsmCellLocation) location).getCid() != -1)
                mKey = Integer.toString(((GsmCellLocation) location).getCid());
        }
        if (CdmaCellLocation.class.isAssignableFrom(location.getClass())) {
            if (((CdmaCellLocation) location).getBaseStationId() != -1)
                mKey = Integer.toString(((CdmaCellLocation) location).getBaseStationId());
        }
    }
}
