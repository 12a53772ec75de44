/*
 * Exercises the messages screens: the thread list and its archive filter, token renewal, a
 * thread's messages and links, replies, deleting by swipe, the thread menu actions and answering
 * an inquiry. openMessages stores the main activity and the list in fields that row, waitForRows
 * and openThread read, and openThread keeps the started intent so close can hand the thread
 * screen's result back to the list. Screens started for a result are built by hand from their
 * intents, and their results are passed back with receiveResult, after which the calling screen
 * reloads from the server. Deletions are checked by reading the test server's data.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class MessagesTest extends AppTest {

	private MainActivity main;
	private ListView list;

	private void openMessages(int rows) throws Exception {
		main = login("ana", "ana123");
		openFromDrawer(main, "Mensagens");
		list = (ListView) main.findViewById(R.id.listViewNotifications);
		waitForRows(rows);
	}

	/**
	 * Populates after the count matches, so row views exist for the clicks in openThread; after a
	 * reload, calling it again repopulates.
	 */
	private void waitForRows(int rows) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		shadowOf(list).populateItems();
	}

	/**
	 * List items are plain strings holding sender and subject, with an unread marker at the end.
	 */
	private String row(int position) {
		return (String) list.getAdapter().getItem(position);
	}

	/**
	 * Intent of the last thread opened, read by close; sharing the method's name is legal because
	 * Java keeps fields and methods apart.
	 */
	private ShadowActivity.IntentForResult openThread;

	private VirtualGymNotificationDetails openThread(int position) throws Exception {
		list.performItemClick(list.getChildAt(position), position, position);
		openThread = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(VirtualGymNotificationDetails.class, openThread.intent).setup().get();
	}

	private static RecyclerView messages(VirtualGymNotificationDetails thread, int count) throws Exception {
		final RecyclerView recycler = (RecyclerView) thread.findViewById(R.id.listNotifications);
		waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
		// A RecyclerView creates item views only during layout, so it is measured and laid out at
		// a fixed 320 by 2000 size to give the positions the tests read a view holder.
		recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 320, 2000);
		return recycler;
	}

	/** Hands the thread screen's answer to the list, as Android does when it closes. */
	private void close(VirtualGymNotificationDetails thread) {
		shadowOf(main).receiveResult(openThread.intent, shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
	}

	/**
	 * Confirms the latest alert dialog and idles the main looper so the work posted by the
	 * confirmation runs.
	 */
	private static void yes() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theListShowsTheThreadsAndTheArchivedOnesOnlyWithTheArchivedFilter() throws Exception {
		openMessages(2);
		assertEquals("Rui: Plano de treino (unread)", row(0));
		main.findViewById(R.id.buttonFilter).performClick();
		android.support.v7.app.AlertDialog filter = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) filter.findViewById(R.id.checkBoxSelectAll)).setChecked(true);
		((CheckBox) filter.findViewById(R.id.checkBoxNegative)).setChecked(false);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForRows(1);
		assertEquals("Rui: Avaliação", row(0));
	}

	@Test
	public void withExpiredTokensTheListRenewsAndShowsItsThreads() throws Exception {
		main = login("ana", "ana123");
		// Tokens expire after login, so loading both threads shows the list request renewed them.
		server.expireTokens();
		openFromDrawer(main, "Mensagens");
		list = (ListView) main.findViewById(R.id.listViewNotifications);
		waitForRows(2);
	}

	@Test
	public void aThreadShowsItsMessagesOldestFirstWithLinksAndTheNewestOpen() throws Exception {
		openMessages(2);
		// The first thread holds three messages, oldest at position 0.
		RecyclerView recycler = messages(openThread(0), 3);
		View first = recycler.findViewHolderForAdapterPosition(0).itemView;
		View newest = recycler.findViewHolderForAdapterPosition(2).itemView;
		assertEquals("Rui", ((TextView) first.findViewById(R.id.itemTextViewTitle)).getText().toString());
		// Only the newest message has its body shown; older bodies are set but kept gone.
		assertEquals(View.VISIBLE, newest.findViewById(R.id.itemTextViewMensagem).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.itemTextViewMensagem).getVisibility());
		CharSequence body = ((TextView) first.findViewById(R.id.itemTextViewMensagem)).getText();
		assertTrue(body.toString().startsWith("Olá Ana"));
		// The body is Spanned, and its link is turned into a URL span.
		assertEquals("http://www.demogym.example/plano", ((Spanned) body).getSpans(0, body.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void aReplyIsSentAndShowsAfterTheReload() throws Exception {
		openMessages(2);
		VirtualGymNotificationDetails thread = openThread(0);
		messages(thread, 3);
		// The view with id textviewFinalizarTreino opens the compose screen for a reply.
		thread.findViewById(R.id.textviewFinalizarTreino).performClick();
		ShadowActivity.IntentForResult compose = shadowOf(thread).getNextStartedActivityForResult();
		final VirtualGymNotificationSendNew send = Robolectric.buildActivity(VirtualGymNotificationSendNew.class, compose.intent).setup().get();
		send.findViewById(R.id.buttonSend).performClick();
		// Sending an empty message shows the notification_4 warning and keeps the compose screen
		// open.
		assertEquals(send.getString(R.string.notification_4), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!send.isFinishing());
		((TextView) send.findViewById(R.id.editTextMessage)).setText("Até amanhã");
		// Tokens expire just before the real send, so the send must renew them and still succeed.
		server.expireTokens();
		send.findViewById(R.id.buttonSend).performClick();
		waitFor(() -> send.isFinishing());
		// The compose result goes back to the thread, which reloads with the reply as its fourth
		// message.
		shadowOf(thread).receiveResult(compose.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		RecyclerView recycler = messages(thread, 4);
		assertEquals("Até amanhã", ((TextView) recycler.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.itemTextViewMensagem)).getText().toString());
		// The thread then reports result code 1001 to the list.
		assertEquals(1001, shadowOf(thread).getResultCode());
	}

	/** Swipes the message at this position and taps the delete button it reveals, then confirms. */
	private static void swipeDelete(RecyclerView recycler, int position) throws Exception {
		// The helper's callback is private, so it is read by reflection from the list's first item
		// decoration, the attached ItemTouchHelper, which lets the test report a swipe directly
		// instead of simulating drag gestures.
		Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
		callback.setAccessible(true);
		ItemTouchHelper.Callback controller = (ItemTouchHelper.Callback) callback.get(recycler.getItemDecorationAt(0));
		RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
		// The movement flags are asked for first, as the helper itself asks before handling a
		// swipe.
		controller.getMovementFlags(recycler, holder);
		controller.onSwiped(holder, ItemTouchHelper.LEFT);
		View row = recycler.findViewHolderForAdapterPosition(position).itemView;
		// Aims 20 pixels inside the row's right edge at mid-height, where the revealed delete
		// button sits.
		float x = row.getRight() - 20, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a single tap.
		recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		yes();
	}

	@Test
	public void aSwipedMessageIsDeletedAndTheLastClosesTheThread() throws Exception {
		openMessages(2);
		VirtualGymNotificationDetails thread = openThread(0);
		// Deleting the second of three messages leaves two, and the server marks message 12
		// deleted.
		swipeDelete(messages(thread, 3), 1);
		messages(thread, 2);
		waitFor(() -> deleted(12));

		// The second thread has one message; deleting that last message must finish its screen.
		final VirtualGymNotificationDetails single = openThread(1);
		swipeDelete(messages(single, 1), 0);
		waitFor(() -> single.isFinishing());
	}

	/**
	 * True only when the message is found and its deleted flag is 1; optInt reads a missing flag
	 * as 0, and an id that is not found gives false.
	 */
	private boolean deleted(int id) throws Exception {
		org.json.JSONArray all = server.db.getJSONObject("messages").getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") == id) {
				return all.getJSONObject(i).optInt("deleted") == 1;
			}
		}
		return false;
	}

	@Test
	public void deleteArchiveAndMarkUnreadFromTheThreadMenuChangeTheList() throws Exception {
		openMessages(2);
		VirtualGymNotificationDetails thread = openThread(0);
		messages(thread, 3);
		// The menu handler is called directly with a fake menu item.
		thread.onOptionsItemSelected(new RoboMenuItem(R.id.itemMarkUnReaded));
		// After the result goes back, the list reloads and the first thread ends with the unread
		// marker.
		close(thread);
		waitFor(() -> row(0).endsWith("(unread)"));

		thread = openThread(1);
		messages(thread, 1);
		// Archiving asks for confirmation; after close, the list drops to one row because archived
		// threads are hidden without the filter.
		thread.onOptionsItemSelected(new RoboMenuItem(R.id.itemArchive));
		yes();
		close(thread);
		waitForRows(1);

		thread = openThread(0);
		messages(thread, 3);
		// Deleting the remaining thread leaves the list empty.
		thread.onOptionsItemSelected(new RoboMenuItem(R.id.itemDelete));
		yes();
		close(thread);
		waitForRows(0);
	}

	@Test
	public void anAnsweredInquiryClosesItsPageAndReloadsTheList() throws Exception {
		main = login("ana", "ana123");
		openFromDrawer(main, "Questionários");
		org.robolectric.android.controller.ActivityController<VirtualGymInquiryHistory> screen =
				Robolectric.buildActivity(VirtualGymInquiryHistory.class, shadowOf(main).getNextStartedActivity()).setup();
		VirtualGymInquiryHistory inquiries = screen.get();
		final ListView rows = (ListView) inquiries.findViewById(R.id.listViewInquiries);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		VirtualGymAnswerInquiryActivity page = next(inquiries, VirtualGymAnswerInquiryActivity.class);
		// Paused and stopped as the answer page covers it; restarting it later triggers the
		// reload.
		screen.pause().stop();
		WebView web = (WebView) page.findViewById(R.id.webView);
		shadowOf(Looper.getMainLooper()).idle();
		// The page loads the survey address carrying the inquiry id and the member number.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("ClientSurveyNew/?idQuestionarios=4&numSocio=1001"));

		// The page records the answer on the server, then reports it.
		server.db.getJSONArray("inquiries").getJSONObject(0).put("respondido", 1);
		// Calls the chrome client's console handler directly with the message the page would log;
		// handling it finishes the page.
		shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("1##Obrigado", "", 0, ConsoleMessage.MessageLevel.LOG));
		assertTrue(page.isFinishing());
		// The list comes back to the front as the page closes.
		screen.restart().start().resume();
		// After the restart the reloaded list marks the inquiry as answered.
		waitFor(() -> "Satisfação (answered)".equals(rows.getAdapter().getItem(0)));
	}
}
