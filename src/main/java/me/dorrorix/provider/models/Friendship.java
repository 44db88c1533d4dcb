/*
 * Stores friendships between two users as synced rows holding a numeric state from State. Outgoing
 * JSON carries only the ids and the state. Incoming JSON also fills the friend's social id and a
 * display name: first and last name when both are present, otherwise the username.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a friendship between two users.
 */
public class Friendship extends SyncedModel implements DorrorixContract.FriendshipsColumns {

    private static final String PATH_FRIENDSHIPS = "friendships";

    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_FRIENDSHIPS).build();

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix."
            + PATH_FRIENDSHIPS;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix."
            + PATH_FRIENDSHIPS;

    public static final String INDEX_URI = "/" + PATH_FRIENDSHIPS;
    public static final String MODEL_NAME = "friendship";


    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    /**
     * Numeric values stored in the state_id column.
     */
    public interface State {
        public int PENDING = 0;
        public int APPROVED = 1;
        public int IGNORED = 2;
        public int BLOCKED = 3;
    }

    public Friendship() {}

    public Friendship(Cursor cursor) {
        super(cursor);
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
    public String tableName() {
        return PATH_FRIENDSHIPS;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

    @Override
    public void toJSONObject(JSONArray arr) throws NullContextException, NullCursorException {
        // Export needs the model's cursor; there is no query fallback here.
        if (cursor == null) {
            throw new NullCursorException();
        }
        try {
            while (moveToNext()) {
                JSONObject item = new JSONObject();

                item.put("_id", getInt("_id"));
                item.put("user_id", getInt("user_id"));
                item.put("friend_id", getInt("friend_id"));
                item.put("state_id", getInt("state_id"));
                // Rows with sync_id 0 are exported without an "id", so the receiver treats them as
                // new.
                int id = getInt("sync_id");
                if (id != 0) {
                    item.put("id", id);
                }
                arr.put(item);

            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONArray toJSONObject(Cursor cursor) throws NullCursorException {
        try {
            // Exports every remaining row of the given cursor; NullContextException is rethrown
            // unchecked.
            return new Friendship(cursor).toJSONObject();
        } catch (NullContextException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject json)
            throws JSONException, NullContextException {
        // optString returns an empty string for a missing key, so the isEmpty checks below cover
        // absent names.
        String username = json.optString("username");
        String firstname = json.optString("firstname");
        String lastname = json.optString("lastname");
        ContentValues values = new ContentValues();
        values.put("user_id", json.optInt("user_id"));
        values.put("friend_id", json.optInt("friend_id"));
        values.put("state_id", json.optInt("state_id"));
        // The JSON key "facebook_id" is stored under the column friend_facebook_id, and optLong
        // gives 0 when it is absent.
        values.put("friend_facebook_id", json.optLong("facebook_id"));
        // Both names must be non-empty: firstname "Ann" with an empty lastname falls back to the
        // username.
        if (firstname != null && !firstname.isEmpty() && lastname != null && !lastname.isEmpty()) {
            values.put("friend_name", firstname + " " + lastname);
        } else {
            values.put("friend_name", username);
        }
        // Base-class values are merged last and replace any matching keys.
        values.putAll(super.buildContentValues(json));
        return values;
    }
}
