/*
 * Collects an email, username, password and confirmation, checks them locally, and posts them as
 * JSON to the users endpoint. Clicking register calls registerUser, which copies the fields and
 * runs both checks. Each check writes its feedback into its own message bubble. Only when both
 * pass does registerUser wrap the fields and start RegisterUserTask. The task shows a progress
 * dialog and posts on a background thread. Back on the UI thread it reports a generic error, the
 * server's field errors, or success, and it finishes the activity only on success. The dialog is
 * also kept in mProgressDialog so onDestroy can dismiss it.
 */
package me.dorrorix;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Pattern;

import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.util.CustomToast;
import me.dorrorix.util.JSONUtils;
import me.dorrorix.util.MetricsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which displays registration screen to the user.
 */
public class RegisterActivity extends Activity {

	private static final String TAG = RegisterActivity.class.getSimpleName();
	
	public final static String PARAM_USERNAME = "username";
	public final static String PARAM_PASSWORD = "password";
	public final static String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	public final static String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
	
	public final static String REGISTER_URI = "https://dorrorix-server.example/dorrorix/users.json";

	private final Boolean mConfirmCredentials = false;
	/**
	 * Copied from the edit fields on each register click, before validation reads them.
	 */
	private String mPassword;
	private String mEmail;
	private String mUsername;
	private String mPasswordConfirmation;
	
	/**
	 * Two bubble and text pairs: the first reports on email and username, the second on the
	 * passwords.
	 */
	private TextView mMessage;
	private View mMessageBubble;
	private TextView mPasswordMessage;
	private View mPasswordMessageBubble;
	private EditText mEmailEdit;
	private EditText mUsernameEdit;
	private EditText mPasswordEdit;
	private EditText mPasswordConfirmationEdit;
	private String mAuthtoken;
	private String mAuthtokenType;

	/** UI handler. */
	private final Handler mHandler = new Handler();

	/** AccountManager instance. */
	private AccountManager mAccountManager;

	/** Authenticator thread. */
	private Thread mAuthThread;

	/** Progress dialog of the running registration request. */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.register_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_alert);
		mMessage = (TextView) findViewById(R.id.message);
		mMessageBubble = (View) findViewById(R.id.message_bubble);
		
		mPasswordMessage = (TextView) findViewById(R.id.password_message);
		mPasswordMessageBubble = (View) findViewById(R.id.password_message_bubble);

		mEmailEdit = (EditText) findViewById(R.id.email_edit);
		
		mUsernameEdit = (EditText) findViewById(R.id.username_edit);
		
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		mPasswordConfirmationEdit  = (EditText) findViewById(R.id.password_confirm_edit);
		Button registerButton = (Button) findViewById(R.id.register_button);
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					registerUser();
				} catch (JSONException e) {
					// A JSONException while building the request is only printed. No request is
					// sent, and the validation messages already shown stay on screen.
					e.printStackTrace();
				}
			}
		});
	}

	private void registerUser() throws JSONException {
		mEmail = mEmailEdit.getText().toString();
		mUsername = mUsernameEdit.getText().toString();
		mPassword = mPasswordEdit .getText().toString();
		mPasswordConfirmation = mPasswordConfirmationEdit.getText().toString();
		
		// Both checks run before the && is evaluated, so both bubbles are updated on every click
		// even when the first check fails.
		Boolean emailNameCheck = checkEmailAdressAndUsername();
		Boolean passwordCheck = checkPasswords();
		
		if (emailNameCheck && passwordCheck) {
			// The body is an array holding one object of the form {"user": {username, email,
			// password, password_confirmation}}.
			JSONObject user = new JSONObject();
			user.put("username", mUsername);
			user.put("email", mEmail);
			user.put("password", mPassword);
			user.put("password_confirmation", mPasswordConfirmation);
			
			JSONObject userEncapsulation = new JSONObject();
			userEncapsulation.put("user", user);
			
			JSONArray request  = new JSONArray();
			request.put(userEncapsulation);
			
			RegisterUserTask registerUserTask = new RegisterUserTask();
			// execute runs the network post off the UI thread.
			registerUserTask.execute(request);
		}
	}
	
	/**
	 * Reports only the first problem found, checked in this order: both fields empty, email empty,
	 * username empty, email not matching the pattern, username shorter than 5. For example, "abcd"
	 * with a valid email fails on length.
	 */
	private Boolean checkEmailAdressAndUsername() {
		if (mEmail.length() == 0 && mUsername.length() ==0) {
			showMessage("Please fill email address and name.", MESSAGE_COLOR.YELLOW, mMessageBubble, mMessage);
			return false;
		} 
		else if (mEmail.length() == 0) {
			showMessage("Please fill email address.", MESSAGE_COLOR.YELLOW, mMessageBubble, mMessage);
			return false;
		} 
		else if(mUsername.length() ==0) {
			showMessage("Please fill email username.", MESSAGE_COLOR.YELLOW, mMessageBubble, mMessage);
			return false;
		} 
		else {		
			Pattern emailRegex = Patterns.EMAIL_ADDRESS;
			// matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, not just a part
			// of it.
			if(!emailRegex.matcher(mEmail).matches()) {
				showMessage("The email adress is incorect.", MESSAGE_COLOR.YELLOW, mMessageBubble, mMessage);
				return false;
			}
			
			else if (mUsername.length() <5) {
				showMessage("The name must have at least 5 characters.", MESSAGE_COLOR.YELLOW, mMessageBubble, mMessage);
				return false;
			}
			showMessage("The email address and name seems to be correct.", MESSAGE_COLOR.WHITE, mMessageBubble, mMessage);
			return true;
		}
	}

	/**
	 * Checks run in this order: password empty, confirmation empty, password shorter than 6, then
	 * mismatch. Only the password's length is checked, and the equality test covers the
	 * confirmation. For example, "abc123" and "abc124" pass the length check but fail on equality.
	 */
	private Boolean checkPasswords() {
		if (mPassword.length() == 0) {
			showMessage("Please fill your password.", MESSAGE_COLOR.YELLOW, mPasswordMessageBubble, mPasswordMessage);
			return false;
		} 
		else if (mPasswordConfirmation.length() == 0) {
			showMessage("Please fill your password confirmation.", MESSAGE_COLOR.YELLOW, mPasswordMessageBubble, mPasswordMessage);
			return false;
		} 
		else if (mPassword.length() <6) {
			showMessage("The password must have at least 6 characters.", MESSAGE_COLOR.YELLOW, mPasswordMessageBubble, mPasswordMessage);
			return false;
		} 
		else if(!mPassword.equals(mPasswordConfirmation)) {
			showMessage("The given passwords are not the same. Please correct them.", MESSAGE_COLOR.YELLOW, mPasswordMessageBubble, mPasswordMessage);
			return false;
		}
		else {
			showMessage("The password seems to be correct.", MESSAGE_COLOR.WHITE, mPasswordMessageBubble, mPasswordMessage);
			return true;
		}
	}
	
	private class RegisterUserTask extends AsyncTask<JSONArray, Void, JSONObject> {
		/**
		 * Created when the task is constructed, which happens on the UI thread during the click.
		 */
		final ProgressDialog dialog = new ProgressDialog(RegisterActivity.this);
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage(getText(R.string.ui_activity_authenticating));
            dialog.setIndeterminate(true);
            // The user can dismiss the dialog, but nothing here cancels the task, so the post
            // still completes.
            dialog.setCancelable(true);
            dialog.show();
            mProgressDialog = dialog;
		}
		
		@Override
		protected JSONObject doInBackground(JSONArray... params) {
            JSONObject response = null;
            /*
             * postJSONObjects throws IOException, which cannot propagate out of doInBackground,
             * so it is caught here; its message may carry the server's JSON error response
             */
            try {
                response = NetworkUtilities.postJSONObjects(REGISTER_URI, null, null, params[0], getBaseContext()).getJSONObject(0);
            } catch (IOException e) {

                // If the message is absent or not valid JSON, response stays null and
                // onPostExecute shows the generic error.
                if(e.getMessage() != null) {
                    try {
                        response = new JSONObject(e.getMessage());
                    } catch (JSONException f) {}
                }

            } catch (Exception e) {}

            // Null after any other exception as well.
            return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			// Dismissed first, so the dialog closes on every outcome.
			dialog.dismiss();

            if(json == null) {
                CustomToast.makeText(getBaseContext(), "We are sorry, there has been an error.", Toast.LENGTH_LONG).show();
                return;
            }

			//check for errors
			if(json.has("errors")) {
                // errors maps each field name to an array of messages.
                JSONObject errors = json.optJSONObject("errors");
                StringBuilder sb = new StringBuilder();
                // Builds one sentence per field, in keys() order. For example, {"username":["has
                // already been taken"]} gives "Username has already been taken." A second field is
                // appended after a single space.
                for(Iterator<String> i = errors.keys(); i.hasNext();) {
                    String field = i.next();
                    if(sb.length() > 0)
                        sb.append(' ');
                    sb.append(Character.toUpperCase(field.charAt(0)) + field.substring(1)).append(' ');
                    sb.append(TextUtils.join(", ", JSONUtils.arrayToStringList(errors.optJSONArray(field))));
                    sb.append('.');
                }
                CustomToast.makeText(getBaseContext(), sb.toString(), Toast.LENGTH_LONG).show();
                return;
			}
			
			//registration went good and user is logged in so let's end our activity
			CustomToast.makeText(getBaseContext(), "Succesfully registered and logged in!.", Toast.LENGTH_LONG).show();
			
			// Reached only when the response has no "errors" key. Errors leave the form open for
			// correction.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed is dismissed here, so its window
		// is not leaked.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private enum MESSAGE_COLOR {RED, YELLOW, WHITE}
	/**
	 * Chooses the bubble background and text color from the level, then applies padding and the
	 * text.
	 */
	private void showMessage(final CharSequence msg, MESSAGE_COLOR messageColor, View messageBubble, TextView messageTextEdit) {
		switch (messageColor) {
		case RED:
			messageBubble.setBackgroundResource(R.drawable.bubble_red_arrow_left);
			messageTextEdit.setTextColor(0xffffffff);
			break;
		case YELLOW:
			messageBubble.setBackgroundResource(R.drawable.bubble_yellow_arrow_left);
			messageTextEdit.setTextColor(Color.rgb(5, 124, 181));
			break;
		case WHITE:
			messageBubble.setBackgroundResource(R.drawable.bubble_gray_arrow_left);
			messageTextEdit.setTextColor(Color.rgb(5, 124, 181));
			break;
		}
		// Padding is set after the background, because setting a background resource can replace
		// the view's padding with the drawable's. The result is 10dp on each side plus 4dp extra
		// at the bottom.
		int paddingOdDp = (int) MetricsHelper.dpToPx(10);
		messageBubble.setPadding(paddingOdDp, paddingOdDp, paddingOdDp, paddingOdDp + (int) MetricsHelper.dpToPx(4));
		messageTextEdit.setText(msg);
	}

}
