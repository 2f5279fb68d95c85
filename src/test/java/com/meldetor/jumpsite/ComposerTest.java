/*
 * Robolectric tests of posting from ComposerActivity against the test server. Each test signs a
 * user in, opens the composer directly or from HomeActivity, types a message, attaches generated
 * PNGs through faked gallery or camera results and presses Done through a proxied menu item.
 * Outcomes are read from toasts, the attachment rows, whether the composer finishes, the server's
 * post count and the home feed. The Facebook test resets the static pendingPublishReauthorization
 * flag and the active Session it touches.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class ComposerTest extends ServerTestCase {
	/**
	 * Ann is registered before anyone else, which makes her the account allowed to post;
	 * postRefusedByTheGroupSaysSoAndCloses shows a later member refused.
	 */
	private void owner() throws Exception {
		register("Ann", "Owner", "ann@example.com", "secret1");
		signIn("ann@example.com", "secret1");
	}

	/**
	 * A PNG of noise, side x side pixels: 200 gives about 160 KB, 100 about 40 KB.
	 */
	private static File photo(String name, int side) throws Exception {
		return photo(new File(app().getCacheDir(), name), side);
	}

	private static File photo(File file, int side) throws Exception {
		// Seeding with side makes each size reproducible, while sides 200, 201 and 202 still give
		// different images.
		Random random = new Random(side);
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				// ORing in 0xff000000 makes every pixel fully opaque. Noise compresses poorly, so
				// the file grows with side squared: 100 gives a quarter of what 200 gives.
				bitmap.setPixel(x, y, random.nextInt() | 0xff000000);
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Taps the gallery button and returns the file as the gallery's pick.
	 */
	private static void attach(ComposerActivity composer, File file) {
		composer.findViewById(R.id.add_photo_from_gallery).performClick();
		// The click must start the gallery intent first. Its recorded intent is taken back and
		// answered with RESULT_OK and a file URI, as a real picker would.
		Intent pick = shadowOf(composer).getNextStartedActivity();
		shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static void done(ComposerActivity composer) {
		// ComposerActivity takes an ActionBarSherlock MenuItem; the proxy answers getItemId with
		// R.id.menu_done and returns null from any other method.
		composer.onOptionsItemSelected((com.actionbarsherlock.view.MenuItem) Proxy.newProxyInstance(
				ComposerTest.class.getClassLoader(), new Class<?>[] { com.actionbarsherlock.view.MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? R.id.menu_done : null));
	}

	private static int attachments(ComposerActivity composer) {
		return ((ViewGroup) composer.findViewById(R.id.attachment_content)).getChildCount();
	}

	@Test
	public void postWithTwoPhotosShowsAtTopOfFeed() throws Exception {
		owner();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_composer).getVisibility());
		home.findViewById(R.id.btn_composer).performClick();
		// The button shows because the owner may post. In its dialog, item 2 starts the composer
		// for a result and item 1 places a call, as HomeTest checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.COMPOSE, started.requestCode);

		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, started.intent).setup().get();
		// Opened from home, the group is already chosen: the recipient button is hidden and the
		// recipients line shows the group name.
		assertEquals(View.GONE, composer.findViewById(R.id.add_recipient).getVisibility());
		assertEquals("Emergency Kit 143", ((TextView) composer.findViewById(R.id.recipients)).getText().toString());
		((EditText) composer.findViewById(R.id.message)).setText("Kits restocked");
		// Sides 200 and 201 give two different photos, both large enough to pass the size check
		// that 100 fails.
		attach(composer, photo("first.png", 200));
		attach(composer, photo("second.png", 201));
		assertEquals(2, attachments(composer));
		done(composer);
		waitFor(composer::isFinishing);
		// No Facebook session: the share says so right after the post goes out.
		assertEquals("cannot retrieve FB session", ShadowToast.getTextOfLatestToast());

		// Hands the composer's result back to home by hand, matched through the started intent, so
		// the new post reaches home's feed.
		shadowOf(home).receiveResult(started.intent, shadowOf(composer).getResultCode(),
				shadowOf(composer).getResultIntent());
		ListView list = (ListView) home.findViewById(R.id.home_feeds_list);
		Post top = (Post) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("Kits restocked", top.getMessage());
		assertEquals("Just now", top.getDate());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		LinearLayout area = (LinearLayout) row.findViewById(R.id.feed_attachments);
		// Attachments alternate a name label and an image view: children 0 and 2 hold the names, 1
		// and 3 the images.
		assertEquals("first.png", ((TextView) area.getChildAt(0)).getText().toString());
		assertEquals("second.png", ((TextView) area.getChildAt(2)).getText().toString());
		// The images load asynchronously, so the test waits until both have a drawable.
		waitFor(() -> ((ImageView) area.getChildAt(1)).getDrawable() != null
				&& ((ImageView) area.getChildAt(3)).getDrawable() != null);

		// Reads the feed back from the server to check that the shown post and both its
		// attachments were stored, not only displayed.
		Result feeds = new Result();
		AppNetworkManager.INSTANCE.getHomeFeedsInPremium(feeds, "143");
		Post stored = (Post) ((ArrayList<?>) feeds.await()).get(0);
		assertEquals(top.getId(), stored.getId());
		assertEquals(2, stored.getAttachments().size());
	}

	@Test
	public void postRefusedByTheGroupSaysSoAndCloses() throws Exception {
		// Ann joins first, so Bob, the second account, is a member whose post the group refuses.
		register("Ann", "Owner", "ann@example.com", "secret1");
		register("Bob", "Member", "bob@example.com", "secret2");
		signIn("bob@example.com", "secret2");
		Intent intent = new Intent(app(), ComposerActivity.class).putExtra("groupName", "Emergency Kit 143")
				.putExtra("groupId", "143");
		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, intent).setup().get();
		((EditText) composer.findViewById(R.id.message)).setText("May I?");
		done(composer);
		waitFor(composer::isFinishing);
		// A refused post still finishes the composer. It shows a toast, puts an empty newPosts
		// list in the result, and the server stores nothing.
		assertEquals("Sorry, posting is somewhat restricted. Try to refresh your jumpsite feeds.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(composer).getResultIntent().getStringArrayListExtra("newPosts").isEmpty());
		assertEquals(0, server.postCount());
	}

	@Test
	public void facebookSwitchAsksToPublishOnlyWhenOn() throws Exception {
		owner();
		// Opens a Facebook session with only the email permission, so publishing would need new
		// permissions.
		Session session = new Session.Builder(app()).setApplicationId("143143143").build();
		session.open(AccessToken.createFromExistingAccessToken("fb-token", null, null,
				AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, Arrays.asList("email")), null);
		Session.setActiveSession(session);
		// The flag is static and outlives a test, so it is cleared first.
		LoginFragment.pendingPublishReauthorization = false;
		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class).setup().get();
		composer.shareToFB("Kits restocked", new ArrayList<String>());
		assertFalse(LoginFragment.pendingPublishReauthorization);

		// With the share switch turned on, the same call sets the flag and starts Facebook's
		// LoginActivity to ask for publish permission.
		composer.findViewById(R.id.fb_share_button).performClick();
		composer.shareToFB("Kits restocked", new ArrayList<String>());
		assertTrue(LoginFragment.pendingPublishReauthorization);
		assertEquals("com.facebook.LoginActivity",
				shadowOf(composer).getNextStartedActivity().getComponent().getClassName());
		// Clearing the active session keeps other tests, such as the first one, which expects no
		// Facebook session, from seeing this one.
		Session.setActiveSession(null);
	}

	@Test
	public void pickerSetsRecipientsAndIncompletePostsAreRefused() throws Exception {
		owner();
		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class).setup().get();
		TextView recipients = (TextView) composer.findViewById(R.id.recipients);
		// The message check runs before the recipient check: an empty message is refused first,
		// then a message with no recipients.
		done(composer);
		assertEquals("You forgot to add a message", ShadowToast.getTextOfLatestToast());
		((EditText) composer.findViewById(R.id.message)).setText("Hello");
		done(composer);
		assertEquals("Add some recipients", ShadowToast.getTextOfLatestToast());

		composer.findViewById(R.id.add_recipient).performClick();
		// The picker fills its list asynchronously; waiting for a row avoids tapping an empty
		// list.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& list(ShadowAlertDialog.getLatestAlertDialog()).getCount() == 1);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = list(picker);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Emergency Kit 143", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
		// Three taps on the same row must still leave it selected, which the next getView checks.
		shadowOf(rows).performItemClick(0);
		shadowOf(rows).performItemClick(0);
		shadowOf(rows).performItemClick(0);
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.group_selected).getVisibility());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(picker.isShowing());
		assertEquals(View.VISIBLE, recipients.getVisibility());
		assertEquals("Emergency Kit 143", recipients.getText().toString());
	}

	private static ListView list(AlertDialog dialog) {
		return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void photoLimitsAndALostFileStopTheSend() throws Exception {
		owner();
		Intent intent = new Intent(app(), ComposerActivity.class).putExtra("groupName", "Emergency Kit 143")
				.putExtra("groupId", "143");
		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, intent).setup().get();
		((EditText) composer.findViewById(R.id.message)).setText("Photos");
		attach(composer, photo("small.png", 100));
		assertEquals("Size of the file is too small.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, attachments(composer));

		File lost = photo("lost.png", 200);
		attach(composer, lost);
		attach(composer, photo("b.png", 201));
		composer.findViewById(R.id.add_photo_from_camera).performClick();
		Intent capture = shadowOf(composer).getNextStartedActivity();
		// The camera intent carries an output URI. The test writes a photo at that path and
		// returns RESULT_OK with no data, as a camera does.
		photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 202);
		shadowOf(composer).receiveResult(capture, Activity.RESULT_OK, null);
		// Three attachments is the limit: the next gallery tap starts no activity and shows a
		// toast.
		assertEquals(3, attachments(composer));
		composer.findViewById(R.id.add_photo_from_gallery).performClick();
		assertNull(shadowOf(composer).getNextStartedActivity());
		assertEquals("Ooops, sorry. You have just attached maximum number of attachments.",
				ShadowToast.getTextOfLatestToast());

		((ViewGroup) composer.findViewById(R.id.attachment_content)).getChildAt(2)
				.findViewById(R.id.iv_attachment_remove).performClick();
		assertEquals(2, attachments(composer));

		// A file gone before its upload fails the upload, and the post is not sent.
		assertTrue(lost.delete());
		// Checked three ways: the toast prefix, the composer not finishing, and a server post
		// count of zero.
		done(composer);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Something went wrong"));
		assertFalse(composer.isFinishing());
		assertEquals(0, server.postCount());
	}
}
