/*
 * Turns each scan into a score from a neural network loaded once from the asset
 * "mlm_delta_norm.eg". Each call first runs its own ContextWatcher, PlaceShortWatcher,
 * DeltaAgeWatcher and DeltaNewCellWatcher instances on the same scan. It adds the difference in
 * cell counts and the average age of the recent cells. Each of these six values is one-hot encoded
 * into a fixed bucket, and the buckets are merged into one input vector. The network's first
 * output is flipped into a score that runs from 10 down to -10, and the last input vector stays
 * readable through getInputData.
 */
package me.dorrorix.tracking.energymanager.listeners;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.ArrayUtils;

import org.encog.ml.data.MLData;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.neural.networks.BasicNetwork;
import org.encog.persist.EncogDirectoryPersistence;

public class EncogDeltaListener extends BaseListener {

    /**
     * Set only in the constructor; when opening the asset throws IOException, the trace is printed
     * and the field keeps its null default.
     */
    private BasicNetwork mNetwork;
    /**
     * Holds the vector passed to the network by the latest call, or null when no call has built
     * one.
     */
    private BasicMLData mInputData;

    final DeltaAgeWatcher deltaAgeWatcher;
    final DeltaNewCellWatcher deltaNewCellWatcher;
    final ContextWatcher contextWatcher;

    final PlaceShortWatcher placeShortWatcher;

    /**
     * The watchers are created once so they keep their own state across scans; PlaceShortWatcher,
     * for one, returns -100 on its first call, which lands in the first place bucket.
     */
    public EncogDeltaListener(AssetManager assets) {
        deltaAgeWatcher = new DeltaAgeWatcher();
        deltaNewCellWatcher = new DeltaNewCellWatcher();
        contextWatcher = new ContextWatcher();
        placeShortWatcher = new PlaceShortWatcher();
        try {
            mNetwork = (BasicNetwork) EncogDirectoryPersistence.loadObject(assets.open("mlm_delta_norm.eg"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells,
                                    AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        // Cleared first so getInputData does not return a stale vector when this call stops before
        // building a new one.
        mInputData = null;
        int context = contextWatcher.onScanResultsChanged(activeCell, lastActiveCell, currentCells, recentCells, timestamp);

        int place = placeShortWatcher.onScanResultsChanged(activeCell, lastActiveCell, currentCells, recentCells, timestamp);
        int delta_age = deltaAgeWatcher.onScanResultsChanged(activeCell, lastActiveCell, currentCells, recentCells,timestamp);
        int delta_new_cell = deltaNewCellWatcher.onScanResultsChanged(activeCell, lastActiveCell, currentCells,recentCells,timestamp);
        // Absolute gap between visible and remembered cell counts, e.g. 12 current against 30
        // recent gives 18.
        int delta_cell = Math.abs(currentCells.size()- recentCells.size());
        long avg_age = recentCells.getAvgAge();

        // Context 10 selects the third slot, -10 the second, and every other value keeps the
        // first.
        double[] val_context = new double[]{1, 0, 0};
        if(context == 10) val_context = new double[]{0, 0, 1};
        if(context == -10) val_context = new double[]{0, 1, 0};

        // Place buckets: 5 and up go to the fifth slot, 0 to 4 to the fourth, -1 to -5 to the
        // third, -6 to -10 to the second; anything below -10, such as -100, keeps the first.
        double[] val_place = new double[]{1, 0, 0, 0, 0};
        if(place >= 5) val_place = new double[]{0, 0, 0, 0, 1};
        if(place < 5 && place >= 0) val_place = new double[]{0, 0, 0, 1, 0};
        if(place < 0 && place >= -5) val_place = new double[]{0, 0, 1, 0, 0};
        if(place < -5 && place >= -10) val_place = new double[]{0, 1, 0, 0, 0};

        // Averages of 378700 and up, or negative ones, stay in the last slot.
        double[] val_avg_age = new double[]{0, 0, 0, 1};
        // For example, an average age of 50000 falls between 28325 and 90000 and selects the
        // second slot.
        if(avg_age < 378700  && avg_age >= 90000) val_avg_age = new double[]{0, 0, 1, 0};
        if(avg_age < 90000  && avg_age >= 28325) val_avg_age = new double[]{0, 1, 0, 0};
        if(avg_age < 28325  && avg_age >= 0) val_avg_age = new double[]{1, 0, 0, 0};

        // Non-negative deltas go to the third slot, -1 down to -2500000 to the second, and
        // anything lower keeps the first.
        double[] val_delta_age = new double[]{1, 0, 0};
        if(delta_age >= 0) val_delta_age = new double[]{0, 0, 1};
        if(delta_age < 0 && delta_age >= -2500000) val_delta_age = new double[]{0, 1, 0};

        // Gaps of 0 to 7 keep the first slot, 8 to 19 select the second, 20 and up the third.
        double[] val_delta_cell = new double[]{1, 0, 0};
        if(delta_cell > 19) val_delta_cell = new double[]{0, 0, 1};
        if(delta_cell <= 19 && delta_cell > 7) val_delta_cell = new double[]{0, 1, 0};

        // Values of 0 or below keep the first slot, exactly 1 selects the second, 2 and up the
        // third.
        double[] val_delta_new_cell = new double[]{1, 0, 0};
        if(delta_new_cell > 1) val_delta_new_cell = new double[]{0, 0, 1};
        if(delta_new_cell <= 1 && delta_new_cell > 0) val_delta_new_cell = new double[]{0, 1, 0};

        // The segment order decides which network input each bucket feeds, so reordering or
        // resizing any segment changes what every later input means.
        mInputData = new BasicMLData(ArrayUtils.merge(new double[][]{val_context, val_place, val_delta_age, val_delta_cell, val_delta_new_cell, val_avg_age}));
        MLData result = mNetwork.compute(mInputData);
        // The output is scaled to -10..10 and negated, e.g. 0.0 gives 10, 0.5 gives 0, 0.9 gives
        // -8; the int cast truncates toward zero.
        return (int)((result.getData()[0]*20-10)*-1);
    }

    public double[] getInputData() {
        return mInputData == null ? null : mInputData.getData();
    }
}
