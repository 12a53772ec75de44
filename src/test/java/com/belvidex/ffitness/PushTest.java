/*
 * Robolectric tests that hand push payloads to the app's messaging service and check the
 * notifications it posts and what tapping them opens. `push` clears earlier notifications, feeds a
 * data map to the service and returns the posted notification, and `tap` reads the intent saved in
 * its content intent. Where a tap goes depends on the fake running task set by `runningTask`: the
 * tests expect the login screen when no task has been set, and the main screen when it is on top.
 * `throughLogin` then plays the login screen, which opens the main screen from the stored login,
 * and the tests check the fragment or activity it shows and the server's stored data.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belvidex.ffitness.fcm.FcmMessageService;
import com.belvidex.ffitness.navigationdrawer.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushTest extends AppTest {

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The app's task, with this activity at its base and on top. */
	private static void runningTask(Class<?> activity) {
		// The same component is set as the task's base and top, and it is the only task the
		// activity manager reports.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	/**
	 * Takes alternating keys and values: ("Type", "3", "Title", "T") gives two entries. A later
	 * duplicate key replaces the earlier one, and an odd count throws when the last key has no
	 * value.
	 */
	private static Map<String, String> data(String... keysAndValues) {
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return data;
	}

	/** Hands the push to the app's messaging service and returns the notification it posts. */
	private static Notification push(Map<String, String> data) {
		// Clearing first means only this push's notifications are searched.
		notifications().cancelAll();
		FcmMessageService service = Robolectric.buildService(FcmMessageService.class).create().get();
		service.onMessageReceived(new RemoteMessage("gym", "m1", data));
		for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
			// The first notification not on the "my_channel_02" channel is returned, or null when
			// there is none.
			if (!"my_channel_02".equals(notification.getChannelId())) {
				return notification;
			}
		}
		return null;
	}

	/** The tap's intent; the pending intent is then dropped, as Android replaces it with the next push's. */
	private static Intent tap(Notification notification) {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		notification.contentIntent.cancel();
		return intent;
	}

	private static void click(android.app.AlertDialog dialog, int button) {
		// Runs the main looper's pending work after the click, so the dialog's follow-up has
		// happened before the test goes on.
		dialog.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Starts the login screen as the tap does; the member's stored login opens the main screen. */
	private static MainActivity throughLogin(Intent tap) throws Exception {
		final VirtualGymMainLoginActivity launcher = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, tap).setup().get();
		// The login screen finishes once it has opened the main screen, and `next` then returns
		// that main screen.
		waitFor(() -> launcher.isFinishing());
		return next(launcher, MainActivity.class);
	}

	@Test
	public void aMessagePushOpensThatThreadAsTheListDoes() throws Exception {
		login("ana", "ana123");
		Notification notification = push(data("Type", "3", "Title", "Plano", "Message", "Bom treino.", "Professor", "Rui", "IdFuncionariosMensagens", "13"));
		assertEquals("Plano", notification.extras.getString(Notification.EXTRA_TITLE));
		MainActivity main = throughLogin(tap(notification));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymNotificationsFragment);
		final org.robolectric.shadows.ShadowActivity.IntentForResult[] opened = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		// The thread opens as a started-for-result details screen; the array holds the peeked
		// intent so it can be used to build that screen and to return its result.
		waitFor(() -> (opened[0] = shadowOf(main).peekNextStartedActivityForResult()) != null
				&& opened[0].intent.getComponent().getClassName().equals(VirtualGymNotificationDetails.class.getName()));
		VirtualGymNotificationDetails thread = Robolectric.buildActivity(VirtualGymNotificationDetails.class, opened[0].intent).setup().get();
		waitFor(() -> ((android.support.v7.widget.RecyclerView) thread.findViewById(R.id.listNotifications)).getAdapter() != null);
		assertEquals("Plano de treino", ((android.widget.TextView) thread.findViewById(R.id.textViewAssunto)).getText().toString());
		thread.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.itemArchive));
		click(ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		// The details screen was built on its own, so its archive result is delivered to `main` by
		// hand before the server flag is checked.
		shadowOf(main).receiveResult(opened[0].intent, shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
		waitFor(() -> server.db.getJSONObject("messages").getJSONArray("subjects").getJSONObject(0).getInt("archived") == 1);
	}

	@Test
	public void contentAppointmentAndGroupClassPushesOpenTheirScreens() throws Exception {
		login("ana", "ana123");
		MainActivity main = throughLogin(tap(push(data("Type", "9", "Title", "T", "Message", "M", "Professor", "Rui", "idConteudosMedia", "3"))));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymContentFragment);

		// A type 6 push opens the availability calendar, and a type 10 push opens the online
		// reservations and also shows its inside text in a dialog.
		main = throughLogin(tap(push(data("Type", "6", "Title", "T", "Message", "M", "Professor", "Rui", "IdFuncionariosMensagens", "1", "idTarefa", "55", "data_tarefa", "2026-12-20"))));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymCheckPtAvailability);

		main = throughLogin(tap(push(data("Type", "10", "Title", "T", "Message", "M", "Professor", "Rui",
				"fk_idFuncionariosAtividadesGrupo", "12", "data_atividade", "2026-12-20", "messageTextInside", "A aula de Pilates mudou de sala."))));
		boolean shown = false;
		// Any shown dialog whose message view holds the text sets the flag; dialogs without a
		// message view are skipped.
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.widget.TextView text = (android.widget.TextView) dialog.findViewById(android.R.id.message);
			shown |= text != null && "A aula de Pilates mudou de sala.".equals(text.getText().toString());
		}
		assertTrue(shown);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymOnlineReservActivity);
	}

	@Test
	public void aTrainerPushWithTheMainScreenOnTopShowsItsMessageAndBlocks() throws Exception {
		login("ana", "ana123");
		runningTask(MainActivity.class);
		Intent open = tap(push(data("Type", "0", "Title", "Treino", "Message", "Hoje é dia de treino", "Professor", "Rui")));
		// The main screen already exists, so the tap's intent arrives as a new intent rather than
		// as the intent it was built with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().newIntent(open).get();
		android.app.AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(main.getString(R.string.login_labels_5), "Rui"), shadowOf(message).getTitle().toString());
		assertEquals("Hoje é dia de treino", shadowOf(message).getMessage().toString());
		// The negative button of the message dialog leads to a second dialog, whose positive
		// button makes the server set member 1001's `notificacaoDiaTreino` to "0".
		click(message, android.content.DialogInterface.BUTTON_NEGATIVE);
		click(ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "0".equals(server.member("numSocio", "1001").getString("notificacaoDiaTreino")));
	}

	@Test
	public void anInquiryPushOpensItsPageAndAPlainOneTheLink() throws Exception {
		login("ana", "ana123");
		// A type 1 push with questionnaire ids opens the answer page, whose URL carries the
		// questionnaire id; the same type with a `Url` is tapped straight to a view intent for
		// that address.
		Intent inquiry = tap(push(data("Type", "1", "Title", "Questionário", "Message", "Responda", "Professor", "Rui",
				"fk_idTipoQuestionario", "2", "fk_idQuestionarios", "4")));
		MainActivity main = throughLogin(inquiry);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(VirtualGymAnswerInquiryActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").contains("idQuestionarios=4"));

		Intent link = tap(push(data("Type", "1", "Title", "Novidade", "Message", "Veja", "Professor", "Rui", "Url", "https://demogym.example/novidade")));
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://demogym.example/novidade", link.getDataString());
	}

	@Test
	public void eachPushTypeCarriesItsExtrasToTheLoginScreen() throws Exception {
		// Each row gives the type, the extra key to read on the tap's intent, its expected value,
		// and then the extra key and value pairs for the payload.
		String[][] cases = {
				{"6", "messageToReadAppointments", "55", "IdFuncionariosMensagens", "1", "idTarefa", "55", "data_tarefa", "2026-12-20"},
				{"7", "messageDialogNotificacao", "Sessão confirmada", "messageDialogNotificacao", "Sessão confirmada"},
				{"8", "idResgatePremiosSocio", "9", "idResgatePremiosSocio", "9", "fk_idTipoLevantamento", "1"},
				{"9", "idConteudosMedia", "3", "idConteudosMedia", "3"},
				{"10", "fk_idFuncionariosAtividadesGrupo", "12", "fk_idFuncionariosAtividadesGrupo", "12", "data_atividade", "2026-12-20", "messageTextInside", "Aula"},
				{"4", "Professor", "Rui"}};
		for (String[] c : cases) {
			// The four fixed pairs take eight slots and the row's pairs after its first three
			// cells follow them: the type 9 row has 5 cells, so the payload has 5 - 3 + 8 = 10.
			String[] payload = new String[c.length - 3 + 8];
			payload[0] = "Type";
			payload[1] = c[0];
			payload[2] = "Title";
			payload[3] = "T";
			payload[4] = "Message";
			payload[5] = "M";
			payload[6] = "Professor";
			payload[7] = "Rui";
			System.arraycopy(c, 3, payload, 8, c.length - 3);
			Intent tap = tap(push(data(payload)));
			assertEquals(VirtualGymMainLoginActivity.class.getName(), tap.getComponent().getClassName());
			// The type goes into the failure message, so a failing row reads, for example, "type
			// 9".
			assertEquals("type " + c[0], c[2], tap.getStringExtra(c[1]));
		}
	}

	@Test
	public void aPlainPushShowsItsSendersDialogOnTheLoginScreen() throws Exception {
		// A push without a type still passes its text in the `Mensagem` extra. A type 4 push makes
		// the login screen show a dialog titled after the sender, and the login button moves on to
		// the login form.
		assertEquals("Sem tipo", tap(push(data("Title", "Aviso", "Message", "Sem tipo", "Professor", "Rui"))).getStringExtra("Mensagem"));
		Intent tap = tap(push(data("Type", "4", "Title", "Aviso", "Message", "Ginásio fechado amanhã", "Professor", "Rui")));
		VirtualGymMainLoginActivity launcher = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, tap).setup().get();
		assertEquals("Notificação do Rui", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		launcher.findViewById(R.id.buttonLogin).performClick();
		next(launcher, VirtualGymLoginActivity.class);
	}

	@Test
	public void aTrainerPushOffersOpenAndCloseAndBlockingWorks() throws Exception {
		// Before login and with no running task set, a trainer push goes to the login screen.
		assertEquals(VirtualGymMainLoginActivity.class.getName(), tap(push(data("Type", "0", "Title", "T", "Message", "M", "Professor", "Rui"))).getComponent().getClassName());
		login("ana", "ana123");
		runningTask(VirtualGymMainLoginActivity.class);
		Notification notification = push(data("Type", "0", "Title", "Treino", "Message", "Hoje é dia de treino", "Professor", "Rui"));
		// With the login screen on top, the tap carries "1" and the sender, while the
		// notification's first action carries "2"; opening the login screen with that action and
		// confirming clears the trainer notification flag on the server.
		assertEquals("1", tap(notification).getStringExtra("messageToReadType0"));
		assertEquals("Rui", tap(notification).getStringExtra("profNot"));
		Intent close = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals("2", close.getStringExtra("messageToReadType0"));
		Robolectric.buildActivity(VirtualGymMainLoginActivity.class, close).setup();
		click(ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "0".equals(server.member("numSocio", "1001").getString("notificacaoDiaTreino")));

		runningTask(MainActivity.class);
		// Once the main screen is the running task, the same kind of push opens it directly.
		assertEquals(MainActivity.class.getName(), tap(push(data("Type", "0", "Title", "T", "Message", "M", "Professor", "Rui"))).getComponent().getClassName());
	}

	@Test
	public void aLogoutPushEndsTheSession() throws Exception {
		MainActivity main = login("ana", "ana123");
		runningTask(MainActivity.class);
		FcmMessageService service = Robolectric.buildService(FcmMessageService.class).create().get();
		// The service is told the app is in the foreground before the logout push arrives.
		service.onMoveToForeground();
		service.onMessageReceived(new RemoteMessage("gym", "m2", data("Type", "-1", "logout", "1", "Message", "Sessão terminada")));
		// The stored password is removed, and the application starts the login screen with the
		// push's text as `logoutMessage`.
		assertNull(prefs().getString("password", null));
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VirtualGymMainLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Sessão terminada", login.getStringExtra("logoutMessage"));
	}

	@Test
	public void theBadgeCountIsPosted() throws Exception {
		push(data("Type", "3", "Title", "T", "Message", "M", "Professor", "Rui", "IdFuncionariosMensagens", "13", "badge", "4"));
		// The badge is read as the notification with id 1: the test expects its number to be 3,
		// its text to state the total of 4 and its tap to carry `messageToRead` "-1".
		Notification badge = shadowOf(notifications()).getNotification(1);
		assertNotNull(badge);
		assertEquals(3, badge.number);
		assertEquals("Tem um total de 4 mensagens por ler.", badge.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("-1", shadowOf(badge.contentIntent).getSavedIntent().getStringExtra("messageToRead"));
	}
}
