/*
 * Supplies recommendation score charts for days, months and years by handing each request, with
 * the column name score, to a new ChartsProvider built on the stored ContentResolver. One
 * IFreshDataObserver is held and is told whenever the activity reports URI, or any URI beneath it,
 * changes.
 */
package me.dorrorix.statistics.provider;

import android.content.ContentResolver;
import android.database.ContentObserver;

import com.quaterel.chart.helper.IDataProvider;
import com.quaterel.chart.model.ITimeChartValue;

import java.util.Date;

import me.dorrorix.tracking.provider.ActivityContract;

public class PlanFulfilmentDataProvider implements IDataProvider, IFreshDataObservable {
	private final ContentResolver contentResolver;

	public PlanFulfilmentDataProvider(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public ITimeChartValue[] getMonthData(Date date) {
		return new ChartsProvider(contentResolver).getMonthData(date, "score");
	}

	
	@Override
	public ITimeChartValue[] getDayData(Date date) {
		return new ChartsProvider(contentResolver).getDayData(date, "score");
	}

	
	@Override
	public ITimeChartValue[] getYearData(Date date) {
		return new ChartsProvider(contentResolver).getYearData(date, "score");
	}

	/**
	 * Only one listener is kept; unRegisterObserver nulls it so that late onChange calls do
	 * nothing.
	 */
	IFreshDataObserver observer;
	
	@Override
	public void registerObserver(IFreshDataObserver observer) {
		this.observer = observer;
		contentResolver.registerContentObserver(ActivityContract.Reports.CONTENT_URI, true, mReportsObserver);
	}

	@Override
	public void unRegisterObserver() {
		contentResolver.unregisterContentObserver(mReportsObserver);
		this.observer = null;
	}

	private final ContentObserver mReportsObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			if(observer != null){
				observer.onFreshDataAvailable(PlanFulfilmentDataProvider.this);
			}
		}
	};
}
