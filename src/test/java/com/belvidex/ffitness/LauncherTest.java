/*
 * Checks the launcher and language handling: the plain launcher offers login and registration, a
 * "lang" extra sets and stores the locale, and the language list ticks the device language and
 * restarts the app in the one chosen. Choosing a language ends the process, so the test traps
 * System.exit with a security manager to keep the test JVM alive and then reads the restart intent
 * from the application.
 */
package com.belvidex.ffitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.library.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

public class LauncherTest extends AppTest {

	@Test
	public void launcherShowsLoginAndRegister() {
		VirtualGymMainLoginActivity launcher = launch();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.buttonLogin).getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.buttonRegist).getVisibility());
	}

	@Test
	public void langExtraSetsTheLocaleAndIsKept() {
		// The extra is applied before the layout is built, so the login button already reads in
		// Portuguese, and the locale is stored both in preferences and on the client.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("lang", "pt_PT");
		VirtualGymMainLoginActivity launcher = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, intent).setup().get();
		assertEquals("pt_PT", prefs().getString("choosenLang", null));
		assertEquals("pt_PT", RestClient.myLocale.toString());
		assertEquals("Entrar", ((Button) launcher.findViewById(R.id.buttonLogin)).getText().toString());
	}

	@Test
	public void languageScreenTicksTheDeviceLanguageAndRestartsWithTheChosenOne() {
		launch();
		ListView list = (ListView) Robolectric.setupActivity(LanguageSettingsActivity.class).findViewById(R.id.listViewNotificatioSettings);
		String[] names = {"Português", "English", "Español"};
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.titleNotification)).getText().toString());
			// Only the second row, English, is ticked, since that is the locale these tests run
			// under.
			assertEquals(i == 1, ((CheckBox) row.findViewById(R.id.checkBoxNotification)).isChecked());
		}
		// Throws on any exit so the process end shows up as an exception in the test, while every
		// other permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			list.getChildAt(2).performClick();
			fail("the app should end its process");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally, so later tests run without it even when the click did not exit.
			System.setSecurityManager(null);
		}
		// The restart is started from the application, not from the language screen, and carries
		// the chosen locale as its lang extra.
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VirtualGymMainLoginActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("es_ES", restart.getStringExtra("lang"));
	}
}
