package jp.ac.nodai.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ContentServer;

/**
 * The start: runs the app as Android would, from its launcher, against the stand-in content server on
 * this machine. Robolectric is the host and runs only inside its JUnit runner, so this is a test class
 * that the normal test run leaves out (its name matches none of surefire's includes); run it by name:
 * {@code mvn -B -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 * It starts the activity that the manifest declares MAIN/LAUNCHER with the launcher intent, follows the
 * activities that each one starts until the screen settles, writes a screenshot to
 * target/screenshots/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started before launch so the app's first requests find the server.
		ContentServer server = ContentServer.start();
		System.out.println("stand-in content server: " + server.getUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ActivityController<? extends Activity>> started = run(launch);
		Activity shown = started.get(started.size() - 1).get();
		System.out.println("on screen: " + shown.getClass().getName());

		View root = shown.getWindow().getDecorView();
		// Needs the decor view laid out: createBitmap rejects a width or height of 0.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(out)) {
			// A failed PNG encode fails the test.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fo));
		}
		System.out.println("screenshot: " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
		System.out.println("texts shown:");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
	}

	/**
	 * Starts the activity of the intent and each activity that the one on screen starts in turn (as
	 * Android would), letting the main looper and the background tasks run, until nothing is started
	 * any more and the screen's texts have not changed for two seconds (at most a minute). Returns the
	 * controllers of the activities started, in order: the last one is on screen.
	 */
	public static List<ActivityController<? extends Activity>> run(Intent intent) throws Exception {
		List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
		started.add(start(intent));
		List<String> last = null;
		long quietSince = System.currentTimeMillis();
		// Capped at one minute, even if the screen never settles.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			// Advances the looper's clock 100 ms, then sleeps 20 ms in real time so worker threads
			// can make progress.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Activity shown = started.get(started.size() - 1).get();
			// Reading the next started intent consumes it, so each activity is started once.
			Intent next = shadowOf(shown).getNextStartedActivity();
			// Intents without a component are not followed.
			if (next != null && next.getComponent() != null) {
				started.add(start(next));
				shown = started.get(started.size() - 1).get();
			}
			List<String> now = texts(shown.getWindow().getDecorView());
			// A new activity or a text change restarts the quiet timer.
			if (!now.equals(last) || next != null) {
				last = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 2000) {
				break;
			}
		}
		return started;
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume. visible() attaches the window so it can be drawn.
		return Robolectric.buildActivity(cls, intent).setup().visible();
	}

	/** The texts of the TextViews (buttons included) that are shown, in the order of the view tree. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown is false under any hidden ancestor, so hidden subtrees are skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
