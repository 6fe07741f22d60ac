/*
 * Exercises books on the device through the launched app with the ContentServer running: a book's
 * detail opened from the catalogue, its download, and its opening from the shelf, along with shelf
 * edits and the agent, preview and secret logins. Login tasks are given this class's handler,
 * which records each message's what code in reports, so a test compares the sequence of codes a
 * task sent. Login and secret-mode state lives in static EBookDataViewer fields, so tearDown
 * clears it and destroys both database singletons; otherwise one test's login or shelf would show
 * up in the next. The helpers launch the app, open a detail by grid position, download and wait,
 * choose shelves, and poll with settle().
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.cover;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.grid;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.settle;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.tap;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.waitStarted;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.task.LoginTask;
import jp.cybevel.ebookset.cloud.task.PreviewLoginTask;
import jp.cybevel.ebookset.cloud.task.SecretTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import stubserver.ContentServer;

/**
 * Books on the device, against the stand-in server: downloads from a book's detail (image book by
 * zip and page by page, PDF, Office file), opened from my library; the shelves in edit mode; the
 * agent, preview and secret logins run by an activity with its handler.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBooksJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;
	private EBookMainTop main;
	/**
	 * Filled on the main thread as the handler receives messages.
	 */
	private final List<Integer> reports = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so messages are handled whenever settle() runs that looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			reports.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Only the server starts here; the app is launched by each test, because some tests put
		// rows in the database before the launch.
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		// Resets the static login state that the tasks set.
		EBookDataViewer.setLoginUid(null);
		EBookDataViewer.setLoginEmid(null);
		EBookDataViewer.setEmIdStr(null);
		// Secret login and secret mode are static too, and would change what the next test's
		// catalogue lists.
		EBookDataViewer.setSecretLogin(false);
		EBookDataViewer.setSecretMode(false);
		EBookDataViewer.setIsOffline(false);
		// Destroying both singletons lets the next test open fresh databases.
		EBookDBManager.destroy();
		EPubDBManager.destroy();
	}

	@Test
	public void imageBookDownloadsItsZipsAndOpensOfflineFromTheShelf() throws Exception {
		launch();
		EBookDetail detail = detail(0);	// 春の庭 (B001)
		download(detail);

		// A finished image-book download starts the bridge from the detail screen, flagged as a
		// downloaded book.
		Intent bridge = shadowOf(detail).getNextStartedActivity();
		assertEquals(EBookBridge.class.getName(), bridge.getComponent().getClassName());
		assertTrue(bridge.getBooleanExtra("libisdownkey", false));
		File book = new File(app.getFilesDir(), "B001");
		// After unpacking, each of the four page folders holds five files, and the zip itself has
		// been removed.
		for (String page : new String[] {"0001_000", "0002_000", "0003_000", "0004_000"}) {
			assertEquals(5, new File(book, "image/" + page).list().length);
		}
		assertFalse(new File(book, "image/img.zip").exists());
		// The book's audio file downloads with the images.
		assertTrue(new File(book, "mp3/p4.mp3").length() > 0);
		assertTrue(EBookDBManager.getInstance(app).isDownload("B001"));

		tap(main.findViewById(R.id.lay_bottom_catalog));	// 本棚
		// The shelf lists the book with its DL mark.
		assertEquals(Arrays.asList("春の庭 DL"), grid(main, false));
		// With no active network, the book has to open from its local files.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(cover(main, 0));
		Intent open = shadowOf(main).getNextStartedActivity();
		// The shelf opens its books through the bridge and passes the shelf name in libnamekey.
		assertEquals("01MyBook1", open.getStringExtra("libnamekey"));
		assertTrue(open.getBooleanExtra("libisdownkey", false));
		EBookBridge opened = Robolectric.buildActivity(EBookBridge.class, open).setup().get();
		// waitStarted waits for the bridge to start the viewer.
		assertEquals(EBookViewer.class.getName(), waitStarted(opened).getComponent().getClassName());
		// The viewer's cache holds an entry keyed "1".
		assertTrue(EBookDataViewer.getIns().getCache().containsKey("1"));
	}

	@Test
	public void imageBookDownloadsPageByPageAfterAnOutOfMemory() throws Exception {
		// a download of the strips ran out of memory before: the book comes page by page (MImg)
		EBookDBManager.getInstance(app).insertMemIssue("B002", EBookDataViewer.MEM_ISSUE_CODE_XIMG_DOWNLOAD);
		launch();
		EBookDetail detail = detail(1);	// 港町の散歩 (B002)
		download(detail);

		// The page-by-page path ends at the same bridge as the zip path.
		assertEquals(EBookBridge.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		File image = new File(app.getFilesDir(), "B002/image");
		assertTrue(new File(image, "0001_000.jpg").length() > 0);
		assertTrue(new File(image, "0002_000.jpg").length() > 0);
		assertTrue(EBookDBManager.getInstance(app).isDownload("B002"));
		assertEquals(16, server.getStore().book("B002").getInt("download_count"));	// counted once
	}

	@Test
	public void pdfDownloadsAndOpensInThePdfViewer() throws Exception {
		launch();
		EBookDetail detail = detail(2);	// 料金表 2024 (B003)
		download(detail);
		// For a PDF the end is an alert, not the bridge.
		assertEquals("ダウンロードしました。マイブックからご覧ください。", alert());
		File pdf = EBookUtil.getPdfFile("B003");
		assertTrue(pdf.length() > 0);
		assertTrue(EBookDBManager.getInstance(app).isPdfDownload("B003"));

		tap(main.findViewById(R.id.lay_bottom_catalog));
		assertEquals(Arrays.asList("料金表 2024 DL"), grid(main, false));
		tap(cover(main, 0));
		Intent view = shadowOf(main).getNextStartedActivity();
		// A PDF on the shelf opens through an ACTION_VIEW intent for another app, typed
		// application/pdf and pointing at the local file.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(pdf), view.getData());
	}

	@Test
	public void officeFileDownloadsAndOpensInAWordApp() throws Exception {
		launch();
		EBookDetail detail = detail(3);	// 会社案内 (B004)
		download(detail);
		assertEquals("ダウンロードしました。マイブックからご覧ください。", alert());
		// The Office file is stored under the book code with its original file name.
		File doc = EBookUtil.getMsFileOriginal("B004", "company.docx");
		assertTrue(doc.length() > 0);

		// Registers a viewer activity for the MIME type, so the view intent has an app that
		// resolves it.
		installApp("application/msword");
		tap(main.findViewById(R.id.lay_bottom_catalog));
		tap(cover(main, 0));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The intent is typed with the Word MIME type that the viewer was registered for.
		assertEquals("application/msword", view.getType());
		assertEquals(Uri.fromFile(doc), view.getData());
	}

	@Test
	public void myLibraryDeletesABookAndMovesOneToAnotherShelf() throws Exception {
		// Books are put on the shelf before the launch, so the shelf shows them as soon as it
		// opens.
		onShelf("B001", "春の庭");
		onShelf("B003", "料金表 2024");
		EBookDBManager.getInstance(app).insertPdf("B003", true);
		// The PDF needs a file on disk for the delete to remove.
		File pdf = write(EBookUtil.getPdfFile("B003"));
		onShelf("B004", "会社案内");
		launch();
		tap(main.findViewById(R.id.lay_bottom_catalog));
		// The first shelf is shown when the library opens.
		assertEquals("MyBook1", text(R.id.txt_title_mybook));
		assertEquals(Arrays.asList("春の庭 DL", "料金表 2024 DL", "会社案内 DL"), grid(main, false));
		// Adding a shelf also switches to it, and a new shelf is empty.
		chooseShelf("旅行");	// a new shelf from the collection
		assertEquals("旅行", text(R.id.txt_title_mybook));
		assertEquals(Arrays.asList(), grid(main, false));
		chooseShelf(null);	// back to MyBook1

		// Edit mode lets a cover be selected instead of opened.
		tap(main.findViewById(R.id.pageMyBooksBtnEdit));
		// Cover 1 is the second book, the PDF.
		tap(cover(main, 1));
		tap(main.findViewById(R.id.imgbtn_mybook_act_del));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete runs on the main looper, so it is settled before the shelf is read.
		settle();
		assertEquals(Arrays.asList("春の庭 DL", "会社案内 DL"), grid(main, false));
		// Deleting the book removes its file and its downloaded flag, not only its place on the
		// shelf.
		assertFalse(pdf.exists());
		assertFalse(EBookDBManager.getInstance(app).isPdfDownload("B003"));

		tap(main.findViewById(R.id.pageMyBooksBtnEdit));
		tap(cover(main, 1));
		tap(main.findViewById(R.id.imgbtn_mybook_act_move));
		// The move dialog lists the shelves to move to.
		ListView shelves = (ListView) shownDialog(EBookDialogMoveList.class).findViewById(R.id.move_list);
		// Row 1 is the shelf added earlier; performItemClick returns false if no such row exists.
		assertTrue(shadowOf(shelves).performItemClick(1));
		settle();
		// After a move, the shelf shown is the destination shelf.
		assertEquals("旅行", text(R.id.txt_title_mybook));
		assertEquals(Arrays.asList("会社案内 DL"), grid(main, false));
		// Edit mode has ended, so the edit button is available again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.pageMyBooksBtnEdit).getVisibility());
	}

	@Test
	public void agentLoginIsKeptWhereTheAppReadsIt() throws Exception {
		launch();
		// Arguments are the agent code and the password.
		new LoginTask(main, handler, true).execute("shop01", "1234");
		settle();
		// A successful login sends exactly one message, with this code.
		assertEquals(Arrays.asList(21000000), reports);
		// The login is kept in the static field and in stored settings.
		assertLoggedIn("shop01", "E01");

		// the reading log of a book opened from the shelf now goes out with the login
		onShelf("B003", "料金表 2024");
		EBookDBManager.getInstance(app).insertPdf("B003", true);
		write(EBookUtil.getPdfFile("B003"));
		tap(main.findViewById(R.id.lay_bottom_catalog));
		tap(cover(main, 0));
		// The reading log is posted asynchronously, so the test polls until the server's store has
		// one.
		waitFor(() -> !server.getStore().userLogs.isEmpty());
		Map<String, String> log = server.getStore().userLogs.get(0);
		// The log carries the book code, the emid and the uid from the login.
		assertEquals(Arrays.asList("B003", "E01", "shop01"), Arrays.asList(log.get("code"), log.get("id"), log.get("uid")));
	}

	@Test
	public void previewLoginIsKeptWhereTheAppReadsIt() throws Exception {
		launch();
		// The preview login fills the same places as the agent login.
		new PreviewLoginTask(main, handler).execute("shop01", "1234");
		settle();
		assertEquals(Arrays.asList(21000000), reports);
		assertLoggedIn("shop01", "E01");
	}

	@Test
	public void secretLoginListsTheSecretBooks() throws Exception {
		launch();
		// The argument is the secret password.
		new SecretTask(main, handler).execute("himitsu");
		settle();
		// A right and a wrong password send the same code (see the wrong-password test); only
		// isSecretLogin tells them apart.
		assertEquals(Arrays.asList(11000), reports);
		assertTrue(EBookDataViewer.isSecretLogin());
		tap(main.findViewById(R.id.lay_bottom_home));	// カタログ
		// Once logged in, the catalogue lists the secret books.
		assertEquals(Arrays.asList("社内資料 春号"), grid(main, false));
	}

	// ---- rules

	@Test
	public void aWrongAgentCodeIsRefusedAndClearsTheLogin() throws Exception {
		// A login that was kept from an earlier session.
		EBookDataViewer.setLoginUId(app, "shop01");	// an earlier login
		EBookDataViewer.setLoginEmId(app, "E01");
		launch();
		new LoginTask(main, handler, true).execute("shop01", "9999");
		settle();
		// A wrong code sends a different message code, and the earlier login is cleared.
		assertEquals(Arrays.asList(21000001), reports);
		// Both uid and emid end up null.
		assertLoggedIn(null, null);
	}

	@Test
	public void aWrongSecretPasswordKeepsTheSecretBooksHidden() throws Exception {
		launch();
		new SecretTask(main, handler).execute("himitu");
		settle();
		assertEquals(Arrays.asList(11000), reports);
		// The wrong password leaves secret login off.
		assertFalse(EBookDataViewer.isSecretLogin());
		tap(main.findViewById(R.id.lay_bottom_home));
		assertFalse(grid(main, false).contains("社内資料 春号"));
	}

	@Test
	public void aPdfWhoseFileIsGoneLeavesTheShelf() throws Exception {
		onShelf("B003", "料金表 2024");
		// The database says the PDF is downloaded, but no file is written.
		EBookDBManager.getInstance(app).insertPdf("B003", true);
		launch();
		tap(main.findViewById(R.id.lay_bottom_catalog));
		tap(cover(main, 0));
		// Opening it finds no file, warns, and starts nothing.
		assertEquals("ファイルが見つかりません。もう一度ダウンロードしてください。", alert());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The book's downloaded flag and its place on the shelf are both removed; getMyLibList
		// returns null for the now-empty shelf.
		assertFalse(EBookDBManager.getInstance(app).isPdfDownload("B003"));
		assertNull(EBookDBManager.getInstance(app).getMyLibList("MyBook1"));
	}

	@Test
	public void aBookNotDownloadedNeedsTheNetwork() throws Exception {
		// The last argument false puts the book on the shelf without a download.
		EBookDBManager.getInstance(app).insertMyLib("B001", "春の庭", "MyBook1", null, false);	// read online before
		launch();
		tap(main.findViewById(R.id.lay_bottom_catalog));
		// Without a download the shelf shows no DL mark.
		assertEquals(Arrays.asList("春の庭"), grid(main, false));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(cover(main, 0));
		assertEquals("ネットワークに接続されていません。", alert());
		// Without a network such a book cannot open, so nothing starts.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- helpers

	/** The app as its user starts it: the launcher's loading screen, then the main screen it opens. */
	private void launch() throws Exception {
		// AppTestSupport.launch goes through the launcher's loading screen and returns the main
		// screen it opens.
		main = AppTestSupport.launch();
		// Drains every recorded start, so that a test's later getNextStartedActivity sees only the
		// intents its own taps cause.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the location permission that the main screen asks for
		}
	}

	/** The detail of the book at that place of the catalogue's grid, as a tap on its cover opens it. */
	private EBookDetail detail(int index) throws Exception {
		tap(main.findViewById(R.id.lay_bottom_home));	// カタログ
		// Index is the cover's position in the catalogue's grid.
		tap(cover(main, index));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EBookDetail.class.getName(), intent.getComponent().getClassName());
		// The detail is built from the recorded intent, as Robolectric does not start it.
		return Robolectric.buildActivity(EBookDetail.class, intent).setup().get();
	}

	/** Taps download and waits for its end: the viewer's bridge started, or an alert. */
	private static void download(final EBookDetail detail) throws Exception {
		// The download runs in the background after the tap.
		tap(detail.findViewById(R.id.detail_btn_download));
		// peek leaves the bridge intent recorded for the caller; an alert counts only while it is
		// showing.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
	}

	/** The collection (EBookCaseList) from the shelf: adds the named shelf and takes it, or takes the first. */
	private void chooseShelf(String add) throws Exception {
		// The collection button opens the shelf list as a separate activity.
		tap(main.findViewById(R.id.pageMyBooksBtnCollection));
		Intent intent = shadowOf(main).getNextStartedActivity();
		EBookCaseList list = Robolectric.buildActivity(EBookCaseList.class, intent).setup().get();
		ListView names = (ListView) list.findViewById(R.id.case_list);
		// With a name, a shelf is added through the list's add dialog before one is chosen.
		if (add != null) {
			list.findViewById(R.id.case_btn_add).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((TextView) shadowOf(dialog).getView()).setText(add);
			// Confirming adds the typed name as a shelf.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
		}
		// A newly added shelf is the last row; with no name, the first row is taken.
		shadowOf(names).performItemClick(add == null ? 0 : names.getAdapter().getCount() - 1);
		// Robolectric does not hand the list's result back, so it is passed to the main screen by
		// hand.
		shadowOf(main).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		settle();
	}

	/** A book on the first shelf, as its download left it. */
	private void onShelf(String code, String title) {
		// The last argument true marks the book as downloaded.
		EBookDBManager.getInstance(app).insertMyLib(code, title, "MyBook1", null, true);
	}

	/**
	 * Checks the static uid, the stored uid and the stored emid together, so a login kept in only
	 * one place fails.
	 */
	private void assertLoggedIn(String uid, String emid) {
		assertEquals(uid, EBookDataViewer.getLoginUid());
		assertEquals(uid, EBookDataViewer.getLoginUId(app));
		assertEquals(emid, EBookDataViewer.getLoginEmId(app));
	}

	/** An app on the device that views files of that type. */
	private void installApp(String type) throws Exception {
		// A viewer component registered only with the shadow package manager.
		ComponentName viewer = new ComponentName("com.example.office", "com.example.office.View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, type);
		// An implicit activity intent matches only filters that include the default category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	private static File write(File file) throws Exception {
		// Creates the parent folders, since the PDF folder may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes one PDF header line, enough for the file to exist and have a length.
			out.write("%PDF-1.4\n".getBytes("UTF-8"));
		}
		return file;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The message of the alert shown last. */
	private static String alert() {
		// Fails with ClassCastException or NullPointerException if no AlertDialog has been shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	private static Dialog shownDialog(Class<?> type) {
		// Returns the first dialog of that type that is still showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return d;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private interface Check {
		boolean ok();
	}

	private static void waitFor(Check check) throws Exception {
		// Up to 200 rounds of settle() and a 20 ms sleep, stopping as soon as the check holds.
		for (int i = 0; i < 200 && !check.ok(); i++) {
			settle();
			Thread.sleep(20);
		}
		// Checks once more after the loop, so the test fails if the condition never held.
		assertTrue(check.ok());
	}
}
