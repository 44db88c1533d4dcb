/*
 * Maps rows of the users table to and from JSON and finds the signed-in user from the
 * "account_name" preference, which holds the user's email. Every current-user lookup runs through
 * getCurrentUser(settings, cr, projection), which queries the users row with that email and
 * returns the model already on that row, or null. The id, sync id and email helpers each open that
 * model with a narrow projection, read one column, close it, and return 0 or null when no user is
 * found. getCurrentUserAccount builds an Account of type "me.dorrorix" from that email, the same
 * type that isSignedIn checks against.
 */
package me.dorrorix.provider.models;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Arrays;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for table "users".
 */
public class User extends SyncedModel implements DorrorixContract.UsersColumns {

    public interface Gender {
        public static final String FEMALE = "female";
        public static final String MALE = "male";
    }

    public static final String MODEL_NAME = "user";

    public static final String INDEX_URI = "/users_sync";
    public static final String NEW_USER_URI = "/users";
    public static final String SIGN_IN_WITH_FACEBOOK_URI = "/users/sign_in_with_facebook";
    public static final String MAP_FACEBOOK_IDS_URI = "/users/map_facebook_ids";

    private static final String PATH_USERS = "users";
    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath
            (PATH_USERS).build();
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix.users";
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix.users";

    public User() {

    }

    public User(Cursor cursor) {
        super(cursor);
    }

    /**
     * Signed in only when the stored "account_name" also matches an existing account of type
     * "me.dorrorix"; a stale preference alone returns false.
     */
    public static boolean isSignedIn(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings.contains("account_name")) {
            String account_name = settings.getString("account_name", "");
            AccountManager am = AccountManager.get(context);
            // Every account of this type is scanned, and a match on the name alone is enough.
            Account[] accounts = am.getAccountsByType("me.dorrorix");
            for (Account account : accounts) {
                if (account.name.equals(account_name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static User getCurrentUser(Context context) {
        return getCurrentUser(context, null);
    }

    /**
     * Reads the default shared preferences and the context's resolver and delegates; a null
     * projection passes through unchanged.
     */
    public static User getCurrentUser(Context context, String[] projection) {
        return getCurrentUser(PreferenceManager.getDefaultSharedPreferences(context),
                context.getContentResolver(), projection);
    }

    public static User getCurrentUser(SharedPreferences settings, ContentResolver cr) {
        return getCurrentUser(settings, cr, null);
    }

    public static User getCurrentUser(SharedPreferences settings, ContentResolver cr, String[] projection) {
        String email = settings.getString("account_name", null);
        // No stored account name means no user, and no query is run.
        if (email == null) return null;
        // _ID is appended when the caller's projection lacks it, because the row's _ID is read
        // after moveToFirst; for example {EMAIL} becomes {EMAIL, _ID}. A null projection is left
        // as it is.
        if (projection != null && !Arrays.asList(projection).contains(_ID)) {
            String[] newProjection = new String[projection.length + 1];
            int i = 0;
            for (; i < projection.length; ++i) {
                newProjection[i] = projection[i];
            }
            newProjection[i] = _ID;
            projection = newProjection;
        }

        User user = new User();
        // The email filter is set before query runs.
        user.setSelection(EMAIL + " = ?", new String[]{email});
        user.query(cr, projection, null);
        // On a match the model stays on the first row and is returned open, so the caller closes
        // it; with no match it is closed here and null is returned.
        if (user.moveToFirst()) {
            // The model's id is taken from the row before the selection is cleared.
            user.setId(user.getInt(_ID));
            user.clearSelection();
        } else {
            user.close();
            user = null;
        }
        return user;
    }

    public static int getCurrentUserId(Context context) {
        return getCurrentUserId(PreferenceManager.getDefaultSharedPreferences(context),
                context.getContentResolver());
    }

    public static int getCurrentUserId(SharedPreferences settings, ContentResolver cr) {
        // 0 is returned when there is no stored account name or no matching row.
        int userId = 0;
        User user = User.getCurrentUser(settings, cr, new String[]{_ID});
        if (user != null) {
            userId = user.getInt(_ID);
            user.close();
        }
        return userId;
    }

    public static int getCurrentUserSyncId(Context context) {
        return getCurrentUserSyncId(PreferenceManager.getDefaultSharedPreferences(context),
                context.getContentResolver());
    }

    public static int getCurrentUserSyncId(SharedPreferences settings, ContentResolver cr) {
        int syncId = 0;
        // SYNC_ID is the only column fetched besides _ID.
        User user = User.getCurrentUser(settings, cr, new String[]{_ID, SYNC_ID});
        if (user != null) {
            syncId = user.getInt(SYNC_ID);
            // The model is closed once the value is read, since getCurrentUser leaves closing to
            // its caller.
            user.close();
        }
        return syncId;
    }

    public static String getCurrentUserEmail(Context context) {
        return getCurrentUserEmail(PreferenceManager.getDefaultSharedPreferences(context),
                context.getContentResolver());
    }

    public static String getCurrentUserEmail(SharedPreferences settings, ContentResolver cr) {
        // Stays null when no users row matches the stored email.
        String email = null;
        User user = User.getCurrentUser(settings, cr, new String[]{_ID, EMAIL});
        if (user != null) {
            email = user.getString(EMAIL);
            user.close();
        }
        return email;
    }

    public static Account getCurrentUserAccount(Context context) {
        return getCurrentUserAccount(PreferenceManager.getDefaultSharedPreferences(context), context.getContentResolver());
    }

    public static Account getCurrentUserAccount(SharedPreferences settings, ContentResolver cr) {
        // The email comes from the users row, not straight from the preference, so a preference
        // without a matching row yields null.
        String email = User.getCurrentUserEmail(settings, cr);
        if (email == null) {
            return null;
        }
        return new Account(email, "me.dorrorix");
    }

    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    public String getEmail() {
        return getString(EMAIL);
    }

    public String getUsername() {
        return getString(USERNAME);
    }

    public String getFirstname() {
        return getString(FIRSTNAME);
    }

    public String getLastname() {
        return getString(LASTNAME);
    }

    public String getFullName() {
        // Joins first and last name with one space, treating null as empty: "Ann" and "Lee" give
        // "Ann Lee", "Ann" and null give "Ann " with a trailing space, and null and "Lee" give
        // "Lee".
        String fullName = getFirstname();
        if (fullName == null) fullName = "";
        else fullName += " ";
        String lastName = getLastname();
        if (lastName == null) lastName = "";
        fullName += lastName;
        return fullName;
    }

    public String getGender() {
        return getString(GENDER);
    }

    public long getDateOfBirth() {
        return getLong(DATE_OF_BIRTH);
    }

    public long getFacebookId() {
        return getLong(FACEBOOK_ID);
    }

    public static String facebookProfilePictureUrl(long facebookId) {
        // An id of 0 means none, and null is returned instead of a picture URL.
        return facebookId != 0 ?
                "https://graph.facebook.com/" + facebookId + "/picture" :
                null;
    }

    public String facebookProfilePictureUrl() {
        return facebookProfilePictureUrl(getFacebookId());
    }

    @Override
    public String tableName() {
        return PATH_USERS;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String indexUri() {
        return INDEX_URI;
    }

    @Override
    public String modelName() {
        return MODEL_NAME;
    }

    @Override
    public String updatedAtColumnName() {
        return UPDATED;
    }

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

    @Override
    public void toJSONObject(JSONArray array) throws SyncedModel.NullContextException, Model.NullCursorException {
        // Make sure cursor is loaded!
        if (cursor == null) {
            throw new Model.NullCursorException();
        }
        try {
            // Export starts from the cursor's current position, and each row becomes one object
            // appended to the array.
            while (moveToNext()) {
                JSONObject json = new JSONObject();

                json.put(_ID, getInt(_ID));
                json.put(EMAIL, getString(EMAIL));
                json.put(USERNAME, getString(USERNAME));
                json.put(FIRSTNAME, getString(FIRSTNAME));
                json.put(LASTNAME, getString(LASTNAME));
                json.put(GENDER, getString(GENDER));
                json.put(DATE_OF_BIRTH, getLong(DATE_OF_BIRTH));
                json.put(FACEBOOK_ID, getLong(FACEBOOK_ID));

                // Rows with a sync id of 0 get no "id" key.
                int id = getInt(SYNC_ID);
                if (id != 0)
                    json.put("id", id);

                array.put(json);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONArray toJSONObject(Cursor cursor) throws Model.NullCursorException {
        try {
            // The NullContextException from the inherited export is rethrown unchecked.
            return new User(cursor).toJSONObject();
        } catch (SyncedModel.NullContextException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject json) throws JSONException, SyncedModel.NullContextException {
        ContentValues values = new ContentValues();

        // optString gives "" and optLong gives 0 for missing keys, so absent text fields are
        // stored as empty strings and absent dates or ids as 0.
        values.put(EMAIL, json.optString(EMAIL));
        values.put(USERNAME, json.optString(USERNAME));
        values.put(FIRSTNAME, json.optString(FIRSTNAME));
        values.put(LASTNAME, json.optString(LASTNAME));
        values.put(GENDER, json.optString(GENDER));
        values.put(DATE_OF_BIRTH, json.optLong(DATE_OF_BIRTH));
        values.put(FACEBOOK_ID, json.optLong(FACEBOOK_ID));
        // Added last, so superclass keys of the same name replace these.
        values.putAll(super.buildContentValues(json));
        return values;
    }
}
