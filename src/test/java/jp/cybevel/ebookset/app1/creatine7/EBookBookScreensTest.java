/*
 * Robolectric tests that build each book screen from an intent carrying its caller's extras. Each
 * test then checks which activity the screen starts next, whether it finishes, and what it leaves
 * in the static state of EBookTask and EBookDataViewer and in the shelf databases. The image-book
 * tests first call writeDownloadedBook, which puts the book's maindata, view-mode file and the
 * strips of page 1 under the app's files directory. setUp sets the shared theme colour before any
 * screen is built. tearDown destroys both database managers that the tests reach through static
 * getInstance.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.waitStarted;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;

/** The book screens open from their callers with the callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class EBookBookScreensTest {
	/**
	 * Book code used for the directory that writeDownloadedBook fills, for the bridge extras, and
	 * for the getCurCode check.
	 */
	private static final String CODE = "B002";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// the theme colour that the launch (EBookEnterpr) has fetched before these screens open
		EBookEnterpr.themeColor = "base";
	}

	/**
	 * JUnit runs this after every test, failed or not, so both destroy calls happen on each run.
	 */
	@After
	public void tearDown() {
		EBookDBManager.destroy();
		EPubDBManager.destroy();
	}

	@Test
	public void bridgeOpensDownloadedBookInViewerWithItsViewMode() throws Exception {
		// The files must exist before buildActivity(...).setup(), which takes the bridge through
		// create, start and resume in one call.
		writeDownloadedBook();
		Intent intent = new Intent(app, EBookBridge.class);
		intent.putExtra("bookcodekey", CODE);
		intent.putExtra("libnamekey", "01MyBook1");
		intent.putExtra("libisdownkey", true);
		EBookBridge bridge = Robolectric.buildActivity(EBookBridge.class, intent).setup().get();

		Intent next = waitStarted(bridge);
		assertEquals(EBookViewer.class.getName(), next.getComponent().getClassName());
		assertTrue(bridge.isFinishing());
		// With libisdownkey true and the book on disk, the test expects the bridge to leave stream
		// mode off.
		assertFalse(EBookTask.isStream());
		// LAND_2 is the mode whose ordinal writeDownloadedBook stored in viewmode.txt, and cache
		// key "1" is page 1, the only page with strips on disk.
		assertEquals(EBookTask.VIEWER_MODE.LAND_2, EBookTask.getViewerMode());
		assertEquals(CODE, EBookDataViewer.getCurCode());
		assertTrue(EBookDataViewer.getIns().getCache().containsKey("1"));
	}

	@Test
	public void singleBridgeOpensViewerAtUrlPage() throws Exception {
		writeDownloadedBook();
		Intent intent = new Intent(app, EBookBridgeSingle.class);
		intent.putExtra("bookcodekey", CODE);
		// The test expects the page number 2 to reach the viewer unchanged as the int extra
		// pageNum.
		intent.putExtra("url_page", 2);
		intent.putExtra("libisdownkey", true);
		EBookBridgeSingle bridge = Robolectric.buildActivity(EBookBridgeSingle.class, intent).setup().get();

		Intent next = waitStarted(bridge);
		assertEquals(EBookViewer.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("pageNum", 0));
	}

	@Test
	public void registeredEpubOpensInEpubViewer() {
		// The ePub path needs no files: the book is first registered in the ePub database with a
		// reading direction, and the test expects bookType EPUB to send the bridge to EPubViewer.
		EPubDBManager.getInstance(app).insertMyLib("B005", true, false, false, false);
		EPubDBManager.getInstance(app).updateMyLibDir("B005", "rtl");
		Intent intent = new Intent(app, EBookBridge.class);
		intent.putExtra("bookcodekey", "B005");
		intent.putExtra("libnamekey", "01MyBook1");
		intent.putExtra("bookType", "EPUB");
		EBookBridge bridge = Robolectric.buildActivity(EBookBridge.class, intent).setup().get();

		// The started intent is read at once rather than through waitStarted, so the test expects
		// EPubViewer to be started within setup().
		Intent next = shadowOf(bridge).getNextStartedActivity();
		assertEquals(EPubViewer.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFromBridge", false));
		assertTrue(bridge.isFinishing());
	}

	@Test
	public void detailReadsOnlineBookAndPutsItOnTheFirstShelf() {
		// The catalogue entry goes into EBookData's book list by hand, so the detail screen finds
		// CODE with no server running.
		HashMap<String, String> book = new HashMap<String, String>();
		book.put("code", CODE);
		book.put("title", "港町の散歩");
		book.put("author", "佐藤一郎");
		book.put("bookType", "HTML");
		book.put("downloadWay", "H");
		EBookData.getIns().getBookList().put(CODE, book);

		// the extras of EBookMainTop's list listener in search mode
		Intent intent = new Intent(app, EBookDetail.class);
		intent.putExtra("bookType", "HTML");
		intent.putExtra("extraBookCode", CODE);
		intent.putExtra("extra_lib", "lib_search");
		intent.putExtra("pageNum", 1);
		intent.putExtra("extra_lib_is_list", false);
		intent.putExtra("search_text", "no港町");
		EBookDetail detail = Robolectric.buildActivity(EBookDetail.class, intent).setup().get();

		// The author label is expected to be the author field behind a fixed prefix.
		assertEquals("港町の散歩", ((TextView) detail.findViewById(R.id.detail_txt_title)).getText().toString());
		assertEquals("著者: 佐藤一郎", ((TextView) detail.findViewById(R.id.detail_txt_author)).getText().toString());
		// For a book not yet on any shelf, the test expects download to be offered and open to be
		// hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_btn_download).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.detail_btn_open).getVisibility());

		assertTrue(detail.findViewById(R.id.detail_btn_read).isShown());
		detail.findViewById(R.id.detail_btn_read).performClick();

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(EBookBridge.class.getName(), next.getComponent().getClassName());
		assertEquals(CODE, next.getStringExtra("bookcodekey"));
		assertEquals("01MyBook1", next.getStringExtra("libnamekey"));
		// Reading online is expected to pass libisdownkey false; the default true makes a missing
		// extra fail this check.
		assertFalse(next.getBooleanExtra("libisdownkey", true));
		// The extra names the shelf 01MyBook1 while the database lookup uses MyBook1; both point
		// at the first shelf, where the book is stored with isDown 0.
		ArrayList<EBookMyLib> shelf = EBookDBManager.getInstance(app).getMyLibList("MyBook1");
		assertEquals(CODE, shelf.get(0).getBookCode());
		assertEquals(0, shelf.get(0).isDown());
	}

	@Test
	public void caseListAddsAShelfAndReturnsTheChosenName() {
		// A plain Activity is the caller, so startActivityForResult records request code 1001 and
		// the case list gets a caller to return its result to.
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		main.startActivityForResult(new Intent(main, EBookCaseList.class), 1001);
		EBookCaseList list = Robolectric.buildActivity(EBookCaseList.class, shadowOf(main).getNextStartedActivity()).setup().get();

		list.findViewById(R.id.case_btn_add).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		// One shelf exists before the add, so the dialog proposes MyBook2; the test overwrites it
		// with its own name before confirming.
		assertEquals("MyBook2", edit.getText().toString());
		edit.setText("旅行");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs whatever the positive button posted to the main looper before the list is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();

		ListView listView = (ListView) list.findViewById(R.id.case_list);
		assertEquals(2, listView.getAdapter().getCount());
		// Position 1 is the added shelf, after the existing one; the getLibNames check below
		// confirms that order.
		shadowOf(listView).performItemClick(1);

		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("旅行", shadowOf(list).getResultIntent().getStringExtra("libname"));
		assertEquals("旅行", EBookCaseList.getLibNames(app).get(1));
	}

	/** maindata and the five strips of page 1 as a download leaves them, and the landscape view mode. */
	private void writeDownloadedBook() throws Exception {
		File book = new File(app.getFilesDir(), CODE);
		// The page list starts with a 0x0 dummy entry, so pages 1 and 2 are the 60x100 entries at
		// index 1 and 2.
		write(new File(book, "maindata/maindata.json"), "{\"flip\":\"L\",\"agent\":\"sample-user\",\"title\":\"港町の散歩\","
				+ "\"contants_flag\":\"N\",\"pages\":[{\"filename\":\"dummy0000.jpg\",\"width\":\"0\",\"height\":\"0\"},"
				+ "{\"filename\":\"0001_000.jpg\",\"width\":\"60\",\"height\":\"100\"},"
				+ "{\"filename\":\"0002_000.jpg\",\"width\":\"60\",\"height\":\"100\"}]}");
		// The mode is stored as the enum ordinal, which the bridge test expects back as LAND_2.
		write(new File(book, "viewmode.txt"), String.valueOf(EBookTask.VIEWER_MODE.LAND_2.ordinal()));
		EBookDataViewer.getIns().setFileDir(app);
		// Five 60x20 strips stack to 60x100, the width and height that maindata lists for page 1.
		for (int i = 1; i <= 5; i++) {
			File strip = new File(book, "image/0001_000/" + i + ".jpg");
			strip.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(strip)) {
				Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/**
	 * Missing parent directories are created first; the text is written as UTF-8 so the Japanese
	 * title keeps its characters, and any existing file is overwritten.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
