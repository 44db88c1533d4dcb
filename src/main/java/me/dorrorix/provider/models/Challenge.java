/*
 * Converts challenge rows, each with a name, category, status, progress, duration, start time and
 * value, between the content provider and JSON. Getters read the cursor's current row. Export
 * turns each remaining row into a JSON object, and import builds ContentValues from one object.
 * The nested STATUS and CATEGORY enums name the integer codes stored in the status and category
 * columns. The getters return raw ints, so callers compare them against getValue().
 */
package me.dorrorix.provider.models;

import android.content.ContentValues;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Challenge extends SyncedModel implements DorrorixContract.ChallengesColumns {

    private static final String PATH_CHALLENGES = "challenges";

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix." + PATH_CHALLENGES;

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix." + PATH_CHALLENGES;

    public static final String INDEX_URI = "/" + PATH_CHALLENGES;

    public static final String MODEL_NAME = "challenge";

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

    /**
     * Unlike the static getId(Uri), this reads the local _id of the cursor's current row; the two
     * differ only by their parameters.
     */
    public int getId() {
        return getInt("_id");
    }

    public String getName() {
        return getString("name");
    }

    public int getCategory() {
        return getInt("category");
    }

    public int getStatus() {
        return getInt("status");
    }

    public int getProgress() {
        return getInt("progress");
    }

    public int getDuration() {
        return getInt("duration");
    }

    public long getStartedAt() {
        return getLong("started_at");
    }

    public double getValue() {
        return getDouble("value");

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
            while (moveToNext()) {
                JSONObject challengeJSONObject = new JSONObject();
                challengeJSONObject.put("_id", getInt("_id"));
                challengeJSONObject.put("name", getString("name"));
                challengeJSONObject.put("category", getInt("category"));
                challengeJSONObject.put("status", getInt("status"));
                challengeJSONObject.put("progress", getInt("progress"));
                challengeJSONObject.put("duration", getInt("duration"));
                challengeJSONObject.put("started_at", getLong("started_at"));
                challengeJSONObject.put("value", getFloat("value"));
                // A sync_id of 0 means the row has none yet, so "id" is written only for nonzero
                // values.
                int syncId = getInt("sync_id");
                if (syncId != 0)
                    challengeJSONObject.put("id", syncId);
                jsonArray.put(challengeJSONObject);
            }
        } catch (JSONException e) {
            // The JSONException is wrapped unchecked, so callers see a RuntimeException, not a
            // declared exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject object) throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        values.put("name", object.optString("name"));
        values.put("category", object.optInt("category"));
        values.put("status", object.optInt("status"));
        values.put("progress", object.optInt("progress"));
        values.put("duration", object.optInt("duration"));
        values.put("started_at", object.optLong("started_at"));
        // optDouble gives NaN, not 0, when "value" is missing or not numeric, unlike the optInt
        // and optLong fields above.
        values.put("value", object.optDouble("value"));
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

    /**
     * Codes start at 1, so a status of 0, which optInt gives for a missing key, matches no
     * constant.
     */
    public static enum STATUS {
        NEW(1),
        ACCEPTED(2),
        DECLINED(3),
        FAILED(4),
        SUCCEEDED(5),
        EXPIRED(6);

        private final int value;

        private STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * As with STATUS, codes start at 1; a stored category is checked against STEPS.getValue() or
     * CALORIES.getValue().
     */
    public static enum CATEGORY {
        STEPS(1),
        CALORIES(2);

        private final int value;

        private CATEGORY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
