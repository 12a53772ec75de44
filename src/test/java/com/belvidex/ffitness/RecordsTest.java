/*
 * Tests the record screen of the first exercise in a member's plan under Robolectric, driving its
 * views the way a user would. Each test reaches the screen through openRecords and then checks the
 * effect somewhere else: in the server's in-memory records array, in the history list, in the
 * intents started, in the chart WebView's URL and headers, or in the countdown service's
 * broadcasts. The seed gives this member two records, so the counts 2, 3 and 1 in the tests follow
 * from saving one record or deleting one.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.CountdownTimerService;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RecordsTest extends AppTest {

	/** The record screen of the plan's first exercise (Supino), as its "record" button opens it. */
	private VirtualGymInsertDataActivity openRecords() throws Exception {
		MainActivity main = login("ana", "ana123");
		openFromDrawer(main, "Plano de Treino");
		final VirtualGymListExercisesActivity plan = next(main, VirtualGymListExercisesActivity.class);
		final ListView list = (ListView) plan.findViewById(R.id.listViewExercises);
		// The adapter is set only once the plan has loaded, so the test waits for it;
		// populateItems then creates the child views that getChildAt needs.
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		// Position 1, not 0: row 0 of this list opens the add-exercise screen, and row 1 is "1.
		// Supino".
		list.performItemClick(list.getChildAt(1), 1, 1);
		VirtualGymMainActivity exercise = next(plan, VirtualGymMainActivity.class);
		exercise.findViewById(R.id.bt_registo).performClick();
		return next(exercise, VirtualGymInsertDataActivity.class);
	}

	/**
	 * Each child of linearLayoutParameters is one parameter row, holding its label, its value
	 * field and its history button; index 0 is "Carga (kg)".
	 */
	private static LinearLayout parameter(VirtualGymInsertDataActivity records, int index) {
		return (LinearLayout) ((LinearLayout) records.findViewById(R.id.linearLayoutParameters)).getChildAt(index);
	}

	/**
	 * Waits for the adapter to hold exactly this many rows, so the same call both waits for a
	 * reload after an edit or delete and checks the count.
	 */
	private ListView history(VirtualGymInsertDataActivity records, int rows) throws Exception {
		final ListView list = (ListView) records.findViewById(R.id.listViewHistory);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Reads the server's db directly, so assertions see what the app actually sent and not what
	 * its screens show.
	 */
	private JSONArray stored() throws Exception {
		return server.db.getJSONObject("training").getJSONArray("records");
	}

	/**
	 * Casts to the support AlertDialog, so a framework dialog here would throw ClassCastException;
	 * idling the main looper then lets the click's posted work (toast, request) run before the
	 * caller asserts.
	 */
	private static void ok() {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordedValuesAreStoredAndShowInTheParametersHistory() throws Exception {
		VirtualGymInsertDataActivity records = openRecords();
		assertEquals("Carga (kg)", ((TextView) parameter(records, 0).findViewById(R.id.textViewParameter)).getText().toString());
		((EditText) parameter(records, 0).findViewById(R.id.editTextValue)).setText("42");
		records.findViewById(R.id.buttonSave).performClick();
		// Two seeded records plus the saved one make three, with the new one at index 2.
		waitFor(() -> stored().length() == 3);
		assertEquals("42", stored().getJSONObject(2).getString("valorRegisto"));
		parameter(records, 0).findViewById(R.id.buttonHistory).performClick();
		ListView list = history(records, 3);
		// Only the start of the row text is checked, so anything shown after the value is left
		// free.
		assertTrue(((TextView) list.getChildAt(2).findViewById(R.id.textViewValueOfRegist)).getText().toString().startsWith("42"));
	}

	@Test
	public void ownRecordsAreEditedAndDeletedAndStaffRecordsAreNot() throws Exception {
		VirtualGymInsertDataActivity records = openRecords();
		parameter(records, 0).findViewById(R.id.buttonHistory).performClick();
		ListView list = history(records, 2);
		// The first history row can't be changed by the member, so both icons are GONE; row 1 is
		// the member's own.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewEditRegist).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewDeleteRegist).getVisibility());

		list.getChildAt(1).findViewById(R.id.imageViewEditRegist).performClick();
		// Confirming an empty value shows the historic_by_parameter_3 toast and leaves the stored
		// 38 unchanged.
		firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("");
		ok();
		assertEquals(records.getString(R.string.historic_by_parameter_3), ShadowToast.getTextOfLatestToast());
		assertEquals("38", stored().getJSONObject(1).getString("valorRegisto"));

		list.getChildAt(1).findViewById(R.id.imageViewEditRegist).performClick();
		firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("40");
		ok();
		// The update reaches the server asynchronously, hence the wait rather than a direct
		// assert.
		waitFor(() -> "40".equals(stored().getJSONObject(1).getString("valorRegisto")));

		// The list is fetched again because the history reloads after the edit and its children
		// may be new views.
		list = history(records, 2);
		list.getChildAt(1).findViewById(R.id.imageViewDeleteRegist).performClick();
		ok();
		// Deleting one of the two records leaves one stored and one history row.
		waitFor(() -> stored().length() == 1);
		history(records, 1);
	}

	/**
	 * Depth-first, children in order; returns the first EditText found or null, because the
	 * dialog's input field is reached without knowing its id.
	 */
	private static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void sharingPassesTheValueOn() throws Exception {
		VirtualGymInsertDataActivity records = openRecords();
		parameter(records, 0).findViewById(R.id.buttonHistory).performClick();
		history(records, 2).getChildAt(1).findViewById(R.id.imageViewShareRegist).performClick();
		// The click starts a chooser; the real share intent rides in its EXTRA_INTENT, with the
		// text "name: value" (row 1 holds 38).
		Intent chooser = shadowOf(records).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Supino: 38", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void chartsLoadWithAFreshTokenForEachEvolutionTheGeneralChartAndEachInterval() throws Exception {
		VirtualGymInsertDataActivity records = openRecords();
		// Read before the charts open, to prove the charts screen fetches a token of its own.
		final String loginToken = prefs().getString("accessToken", null);
		records.findViewById(R.id.buttonCharts).performClick();
		final VirtualGymChartsEvolutionActivity charts = next(records, VirtualGymChartsEvolutionActivity.class);
		final WebView web = (WebView) charts.findViewById(R.id.chartview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The first chart is the load evolution of exercise 12 over interval 7.
		assertTrue(url, url.startsWith(Constants.BASE_URL + "charts/lineChart/evolutionLoad.php?") && url.contains("&idExe=12&interval=7"));
		String token = prefs().getString("accessToken", null);
		// The token in prefs changed, and the WebView must send exactly this new token as a Bearer
		// header.
		assertTrue(!token.equals(loginToken));
		assertEquals("Bearer " + token, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

		// Menu item id 1 switches to the reps chart; bt_lastMonth then changes only the interval,
		// to 30.
		charts.onOptionsItemSelected(new RoboMenuItem(1));
		waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("evolutionReps.php"));
		charts.findViewById(R.id.bt_lastMonth).performClick();
		waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("evolutionReps.php") && shadowOf(web).getLastLoadedUrl().contains("interval=30"));
		charts.onOptionsItemSelected(new RoboMenuItem(R.id.itemGeneralChart));
		// The general chart uses its own base URL and ends with the member number and plan id 5.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith(Constants.URL_GERAL_CHARTS) && shadowOf(web).getLastLoadedUrl().endsWith("&numSocio=1001&id_planoTreino=5"));
	}

	@Test
	public void theRestTimerCountsDownFromTheIntervalAndStopsOnce() throws Exception {
		VirtualGymInsertDataActivity records = openRecords();
		// The static seconds field is read straight after the click, so the button must set it to
		// 60 before the service is built.
		records.findViewById(R.id.buttonTimer).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(60, CountdownTimerService.seconds);
		final List<String> values = new ArrayList<String>();
		// Registered before the service is created so that no TIME_INFO broadcast is missed.
		LocalBroadcastManager.getInstance(records).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				values.add(intent.getStringExtra("VALUE"));
			}
		}, new IntentFilter(CountdownTimerService.TIME_INFO));
		// The service is built from the very intent the button started, since Robolectric only
		// records started services.
		CountdownTimerService service = Robolectric.buildService(CountdownTimerService.class, start).create().startCommand(0, 1).get();
		// The notification's first action must carry an immutable PendingIntent, and the "Timer"
		// channel must exist with an importance above NONE.
		assertTrue(shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).isImmutable());
		android.app.NotificationManager notifications = (android.app.NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(notifications.getNotificationChannel("Timer").getImportance() > android.app.NotificationManager.IMPORTANCE_NONE);
		// 2.5 s of looper time at one tick per second takes 60 to 59 to 58, and the screen's timer
		// text follows the last broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("58", values.get(values.size() - 1));
		assertEquals("58", ((TextView) records.findViewById(R.id.textViewTimer)).getText().toString());

		// STOP arrives as a later start command; during the next 5 s exactly one further
		// broadcast, "STOPPED", may arrive, and no more ticks.
		service.onStartCommand(new Intent(records, CountdownTimerService.class).setAction("STOP"), 0, 2);
		int stoppedAt = values.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(java.util.Collections.singletonList("STOPPED"), values.subList(stoppedAt, values.size()));
	}
}
