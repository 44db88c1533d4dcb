/*
 * Concatenates double arrays, in argument order, into one new array.
 */
package me.dorrorix.tracking.util;

import java.util.List;

public class ArrayUtils {
    public static double[] merge(double[]... arrays) {
        int size = 0;
        for (int i = 0; i < arrays.length; i++)
            size += arrays[i].length;
        return merge(size, arrays);
    }

    /**
     * size must be at least the total length or the copy runs past the end; a larger size leaves
     * trailing zeros.
     */
    public static double[] merge(int size, double[]... arrays) {
        double[] data = new double[size];
        int j = 0;
        for (final double[] array : arrays)
            for (final double item : array)
                data[j++] = item;
        return data;
    }
    
    /**
     * Previous results come first, then the new arrays: [[1, 2]] plus [3] gives [1, 2, 3].
     */
    public static double[] merge(List<double[]> prev_results, double[]... arrays) {
        double[][] tmp = new double[prev_results.size() + arrays.length][];
        
        int j = 0;
        for (final double[] res : prev_results)
            tmp[j++] = res;
        for (final double[] res : arrays)
            tmp[j++] = res;
        
        return merge(tmp);
    }
}
