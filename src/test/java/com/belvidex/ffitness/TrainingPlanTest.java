/*
 * Tests the training plan screens of the app under Robolectric: the plan's exercise list, stepping
 * through exercises, the type picker, the info and stretching dialogs, and the add-exercise flow
 * with its filters, value editing and saving. Activities started for a result are never run by
 * Robolectric, so the tests build each one from the recorded intent and pass its result back by
 * hand with receiveResult. Server state is read from and changed in server.db, and swapping an
 * endpoint or expiring tokens changes what the app gets back.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TrainingPlanTest extends AppTest {

	/**
	 * Waits only for the adapter; rows() populates the child views again on each call.
	 */
	private VirtualGymListExercisesActivity openPlan(String username, String password) throws Exception {
		MainActivity main = login(username, password);
		openFromDrawer(main, "Plano de Treino");
		final VirtualGymListExercisesActivity plan = next(main, VirtualGymListExercisesActivity.class);
		waitFor(() -> ((ListView) plan.findViewById(R.id.listViewExercises)).getAdapter() != null);
		return plan;
	}

	private static ListView rows(VirtualGymListExercisesActivity plan) {
		ListView list = (ListView) plan.findViewById(R.id.listViewExercises);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * The adapter's items are plain strings such as "1. Supino".
	 */
	private static String row(VirtualGymListExercisesActivity plan, int position) {
		return (String) rows(plan).getAdapter().getItem(position);
	}

	/**
	 * The position serves as the child index, the position and the id all at once.
	 */
	private static void click(VirtualGymListExercisesActivity plan, int position) {
		ListView list = rows(plan);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private VirtualGymMainActivity openExercise(int position) throws Exception {
		VirtualGymListExercisesActivity plan = openPlan("ana", "ana123");
		click(plan, position);
		return next(plan, VirtualGymMainActivity.class);
	}

	@Test
	public void thePlanListsItsExercisesByLetter() throws Exception {
		VirtualGymListExercisesActivity plan = openPlan("ana", "ana123");
		// Six rows: row 0 opens the add screen, and numbering restarts for each letter, so row 1
		// is "1. Supino" and row 5 is "1. Burpee".
		assertEquals(6, rows(plan).getAdapter().getCount());
		assertEquals("1. Supino", row(plan, 1));
		assertEquals("1. Burpee", row(plan, 5));
		// The plan id is kept in prefs under the menu title plus "_IdPlanoTreino".
		assertEquals("5", prefs().getString(com.belvidex.ffitness.library.MenuTitles.title_Plano_Treino + "_IdPlanoTreino", null));
	}

	@Test
	public void anExerciseOpensAndNextAndPreviousGoThroughThePlan() throws Exception {
		VirtualGymMainActivity exercise = openExercise(1);
		assertEquals("Supino", text(exercise, R.id.nomeExercicioTextView));
		assertEquals("No: 1", text(exercise, R.id.numExerciseTextView));
		assertEquals("3", text(exercise, R.id.seriesTextView));
		assertEquals("T: 3", text(exercise, R.id.totalExercisesTextView));
		exercise.findViewById(R.id.nextButton).performClick();
		assertEquals("Passadeira", text(exercise, R.id.nomeExercicioTextView));
		exercise.findViewById(R.id.previousButton).performClick();
		// Two previous clicks from Passadeira pass Supino (No: 1) and land on Alongamento
		// peitoral, so previous from the first exercise does not stay put.
		exercise.findViewById(R.id.previousButton).performClick();
		assertEquals("Alongamento peitoral", text(exercise, R.id.nomeExercicioTextView));
	}

	@Test
	public void theTypePickerOpensTheTypesFirstExerciseAndDisablesEmptyTypes() throws Exception {
		VirtualGymMainActivity exercise = openExercise(1);
		exercise.findViewById(R.id.planoTreinoTextView).performClick();
		// The picker is built from the recorded intent, and its result is fed back to the exercise
		// screen by hand.
		ShadowActivity.IntentForResult picker = shadowOf(exercise).getNextStartedActivityForResult();
		VirtualGymPlanosListViewActivity types = Robolectric.buildActivity(VirtualGymPlanosListViewActivity.class, picker.intent).setup().get();
		ListView list = (ListView) types.findViewById(R.id.listExercisesListView);
		// The type at position 0 is disabled; picking type 1 opens its first exercise.
		assertFalse(list.getAdapter().isEnabled(0));
		assertTrue(list.getAdapter().isEnabled(1));
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(exercise).receiveResult(picker.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("Passadeira", text(exercise, R.id.nomeExercicioTextView));
		exercise.findViewById(R.id.imageExercise).performClick();
		// The info dialog now shows Passadeira's specification, which proves the exercise itself
		// switched and not only its name.
		assertEquals("Corrida", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewEspecificacao)).getText().toString());
	}

	@Test
	public void theInfoDialogShowsTheExerciseAndItsVideoPage() throws Exception {
		VirtualGymMainActivity exercise = openExercise(1);
		exercise.findViewById(R.id.imageExercise).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Barra", ((TextView) info.findViewById(R.id.textViewEspecificacao)).getText().toString());
		assertEquals("Peito", ((TextView) info.findViewById(R.id.textViewMusculo)).getText().toString());
		info.findViewById(R.id.imageViewVideo).performClick();
		Intent page = shadowOf(exercise).getNextStartedActivity();
		String link = page.getStringExtra("webViewDirectLink");
		// endsWith pins the path and query (exercise 12, member 1001, typeOS 6, the current token)
		// but not the base URL.
		assertTrue(link, link.endsWith("Media/video.php?tag=musc&id=12&numSocio=1001&typeOS=6&token=" + prefs().getString("accessToken", null)));
		MediaFullScreen fullScreen = Robolectric.buildActivity(MediaFullScreen.class, page).setup().get();
		// Idling lets the WebView load that onCreate posted run before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, shadowOf((android.webkit.WebView) fullScreen.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aStrengthExercisesStretchingLinkShowsItsStretching() throws Exception {
		VirtualGymMainActivity exercise = openExercise(1);
		exercise.findViewById(R.id.bt_info_icon).performClick();
		Dialog stretching = ShadowDialog.getLatestDialog();
		assertEquals("Alongamento peitoral", ((TextView) stretching.findViewById(R.id.textDialog)).getText().toString());
	}

	@Test
	public void recordingAsANonClientShowsTheNotAClientMessage() throws Exception {
		// Setting member 1001's status to 6 before login makes the record button show
		// not_client_message and start nothing.
		server.member("numSocio", "1001").put("fk_idStatusClientes", 6);
		VirtualGymMainActivity exercise = openExercise(1);
		exercise.findViewById(R.id.bt_registo).performClick();
		assertEquals(exercise.getString(R.string.not_client_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(exercise).getNextStartedActivity());
	}

	private VirtualGymAddExerciseActivity openAdd(VirtualGymListExercisesActivity plan) throws Exception {
		click(plan, 0);
		// peek, not get, keeps the intent queued, so a caller can still take it to pass the add
		// screen's result back to the plan.
		final VirtualGymAddExerciseActivity add = Robolectric.buildActivity(VirtualGymAddExerciseActivity.class, shadowOf(plan).peekNextStartedActivityForResult().intent).setup().get();
		final ListView content = (ListView) add.findViewById(R.id.listViewContent);
		// Before any filter the content list holds a single exercise.
		waitFor(() -> content.getAdapter() != null && content.getAdapter().getCount() == 1);
		return add;
	}

	/** Opens the edit values screen, types these values (null leaves one as it is) and saves. */
	private static VirtualGymEditExerciseValuesActivity edit(VirtualGymAddExerciseActivity add, String obs, String... values) {
		add.findViewById(R.id.buttonEditar).performClick();
		ShadowActivity.IntentForResult editStarted = shadowOf(add).getNextStartedActivityForResult();
		VirtualGymEditExerciseValuesActivity edit = Robolectric.buildActivity(VirtualGymEditExerciseValuesActivity.class, editStarted.intent).setup().get();
		LinearLayout fields = (LinearLayout) edit.findViewById(R.id.linearLayoutValues);
		// The value fields sit at odd children 1, 3, 5…, so value i goes to child 2*i+1; null
		// skips a field.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				((EditText) fields.getChildAt(2 * i + 1)).setText(values[i]);
			}
		}
		if (obs != null) {
			((EditText) edit.findViewById(R.id.editTextObs)).setText(obs);
		}
		edit.findViewById(R.id.buttonSave).performClick();
		// The edit screen's result is passed back to the add screen by hand.
		shadowOf(add).receiveResult(editStarted.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		return edit;
	}

	@Test
	public void addedExercisesAreFilteredEditedSavedAndShownAfterTheReload() throws Exception {
		VirtualGymListExercisesActivity plan = openPlan("ana", "ana123");
		VirtualGymAddExerciseActivity add = openAdd(plan);
		// This is the add screen's intent left queued by openAdd, needed to deliver the add
		// screen's result to the plan.
		ShadowActivity.IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
		ListView content = (ListView) add.findViewById(R.id.listViewContent);

		add.findViewById(R.id.buttonSelectType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(indexOf(ShadowAlertDialog.getLatestAlertDialog(), add.getString(R.string.musc_label)));
		assertEquals(3, content.getAdapter().getCount());
		add.findViewById(R.id.buttonSelectMuscle).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(indexOf(ShadowAlertDialog.getLatestAlertDialog(), "Peito"));
		assertEquals(2, content.getAdapter().getCount());
		((EditText) add.findViewById(R.id.inputSearch)).setText("INCLINADO supino");
		// The filters narrow 3 → 2 → 1; the search ignores case and word order, since "INCLINADO
		// supino" matches "Supino inclinado".
		assertEquals(1, content.getAdapter().getCount());

		VirtualGymEditExerciseValuesActivity edit = edit(add, "Devagar", "30");
		// Only the first value was typed; the other three come back as 0, joined by newlines.
		assertEquals("30\n0\n0\n0", shadowOf(edit).getResultIntent().getStringExtra("values"));

		shadowOf(content).populateItems();
		content.getChildAt(0).findViewById(R.id.checkboxAdd).performClick();
		// An edit that changes nothing keeps the leave confirmation of the checked exercise.
		edit(add, null);
		add.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		assertFalse(add.isFinishing());

		add.findViewById(R.id.buttonGuardar).performClick();
		// The tokens expire before the plan gets the result, yet the reload must still reach 7
		// rows with "4. Supino inclinado" at row 4.
		server.expireTokens();
		shadowOf(plan).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> rows(plan).getAdapter().getCount() == 7 && "4. Supino inclinado".equals(row(plan, 4)));
		JSONObject added = exercise(4);
		assertEquals("Musculacao", added.getString("type"));
		// The added exercise stores carga 30, series, repetitions and interval 0, and the
		// observation typed earlier.
		assertEquals("30 0 0 0 Devagar", added.getString("carga") + " " + added.getString("series") + " "
				+ added.getString("repeticoes") + " " + added.getString("intervalo") + " " + added.getString("observacoes"));
	}

	@Test
	public void searchAndEditWaitForTheExercises() throws Exception {
		VirtualGymListExercisesActivity plan = openPlan("ana", "ana123");
		// Registering the path again replaces its endpoint in the map, so the exercise list now
		// comes back with a failure flag.
		server.withToken("api.php?method=getExercisesByClientMobile", r -> new JSONObject().put("successGetExercisesMobile", 0));
		click(plan, 0);
		VirtualGymAddExerciseActivity add = Robolectric.buildActivity(VirtualGymAddExerciseActivity.class, shadowOf(plan).peekNextStartedActivityForResult().intent).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& add.getString(R.string.no_comunication_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		((EditText) add.findViewById(R.id.inputSearch)).setText("supino");
		add.findViewById(R.id.buttonEditar).performClick();
		ShadowActivity.IntentForResult last = shadowOf(add).getNextStartedActivityForResult();
		// With no exercises loaded, searching and pressing edit must not open the edit values
		// screen.
		assertFalse(last.intent.getComponent().getClassName().equals(VirtualGymEditExerciseValuesActivity.class.getName()));
	}

	@Test
	public void anEmptyValueIsKeptAsASlotAndEditsAgain() throws Exception {
		VirtualGymAddExerciseActivity add = openAdd(openPlan("ana", "ana123"));
		// Empty values are saved as 0 and keep their place, so the second edit returns
		// "12\n3\n0\n30\n0".
		edit(add, null, "12", "3", "", "30", "");
		VirtualGymEditExerciseValuesActivity again = edit(add, null);
		assertEquals("12\n3\n0\n30\n0", shadowOf(again).getResultIntent().getStringExtra("values"));
	}

	@Test
	public void aMemberWithoutAPlanIsToldHeHasNone() throws Exception {
		// This member has no plan, so the list screen shows list_exercises_2.
		MainActivity main = login("bruno", "bruno123");
		openFromDrawer(main, "Plano de Treino");
		VirtualGymListExercisesActivity plan = next(main, VirtualGymListExercisesActivity.class);
		assertEquals(plan.getString(R.string.list_exercises_2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Looks in the first plan of the db for the letter-A exercise with this sequencia; returns
	 * null if there is none.
	 */
	private JSONObject exercise(int sequencia) throws Exception {
		org.json.JSONArray exercicios = server.db.getJSONObject("training").getJSONArray("plans").getJSONObject(0).getJSONArray("exercicios");
		for (int i = 0; i < exercicios.length(); i++) {
			if (exercicios.getJSONObject(i).getString("plano").equals("A") && exercicios.getJSONObject(i).getInt("sequencia") == sequencia) {
				return exercicios.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Matches each item's toString; throwing AssertionError fails the test with the item's name
	 * instead of clicking a wrong index.
	 */
	private static int indexOf(AlertDialog dialog, String item) {
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				return i;
			}
		}
		throw new AssertionError("no item " + item);
	}
}
