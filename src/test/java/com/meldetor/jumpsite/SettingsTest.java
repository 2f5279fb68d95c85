/*
 * Exercises the settings screen for a signed-in member: showing and editing the profile, uploading
 * an avatar picked from the gallery, the notification toggle, the tutorial, the legal and mail
 * links, and logging out. Each test registers and signs in a fresh member against the test server
 * and then builds the screen from an explicit intent. Action bar choices are sent through a proxy
 * MenuItem, and the screens that the settings screen starts are rebuilt from the intent that it
 * sent. Server-side effects are checked again with a later instance of the screen, the stored
 * user, direct downloads or a request made with an old token.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest.URLRequestStatus;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;

public class SettingsTest extends ServerTestCase {
	/** Signs a new member in, then opens Settings. */
	private SettingsActivity openSignedIn() throws Exception {
		register("Ana", "Cruz", "ana@example.org", "secret1");
		signIn("ana@example.org", "secret1");
		return reopen();
	}

	/** Opens Settings as the left menu does. */
	private static SettingsActivity reopen() {
		return Robolectric.buildActivity(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).setup()
				.get();
	}

	/** An action bar item with the given id. */
	private static com.actionbarsherlock.view.MenuItem item(int id) {
		// The proxy answers getItemId with the given id and every other method with null, so it
		// only serves code that calls getItemId; a method with a primitive return type would throw
		// a NullPointerException.
		return (com.actionbarsherlock.view.MenuItem) Proxy.newProxyInstance(SettingsTest.class.getClassLoader(),
				new Class<?>[] { com.actionbarsherlock.view.MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? id : null);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the screen started a different activity; the new screen is built from the
		// intent that was sent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void showsProfileAndSavesEditedNames() throws Exception {
		SettingsActivity settings = openSignedIn();
		assertEquals("Ana", text(settings, R.id.first_name));
		assertEquals("Cruz", text(settings, R.id.last_name));
		assertEquals("ana@example.org", text(settings, R.id.email_address));
		// The version text is expected to read 1.0.
		assertEquals("1.0", text(settings, R.id.version_text));

		settings.onOptionsItemSelected(item(R.id.menu_edit));
		assertTrue(settings.findViewById(R.id.first_name).isEnabled());
		((TextView) settings.findViewById(R.id.first_name)).setText("Anna");
		((TextView) settings.findViewById(R.id.last_name)).setText("Reyes");
		settings.onOptionsItemSelected(item(R.id.menu_save));
		// Saving is asynchronous, so only the toast is checked at this point.
		assertEquals("Saving information...", ShadowToast.getTextOfLatestToast());

		// The session still holds the old names; a later start shows the server's.
		SettingsActivity later = reopen();
		waitFor(() -> text(later, R.id.first_name).equals("Anna"));
		assertEquals("Reyes", text(later, R.id.last_name));
		// The user stored under userInfo must carry the new first name as well.
		User stored = CommonUtils.INSTANCE.getUserInfoFromSharedPreferences(app(), "userInfo");
		assertEquals("Anna", stored.getFirstName());
	}

	/** Writes a real JPEG, padded with zeros to the given size. */
	private static File image(long size) throws Exception {
		File file = new File(app().getCacheDir(), "avatar" + size + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Pads with zeros up to the target: for 200 KiB that is 204800 bytes minus the JPEG's
		// length; Math.max keeps the pad at 0 when the JPEG is already larger.
		out.write(new byte[(int) Math.max(0, size - file.length())]);
		out.close();
		return file;
	}

	private static void pickFromGallery(SettingsActivity settings, File file) {
		settings.findViewById(R.id.avatar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted work so the dialog click has started the pick before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Idles again so the work the result sets off, such as the size check and toast, is done
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadsAvatarFromGalleryAndRefusesTooSmallFile() throws Exception {
		SettingsActivity settings = openSignedIn();
		ImageView avatar = (ImageView) settings.findViewById(R.id.avatar);

		pickFromGallery(settings, image(50 * 1024));
		// A 50 KiB file is refused with a toast.
		assertEquals("Size of the file is too small.", ShadowToast.getTextOfLatestToast());

		File file = image(200 * 1024);
		pickFromGallery(settings, file);
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// The 400-pixel-wide source is shown 100 pixels wide.
		assertEquals(100, shown.getWidth());

		SettingsActivity later = reopen();
		// Uploaded files are expected under /files/ on the test server.
		String url = "http://127.0.0.1:" + server.getPort() + "/files/";
		waitFor(() -> CommonUtils.INSTANCE.getUserInfoFromSharedPreferences(app(), "userInfo").getAvatar()
				.startsWith(url));
		String avatarUrl = AppNetworkManager.INSTANCE.getUser().getAvatar();
		try (InputStream in = new URL(avatarUrl).openStream()) {
			// The served file must equal the picked one byte for byte, padding included.
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
		// The avatar view's tag holds the avatar URL.
		assertEquals(avatarUrl, later.findViewById(R.id.avatar).getTag());
	}

	@Test
	public void storesNotificationToggle() throws Exception {
		SettingsActivity settings = openSignedIn();
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.toggle_notif);
		// Notifications start on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The read defaults to true, so the assertion only passes if false was actually stored.
		assertFalse(app().getSharedPreferences(app().getPackageName(), 0).getBoolean("notificationEnabled", true));
		assertFalse(((ToggleButton) reopen().findViewById(R.id.toggle_notif)).isChecked());
	}

	@Test
	public void tutorialShowsSixPagesOverCoverAndSkips() throws Exception {
		SettingsActivity settings = openSignedIn();
		settings.findViewById(R.id.tutorial_view).performClick();
		TutorialActivity tutorial = follow(settings, TutorialActivity.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
		assertEquals(6, pager.getAdapter().getCount());
		String[] texts = tutorial.getResources().getStringArray(R.array.tutorial_pages);
		for (int i = 0; i < 6; i++) {
			pager.setCurrentItem(i);
			// Idling lets the pager create the page's view before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment page = tutorial.adapter.getItem(i);
			// Page i must be TutorialFragment(i + 1), e.g. index 0 is TutorialFragment1, and show
			// the i-th string of tutorial_pages.
			assertEquals("TutorialFragment" + (i + 1), page.getClass().getSimpleName());
			assertEquals(texts[i], ((TextView) ((ViewGroup) page.getView()).getChildAt(0)).getText().toString());
		}
		ImageView cover = (ImageView) tutorial.findViewById(R.id.new_tutorial_cover_banner);
		waitFor(() -> cover.getDrawable() != null);

		tutorial.findViewById(R.id.btn_skip).performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void termsAndPolicyOpenTheirPagesAndFeedbackOpensMail() throws Exception {
		SettingsActivity settings = openSignedIn();
		settings.findViewById(R.id.tos).performClick();
		StoreActivity store = follow(settings, StoreActivity.class);
		// The WebView is the first child of the content root.
		WebView web = (WebView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.appsite.example/tos/143", shadowOf(web).getLastLoadedUrl());

		settings.findViewById(R.id.policy).performClick();
		assertEquals("https://www.appsite.example/privacypolicy/143",
				shadowOf(settings).getNextStartedActivity().getStringExtra("storeUrl"));

		// Both entries must start the same mailto view intent.
		for (int id : new int[] { R.id.send_feedback, R.id.email_us }) {
			settings.findViewById(id).performClick();
			Intent mail = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, mail.getAction());
			assertEquals("mailto:support@appsite.example", mail.getDataString());
		}
	}

	@Test
	public void logOutEndsSessionOnServerAndInApp() throws Exception {
		SettingsActivity settings = openSignedIn();
		String token = AppNetworkManager.INSTANCE.getAccessToken();
		// Registers with GCM first, so the empty id after logout shows that logout cleared it.
		GCMRegistrar.register(app(), "sender");

		settings.findViewById(R.id.logout_area).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The start screen is opened with FLAG_ACTIVITY_CLEAR_TOP, and the settings screen
		// finishes.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(settings.isFinishing());
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
		assertFalse(MainActivity.isSessionValid(app()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// With no valid session, the start screen starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		Result result = new Result();
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getUserInfo(result, token);
		result.await();
		// The old token is rejected by the server, so the failure info is INVALID_AUTHENTICATION.
		assertEquals(URLRequestStatus.INVALID_AUTHENTICATION, result.info);

		// With no user left, Edit still opens the fields.
		SettingsActivity empty = reopen();
		empty.onOptionsItemSelected(item(R.id.menu_edit));
		assertTrue(empty.findViewById(R.id.first_name).isEnabled());
	}
}
