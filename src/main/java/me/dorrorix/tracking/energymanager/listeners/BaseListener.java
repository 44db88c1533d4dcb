package me.dorrorix.tracking.energymanager.listeners;

import me.dorrorix.tracking.energymanager.trackers.CellLocationTracker;

/**
 * Base class for all onScanResultsChangedCallback implementations.
 * Provides functionality to average values and clamp the adjusted result.
 */
public abstract class BaseListener implements CellLocationTracker.ScanResultsChangedCallback {
    protected static final String TAG = BaseListener.class.getSimpleName();


    private double mResult;
    private int mResultCount;
    protected int mAdjustment;
    protected double mPriority;

    protected void resetResult() {
        // The neutral start value is 5, which getAdjustedResult maps to 0 before the adjustment is
        // applied.
        mResult = 5;
        mResultCount = 0;
    }

    public void addToResult(double val) {
        // The value -100 means "no opinion" and is left out of the running mean.
        if (val != -100) {
            // Running mean: for example, a mean of 5 over 1 value plus a new 10 gives (5 * 1 + 10)
            // / 2 = 7.5.
            mResult = mResult * mResultCount + val;
            mResultCount++;
            mResult /= mResultCount;
        }
    }

    protected int getAdjustedResult() {
        // Maps 0..10 onto -10..10 and then scales by priority, so a mean of 7.5 with no adjustment
        // and priority 1 gives 5. The result is clamped to ±10.
        int result = (int) (((mResult * 2) - 10 + mAdjustment) * mPriority);
        if (result > 10) result = 10;
        if (result < -10) result = -10;

        return result;
    }

    protected int getResult() {
        return (int) mResult;
    }

    protected void setResult(int result) {
        mResult = result;
    }


    public BaseListener() {
        this(1, 0);
    }

    public BaseListener(double priority, int adjustment) {
        mPriority = priority;
        mAdjustment = adjustment;
    }

    /**
     * Return a single key to register on
     *
     * @return the key from the cell to register on
     */
    public String getKey() {
        return null;
    }
}
