package com.quaterel.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.quaterel.chart.ITimeChart;
import com.quaterel.chart.TimeChart;
import com.quaterel.chart.gradient.BarGradient;
import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.helper.IDataProvider;
import com.quaterel.chart.helper.MetricsHelper;
import com.quaterel.chart.model.ILabeledChartValue;
import com.quaterel.chart.model.ITimeChartValue;

import java.util.Date;

import me.dorrorix.R;
import me.dorrorix.statistics.provider.IFreshDataObservable;
import me.dorrorix.statistics.provider.IFreshDataObserver;

import org.achartengine.GraphicalView;

/**
 * A TimeChart of one period kind at a time: the values as bars, coloured by how much of the
 * recommendation they fulfil where there is one, and the plan as a line. The day, month and year
 * toggles switch the period kind; a tapped column becomes the date the next period kind shows and
 * is reported to the ColumnClickedCallback.
 */
public class TimeChartFragment extends Fragment implements IFreshDataObserver {

	/**
	 * The period kinds. periodData maps each kind to a provider getter, and DAYS is the fallback
	 * branch there.
	 */
	public enum SUPPORTED_INTERVALS {
		YEARS, MONTHS, DAYS
	}

	/**
	 * Receives the period kind, the tapped column's date, its value and its recommendation. The
	 * recommendation is 0 when no recommendation provider gives data.
	 */
	public interface ColumnClickedCallback {
		public void callCallback(SUPPORTED_INTERVALS currentInterval, Date selectedDate, double done, double recommended);
	}

	/** TimeChart's own tags, which its transformation bundles are matched by. */
	private static final String VALUES_TAG = "VALUES";
	private static final String RECOMMENDATION_TAG = "RECOMMENDATION";
	/** Fulfilment bands as ChartsActivity colours its percentage: below 33 %, below 66 %, above. */
	private static final double[] FULFILMENT_LIMITS = { 0.33, 0.66 };
	/**
	 * One gradient per fulfilment band. That is one more than FULFILMENT_LIMITS, in the same
	 * low-to-high order.
	 */
	private static final BarGradient[] FULFILMENT_GRADIENTS = { BarGradient.RED_GRADIENT,
			BarGradient.ORANGE_GRADIENT, BarGradient.GREEN_GRADIENT };
	/** Columns the chart shows at once, as TimeChart starts. */
	private static final int VISIBLE_COLUMNS = 10;

	private ColumnClickedCallback columnClickedCallback;
	private TimeChart timeChart;
	private ViewGroup chartContainer;
	private GraphicalView chartView;

	private IDataProvider valuesProvider;
	private IDataProvider recommendationProvider;
	private IDataProvider planProvider;
	private SUPPORTED_INTERVALS interval;
	private Date date;

	/**
	 * Set only by draw. columnClicked reads recommended at the same index as values, so the two
	 * arrays are expected to line up column by column.
	 */
	private ITimeChartValue[] values;
	private ITimeChartValue[] recommended;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timechart_fragment, container, false);
		chartContainer = (ViewGroup) view.findViewById(R.id.chartView);

		timeChart = new TimeChart(MetricsHelper.getMetricsFromActivity(getActivity()));
		timeChart.setSelectable(new ITimeChart.SelectionCallback() {
			@Override
			public void callCallback(int clickId) {
				columnClicked(clickId);
			}
		});
		// A tap on the plan line selects the column's bar.
		timeChart.addTransformationBundle(RECOMMENDATION_TAG, VALUES_TAG);
		showChart();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops fresh-data calls for this fragment once it is destroyed.
		if (valuesProvider instanceof IFreshDataObservable) {
			((IFreshDataObservable) valuesProvider).unRegisterObserver();
		}
	}

	public void setColumnClickedCallback(ColumnClickedCallback columnClickedCallback) {
		this.columnClickedCallback = columnClickedCallback;
	}

	public void initChartFragment(IDataProvider values, IDataProvider recommendation, IDataProvider plan,
			SUPPORTED_INTERVALS interval, Date date, ToggleButton dayToggle, ToggleButton monthToggle,
			ToggleButton yearToggle) {
		this.interval = interval;
		this.date = date;
		// Click listeners: the toggles' checked-change listener belongs to the TabBarWrapper.
		// TimeChartActivity has no toggles and hands none.
		if (dayToggle != null) {
			dayToggle.setOnClickListener(new IntervalClickListener(SUPPORTED_INTERVALS.DAYS));
			monthToggle.setOnClickListener(new IntervalClickListener(SUPPORTED_INTERVALS.MONTHS));
			yearToggle.setOnClickListener(new IntervalClickListener(SUPPORTED_INTERVALS.YEARS));
			// A click listener makes a toggle clickable again; the checked one stays unclickable, as
			// TabBarWrapper keeps it, so a tap cannot uncheck it.
			dayToggle.setClickable(!dayToggle.isChecked());
			monthToggle.setClickable(!monthToggle.isChecked());
			yearToggle.setClickable(!yearToggle.isChecked());
		}
		updateChartFragment(values, recommendation, plan);
	}

	/**
	 * Shows other providers for the same period kind and date; before initChartFragment they are
	 * only kept.
	 */
	public void updateChartFragment(IDataProvider values, IDataProvider recommendation, IDataProvider plan) {
		// The old provider is unregistered before it is replaced, so only the current values
		// provider can trigger reloads.
		if (valuesProvider instanceof IFreshDataObservable) {
			((IFreshDataObservable) valuesProvider).unRegisterObserver();
		}
		valuesProvider = values;
		recommendationProvider = recommendation;
		planProvider = plan;
		if (values instanceof IFreshDataObservable) {
			((IFreshDataObservable) values).registerObserver(this);
		}
		// Until initChartFragment sets interval, nothing is loaded. periodData switches on
		// interval, and a switch on a null enum throws NullPointerException.
		if (interval != null) {
			new LoadTask().execute((Void) null);
		}
	}

	@Override
	public void onFreshDataAvailable(IFreshDataObservable provider) {
		// Called from a ContentObserver without a Handler, so possibly off the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (interval != null) {
					new LoadTask().execute((Void) null);
				}
			}
		});
	}

	private class IntervalClickListener implements View.OnClickListener {
		private final SUPPORTED_INTERVALS clickedInterval;

		IntervalClickListener(SUPPORTED_INTERVALS clickedInterval) {
			this.clickedInterval = clickedInterval;
		}

		@Override
		public void onClick(View v) {
			// Set before the task starts, because periodData reads the field in the background.
			interval = clickedInterval;
			new LoadTask().execute((Void) null);
		}
	}

	private void columnClicked(int index) {
		// A single column is drawn with an empty one after it, which has no value.
		if (index >= values.length) {
			return;
		}
		// The tapped column's date becomes the date the next period kind is loaded around.
		date = values[index].getDate();
		if (columnClickedCallback != null) {
			columnClickedCallback.callCallback(interval, date, values[index].getYvalue(),
					recommended == null ? 0 : recommended[index].getYvalue());
		}
	}

	private ITimeChartValue[] periodData(IDataProvider provider) {
		// A null provider gives null. A missing recommendation then draws plain blue bars, and a
		// missing plan draws no line.
		if (provider == null) {
			return null;
		}
		switch (interval) {
		case YEARS:
			return provider.getYearData(date);
		case MONTHS:
			return provider.getMonthData(date);
		default:
			return provider.getDayData(date);
		}
	}

	/** Values, recommendation and plan of the current period kind, read off the UI thread. */
	private class LoadTask extends AsyncTask<Void, Void, ITimeChartValue[][]> {
		@Override
		protected ITimeChartValue[][] doInBackground(Void... params) {
			// When recommendation and plan share a provider, it is read once and the same array
			// serves as both.
			ITimeChartValue[] plan = periodData(planProvider);
			return new ITimeChartValue[][] { periodData(valuesProvider),
					recommendationProvider == planProvider ? plan : periodData(recommendationProvider), plan };
		}

		@Override
		protected void onPostExecute(ITimeChartValue[][] result) {
			// Runs on the UI thread, so the chart and its view can be replaced here.
			draw(result[0], result[1], result[2]);
		}
	}

	private void draw(ITimeChartValue[] newValues, ITimeChartValue[] newRecommended, ITimeChartValue[] plan) {
		values = newValues;
		recommended = newRecommended;
		timeChart.clear();
		if (recommended != null) {
			// The values array must be an ILabeledChartValue[] at runtime, otherwise this cast
			// throws ClassCastException.
			timeChart.addLabeledColorfullBars((ILabeledChartValue[]) values, recommended, FULFILMENT_LIMITS,
					FULFILMENT_GRADIENTS, VALUES_TAG);
		} else {
			timeChart.addLabeledGradientBars((ILabeledChartValue[]) values, BarGradient.BLUE_GRADIENT.getColorStart(),
					BarGradient.BLUE_GRADIENT.getColorStop(), VALUES_TAG);
		}
		if (plan != null) {
			timeChart.addGradientLine(plan, LineGradient.PINK_RECOMMENDATION_GRADIENT, RECOMMENDATION_TAG);
		}

		// Scrolls to the last column dated before the date, next to the right edge. Columns stand
		// centred on their index, so the range runs from half a column before one to half after.
		int column = 0;
		// With 12 columns where the date falls inside column 5's period, column ends as 5. If the
		// date is before every column, column stays 0.
		while (column + 1 < values.length && values[column + 1].getDate().before(date)) {
			column++;
		}
		// With column 5, end is max(10, 7) = 10 and the range is -0.5 to 9.5, showing columns 0 to
		// 9. With column 11, end is 13 and the range 2.5 to 12.5, so column 11 is second from the
		// right edge.
		int end = Math.max(VISIBLE_COLUMNS, column + 2);
		timeChart.setXAxisRange(end - VISIBLE_COLUMNS - 0.5, end - 0.5);
		showChart();
	}

	/** TimeChart takes its series types when it makes a view, so a changed chart needs a new one. */
	private void showChart() {
		// The chart view is replaced rather than refreshed. It is also called from onCreateView
		// before any data is drawn.
		chartContainer.removeView(chartView);
		chartView = timeChart.getView(getActivity());
		chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
