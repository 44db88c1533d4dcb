/*
 * Answers the AccountManager for "me.dorrorix" accounts. Every request that needs the user is
 * turned by activityBundle into an Intent for AuthenticatorActivity, carrying the caller's
 * response. getAuthToken first tries the stored password with NetworkUtilities.authenticate and
 * falls back to that intent only when the password is missing or refused. Feature queries are
 * always answered false, and property editing is not offered.
 */
package me.dorrorix.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.dorrorix.provider.client.NetworkUtilities;

/**
 * Authenticator of "me.dorrorix" accounts. The auth token is the account's password (or the
 * Facebook token it was created with) once the server accepts it; otherwise the caller gets
 * AuthenticatorActivity to sign in again.
 */
public class Authenticator extends AbstractAccountAuthenticator {
	private final Context mContext;

	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		// Only the requested token type goes to AuthenticatorActivity; the account type, required
		// features and options are not passed on.
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		return activityBundle(intent, response);
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_CONFIRMCREDENTIALS, true);
		return activityBundle(intent, response);
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Property editing throws instead of returning a bundle.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		// Any other token type gets a bundle holding only an error message, with no intent and no
		// exception.
		if (!authTokenType.equals("me.dorrorix")) {
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return result;
		}
		final String password = AccountManager.get(mContext).getPassword(account);
		// The null check runs first, so authenticate is only called when a password is stored for
		// the account.
		if (password != null && NetworkUtilities.authenticate(account.name, password, null, mContext)) {
			// The account name and type are returned with the token in AccountManager's result
			// keys.
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, "me.dorrorix");
			result.putString(AccountManager.KEY_AUTHTOKEN, password);
			return result;
		}
		// The password is missing or refused: the user signs in again.
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		return activityBundle(intent, response);
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		final Bundle result = new Bundle();
		// No feature is claimed, so the answer is false for any features asked.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		return activityBundle(intent, response);
	}

	/**
	 * Builds the bundle AccountManager expects when the user must act. The response travels inside
	 * the intent so the started activity can report back, and the bundle holds only that intent
	 * under KEY_INTENT.
	 */
	private Bundle activityBundle(Intent intent, AccountAuthenticatorResponse response) {
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
}
