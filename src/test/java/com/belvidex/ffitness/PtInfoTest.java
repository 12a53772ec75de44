/*
 * Robolectric tests of the trainer-info screen and of the bookings screen. The info screen lists
 * periods showing reserved-of-total sessions; opening a period builds a details screen whose
 * payment list is filled on demand for reading. Booking a payment through its time picker reloads
 * the details list and the periods list, and the tests check that a chosen period filter survives
 * that reload. The bookings tests replace the server's answer for reservation types, once with no
 * types and once with an answer that arrives only after the member has left the screen.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class PtInfoTest extends AppTest {

	/**
	 * Waits for the periods adapter and then runs the main looper's pending work, so the list rows
	 * exist before a test reads them with `getChildAt`.
	 */
	private VirtualGymPTInfoActivity openInfo() throws Exception {
		MainActivity main = login("ana", "ana123");
		openFromDrawer(main, "Info PT");
		final VirtualGymPTInfoActivity info = next(main, VirtualGymPTInfoActivity.class);
		waitFor(() -> ((ListView) info.findViewById(R.id.listViewPeriods)).getAdapter() != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return info;
	}

	private static VirtualGymPeriodDetailsActivity openPeriod(VirtualGymPTInfoActivity info, int position) throws Exception {
		ListView periods = (ListView) info.findViewById(R.id.listViewPeriods);
		// Position is used both as the position and as the row id; the click starts the details
		// screen, which `next` returns.
		periods.performItemClick(periods.getChildAt(position), position, position);
		return next(info, VirtualGymPeriodDetailsActivity.class);
	}

	private static ListView payments(VirtualGymPeriodDetailsActivity details) {
		ListView list = (ListView) details.findViewById(R.id.listViewPayments);
		// A ListView outside a real layout makes no rows on its own; populating them lets
		// `getChildAt` return the payment rows.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void periodsShowReservedOfTotalAndOpenTheirPayments() throws Exception {
		VirtualGymPTInfoActivity info = openInfo();
		ListView periods = (ListView) info.findViewById(R.id.listViewPeriods);
		assertEquals(3, periods.getAdapter().getCount());
		// "1/4" reads as one of the period's four sessions reserved.
		assertEquals("1/4", text(periods.getChildAt(0), R.id.textViewVagas));

		ListView payments = payments(openPeriod(info, 0));
		// The first period has four payments, and the first is reserved, lasts 60 minutes and
		// names the trainer Rui.
		assertEquals(4, payments.getAdapter().getCount());
		android.view.View reserved = payments.getChildAt(0);
		assertTrue(text(reserved, R.id.textViewState).startsWith("Reserved on"));
		assertEquals("60'", text(reserved, R.id.textViewDuration));
		assertTrue(text(reserved, R.id.textViewProfessor).contains("Rui"));
	}

	@Test
	public void theStateFilterNarrowsTheListAndLeavesThePeriodWhole() throws Exception {
		VirtualGymPTInfoActivity info = openInfo();
		VirtualGymPeriodDetailsActivity details = openPeriod(info, 0);
		details.onOptionsItemSelected(new RoboMenuItem(R.id.itemFilter));
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.checkboxEventos)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.checkboxAulas)).setChecked(false);
		// With the two boxes cleared, two of the four payments remain; a freshly opened details
		// screen for the same period lists all four again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, payments(details).getAdapter().getCount());
		assertEquals(4, payments(openPeriod(info, 0)).getAdapter().getCount());
	}

	@Test
	public void aSessionBookedOnAnUnreservedPaymentIsReservedAfterTheReload() throws Exception {
		// The period's last day is today: its sessions can still be booked.
		server.db.getJSONObject("ptInfo").getJSONArray("periods").getJSONObject(0).put("dataFinal", java.time.LocalDate.now().toString());
		VirtualGymPTInfoActivity info = openInfo();
		VirtualGymPeriodDetailsActivity details = openPeriod(info, 0);
		book(info, details);
		// After the reload the booked row shows the chosen time and no longer offers its
		// pre-reserve button.
		assertTrue(text(payments(details).getChildAt(1), R.id.textViewDate).endsWith("00:00"));
		assertEquals(android.view.View.GONE, payments(details).getChildAt(1).findViewById(R.id.itemPreReserveButton).getVisibility());
	}

	/** Books the first period's second payment at 00:00 today and waits for both lists' reload. */
	private static void book(VirtualGymPTInfoActivity info, VirtualGymPeriodDetailsActivity details) throws Exception {
		// The second row must start as not reserved with its pre-reserve button showing; the
		// button opens the time picker used for the booking.
		android.view.View unreserved = payments(details).getChildAt(1);
		assertTrue(text(unreserved, R.id.textViewState).startsWith(info.getString(R.string.not_reserved)));
		assertEquals(android.view.View.VISIBLE, unreserved.findViewById(R.id.itemPreReserveButton).getVisibility());
		unreserved.findViewById(R.id.itemPreReserveButton).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((android.widget.TimePicker) picker.findViewById(R.id.time_picker)).setHour(0);
		((android.widget.TimePicker) picker.findViewById(R.id.time_picker)).setMinute(0);
		picker.findViewById(R.id.date_time_set).performClick();
		// Both waits are needed: the details row turns reserved first, and the periods list then
		// reloads with the count raised from 1/4 to 2/4.
		waitFor(() -> text(payments(details).getChildAt(1), R.id.textViewState).startsWith(info.getString(R.string.reserved)));
		waitFor(() -> "2/4".equals(text(((ListView) info.findViewById(R.id.listViewPeriods)).getChildAt(0), R.id.textViewVagas)));
	}

	/** Confirms the periods' filter with these boxes and this month (0 for every month) of this year. */
	private static void filterPeriods(VirtualGymPTInfoActivity info, boolean active, boolean inactive, int month) {
		// Opens the filter dialog through the menu item handler instead of a real menu.
		info.onOptionsItemSelected(new RoboMenuItem(R.id.itemFilter));
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.checkboxEventos)).setChecked(active);
		((CheckBox) dialog.findViewById(R.id.checkboxPlanos)).setChecked(inactive);
		// The month spinner has no id of its own; it is the fifth child (index 4) of the layout
		// that holds the check boxes.
		android.widget.LinearLayout boxes = (android.widget.LinearLayout) dialog.findViewById(R.id.checkboxEventos).getParent();
		((android.widget.Spinner) boxes.getChildAt(4)).setSelection(month);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending work so the list is already filtered when the caller reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void thePeriodsFilterKeepsTheChosenStatesAndMonth() throws Exception {
		VirtualGymPTInfoActivity info = openInfo();
		ListView periods = (ListView) info.findViewById(R.id.listViewPeriods);
		// Inactive only, for every month: a single period remains, and its `active` is 0.
		filterPeriods(info, false, true, 0);
		assertEquals(1, periods.getAdapter().getCount());
		assertEquals(0, ((com.belvidex.ffitness.library.ptInfo.PtPeriod) periods.getAdapter().getItem(0)).active);
		// `Calendar.MONTH` counts from 0, so one is added: June gives 5 + 1 = 6. Both states for
		// this month leave two periods, the second active.
		filterPeriods(info, true, true, java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1);
		assertEquals(2, periods.getAdapter().getCount());
		assertEquals(1, ((com.belvidex.ffitness.library.ptInfo.PtPeriod) periods.getAdapter().getItem(1)).active);
		// A booking reloads the periods; the chosen filter still holds.
		book(info, openPeriod(info, 0));
		assertEquals(2, periods.getAdapter().getCount());
	}

	@Test
	public void bookingsWithoutTypesShowNoneAndALeftScreenDropsItsAnswer() throws Exception {
		MainActivity main = login("ana", "ana123");
		String path = "apiCalendarAndSchedule.php?method=getBlocksReservationTypes";
		// The answer has the success flag but no types list, so the category chips end up with
		// zero items.
		server.withToken(path, r -> new org.json.JSONObject().put("successGetBlocksReservationTypes", 1).put("showClassesMobileLabel", 0));
		openFromDrawer(main, "Marcações");
		final RecyclerView chips = (RecyclerView) main.findViewById(R.id.listViewFilterCategories);
		waitFor(() -> chips.getAdapter() != null);
		assertEquals(0, chips.getAdapter().getItemCount());

		// The answer comes only after the member has gone on to another screen.
		final boolean[] left = {false};
		// The handler waits on the server's monitor until the flag is set, so this answer is held
		// back while the member moves between screens.
		server.withToken(path, r -> {
			while (!left[0]) {
				server.wait();
			}
			return new org.json.JSONObject().put("successGetBlocksReservationTypes", 1);
		});
		// Leaving for messages, returning to bookings and leaving again means the held answer
		// arrives while another screen is shown.
		openFromDrawer(main, "Mensagens");
		openFromDrawer(main, "Marcações");
		openFromDrawer(main, "Mensagens");
		// The flag is set and waiters are woken while holding the server's monitor, which
		// `notifyAll` requires.
		synchronized (server) {
			left[0] = true;
			server.notifyAll();
		}
		final int[] ticks = {0};
		// Keeps calling `waitFor` for about fifty rounds so the late answer is delivered; the test
		// passes if nothing fails while it is handled.
		waitFor(() -> ++ticks[0] > 50);
	}

	@Test
	public void looseSessionsAndOtherTypesOpenInTheirModes() throws Exception {
		VirtualGymPTInfoActivity info = openInfo();
		// The loose-sessions link opens the details screen in its own mode, titled with
		// `sessoes_soltas_label`; the third period (position 2) opens titled with
		// `sessoes_reservadas_label`.
		info.findViewById(R.id.textViewLooseSessions).performClick();
		VirtualGymPeriodDetailsActivity loose = next(info, VirtualGymPeriodDetailsActivity.class);
		assertEquals(info.getString(R.string.sessoes_soltas_label), ((TextView) loose.findViewById(R.id.textViewPeriod)).getText().toString());
		assertEquals("Sessão avulsa", text(payments(loose).getChildAt(0), R.id.textViewTransation));

		VirtualGymPeriodDetailsActivity other = openPeriod(info, 2);
		assertEquals(info.getString(R.string.sessoes_reservadas_label), ((TextView) other.findViewById(R.id.textViewPeriod)).getText().toString());
		assertEquals("Aula privada", text(payments(other).getChildAt(0), R.id.textViewTransation));
	}

	@Test
	public void bookingsShowTheServersTypesAndEachTypesContent() throws Exception {
		MainActivity main = login("ana", "ana123");
		openFromDrawer(main, "Marcações");
		final RecyclerView chips = (RecyclerView) main.findViewById(R.id.listViewFilterCategories);
		// The server's default answer holds three types, and the first type's list has two entries
		// such as "Pilates  18:00 - 19:00" (with two spaces).
		waitFor(() -> chips.getAdapter() != null && chips.getAdapter().getItemCount() == 3);
		final ListView[] list = new ListView[1];
		// The list is looked up again on each try because the content view may be replaced while
		// loading; the array carries the found list out of the lambda.
		waitFor(() -> (list[0] = (ListView) main.findViewById(android.R.id.list)) != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 2);
		assertEquals("Pilates  18:00 - 19:00", list[0].getAdapter().getItem(0));

		// Scrolls and runs pending work so the second chip's view holder exists before it is
		// clicked.
		chips.scrollToPosition(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		chips.findViewHolderForAdapterPosition(1).itemView.performClick();
		waitFor(() -> (list[0] = (ListView) main.findViewById(android.R.id.list)) != null && list[0].getAdapter() != null
				&& "Pista 1  07:00 - 08:00".equals(list[0].getAdapter().getItem(0)));
	}
}
