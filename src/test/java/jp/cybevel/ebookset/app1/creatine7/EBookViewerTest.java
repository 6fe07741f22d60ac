/*
 * Robolectric tests, run with native graphics so bitmap pixels and sizes are real, that prepare an
 * image book as the bridge does and then open EBookViewer on it. One test writes a downloaded book
 * of three solid-colour pages to disk. The other loads B001 from the stub ContentServer in stream
 * and plus mode. Both set EBookTask's static stream, plus and viewer modes and have
 * EBookDataViewer process the book first, since startViewer builds the viewer with no intent.
 * flick sends a leftward swipe, and waitPage runs the looper until the wanted page is on show and
 * returns its bitmap.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;
import stubserver.ContentServer;

/** An image book, as the bridge leaves it (downloaded files or streamed from the server), shows in the viewer and turns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EBookViewerTest {
	private static final String CODE = "F001";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can pause, stop and destroy the viewer; it stays null if a test fails
	 * before startViewer.
	 */
	private ActivityController<EBookViewer> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		EBookDBManager.destroy();
	}

	@Test
	public void downloadedBookShowsItsPagesAndTurnsOnSwipe() throws Exception {
		File maindata = new File(app.getFilesDir(), CODE + "/maindata/maindata.json");
		maindata.getParentFile().mkdirs();
		// A 0x0 dummy entry comes first, then three 60x80 pages; the counter later reads 1 / 3, so
		// the dummy is not counted.
		String json = "{\"flip\":\"L\",\"agent\":\"sample-user\",\"title\":\"見本の本\",\"contants_flag\":\"N\",\"pages\":["
				+ "{\"filename\":\"dummy0000.jpg\",\"width\":\"0\",\"height\":\"0\"},"
				+ "{\"filename\":\"0001_000.jpg\",\"width\":\"60\",\"height\":\"80\"},"
				+ "{\"filename\":\"0002_000.jpg\",\"width\":\"60\",\"height\":\"80\"},"
				+ "{\"filename\":\"0003_000.jpg\",\"width\":\"60\",\"height\":\"80\"}]}";
		try (FileOutputStream out = new FileOutputStream(maindata)) {
			out.write(json.getBytes("UTF-8"));
		}
		// what the bridge does for a downloaded book before it starts the viewer
		EBookTask.checkDir(app, CODE);
		// Each page gets one colour, so the pixel at (30, 40), the centre of a 60x80 page, tells
		// which page is shown.
		int[] colors = { Color.RED, Color.BLUE, Color.GREEN };
		for (int i = 0; i < 3; i++) {
			Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
			page.eraseColor(colors[i]);
			// The names 0001_000.jpg to 0003_000.jpg match the maindata filenames and go into the
			// image directory that checkDir prepared.
			try (FileOutputStream out = new FileOutputStream(new File(EBookTask.getImgDir(app, CODE), "000" + (i + 1) + "_000.jpg"))) {
				page.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// The modes are set before processStreamView and before the viewer is built, which reads
		// its book from this static state.
		EBookTask.setStream(false);
		EBookTask.setPlusMode(false);
		EBookTask.setViewerMode(EBookTask.VIEWER_MODE.PORT);
		assertTrue(EBookDataViewer.getIns().processStreamView(app, CODE));

		EBookViewer viewer = startViewer();
		ImgFlipper flipper = (ImgFlipper) viewer.findViewById(R.id.viewer_flipper);
		TextView pageText = (TextView) viewer.findViewById(R.id.viewer_txt_page);

		assertEquals(Color.RED, waitPage(flipper, 1).getPixel(30, 40));
		assertEquals("1 / 3", pageText.getText().toString());
		assertEquals("見本の本", ((TextView) viewer.findViewById(R.id.viewer_txt_title)).getText().toString());

		flick(flipper);
		assertEquals(Color.BLUE, waitPage(flipper, 2).getPixel(30, 40));
		assertEquals("2 / 3", pageText.getText().toString());
	}

	@Test
	public void streamedBookShowsItsPagesFromTheServerAndTurns() throws Exception {
		ContentServer.start();
		// the catalogue's book list names the maindata of B001 (pages of 400x600)
		assertTrue(EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(),
				EBookAddData.getIns().getParamBooklistNormal() + "&bookmode=3", new BookListHandler(app)));
		// The same directory steps as for a downloaded book, but no page files are written, since
		// the pages come from the server.
		new File(app.getFilesDir(), "B001").mkdirs();
		EBookTask.checkDir(app, "B001");
		EBookTask.setStream(true);
		EBookTask.setPlusMode(true);
		EBookTask.setViewerMode(EBookTask.VIEWER_MODE.PORT);
		assertTrue(EBookDataViewer.getIns().processViewer("B001"));

		EBookViewer viewer = startViewer();
		ImgFlipper flipper = (ImgFlipper) viewer.findViewById(R.id.viewer_flipper);

		// plus mode: the five XLImg strips of the page, joined (1.5 times 400x600)
		Bitmap page1 = waitPage(flipper, 1);
		// Worked size: 400 × 1.5 = 600 wide and 600 × 1.5 = 900 high.
		assertEquals(600, page1.getWidth());
		assertEquals(900, page1.getHeight());

		flick(flipper);
		assertEquals(900, waitPage(flipper, 2).getHeight());
		// The counter is expected to show four pages for B001.
		assertEquals("2 / 4", ((TextView) viewer.findViewById(R.id.viewer_txt_page)).getText().toString());
	}

	private EBookViewer startViewer() {
		controller = Robolectric.buildActivity(EBookViewer.class);
		return controller.setup().visible().get();
	}

	/** A flick to the left: the next page of a left-to-right book. */
	private void flick(ImgFlipper flipper) {
		// Down at x=300, move to 200, up at 60 on the same row within 200 ms: a 240-pixel drag to
		// the left.
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 200, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 60, 200, 0));
	}

	/** Runs the flip task and the UI thread until page is the one shown; returns its bitmap. */
	private Bitmap waitPage(ImgFlipper flipper, int page) throws InterruptedException {
		// Up to 200 rounds of 50 ms of looper time, 10 s in all, each followed by a 20 ms real
		// sleep so work off the main thread can progress.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			ViewTouchImage shown = (ViewTouchImage) flipper.getCurrentView();
			// A match needs the flip to have ended, the current view tagged with the page as an
			// Integer, and a BitmapDrawable in place.
			if (!flipper.isFlipping() && Integer.valueOf(page).equals(shown.getTag())
					&& shown.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) shown.getDrawable()).getBitmap();
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so the null return below only meets Java's rule that the
		// method return a value.
		fail("page " + page + " not shown");
		return null;
	}
}
