/*
 * Returns a random UUID string, generated on the very first call and stored under PREF_UNIQUE_ID
 * in a private preferences file of the same name. Later calls read it from a static cache, so it
 * stays fixed until the app's preferences are cleared. The method is synchronized, so concurrent
 * first calls cannot create two IDs.
 */
package me.dorrorix.tracking.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UniqueID {
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String mUniqueID = null;
    
    public synchronized static String id(Context context) {
        if (mUniqueID == null) {
            final SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_UNIQUE_ID, 0);
            mUniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (mUniqueID == null) {
                mUniqueID = UUID.randomUUID().toString();
                final SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, mUniqueID);
                editor.commit();
            }
        }
        return mUniqueID;
    }
}
