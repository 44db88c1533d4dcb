package me.dorrorix.tracking.energymanager.trackers.model;

/**
 * We provide a broad base for different models by using the following abstract base
 * <p/>
 * Each cell has a hashcode that allow for convenient re-using of java standard Collection objects
 * <p/>
 * Cells are weighted if weights are present
 *
 */
public abstract class Cell {

    /**
     * Cells start with the unknown key and level; subclasses overwrite them only when the source
     * reports a value.
     */
    protected String mKey = Cell.UNKNOWN_KEY;
    protected int mLevel = Cell.UNKNOWN_LEVEL;
    public static final String UNKNOWN_KEY = "";
    /**
     * Integer.MAX_VALUE marks a missing level because real levels and RSSI values never reach it.
     */
    public static final int UNKNOWN_LEVEL = Integer.MAX_VALUE;
    protected int mWeight = 0;

    /**
     * key is either the CID or BSSID
     *
     * @return the key of the cell
     */
    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * level is either the level (wifi) or the
     * signal_strength (gsm) or the RSSI for CDMA
     *
     * @return the level of the cell
     */
    public int getLevel() {
        return mLevel;
    }

    public boolean hasValidKey() {
        // Case-insensitive to match equals; an unset key is never valid.
        return !mKey.equalsIgnoreCase(UNKNOWN_KEY);
    }

    public boolean hasValidLevel() {
        return mLevel != UNKNOWN_LEVEL;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    public int getWeight() {
        return mWeight;
    }

    public boolean isValid() {
        return (hasValidKey() && hasValidLevel());
    }


    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object aThat) {
        //check for reference equality
        if (this == aThat) return true;
        if (!(aThat instanceof Cell)) return false;
        Cell that = (Cell) aThat;
        return this.getKey().equalsIgnoreCase(that.getKey());
    }

    @Override
    public int hashCode() {
        // Hashes the exact key while equals ignores case, so keys differing only in case may land
        // in different buckets.
        return getKey().hashCode();
    }
}
