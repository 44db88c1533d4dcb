package me.dorrorix.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.dorrorix.R;
import me.dorrorix.provider.client.IAuthenticatorActivity;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.util.CustomToast;
import me.dorrorix.util.MetricsHelper;

/**
 * Activity which displays a login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity implements IAuthenticatorActivity {
    private static final String TAG = "AuthenticatorActivity";

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    protected boolean mRequestNewAccount = false;

    private Boolean mConfirmCredentials = false;
    private AccountManager mAccountManager;
    private final Handler mHandler = new Handler();
    private Thread mAuthThread;
    private String mAuthtoken;
    private String mAuthtokenType;
    private EditText mUsernameEdit;
    private EditText mPasswordEdit;
    private TextView mMessage;
    private String mPassword;
    private String mUsername;
    private View mMessageBubble;

    private enum MESSAGE_COLOR {
        RED, YELLOW, WHITE
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mAccountManager = AccountManager.get(this);

        final Intent intent = getIntent();
        mUsername = intent.getStringExtra(PARAM_USERNAME);
        mAuthtokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
        // With no username extra, this is a new account and the typed username is used. Otherwise
        // the username given in the intent is kept and the edit field is only read back at login
        // when an account is new.
        mRequestNewAccount = mUsername == null;
        mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.login_activity);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_alert);

        mMessage = (TextView) findViewById(R.id.message);
        mUsernameEdit = (EditText) findViewById(R.id.username_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mMessageBubble = findViewById(R.id.message_bubble);

        mUsernameEdit.setText(mUsername);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Every dialog id gets this progress dialog. Only id 0 is used, through showProgress and
    	// hideProgress.
    	ProgressDialog dialog = new ProgressDialog(this);
    	dialog.setMessage(getText(R.string.ui_activity_authenticating));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling stops the background login and closes the screen, but only once a
                // login thread has been started.
                if (mAuthThread != null) {
                    mAuthThread.interrupt();
                    finish();
                }
            }
        });
        return dialog;
    }

    /**
	 * Handles onClick event on the Submit button. Sends username/password to
	 * the server for authentication.
	 *
	 * @param view
	 *            The Submit button for which this method is invoked
	 */
	public void handleLogin(View view) {
		if (mRequestNewAccount) {
			mUsername = mUsernameEdit.getText().toString();
		}
		mPassword = mPasswordEdit.getText().toString();
		// If either field is empty, no request is sent and a yellow hint names what is missing.
		if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
			showMessage(getMessage(), MESSAGE_COLOR.YELLOW);
        } else {
			// Show a progress dialog, and kick off a background task to perform
			// the user login attempt.
			showProgress();
			// The handler is created on this activity's thread and passed along so the result can
			// come back through onAuthenticationResult.
			mAuthThread = NetworkUtilities.attemptAuth(mUsername, mPassword, mHandler, AuthenticatorActivity.this);
		}
	}

    /**
     * Called when response is received from the server for confirm credentials
     * request. See onAuthenticationResult(). Sets the
     * AccountAuthenticatorResult which is sent back to the caller.
     * 
     * @param result
     *            the confirmCredentials result.
     */
    protected void finishConfirmCredentials(boolean result) {
        // The account type "me.dorrorix" must match the type used in finishLogin, or a different
        // account is addressed.
        final Account account = new Account(mUsername, "me.dorrorix");
        mAccountManager.setPassword(account, mPassword);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called when response is received from the server for authentication
     * request. See onAuthenticationResult(). Sets the
     * AccountAuthenticatorResult which is sent back to the caller. Also stores
     * the password in AccountManager for this account.
     */
    protected void finishLogin() {
        final Account account = new Account(mUsername, "me.dorrorix");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The signed-in name is kept in the default preferences under "account_name" for other
        // parts of the app.
        prefs.edit().putString("account_name", mUsername).commit();
        
        if (mRequestNewAccount) {
            // Only a new account is added, with sync turned on. An existing account just gets its
            // stored password replaced.
            mAccountManager.addAccountExplicitly(account, mPassword, null);
            // Enable automatic sync for this account.
            ContentResolver.setSyncAutomatically(account, "me.dorrorix.provider", true);
        } else {
            mAccountManager.setPassword(account, mPassword);
        }
        final Intent intent = new Intent();
        // The auth token returned is the password itself. It is put into the result only when the
        // caller asked for the "me.dorrorix" token type.
        mAuthtoken = mPassword;
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "me.dorrorix");
        if (mAuthtokenType != null && mAuthtokenType.equals("me.dorrorix")) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
        }
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
        
        // The toast uses the application context, so it is still shown after this activity has
        // finished.
        CustomToast.makeText(getApplicationContext(), R.string.sign_in_successful_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the progress UI for a lengthy operation.
     */
    protected void hideProgress() {
        dismissDialog(0);
    }

    /**
     * Callback which receives the authentication result from the background
     * thread.
     * 
     * @param result
     *            Was the authentication successful?
     */
    @Override
    public void onAuthenticationResult(boolean result) {
        // The progress dialog is dismissed first, whatever the outcome.
        hideProgress();
        if (result) {
            if (!mConfirmCredentials) {
                finishLogin();
            } else {
                // In confirm-credentials mode a successful check stores the password and reports
                // true instead of creating or updating the account.
                finishConfirmCredentials(true);
            }
        } else if (mRequestNewAccount) {
			showMessage(getText(R.string.login_activity_loginfail_text_both),
					MESSAGE_COLOR.RED);
        } else {
			showMessage(getText(R.string.login_activity_loginfail_text_pwonly),
					MESSAGE_COLOR.RED);
        }
    }

    /**
     * Returns the message telling which credentials are missing.
     */
    private CharSequence getMessage() {
        getString(R.string.label);
        if (TextUtils.isEmpty(mUsername) && TextUtils.isEmpty(mPassword)) {
        	// If both username and password are empty
            return getText(R.string.login_activity_user_name_and_password_missing);
        }
        if (TextUtils.isEmpty(mUsername)) {
        	// If username is empty
            return getText(R.string.login_activity_user_name_missing);
        }
        if (TextUtils.isEmpty(mPassword)) {
        	// If password is empty
            return getText(R.string.login_activity_loginfail_text_pwmissing);            
        }
        return null;
    }

    /**
     * Shows the progress UI for a lengthy operation.
     */
    protected void showProgress() {
        showDialog(0);
    }

    /*
     * Displays a message in a bubble styled according to the given color.
     */
    private void showMessage(final CharSequence msg, MESSAGE_COLOR messageBgColor) {
        switch (messageBgColor) {
        case RED:
            mMessageBubble.setBackgroundResource(R.drawable.bubble_red_arrow_left);
            mMessage.setTextColor(Color.WHITE);
            break;
        case YELLOW:
            mMessageBubble.setBackgroundResource(R.drawable.bubble_yellow_arrow_left);
            mMessage.setTextColor(Color.rgb(5, 124, 181));
            break;
        case WHITE:
            mMessageBubble.setBackgroundResource(R.drawable.bubble_gray_arrow_left);
            mMessage.setTextColor(Color.rgb(5, 124, 181));
            break;
        default:
            break;
        }
        // The bubble gets 10dp of padding on every side, with 4dp more at the bottom.
        int padding = (int) MetricsHelper.dpToPx(10);
        mMessageBubble.setPadding(padding, padding, padding, padding + (int) MetricsHelper.dpToPx(4));

        mMessage.setText(msg);
    }
}
