package jp.cybevel.ebookset.cloud.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private HttpServer server;
	/**
	 * Counts every request, so tests can check that a cached image is not fetched again.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Opens once the slow request reaches the server.
	 */
	private final CountDownLatch slowAsked = new CountDownLatch(1);
	/**
	 * Holds the slow reply until the test releases it.
	 */
	private final CountDownLatch releaseSlow = new CountDownLatch(1);
	private String base;

	/** a real PNG file, as the server sends it */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Before
	public void startServer() throws Exception {
		// The images differ only in width (12 vs 30), which is how the test tells which reply is
		// shown.
		final byte[] small = png(12, 8);
		final byte[] large = png(30, 20);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			byte[] body = small;
			if (ex.getRequestURI().getPath().startsWith("/slow")) {
				slowAsked.countDown();
				try {
					// The wait is capped at 10 s so an unreleased request cannot hold a server
					// thread for long. An interrupt still sends the large image.
					releaseSlow.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				body = large;
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		// requests are answered in parallel, so a slow image does not hold up the others
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Releases any held request before stopping, so its handler thread can finish.
		releaseSlow.countDown();
		server.stop(0);
	}

	private static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/**
	 * Polls up to 200 × 25 ms ≈ 5 s, idling the main looper each round because the image arrives
	 * through it.
	 */
	private static void waitShown(ImageView v, int width) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Bitmap b = shown(v);
			if (b != null && b.getWidth() == width) {
				return;
			}
			Thread.sleep(25);
		}
		fail("image of width " + width + " not shown");
	}

	@Test
	public void showsImageOfUrlAndReusesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = base + "/users/u/images/b1.png";
		ImageView view = new ImageView(app);
		new ImageLoader(app).DisplayImage(url, 0, view);
		waitShown(view, 12);
		assertEquals(1, hits.get());

		// a new loader (one per list row) shows it again without asking the server
		ImageView row = new ImageView(app);
		new ImageLoader(app).DisplayImage(url, 0, row);
		// There is no wait or idle here, so the bitmap must be set during the DisplayImage call
		// itself.
		assertEquals(12, shown(row).getWidth());
		assertEquals(1, hits.get());
	}

	@Test
	public void recycledViewKeepsTheImageOfItsLastUrl() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ImageView view = new ImageView(app);
		ImageLoader loader = new ImageLoader(app);
		loader.DisplayImage(base + "/slow/first.png", 0, view);
		// The second request must go out while the first is still in flight.
		assertTrue(slowAsked.await(10, TimeUnit.SECONDS));
		// the row is reused for another post before the first image arrives
		loader.DisplayImage(base + "/second.png", 0, view);
		waitShown(view, 12);
		releaseSlow.countDown();
		// wait until the first image has arrived and its display is posted, then run it
		for (int i = 0; i < 200 && Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(25);
		}
		// Pending work on the looper shows the late image's result has been posted. Without it the
		// final check would pass trivially.
		assertFalse(Shadows.shadowOf(Looper.getMainLooper()).isIdle());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The late 30-wide image is not shown on a view now bound to second.png.
		assertEquals(12, shown(view).getWidth());
	}
}
