/*
 * Converts rows that link a user to a challenge, with that user's status, progress, value and
 * start time, between the content provider and JSON. User and challenge references are stored as
 * local row ids but sent as sync ids. Export translates each reference through localIdToSyncId
 * against User's or Challenge's content URI, and import translates back with syncIdToLocalId.
 * Getters read the cursor's current row.
 */
package me.dorrorix.provider.models;

import android.content.ContentValues;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeUser extends SyncedModel implements DorrorixContract.ChallengeUsersColumns {

    /**
     * Despite its name, this holds "challenge_users", so every URI and MIME type in this class
     * points at that table, not at Challenge's.
     */
    private static final String PATH_CHALLENGES = "challenge_users";

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix." + PATH_CHALLENGES;

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix." + PATH_CHALLENGES;

    public static final String INDEX_URI = "/" + PATH_CHALLENGES;

    public static final String MODEL_NAME = "challenge_user";

    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHALLENGES).build();

    /**
     * Returns the second path segment, the id for a URI made by buildUri; a shorter URI throws
     * IndexOutOfBoundsException.
     */
    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String challengeId) {
        return CONTENT_URI.buildUpon().appendPath(challengeId).build();
    }

    public int getUserId() {
        return getInt("user_id");
    }

    public int getChallengeId() {
        return getInt("challenge_id");
    }

    public int getStatusId() {
        return getInt("status");
    }

    public int getProgressId() {
        return getInt("progress");
    }

    public double getValue() {
        return getDouble("value");

    }

    public long getStartedAt() {
        return getLong("started_at");
    }


    @Override
    public String tableName() {
        return PATH_CHALLENGES;
    }

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

    @Override
    public void toJSONObject(JSONArray jsonArray) throws NullContextException, Model.NullCursorException {
        if (cursor == null)
            throw new Model.NullCursorException();
        try {
            // One map per referenced table is made for each export and passed to every lookup for
            // that column, so the state they gather stays per column and per call.
            Map<Integer, Integer> userIds = new HashMap<Integer, Integer>();
            Map<Integer, Integer> challengeIds = new HashMap<Integer, Integer>();
            while (moveToNext()) {
                JSONObject challengeUserJSONObject = new JSONObject();
                challengeUserJSONObject.put("_id", getInt("_id"));
                challengeUserJSONObject.put("user_id", localIdToSyncId(User.CONTENT_URI, getInt("user_id"), userIds));
                challengeUserJSONObject.put("challenge_id", localIdToSyncId(Challenge.CONTENT_URI, getInt("challenge_id"), challengeIds));
                challengeUserJSONObject.put("status", getInt("status"));
                challengeUserJSONObject.put("progress", getInt("progress"));
                challengeUserJSONObject.put("value", getDouble("value"));
                challengeUserJSONObject.put("started_at", getLong("started_at"));
                // A sync_id of 0 is read as "none yet", so the "id" key appears only for nonzero
                // values.
                int syncId = getInt("sync_id");
                if (syncId != 0)
                    challengeUserJSONObject.put("id", syncId);
                jsonArray.put(challengeUserJSONObject);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject object) throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        // A missing user_id or challenge_id becomes 0 through optInt before it is translated to a
        // local id.
        values.put("user_id", syncIdToLocalId(User.CONTENT_URI, object.optInt("user_id")));
        values.put("challenge_id", syncIdToLocalId(Challenge.CONTENT_URI, object.optInt("challenge_id")));
        values.put("status", object.optInt("status"));
        values.put("progress", object.optInt("progress"));
        // optDouble gives NaN, not 0, for a missing or non-numeric "value".
        values.put("value", object.optDouble("value"));
        values.put("started_at", object.optLong("started_at"));
        // putAll runs last, so any key the superclass also sets replaces the value put above.
        values.putAll(super.buildContentValues(object));
        return values;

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
    public Uri contentUri() {
        return CONTENT_URI;
    }

}
