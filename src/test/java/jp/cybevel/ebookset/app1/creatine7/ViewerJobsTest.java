/*
 * Robolectric tests that drive the page-flip viewer through the app's real screens: launcher, main
 * screen, book detail, bridge and then viewer, against a local ContentServer. Each test builds
 * state through the helpers, which share the fields for the main screen, viewer controller, viewer
 * and flipper. openOnline and download launch the app only while main is null, and startViewer
 * must run before any page, flick or touch helper is used. Gestures are synthetic MotionEvents
 * sent to the flipper, the page image or the window, and results are read from views, drawn
 * pixels, started intents, dialogs and toasts. Background work is awaited by polling with waitFor
 * and by settle, which advances the main looper while real time passes.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.cover;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import jp.ac.nodai.application.Start;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;
import stubserver.ContentServer;

/**
 * The page-flip viewer as its user runs it: a book of the catalogue opened online or from the shelf
 * (detail or shelf → EBookBridge → EBookViewer) against the stand-in server; B001 (400x600 pages,
 * contents, links, search text), B002 (two pages side by side).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {
	/**
	 * Its shadow records every started activity in order; both started helpers drain that queue.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A fresh server per test; its store is read directly to check what reached it.
	 */
	private ContentServer server;
	/**
	 * Null until launch; a second open in the same test reuses this main screen.
	 */
	private EBookMainTop main;
	/**
	 * Set by startViewer and cleared by closeViewer, so non-null means a viewer is still live.
	 */
	private ActivityController<EBookViewer> controller;
	private EBookViewer viewer;
	/**
	 * Every flick and page tap goes through it; it is fetched again on each startViewer.
	 */
	private ImgFlipper flipper;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		// The viewer is torn down first so its lifecycle callbacks run while the database
		// singletons still exist; destroying them keeps the next test from reusing this test's
		// instances.
		closeViewer();
		EBookDBManager.destroy();
		EPubDBManager.destroy();
	}

	@Test
	public void aBookOpensOnlineAndFromTheShelfAtItsFirstPage() throws Exception {
		openOnline(0);
		assertEquals(600, page(1).getWidth());	// streamed: the five XLImg strips at 1.5 times
		assertEquals("1 / 4", text(R.id.viewer_txt_page));
		assertEquals("春の庭", text(R.id.viewer_txt_title));
		closeViewer();

		// The book is opened a second way, from the shelf, so the bridge intent that download
		// returns is dropped.
		download(0);
		footer("本棚");
		Intent bridge = clickForActivity(cover(main, 0), EBookBridge.class);
		// This extra marks the book as downloaded, so the viewer reads the files rather than
		// streaming.
		assertTrue(bridge.getBooleanExtra(EBookDataViewer.EXTRA_LIB_IS_DOWN_KEY, false));
		startViewer(bridge);
		// A 400x600 page at 1.5 times is 600x900, the same size as when streamed.
		assertEquals(900, page(1).getHeight());
		assertEquals("1 / 4", text(R.id.viewer_txt_page));
	}

	@Test
	public void pagesTurnForwardAndBackWithMessagesAtBothEnds() throws Exception {
		openOnline(0);
		page(1);
		// Backward on the first page turns nothing and shows a message, which assertMessage checks
		// and dismisses.
		flick(false);
		assertMessage(R.string.msg_first_page);
		flick(true);
		// Each flick follows page(), which waits until turns are allowed again; otherwise the
		// flick could fall inside the running turn.
		page(2);
		flick(true);
		page(3);
		flick(false);
		page(2);
		assertEquals("2 / 4", text(R.id.viewer_txt_page));
		flick(true);
		page(3);
		flick(true);
		page(4);
		flick(true);
		assertMessage(R.string.msg_last_page);
	}

	@Test
	public void aLandscapeBookShowsTwoPagesATimeStreamedAndDownloaded() throws Exception {
		openOnline(1);
		Bitmap spread = page(1);
		// Two 600-wide pages side by side make a spread 1200 wide and 900 high.
		assertEquals(1200, spread.getWidth());
		assertEquals(900, spread.getHeight());
		flick(true);
		// The page tag is the spread's first page, so a forward flick goes from 1 to 3.
		assertEquals(1200, page(3).getWidth());
		flick(false);
		assertEquals(1200, page(1).getWidth());
		closeViewer();

		// main is already set, so download goes straight to the detail without launching again.
		startViewer(download(1));	// downloaded: the same spreads from the files
		assertEquals(1200, page(1).getWidth());
		flick(true);
		assertEquals(900, page(3).getHeight());
	}

	@Test
	public void whileStreamingTheNextPageShowsItsThumbnailFirst() throws Exception {
		openOnline(0);
		page(1);
		// The flick waits until the task holds page 2's thumbnail, so the first drawable after the
		// turn is that thumbnail.
		waitFor(() -> EBookTask.getNextThumb() != null && EBookTask.getNextThumb().getIdx() == 2);
		flick(true);
		assertEquals(100, shown().getWidth());	// the server's thumbnail is a quarter of the page
		assertEquals(600, page(2).getWidth());
	}

	@Test
	public void pinchAndDoubleTapZoomUpToTheMaximumScale() throws Exception {
		openOnline(0);
		page(1);
		// Zoom is measured against the fit scale, so the ratios do not depend on the screen size.
		float fit = scale();
		doubleTap(200, 300);
		assertEquals(2.5f, scale() / fit, 0.01f);
		assertFalse(flipper.isBlock());	// no page turns while zoomed
		doubleTap(200, 300);
		assertEquals(1f, scale() / fit, 0.01f);
		// A span from 200 to 800 asks for four times the zoom, which is more than the 2.5 limit.
		pinch(200, 800);	// four times as wide: stops at the maximum
		assertEquals(2.5f, scale() / fit, 0.01f);
		pinch(800, 400);	// closer: smaller again
		// Halving the span from the clamped 2.5 brings the zoom to about 1.25, inside this range.
		assertTrue(scale() / fit > 1f && scale() / fit < 2f);
	}

	@Test
	public void pageLinksGoToAPageTheBrowserAVideoAPhoneAMapSlidesAndAudio() throws Exception {
		// Opened from the download, so the audio file for page 4 exists on disk.
		startViewer(download(0));
		page(1);
		// rect matches a link by part of its target; started skips other starts to find the VIEW
		// intent.
		touchLink("https://www.example.com/garden");
		assertEquals("https://www.example.com/garden", started(Intent.ACTION_VIEW).getDataString());
		touchLink("0003");	// inner link
		page(3);
		assertEquals("3 / 4", text(R.id.viewer_txt_page));
		touchLink("https://www.example.com/movies/1.mp4");
		Intent video = started(Intent.ACTION_VIEW);
		assertEquals("video/*", video.getType());
		assertEquals("https://www.example.com/movies/1.mp4", video.getDataString());
		touchLink("https://maps.example.com/?q=35.681,139.767");
		assertEquals("https://maps.example.com/?q=35.681,139.767", started(Intent.ACTION_VIEW).getDataString());

		flick(false);
		page(2);
		touchLink("tel:0312345678");
		assertEquals("tel:0312345678", started(Intent.ACTION_DIAL).getDataString());
		// Only the slide show's target holds commas, so a comma finds its area.
		RectF slide = rect(",");	// the slide show: its pictures are fetched, the first shown, a tap shows the next
		String[] slides = current().getRectLink()[Arrays.asList(current().getRects()).indexOf(slide)].split(",");
		// The show can change pictures only once its second picture file has been fetched.
		waitFor(() -> EBookTask.getCurSlideFile(slides[1]).isFile());
		settle();
		// Colours are read from the drawn view, because the slide is drawn over the page bitmap.
		int first = pixel(slide.centerX(), slide.centerY());
		touchAt(slide.centerX(), slide.centerY());
		assertNotEquals(first, pixel(slide.centerX(), slide.centerY()));
		touchAt(slide.centerX(), slide.centerY());
		assertEquals(first, pixel(slide.centerX(), slide.centerY()));

		flick(true);
		page(3);
		flick(true);
		page(4);
		File mp3 = new File(app.getFilesDir(), "B001/mp3/p4.mp3");	// the book's audio, downloaded with it
		assertTrue(mp3.isFile());
		// Registers the file with ShadowMediaPlayer as a 60000 ms source so the player can load
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		touchAt(5, 5);	// the audio button, top left of the page
		// A second tap on the same button stops playback.
		assertTrue(EBookAudioManager.getIns().isPlaying("p4.mp3"));
		touchAt(5, 5);
		assertFalse(EBookAudioManager.getIns().isPlaying("p4.mp3"));
	}

	@Test
	public void bookmarksAndMemosAreShownListedAndKeptWithTheLastPage() throws Exception {
		openOnline(0);
		page(1);
		ImageView mark = (ImageView) viewer.findViewById(R.id.viewer_btn_set_bookmark);
		ImageView memo = (ImageView) viewer.findViewById(R.id.viewer_btn_set_memo);
		// res returns the resource id the button's background was made from, so icons are compared
		// by id.
		assertEquals(EBookResAdd.DRAW_BOOKNORMAL, res(mark));
		click(R.id.viewer_btn_set_bookmark);
		assertEquals(EBookResAdd.DRAW_BOOKMARKED, res(mark));
		flick(true);
		page(2);
		// The bookmark icon follows the page shown: page 2 has none.
		assertEquals(EBookResAdd.DRAW_BOOKNORMAL, res(mark));
		memo("藤の花を見る");
		assertEquals(EBookResAdd.DRAW_MEMO_SET, res(memo));
		flick(true);
		page(3);
		assertEquals(EBookResAdd.DRAW_MEMO, res(memo));
		click(R.id.viewer_btn_bookmark_list);
		// Only page 1 is bookmarked, so the list has one row; the memo page does not appear.
		assertEquals(Arrays.asList("1ページ"), rows(R.id.viewer_list));
		clickRow(R.id.viewer_list, 0);
		page(1);
		flick(true);
		page(2);
		// The viewer is left on page 2, which the next open must resume at.
		click(R.id.viewer_btn_back);
		closeViewer();

		openOnline(0);	// again: at the last page, with its memo and the bookmark
		// Resumes at page 2, not page 1; 900 is the height of a 1.5-times page.
		assertEquals(900, page(2).getHeight());
		assertEquals(EBookResAdd.DRAW_MEMO_SET, res(memo = (ImageView) viewer.findViewById(R.id.viewer_btn_set_memo)));
		click(R.id.viewer_btn_set_memo);
		// The memo dialog opens filled with the saved text.
		assertEquals("藤の花を見る", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		click(R.id.viewer_btn_bookmark_list);
		assertEquals(Arrays.asList("1ページ"), rows(R.id.viewer_list));
	}

	@Test
	public void theTableOfContentsGoesToTheTappedChapter() throws Exception {
		openOnline(0);
		page(1);
		click(R.id.viewer_btn_contents);
		// Each row is the chapter title followed by its page.
		assertEquals(Arrays.asList("はじめに 1ページ", "春の花 2ページ", "庭の地図 3ページ", "おわりに 4ページ"), rows(R.id.viewer_list));
		// Row 2 is the third chapter, which is on page 3.
		clickRow(R.id.viewer_list, 2);
		page(3);
		assertEquals(View.GONE, viewer.findViewById(R.id.viewer_lay_list).getVisibility());
	}

	@Test
	public void searchListsThePagesOfAWordAndMarksItOnThePage() throws Exception {
		openOnline(0);
		page(1);
		// "春の庭へようこそ" at (40, 440) of 600, 24 high, origin bottom left: its first character on the 1.5 times page
		float x = 52 * 1.5f, y = (600 - 452) * 1.5f;
		int plain = pixel(x, y);
		click(R.id.viewer_btn_search);
		((EditText) viewer.findViewById(R.id.viewer_edit_search)).setText("春");
		click(R.id.viewer_btn_search_go);
		// firstTexts keeps only the page label of each row.
		assertEquals(Arrays.asList("1ページ", "2ページ", "3ページ"), firstTexts(rows(R.id.viewer_list_search)));
		// The pixel changes because the hit is marked on the page shown.
		assertNotEquals(plain, pixel(x, y));
		clickRow(R.id.viewer_list_search, 1);
		page(2);
		assertFalse(viewer.findViewById(R.id.viewer_lay_search).isShown());	// the hit is chosen: the page shows with its marks
		// The centre of a 40-high word at (40, 520) is x 40 + 20 = 60 and y 600 − 540 = 60, which
		// is 90 at 1.5 times.
		int marked = pixel(60 * 1.5f, 60 * 1.5f);	// "春の花" at (40, 520), 40 high
		click(R.id.viewer_btn_search);	// again: the results are still listed
		assertEquals(3, rows(R.id.viewer_list_search).size());
		// Reopening the search panel keeps both the result list and the marks.
		assertEquals(marked, pixel(60 * 1.5f, 60 * 1.5f));
		click(R.id.viewer_btn_search);	// closed: the marks go
		// Closing it removes the marks, so the colour differs again.
		assertNotEquals(marked, pixel(60 * 1.5f, 60 * 1.5f));
	}

	@Test
	public void commentsAreListedAddedEditedAndDeleted() throws Exception {
		openOnline(0);
		page(1);
		click(R.id.viewer_btn_comment);
		assertEquals(new ArrayList<String>(), rows(R.id.viewer_list_comment));
		comment("花子", "pw1", "きれいな庭です");
		List<String> list = rows(R.id.viewer_list_comment);
		assertEquals(1, list.size());
		// Only the start is compared: the row text is followed by the name, and the rest of the
		// row is not checked.
		assertTrue(list.get(0).startsWith("きれいな庭です 花子  "));

		commentMenu(0, 0, "pw1", "とてもきれいな庭です");	// 編集
		assertTrue(rows(R.id.viewer_list_comment).get(0).startsWith("とてもきれいな庭です 花子"));
		commentMenu(0, 1, "pw1", null);	// 削除
		assertEquals(new ArrayList<String>(), rows(R.id.viewer_list_comment));
		// Reading the server's store confirms that the deletion reached the server, not only the
		// list.
		assertEquals(0, server.getStore().comments.get("B001").size());
	}

	// ---- the rules the jobs rest on

	@Test
	public void withoutTheServerAnOnlineBookIsNotOpened() throws Exception {
		launch();
		EBookDetail detail = detail(0);
		// The detail is already open; only the bridge's own request finds the server down.
		ContentServer.stop();	// the network goes before 読む
		// clickForActivity only returns the intent, so the bridge activity is built here.
		Robolectric.buildActivity(EBookBridge.class, clickForActivity(detail.findViewById(R.id.detail_btn_read), EBookBridge.class)).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertMessage(R.string.msg_server_fail);
		// started returns null because no viewer was ever started.
		assertNull(started(EBookViewer.class));
	}

	@Test
	public void aTapBegunWhileAPageTurnsTurnsNoPageWhenItLifts() throws Exception {
		openOnline(0);
		page(1);
		flick(true);
		// Idling the looper lays out the incoming page so it receives the next touch.
		shadowOf(Looper.getMainLooper()).idle();	// the page coming in is laid out and takes the touch
		assertTrue(flipper.isFlipping());
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));	// down while the turn runs
		page(2);
		// The up comes after the turn has ended, at the point where the down landed, and must turn
		// no page.
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 200, 0));	// up where it went down
		assertFalse(flipper.isFlipping());
		page(2);
		assertEquals("2 / 4", text(R.id.viewer_txt_page));
	}

	@Test
	public void aBookWithoutContentsHasNoContentsButton() throws Exception {
		openOnline(1);
		page(1);
		// B002 has no contents, so its contents button is hidden.
		assertEquals(View.GONE, viewer.findViewById(R.id.viewer_btn_contents).getVisibility());
	}

	@Test
	public void anOuterLinkIsDrawnWithItsOwnOpacity() throws Exception {
		openOnline(0);
		page(1);
		RectF r = rect("garden");	// opacity 80, no colour: white at 80 percent (the inner link above it has 30)
		int page = pixel(r.centerX(), r.bottom + 15), link = pixel(r.centerX(), r.centerY());
		// (int)(0.8 × 255) = 204, and 204 / 255 = 0.8; the link blends white over the page at this
		// alpha.
		float a = (int) (0.8f * 255) / 255f;
		// A page channel of 100 would give 100 × 0.2 + 255 × 0.8 = 224; the sample 15 pixels below
		// the link is plain page.
		assertEquals(Color.red(page) * (1 - a) + 255 * a, Color.red(link), 3);
		assertEquals(Color.blue(page) * (1 - a) + 255 * a, Color.blue(link), 3);
	}

	@Test
	public void aSecondTapTakesTheBookmarkOffAndAnEmptyMemoDeletesIt() throws Exception {
		openOnline(0);
		page(1);
		click(R.id.viewer_btn_set_bookmark);
		click(R.id.viewer_btn_set_bookmark);
		assertEquals(EBookResAdd.DRAW_BOOKNORMAL, res((ImageView) viewer.findViewById(R.id.viewer_btn_set_bookmark)));
		click(R.id.viewer_btn_bookmark_list);
		// With no bookmarks, the list title shows the empty message.
		assertEquals(app.getString(R.string.viewer_bookmark_none), ((TextView) viewer.findViewById(R.id.viewer_txt_list_title)).getText().toString());
		assertEquals(new ArrayList<String>(), rows(R.id.viewer_list));

		memo("メモ");
		// Saving an empty text deletes the memo, so the database lists no memo pages.
		memo("");
		assertEquals(EBookResAdd.DRAW_MEMO, res((ImageView) viewer.findViewById(R.id.viewer_btn_set_memo)));
		assertEquals(new ArrayList<Integer>(), EBookDBManager.getInstance(app).getMemoPageList("B001"));
	}

	@Test
	public void aWordThatIsNotInTheBookIsToldAndMarksNothing() throws Exception {
		openOnline(0);
		page(1);
		// (78, 222) is the first character of the page-1 greeting, which the search test marks.
		int plain = pixel(78, 222);
		click(R.id.viewer_btn_search);
		((EditText) viewer.findViewById(R.id.viewer_edit_search)).setText("秋");
		click(R.id.viewer_btn_search_go);
		assertEquals(app.getString(R.string.viewer_search_none), ShadowToast.getTextOfLatestToast());
		assertEquals(new ArrayList<String>(), rows(R.id.viewer_list_search));
		assertEquals(plain, pixel(78, 222));
	}

	@Test
	public void aCommentNeedsAllItsFieldsAndOnlyItsPasswordChangesIt() throws Exception {
		openOnline(0);
		page(1);
		click(R.id.viewer_btn_comment);
		comment("花子", "", "パスワードなし");
		assertEquals(app.getString(R.string.viewer_comment_input), ShadowToast.getTextOfLatestToast());
		// An empty password is refused before sending, so the server store has no entry for the
		// book.
		assertNull(server.getStore().comments.get("B001"));

		comment("花子", "pw1", "きれいな庭です");
		// Editing with the wrong password shows the failure toast.
		commentMenu(0, 0, "pw2", "書き換え");
		assertEquals(app.getString(R.string.viewer_comment_fail), ShadowToast.getTextOfLatestToast());
		commentMenu(0, 1, "pw2", null);
		// Deleting with the wrong password also leaves the comment in place.
		assertEquals(1, rows(R.id.viewer_list_comment).size());
		assertTrue(rows(R.id.viewer_list_comment).get(0).startsWith("きれいな庭です 花子"));
	}

	// ---- helpers

	/** The app as its user starts it: the launcher's loading screen, then the main screen it opens. */
	private void launch() throws Exception {
		// The same intent the launcher sends, aimed at the loading screen.
		Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EBookEnterpr.class);
		EBookEnterpr loading = Robolectric.buildActivity(EBookEnterpr.class, start).setup().get();
		// Lets the loading screen finish so it starts the main screen.
		settle();
		Intent next = shadowOf(loading).getNextStartedActivity();
		main = Robolectric.buildActivity(EBookMainTop.class, next).setup().visible().get();
		settle();
		// Switches to the catalogue so cover indices refer to catalogue books.
		footer("カタログ");
	}

	/** The book at a place of the catalogue: its detail. */
	private EBookDetail detail(int cover) throws Exception {
		// Built from the intent that the cover's click started.
		return Robolectric.buildActivity(EBookDetail.class, clickForActivity(cover(main, cover), EBookDetail.class)).setup().get();
	}

	/** Catalogue → detail → 読む (streaming) → bridge → viewer. */
	private void openOnline(int cover) throws Exception {
		if (main == null) {
			launch();
		}
		EBookDetail detail = detail(cover);
		startViewer(clickForActivity(detail.findViewById(R.id.detail_btn_read), EBookBridge.class));
	}

	/** Catalogue → detail → ダウンロード (the image zip and the audio); the detail then opens the bridge. */
	private Intent download(int cover) throws Exception {
		if (main == null) {
			launch();
		}
		EBookDetail detail = detail(cover);
		View download = detail.findViewById(R.id.detail_btn_download);
		assertTrue(download.isShown());
		download.performClick();
		// An array holder, because the lambda can only capture effectively final locals.
		Intent[] bridge = new Intent[1];
		waitFor(() -> (bridge[0] = started(EBookBridge.class)) != null);
		detail.finish();
		return bridge[0];
	}

	/** The bridge prepares the book and starts the viewer. */
	private void startViewer(Intent bridgeIntent) throws Exception {
		// Rejects an intent meant for any other activity.
		assertEquals(EBookBridge.class.getName(), bridgeIntent.getComponent().getClassName());
		Robolectric.buildActivity(EBookBridge.class, bridgeIntent).setup().get();
		Intent[] next = new Intent[1];
		// The bridge prepares the book in the background before it starts the viewer.
		waitFor(() -> (next[0] = started(EBookViewer.class)) != null);
		controller = Robolectric.buildActivity(EBookViewer.class, next[0]);
		// visible() attaches the window so views are laid out and can be located, shown and drawn.
		viewer = controller.setup().visible().get();
		flipper = (ImgFlipper) viewer.findViewById(R.id.viewer_flipper);
	}

	/** A tap at the middle of a shown button, through the window (what lies on top takes it). */
	private void click(int id) throws Exception {
		View v = viewer.findViewById(id);
		assertTrue(v.isShown());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The button's centre in window coordinates.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Dispatching through the decor view sends the tap to whichever view lies on top at that
		// point.
		View window = viewer.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private void clickRow(int listId, int position) throws Exception {
		// performItemClick is true only if the list's item listener handled the click.
		assertTrue(shadowOf((ListView) viewer.findViewById(listId)).performItemClick(position));
		settle();
	}

	/** The texts of a list's rows ("title sub"). */
	private List<String> rows(int listId) {
		ListView list = (ListView) viewer.findViewById(listId);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, with no view to reuse.
			View row = list.getAdapter().getView(i, null, list);
			TextView sub = (TextView) row.findViewById(R.id.viewer_row_sub);
			shown.add(((TextView) row.findViewById(R.id.viewer_row_title)).getText()
					+ (sub.getVisibility() == View.VISIBLE ? " " + sub.getText() : ""));
		}
		return shown;
	}

	private static List<String> firstTexts(List<String> rows) {
		List<String> l = new ArrayList<String>();
		for (String r : rows) {
			// The text before the first space, which is the page label in search rows.
			l.add(r.split(" ")[0]);
		}
		return l;
	}

	private int res(ImageView v) {
		// The shadow records the resource id the drawable was made from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private void comment(String name, String pw, String text) throws Exception {
		((EditText) viewer.findViewById(R.id.viewer_edit_comment_name)).setText(name);
		((EditText) viewer.findViewById(R.id.viewer_edit_comment_pw)).setText(pw);
		((EditText) viewer.findViewById(R.id.viewer_edit_comment)).setText(text);
		click(R.id.viewer_btn_comment_send);
	}

	/** The memo of the page shown, saved with that text. */
	private void memo(String text) throws Exception {
		click(R.id.viewer_btn_set_memo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** A comment's menu: 編集 (0) or 削除 (1), then its password (and the new text) and OK. */
	private void commentMenu(int row, int item, String pw, String text) throws Exception {
		clickRow(R.id.viewer_list_comment, row);
		// The menu item index picks edit or delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup lay = (ViewGroup) shadowOf(dialog).getView();
		((EditText) lay.getChildAt(0)).setText(pw);
		if (text != null) {
			((EditText) lay.getChildAt(1)).setText(text);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The scale of the page on screen. */
	private float scale() {
		float[] v = new float[9];
		current().getImageMatrix().getValues(v);
		// The x scale of the image matrix stands for the page's zoom.
		return v[Matrix.MSCALE_X];
	}

	/** A page link's area (page pixels) by its target. */
	private RectF rect(String target) {
		String[] links = current().getRectLink();
		for (int i = 0; links != null && i < links.length; i++) {
			// The first link whose target contains the text wins; null entries are skipped.
			if (links[i] != null && links[i].contains(target)) {
				return current().getRects()[i];
			}
		}
		throw new AssertionError("no link " + target);
	}

	private void touchLink(String target) throws Exception {
		RectF r = rect(target);
		touchAt(r.centerX(), r.centerY());
	}

	/** Screen point of a point of the page bitmap. */
	private float[] onScreen(float x, float y) {
		ViewTouchImage img = current();
		// k converts bitmap pixels to drawable units; it is 1 when they share a density.
		float k = (float) img.getDrawable().getIntrinsicWidth() / shown().getWidth();
		float[] pt = { x * k, y * k };
		// The image matrix takes drawable units to view coordinates.
		img.getImageMatrix().mapPoints(pt);
		return pt;
	}

	/** A tap on the page at a point of its bitmap. */
	private void touchAt(float x, float y) throws Exception {
		float[] pt = onScreen(x, y);
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
		// The single tap is confirmed only after the double-tap wait runs out, hence the idle.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);	// a single tap is confirmed when no second one comes
	}

	private void doubleTap(float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		ViewTouchImage img = current();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		// The second tap starts 100 ms after the first, inside the usual 300 ms double-tap
		// timeout.
		img.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Two fingers around the page's centre, from one distance apart to the other. */
	private void pinch(float from, float to) throws Exception {
		ViewTouchImage img = current();
		// The pinch is centred on the view's middle.
		float cx = img.getWidth() / 2f, cy = img.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx, cy, from, 1));
		// The second finger goes down as pointer index 1, which is encoded into the action.
		img.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from, 2));
		for (int i = 1; i <= 10; i++) {
			// The span grows in ten even steps; for 200 to 800, step 5 is 500 apart.
			img.dispatchTouchEvent(touch(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, cx, cy, from + (to - from) * i / 10, 2));
		}
		// The second finger lifts first, then the first finger.
		img.dispatchTouchEvent(touch(t, t + 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to, 2));
		img.dispatchTouchEvent(touch(t, t + 260, MotionEvent.ACTION_UP, cx, cy, to, 1));
		settle();
	}

	private static MotionEvent touch(long down, long t, int action, float cx, float cy, float span, int fingers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits span/2 left of the centre and finger 1 span/2 right: for 200 around
			// cx, they are at cx − 100 and cx + 100.
			coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, t, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The colour on screen at a point of the page bitmap (links, slides, search marks drawn over it). */
	private int pixel(float x, float y) {
		ViewTouchImage img = current();
		// The view is drawn into its own bitmap, so everything drawn over the page is included.
		Bitmap screen = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
		img.draw(new Canvas(screen));
		float[] pt = onScreen(x, y);
		// The page point is converted to view pixels before it is sampled.
		return screen.getPixel((int) pt[0], (int) pt[1]);
	}

	/** The first started activity with that action (the app hands links to other apps). */
	private Intent started(String action) {
		// Every intent passed over is consumed, so earlier starts are gone after a match; no match
		// fails the test.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		throw new AssertionError("nothing started for " + action);
	}

	private void closeViewer() {
		if (controller != null) {
			// Runs the viewer's teardown callbacks in order, as when the user leaves it.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	private Intent clickForActivity(View v, Class<?> screen) throws Exception {
		assertTrue(v.isShown());
		// performClick is true only if the view has a click listener.
		assertTrue(v.performClick());
		settle();
		Intent next = started(screen);
		assertNotNull(next);
		return next;
	}

	/** The next activity that the app started of that class (other starts, e.g. permission requests, are passed over). */
	private Intent started(Class<?> screen) {
		// Like the action version it consumes what it skips, but it returns null rather than
		// failing.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The footer menu of the main screen by its name. */
	private void footer(String name) throws Exception {
		// The footer bar is the parent of the home button.
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.lay_bottom_home).getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// The footer item is matched by the text it contains.
			if (Start.texts(bar.getChildAt(i)).contains(name)) {
				assertTrue(bar.getChildAt(i).performClick());
				settle();
				return;
			}
		}
		fail("no footer menu " + name);
	}

	private String text(int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	/** A flick across the page: forward is to the left in a left-to-right book. */
	private void flick(boolean forward) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Forward drags leftward from 300 to 60 and backward the reverse, at y 200.
		float from = forward ? 300 : 60, to = forward ? 60 : 300;
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		// A midway move makes the gesture a drag rather than a tap.
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, 200, 0));
	}

	private ViewTouchImage current() {
		return (ViewTouchImage) flipper.getCurrentView();
	}

	private Bitmap shown() {
		return ((BitmapDrawable) current().getDrawable()).getBitmap();
	}

	/** Waits until the page is shown in full (not its thumbnail: the flip is over) and flicks are allowed again. */
	private Bitmap page(final int page) throws Exception {
		// The tag must equal the page asked for and the drawable must be a BitmapDrawable before
		// the page counts as shown.
		waitFor(() -> !flipper.isFlipping() && flipper.isBlock() && Integer.valueOf(page).equals(current().getTag())
				&& current().getDrawable() instanceof BitmapDrawable);
		settle();	// the turn's slide animation ends (the page going out takes touches while it moves)
		return shown();
	}

	private void assertMessage(int resId) throws Exception {
		// Settling first lets a pending dialog appear.
		settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(app.getString(resId), shadowOf(alert).getMessage().toString());
		// Dismissed so the next step starts without a dialog open.
		alert.dismiss();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls the condition through the shared AppTestSupport helper.
		AppTestSupport.waitFor(done, false, "not reached");
	}

	private static void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Thirty rounds advance three seconds of looper time, and the 20 ms sleeps give background
		// threads 600 ms of real time.
		for (int i = 0; i < 30; i++) {
			looper.idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}
