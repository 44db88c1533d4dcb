/*
 * Plots two synthetic sawtooth series on a SpeedChart with different gradients and lets a button
 * append points to the first one. The fields x and y hold running coordinates shared by both
 * generating loops and the click listener.
 */
package me.dorrorix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaterel.chart.IExtendable;
import com.quaterel.chart.SpeedChart;
import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.helper.ChartHelper;
import com.quaterel.chart.helper.MetricsHelper;
import com.quaterel.chart.model.ChartValue;

import org.achartengine.GraphicalView;

public class ComparisonActivity extends Activity{
	LinearLayout chartContainer;
	public double x = 0.0;
	public double y = 0.0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comparisonactivity);
		
		chartContainer = (LinearLayout) findViewById(R.id.chartContainer);
		
		
		 final double startXvalues[] = new double[100];
		 final double startYvalues[] = new double[100];
		 
		 final double startXvalues2[] = new double[100];
		 final double startYvalues2[] = new double[100];
		 
		
		 // Second series: x steps by 0.05 up to about 5.0 while y climbs 0 to 39 and wraps, giving
		 // two full teeth and part of a third.
		 for(int i=0; i < startXvalues.length; i++){
			 x += (double)5 / 100;
			 y = i % 40;
			 startXvalues2[i] = x;
			 startYvalues2[i] = y;
		 }
		 
		 // Reset so the first series starts near the origin; the click handler later continues
		 // from whatever this next loop leaves.
		 x = 0;
		 y = 0;
	
		 // First series: x steps by 0.01 up to about 1.0 and y = i % 20, giving five full teeth.
		 for(int i=0; i<startXvalues.length; i++){
			 x += (double)1/100;
			 y = i % 20;
			 startXvalues[i] = x;
			 startYvalues[i] = y;
		 }
		
		final SpeedChart speedChart = new SpeedChart(MetricsHelper.getMetricsFromActivity(this));
		
		// ext is the handle for the first line, the one the button extends.
		final IExtendable ext = speedChart.addGradientLine(ChartHelper.buildChartValues(startXvalues, startYvalues), LineGradient.LIGHT_BLUE_SPEED_GRADIENT, 0);
		speedChart.addGradientLine(ChartHelper.buildChartValues(startXvalues2, startYvalues2), LineGradient.WHITE_SPEED_GRADIENT, 1);
		
		
		GraphicalView chartView = speedChart.getView(this);
		chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		final Button addPoint = (Button) findViewById(R.id.addPoint_btn);
		addPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continues from the last generated point: the first click adds about (1.5, 19),
				// since y stays at 99 % 20.
				x += 0.5;
				ext.addChartPoint(new ChartValue(x, y));
			}
		});
		
	}
	
}
