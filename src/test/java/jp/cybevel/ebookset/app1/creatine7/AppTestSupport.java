package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers that the job tests share: the app started from its launcher, waits on its looper, its screens read. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** The launcher's intent to the app's loading screen. */
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), EBookEnterpr.class);
	}

	/** The app as its user starts it: the launcher's loading screen, then the main screen it opens (settle() after each). */
	public static EBookMainTop launch() throws Exception {
		EBookEnterpr loading = Robolectric.buildActivity(EBookEnterpr.class, launcher()).setup().get();
		settle();
		Intent next = shadowOf(loading).getNextStartedActivity();
		// The loading screen must start the main screen next.
		assertEquals(EBookMainTop.class.getName(), next.getComponent().getClassName());
		EBookMainTop main = Robolectric.buildActivity(EBookMainTop.class, next).setup().visible().get();
		settle();
		return main;
	}

	/** Starts the app from its launcher and follows it to the main screen with its first screen drawn. */
	public static ActivityController<EBookMainTop> launchDrawn() throws Exception {
		final EBookEnterpr loading = Robolectric.buildActivity(EBookEnterpr.class, launcher()).setup().get();
		final Intent[] next = new Intent[1];
		// Reading the intent consumes it, so it is kept in the array. The lambda can only assign
		// through an effectively final reference.
		waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		ActivityController<EBookMainTop> controller = Robolectric.buildActivity(EBookMainTop.class, next[0]).setup().visible();
		final EBookMainTop main = controller.get();
		// the first screen: the catalogue of the first footer menu
		waitFor(() -> main.findViewById(R.id.rel_Lib_top_menu).isShown());
		idle();
		return controller;
	}

	/** Opens the side menu ("more") of the main screen and touches the item with this label. */
	public static void touchSideMenu(Activity main, String label) {
		main.findViewById(R.id.lay_bottom_menu).performClick();
		ViewGroup items = (ViewGroup) menuDialog().findViewById(R.id.submenu);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Items are matched by tag, not by their text.
			if (label.equals(items.getChildAt(i).getTag())) {
				long t = SystemClock.uptimeMillis();
				// A down and an up at (1,1) reach the item's touch handling, which performClick
				// would bypass.
				items.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
				items.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
				return;
			}
		}
		fail("no side menu item " + label);
	}

	/** The menu dialog last shown (its menu request shows a progress dialog after it). */
	public static EBookMenuDialog menuDialog() {
		EBookMenuDialog found = null;
		// The last menu dialog in the shown list wins. Returns null if none was shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof EBookMenuDialog) {
				found = (EBookMenuDialog) d;
			}
		}
		return found;
	}

	/** A tap on a view that is shown. */
	public static void tap(View v) throws Exception {
		assertTrue(v.isShown());
		assertTrue(v.performClick());
		settle();
	}

	/** A header's title starts right of its Back art (the bar's first child). */
	public static void titleClearOfBack(View title) {
		View back = ((ViewGroup) title.getParent()).getChildAt(0);
		assertTrue(back.isShown());
		assertTrue(title.getLeft() >= back.getRight());
	}

	public static ProgressDialog progress() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in the shown list, so only one still showing counts.
			if (d instanceof ProgressDialog && d.isShowing()) {
				return (ProgressDialog) d;
			}
		}
		return null;
	}

	/** Runs the main looper (its clock too) until no task is busy and nothing is due. */
	public static void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 600 rounds of 100 ms of looper time plus 20 ms of real sleep: up to a minute of looper
		// time and at least 12 s of real time.
		for (int i = 0; i < 600; i++) {
			looper.idleFor(100, TimeUnit.MILLISECONDS);
			// Done only when no progress dialog shows and the looper has no task scheduled.
			if (progress() == null && looper.getNextScheduledTaskTime().isZero()) {
				return;
			}
			// The real sleep lets background threads finish and post their results.
			Thread.sleep(20);
		}
		fail("the app stays busy");
	}

	/** Waits until the request has ended (no progress dialog shows). */
	public static void loaded() throws Exception {
		waitFor(() -> progress() == null);
	}

	/** idle() until done, at most 400 times. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, true, "timed out");
	}

	/** Runs the main looper 50 ms and sleeps 20 ms (before or after asking) until done, at most 400 times. */
	public static void waitFor(Callable<Boolean> done, boolean sleepFirst, String failure) throws Exception {
		// 400 rounds: up to 20 s of looper time and 8 s of real sleep.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			// With sleepFirst, worker threads get 20 ms before each check. Otherwise the check
			// runs right after the looper.
			if (sleepFirst) {
				Thread.sleep(20);
			}
			if (done.call()) {
				return;
			}
			if (!sleepFirst) {
				Thread.sleep(20);
			}
		}
		fail(failure);
	}

	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		Thread.sleep(20);
	}

	/** Runs the bridge's tasks until it starts the next activity. */
	public static Intent waitStarted(Activity activity) throws InterruptedException {
		// Up to 200 rounds of 50 ms looper time plus 20 ms sleep.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("nothing started");
	}

	/** The texts under a view, each after a space. */
	public static String spaced(View v) {
		if (v instanceof TextView) {
			// Visibility is not checked, so hidden texts are included.
			return " " + ((TextView) v).getText();
		}
		String s = "";
		// The loop condition also stops at once for views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += spaced(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Every text shown under a view, one per line (hidden groups left out unless hiddenGroupsToo). */
	public static String lines(View v, boolean hiddenGroupsToo) {
		StringBuilder sb = new StringBuilder();
		// A TextView checks only its own visibility. Hidden groups are entered only if
		// hiddenGroupsToo is set.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup && (hiddenGroupsToo || v.getVisibility() == View.VISIBLE)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(lines(((ViewGroup) v).getChildAt(i), hiddenGroupsToo));
			}
		}
		return sb.toString();
	}

	public static TextView findText(View v, final String text) {
		// Matches the whole text exactly.
		return (TextView) find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
	}

	/** The first view under v (v too, depth first) that matches. */
	public static View find(View v, Predicate<View> match) {
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The cover at a place of the main screen's book grid (catalogue or shelf), three to a row. */
	public static View cover(Activity main, int index) {
		// Three cells to a row: index 4 is row 1, cell 1. A cell's child 1 is the frame, and the
		// frame's child 0 is the cover.
		ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.linear_library)).getChildAt(index / 3);
		return ((ViewGroup) ((ViewGroup) row.getChildAt(index % 3)).getChildAt(1)).getChildAt(0);
	}

	/** The book grid of the catalogue or the shelf: "title badges" of each cell that shows a book (its cover drawn, if covers). */
	public static List<String> grid(Activity main, boolean covers) {
		List<String> shown = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.linear_library);
		// Returns an empty list if the grid is hidden.
		for (int r = 0; rows.getVisibility() == View.VISIBLE && r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				ViewGroup cell = (ViewGroup) row.getChildAt(c);
				FrameLayout frame = (FrameLayout) cell.getChildAt(1);
				// A cell counts only if its cover is visible. Empty cells at the end of a row are
				// hidden.
				if (frame.getChildAt(0).getVisibility() == View.VISIBLE) {
					if (covers) {
						assertCover((ImageView) frame.getChildAt(0));
					}
					// The title is the cell's child 0. Badges start at the frame's child 2.
					shown.add(((TextView) cell.getChildAt(0)).getText() + badges(frame, 2));
				}
			}
		}
		return shown;
	}

	/** The badges shown on a cover's frame (children from "from" on), each after a space. */
	public static String badges(FrameLayout frame, int from) {
		String s = "";
		for (int i = from; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Every child from "from" on must be a TextView, or the cast throws.
				s += " " + ((TextView) frame.getChildAt(i)).getText();
			}
		}
		return s;
	}

	public static void assertCover(ImageView v) {
		assertTrue(v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null);
	}
}
