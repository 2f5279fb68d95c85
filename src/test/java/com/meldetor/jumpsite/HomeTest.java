/*
 * Robolectric tests of HomeActivity against the test server. home() registers and signs in a user,
 * seeds posts through the shared network manager, opens home and waits for its feed. Each test
 * then drives the feed list, menus, dialogs and header buttons, and checks the list, toasts,
 * started intents or server records.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class HomeTest extends ServerTestCase {
	private static void post(String message) {
		Result result = new Result();
		// Posts through the groupjump network manager to group "143" with the jumpsite manager's
		// access token. The full class name avoids a clash with the imported jumpsite
		// AppNetworkManager.
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.sendPost(result, message,
				new ArrayList<String>(Arrays.asList("143")), null, AppNetworkManager.INSTANCE.getAccessToken());
		result.await();
	}

	/** Signs in (the first to join owns the jumpsite) and opens home once its feed has come. */
	private static HomeActivity home(String name, int posts) throws Exception {
		register(name, "Lee", name + "@example.com", "secret1");
		signIn(name + "@example.com", "secret1");
		// Posts are numbered from 1, so "post n" is the newest and shows first.
		for (int i = 1; i <= posts; i++) {
			post("post " + i);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waiting for the adapter is how the test knows the feed has come; idling then lets layout
		// and menus settle.
		waitFor(() -> list(home).getAdapter() != null);
		idle();
		return home;
	}

	/** Lets layout and menu creation run. */
	private static void idle() {
		// Runs the main-looper tasks due within one second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static ListView list(HomeActivity home) {
		return (ListView) home.findViewById(R.id.home_feeds_list);
	}

	/** The messages of the posts the list shows, top first. */
	private static ArrayList<String> messages(HomeActivity home) {
		ArrayList<String> messages = new ArrayList<String>();
		ListView list = list(home);
		for (int i = 0; i < list.getCount(); i++) {
			// The list also holds header and footer rows, which are not Posts and are skipped.
			if (list.getItemAtPosition(i) instanceof Post) {
				messages.add(((Post) list.getItemAtPosition(i)).getMessage());
			}
		}
		return messages;
	}

	private static void scrollToEnd(ListView list) {
		// Selecting count - 2, the row above the footer at count - 1, brings the list's end into
		// view, which asks for the next page.
		list.setSelection(list.getCount() - 2);
		idle();
	}

	@Test
	public void feedShowsPostsAndPagesToOlderOnes() throws Exception {
		HomeActivity home = home("ann", 12);
		assertEquals("Emergency Kit 143", ((TextView) home.findViewById(R.id.userFullName)).getText().toString());
		// Twelve posts show as ten, newest first: the first page holds ten.
		assertEquals(10, messages(home).size());
		assertEquals("post 12", messages(home).get(0));
		// Opening home also registers with GCM, leaving a non-empty registration id.
		assertFalse(GCMRegistrar.getRegistrationId(home).isEmpty());

		ListView list = list(home);
		scrollToEnd(list);
		// The second page brings the other two, ending with the oldest, post 1, at index 11.
		waitFor(() -> messages(home).size() == 12);
		assertEquals("post 1", messages(home).get(11));
		// One more page is asked for; it is empty and the loading footer goes.
		scrollToEnd(list);
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(12, messages(home).size());
		// No log line may contain the access token.
		String token = AppNetworkManager.INSTANCE.getAccessToken();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(token));
		}
		// A company with no groups has no default group: the request hands over null.
		home.centerFragment.onRequestSuccess(null, "");
	}

	@Test
	public void refreshAndLatestShowNewPosts() throws Exception {
		HomeActivity home = home("ann", 1);
		post("post 2");
		// The refresh menu item and the latestFeeds button both reload the top of the feed, newest
		// first.
		shadowOf(home).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> messages(home).get(0).equals("post 2"));

		post("post 3");
		home.findViewById(R.id.latestFeeds).performClick();
		waitFor(() -> messages(home).get(0).equals("post 3"));
		assertEquals(Arrays.asList("post 3", "post 2", "post 1"), messages(home));
	}

	@Test
	public void refusedTokenShowsLoggedOutPrompt() throws Exception {
		register("ann", "Lee", "ann@example.com", "secret1");
		signIn("ann@example.com", "secret1");
		Result logout = new Result();
		// Logging out on the server makes the stored token refused, which home answers with the
		// logged-out prompt in its tutorial container.
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.requestLogout(logout);
		logout.await();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// found keeps what earlier rounds collected, so the wait ends on the first round that
		// finds the text.
		waitFor(() -> {
			home.findViewById(R.id.tutorial_container_root).findViewsWithText(found, "You have been logged out",
					View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
	}

	@Test
	public void composerCallItemCallsTheRedCross() throws Exception {
		HomeActivity home = home("ann", 0);
		home.findViewById(R.id.btn_composer).performClick();
		// Item 1 of the composer dialog starts a phone call to the Red Cross number; item 2 opens
		// the composer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + AppAtlas.RED_CROSS_MOBILE_NO.getValue(), call.getDataString());
	}

	@Test
	public void memberWhoMayNotPostSeesNoComposer() throws Exception {
		register("ann", "Lee", "ann@example.com", "secret1");
		// Ann joins first, so Bob may not post, and the composer button is INVISIBLE rather than
		// GONE.
		HomeActivity home = home("bob", 0);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.btn_composer).getVisibility());
	}

	@Test
	public void reportAsSpamReachesTheServer() throws Exception {
		HomeActivity home = home("ann", 1);
		ListView list = list(home);
		// Position 1 holds the single post.
		Post post = (Post) list.getItemAtPosition(1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Report as spam", dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> server.spamReports().size() == 1);
		// The server records each report as the post id, then the reporter's id.
		assertEquals(post.getId(), server.spamReports().get(0)[0]);
		assertEquals(AppNetworkManager.INSTANCE.getUser().getId(), server.spamReports().get(0)[1]);
		waitFor(() -> "Reported as spam.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void headerButtonsOpenTheMenusAndHomeReturns() throws Exception {
		HomeActivity home = home("ann", 0);
		home.findViewById(R.id.leftButton).performClick();
		// The left button shows the home_area menu in place of the feed; tapping home_area brings
		// the feed back.
		assertTrue(home.findViewById(R.id.home_area).isShown());
		assertFalse(list(home).isShown());

		home.findViewById(R.id.home_area).performClick();
		assertTrue(list(home).isShown());

		home.findViewById(R.id.rightButton).performClick();
		View card = home.findViewById(R.id.cardDetailsCardPlaceholder);
		assertTrue(card.isShown());
		ArrayList<View> found = new ArrayList<View>();
		// The card view shows the card number exactly once.
		card.findViewsWithText(found, "Card No. " + AppNetworkManager.INSTANCE.getCard().getNumber(),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertFalse(list(home).isShown());

		// Back brings the feed over a menu; over the feed it closes home.
		home.onBackPressed();
		assertTrue(list(home).isShown());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
