/*
 * Fills an ActivityLocation from the GPS log row with the highest _id, or marks it as not in the
 * database when the table has no rows. A single query is made and the cursor is closed on both
 * branches.
 */
package me.dorrorix.tracking.provider.model.datagateway;

import android.content.ContentResolver;
import android.database.Cursor;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;

public class ActivityLocationGateway {
    /**
     * Load the last location which was saved to database.
     *
     * @param obj - ActivityLocation class object.
     * @param contentResolver - Android content resolver
     */
    public static void loadLastObject(ActivityLocation obj, ContentResolver contentResolver)
    {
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
		
		// The sort string carries LIMIT 1, so the provider returns at most one row: the newest by
		// _id, not by time.
		Cursor cursor = contentResolver.query(ActivityContract.GpsLogs.CONTENT_URI,
				projection,
				null,
				null,
				"_id DESC LIMIT 1");

	    if(cursor.moveToNext())
	    {  
	    	double lon = 0.0;
	    	double lat = 0.0;
	    	
	    	lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
	    	lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
	
	            obj.setLongitude(lon);
	            obj.setLatitude(lat);
	            obj.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
	            obj.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
	            obj.setBearing(cursor.getFloat(cursor.getColumnIndex("bearing")));
	            obj.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
	            obj.setDistanceFormLastLocation(cursor.getFloat(cursor.getColumnIndex("distance")));
	        
	            obj.setTime(cursor.getLong(cursor.getColumnIndex("time")));
	            obj.setApi(cursor.getString(cursor.getColumnIndex("api")));
	            obj.setSatellitesNum(cursor.getInt(cursor.getColumnIndex("satellites_num")));
	            // inDatabase tells callers whether the object mirrors a stored row. The else
	            // branch sets it to false, so an object passed in after an earlier successful load
	            // is not left marked as stored.
	            obj.setInDatabase(true);
	    }
	    else
	    {
	    	obj.setInDatabase(false);
	    }
        
        cursor.close();
    }
}
