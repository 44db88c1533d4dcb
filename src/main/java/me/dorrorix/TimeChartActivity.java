package me.dorrorix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;

import com.quaterel.chart.fragment.TimeChartFragment;

import java.util.Date;

import me.dorrorix.statistics.provider.PlanDataProvider;
import me.dorrorix.statistics.provider.PlanFulfilmentDataProvider;

public class TimeChartActivity extends FragmentActivity {

    Spinner chartTypeSpinner;
    TimeChartFragment timeChartFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timechart);

        // The chart fragment is found by its tag, so the layout must declare a fragment with tag
        // "timechartFragment".
        timeChartFragment = (TimeChartFragment) getSupportFragmentManager().findFragmentByTag("timechartFragment");

        PlanFulfilmentDataProvider planFulfilmentDataProvider = new PlanFulfilmentDataProvider(getContentResolver());
        PlanDataProvider planDataProvider = new PlanDataProvider(getContentResolver());

        // The deprecated Date constructor counts years from 1900 and months from 0, so (111, 8, 1)
        // is 1 September 2011.
        // The layout has no day, month and year toggles, so the chart keeps to the years.
        timeChartFragment.initChartFragment(planFulfilmentDataProvider, planDataProvider, planDataProvider,
                TimeChartFragment.SUPPORTED_INTERVALS.YEARS, new Date(111, 8, 1), null, null, null);
    }
}
