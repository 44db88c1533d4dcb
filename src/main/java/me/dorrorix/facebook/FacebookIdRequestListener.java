package me.dorrorix.facebook;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.util.Log;

import me.dorrorix.provider.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request listener to get the user's ID from Facebook.
 *
 */
public class FacebookIdRequestListener extends FacebookRequestListener {
    
    /**
     * The class-wide logging tag
     */
	private static final String TAG = FacebookIdRequestListener.class.getSimpleName();

	private final SharedPreferences preferences;
    
    /**
     * The content resolver used to load and save the user
     */
    private final ContentResolver resolver;

    /**
     * The default constructor
     *
     * @param preferences the settings holding the account name
     * @param resolver the content resolver
     */
    public FacebookIdRequestListener(SharedPreferences preferences, ContentResolver resolver) {
		this.preferences = preferences;
		this.resolver = resolver;
	}

	/**
     * Retrieves the Facebook ID from the response and stores it for the current user.
     *
     * @param response the string response
     * @param state this is not used
     */
    @Override
    public void onComplete(String response, Object state) {
        // Nothing is stored unless an account name is set and a current user exists.
        try {
			String accountName = preferences.getString("account_name", null);
			if (accountName != null) {
				User myUser = User.getCurrentUser(preferences, resolver, new String[] { "facebook_id" });
				if (myUser != null) {
					// optLong yields 0 when "id" is missing or not a number, so 0 is treated as no
					// ID.
					long facebookId = new JSONObject(response).optLong("id");
					// Writes only when the ID differs, which avoids a save on every response.
					if (facebookId != 0  && facebookId != myUser.getFacebookId()) {
						myUser.set("facebook_id", Long.valueOf(facebookId));
						myUser.save(resolver);
						Log.d(TAG, "Facebook ID (" + facebookId + ") saved");
					} else {
						Log.d(TAG, "Facebook ID (" + facebookId + ") unchanged");
					}
					// Reached on both branches, so the user is always closed once obtained.
					myUser.close();
	            }
			}
        } catch (JSONException e) {
            Log.d(TAG, "JSONException", e);
        }
    }
}
