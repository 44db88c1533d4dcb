package me.dorrorix.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * The class to handle authentication & requests related to Facebook.
 * <p>
 * The access token and its expiry are kept in shared preferences.
 */
public abstract class FacebookClient {
    
    /**
     * The class-wide logging tag
     */
	static private final String TAG = FacebookClient.class.getSimpleName();
    
    /**
     * The Facebook SDK instance
     */
	private final Facebook facebook;
    /**
     * Created on the first request() call and reused afterwards.
     */
    private AsyncFacebookRunner runner;
	private final Activity activity;

	private final SharedPreferences preferences;
    
    /**
     * Creates a client that uses the default shared preferences.
     *
     * @param context the activity used for authorization
     */
	public FacebookClient(Activity context) {
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		this.activity = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public FacebookClient(Activity context, SharedPreferences preferences) {
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		this.activity = context;
		this.preferences = preferences;
	}

	/**
	 * Signs into Facebook. If the user is already authorized, then
	 * {@link #onSignInComplete()} will be called in the same thread.
	 *
	 * @see #signIn(boolean)
	 */
	public void signIn() {
		signIn(false);
	}

    /**
     * Signs into Facebook. If the user is already authorized, then
     * {@link #onSignInComplete()} is called, in a new thread if requested.
     *
     * @param mayUseApiRequest if true, {@link #onSignInComplete()} is called in a new thread
     */
    public void signIn(boolean mayUseApiRequest) {
        
        // Restores the stored session before checking validity, so a previous sign-in skips the
        // dialog.
        String token = preferences.getString("facebook_access_token", null);
		if (token != null)
			facebook.setAccessToken(token);

		// A stored 0 means no expiry was saved, so the SDK default is kept.
		long expiry = preferences.getLong("facebook_access_expires", 0);
		if (expiry != 0)
			facebook.setAccessExpires(expiry);

		if (!facebook.isSessionValid()) {
			// The dialog result arrives through authorizeCallback, which the owning activity must
			// forward from onActivityResult.
			facebook.authorize(activity, new Facebook.DialogListener() {
				public void onComplete(Bundle bundle) {
					// The token is saved before the callback, so later signIn calls find the
					// session.
					preferences.edit().putString("facebook_access_token", facebook.getAccessToken()).putLong("facebook_access_expires",
							facebook.getAccessExpires()).commit();
					onSignInComplete();
				}

				/**
				 * Called when a Facebook call results in an error.
				 * 
				 * @param e
				 *            the error
				 */
				public void onFacebookError(FacebookError e) {
					// Errors and cancellation only log or do nothing; onSignInComplete is not
					// called in those cases.
					Log.d(TAG, "FacebookError", e);
				}

				/**
				 * User canceled the dialog.
				 */
				public void onCancel() {
				}

				/**
				 * Called when a dialog encounters an error.
				 * 
				 * @param e
				 *            the error
				 */
				public void onError(DialogError e) {
				}
			});
		} else {
			// Runs on a new thread so that onSignInComplete can make blocking API requests off the
			// caller's thread.
			if (mayUseApiRequest) {
				Thread signInCompleteCaller = new Thread(new Runnable() {
					public void run() {
						onSignInComplete();
					}
				});
				signInCompleteCaller.start();
			} else {
				onSignInComplete();
			}
		}
    }

	/**
	 * Called when the Facebook sign-in is complete (with or without an previous
	 * sign-in).
	 */
    abstract protected void onSignInComplete();

    /**
     * Makes an asynchronous graph API request to Facebook.
     * {@link AsyncFacebookRunner.RequestListener#onComplete(String, Object)}
     * is run in a separate thread.
     *
     * @param graphPath the graph path to call
     * @param listener the request listener
     */
    public void request(String graphPath, final AsyncFacebookRunner.RequestListener listener) {
        // The runner is created on first use and shared by later requests on this client.
        if (runner == null) {
            runner = new AsyncFacebookRunner(facebook);
        }
        runner.request(graphPath, listener);
    }

	/**
	 * Must receive the activity's onActivityResult arguments for authorize() to complete.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
}
