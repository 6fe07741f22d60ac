package jp.cybevel.ebookset.app1.test.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.cover;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.spaced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookBridge;
import jp.cybevel.ebookset.app1.creatine7.EBookDetail;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import stubserver.ContentServer;

/**
 * EPUB books as their user runs them from the main screen that the launcher opens, against the
 * stand-in server: download and register, open from the shelf, read in EPubViewer (pages, contents,
 * bookmarks, last page, text size, search, portrait lock), the fixed-layout viewer, video, delete.
 * Robolectric's WebView runs no JavaScript: each load is finished by hand (onPageFinished) and the
 * script's answers are the jshandler calls it would make.
 */
@RunWith(RobolectricTestRunner.class)
public class EPubJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;
	private EBookMainTop main;
	private ActivityController<? extends Activity> viewer;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		// Both managers are reached through getInstance; they are destroyed after each test so the
		// next test starts from new ones.
		EBookDBManager.destroy();
		EPubDBManager.destroy();
	}

	@Test
	public void anEpubFromTheCatalogueIsDownloadedRegisteredAndOpensFromTheShelf() throws Exception {
		EPubViewer v = (EPubViewer) download(4);	// 小さな物語 (B005)
		EPubDBManager db = EPubDBManager.getInstance(app);
		assertTrue(db.isImport("B005"));
		assertFalse(db.isFixedLay("B005"));
		assertEquals(3, db.getFileList("B005").size());
		File text = new File(EPubTask.getEpubDir(app, "B005"), "OEBPS/c2.xhtml");
		assertTrue(text.isFile());
		assertEquals("小さな物語", text(v, R.id.txt_viewer_title));
		assertEquals(Arrays.asList("朝の話", "昼の話", "夜の話"), rows(v, R.id.pageMenuListContents));
		// The viewer first loads the stop page, before any content file.
		assertEquals(EPubTask.getStopPath(), loaded(v));
		close();

		// the shelf holds it now; a tap opens it again
		tap(R.id.lay_bottom_catalog);	// 本棚
		assertEquals("小さな物語", ((TextView) ((ViewGroup) cover(main, 0).getParent().getParent()).getChildAt(0)).getText().toString());
		cover(main, 0).performClick();
		Intent bridge = started(main);
		assertEquals(EBookBridge.class.getName(), bridge.getComponent().getClassName());
		assertEquals("EPUB", bridge.getStringExtra("bookType"));
		assertEquals(EPubViewer.class.getName(), bridge(bridge).getComponent().getClassName());
	}

	@Test
	public void theViewerPagesTheBookTurnsItsPagesAndJumpsByItsContents() throws Exception {
		Activity v = download(4);
		firstPaging(v, "2", "1", "3");
		assertEquals("c1.xhtml", shown(v));
		assertEquals("1 / 6", text(v, R.id.txt_seek_page));
		for (int id : new int[] { R.id.imgbtn_viewer_back, R.id.imgbtn_viewer_search }) {	// each picture whole in its button
			ImageView b = (ImageView) v.findViewById(id);
			RectF art = new RectF(b.getDrawable().getBounds());
			b.getImageMatrix().mapRect(art);
			assertTrue(art.left >= 0 && art.top >= 0 && art.right <= b.getWidth() && art.bottom <= b.getHeight());
		}
		swipe(v, 300, 50);	// to the left: the next page, in the same file
		assertEquals("2 / 6", text(v, R.id.txt_seek_page));
		// The second page of c1 is the WebView scrolled one page width, 320, to the right.
		assertEquals(320, web(v).getScrollX());
		swipe(v, 300, 50);
		assertEquals("c2.xhtml", shown(v));
		assertEquals("3 / 6", text(v, R.id.txt_seek_page));
		// A new file starts unscrolled.
		assertEquals(0, web(v).getScrollX());
		swipe(v, 50, 300);	// back
		assertEquals("c1.xhtml", shown(v));
		assertEquals("2 / 6", text(v, R.id.txt_seek_page));
		assertEquals(320, web(v).getScrollX());

		click(v, R.id.imgbtn_contents);
		assertEquals(View.VISIBLE, v.findViewById(R.id.pageMenuContentsLayout).getVisibility());
		clickRow(v, R.id.pageMenuContentsLayout, R.id.pageMenuListContents, 2);	// 夜の話
		assertEquals("c3.xhtml", shown(v));
		assertEquals("4 / 6", text(v, R.id.txt_seek_page));
	}

	@Test
	public void aBookmarkAndTheLastPageAreKeptForTheNextOpening() throws Exception {
		Activity v = download(4);
		firstPaging(v, "2", "1", "3");
		shown(v);
		seek(v, 4);
		assertEquals("c3.xhtml", shown(v));
		click(v, R.id.imgbtn_set_bookmark);
		seek(v, 5);
		idle(600);
		assertEquals("5 / 6", text(v, R.id.txt_seek_page));

		v = reopen(v);
		assertEquals("c1.xhtml", shown(v));	// the saved paging: page 1 at once, then the continue question
		answer(R.string.msg_show_continue, true);
		assertEquals("c3.xhtml", shown(v));
		assertEquals("5 / 6", text(v, R.id.txt_seek_page));
		click(v, R.id.imgbtn_bookmark);
		// A bookmark row reads as its page number and the book's title.
		assertEquals(Arrays.asList("4 小さな物語"), rows(v, R.id.pageMenuListBookmark));
	}

	@Test
	public void aLargerTextSizePagesTheBookAgainAndStays() throws Exception {
		Activity v = download(4);
		firstPaging(v, "2", "1", "3");
		shown(v);
		click(v, R.id.imgbtn_setting);
		dialog(EPubDialogSetting.class).findViewById(R.id.imgbtn_textsize_up).performClick();
		idle(0);
		// One step up from the starting size gives a text zoom of 130.
		assertEquals(130, web(v).getSettings().getTextZoom());
		// At 130% the files page as 3 + 2 + 4 = 9.
		paging(v, "3", "2", "4");
		assertEquals("c1.xhtml", shown(v));
		assertEquals("1 / 9", text(v, R.id.txt_seek_page));

		// the next opening shows the larger text with the table paged for it
		v = reopen(v);
		assertEquals(130, web(v).getSettings().getTextZoom());
		shown(v);
		assertEquals("1 / 9", text(v, R.id.txt_seek_page));
	}

	@Test
	public void aWordIsSearchedInTheBookAndAHitOpensItsPage() throws Exception {
		Activity v = download(4);
		firstPaging(v, "2", "1", "3");
		shown(v);
		search(v, "猫", "", "12,40,公園のベンチで、猫が日なたぼっこ", "");
		assertEquals(View.VISIBLE, v.findViewById(R.id.rellay_search_list).getVisibility());
		// The hit's page, 3, is where c2 starts: c1 has 2 pages.
		assertEquals(Arrays.asList("公園のベンチで、猫が日なたぼっこ 3"), rows(v, R.id.listview_search));
		highlighted(v);
		clickRow(v, R.id.rellay_search_list, R.id.listview_search, 0);
		assertEquals("c2.xhtml", highlighted(v));
		assertEquals("3 / 6", text(v, R.id.txt_seek_page));
	}

	@Test
	public void thePortraitLockChoiceIsKept() throws Exception {
		Activity v = download(4);
		firstPaging(v, "2", "1", "3");
		shown(v);
		click(v, R.id.imgbtn_setting);
		CheckBox port = (CheckBox) dialog(EPubDialogSetting.class).findViewById(R.id.check_port);
		// The portrait lock starts checked.
		assertTrue(port.isChecked());
		port.performClick();
		// Closing the dialog with back keeps the unchecked choice; reopening it shows that.
		dialog(EPubDialogSetting.class).onBackPressed();
		idle(0);
		click(v, R.id.imgbtn_setting);
		assertFalse(((CheckBox) dialog(EPubDialogSetting.class).findViewById(R.id.check_port)).isChecked());
	}

	@Test
	public void aFixedLayoutEpubShowsItsPicturePagesFlipsAndJumpsByItsContents() throws Exception {
		Activity v = downloadPhotoBook();
		assertTrue(v instanceof EPubImgViewer);
		assertTrue(EPubDBManager.getInstance(app).isFixedLay("B007"));
		assertEquals(Arrays.asList("表紙", "港の朝", "灯台"), rows(v, R.id.pageMenuListContents));
		imgPaging(v);
		assertEquals("1 / 3", text(v, R.id.txt_seek_page));
		swipe(v, 300, 50);
		assertEquals("p2.xhtml", shown(v, VIEWPORT, ""));
		assertEquals("2 / 3", text(v, R.id.txt_seek_page));

		click(v, R.id.imgbtn_contents);
		clickRow(v, R.id.pageMenuContentsLayout, R.id.pageMenuListContents, 2);	// 灯台
		assertTrue(loaded(v).endsWith("/p3.xhtml"));
		// A page reached by the contents in this viewer ends with jsListEnd, not jsNormalEnd.
		finished(v);
		js(web(v), "jsListEnd", VIEWPORT, "");
		idle(600);
		assertEquals("3 / 3", text(v, R.id.txt_seek_page));
	}

	@Test
	public void aVideoInTheBookIsCopiedOutAndPlayed() throws Exception {
		Activity v = downloadPhotoBook();
		imgPaging(v);
		swipe(v, 300, 50);
		shown(v, VIEWPORT, "");
		js(web(v), "playVideo", "/video/clip.mp4");	// the page's video is played: the script hands it over
		Intent play = null;
		// Stops on the first intent without a component, the implicit ACTION_VIEW, after at most
		// 200 rounds of 20 ms. Intents with a component are consumed and passed over.
		for (int i = 0; i < 200 && (play == null || play.getComponent() != null); i++) {	// the copy runs in the background
			Thread.sleep(20);
			idle(0);
			play = shadowOf(v).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		File copy = new File(play.getData().getPath());
		assertEquals("clip.mp4", copy.getName());
		// The played file is a full copy of the video in the unpacked book: same name, same
		// length.
		assertEquals(new File(EPubTask.getEpubDir(app, "B007"), "OEBPS/video/clip.mp4").length(), copy.length());
	}

	@Test
	public void anEpubIsDeletedFromTheShelf() throws Exception {
		download(4);
		close();
		tap(R.id.lay_bottom_catalog);	// 本棚
		tap(R.id.pageMyBooksBtnEdit);
		cover(main, 0).performClick();
		tap(R.id.imgbtn_mybook_act_del);
		answer(R.string.del_mybook, true);
		settle();
		assertFalse(EPubDBManager.getInstance(app).isImport("B005"));
		// After deletion the file list is null, not empty.
		assertNull(EPubDBManager.getInstance(app).getFileList("B005"));
		assertFalse(EPubTask.getEpubDir(app, "B005").exists());
		// The emptied shelf slot keeps its place but is hidden.
		assertEquals(View.INVISIBLE, cover(main, 0).getVisibility());
	}

	// ---- the rules the jobs rest on

	@Test
	public void aBookmarkAndTheLastPageComeBackOnTheirOwnPageWhereTheFractionFallsShort() throws Exception {
		Activity v = download(4);
		// 10 + 5 + 7 = 22 pages; page 13 must come back as 13, not 12.
		firstPaging(v, "10", "5", "7");	// 22 pages: 13/22 as a float times 22 is 12.999999
		shown(v);
		seek(v, 13);
		shown(v);
		click(v, R.id.imgbtn_set_bookmark);
		v = reopen(v);
		shown(v);
		answer(R.string.msg_show_continue, true);
		shown(v);
		assertEquals("13 / 22", text(v, R.id.txt_seek_page));
		click(v, R.id.imgbtn_bookmark);
		assertEquals(Arrays.asList("13 小さな物語"), rows(v, R.id.pageMenuListBookmark));
	}

	@Test
	public void theReadingPositionStaysOnItsPageWhenTheTextSizeChanges() throws Exception {
		Activity v = download(4);
		firstPaging(v, "10", "5", "7");
		shown(v);
		seek(v, 13);
		shown(v);
		click(v, R.id.imgbtn_setting);
		dialog(EPubDialogSetting.class).findViewById(R.id.imgbtn_textsize_up).performClick();
		idle(0);
		// 13/22 of the book falls again on page 13 of 22, which lies in c2 (pages 11 to 15).
		paging(v, "10", "5", "7");	// kept as the fraction 13/22 of the book
		assertEquals("c2.xhtml", shown(v));
		assertEquals("13 / 22", text(v, R.id.txt_seek_page));
	}

	@Test
	public void aFailedDownloadIsShownAndRegistersNothing() throws Exception {
		// The added book is reached at grid position 5, as is B007 in downloadPhotoBook.
		server.getStore().add("books", book("B008", "失われた本", "lost.epub"));	// the server has no such file
		launch();
		tap(R.id.lay_bottom_home);
		cover(main, 5).performClick();
		EBookDetail detail = Robolectric.buildActivity(EBookDetail.class, started(main)).setup().get();
		detail.findViewById(R.id.detail_btn_download).performClick();
		AlertDialog alert = null;
		for (int i = 0; i < 300 && alert == null; i++) {
			settle();
			alert = alert();
			Thread.sleep(20);
		}
		assertEquals(app.getString(R.string.book_download_fail), shadowOf(alert).getMessage().toString());
		assertFalse(EPubDBManager.getInstance(app).isImport("B008"));
		assertNull(started(detail));
	}

	@Test
	public void aSearchWithoutHitsSaysSoAndShowsNoList() throws Exception {
		Activity v = download(4);
		firstPaging(v, "2", "1", "3");
		shown(v);
		search(v, "犬", "", "", "");
		assertEquals(app.getString(R.string.msg_no_search), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, v.findViewById(R.id.rellay_search_list).getVisibility());
		assertEquals("c1.xhtml", shown(v));
	}

	@Test
	public void turningPastTheLastPageSaysItIsTheLast() throws Exception {
		Activity v = download(4);
		// Three one-page files; page 3 is the last, so the next swipe only raises the notice and
		// the page stays.
		firstPaging(v, "1", "1", "1");
		shown(v);
		seek(v, 3);
		shown(v);
		swipe(v, 300, 50);
		assertEquals(app.getString(R.string.msg_last_page), shadowOf(alert()).getMessage().toString());
		assertEquals("3 / 3", text(v, R.id.txt_seek_page));
	}

	// ---- helpers

	static final String VIEWPORT = "width=600, height=800";

	/** The fixed-layout book (server data books/B007) as the catalogue lists it. */
	private Activity downloadPhotoBook() throws Exception {
		server.getStore().add("books", book("B007", "港の写真帖", "photo.epub"));
		return download(5);
	}

	private static JSONObject book(String code, String title, String file) throws Exception {
		return new JSONObject().put("code", code).put("title", title).put("author", "撮影部").put("publisher", "サンプル株式会社")
				.put("date", "2023-01-01").put("bookType", "EPUB").put("file", file).put("uptime", "1").put("upfiletime", "1")
				.put("category", new JSONArray()).put("download_count", 1);
	}

	/**
	 * The first opening of a book: the stop page, then (after the viewer's 1.5 s) the single-image check
	 * pass loads each file and the script answers its page count.
	 */
	private static void firstPaging(Activity v, String... counts) throws Exception {
		assertEquals(EPubTask.getStopPath(), loaded(v));
		finished(v);
		// Matches the viewer's 1.5 s wait before the check pass; each file then gets 1.3 s before
		// its count is answered.
		idle(1500);
		for (String count : counts) {
			assertTrue(loaded(v).startsWith("file:///"));
			finished(v);
			idle(1300);
			js(web(v), "jsPagingEnd", count);
		}
	}

	/** Paging again (another text size): each file is loaded and the script answers its page count. */
	private static void paging(Activity v, String... counts) throws Exception {
		for (String count : counts) {
			assertTrue(loaded(v).startsWith("file:///"));
			finished(v);
			idle(1300);
			js(web(v), "jsPagingEnd", count);
		}
	}

	/** The fixed-layout viewer pages each file as one page, then shows page 1 twice (the first-run refresh). */
	private static void imgPaging(Activity v) throws Exception {
		finished(v);
		for (int i = 0; i < 3; i++) {
			finished(v);
			js(web(v), "jsPagingEnd", "1");
		}
		assertEquals("p1.xhtml", shown(v, VIEWPORT, ""));
		assertEquals("p1.xhtml", shown(v, VIEWPORT, ""));
	}

	/** The file the viewer loads to show a page: it finishes loading, the script splits it and answers. */
	private static String shown(Activity v, Object... end) throws Exception {
		String url = loaded(v);
		assertTrue(url, url.startsWith("file:///"));
		finished(v);
		js(web(v), "jsNormalEnd", end);
		idle(1400);
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** A page shown after a search: the script marks the word and answers. */
	private static String highlighted(Activity v) throws Exception {
		String url = loaded(v);
		finished(v);
		js(web(v), "endHighlight");
		idle(600);
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Searches the word: each file is loaded and the script answers its hits ("x,y,text;..."). */
	private static void search(Activity v, String word, String... hits) throws Exception {
		click(v, R.id.imgbtn_viewer_search);
		Dialog d = dialog(EPubDialogSearch.class);
		((EditText) d.findViewById(R.id.edit_search)).setText(word);
		d.findViewById(R.id.imgbtn_dia_search).performClick();
		idle(0);
		for (String hit : hits) {
			finished(v);
			js(web(v), "jsSearchEnd", hit);
		}
	}

	/** The reader drags the page bar to a page. */
	private static void seek(Activity v, int page) {
		SeekBar bar = (SeekBar) v.findViewById(R.id.seek_page_selector);
		bar.setProgress(page - 1);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(0);
	}

	/**
	 * A swipe across the page from x to x, as the flipper sees it over the WebView that takes the
	 * gesture (Robolectric's WebView takes no touch, so the events go to the flipper's interception).
	 */
	private static void swipe(Activity v, float from, float to) {
		// Gives the WebView the 320 x 470 laid out in open. The page bar's "2 / 6" step expects a
		// scroll of 320, one page width.
		web(v).setRight(320);	// Robolectric's WebView has no size; the flip captures its picture
		web(v).setBottom(470);
		ViewGroup flipper = (ViewGroup) v.findViewById(R.id.imgFliper);
		assertTrue(flipper.isShown());
		// from greater than to is a leftward swipe, the next page; from less than to goes back.
		flipper.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 200, 0));
		flipper.onInterceptTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 200, 0));
		idle(0);
	}

	private static void click(Activity v, int id) {
		assertTrue(v.findViewById(id).isShown());
		assertTrue(v.findViewById(id).performClick());
		idle(0);
	}

	private static void clickRow(Activity v, int layout, int listId, int position) {
		assertEquals(View.VISIBLE, v.findViewById(layout).getVisibility());
		assertTrue(shadowOf((ListView) v.findViewById(listId)).performItemClick(position));
		idle(0);
	}

	/** Closes the viewer with back and yes, then opens the book again from the shelf. */
	private Activity reopen(Activity v) throws Exception {
		v.onBackPressed();
		answer(R.string.quit_question_msg, true);
		assertTrue(v.isFinishing());
		close();
		tap(R.id.lay_bottom_catalog);	// 本棚
		cover(main, 0).performClick();
		Activity next = open(bridge(started(main)));
		assertEquals(EPubTask.getStopPath(), loaded(next));
		finished(next);
		return next;
	}

	/** Answers the latest question, checking its text. */
	private static void answer(int message, boolean yes) {
		AlertDialog alert = alert();
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(alert).getMessage().toString());
		alert.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
	}

	/** The latest alert shown (a ProgressDialog is an AlertDialog too). */
	private static AlertDialog alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i > -1; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	private static <T extends Dialog> T dialog(Class<T> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(type.isInstance(d) && d.isShowing());
		return type.cast(d);
	}

	/** The catalogue book at a grid position: detail, download, the bridge's direction probe, the viewer. */
	private Activity download(int cover) throws Exception {
		launch();
		tap(R.id.lay_bottom_home);	// カタログ
		cover(main, cover).performClick();
		Intent detailIntent = started(main);
		final EBookDetail detail = Robolectric.buildActivity(EBookDetail.class, detailIntent).setup().get();
		detail.findViewById(R.id.detail_btn_download).performClick();
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			settle();
			next = started(detail);
			Thread.sleep(20);
		}
		assertNotNull(next);
		return open(bridge(next));
	}

	/** The bridge: it probes the writing direction file by file (the script answers "0": horizontal), then starts a viewer. */
	private Intent bridge(Intent intent) throws Exception {
		EBookBridge bridge = Robolectric.buildActivity(EBookBridge.class, intent).setup().get();
		WebView web = (WebView) bridge.findViewById(R.id.bridge_webview);
		Intent next = started(bridge);
		for (int i = 0; i < 10 && next == null; i++) {
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
			js(web, "getDir", "0");
			next = started(bridge);
		}
		return next;
	}

	private Activity open(Intent intent) throws Exception {
		viewer = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().visible();
		idle(0);
		// the screen lays the window out (Robolectric's paused looper has not drawn it yet)
		View decor = viewer.get().getWindow().getDecorView();
		// Without this measure and layout, views have no size, isShown and the button-picture
		// bounds check have nothing to test, and the flip has no width.
		decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 320, 470);
		return viewer.get();
	}

	private void close() {
		viewer.pause().stop().destroy();
		idle(0);
	}

	/** Calls the viewer's jshandler as the page script does, and runs what it posts. */
	private static void js(WebView web, String name, Object... args) throws Exception {
		Object handler = shadowOf(web).getJavascriptInterface("jshandler");
		for (Method m : handler.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				m.invoke(handler, args);
				idle(0);
				return;
			}
		}
		fail("no jshandler." + name);
	}

	/** The next screen the activity started (the permission requests of the base activity aside), or null. */
	private static Intent started(Activity a) {
		for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
			if (i.getComponent() != null) {
				return i;
			}
		}
		return null;
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	private static String loaded(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/** The WebView has finished the page it was loading. */
	private static void finished(Activity a) {
		WebView web = web(a);
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(a));
		idle(0);
	}

	/** Runs the main looper for ms (its clock too). */
	private static void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
		if (ms > 0) {
			looper.idleFor(ms, TimeUnit.MILLISECONDS);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows (its text views joined). */
	private static List<String> rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(spaced(list.getAdapter().getView(i, null, list)).trim());
		}
		return shown;
	}

	/** The app as its user starts it: the launcher's loading screen, then the main screen it opens. */
	private void launch() throws Exception {
		Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EBookEnterpr.class);
		EBookEnterpr loading = Robolectric.buildActivity(EBookEnterpr.class, start).setup().get();
		settle();
		Intent next = started(loading);
		main = Robolectric.buildActivity(EBookMainTop.class, next).setup().visible().get();
		settle();
	}

	private void tap(int id) throws Exception {
		assertTrue(main.findViewById(id).isShown());
		assertTrue(main.findViewById(id).performClick());
		settle();
	}

	/**
	 * Only a showing ProgressDialog counts as busy, and not one whose owner is finishing. A dialog
	 * left behind by a closing screen would otherwise hold settle until it fails.
	 */
	private static Dialog shownDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof android.app.ProgressDialog && (d.getOwnerActivity() == null || !d.getOwnerActivity().isFinishing())) {
				return d;
			}
		}
		return null;
	}

	/** Runs the main looper (its clock too) until no task is busy and nothing is due. */
	private static void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 600; i++) {
			looper.idleFor(100, TimeUnit.MILLISECONDS);
			if (shownDialog() == null && looper.getNextScheduledTaskTime().isZero()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("the app stays busy");
	}
}
