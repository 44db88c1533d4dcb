// Stand-in for the Facebook SDK's legacy API (com.facebook.android), written from the project's
// calls. A sign-in service is not rebuilt: there is no network and no dialog.
//
// Who signs in is set only by a test's own call or by the run, through the static
// Facebook.setUser(accessToken, id, name, friends); setUser(null, 0, null, null) restores the
// default, in which authorize() answers DialogListener.onCancel(). With a user set, authorize()
// takes that user's access token (no expiry) and answers onComplete. Graph requests answer for
// that user: "me" gives {"id":"<id>","name":"<name>"}, "me/friends" gives
// {"data":[{"id":"<id>","name":"<name>"},...]}; a session whose token is not the user's, or any
// other path, gets a FacebookError.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static String userToken;
	private static long userId;
	private static String userName;
	private static Map<Long, String> userFriends = new LinkedHashMap<Long, String>();

	private String accessToken;
	private long accessExpires;

	/**
	 * Sets the user that signs in and that graph requests answer for, with the friends (id to
	 * name, in order) of "me/friends". A null token makes sign-in cancel, as by default.
	 */
	public static synchronized void setUser(String accessToken, long id, String name, Map<Long, String> friends) {
		userToken = accessToken;
		userId = id;
		userName = name;
		userFriends = friends == null ? new LinkedHashMap<Long, String>() : new LinkedHashMap<Long, String>(friends);
	}

	/**
	 * The app id is ignored and may be null here; the Facebook SDK throws IllegalArgumentException
	 * for a null one.
	 */
	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, DialogListener listener) {
		String token;
		synchronized (Facebook.class) {
			token = userToken;
		}
		if (token == null) {
			listener.onCancel();
			return;
		}
		accessToken = token;
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/** authorize() answers at once, so no activity result is left to deliver. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Answers a graph request of this session, for AsyncFacebookRunner. */
	String request(String graphPath) {
		synchronized (Facebook.class) {
			// Errors are thrown here as FacebookError; the SDK's request returns the error
			// response as text, and parsing it throws.
			if (userToken == null || !userToken.equals(accessToken))
				throw new FacebookError("Invalid OAuth access token.");
			try {
				if (graphPath.equals("me"))
					return person(userId, userName).toString();
				if (graphPath.equals("me/friends")) {
					JSONArray data = new JSONArray();
					for (Map.Entry<Long, String> friend : userFriends.entrySet())
						data.put(person(friend.getKey(), friend.getValue()));
					return new JSONObject().put("data", data).toString();
				}
			} catch (JSONException e) {
				throw new FacebookError(e.getMessage());
			}
			throw new FacebookError("Unknown path: " + graphPath);
		}
	}

	private static JSONObject person(long id, String name) throws JSONException {
		return new JSONObject().put("id", String.valueOf(id)).put("name", name);
	}
}
