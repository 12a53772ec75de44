/*
 * Checks the training history: the session list and its month filter, a session's exercise
 * records, the dialog for a session without details, retrying after a network failure, and a class
 * session's details. openHistory logs in, opens the list and populates its rows; openSession taps
 * a row and builds the session screen from the intent it starts, and exercises waits for that
 * screen's list. The main activity field is set by openHistory and read by openSession, so
 * openHistory must run first. The fixtures give three sessions: a training plan session, a class
 * at row 1 and one without details at row 2.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class HistoryTest extends AppTest {

	private MainActivity main;

	/** Logs in and opens the history straight from the drawer. */
	private ListView openHistory(int rows) throws Exception {
		main = login("ana", "ana123");
		openFromDrawer(main, main.getString(R.string.title_history));
		final ListView list = (ListView) main.findViewById(R.id.listViewHistory);
		// Waits for exactly this many rows, then populates their views so getChildAt returns them.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private VirtualGymHistoryTrainingPlan openSession(ListView list, int position) {
		// Clicking the row starts the session screen for a result; the started intent is taken and
		// the screen built from it by hand.
		list.getChildAt(position).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(VirtualGymHistoryTrainingPlan.class, started.intent).setup().get();
	}

	private static ListView exercises(VirtualGymHistoryTrainingPlan session) throws Exception {
		final ListView list = (ListView) session.findViewById(R.id.listHistory);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void theHistoryListsTheSessionsAndFiltersByMonth() throws Exception {
		ListView list = openHistory(3);
		assertEquals("Hipertrofia | Scheme 1 | Plan A", text(list.getChildAt(0), R.id.itemTextViewTitle));
		assertTrue(text(list.getChildAt(0), R.id.itemTextViewData).contains("10 de December de 2026"));
		assertEquals("Pilates", text(list.getChildAt(1), R.id.itemTextViewTitle));
		main.findViewById(R.id.buttonMonth).performClick();
		// Picking the second month in the dialog leaves a single session in the same adapter.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aSessionShowsItsExercisesByMachineWithTheirRecords() throws Exception {
		VirtualGymHistoryTrainingPlan session = openSession(openHistory(3), 0);
		ListView exercises = exercises(session);
		assertEquals(2, exercises.getAdapter().getCount());
		View supino = exercises.getChildAt(0);
		assertEquals("Supino", text(supino, R.id.itemTextViewName));
		GridView buttons = (GridView) supino.findViewById(R.id.gridViewRecords);
		assertEquals(2, buttons.getAdapter().getCount());
		// Tapping the first record button fills both labels of the exercise, each with its record
		// value and unit.
		buttons.getAdapter().getView(0, null, buttons).performClick();
		assertEquals("R1: 40 kg", text(supino, R.id.Label1));
		assertEquals("R2: 42 kg", text(supino, R.id.Label2));

		// Hands the first exercise's row back as the view to reuse; the second exercise has no
		// records, so its label must come out empty instead of keeping the old value.
		View recycled = exercises.getAdapter().getView(1, supino, exercises);
		assertEquals("Passadeira", text(recycled, R.id.itemTextViewName));
		assertEquals("", text(recycled, R.id.Label1));

		// Generic records sit in their own grid on the session screen, not in an exercise row, and
		// show their answer in a separate text view.
		GridView generic = (GridView) session.findViewById(R.id.gridViewGenericRecords);
		generic.getAdapter().getView(0, null, generic).performClick();
		assertEquals("R: 45 min", ((TextView) session.findViewById(R.id.textViewGenericSelectedResponse)).getText().toString());
	}

	@Test
	public void aSessionWithoutDetailsSaysSoAndCloses() throws Exception {
		VirtualGymHistoryTrainingPlan session = openSession(openHistory(3), 2);
		// A session without details shows the no-history message; confirming it must finish the
		// session screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& session.getString(R.string.no_history_dialog_message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The finish runs only once the main looper is idled after the button click.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(session.isFinishing());
	}

	@Test
	public void aNetworkFailureOffersARetryThatWorks() throws Exception {
		ListView list = openHistory(3);
		// The list has already loaded, so only the session request meets the refusing address.
		RestClient.server = "http://127.0.0.1:1/";
		VirtualGymHistoryTrainingPlan session = openSession(list, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& session.getString(R.string.server_comunication_error_message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Keeps this dialog, then restores the address before retrying, so the retried request
		// loads both exercises.
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		RestClient.server = server.url();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, exercises(session).getAdapter().getCount());
	}

	@Test
	public void aClassSessionShowsItsDetails() throws Exception {
		// The class row shows its details in a dialog; the wait ends once a dialog's message
		// contains the instructor name from the fixture.
		openHistory(3).getChildAt(1).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Marta"));
	}
}
