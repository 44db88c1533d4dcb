/*
 * Turns parallel primitive arrays into arrays of chart point objects. There is one builder for
 * plain, labeled, dated, and labeled-and-dated points. Each builder first requires every input
 * array to have the same length. It then builds element i from the i-th entry of each array. An
 * empty input yields an empty result.
 */
package com.quaterel.chart.helper;

import com.quaterel.chart.model.ChartValue;
import com.quaterel.chart.model.IChartValue;
import com.quaterel.chart.model.ILabeledChartValue;
import com.quaterel.chart.model.ILabeledTimeChartValue;
import com.quaterel.chart.model.ITimeChartValue;
import com.quaterel.chart.model.LabeledChartValue;
import com.quaterel.chart.model.LabeledTimeChartValue;
import com.quaterel.chart.model.TimeChartValue;

import java.util.Date;

public class ChartHelper {

    /**
     * Builds {@link ChartValue}s from paired x and y values.
     */
    public static IChartValue[] buildChartValues(double[] xValues, double[] yValues) {

        // A null array fails here with NullPointerException before anything is built. For example,
        // 3 x values with 2 y values throws IllegalArgumentException.
        if (xValues.length != yValues.length) {
            throw new IllegalArgumentException(
                    "count of xValues must be same as yValues count");
        }

        // The result is a fresh array. Its length equals the input length, and its order matches
        // the inputs.
        IChartValue[] ret = new IChartValue[xValues.length];

        for (int i = 0; i < xValues.length; i++) {
            ret[i] = new ChartValue(xValues[i], yValues[i]);
        }

        return ret;
    }

    /**
     * Builds {@link LabeledChartValue}s from paired x values, y values and labels.
     */
    public static ILabeledChartValue[] buildLabeledChartValues(double[] xValues,
            double[] yValues, String[] labels) {

        // The labels array must match too. Its elements may be null; they are passed through to
        // each point unchanged.
        if (xValues.length != yValues.length
                || xValues.length != labels.length) {
            throw new IllegalArgumentException(
                    "xValues, yValues and labels must have same number of items");
        }

        // The runtime type of this array is LabeledChartValue[]. A caller storing any other
        // ILabeledChartValue implementation into the returned array gets ArrayStoreException.
        ILabeledChartValue[] ret = new LabeledChartValue[xValues.length];

        for (int i = 0; i < xValues.length; i++) {
            ret[i] = new LabeledChartValue(xValues[i], yValues[i], labels[i]);
        }

        return ret;
    }

    /**
     * Builds {@link TimeChartValue}s from paired x values, y values and dates.
     */
    public static ITimeChartValue[] buildTimeChartValues(double[] xValues,
            double[] yValues, Date[] dates) {

        if (xValues.length != yValues.length
                || xValues.length != dates.length) {
            throw new IllegalArgumentException(
                    "xValues, yValues and dates must have same number of items");
        }

        // This is created as TimeChartValue[], so only TimeChartValue instances or subclasses can
        // later be stored into the returned array.
        ITimeChartValue[] ret = new TimeChartValue[xValues.length];

        for (int i = 0; i < xValues.length; i++) {
            ret[i] = new TimeChartValue(xValues[i], yValues[i], dates[i]);
        }

        return ret;
    }

    /**
     * Builds {@link LabeledTimeChartValue}s from paired x values, y values, dates and labels.
     */
    public static ILabeledTimeChartValue[] buildLabeledTimeChartValues(
            double[] xValues, double[] yValues, Date[] dates, String[] labels) {

        if (xValues.length != yValues.length || xValues.length != dates.length
                || xValues.length != labels.length) {
            throw new IllegalArgumentException(
                    "xValues, yValues, dates and labels must have same number of items");
        }

        // The runtime type is LabeledTimeChartValue[], with the same store restriction as the
        // other typed builders.
        ILabeledTimeChartValue[] ret = new LabeledTimeChartValue[xValues.length];

        for (int i = 0; i < xValues.length; i++) {
            ret[i] = new LabeledTimeChartValue(xValues[i], yValues[i],
                    dates[i], labels[i]);
        }

        return ret;
    }

}
