package me.dorrorix;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaterel.chart.SpeedChart;
import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.helper.MetricsHelper;

import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.util.MeasurementUnitsHelper;

/**
 * The speed (left axis, with its averages as bars) and the altitude (right axis) of the report
 * whose id is the int extra "activityId", over its distance; ActivityInactiveSecondFragment draws
 * the same as a page.
 */
public class SpeedChartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speedchart);

		// When the extra is missing, -1 is passed on to the provider unchanged.
		int activityId = getIntent().getIntExtra("activityId", -1);
		// The Context constructor, so that the values come in the preferred units.
		ActivityDataProvider activityDataProvider = new ActivityDataProvider(this);

		SpeedChart speedChart = new SpeedChart(MetricsHelper.getMetricsFromActivity(this));
		// The axis label colours match the line gradients, so each axis reads with its own line.
		speedChart.setLeftAxisLabelsColor(LineGradient.LIGHT_BLUE);
		speedChart.setRightAxisLabelsColor(LineGradient.LIGHT_GREEN);
		speedChart.setAxisLabels(MeasurementUnitsHelper.showingPreferredUnitLabelBig(this) + "/h",
				MeasurementUnitsHelper.showingPreferredUnitLabelMedium(this),
				MeasurementUnitsHelper.showingPreferredUnitLabelBig(this));
		// The last argument picks the axis: 0 is the left speed axis, and 1 on the altitude line
		// is the right axis.
		speedChart.addGradientLineWithAvg(activityDataProvider.getSpeed(activityId),
				LineGradient.LIGHT_BLUE_SPEED_GRADIENT, 0, 0.1);
		speedChart.addGradientLine(activityDataProvider.getAltitude(activityId),
				LineGradient.LIGHT_GREEN_SPEED_GRADIENT, 1);

		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.chartContainer);
		chartContainer.addView(speedChart.getView(this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
