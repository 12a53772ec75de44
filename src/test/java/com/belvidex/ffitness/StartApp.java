package com.belvidex.ffitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvidex.ffitness.navigationdrawer.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start command: starts the stub server and the app's launcher, prints what the screen
 * shows and writes it to target/NAME.png; given -Dusername and -Dpassword it logs in through the
 * login screen and shows the main screen, and given -Dopen a drawer title it opens that too.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		show(launch(), "launcher");
		if (System.getProperty("username") != null) {
			MainActivity main = login(System.getProperty("username"), System.getProperty("password"));
			show(main, "main");
			if (System.getProperty("open") != null) {
				openFromDrawer(main, System.getProperty("open"));
				Thread.sleep(500);
				waitFor(() -> true);
				Activity top = shadowOf(main).peekNextStartedActivity() == null ? main
						: next(main, (Class<Activity>) Class.forName(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
				Thread.sleep(500);
				waitFor(() -> true);
				show(top, "screen");
			}
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		View root = activity.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			root = dialog.getWindow().getDecorView();
			System.out.println("(dialog)");
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing drives the views' running animations (such as the drawer closing): draw until they end.
		for (int i = 0; i < 30; i++) {
			root.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		print(root);
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-> " + png);
	}

	private static void print(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
