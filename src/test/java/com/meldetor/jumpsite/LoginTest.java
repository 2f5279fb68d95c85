/*
 * Robolectric tests of signing in and joining against the test server. open() starts MainActivity
 * and builds whichever screen its Log in or Join handler launched, keeping MainActivity in main so
 * a successful login can be seen finishing both. Checks cover the cached user and group JSON in
 * shared preferences, the one-time tutorial, password reset, Facebook sign-in, a cached session
 * skipping MainActivity, and refusals for empty or wrong input.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionState;
import com.meldetor.jumpsite.emergencykit143.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class LoginTest extends ServerTestCase {
	private MainActivity main;

	/** Opens the screen that MainActivity's Log in (true) or Join (false) starts. */
	private <T extends Activity> T open(Class<T> screen, boolean login) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (login) {
			// The click handlers are called directly, with no View.
			main.login(null);
		} else {
			main.join(null);
		}
		// The target screen is built from the intent MainActivity started, so it sees the same
		// extras.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void fill(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Logs in through LoginActivity and returns the HomeActivity intent it sends. */
	private Intent logIn(String email, String password) {
		LoginActivity login = open(LoginActivity.class, true);
		fill(login, R.id.email_address, email);
		fill(login, R.id.password, password);
		login.findViewById(R.id.btn_login).performClick();
		// On success both MainActivity and LoginActivity finish, and LoginActivity starts
		// HomeActivity.
		waitFor(() -> main.isFinishing() && login.isFinishing());
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}

	private static SharedPreferences prefs() {
		// The preferences file is named after the package; mode 0 is private.
		return app().getSharedPreferences(app().getPackageName(), 0);
	}

	@Test
	public void logsInAndCachesSession() {
		register("Ana", "Cruz", "ana@example.org", "secret");
		logIn("ana@example.org", "secret");
		// Login caches the user JSON with the email and the group JSON with id 143, and
		// isSessionValid then reports true.
		assertTrue(prefs().getString(MainActivity.CACHE_KEY_USER_INFO, "").contains("ana@example.org"));
		assertTrue(prefs().getString(MainActivity.CACHE_KEY_GROUP_INFO, "").contains("\"id\":\"143\""));
		assertTrue(MainActivity.isSessionValid(app()));
	}

	@Test
	public void joinThenLogInShowsTutorialOnce() {
		RegisterActivity join = open(RegisterActivity.class, false);
		fill(join, R.id.first_name, "Ben");
		fill(join, R.id.last_name, "Reyes");
		fill(join, R.id.user_name, "ben");
		fill(join, R.id.email_address, "ben@example.org");
		fill(join, R.id.password, "pw");
		join.findViewById(R.id.btn_join).performClick();
		waitFor(join::isFinishing);
		assertEquals("Welcome! You can now log in.", ShadowToast.getTextOfLatestToast());

		Intent home = logIn("ben@example.org", "pw");
		// Two HomeActivity instances are built from the same intent: only the first starts
		// TutorialActivity, so the tutorial shows once.
		Intent tutorial = shadowOf(Robolectric.buildActivity(HomeActivity.class, home).create().get())
				.getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertNull(shadowOf(Robolectric.buildActivity(HomeActivity.class, home).create().get())
				.getNextStartedActivity());
	}

	@Test
	public void forgotPasswordReachesServer() {
		register("Cai", "Lim", "cai@example.org", "pw");
		LoginActivity login = open(LoginActivity.class, true);
		fill(login, R.id.email_address, "cai@example.org");
		login.findViewById(R.id.btn_forgot_password).performClick();
		waitFor(() -> "We sent you an email to reset your password.".equals(ShadowToast.getTextOfLatestToast()));
		// Only the email is needed; the server records exactly one reset, for that address.
		assertEquals("[cai@example.org]", server.passwordResets().toString());
	}

	@Test
	public void facebookUserSignsIntoServer() {
		LoginActivity login = open(LoginActivity.class, true);
		LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_fragment);
		// Sign-in from Facebook details ends like email login: both activities finish,
		// HomeActivity starts and the user info is cached.
		fragment.loginToPremium("Dee", "Tan", "dee", "dee@example.org", "fb-7", "fb-token");
		waitFor(() -> main.isFinishing() && login.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs().getString(MainActivity.CACHE_KEY_USER_INFO, "").contains("dee@example.org"));

		// ComposerActivity's request for the publish permissions is answered by a token update.
		Session session = new Session.Builder(app()).setApplicationId("143143143").build();
		session.open(AccessToken.createFromExistingAccessToken("fb-token", null, null,
				AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, LoginFragment.PERMISSIONS), null);
		// A pending publish request, as ComposerTest's shareToFB leaves it, is cleared when the
		// session reports OPENED_TOKEN_UPDATED with the full PERMISSIONS.
		LoginFragment.pendingPublishReauthorization = true;
		fragment.onSessionStateChange(session, SessionState.OPENED_TOKEN_UPDATED, null);
		assertFalse(LoginFragment.pendingPublishReauthorization);
	}

	@Test
	public void cachedSessionSkipsMain() throws Exception {
		register("Eli", "Go", "eli@example.org", "pw");
		// signIn leaves a cached session, so MainActivity finishes at once and starts
		// HomeActivity.
		signIn("eli@example.org", "pw");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldOrWrongPasswordStays() {
		// Fay exists, so the wrong-password attempt targets a real account.
		register("Fay", "Uy", "fay@example.org", "pw");
		RegisterActivity join = open(RegisterActivity.class, false);
		fill(join, R.id.first_name, "Gil");
		// A join with only the first name filled is refused with a toast right after the click,
		// without waiting.
		join.findViewById(R.id.btn_join).performClick();
		assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());

		LoginActivity login = open(LoginActivity.class, true);
		fill(login, R.id.email_address, "fay@example.org");
		login.findViewById(R.id.btn_login).performClick();
		// An email without a password is refused the same way.
		assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps both screens open and starts nothing.
		assertFalse(login.isFinishing() || main.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
