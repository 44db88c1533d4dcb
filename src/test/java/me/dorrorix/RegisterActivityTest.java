package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
		assertEquals("annie", server.rows("users").get(serverId("users", "email", "ann@example.org")).getString("username"));
		assertTrue(first.isFinishing());

		RegisterActivity second = submit("ann@example.org", "annabel");
		assertEquals("Email has already been taken.", lastToast());
		assertEquals(1, server.rows("users").size());
		assertTrue(!second.isFinishing());
	}

	private RegisterActivity submit(String email, String username) throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email_edit)).setText(email);
		((EditText) activity.findViewById(R.id.username_edit)).setText(username);
		((EditText) activity.findViewById(R.id.password_edit)).setText("secret1");
		((EditText) activity.findViewById(R.id.password_confirm_edit)).setText("secret1");
		final int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.register_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return activity;
	}
}
