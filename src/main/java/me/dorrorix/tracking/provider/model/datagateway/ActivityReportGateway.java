/*
 * Moves activity reports and their GPS log locations between ActivityReport objects and the
 * content provider. Loading reads one report row and, for the with-siblings variants, its
 * locations in time order, rebuilding the trace and the last saved location index. Saving makes
 * sure the report has a row, then batches inserts of the locations past the last saved index
 * together with a report operation. The activity id and last saved index kept on the report tie
 * the calls together: id 0 means not stored, so saveObjectWithSiblings stores the report first and
 * updateObjectWithSiblings does nothing.
 */
package me.dorrorix.tracking.provider.model.datagateway;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.ActivityLocationFlagsHelper;

public class ActivityReportGateway {
    /**
     * Load the activity report from database by ID.
     *
     * @param obj - ActivityReport class object.
     * @param contentResolver - Android content resolver.
     * @param objId - identifier of the report in database.
     */
	public static void loadObject(ActivityReport obj, ContentResolver contentResolver, int objId)
	{
		String[] projection = new String[] {
				"_id",
	            "activity_type_id",
	            "device_id",
	            "date_start",
				"date_start_correction",
	            "date_end",
	            "score",
	            "distance",
	            "avg_speed",
	            "duration",
	            "energy",
	            "max_speed",
	            "distance_unfiltered",
				"added_manually",
				"tracked_manually"
		};
		
		Cursor cursor;
		
		// A negative objId loads the newest report by _id; any other value selects exactly that
		// id.
		if(objId < 0)
			cursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI,
				projection,
				null,
				null,
				"_id DESC LIMIT 1");
		else
			cursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI, 
					projection,
					"_id=" + objId, 
					null, 
					null);

        
        if(cursor.moveToNext())
        {
            obj.setActivityId(cursor.getInt(cursor.getColumnIndex("_id")));
            obj.setDeviceId(cursor.getInt(cursor.getColumnIndex("device_id")));
            obj.setActivityType(cursor.getInt(cursor.getColumnIndex("activity_type_id")));
            obj.setDateStart(cursor.getLong(cursor.getColumnIndex("date_start")));
			obj.setDateStartCorrection(cursor.getLong(cursor.getColumnIndex("date_start_correction")));
            obj.setDateEnd(cursor.getLong(cursor.getColumnIndex("date_end")));
            obj.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
            obj.setAvgSpeed(cursor.getFloat(cursor.getColumnIndex("avg_speed")));
            obj.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            obj.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            obj.setEnergy(cursor.getFloat(cursor.getColumnIndex("energy")));
            obj.setMaxSpeed(cursor.getFloat(cursor.getColumnIndex("max_speed")));
            obj.setDistanceUnfiltered(cursor.getFloat(cursor.getColumnIndex("distance_unfiltered")));
			// The manual flags are stored as integers, and only the value 1 reads back as true.
			obj.setAddedManually(cursor.getInt(cursor.getColumnIndex("added_manually")) == 1);
			obj.setTrackedManually(cursor.getInt(cursor.getColumnIndex("tracked_manually")) == 1);
            obj.setInDatabase(true);
        }
        else
        {
            // Activity id 0 signals a miss, and loadObjectWithSiblings relies on it to skip
            // loading locations.
            obj.setActivityId(0);
            obj.setInDatabase(false);
        }

        cursor.close();
	}
	
	/**
     * Load last activity report from database.
     * 
     * @param obj - ActivityReport class object.
     * @param contentResolver - Android content resolver.
     */
    public static void loadLastObject(ActivityReport obj, ContentResolver contentResolver)
    {
        String[] projection = new String[] {
                "_id",
                "activity_type_id",
                "device_id",
                "date_start",
                "date_start_correction",
                "date_end",
                "score",
                "distance",
                "avg_speed",
                "duration",
                "energy",
                "max_speed",
				"distance_unfiltered",
				"added_manually",
				"tracked_manually"
        };
        
        // Same row choice as loadObject with a negative id: the newest report by _id.
        Cursor cursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI,
                projection,
                null,
                null,
                "_id DESC LIMIT 1");
        
        if(cursor.moveToNext())
        {
            obj.setActivityId(cursor.getInt(cursor.getColumnIndex("_id")));
            obj.setDeviceId(cursor.getInt(cursor.getColumnIndex("device_id")));
            obj.setActivityType(cursor.getInt(cursor.getColumnIndex("activity_type_id")));
            obj.setDateStart(cursor.getLong(cursor.getColumnIndex("date_start")));
            obj.setDateStartCorrection(cursor.getLong(cursor.getColumnIndex("date_start_correction")));
            obj.setDateEnd(cursor.getLong(cursor.getColumnIndex("date_end")));
            obj.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
            obj.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            obj.setAvgSpeed(cursor.getFloat(cursor.getColumnIndex("avg_speed")));
            obj.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            obj.setEnergy(cursor.getFloat(cursor.getColumnIndex("energy")));
            obj.setMaxSpeed(cursor.getFloat(cursor.getColumnIndex("max_speed")));
			obj.setDistanceUnfiltered(cursor.getFloat(cursor.getColumnIndex("distance_unfiltered")));
			obj.setAddedManually(cursor.getInt(cursor.getColumnIndex("added_manually")) == 1);
			obj.setTrackedManually(cursor.getInt(cursor.getColumnIndex("tracked_manually")) == 1);
            obj.setInDatabase(true);
        }
        else
		{
            obj.setActivityId(0);
            obj.setInDatabase(false);
        }
        
        cursor.close();
    }
    
    /**
     * Finds the newest report id with a one-column query and closes that cursor, then loads the
     * report and its locations by that id. On an empty table the object is left untouched.
     */
    public static void loadLastObjectWithSiblings(ActivityReport obj, ContentResolver contentResolver)
    {
        String[] projection = new String[] {
                "_id" };
        
        Cursor cursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI,
                projection,
                null,
                null,
                "_id DESC LIMIT 1");
        
        if(cursor.moveToNext())
        {  
            int id = cursor.getInt(0);
            cursor.close();
            loadObjectWithSiblings(obj, contentResolver, id);
        }
        else
        {
            cursor.close();
        }
    }

	/**
	 * Loads the report row. Only when it was found (id above 0) are the in-memory locations
	 * replaced by the stored ones for that report, ordered by time ascending so the trace is
	 * rebuilt in recording order.
	 */
	public static void loadObjectWithSiblings(ActivityReport obj, ContentResolver contentResolver, int objId)
	{
		loadObject(obj, contentResolver, objId);

		if(obj.getActivityId() > 0 )
		{
			obj.getLocations().clear();
			
			String[] projection = new String[] {
					"_id",
					"report_id",
					"longitude",
					"latitude", 
					"accuracy", 
					"altitude", 
					"bearing",
					"speed", 
					"distance", 
					"satellites_num", 
					"time",
					"api"
			};
			
			Cursor cursor = contentResolver.query(ActivityContract.GpsLogs.CONTENT_URI, 
					projection, 
					"report_id=" + obj.getActivityId(), 
					null, 
					"time ASC");

			obj.getLocations().clear();
            processLocationCursor(obj, cursor);
			cursor.close();
		}
	}

    /**
     * Rebuilds the trace from a location cursor, starting both counters from zero. Each row
     * without the ORIGIN flag is appended to the trace and advances the last saved index by one;
     * ORIGIN rows go through addOriginLocationToTrace and leave the index unchanged.
     */
    private static void processLocationCursor(ActivityReport obj, Cursor cursor)
    {
        obj.setNumLocationsToZero();
        obj.setLastSavedLocationIndexToZero();

        while(cursor.moveToNext())
        {
            ActivityLocation l = new ActivityLocation("");

            l.setLocationId(cursor.getInt(cursor.getColumnIndex("_id")));
            l.setReportId(cursor.getInt(cursor.getColumnIndex("report_id")));
            l.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            l.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            l.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
            l.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
            l.setBearing(cursor.getFloat(cursor.getColumnIndex("bearing")));
            l.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
            l.setDistanceFormLastLocation(cursor.getFloat(cursor.getColumnIndex("distance")));
            l.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            l.setApi(cursor.getString(cursor.getColumnIndex("api")));
            l.setSatellitesNum(cursor.getInt(cursor.getColumnIndex("satellites_num")));
            // A null api is replaced by an empty string before the equals check, and rows whose
            // api is "hidden" are marked as not in the database.
            if(l.getApi() == null) l.setApi("");
            l.setInDatabase( !l.getApi().equals("hidden") );
            
        	// The satellite count is also copied into the location's extras under the key
        	// satellites.
        	Bundle bundle = new Bundle(1);
			bundle.putInt("satellites", cursor.getInt(cursor.getColumnIndex("satellites_num")));
        	l.setExtras(bundle);

            if(!ActivityLocationFlagsHelper.isSetFlag(ActivityLocationFlagsHelper.LocationFlags.ORIGIN, l))
            {
                obj.addLocationToTrace(l);
                obj.incrementLastSavedLocationIndex();
            }
            else
            {
                obj.addOriginLocationToTrace(l);
            }
        }

        obj.getCalc().offsetAfterLoading();
    }
	
	 /**
     * Save activity report to database if it contains more than 3 locations
     * or was tracked or added manually.
     *
     * @param obj - ActivityReport class object.
     * @param contentResolver - Android content resolver.
     */
	public static void saveObject(ActivityReport obj, ContentResolver contentResolver) {
		// n is the number of locations held, one more than the current index. A report is stored
		// only with at least 4 locations (n > 3) unless it was tracked or added manually. Example:
		// current index 2 gives n 3, so an automatic report with 3 points is not written and keeps
		// id 0.
		int n = obj.getCurrentLocationIndex() + 1;

        if(n > 3
                || obj.isTrackedManually() || obj.isAddedManually())
        {
            // calculateAttributes runs before any getter is read, so the values written are the
            // ones it computes.
            obj.calculateAttributes();
            Uri reportUri;
            ContentValues cValues = new ContentValues();

            cValues.put("activity_type_id", obj.getActivityType());
            // device_id is always written as 1, here and in generateCValues for reports.
            cValues.put("device_id", 1);
            cValues.put("date_start", obj.getDateStart());
            cValues.put("date_start_correction", obj.getDateStartCorrection());
            cValues.put("date_end", obj.getDateEnd());
            cValues.put("distance", obj.getDistance());
            cValues.put("duration", obj.getDuration());
            cValues.put("avg_speed", obj.getAvgSpeed());
            cValues.put("score", obj.getScore());
            cValues.put("energy", obj.getEnergy());
            cValues.put("max_speed", obj.getMaxSpeed());
            cValues.put("distance_unfiltered", obj.getDistanceUnfiltered());
			cValues.put("added_manually", obj.isAddedManually());
			cValues.put("tracked_manually", obj.isTrackedManually());

            // An existing row is updated through its item URI, with the same _id also in the
            // selection. A new row is inserted, and the id parsed from the returned URI is kept on
            // the object together with inDatabase true, which later saves use to choose update.
            if(obj.isInDatabase())
            {
                contentResolver.update(
                        ActivityContract.Reports.buildReportUri(Integer.toString(obj.getActivityId())), 
                        cValues, 
                        "_id=" + Integer.toString(obj.getActivityId()), 
                        null);
            }
            else
            {
                reportUri = contentResolver.insert(ActivityContract.Reports.CONTENT_URI, cValues);
                obj.setActivityId(Integer.parseInt(ActivityContract.Reports.getReportId(reportUri)));
                obj.setInDatabase(true);
            }
        }
	}

    /**
     * Save activity report and its not yet saved locations to database.
     *
     * @param obj - ActivityReport class object to be saved.
     * @param contentResolver - Android content resolver.
     */
	public static void saveObjectWithSiblings(ActivityReport obj, ContentResolver contentResolver) {
		ContentProviderResult[] result;
		// n is one past the current location index and marks the end of the range of locations to
		// save.
		int n = obj.getCurrentLocationIndex() + 1;

		obj.calculateAttributes();

        // A report without an id is first stored through saveObject. If the id is still 0
        // afterwards (too few locations and no manual flag), nothing is saved and the locations
        // wait for a later call.
        if(obj.getActivityId() == 0) {
			saveObject(obj, contentResolver);
		}
		
		if(obj.getActivityId() == 0)
			return;

        ContentProviderOperation operation;
		ArrayList<ContentProviderOperation> ops;
		// Captured before the loop so the ids returned by the batch can be mapped back to
		// locations even though the saved index has moved by then.
		int startSavingIndex = obj.getLastSavedLocationIndex() + 1; 
		
		ops = new ArrayList<ContentProviderOperation>();

		int numToSave = 0;
		
		// Only locations after the last saved index and before n are inserted, and each is tied to
		// the report id first.
		for(int i = obj.getLastSavedLocationIndex() + 1; i < n; ++i)
		{
			ActivityLocation l = obj.getLocations().get(i);
            l.setReportId(obj.getActivityId());

			// Index 0 is the first location of the report, so only that location gets a
			// distance of 0.
			if(i == 0)		// the first location has no predecessor
				l.setDistanceFormLastLocation(0.0f);
			
			l.isToBeSaved();

			// The saved index moves forward only after the batch succeeds, so if the batch fails
			// these locations are retried on the next save.
			
			operation = ContentProviderOperation
							.newInsert(ActivityContract.GpsLogs.CONTENT_URI)
							.withValues(generateCValues(l))
							.build();

			ops.add(operation);
			
			++numToSave;
		}

		// The report row goes last in the same batch. It is an update when the report is already
		// stored, which is the case after saveObject inserted it, and an insert otherwise.
		ops.add(obj.isInDatabase() ?
                ContentProviderOperation.newUpdate(ActivityContract.Reports.CONTENT_URI)
                .withSelection("_id = " + obj.getActivityId(), null)
                .withValues(generateCValues(obj))
                .build()
                :
                ContentProviderOperation.newInsert(ActivityContract.Reports.CONTENT_URI)
                .withValues(generateCValues(obj))
                .build());

		try {
			result = contentResolver.applyBatch("me.dorrorix.tracking.provider", ops);

			for(int k = 0; k < numToSave; ++k)
				obj.incrementLastSavedLocationIndex();
			
			// Results come back in operation order, with the location inserts first and the report
			// operation last, so first is 0. Example: last saved index 4 and n 8 insert locations
			// 5, 6 and 7; result has 4 entries, first = 4 - 1 - 3 = 0, and result[0..2] give the
			// row ids for locations 5 to 7.
			int first = result.length - 1 - numToSave;
			
			for(int i = first; i < first + numToSave; ++i)
			{
				ActivityLocation l = obj.getLocations().get(startSavingIndex + i - first);
				l.setLocationId(Integer.parseInt(ActivityContract.GpsLogs.getGPSLogId(result[i].uri)));
			}
		} catch (RemoteException e) {
		} catch (OperationApplicationException e) {
		}
	}

    /**
     * Delete activity report and its locations from database.
     *
     * @param obj - ActivityReport class object.
     * @param contentResolver - Android content resolver.
     */
	public static void deleteObjectWithSiblings(ActivityReport obj, ContentResolver contentResolver) {
		// Removes the report's GPS log rows first and then the report row, both keyed by the
		// activity id held on the object.
		contentResolver.delete(ActivityContract.GpsLogs.CONTENT_URI,
				"report_id=" + obj.getActivityId(),
				null);

        contentResolver.delete(ActivityContract.Reports.CONTENT_URI,
                "_id=" + obj.getActivityId(),
                null);
	}
	
	/**
	 * Removes only the report row; its GPS log rows keep their report_id.
	 */
	public static void deleteObject(ActivityReport obj, ContentResolver contentResolver) {
		contentResolver.delete(ActivityContract.Reports.CONTENT_URI,
				"_id=" + obj.getActivityId(),
				null);
	}

    /**
     * Updates the last saved locations of the activity report and its distance in database.
     *
     * @param obj - ActivityReport class object.
     * @param contentResolver - Android content resolver.
     * @param numberOfUpdate - number of last locations to be updated.
     */
	public static void updateObjectWithSiblings(ActivityReport obj, ContentResolver contentResolver, int numberOfUpdate) {
		if(numberOfUpdate == 0 || obj.getActivityId() == 0) return;
		
		// n counts up to the last saved location, and the loop rewrites the last numberOfUpdate of
		// them. Example: last saved index 9 and numberOfUpdate 3 give n 10 and indexes 7, 8 and 9.
		// A numberOfUpdate larger than n gives a negative start index.
		int n = obj.getLastSavedLocationIndex() + 1;

        obj.recalculateAttributes();
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		for(int i = n - numberOfUpdate; i < n; ++i) {
			ActivityLocation l = obj.getLocations().get(i);
            // Locations with id 0 have no row to target and are skipped. Only api, longitude and
            // latitude are rewritten.
            if(l.getLocationId() != 0) {
                ops.add(ContentProviderOperation
                    .newUpdate(ActivityContract.GpsLogs.CONTENT_URI)
                    .withSelection("_id = " + l.getLocationId(), null)
                    .withValue("api", l.getApi())
                    .withValue("longitude", l.getLongitude())
                    .withValue("latitude", l.getLatitude())
                    .build());
            }
		}
		
		try {
            contentResolver.applyBatch("me.dorrorix.tracking.provider", ops);
		} catch (RemoteException e) {
		} catch (OperationApplicationException e) {
		}

        // The report's distance, read after recalculateAttributes, is written in a separate update
        // after the batch. This update runs even when the batch threw.
        ContentValues cv = new ContentValues();
        cv.put("distance", obj.getDistance());
		contentResolver.update(ActivityContract.Reports.buildReportUri(Integer.toString(obj.getActivityId())), cv, null, null);
	}
	
	/**
	 * Builds insert values for one location. Altitude, speed, accuracy and bearing are put only
	 * when the location reports having them, so otherwise the insert leaves those columns unset;
	 * the other fields are always put.
	 */
	public static ContentValues generateCValues(ActivityLocation obj)
	{
		ContentValues cValues = new ContentValues();
		
		cValues.put("report_id", obj.getReportId());
		cValues.put("longitude", obj.getLongitude());
		cValues.put("latitude", obj.getLatitude());

		if(obj.hasAltitude())
			cValues.put("altitude", obj.getAltitude());
		
		if(obj.hasSpeed())
			cValues.put("speed", obj.getSpeed());

		if(obj.hasAccuracy())
			cValues.put("accuracy", obj.getAccuracy());
		
		if(obj.hasBearing())
			cValues.put("bearing", obj.getBearing());
		
		cValues.put("distance", obj.getDistanceFormLastLocation());
		cValues.put("satellites_num", obj.getSatellitesNum());
		cValues.put("time", obj.getTime());
		cValues.put("api", obj.getApi());
		return cValues;
	}
	
	/**
	 * Builds report values the same way saveObject does, after calling calculateAttributes so the
	 * getters return freshly computed values.
	 */
	public static ContentValues generateCValues(ActivityReport obj)
	{
        obj.calculateAttributes();
		ContentValues cValues = new ContentValues();

        cValues.put("activity_type_id", obj.getActivityType());
        cValues.put("device_id", 1);
        cValues.put("date_start", obj.getDateStart());
        cValues.put("date_start_correction", obj.getDateStartCorrection());
        cValues.put("date_end", obj.getDateEnd());
        cValues.put("distance", obj.getDistance());
        cValues.put("duration", obj.getDuration());
        cValues.put("avg_speed", obj.getAvgSpeed());
        cValues.put("score", obj.getScore());
        cValues.put("energy", obj.getEnergy());
        cValues.put("max_speed", obj.getMaxSpeed());
        cValues.put("distance_unfiltered", obj.getDistanceUnfiltered());
		cValues.put("added_manually", obj.isAddedManually());
		cValues.put("tracked_manually", obj.isTrackedManually());
		return cValues;
	}

    /**
     * Returns the report with the highest _id below this one's, loaded with its locations, or null
     * when there is none. Example: ids 3, 5 and 9 with a current id of 9 give 5.
     */
    public static ActivityReport getPreviousReport(ActivityReport report, Context context) {
        int currentId = report.getActivityId();

        ContentResolver contentResolver = context.getContentResolver();
        ActivityReport prevReport;
        int prevId;

        String[] projection = new String[] {
                "_id" };

        // the selection closes the provider's parenthesis to append ordering and a limit
        Cursor cursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI,
                projection,
                "_id < " + currentId + ") order by " +
                        "_id desc limit (1" ,
                null,
                null);

        if(cursor.moveToNext()) {
            prevId = cursor.getInt(0);
            cursor.close();
            prevReport = new ActivityReport(context);
            prevReport.loadObjectWithSiblings(contentResolver, prevId);
        }
        else {
            cursor.close();
            prevReport = null;
        }

        return prevReport;
    }

    /**
     * Moves every GPS log row of the current report to previousReportId in one update. Afterwards,
     * only the first in-memory location of the current report is flagged CALCULATED, and its api
     * value is written to its own row by location id. The report ids held by the in-memory
     * locations are not changed here.
     */
    public static void setLocationsAsPreviousReport(ActivityReport currentReport, int previousReportId, Context context) {
        ContentValues cValues = new ContentValues();
        cValues.put("report_id", previousReportId);

        context.getContentResolver().update(ActivityContract.GpsLogs.CONTENT_URI,
                cValues,
                "report_id = " + currentReport.getActivityId(),
                null);
        if(currentReport.getLocations().size() > 0) {
            ActivityLocation l = currentReport.getLocations().get(0);
            l.setFlag(ActivityLocationFlagsHelper.LocationFlags.CALCULATED);

            String api = l.getApi();
            ContentValues apiValues = new ContentValues();
            apiValues.put("api", api);

            context.getContentResolver().update(ActivityContract.GpsLogs.CONTENT_URI,
                    apiValues,
                    "_id = " + l.getLocationId(),
                    null);
        }
    }
}
