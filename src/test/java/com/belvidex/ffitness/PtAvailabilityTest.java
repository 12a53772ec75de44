/*
 * Robolectric tests of the trainer-availability calendar: a member logs in, opens it from the
 * drawer, and the tests read the events its week-view loader returns for a day, tap them through
 * its click listener and check the server's request records. The shared `main` and `calendar`
 * fields are set by `openCalendar`, which every helper reading events relies on, so each test
 * calls it first (or replaces the server's answer beforehand). A request goes through a separate
 * reservations screen that is built from the intent the calendar started. Its result is then
 * delivered back to `main`, which makes the calendar reload the day; `waitForLoad` waits for that
 * reload.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alamkanak.weekview.Reservation;
import com.alamkanak.weekview.WeekViewEvent;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

public class PtAvailabilityTest extends AppTest {

	private MainActivity main;
	private VirtualGymCheckPtAvailability calendar;

	/**
	 * Logs in, opens the calendar fragment held in the main container and waits for the first day
	 * to load; the fragment is looked up before the wait, so the helpers can read it as soon as
	 * this returns.
	 */
	private VirtualGymCheckPtAvailability openCalendar() throws Exception {
		main = login("ana", "ana123");
		openFromDrawer(main, "Disponibilidade PT");
		calendar = (VirtualGymCheckPtAvailability) main.getSupportFragmentManager().findFragmentById(R.id.container);
		waitForLoad();
		return calendar;
	}

	private static void waitForLoad() throws Exception {
		// Loading shows a dialog, so the day counts as loaded once a dialog exists and the latest
		// one is no longer showing; before any dialog has appeared the condition stays false.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Calendar day(int offset) {
		// Offsets are from now in local time: 0 is today, 1 is tomorrow, and adding days rolls
		// over month and year ends.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, offset);
		return day;
	}

	/** The events the calendar hands its view for that day (already loaded). */
	@SuppressWarnings("unchecked")
	private List<WeekViewEvent> events(Calendar day) {
		// The loader is keyed by year, then the text "000", then the day of the year, read as one
		// int: 14 February 2025 is day 45, so "2025" + "000" + "45" gives 202500045.
		return (List<WeekViewEvent>) calendar.mWeekViewLoader.onLoad(Integer.parseInt(day.get(Calendar.YEAR) + "000" + day.get(Calendar.DAY_OF_YEAR)));
	}

	private WeekViewEvent event(Calendar day, String hhmm, int duration, int state) {
		for (WeekViewEvent e : events(day)) {
			Reservation r = e.getReservation();
			// Only timed events match, and only on state, duration id and a start formatted as
			// two-digit hour and minute, so 8:05 reads "08:05"; the first match is returned, or
			// null when none fits.
			if (!e.isAllDay() && r.state == state && r.idDuration == duration
					&& String.format("%02d:%02d", r.start.get(Calendar.HOUR_OF_DAY), r.start.get(Calendar.MINUTE)).equals(hhmm)) {
				return e;
			}
		}
		return null;
	}

	private JSONObject request(int id) throws Exception {
		for (int i = 0; i < server.db.getJSONObject("pt").getJSONArray("requests").length(); i++) {
			JSONObject r = server.db.getJSONObject("pt").getJSONArray("requests").getJSONObject(i);
			if (r.getInt("id") == id) {
				return r;
			}
		}
		return null;
	}

	private VirtualGymPTListOfReservationsActivity tap(WeekViewEvent event) throws Exception {
		calendar.mEventClickListener.onEventClick(event, null);
		return requestScreen();
	}

	private VirtualGymPTListOfReservationsActivity requestScreen() {
		// Peeks without taking the intent, so `send` can still take it later and pair the screen's
		// result with the request that opened it.
		ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
		return Robolectric.buildActivity(VirtualGymPTListOfReservationsActivity.class, started.intent).setup().get();
	}

	/** Presses the request screen's button, Ok on its answer, and hands its result to the calendar. */
	private void send(VirtualGymPTListOfReservationsActivity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// The reserve or cancel call first shows a progress dialog; only a plain alert that is
		// showing is the server's answer, so the wait skips the progress one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.isFinishing());
		// The screen was built on its own rather than launched by `main`, so its result is taken
		// and handed to `main` by hand; this consumes the intent that `tap` only peeked at.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The result makes the calendar reload the day, and the events read after this are the
		// reloaded ones.
		waitForLoad();
	}

	private static void pickTime(VirtualGymPTListOfReservationsActivity screen, int hour, int minute) {
		// Tapping the time row opens a picker dialog; setting hour and minute and pressing its set
		// button stands in for the member's choice.
		screen.findViewById(R.id.relativeLayoutTime).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.findViewById(R.id.date_time_set).performClick();
	}

	@Test
	public void theDayShowsFreeSlotsPerDurationAndTheOwnPendingRequest() throws Exception {
		openCalendar();
		Calendar tomorrow = day(1);
		// Free slots are listed once per duration, so 08:00 tomorrow appears both as a 30-minute
		// and as a 60-minute event, and the 30-minute one is named "30'".
		WeekViewEvent free30 = event(tomorrow, "08:00", 30, 0);
		assertEquals("30'", free30.getName());
		assertEquals(ContextCompat.getColor(main, R.color.available_event), free30.getColor());
		assertNotNull(event(tomorrow, "08:00", 60, 0));
		// No free 30-minute slot starts at 10:00, because an accepted booking covers that time.
		assertNull("under the accepted booking", event(tomorrow, "10:00", 30, 0));
		WeekViewEvent own = event(tomorrow, "15:00", 60, -2);
		assertEquals(ContextCompat.getColor(main, R.color.own_pending_event), own.getColor());
		// A free slot that overlaps another member's request is named by a count ("1") and gets
		// the conflict colour.
		WeekViewEvent conflict = event(tomorrow, "16:00", 30, 0);
		assertEquals("1", conflict.getName());
		assertEquals(ContextCompat.getColor(main, R.color.conflict_event), conflict.getColor());
	}

	@Test
	public void nextAndPreviousLoadThatDayUpToTheWindowsLastDay() throws Exception {
		openCalendar();
		// Each press moves one day forward, up to day 6, the last day of the window; after each
		// press the shown day's day-of-year must match.
		for (int i = 1; i <= 6; i++) {
			main.findViewById(R.id.nextButton).performClick();
			waitFor(() -> true);
			assertEquals(day(i).get(Calendar.DAY_OF_YEAR), calendar.currentDay.get(Calendar.DAY_OF_YEAR));
		}
		final Calendar last = day(6);
		// The previous press is made only after day 6's slots have loaded.
		waitFor(() -> event(last, "08:00", 30, 0) != null);
		main.findViewById(R.id.previousButton).performClick();
		waitFor(() -> true);
		assertEquals(day(5).get(Calendar.DAY_OF_YEAR), calendar.currentDay.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void anotherTrainerReloadsWithHisFreeTime() throws Exception {
		openCalendar();
		RecyclerView trainers = (RecyclerView) main.findViewById(R.id.listViewFilterEmp);
		// The trainer list's second row is Marta; choosing her reloads the day with her free time,
		// which has nothing at 08:00 but a free slot at 16:00.
		assertEquals("Marta", ((TextView) trainers.getChildAt(1).findViewById(R.id.textViewDesc)).getText().toString());
		trainers.getChildAt(1).performClick();
		waitForLoad();
		Calendar tomorrow = day(1);
		assertNull(event(tomorrow, "08:00", 30, 0));
		assertNotNull(event(tomorrow, "16:00", 30, 0));
	}

	@Test
	public void aFreeSlotIsRequestedAndShowsAsPending() throws Exception {
		openCalendar();
		VirtualGymPTListOfReservationsActivity screen = tap(event(day(1), "08:00", 30, 0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonReserve).getVisibility());
		send(screen, R.id.buttonReserve);
		// The new request gets id 5 in the server's data and state 2 there, and the calendar then
		// shows it at 08:00 as the member's own pending request (state -2).
		assertEquals(2, request(5).getInt("state"));
		assertNotNull(event(day(1), "08:00", 30, -2));
	}

	@Test
	public void aPendingRequestIsCancelledFromItsChooser() throws Exception {
		openCalendar();
		calendar.mEventClickListener.onEventClick(event(day(1), "15:00", 60, -2), null);
		// Tapping the member's own pending request opens a chooser; its second item, once
		// confirmed, cancels the request, which sets request 2 to state 4 and removes the event.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> request(2).getInt("state") == 4 && event(day(1), "15:00", 60, -2) == null);
	}

	@Test
	public void aMovedSessionTellsItsOriginalTime() throws Exception {
		openCalendar();
		main.findViewById(R.id.nextButton).performClick();
		main.findViewById(R.id.nextButton).performClick();
		// The moved session (state -4) lies two days ahead, so the test presses next twice and
		// waits for that day to load before tapping it.
		waitFor(() -> event(day(2), "10:00", 60, -4) != null);
		calendar.mEventClickListener.onEventClick(event(day(2), "10:00", 60, -4), null);
		// The message is the `check_pt_avail_5` text filled with the session's former start 11:00
		// and end 12:00.
		assertEquals(String.format(main.getString(R.string.check_pt_avail_5), "11:00", "12:00"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRequestOutsideTheTrainersHoursIsRefused() throws Exception {
		openCalendar();
		VirtualGymPTListOfReservationsActivity screen = tap(event(day(1), "08:00", 30, 0));
		// 22:00 is outside the trainer's hours, so the server refuses the request, shows its
		// message and stores no request 5.
		pickTime(screen, 22, 0);
		screen.findViewById(R.id.buttonReserve).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("O PT não recebe pedidos para esta hora.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(request(5));
	}

	@Test
	public void aSlotInsideAnAcceptedBookingCantBeRequested() throws Exception {
		openCalendar();
		VirtualGymPTListOfReservationsActivity screen = tap(event(day(1), "08:00", 30, 0));
		pickTime(screen, 10, 0);
		// Picking 10:00, inside the accepted booking, shows the warning at once, without pressing
		// reserve, and hides the reserve button.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.pt_pre_reserves_5), shadowOf(warning).getMessage().toString());
		assertFalse(screen.findViewById(R.id.buttonReserve).isShown());
	}

	@Test
	public void aConfigurationWithoutACurrentGymStillLoadsTheDays() throws Exception {
		JSONObject pt = server.db.getJSONObject("pt");
		// The replaced answer carries tasks, gyms and limits with the server date set to now, and
		// nothing else; the limits are copied through their text so that adding the date leaves
		// the shared data untouched.
		server.withToken("apiTaskSugestions.php?method=getCalendarAvailabilityConfigurationsForClients", r -> new JSONObject()
				.put("successGetCalendarAvailabilityConfigurationsForClients", 1).put("availableTasks", pt.getJSONArray("tasks"))
				.put("allGyms", pt.getJSONArray("gyms")).put("limites", new JSONObject(pt.getJSONObject("limites").toString())
						.put("dataServidor", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))));
		openCalendar();
		assertNotNull(event(day(1), "08:00", 30, 0));
	}

	@Test
	public void aFailedDayLoadLeavesNoSpinnerBehindItsError() throws Exception {
		openCalendar();
		// With the server stopped, the next-day loads fail; the test waits for the
		// no-communication message and then checks that no progress dialog is left showing.
		server.stop();
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.nextButton).performClick();
			waitFor(() -> true);
		}
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(R.string.no_comunication_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void aPushMessageShowsAfterTheCalendarLoads() throws Exception {
		login("ana", "ana123");
		// The extra is the one a tapped confirmation push carries; a fresh main screen built from
		// it must show the text once its calendar has loaded.
		Intent push = new Intent(main(), MainActivity.class).putExtra("messageDialogNotificacao", "O seu PT confirmou a sessão.");
		main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "O seu PT confirmou a sessão.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/**
	 * Gives the application as a context for building the intent; the method name does not clash
	 * with the `main` field.
	 */
	private static android.content.Context main() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
