/*
 * Describes one restricted area (a point given by longitude and latitude with a radius, a Wi-Fi
 * access point MAC and a description) and stores it through the content provider under the
 * restricted_areas path. saveAreaToDb chooses between insert and update from the id field. The
 * static getId and buildUri convert between a row id and its item URI.
 */
package me.dorrorix.tracking.provider.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import me.dorrorix.tracking.provider.ActivityContract;

public class RestrictedArea  implements ActivityContract.RestrictedAreaColumns, BaseColumns {

    private static final String PATH_RESTRICTED_AREAS = "restricted_areas";

    /**
     * Collection URI for all areas; buildUri appends a row id to it to address a single area.
     */
    public static final Uri CONTENT_URI = ActivityContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_RESTRICTED_AREAS).build();

    /**
     * MIME types for the area collection and for a single area, following the Android cursor
     * dir/item convention.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dorrorix.restricted_areas";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dorrorix.restricted_areas";

    private Double longitude;

    private Double latitude;

    private int radius;

    private String wifi_mac;

    private String description;

    private int id;

    /**
     * The object longitude.
     *
     * @return Longitude.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * The object latitude.
     *
     * @return Latitude.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * The object radius.
     *
     * @return Radius.
     */
    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Access point MAC.
     *
     * @return Mac.
     */
    public String getWifi_mac() {
        return wifi_mac;
    }

    public void setWifi_mac(String wifi_mac) {
        this.wifi_mac = wifi_mac;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the row id. When id is 0 the row is inserted and the new id is parsed from the
     * returned URI; otherwise the row with that id is updated with all five columns. The id field
     * itself is not changed here, so the caller has to pass the result to setId, or a later save
     * inserts a second row.
     */
    public int saveAreaToDb(ContentResolver contentResolver) {
        int resultId;
        ContentValues cv = new ContentValues();
        cv.put("longitude", getLongitude());
        cv.put("latitude", getLatitude());
        cv.put("radius", getRadius());
        cv.put("wifi_mac", getWifi_mac());
        cv.put("description", getDescription());

        if (getId() == 0) {
            Uri uri = contentResolver.insert(RestrictedArea.CONTENT_URI, cv);
            resultId = Integer.parseInt(RestrictedArea.getId(uri));
        }
        else {
            contentResolver.update(RestrictedArea.buildUri(Integer.toString(getId())), cv, null, null);
            resultId = getId();
        }

        return resultId;
    }

    /**
     * Takes path segment 1 as the id, which matches a URI like restricted_areas/7 when the base
     * URI has no path of its own. A URI without that segment makes get throw.
     */
    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String Id) {
        return CONTENT_URI.buildUpon().appendPath(Id).build();
    }
}
