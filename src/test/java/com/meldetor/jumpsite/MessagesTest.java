/*
 * Drives the private messaging screens end to end against the test server: composing with
 * recipients and photos, reading threads as the recipient, paging and pull-to-refresh, replies and
 * deletion. Users are registered and signed in through ServerTestCase, and whoever signed in last
 * is the current user that the screens act as. Threads are seeded either through the composer UI
 * or directly through the network manager's send and reply requests, whose results are awaited.
 * Lists are read through their adapters, offset by header and footer rows, and asynchronous loads
 * are awaited with waitFor.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class MessagesTest extends ServerTestCase {
	/**
	 * The group id passed to the member, send and reply requests.
	 */
	private static final String SITE = "143";

	/** Zoe and Mia join; Zoe is signed in. */
	private static void join() throws Exception {
		register("Zoe", "Ash", "zoe@kit.org", "secret1");
		register("Mia", "Fox", "mia@kit.org", "secret2");
		// The last signIn decides which member the screens act as.
		signIn("zoe@kit.org", "secret1");
	}

	/** Picks a real image from the gallery through the screen's attach button; the image. */
	private static File attachPhoto(Activity activity) throws Exception {
		// nanoTime in the name keeps files apart when one test attaches several photos.
		File file = new File(app().getCacheDir(), "photo" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 8x8 PNG, so the picked file decodes as an image.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.findViewById(R.id.message_add_attachment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted work so that the pick started after the dialog click is recorded before it
		// is read.
		ShadowLooper.idleMainLooper();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// Answers the pick with the file's URI, as a gallery result would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	private static void removeSlot(Activity activity, int slot) {
		// Each attached photo has a remove control tagged with its slot number, e.g.
		// messageDetachment1 for slot 1.
		activity.findViewById(R.id.message_attachment_display).findViewWithTag("messageDetachment" + slot).performClick();
	}

	/** The names of the photos that a message row shows. */
	private static ArrayList<String> photoNames(View row) {
		ArrayList<String> names = new ArrayList<String>();
		ViewGroup area = (ViewGroup) row.findViewById(R.id.message_attachments);
		// Children alternate between a name view and another view, so only even indexes hold
		// names; 4 children give the names at 0 and 2.
		for (int i = 0; i < area.getChildCount(); i += 2) {
			names.add(((TextView) area.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static ListView threadsList(MessagesActivity activity) {
		// The pull-to-refresh widget wraps the ListView; the adapter and the header and footer
		// counts belong to the inner list.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.messages_list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The text of a row of the list, counting rows below the headers. */
	private static String row(ListView list, int index, int id) {
		// With one header view, index 0 maps to adapter position 1.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void longPressAndConfirm(ListView list, int position) {
		// The listener is called directly with a null view; the position counts header rows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the first thread from the messages screen, as a tap does. */
	private static MessageDetailsActivity openThread(MessagesActivity threads) {
		ListView list = threadsList(threads);
		// The first thread sits just below the header rows.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent intent = shadowOf(threads).getNextStartedActivity();
		MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
		ListView messages = details.findViewById(R.id.conversation_list);
		waitFor(() -> messages.getAdapter() != null);
		return details;
	}

	@Test
	public void sendsAMessageWithAPhotoThatTheRecipientReads() throws Exception {
		join();
		register("Ben", "Oak", "ben@kit.org", "secret3");
		PrivateMessageComposerActivity composer = Robolectric.buildActivity(PrivateMessageComposerActivity.class).setup().get();
		ListView members = composer.findViewById(R.id.conversation_messages_list);
		waitFor(() -> members.getAdapter() != null);
		// Three members are registered but two are listed, so the signed-in sender is left out.
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("Ben", ((Jumper) members.getAdapter().getItem(0)).getFirstName());
		ViewGroup chips = (ViewGroup) composer.findViewById(R.id.recipients_display);
		// Tapping the same member twice adds and then removes them, so no chip remains; the third
		// tap adds them back.
		shadowOf(members).performItemClick(1);
		shadowOf(members).performItemClick(1);
		assertEquals(0, chips.getChildCount());
		shadowOf(members).performItemClick(1);
		assertEquals("Mia Fox", ((TextView) chips.getChildAt(0)).getText().toString());
		// Tapping the chip takes Mia off the recipients too.
		chips.getChildAt(0).performClick();
		assertTrue(composer.recipients.isEmpty());
		shadowOf(members).performItemClick(1);
		attachPhoto(composer);
		attachPhoto(composer);
		// Three photos are attached; after slots 1 and 2 are removed, only this last one must
		// reach the message.
		File kept = attachPhoto(composer);
		composer.findViewById(R.id.message_send).performClick();
		// Without text, send does nothing and the composer stays open.
		assertFalse(composer.isFinishing());
		((EditText) composer.findViewById(R.id.message_reply_text)).setText("Bring the kit");
		// Nothing is sent while a photo is still uploading.
		composer.findViewById(R.id.message_send).performClick();
		assertFalse(composer.isFinishing());
		// A slot holds null while its photo is still uploading; send is tried again only once
		// every slot is filled.
		waitFor(() -> !composer.attachments.contains(null));
		removeSlot(composer, 1);
		removeSlot(composer, 2);
		composer.findViewById(R.id.message_send).performClick();
		assertTrue(composer.isFinishing());

		signIn("mia@kit.org", "secret2");
		MessagesActivity threads = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		TextView title = (TextView) threads.findViewById(R.id.headerViewActionBarTitle);
		// Checks the typeface's font family as the shadow records it.
		assertEquals("fonts/maagkramp.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		ListView list = threadsList(threads);
		// Real rows are the adapter count minus the header and footer views; exactly one thread
		// must arrive.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Zoe Ash", row(list, 0, R.id.message_jumper_name));
		assertEquals("Bring the kit", row(list, 0, R.id.message_text));
		MessageDetailsActivity details = openThread(threads);
		ListView messages = details.findViewById(R.id.conversation_list);
		// Position 0 of the conversation is a header row, so the first message is at position 1.
		View message = messages.getAdapter().getView(1, null, messages);
		assertEquals("Bring the kit", ((TextView) message.findViewById(R.id.message_text)).getText().toString());
		assertEquals(Arrays.asList(kept.getName()), photoNames(message));

		// The compose menu item must start the composer screen.
		shadowOf(threads).clickMenuItem(R.id.menu_compose);
		assertEquals(PrivateMessageComposerActivity.class.getName(), shadowOf(threads).getNextStartedActivity().getComponent().getClassName());
	}

	/** Zoe and Mia join and Zoe is signed in; Mia's id, from the members the composer lists. */
	private static ArrayList<String> toMia() throws Exception {
		join();
		ArrayList<String> recipients = new ArrayList<String>();
		Result members = new Result();
		// Uses the library's shared network manager, a different class from the app's helper, to
		// list the group members.
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getGroupMembers(members, SITE);
		// await returns the success info, expected to be a list of members; only the one named Mia
		// is collected.
		for (Object member : (ArrayList<?>) members.await()) {
			if (((Jumper) member).getFirstName().equals("Mia")) {
				recipients.add(((Jumper) member).getId());
			}
		}
		return recipients;
	}

	/** Starts a thread; its id. */
	private static String send(ArrayList<String> recipients, String text) throws Exception {
		Result sent = new Result();
		AppNetworkManager.INSTANCE.requestSendPrivateMessage(sent, text, recipients, new ArrayList<String>(), SITE);
		// The thread id is read from data.messageThreadId in the reply's JSON.
		return new JSONObject((String) sent.await()).getJSONObject("data").getString("messageThreadId");
	}

	/** Zoe writes Mia a thread of the given number of messages; Mia is then signed in. */
	private static String thread(int count) throws Exception {
		String id = send(toMia(), "Message 0");
		for (int i = 1; i < count; i++) {
			Result reply = new Result();
			AppNetworkManager.INSTANCE.requestSendPrivateMessageReply(reply, id, "Message " + i, SITE, new ArrayList<String>());
			// Each reply is awaited, so the messages are stored in order.
			reply.await();
		}
		signIn("mia@kit.org", "secret2");
		return id;
	}

	@Test
	public void pagesAndRefreshesTheThreads() throws Exception {
		ArrayList<String> mia = toMia();
		// Eleven threads, one more than the first page shows.
		for (int i = 0; i < 11; i++) {
			send(mia, "Thread " + i);
		}
		signIn("mia@kit.org", "secret2");
		MessagesActivity threads = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = threadsList(threads);
		int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertEquals(10, list.getAdapter().getCount() - rows);
		// The newest thread is listed first.
		assertEquals("Thread 10", row(list, 0, R.id.message_text));
		// Selecting the tenth row is expected to load the next page; the test then waits for the
		// eleventh row.
		list.setSelection(list.getHeaderViewsCount() + 9);
		waitFor(() -> list.getAdapter().getCount() - rows == 11);
		assertEquals("Thread 0", row(list, 10, R.id.message_text));

		ArrayList<String> zoe = new ArrayList<String>();
		// The sender's id is taken from the top row's author, so the reply goes back as a new
		// thread.
		zoe.add(((PrivateMessage) list.getAdapter().getItem(list.getHeaderViewsCount())).getJumper().getId());
		send(zoe, "Fresh");
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		View pull = threads.findViewById(R.id.messages_list);
		// A synthetic drag from the top: down at y 10, moves to 60 and then 600, then up, all at x
		// 50 with event times 0 to 4; it must trigger a refresh.
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 10, 60, 60, 600, 600 };
		for (int i = 0; i < moves.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i, moves[i], 50, ys[i], 0));
		}
		waitFor(() -> row(list, 0, R.id.message_text).equals("Fresh"));
	}

	@Test
	public void pagesToEarlierMessagesAndReplies() throws Exception {
		// Twelve messages: the first page holds ten, Message 2 to Message 11, plus one header and
		// one footer row, hence the count minus 2.
		thread(12);
		MessageDetailsActivity details = openThread(Robolectric.buildActivity(MessagesActivity.class).setup().get());
		assertEquals(View.GONE, details.footerViewLoadingIndicator.getVisibility());
		ListView list = details.findViewById(R.id.conversation_list);
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertEquals("Message 2", row(list, 0, R.id.message_text));
		// Adapter position 0 is the header that loads earlier messages.
		View header = list.getAdapter().getView(0, null, list);
		// A page that fails to load can be asked for again.
		Result logout = new Result();
		// After logout the next page request fails; the loading view must be hidden again so the
		// header can be tapped once more.
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.requestLogout(logout);
		logout.await();
		header.performClick();
		View loading = header.findViewById(R.id.messageDetailsPreviousMessageLoadingView);
		waitFor(() -> loading.getVisibility() == View.GONE);
		signIn("mia@kit.org", "secret2");
		header.performClick();
		// After signing back in, the last two messages load: 12 messages plus header and footer
		// make 14.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("Message 0", row(list, 0, R.id.message_text));
		header.performClick();
		// With nothing earlier left the header is removed, leaving 12 messages plus the footer.
		waitFor(() -> list.getHeaderViewsCount() == 0);
		assertEquals(13, list.getAdapter().getCount());

		attachPhoto(details);
		File kept = attachPhoto(details);
		EditText text = (EditText) details.findViewById(R.id.message_reply_text);
		text.setText("Thanks");
		details.findViewById(R.id.message_send).performClick();
		// Nothing is sent while a photo is still uploading.
		assertEquals("Thanks", text.getText().toString());
		waitFor(() -> details.attachments.get(0) != null && details.attachments.get(1) != null);
		removeSlot(details, 1);
		details.findViewById(R.id.message_send).performClick();
		// The reply adds one row: 13 messages plus the footer make 14, so the new message is at
		// index 12.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("Thanks", row(list, 12, R.id.message_text));
		assertEquals(Arrays.asList(kept.getName()), photoNames(list.getAdapter().getView(12, null, list)));
		// The next reply goes without the photos that the last one took.
		text.setText("Again");
		details.findViewById(R.id.message_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == 15);
		// The 14th message, at index 13, must carry no photos.
		assertEquals(new ArrayList<String>(), photoNames(list.getAdapter().getView(13, null, list)));
	}

	@Test
	public void deletesAMessageAndAThreadOnTheServer() throws Exception {
		String id = thread(2);
		MessagesActivity threads = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		MessageDetailsActivity details = openThread(threads);
		ListView messages = details.findViewById(R.id.conversation_list);
		// Position 1 is the first message, below the header.
		String first = ((PrivateMessage) messages.getAdapter().getItem(1)).getId();
		// The server's own store is checked, so the deletion is proven on the server and not only
		// in the list.
		assertTrue(server.hasMessage(first));
		longPressAndConfirm(messages, 1);
		waitFor(() -> !server.hasMessage(first));
		// The remaining message moves up to the first row.
		assertEquals("Message 1", row(messages, 0, R.id.message_text));

		ListView list = threadsList(threads);
		// Deleting the only thread must leave no rows between the header and footer views.
		longPressAndConfirm(list, list.getHeaderViewsCount());
		waitFor(() -> !server.hasThread(id));
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
