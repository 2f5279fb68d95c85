/*
 * Signs a member in against the test server, opens the home screen and drives its left menu,
 * checking each entry against the screen it starts. Each menu tap goes through open, which asserts
 * the started class and rebuilds that screen from the very intent sent. Other tests check the
 * groups list, the about screen, which must also refresh the home header and the right-hand card,
 * and one guide's rows and colours. The last two tests check the SMS report composer and the
 * copying of the bundled PDF to external storage.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.jumpsite.GroupDetailsActivity.GroupDetailsUpdateCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.emergencykit143.ReportActivity;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.redcross.EKFirstAidActivity;
import com.meldetor.jumpsite.redcross.EKTodoActivity;
import com.meldetor.jumpsite.redcross.HowToDonateView;
import com.meldetor.jumpsite.redcross.SafetyServicesActivity;
import com.meldetor.jumpsite.redcross.VolunteerGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Every test registers and signs in first, so the session that signIn caches exists before the
 * home screen starts.
 */
public class MenuScreensTest extends ServerTestCase {
	/**
	 * The group name the server sends back; the header, the about screen and list rows are all
	 * compared with it.
	 */
	private static final String SITE = "Emergency Kit 143";

	/**
	 * Registration must come first, because signing in asserts on the server's reply.
	 */
	private static void signInAna() throws Exception {
		register("Ana", "Cruz", "ana@example.com", "secret1");
		signIn("ana@example.com", "secret1");
	}

	private HomeActivity startHome() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Taps a left menu entry and starts the screen it opens with the intent it sent.
	 */
	private static <T extends Activity> T open(HomeActivity home, int area, Class<T> screen) {
		home.findViewById(area).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// If the entry starts a different screen the test fails here; the built screen receives
		// the same extras that the tap put in the intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		signInAna();
		HomeActivity home = startHome();
		open(home, R.id.jumpsites_area, GroupsActivity.class);
		open(home, R.id.about_area, GroupDetailsActivity.class);
		// guides and screens are parallel arrays: the entry at index i must open the screen at
		// index i.
		int[] guides = { R.id.howtodonate_area, R.id.bea143volunteer_area, R.id.whattodo_area, R.id.firstaid_area,
				R.id.safety_area };
		Class<?>[] screens = { HowToDonateView.class, VolunteerGuideActivity.class, EKTodoActivity.class,
				EKFirstAidActivity.class, SafetyServicesActivity.class };
		for (int i = 0; i < guides.length; i++) {
			// asSubclass narrows Class<?> so that it fits open's bound; each guide must list 5
			// rows.
			Activity guide = open(home, guides[i], screens[i].asSubclass(Activity.class));
			assertEquals(5, ((ListView) guide.findViewById(R.id.guide_list)).getAdapter().getCount());
		}
	}

	@Test
	public void jumpsitesListsTheGroupsWithNameAndAvatar() throws Exception {
		signInAna();
		ListView list = (ListView) open(startHome(), R.id.jumpsites_area, GroupsActivity.class)
				.findViewById(R.id.groups_list);
		// The adapter is only set once the groups request returns, so the test polls instead of
		// reading it at once.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(SITE, ((TextView) row.findViewById(R.id.group_name)).getText().toString());
		ImageView avatar = (ImageView) row.findViewById(R.id.group_avatar);
		// The avatar loads in the background; waitFor fails with "timed out" if no drawable
		// appears within 15 seconds.
		waitFor(() -> avatar.getDrawable() != null);
	}

	@Test
	public void aboutShowsTheJumpsiteAndRedrawsTheFeedHeaderAndTheCard() throws Exception {
		signInAna();
		// A stale cached group: home starts with its old name in the header.
		SharedPreferences prefs = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
		// Replacing the name in the cached JSON makes home start with a stale header; commit
		// writes synchronously, so the value is stored before home reads it.
		prefs.edit().putString("groupInfo", prefs.getString("groupInfo", "").replace(SITE, "Old name")).commit();
		HomeActivity home = startHome();
		TextView header = (TextView) home.findViewById(R.id.userFullName);
		assertEquals("Old name", header.getText().toString());

		// Counts the card's redraws, through the callback ListMenuFragment hands over.
		ListMenuFragment menu = (ListMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame);
		GroupDetailsUpdateCallback card = menu.getUpdateCallbackForCardDetails();
		// The card callback that the menu holds is the right fragment itself.
		assertSame(home.getRightFragment(), card);
		// A one-element array acts as a counter that the lambda can change, since locals it
		// captures must be effectively final.
		int[] cardUpdates = { 0 };
		// The wrapper counts each call and then forwards it, so the real card still redraws.
		menu.setUpdateCallbackForCardDetails(() -> {
			cardUpdates[0]++;
			card.onGroupDetailsUpdate();
		});

		GroupDetailsActivity about = open(home, R.id.about_area, GroupDetailsActivity.class);
		waitFor(() -> SITE.equals(header.getText().toString()));
		// One about load leads to exactly one card redraw.
		assertEquals(1, cardUpdates[0]);
		assertEquals(SITE, ((TextView) about.findViewById(R.id.group_name)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.group_description)).getText().toString().startsWith(SITE));
		waitFor(() -> ((ImageView) about.findViewById(R.id.group_cover)).getDrawable() != null);
		// The fresh name must reach both the network manager's group and the stored groupInfo
		// preference.
		assertEquals(SITE, AppNetworkManager.INSTANCE.getGroup().getName());
		assertTrue(prefs.getString("groupInfo", "").contains(SITE));
	}

	@Test
	public void aGuideListsItsHeadersAndEntries() throws Exception {
		signInAna();
		ListView list = (ListView) open(startHome(), R.id.firstaid_area, EKFirstAidActivity.class)
				.findViewById(R.id.guide_list);
		ListAdapter adapter = list.getAdapter();
		String[] headers = list.getResources().getStringArray(R.array.firstaid_headers);
		for (int i = 0; i < headers.length; i++) {
			TextView header = (TextView) adapter.getView(i, null, list).findViewById(R.id.headerView);
			assertEquals(headers[i], header.getText().toString());
			// Rows 0 and 3 are section headers, the rest entries.
			int color = ((ColorDrawable) header.getBackground()).getColor();
			// For example, i = 0 expects DKGRAY and i = 1 expects WHITE.
			assertEquals(i == 0 || i == 3 ? Color.DKGRAY : Color.WHITE, color);
		}
		// Row 1 is the first entry under the header at row 0.
		TextView bleeding = (TextView) adapter.getView(1, null, list).findViewById(R.id.contentView);
		assertTrue(bleeding.getText().toString().contains("clean cloth"));
	}

	@Test
	public void smsReportOpensTheSmsAppAndRefusesAnEmptyMessage() throws Exception {
		signInAna();
		HomeActivity home = startHome();
		home.findViewById(R.id.btn_composer).performClick();
		// The composer button opens a dialog; its first item leads to the report screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();

		report.findViewById(R.id.report_send).performClick();
		// With no text nothing is started and only a toast is shown.
		assertNull(shadowOf(report).getNextStartedActivity());
		assertEquals("Please type your message.", ShadowToast.getTextOfLatestToast());

		((TextView) report.findViewById(R.id.report_message)).setText("Flood at the bridge");
		report.findViewById(R.id.report_send).performClick();
		Intent sms = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The number travels in the smsto URI and the text in the sms_body extra.
		assertEquals("smsto:143", sms.getDataString());
		assertEquals("Flood at the bridge", sms.getStringExtra("sms_body"));
	}

	@Test
	public void homeCopiesThePdfOrSaysThereIsNoSdCard() throws Exception {
		signInAna();
		File copy = new File(ListMenuFragment.PDF_DIRECTORY, "guide.pdf");
		// Deleting first means the file's absence proves that no copy happened; delete simply
		// returns false when there is no file.
		copy.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		startHome();
		assertEquals("SD Card not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(copy.exists());

		// reset clears the remembered dialog, so the null check below sees only what the second
		// start showed.
		ShadowAlertDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startHome();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The copy must match the asset in assets/PDF byte for byte.
		assertArrayEquals(app().getAssets().open("PDF/guide.pdf").readAllBytes(), Files.readAllBytes(copy.toPath()));
	}
}
