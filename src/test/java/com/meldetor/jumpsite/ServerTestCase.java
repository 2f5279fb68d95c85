/*
 * Each test runs against its own StubApiServer, which is started before and stopped after the
 * test, with both API URL properties set to its address. Requests run in the background while the
 * main looper is only run on demand, so waitFor polls a condition and idles the looper until it
 * holds or 15 seconds pass. Result captures one request's callback so that await can block on it,
 * and register and signIn build on it to create members and to cache a session through
 * MainActivity.cacheSession.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;

/**
 * Runs each test against a fresh stub API server on a free port, with the app's API URLs pointed
 * at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected StubApiServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; getPort returns the one actually bound.
		server = StubApiServer.start(0);
		String url = "http://127.0.0.1:" + server.getPort();
		System.setProperty("groupjump.api.url", url);
		System.setProperty("groupjump.api.secure.url", url);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds, while requests finish in the background.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// A 15 second deadline; the assert fails the test with "timed out" once it passes.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the callbacks that background requests posted; the short sleep lets
			// those requests go on between checks.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Rethrown unchecked, since the loop body cannot throw checked exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Collects what one request hands its callback.
	 */
	protected static class Result implements URLRequestCallback {
		public Object info;
		/**
		 * On failure, failed is set along with done, and info holds whatever the failure handed
		 * over.
		 */
		public boolean done, failed;

		@Override
		public void onRequestStart(Object info, String message, URLRequest request) {
		}

		@Override
		public void onRequestSuccess(Object info, String message) {
			this.info = info;
			done = true;
		}

		@Override
		public void onRequestFailure(Object info, String message) {
			this.info = info;
			done = failed = true;
		}

		public Object await() {
			// await does not check failed; the callers decide what a failure means.
			waitFor(() -> done);
			return info;
		}
	}

	protected static void register(String first, String last, String email, String password) {
		Result result = new Result();
		// The user name is the lowercased first name, and the id comes from AppAtlas.PREMIUM_ID.
		AppNetworkManager.INSTANCE.requestRegistrationInPremium(result, first, last, first.toLowerCase(), email,
				password, (String) AppAtlas.PREMIUM_ID.getValue());
		result.await();
		// On failure the message shows the returned info.
		assertTrue(String.valueOf(result.info), !result.failed);
	}

	/**
	 * Logs in through the API and caches the session as the login screen does.
	 */
	protected static void signIn(String email, String password) throws Exception {
		Result result = new Result();
		AppNetworkManager.INSTANCE.requestLoginInPremium(result, email, password);
		// The login reply must contain data with access_token, card, user and group; a missing key
		// throws a JSONException.
		JSONObject data = new JSONObject((String) result.await()).getJSONObject("data");
		assertTrue(MainActivity.cacheSession(app(), data.getString("access_token"),
				data.getJSONObject("card").toString(), data.getJSONObject("user").toString(),
				data.getJSONObject("group").toString()));
	}
}
