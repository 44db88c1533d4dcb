/*
 * Offers three ways in: the own-account login in AuthenticatorActivity, Facebook sign-in through
 * the FacebookClient made by createFacebookClient, and registration. The two sign-in routes first
 * check for a network connection and otherwise show an alert. For Facebook, a progress dialog is
 * shown and the client signs in; on completion the stored access token is posted to the server. A
 * non-empty reply stores the returned email as the account name and registers or updates the
 * Android account before finishing, and any other outcome hides the progress and shows a failure
 * alert on the UI thread.
 */
package me.dorrorix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

import me.dorrorix.authenticator.AuthenticatorActivity;
import me.dorrorix.facebook.FacebookActivity;
import me.dorrorix.facebook.FacebookClient;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.util.CustomToast;
import me.dorrorix.util.ServiceStatus;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lets the user choose the method how he wants to sign in to the application.
 * 
 */
public class LoginActivity extends FacebookActivity {

	/**
	 * Lets the user sign in with a Dorrorix account or Facebook, or create a new account.
	 */
	private static final String TAG = LoginActivity.class.getSimpleName();

	/** Id number of the progress dialog. */
	private static final int DIALOG_PROGRESS_ID = 0;

	/** Instance of Android account manager. */
	private AccountManager accountManager;

	/** Instance of default shared preferences. */
	private SharedPreferences preferences;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_login_activity);

		accountManager = AccountManager.get(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Button signInWithDorrorixButton = (Button) findViewById(R.id.sign_in_with_dorrorix);
		signInWithDorrorixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ServiceStatus.isNetworkConnected(LoginActivity.this)) {
					startActivity(new Intent(LoginActivity.this, AuthenticatorActivity.class));
					// Finishing removes this screen, so Back from the login screen does not return
					// here.
					finish();
				} else {
					showNetworkUnavailableAlert();
				}
			}
		});

		Button signInWithFacebookButton = (Button) findViewById(R.id.sign_in_with_facebook);
		signInWithFacebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ServiceStatus.isNetworkConnected(LoginActivity.this)) {
					// The progress dialog stays up until signInWithAccessToken hides it on success
					// or failure.
					setProgressVisible(true);
					getFacebookClient().signIn(true);
				} else {
					showNetworkUnavailableAlert();
				}
			}
		});

		Button createDorrorixAccountButton = (Button) findViewById(R.id.create_dorrorix_account);
		createDorrorixAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen stays open, so returning from registration comes back here.
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
	}

	/**
	 * The anonymous subclass hooks sign-in completion so the Facebook token is then exchanged with
	 * the server.
	 */
	protected FacebookClient createFacebookClient() {
		return new FacebookClient(this, preferences) {
			@Override
			protected void onSignInComplete() {
				signInWithAccessToken();
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Only DIALOG_PROGRESS_ID builds a dialog; any other id yields null.
		switch (id) {
		case DIALOG_PROGRESS_ID:
			final ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getText(R.string.ui_activity_authenticating));
			loadingDialog.setIndeterminate(true);
			// Not cancelable, so it closes only through setProgressVisible(false).
			loadingDialog.setCancelable(false);
			dialog = loadingDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Hiding uses dismissDialog, so each call with false must follow a call with true.
	 */
	protected void setProgressVisible(boolean visible) {
		if (visible) {
			showDialog(DIALOG_PROGRESS_ID);
		} else {
			dismissDialog(DIALOG_PROGRESS_ID);
		}
	}

	private void showNetworkUnavailableAlert() {
		(new AlertDialog.Builder(this)).setMessage(R.string.cannot_sign_in_network_unavailable)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void signInWithAccessToken() {
		try {
			// The request body is a one-element JSON array holding {"token": accessToken}.
			String accessToken = preferences.getString("facebook_access_token", null);
			JSONObject token = new JSONObject();
			token.put("token", accessToken);
			JSONArray tokenArray = new JSONArray();
			tokenArray.put(token);
			JSONArray responseArray = NetworkUtilities.postJSONObjects(
					"https://dorrorix-server.example/dorrorix/users/sign_in_with_facebook.json", null, null, tokenArray, this);
			// An empty reply array counts as failure and falls through to the alert; otherwise the
			// first object's "email" names the account.
			if (responseArray.length() > 0) {
				JSONObject response = responseArray.getJSONObject(0);
				preferences.edit()
						.putString("account_name",
								response.getString("email")).commit();
				Account account = new Account(response.getString("email"),
						"me.dorrorix");
				// addAccountExplicitly returns false when the account cannot be added, e.g. when
				// it already exists; the token then replaces its password, and automatic sync is
				// enabled only for a newly added account.
				if (accountManager.addAccountExplicitly(account,
						accessToken,
						null)) {
					ContentResolver.setSyncAutomatically(account,
							"me.dorrorix.provider",
							true);
				} else {
					accountManager.setPassword(account, accessToken);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setProgressVisible(false);
						finish();
						// The toast uses the application context because the activity has just
						// been finished.
						CustomToast.makeText(LoginActivity.this.getApplicationContext(),
								R.string.sign_in_successful_toast, Toast.LENGTH_SHORT).show();
					}
				});
				// Returning here skips the failure alert below.
				return;
			}
		} catch (ClientProtocolException cpe) {
			// falls through to the failure alert below
		} catch (IOException | JSONException ioe) {
			// falls through to the failure alert below
		}
		// Reached on an empty reply or on any caught exception.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setProgressVisible(false);
				new AlertDialog.Builder(LoginActivity.this)
						.setMessage(R.string.sign_in_failed)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});
	}

}
