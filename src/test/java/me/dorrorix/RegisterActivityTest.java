/*
 * Tests registering through RegisterActivity against the server replacement that ServerTest starts
 * before each test. A valid form creates a user row and finishes the screen, and a second sign-up
 * with the same email shows the server's error as a toast and adds no row. Invalid forms put their
 * messages in two text views and send nothing. submit fills a freshly built screen with matching
 * passwords, clicks Register and waits for a new toast; fill sets the four inputs, and text reads
 * a view's text.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {

	@Test
	public void registersNewUserAndShowsServerErrorsForTakenEmail() throws Exception {
		RegisterActivity first = submit("ann@example.org", "annie");
		// serverId finds the row whose email matches and fails the test if there is none; its id
		// is then used as the key into the rows of the users table.
		assertEquals("annie", server.rows("users").get(serverId("users", "email", "ann@example.org")).getString("username"));
		assertTrue(first.isFinishing());

		// Same email, other name: the test expects the server's refusal as a toast, still one
		// users row, and a screen that stays open for correction.
		RegisterActivity second = submit("ann@example.org", "annabel");
		assertEquals("Email has already been taken.", lastToast());
		assertEquals(1, server.rows("users").size());
		assertTrue(!second.isFinishing());
	}

	@Test
	public void formChecksKeepTheRequestBackAndSayWhatIsWrong() throws Exception {
		// The form has two message views, one for email and name and one for passwords, so a
		// single click can report one fault in each.
		RegisterActivity activity = fill("ann@example", "annie", "secret1", "secret2");
		activity.findViewById(R.id.register_button).performClick();
		assertEquals("The email adress is incorect.", text(activity, R.id.message));
		assertEquals("The given passwords are not the same. Please correct them.", text(activity, R.id.password_message));

		// The same screen is reused, and the static fill overload overwrites all four fields.
		fill(activity, "ann@example.org", "ann", "short", "short");
		activity.findViewById(R.id.register_button).performClick();
		assertEquals("The name must have at least 5 characters.", text(activity, R.id.message));
		assertEquals("The password must have at least 6 characters.", text(activity, R.id.password_message));

		// Empty email and name with a filled password but an empty confirmation selects the
		// "please fill" messages rather than the length or match checks.
		fill(activity, "", "", "secret1", "");
		activity.findViewById(R.id.register_button).performClick();
		assertEquals("Please fill email address and name.", text(activity, R.id.message));
		assertEquals("Please fill your password confirmation.", text(activity, R.id.password_message));
		// None of the three rejected submissions reached the server.
		assertTrue(server.rows("users").isEmpty());
	}

	private RegisterActivity submit(String email, String username) throws Exception {
		RegisterActivity activity = fill(email, username, "secret1", "secret1");
		// The toast count is taken before the click so that an earlier toast cannot end the wait;
		// both success and refusal are awaited this way.
		final int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.register_button).performClick();
		// waitFor checks every 50 ms for up to 600 rounds (30 seconds), idling the main looper
		// each round, and fails the test if the count never rises.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return activity;
	}

	private RegisterActivity fill(String email, String username, String password, String confirmation) {
		// setup() takes the new activity through create, start and resume, so its views exist
		// before they are filled.
		return fill(Robolectric.buildActivity(RegisterActivity.class).setup().get(), email, username, password, confirmation);
	}

	private static RegisterActivity fill(RegisterActivity activity, String email, String username, String password, String confirmation) {
		((EditText) activity.findViewById(R.id.email_edit)).setText(email);
		((EditText) activity.findViewById(R.id.username_edit)).setText(username);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
		((EditText) activity.findViewById(R.id.password_confirm_edit)).setText(confirmation);
		return activity;
	}

	private static String text(RegisterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
