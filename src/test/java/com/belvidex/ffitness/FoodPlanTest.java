/*
 * Drives the food-plan, nutrition and content screens end to end against the test server, logging
 * in and opening each screen from the drawer. Most tests reach the meal list through openFoodPlan,
 * which stores the main activity in a field that text, meals and waitForFullScreen all read, so a
 * test must set that field first. When a test needs other data, it edits the server's fixtures
 * before the screen opens; it swaps the client's server address to force a network failure. Taps
 * start further activities, whose intents are captured and built by hand to check what those
 * screens show.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FoodPlanTest extends AppTest {

	/**
	 * Set at the start of each test, by openFoodPlan or by a direct login; every view lookup in
	 * the helpers goes through this activity.
	 */
	private MainActivity main;

	/**
	 * Returns the meal list only once its adapter exists, so callers can count groups and children
	 * straight away.
	 */
	private ExpandableListView openFoodPlan(String username, String password) throws Exception {
		main = login(username, password);
		openFromDrawer(main, "Plano Alimentar");
		return meals();
	}

	/**
	 * Looks the list up afresh on each call and waits for its adapter, so a test can read the list
	 * again after a plan change reloads it.
	 */
	private ExpandableListView meals() throws Exception {
		final ExpandableListView meals = (ExpandableListView) main.findViewById(R.id.listViewFoodPlan);
		waitFor(() -> meals.getExpandableListAdapter() != null);
		return meals;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The list's click handling takes a flat row index, so the group and child are packed into one
	 * position and then mapped to the row they occupy in the flattened list.
	 */
	private static void tapOption(ExpandableListView meals, int group, int child) {
		meals.performItemClick(null, meals.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	@Test
	public void theEvaluationHeaderAndItsObservationsShow() throws Exception {
		openFoodPlan("ana", "ana123");
		assertEquals("01-12-2026", text(R.id.textViewEvaluationDate));
		assertEquals("Sofia", text(R.id.textViewEvaluator));
		// The observations open in a dialog, taken here as the latest dialog shown.
		main.findViewById(R.id.buttonObservations).performClick();
		Dialog observations = ShadowDialog.getLatestDialog();
		assertEquals("Beber 2 litros de água por dia.", ((TextView) observations.findViewById(R.id.text)).getText().toString());
		// Views have zero width until layout runs, so the main looper is idled before the text and
		// image widths are compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(observations.findViewById(R.id.text).getWidth() > observations.findViewById(R.id.image).getWidth());
	}

	@Test
	public void anEvaluationDateWithoutItsTimeShowsAsSent() throws Exception {
		// Gives the first evaluation a date with no time part; the header must show it exactly as
		// stored, without the day-first reformatting the header test expects.
		server.db.getJSONObject("nutrition").getJSONArray("evaluations").getJSONObject(0).put("dateRegisto", "2026-12-01");
		openFoodPlan("ana", "ana123");
		assertEquals("2026-12-01", text(R.id.textViewEvaluationDate));
	}

	@Test
	public void aMemberWithoutAPlanSeesTheEmptyState() throws Exception {
		main = login("bruno", "bruno123");
		openFromDrawer(main, "Plano Alimentar");
		// This member has no plan, so the test waits for the empty layout rather than for the meal
		// list, and then checks that the content area is gone.
		waitFor(() -> main.findViewById(R.id.linearLayoutEmpty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.content).getVisibility());
	}

	@Test
	public void eachPlanShowsItsMealsAndOptionsEvenAMealWithout() throws Exception {
		ExpandableListView meals = openFoodPlan("ana", "ana123");
		Spinner plans = (Spinner) main.findViewById(R.id.spinnerWeekDayOptions);
		// The spinner holds two plans; the first has two meals, and its second meal has no options
		// but is still listed as a group with zero children.
		assertEquals(2, plans.getAdapter().getCount());
		assertEquals(2, meals.getExpandableListAdapter().getGroupCount());
		assertEquals(2, meals.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(0, meals.getExpandableListAdapter().getChildrenCount(1));
		// The selection is delivered through the main looper, hence the idle before waiting for
		// the list to reload with the second plan's single meal.
		plans.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> meals().getExpandableListAdapter().getGroupCount() == 1);
		// A meal group is one string: its name, start time and end time joined by slashes.
		assertEquals("Almoço/12:30/13:30", meals().getExpandableListAdapter().getGroup(0));
	}

	@Test
	public void anOptionOpensItsFoodsRecipesAndSupplementsAndAFoodItsInformation() throws Exception {
		// Group 0, child 0 is an option made of foods; child 1, used in the free-text test, opens
		// a different screen.
		tapOption(openFoodPlan("ana", "ana123"), 0, 0);
		VirtualGymFoodPlanDetailsNewActivity option = next(main, VirtualGymFoodPlanDetailsNewActivity.class);
		ListView rows = (ListView) option.findViewById(R.id.listViewFoodPlanDetailsNew);
		// Child views exist only after the shadow populates the list, and the getChildAt calls
		// below depend on them.
		shadowOf(rows).populateItems();
		// Four rows: foods come first, then the recipe at index 2 and the supplement at index 3.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("Panqueca de aveia", ((TextView) rows.getChildAt(2).findViewById(R.id.textViewName)).getText().toString());
		assertEquals("Creatina", ((TextView) rows.getChildAt(3).findViewById(R.id.textViewName)).getText().toString());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Tapping the first food starts the information screen; its intent carries the food id as
		// a string extra.
		Intent food = shadowOf(option).getNextStartedActivity();
		assertEquals("7", food.getStringExtra("fk_idAlimentos"));
		assertEquals("Energia: 194.5 kcal", information(food).split("\n")[0]);
		// A food row shows its quantity and its energy, 50 g and 194.5 kcal, matching the first
		// line of its information screen.
		assertEquals("50 g, 194.5 kcal", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewDetail)).getText().toString());
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		// The recipe's are its foods' added up: 40 g of oats, 60 g of egg and 100 ml of milk.
		assertEquals("Energia: 312.6 kcal", information(shadowOf(option).getNextStartedActivity()).split("\n")[0]);
		// A recipe row shows only its summed energy, with no quantity in front.
		assertEquals("312.6 kcal", ((TextView) rows.getChildAt(2).findViewById(R.id.textViewDetail)).getText().toString());
	}

	/**
	 * Builds the information screen from the captured intent and waits for its text, which fills
	 * in after loading; callers take the first line, the energy.
	 */
	private static String information(Intent food) throws Exception {
		final VirtualGymNutritionalInformationActivity info = Robolectric.buildActivity(VirtualGymNutritionalInformationActivity.class, food).setup().get();
		final TextView text = (TextView) info.findViewById(R.id.textViewText);
		waitFor(() -> text.getText().length() > 0);
		return text.getText().toString();
	}

	@Test
	public void aFreeTextOptionOpensItsText() throws Exception {
		// Child 1 is a free-text option, so it opens the plain text screen instead of the foods
		// list.
		tapOption(openFoodPlan("ana", "ana123"), 0, 1);
		VirtualGymFoodPlanDetailsActivity text = next(main, VirtualGymFoodPlanDetailsActivity.class);
		assertTrue(((TextView) text.findViewById(R.id.textViewText)).getText().toString().startsWith("Fruta e iogurte natural"));
	}

	@Test
	public void aNetworkFailureOffersARetryThatWorks() throws Exception {
		main = login("ana", "ana123");
		// Set after login, so only the plan request goes to a local port that refuses connections.
		RestClient.server = "http://127.0.0.1:1/";
		openFromDrawer(main, "Plano Alimentar");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(R.string.server_comunication_error_message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The real address is restored before retry is tapped, so the repeated request reaches the
		// server and the list loads both meals.
		RestClient.server = server.url();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, meals().getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheCallRepeated() throws Exception {
		main = login("ana", "ana123");
		// Keeps the token saved at login, to show afterwards that renewal replaced it.
		String expired = prefs().getString("accessToken", null);
		server.expireTokens();
		openFromDrawer(main, "Plano Alimentar");
		assertEquals(2, meals().getExpandableListAdapter().getGroupCount());
		assertTrue(!expired.equals(prefs().getString("accessToken", null)));
	}

	@Test
	public void aRenewalThatFailsLogsOut() throws Exception {
		main = login("ana", "ana123");
		server.expireTokens();
		// With tokens expired and the member's server password changed, the renewal the plan
		// request needs cannot succeed.
		server.member("numSocio", "1001").put("password", "changed");
		openFromDrawer(main, "Plano Alimentar");
		waitFor(() -> main.isFinishing());
		// After the failed renewal the main screen finishes, the saved password is cleared and the
		// login launcher is started.
		assertNull(prefs().getString("password", null));
		next(main, VirtualGymMainLoginActivity.class);
	}

	/**
	 * Only peeks at the started intent, so the caller can still consume it with
	 * getNextStartedActivityForResult once it targets the full-screen activity.
	 */
	private void waitForFullScreen() throws Exception {
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null
				&& shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(MediaFullScreen.class.getName()));
	}

	@Test
	public void theContentListShowsAnImageAVideoThatKeepsItsPlaceAndAPdf() throws Exception {
		main = login("ana", "ana123");
		openFromDrawer(main, "Conteúdos");
		final ListView list = (ListView) main.findViewById(R.id.listViewContent);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		shadowOf(list).populateItems();
		// Items 0, 1 and 2 must start the full-screen view with type extras 1, 2 and 3 and show
		// these views in that order.
		int[] views = {R.id.imageView, R.id.videoView, R.id.pdfView};
		for (int i = 0; i < 3; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			waitForFullScreen();
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(i + 1, started.intent.getIntExtra("type", 0));
			MediaFullScreen screen = Robolectric.buildActivity(MediaFullScreen.class, started.intent).setup().get();
			assertEquals(View.VISIBLE, screen.findViewById(views[i]).getVisibility());
			// Only the image item loads asynchronously, so its drawable is awaited before the
			// screen is closed.
			if (i == 0) {
				final ImageView image = (ImageView) screen.findViewById(R.id.imageView);
				waitFor(() -> image.getDrawable() != null);
			}
			screen.findViewById(R.id.imageButtonClose).performClick();
			// Closing returns result code 8001, which is handed back to the main screen as Android
			// would on return.
			assertEquals(8001, shadowOf(screen).getResultCode());
			shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		// After that round trip, reopening the video passes startPosition, so playback resumes
		// where it stopped.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitForFullScreen();
		assertTrue(shadowOf(main).getNextStartedActivityForResult().intent.hasExtra("startPosition"));
	}
}
