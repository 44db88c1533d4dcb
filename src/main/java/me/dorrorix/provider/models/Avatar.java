/*
 * Converts rows of the avatars table, a user id plus integer codes for each appearance part,
 * between the content provider and JSON. Typed getters read single columns from the cursor's
 * current row. Export writes one JSON object for each remaining cursor row. Import builds
 * ContentValues from a JSON object and then merges in what the superclass adds. The stored column
 * "sex" appears in JSON as "gender" in both directions, so renaming either side means changing
 * both methods.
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

public class Avatar extends SyncedModel implements DorrorixContract.AvatarsColumns {

    private static final String PATH_AVATARS = "avatars";

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix." + PATH_AVATARS;

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix." + PATH_AVATARS;

    public static final String INDEX_URI = "/" + PATH_AVATARS;

    public static final String MODEL_NAME = "avatar";

    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon()
            .appendPath(PATH_AVATARS)
            .build();

    /**
     * Returns the second path segment, which is the id for a URI made by buildUri. A URI with
     * fewer than two segments throws IndexOutOfBoundsException.
     */
    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
    
    public static Uri buildUri(String avatarId) {
        return CONTENT_URI.buildUpon().appendPath(avatarId).build();
    }

    /**
     * Reads from whichever row the cursor currently points at, so the cursor must first be moved
     * onto a row. The same holds for every getter below.
     */
    public int getUserId() {
        return getInt("user_id");
    }

    public int getGender() {
        return getInt("sex");
    }

    public int getBackground() {
        return getInt("background");
    }

    public int getSkin() {
        return getInt("skin");
    }

    public int getSkinAcc() {
        return getInt("skin_acc");
    }

    public int getClothes() {
        return getInt("clothes");
    }

    public int getHair() {
        return getInt("hair");
    }

    public int getHairAcc() {
        return getInt("hair_acc");
    }

    public int getEyes() {
        return getInt("eyes");
    }

    public int getEyesAcc() {
        return getInt("eyes_acc");
    }

    public int getMouth() {
        return getInt("mouth");
    }

    public int getNose() {
        return getInt("nose");
    }


    @Override
    public String tableName() {
        return PATH_AVATARS;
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
    public void toJSONObject(JSONArray jsonArray) throws Model.NullCursorException {
        if (cursor == null)
            throw new Model.NullCursorException();
        try {
            while (moveToNext()) {
                JSONObject avatarJSONObject = new JSONObject();
                avatarJSONObject.put("_id", getInt("_id"));
                // user_id is exported as stored, with no translation to a sync id, unlike
                // ChallengeUser, which translates its user_id.
                avatarJSONObject.put("user_id", getInt("user_id"));
                avatarJSONObject.put("gender", getInt("sex"));
                avatarJSONObject.put("background", getInt("background"));
                avatarJSONObject.put("skin", getInt("skin"));
                avatarJSONObject.put("skin_acc", getInt("skin_acc"));
                avatarJSONObject.put("clothes", getInt("clothes"));
                avatarJSONObject.put("hair", getInt("hair"));
                avatarJSONObject.put("hair_acc", getInt("hair_acc"));
                avatarJSONObject.put("eyes", getInt("eyes"));
                avatarJSONObject.put("eyes_acc", getInt("eyes_acc"));
                avatarJSONObject.put("mouth", getInt("mouth"));
                avatarJSONObject.put("nose", getInt("nose"));
                // Only rows with a nonzero sync_id get an "id" key; a value of 0 is treated as not
                // yet synced.
                int syncId = getInt("sync_id");
                if (syncId != 0)
                    avatarJSONObject.put("id", syncId);
                jsonArray.put(avatarJSONObject);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject object) throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        // optInt yields 0 for a missing or non-numeric key, so a partial object stores 0 for each
        // absent part instead of failing.
        values.put("user_id", object.optInt("user_id"));
        values.put("sex", object.optInt("gender"));
        values.put("background", object.optInt("background"));
        values.put("skin", object.optInt("skin"));
        values.put("skin_acc", object.optInt("skin_acc"));
        values.put("clothes", object.optInt("clothes"));
        values.put("hair", object.optInt("hair"));
        values.put("hair_acc", object.optInt("hair_acc"));
        values.put("eyes", object.optInt("eyes"));
        values.put("eyes_acc", object.optInt("eyes_acc"));
        values.put("mouth", object.optInt("mouth"));
        values.put("nose", object.optInt("nose"));
        // putAll runs last, so any key the superclass also sets replaces the value put above.
        values.putAll(super.buildContentValues(object));
        return values;
    }

    @Override
    public String modelName() {
        return MODEL_NAME;
    }

    @Override
    public String indexUri() {
        return INDEX_URI;
    }

}
