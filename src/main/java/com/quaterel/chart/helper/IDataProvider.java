package com.quaterel.chart.helper;

import com.quaterel.chart.model.ITimeChartValue;

import java.util.Date;

/**
 *   Supplies time based chart data.
 */
public interface IDataProvider {

    /**
     * Returns the year data for the {@code date} param.
     */
    public ITimeChartValue[] getYearData(Date date);
    
    /**
     * Returns the month data for the {@code date} param.
     */
    public ITimeChartValue[] getMonthData(Date date);
    
    /**
     * Returns the day data for the {@code date} param.
     */
    public ITimeChartValue[] getDayData(Date date);
}
