package jp.cybevel.ebookset.cloud.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.cybevel.ebookset.cloud.data.EBookData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ContentServer;

/**
 * The loading screen's tasks and the first catalogue load, pointed at the stand-in content server:
 * theme colour, footer menu, book list (with categories, movies, the news board and the cached
 * covers) come from its data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchTasksTest {

	/**
	 * Handler messages in arrival order.
	 */
	private final ArrayList<Integer> msgs = new ArrayList<Integer>();

	@Test
	public void launchTasksGetThemeFooterAndBooksFromTheServer() throws Exception {
		ContentServer.start();
		// The tasks write into the EBookData singleton, so it is started fresh.
		EBookData.setInsNull();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				msgs.add(msg.what);
			}
		};

		run(new MenuColorTask(act, handler));
		run(new FooterMenuTask(act, handler));
		run(new BookListTask(act, handler), "normal");
		// After the second run the main table stays in code order, while the light table comes out
		// in a different order.
		run(new BookListTask(act, handler), "title");

		// There is one message per task in run order, because each run waits and drains the looper
		// before the next one starts.
		assertEquals(Arrays.asList(410004, 410001, 10001, 10002), msgs);
		EBookData data = EBookData.getIns();
		assertEquals("blue", data.getmMenuColor());
		assertEquals(4, data.getFooterList().size());
		assertEquals("make", data.getFooterList().get(0).get("key_name"));
		assertEquals("お知らせ", data.getFooterList().get(3).get("name"));
		assertEquals(Arrays.asList("B001", "B002", "B003", "B004", "B005"), data.getBookListCodeTable());
		assertEquals(Arrays.asList("B006"), data.getBookListSecretCodeTable());
		assertEquals("春の庭", data.getBookList().get("B001").get("title"));
		assertEquals(7, data.getCategoryList().size());
		assertEquals(3, data.getMovieIdxList().size());
		assertEquals(13, data.getBoardList().size());
		assertEquals(Arrays.asList("B004", "B005", "B003", "B001", "B002"), data.getBookListLightCodeTable());
		// The cover and the maindata.json are cached under filesDir/<book code>.
		assertTrue(new File(act.getFilesDir(), "B001/" + EBookData.DIR_COVER + "/" + EBookData.FILE_COVER).isFile());
		assertTrue(new File(act.getFilesDir(), "B001/maindata/maindata.json").isFile());
	}

	/**
	 * Waits at most 30 s for the task, then idles the main looper so its posted messages reach the
	 * handler before the next task starts.
	 */
	private void run(AsyncTask<String, ?, Boolean> task, String... params) throws Exception {
		task.execute(params);
		task.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
