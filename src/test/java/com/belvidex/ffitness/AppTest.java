/*
 * Base for Robolectric tests that drive the app's screens against a local HTTP server. Before each
 * test a new GymServer is started from the seed file, RestClient is pointed at its URL and
 * Picasso's provider is registered; after each test the server is stopped. The helpers build on
 * each other. launch opens the launcher, typeLogin clicks through to the login form and submits
 * it, and login waits for that form to finish and then builds the MainActivity it started. waitFor
 * and next are used along the way to let queued work run and to open started activities.
 */
package com.belvidex.ffitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import gymserver.GymServer;

/** Runs the app against the stub server, started fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Replaced in each startServer by a fresh instance loaded from the seed, so data changed by
	 * one test does not carry into the next.
	 */
	protected GymServer server;

	@Before
	public void startServer() throws Exception {
		server = GymServer.start();
		// Must be reset for every test, because each start binds a new free port.
		RestClient.server = server.url();
		// As Android does at the app's start: the manifest's provider, which Picasso.get() needs.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.belvidex.ffitness.com.squareup.picasso");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The app's private preferences named com.virtualgym, read through the Robolectric
	 * application.
	 */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
	}

	/** Lets the main looper run until the condition holds (the server's answers come on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds, each with 10 ms of looper time and 10 ms of real sleep, so a
		// condition that never holds fails after about 10 s of sleeping.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			// Idling the looper does not pass real time, so the real sleep gives the server's
			// threads time to answer.
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Starts the activity that the given activity last asked for. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity removes the intent it returns, so a second call gives the
		// following start or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails both when nothing was started and when another class was, comparing fully
		// qualified class names.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		// setup() takes the activity through create, start and resume, so its views exist when it
		// returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static VirtualGymMainLoginActivity launch() {
		// The activity is always built as VirtualGymMainLoginActivity, not as whatever class this
		// intent names; the intent is only handed to it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(VirtualGymMainLoginActivity.class, intent).setup().get();
	}

	/** Logs in through the launcher's Login button and the login form; returns the login form. */
	protected static VirtualGymLoginActivity typeLogin(String username, String password) throws Exception {
		VirtualGymMainLoginActivity launcher = launch();
		launcher.findViewById(R.id.buttonLogin).performClick();
		VirtualGymLoginActivity form = next(launcher, VirtualGymLoginActivity.class);
		((EditText) form.findViewById(R.id.editTextUsername)).setText(username);
		((EditText) form.findViewById(R.id.editTextPassword)).setText(password);
		// Returns without waiting for the login request, so callers wait for its outcome
		// themselves.
		form.findViewById(R.id.buttonEnter).performClick();
		return form;
	}

	/** Taps the drawer entry with this title. */
	protected static void openFromDrawer(MainActivity main, String title) {
		android.widget.ListView drawer = (android.widget.ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Compares the adapter item itself with the title, so an entry matches only if its
			// item equals that string.
			if (title.equals(drawer.getAdapter().getItem(i))) {
				drawer.performItemClick(drawer.getChildAt(i), i, i);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
				return;
			}
		}
		throw new AssertionError("no drawer entry " + title);
	}

	protected static MainActivity login(String username, String password) throws Exception {
		final VirtualGymLoginActivity form = typeLogin(username, password);
		// If the form never finishes, for example because login failed, waitFor throws its timeout
		// instead.
		waitFor(() -> form.isFinishing());
		return next(form, MainActivity.class);
	}
}
