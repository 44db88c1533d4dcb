/*
 * Scores a scan with a neural network loaded from the asset "mlm.eg", fed by recent trends rather
 * than current values. Each call records a summary of the scan: recent count, current count, and
 * the average age and timeout of recent cells divided by 1000. Each consecutive pair of summaries
 * becomes a row of four 0/1 "went down" flags, and the last five rows are kept. Once five rows
 * exist, they are merged with an age bucket and an active-cell flag, and the network output is
 * scaled by 10. Until then, and whenever both cell sets are empty, the call returns -100, and an
 * empty scan also wipes the history.
 */
package me.dorrorix.tracking.energymanager.listeners;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AgingItem;
import me.dorrorix.tracking.util.ArrayUtils;

import org.encog.ml.data.MLData;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.neural.networks.BasicNetwork;
import org.encog.persist.EncogDirectoryPersistence;

public class EncogListener extends BaseListener {

    /**
     * One summary per scan; only the last two entries are read, and the list is cleared only on an
     * empty scan.
     */
    private final List<double[]> tmp = new ArrayList<double[]>();
    /**
     * Sliding window of flag rows, trimmed back to five once a sixth is added.
     */
    private final List<double[]> prev_results = new ArrayList<double[]>();

    private BasicNetwork mNetwork;
    private BasicMLData mInputData;

    public EncogListener(AssetManager assets) {
        try {
            mNetwork = (BasicNetwork) EncogDirectoryPersistence.loadObject(assets.open("mlm.eg"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells,
                                    AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        mInputData = null;
        if(recentCells.size() == 0 && currentCells.size() == 0) {
            tmp.clear();
            prev_results.clear();
            return -100;
        }

        // Left at 0.0 when there are no recent cells; otherwise, e.g., ages 30000 and 90000 give
        // (120000)/(2*1000) = 60.0.
        Double avg_age = 0.0, avg_timeout = 0.0;

        if(recentCells.size() != 0) {
            for (AgingItem<Cell> item : recentCells.values()) {
                avg_age += item.getAge();
                avg_timeout += item.getTimeout();
            }
             avg_age = (avg_age / (recentCells.size() * 1000));
             avg_timeout = (avg_timeout / (recentCells.size() * 1000));
        }

        double[] tmp_result = {recentCells.size(), currentCells.size(), avg_age, avg_timeout};
        tmp.add(tmp_result);

        // The first sample has nothing to compare against
        if(tmp.size() <= 1) return -100;

        double[] cur_result = new double[4];
        // Each flag is 1 only when the value dropped from the previous summary to this one; a rise
        // or no change gives 0.
        cur_result[0] = tmp.get(tmp.size()-2)[0] - tmp.get(tmp.size()-1)[0] > 0 ? 1 : 0;
        cur_result[1] = tmp.get(tmp.size()-2)[1] - tmp.get(tmp.size()-1)[1] > 0 ? 1 : 0;
        cur_result[2] = tmp.get(tmp.size()-2)[2] - tmp.get(tmp.size()-1)[2] > 0 ? 1 : 0;
        cur_result[3] = tmp.get(tmp.size()-2)[3] - tmp.get(tmp.size()-1)[3] > 0 ? 1 : 0;

        prev_results.add(cur_result);
        // Calls 2 to 6 fill the window, so the seventh consecutive non-empty call is the first to
        // reach the network.
        if(prev_results.size() <= 5) return -100;
        prev_results.remove(0);


        // Buckets 0-60, 61-120 and 121-320 map to 0, 1 and 2; avg_age is fractional, so a value
        // like 60.5 matches no range and stays at 3, as do values above 320.
        int norm_age = 3;
        if(avg_age >= 0 && avg_age <= 60) {
            norm_age = 0;
        }
        if(avg_age >= 61 && avg_age <= 120) {
            norm_age = 1;
        }
        if(avg_age >= 121 && avg_age <= 320) {
            norm_age = 2;
        }

        // The second value is 1 when an active cell is present.
        double[] row_results = new double[] {norm_age, activeCell != null ? 1 : 0};

        // The five window rows come first, oldest first, followed by row_results.
        mInputData = new BasicMLData(ArrayUtils.merge(prev_results, new double[][] {row_results}));
        MLData result = mNetwork.compute(mInputData);
        // The int cast truncates, so an output of 0.87 gives 8.
        return (int)(result.getData()[0]*10);
    }

    public double[] getInputData() {
        return mInputData == null ? null : mInputData.getData();
    }

    /**
     * Builds a comma-separated line of the inputs followed by the first output value.
     */
    private void printDebug(double[] values, MLData result) {
        StringBuilder line = new StringBuilder();
        for(double val: values) {
            line.append(val + ",");
        }
        line.append(result.getData()[0]);
    }
}
