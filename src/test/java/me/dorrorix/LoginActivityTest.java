/*
 * Signs in through Facebook and checks the account the sign-in leaves behind. The token the
 * Facebook client returns is exchanged with the test server for an email, and the account is named
 * by that email, stores the token as its password and is set to sync automatically.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

	@Test
	public void facebookTokenIsExchangedForTheAccountsEmail() throws Exception {
		// The Facebook client hands back this token and user id when sign-in is clicked.
		Facebook.setUser("fb-token", 555L, "Ann", null);
		// The server maps this token to Ann's email, which is the name the account should take.
		server.facebookUser("fb-token", 555L, "ann@example.org");
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.sign_in_with_facebook).performClick();
		// Sign-in works in the background, so the test waits until the activity finishes.
		waitFor(activity::isFinishing);

		// The first, and here only, account of the app's type is the one sign-in made.
		Account account = AccountManager.get(context).getAccountsByType("me.dorrorix")[0];
		assertEquals("ann@example.org", account.name);
		assertEquals("fb-token", AccountManager.get(context).getPassword(account));
		assertTrue(ContentResolver.getSyncAutomatically(account, "me.dorrorix.provider"));
	}
}
