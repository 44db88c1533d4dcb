/*
 * Gives the journal table its content URI, MIME types and helpers for item URIs, on the main
 * provider authority. It extends the plain Model, so it has no JSON conversion or sync id
 * handling.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.tracking.provider.sync.IJournal;

/**
 * Model for the journal table.
 */
public class Journal extends Model implements IJournal {

    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath("journal").build();

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix."
            + "journal";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix."
            + "journal";

    public static String getId(Uri uri) {
        // Returns the id segment, e.g. "5" for .../journal/5; throws if the URI has no id.
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    @Override
    public String tableName() {
        return "journal";
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

}
