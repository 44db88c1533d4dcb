/*
 * Builds chart series of recommendation scores for the days of a month, the months of a year, or
 * every year on record. It queries the recommendation content URI with grouped SQL aggregates and
 * merges the rows into fixed slots that default to 0.1. The month and year views pass each group's
 * sum, row count and time span to setRecommendation, which turns them into an exact or
 * approximated figure using the last loaded Recommendation. registerObserver and
 * unRegisterObserver attach a single listener that is told whenever the activity reports URI
 * changes.
 */
package me.dorrorix.statistics.provider;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import com.quaterel.chart.helper.ChartHelper;
import com.quaterel.chart.helper.IDataProvider;
import com.quaterel.chart.model.ITimeChartValue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import me.dorrorix.domainobject.Recommendation;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.TimeHelper;

public class PlanDataProvider implements IDataProvider, IFreshDataObservable {
	private final ContentResolver contentResolver;

	public PlanDataProvider(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public ITimeChartValue[] getMonthData(Date date) {
		// Loaded once per call; its start date and score feed the approximation in
		// setRecommendation for every month.
		Recommendation recommendationLast = new Recommendation();
		recommendationLast.loadObject(contentResolver);
		
		// Year of the requested date, single-quoted so it can be compared as an SQL text literal
		// with the period column.
		String period = "'" + TimeHelper.getTimeMillisFormatted(date.getTime(), "yyyy") + "'";
		
		// Column indexes used below: 1 is the group's earliest date_start in milliseconds, 4 the
		// 1-based local month, 5 the summed score and 6 the row count.
		String[] projection = new String[] { 
				"date_start", 
				"Min(date_start)",
				"strftime('%Y-%m',date_start / 1000, 'unixepoch') as ftime",
				"strftime('%Y',date_start / 1000, 'unixepoch') as period",
				"strftime('%m',date_start / 1000, 'unixepoch', 'localtime') as month",
							  							  "Sum(score)",
				                                           "Count(score)",
				                                                     "Avg(score)"};
		// Besides excluding rows that start after now, the text closes the WHERE parenthesis and
		// appends GROUP BY ftime and HAVING period = year, so each returned row is one month of
		// the requested year.
		String selection = "date_start < " + TimeHelper.currentTimeMillis() + " ) GROUP BY (ftime) HAVING (period = " + period;
		Cursor cursor = contentResolver.query(me.dorrorix.provider.models.Recommendation.CONTENT_URI, projection, selection, null, null);
		
		double[] score = new double[12];
		double[] stepsDoubles = new double[12];
		Date[] dates = new Date[12];
		String[] dateFormatted = new String[12];
		String[] monthName = new String[] {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

		ActivityReport activityReport = new ActivityReport();
		
		// Positions the cursor on the first row; the loop consumes a row only when its month
		// matches the slot, so rows for March and May fill slots 2 and 4 while the others keep
		// 0.1.
		cursor.moveToNext();
		for (int j = 0; j < 12; j++) {
			score[j] = 0.1;
			stepsDoubles[j] = j;
			dates[j] = new Date(date.getYear(), j, 1);
			dateFormatted[j] = monthName[j];
			// Reset for every slot so that, once the cursor is past its last row, no slot can
			// match.
			int month = -1;
			if (!cursor.isAfterLast()) {
				month = Integer.parseInt(cursor.getString(4)) - 1;
			}
			if(month == j){
				// Starts in the row's month, on the day of the month's earliest date_start;
				// Min(date_start) is in milliseconds.
				Date dateStart = new Date(date.getYear(), month, (new Date(cursor.getLong(1))).getDate());
				long monStart = dateStart.getTime();
				// The exclusive end is the first day of the next month; for December, month + 1 =
				// 12 rolls over to January of the next year, and the end is capped at the current
				// time for a month still in progress.
				long monStop = (new Date(date.getYear(), month + 1, 1)).getTime();
				
				if(monStop > TimeHelper.currentTimeMillis()){
					monStop = TimeHelper.currentTimeMillis();
				}
				
				int Scrore = cursor.getInt(5);
				int Count = cursor.getInt(6);
				activityReport = setRecommendation(monStart, monStop, Scrore, Count, recommendationLast.getDateStart(), recommendationLast.getScore());
				score[j] = activityReport.getRecommendation() + 0.1f;//FIXME 0.1f для того чтобы на графике были видны точки, с нулевым показателем
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);
		
				
		return values;
	}

	
	@Override
	public ITimeChartValue[] getDayData(Date date) {
		// Year and month of date, quoted so it can be compared with the text period column.
		String period = "'"+TimeHelper.getTimeMillisFormatted(date.getTime(), "yyyy-MM")+"'";
		
		String[] projection = new String[] { 
				"date_start", 
				"strftime('%Y-%m-%d',date_start / 1000, 'unixepoch') as ftime",
				"strftime('%Y-%m',date_start / 1000, 'unixepoch') as period",
				"strftime('%d',date_start / 1000, 'unixepoch') as day",
							  							  "Sum(score)"};
		
		// An always-true condition followed by GROUP BY and HAVING, giving one row per day of the
		// requested month, sorted by the day column.
		String selection = "1) GROUP BY (ftime)" + " HAVING (period = " + period;
		Cursor cursor = contentResolver.query(me.dorrorix.provider.models.Recommendation.CONTENT_URI, projection, selection, null, "day asc");
		
		// Slot count is the maximum day of month that GregorianCalendar reports for date.getYear()
		// and date.getMonth().
		final int DAYS = (new GregorianCalendar(date.getYear(), date.getMonth(), 1)).getActualMaximum(Calendar.DATE);
		double[] score = new double[DAYS];
		double[] stepsDoubles = new double[DAYS];
		Date[] dates = new Date[DAYS];
		String[] dateFormatted = new String[DAYS];

		for (int j = 0; j < DAYS; j++) {
			score[j] = 0.1f;
			// Peeks at the next row: if its day matches slot j + 1, its summed score is used;
			// otherwise the cursor steps back so the same row is tested against the following
			// slot. With rows for days 3 and 10, slots 2 and 9 are filled and the rest stay 0.1.
			if (cursor.moveToNext()) {
				if (Integer.parseInt(cursor.getString(3)) - 1 == j) {
					score[j] = cursor.getFloat(4);
				} else {
					cursor.moveToPrevious();
				}
			}
			stepsDoubles[j] = j;
			dates[j] = new Date(date.getYear(), date.getMonth(), j + 1);
			dateFormatted[j] = Integer.toString(j + 1);
		}
		
		cursor.close();
		
		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);
				
		return values;
	}

	
	@Override
	public ITimeChartValue[] getYearData(Date date) {
		Recommendation recommendationLast = new Recommendation();
		recommendationLast.loadObject(contentResolver);
		
		// Column 1 is the group's earliest date_start, 2 its four-digit year, 3 the summed score
		// and 4 the row count.
		String[] projection = new String[] { 
				"date_start", 
				"Min(date_start)",
				"strftime('%Y',date_start / 1000, 'unixepoch') as ftime",
				"Sum(score)",
				"Count(score)",
				"Avg(score)"};
		String selection = "1) GROUP BY (ftime";
		Cursor cursor = contentResolver.query(me.dorrorix.provider.models.Recommendation.CONTENT_URI, projection, selection, null, null);
		
		Date minScore = new Date(StatisticsProviderHelper.getMinRecDate(contentResolver));
		Date scoreDate = new Date(StatisticsProviderHelper.getScoreDate(contentResolver));
				
		// The chart runs from the earlier of the earliest recommendation date and the score date
		// up to the current year; for 2021 and a current year of 2024 that gives 4 slots.
		Date minMaxYear = new Date(Math.min(minScore.getTime(), scoreDate.getTime()));
		Date maxYear = new Date(TimeHelper.currentTimeMillis());

		final int YEARS = maxYear.getYear() -
				minMaxYear.getYear() + 1;
		double[] score = new double[YEARS];
		double[] stepsDoubles = new double[YEARS];
		Date[] dates = new Date[YEARS];
		String[] dateFormatted = new String[YEARS];
		ActivityReport activityReport = new ActivityReport();
		
		int j = 0;
		int year = 0;
		cursor.moveToNext();
		// Walks calendar years and consumes grouped rows in step, using the same merge as
		// getMonthData.
		for (int i = 1900 + minMaxYear.getYear(); i <= 1900 + maxYear.getYear(); i++) {
			stepsDoubles[j] = i - (1900 + minMaxYear.getYear());
			dates[j] = new Date(i - 1900, 0, 1);
			dateFormatted[j] = Integer.toString(i);
			score[j] = 0.1f;
			
			if(!cursor.isAfterLast()){
				year = Integer.parseInt(cursor.getString(2));
			}
			if(year == i){
				// The span starts in January of the row's year, on the day of month of its
				// earliest date_start, and ends on January 1 of the next year, capped at now.
				Date dateStart = new Date(cursor.getInt(2) -1900, 0, (new Date(cursor.getLong(1))).getDate());
				long monStart = dateStart.getTime();
				long monStop = (new Date(cursor.getInt(2) -1900 + 1, 0, 1)).getTime();
				
				if(monStop > TimeHelper.currentTimeMillis()){
					monStop = TimeHelper.currentTimeMillis();
				}
				
				int Scrore = cursor.getInt(3);
				int Count = cursor.getInt(4);
				activityReport = setRecommendation(monStart, monStop, Scrore, Count, recommendationLast.getDateStart(), recommendationLast.getScore());
				score[j] = activityReport.getRecommendation() + 0.1f;
				cursor.moveToNext();
				// Cleared after a row is consumed so that, once the cursor is exhausted, the last
				// row's year cannot match a later slot.
				year = -1;
			}
			
			j++;
		}
		
		cursor.close();
		
		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);

				
		return values;
	}

	/**
	 * Zero sum gives NOT_AVAILIBLE with no value set; a row count equal to the whole days between
	 * monStart and monStop gives AVAILIBLE with the sum; anything else gives APPROXIMATE. A null
	 * dateLastD counts as time 0.
	 */
	private ActivityReport setRecommendation(long monStart, long monStop,
			int Scrore, int Count, Date dateLastD, int scoreLast) {
		long dateLast;
		if(dateLastD == null){
			dateLast = 0;			
		}else{
			dateLast = dateLastD.getTime();
		}
		ActivityReport activityReport = new ActivityReport();
		if(Scrore == 0){
			//рекомендаций данного типа не было
			activityReport.setRecommendationAvailibility(ActivityReport.RecommendationAvailibility.NOT_AVAILIBLE);
		} else if(Count == (monStop - monStart)/86400000L){
			//рекомендации данного типа утверждались на отрезке monStart-monStop все дни (тобишь среднее значение)
			activityReport.setRecommendationAvailibility(ActivityReport.RecommendationAvailibility.AVAILIBLE);
			activityReport.setRecommendation(Scrore);
		}else{
			//активность не сутверждалась тоо каждый день, строим приблизительное значеие и отчитываемся
			int rec = Scrore;
			// Example: a sum of 400 from 20 rows in a 31-day March, with the last recommendation
			// on March 25 at score 10, gives 400 + 7 whole days × 10 = 470. The day count is
			// truncated before the multiplication.
			if(dateLast < monStop){
				//если утверждалась активность ранее, то считаем сколько и приплюсуем рекомендацию
				rec += Math.round(((monStop - dateLast)/86400000L)*scoreLast);
			}
			
			activityReport.setRecommendationAvailibility(ActivityReport.RecommendationAvailibility.APPROXIMATE);
			activityReport.setRecommendation(rec);
		}
		return activityReport;
	}
	
	/**
	 * A single listener slot: a second registerObserver replaces it, and unRegisterObserver clears
	 * it so the null check drops later change events.
	 */
	IFreshDataObserver observer;
	
	@Override
	public void registerObserver(IFreshDataObserver observer) {
		this.observer = observer;
		// notifyForDescendants is true, so changes under any sub-URI of the reports URI also
		// trigger onChange.
		contentResolver.registerContentObserver(ActivityContract.Reports.CONTENT_URI, true, mReportsObserver);
	}

	@Override
	public void unRegisterObserver() {
		contentResolver.unregisterContentObserver(mReportsObserver);
		this.observer = null;
	}
	/**
	 * Forwards each reports change to the current listener and passes this provider as the source.
	 */
	private final ContentObserver mReportsObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			if(observer != null){
				observer.onFreshDataAvailable(PlanDataProvider.this);
			}
		}
	};
}
