/*
 * Reads and writes a user's height, weight, gender and date of birth through the provider's
 * physical_attributes and users URIs. Physical attributes are stored as timestamped rows. The
 * loaders take the newest row, the generate methods pair one new value with the latest stored
 * other value, and savePhysicalAttributesToDb either inserts a row or rewrites the newest row from
 * the past hour. Gender and date of birth are written to the users row with _id 1. When that row
 * is missing, the provider's update inserts it with that id.
 */
package me.dorrorix.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import me.dorrorix.provider.models.PhysicalAttribute;
import me.dorrorix.provider.models.User;
import me.dorrorix.util.TimeHelper;

/**
 * This class provides implementation of some frequently used methods
 */
public class FrequentMethodsProvider {

    public static float loadHeightFromDb(ContentResolver resolver) {
        // Sorting by timestamp descending puts the most recent row first. With no rows, the result
        // stays 0.0f.
        Cursor query = resolver.query(PhysicalAttribute.CONTENT_URI, new String[]{"height"},
                null, null, "timestamp desc");
        float height = 0.0f;
        if (query.moveToNext()) {
            height = query.getFloat(query.getColumnIndex("height"));
        }
        query.close();
        return height;
    }

    public static float loadWeightFromDb(ContentResolver resolver) {
        Cursor query = resolver.query(PhysicalAttribute.CONTENT_URI, new String[]{"weight"},
                null, null, "timestamp desc");
        float weight = 0.0f;
        if (query.moveToNext()) {
            weight = query.getFloat(query.getColumnIndex("weight"));
        }
        query.close();
        return weight;
    }

    public static ContentValues generateHeightUpdateValues(ContentResolver resolver, double height) {
        ContentValues cValues = new ContentValues();
        cValues.put("height", height);
        // The latest stored weight is copied in so the new row is complete; with no stored rows it
        // is 0.0. For example, height 180 with a latest weight of 75 gives height 180, weight 75
        // and the current time.
        cValues.put("weight", loadWeightFromDb(resolver));
        cValues.put("timestamp", TimeHelper.currentTimeMillis());
        return cValues;
    }

    public static ContentValues generateWeightUpdateValues(ContentResolver resolver, double weight) {
        ContentValues cValues = new ContentValues();
        cValues.put("weight", weight);
        cValues.put("height", loadHeightFromDb(resolver));
        cValues.put("timestamp", TimeHelper.currentTimeMillis());
        return cValues;
    }

    public static void savePhysicalAttributesToDb(ContentResolver resolver, ContentValues cValues) {
        // The window is 1000 * 3600 = 3,600,000 ms. For example, at time 10,000,000 the filter is
        // timestamp>6400000, so a row stamped 7,000,000 is updated instead of a new row being
        // inserted.
        Cursor query = resolver.query(PhysicalAttribute.CONTENT_URI, new String[]{"_id", "timestamp"},
                "timestamp>" + (TimeHelper.currentTimeMillis() - 1000 * 3600), //last hour
                null, "timestamp desc");
        boolean needToInsert = true;
        if (query.moveToNext()) {
            needToInsert = false;
        }
        if (needToInsert) {
            resolver.insert(PhysicalAttribute.CONTENT_URI, cValues);
        } else {
            // Column 0 is _id, and rows are sorted newest first, so the newest row inside the
            // window is the one overwritten.
            int id = query.getInt(0);
            resolver.update(PhysicalAttribute.buildUri(Integer.toString(id)), cValues, "_id=" + Integer.toString(id), null);
        }
        query.close();
    }

    public static String loadGenderFromDb(ContentResolver resolver) {
        Cursor query = resolver.query(User.CONTENT_URI, new String[]{"gender", "date_of_birth"},
                null, null, null);

        String gender = null;
        if (query.moveToNext()) {
            gender = query.getString(query.getColumnIndex("gender"));
            // matches needs the whole string to fit the pattern, so "m.*" accepts any value that
            // begins with lowercase m, such as "male" or "m". Any other value, including "Male",
            // yields null.
            if (gender != null && gender.matches("m.*")) {
                gender = "male";
            } else if (gender != null && gender.matches("f.*")) {
                gender = "female";
            } else {
                gender = null;
            }
        }
        query.close();
        return gender;

    }


    public static void saveGenderToDb(ContentResolver resolver, int gender_selection) {
        ContentValues cValues = new ContentValues();
        // Any selection other than 0 is stored as female.
        if (gender_selection == 0) {
            cValues.put("gender", "male");
        } else {
            cValues.put("gender", "female");
        }
        resolver.update(User.buildUri(Integer.toString(1)), cValues, "_id=" + Integer.toString(1), null);
    }

    public static Date loadDateOfBirthFromDb(final ContentResolver resolver) {
        Cursor query = resolver.query(User.CONTENT_URI, new String[]{"gender", "date_of_birth"},
                null, null, null);

        Date date = null;
        if (query.moveToNext()) {
            Long time = query.getLong(query.getColumnIndex("date_of_birth"));
            query.close();
            // A stored 0 counts as no date of birth, so the method returns null, the same as when
            // the table is empty.
            if (time != 0) {
                date = new Date(time);
            }
        } else {
            query.close();
        }
        return date;
    }

    public static void saveDateOfBirthToDb(ContentResolver resolver, Date date) {
        ContentValues cValues = new ContentValues();
        cValues.put("date_of_birth", date.getTime());
        resolver.update(User.buildUri(Integer.toString(1)), cValues, "_id=" + Integer.toString(1), null);
    }

}
