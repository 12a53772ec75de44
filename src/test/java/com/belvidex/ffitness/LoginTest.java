/*
 * Covers logging in and out: the drawer built from the server's titles with unread counts, a
 * refused password, registration, automatic login on the next start, a push that turns off a
 * setting, and the minimum-version check. The inherited helpers log in, type into the form, launch
 * the launcher and follow started activities, and tests edit the test server's data directly to
 * set up each case. Saved preferences carry state from one launch to the next, so several tests
 * check the stored password, member number or setting after an action.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTest {

	/**
	 * Reads the titles from the adapter rather than from row views, so no rows need populating.
	 */
	private static List<String> drawerTitles(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			titles.add((String) drawer.getAdapter().getItem(i));
		}
		return titles;
	}

	@Test
	public void rightPasswordOpensTheMainScreenWithTheServersTitles() throws Exception {
		MainActivity main = login("ana", "ana123");
		List<String> titles = drawerTitles(main);
		assertTrue(titles.contains("Definições"));
		// The logout entry must come last in the drawer.
		assertEquals("Sair", titles.get(titles.size() - 1));
		assertEquals("1001", prefs().getString("numSocio", null));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStays() throws Exception {
		final VirtualGymLoginActivity form = typeLogin("ana", "wrong");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The form shows the refusal text, stays open and starts no other screen.
		assertEquals(form.getString(R.string.login_labels_14), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aRefusedPasswordIsNotKeptForTheNextStart() throws Exception {
		// A successful login saves the password first; the later refusal must clear it, so the
		// next launch shows the login button instead of logging in by itself.
		login("ana", "ana123");
		typeLogin("ana", "wrong");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(prefs().getString("password", null));
		assertEquals(android.view.View.VISIBLE, launch().findViewById(R.id.buttonLogin).getVisibility());
	}

	@Test
	public void theDrawerShowsTheUnreadCountsBesideTheirEntries() throws Exception {
		ListView drawer = (ListView) login("ana", "ana123").findViewById(R.id.left_drawer);
		// The unread counts appear only in the rows' text, so the rows are populated and read as
		// text views.
		shadowOf(drawer).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < drawer.getChildCount(); i++) {
			rows.add(((android.widget.TextView) drawer.getChildAt(i)).getText().toString());
		}
		// A count follows its title after two spaces; the rows list is the failure message, and
		// entries without unread items keep their plain title.
		assertTrue(rows.toString(), rows.contains("Mensagens  (2)") && rows.contains("Questionários  (1)") && rows.contains("Plano de Treino  (1)"));
		assertTrue(rows.contains("Info PT"));
	}

	@Test
	public void aRegisteredClientCanLogIn() throws Exception {
		VirtualGymMainLoginActivity launcher = launch();
		launcher.findViewById(R.id.buttonRegist).performClick();
		final VirtualGymRegistActivity regist = next(launcher, VirtualGymRegistActivity.class);
		((EditText) regist.findViewById(R.id.editTextName)).setText("Carla Nunes");
		((EditText) regist.findViewById(R.id.editTextEmail)).setText("carla@demogym.example");
		((EditText) regist.findViewById(R.id.editTextUsername)).setText("carla");
		((EditText) regist.findViewById(R.id.editTextPassword)).setText("carla123");
		regist.findViewById(R.id.buttonRegistClient).performClick();
		// Registration must finish before the new credentials are used; after that login, the
		// registered name is the one stored.
		waitFor(() -> regist.isFinishing());
		login("carla", "carla123");
		assertEquals("Carla Nunes", prefs().getString("nome", null));
	}

	@Test
	public void theNextStartLogsInByItselfUntilLogout() throws Exception {
		MainActivity main = login("ana", "ana123");
		// With credentials saved, a fresh launcher finishes itself and opens the main screen.
		final VirtualGymMainLoginActivity again = launch();
		waitFor(() -> again.isFinishing());
		next(again, MainActivity.class);

		// Logging out finishes the main screen, clears the saved password and starts the launcher
		// again.
		main.open("Sair");
		assertTrue(main.isFinishing());
		VirtualGymMainLoginActivity launcher = next(main, VirtualGymMainLoginActivity.class);
		assertNull(prefs().getString("password", null));
		// The pause and the wait give any queued automatic login a chance to run, so the checks
		// that follow show the launcher really stays.
		Thread.sleep(200);
		waitFor(() -> true);
		assertFalse(launcher.isFinishing());
		assertFalse(launch().isFinishing());
	}

	@Test
	public void blockOnATrainingDayPushTurnsTheSettingOffOnTheServer() throws Exception {
		login("ana", "ana123");
		// Without a saved password the launcher does not log in by itself, so it stays to show the
		// push dialog; commit writes before the launcher is built.
		prefs().edit().remove("password").commit();
		Intent push = new Intent(Intent.ACTION_MAIN).putExtra("messageToReadType0", "2");
		Robolectric.buildActivity(VirtualGymMainLoginActivity.class, push).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming sends the change; the test waits for the server's setting to become "0" and
		// then checks the same value was saved locally.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "0".equals(server.member("numSocio", "1001").getString("notificacaoDiaTreino")));
		assertEquals("0", prefs().getString("notificacaoDiaTreino", null));
	}

	@Test
	public void aNewerMinimumVersionShowsTheUpdateMessage() throws Exception {
		// Raising the server's minimum version makes the login answer show the update message, and
		// the form stays open.
		server.db.getJSONObject("gym").put("versaoMinima", "2");
		final VirtualGymLoginActivity form = typeLogin("ana", "ana123");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(form.getString(R.string.update_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
	}
}
