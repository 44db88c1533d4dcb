/*
 * Tests signing in with AuthenticatorActivity and getting tokens from Authenticator, against a
 * user made directly on the server replacement. A wrong password shows the combined failure
 * message and adds no account. The right password finishes the screen and adds the account with
 * its password and automatic sync. A missing password is reported at once without waiting.
 * getAuthToken returns the stored password while the server accepts it, and otherwise returns an
 * intent instead of a token.
 */
package me.dorrorix.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.widget.EditText;
import android.widget.TextView;

import me.dorrorix.R;
import me.dorrorix.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest extends ServerTest {

	@Test
	public void signInRefusesWrongPasswordThenAddsAccountWithSyncOn() throws Exception {
		// The user exists on the server only; no account is on the device yet.
		register("ann@example.org", "annie", "secret1");
		final AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username_edit)).setText("ann@example.org");
		((EditText) activity.findViewById(R.id.password_edit)).setText("wrong1");
		// The login handler is called directly with a null view.
		activity.handleLogin(null);
		final TextView message = (TextView) activity.findViewById(R.id.message);
		// The answer comes from background work, so the test waits, idling the main looper, until
		// the message is set.
		waitFor(() -> message.getText().length() > 0);
		assertEquals(activity.getText(R.string.login_activity_loginfail_text_both), message.getText());
		// A refused sign-in must leave no account behind.
		assertEquals(0, AccountManager.get(context).getAccountsByType("me.dorrorix").length);

		((EditText) activity.findViewById(R.id.password_edit)).setText("secret1");
		activity.handleLogin(null);
		// Success is seen as the screen finishing.
		waitFor(activity::isFinishing);
		Account account = AccountManager.get(context).getAccountsByType("me.dorrorix")[0];
		assertEquals("ann@example.org", account.name);
		assertEquals("secret1", AccountManager.get(context).getPassword(account));
		// Automatic sync must be switched on for the provider's authority.
		assertTrue(ContentResolver.getSyncAutomatically(account, "me.dorrorix.provider"));
	}

	@Test
	public void missingPasswordIsNamedBeforeAnyRequest() throws Exception {
		AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username_edit)).setText("ann@example.org");
		// No wait here: the missing password is reported before any request, so the message is
		// already set.
		activity.handleLogin(null);
		assertEquals(activity.getText(R.string.login_activity_loginfail_text_pwmissing),
				((TextView) activity.findViewById(R.id.message)).getText());
	}

	@Test
	public void authTokenIsThePasswordWhileTheServerTakesIt() throws Exception {
		register("ann@example.org", "annie", "secret1");
		Account account = new Account("ann@example.org", "me.dorrorix");
		AccountManager.get(context).addAccountExplicitly(account, "secret1", null);
		Authenticator authenticator = new Authenticator(context);
		// While the server accepts the stored password, that password is the token itself.
		assertEquals("secret1", authenticator.getAuthToken(null, account, "me.dorrorix", null).getString(AccountManager.KEY_AUTHTOKEN));

		// Once the stored password no longer matches the server, the result holds an intent under
		// KEY_INTENT instead.
		AccountManager.get(context).setPassword(account, "changed");
		assertNotNull(authenticator.getAuthToken(null, account, "me.dorrorix", null).getParcelable(AccountManager.KEY_INTENT));
	}
}
