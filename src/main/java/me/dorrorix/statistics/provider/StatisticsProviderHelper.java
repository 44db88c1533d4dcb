package me.dorrorix.statistics.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.TimeHelper;

/**
 * Where the statistics begin: the earliest date_start of the recommendations and of the reports
 * with a score, or the current time when there is none.
 */
public class StatisticsProviderHelper {

	public static long getMinRecDate(ContentResolver contentResolver) {
		return minDateStart(contentResolver, Recommendation.CONTENT_URI, null, null);
	}

	public static long getScoreDate(ContentResolver contentResolver) {
		// Only reports with a positive score count, so unscored reports do not pull the start
		// back.
		return minDateStart(contentResolver, ActivityContract.Reports.CONTENT_URI, "score > ?", new String[] {"0"});
	}

	private static long minDateStart(ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = contentResolver.query(uri, new String[] {"Min(date_start)"}, selection, selectionArgs, null);
		// Kept when there is no row or Min is NULL, so a range built on it starts now.
		long result = TimeHelper.currentTimeMillis();
		// Min over no rows is one NULL row.
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}
}
