/*
 * Exercises the catalogue features reached from the main screen under Robolectric. Each test
 * starts a ContentServer, launches the app through AppTestSupport.launch, taps views by id, and
 * reads back what is drawn as strings using grid, list, rows and movies, then compares them with
 * expected lists. addBooks and addMovies add entries to the server's store, beyond those it
 * already serves. Side menu items are found in the showing EBookMenuDialog by their menu ordinal
 * and touched with down and up events. tearDown clears the static login uid and both database
 * singletons so that no test sees another's shelf.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.assertCover;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.badges;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.cover;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.grid;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.launch;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.progress;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.settle;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.spaced;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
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
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import stubserver.ContentServer;

/**
 * The catalogue as its user runs it from the main screen that the launcher opens, against the
 * stand-in server: library, lineup, search, categories, book detail, movies, news boards, image menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;
	/**
	 * Set by each test through launch or launchLibrary; every view helper reads from it, so it
	 * must be set before the first tap.
	 */
	private EBookMainTop main;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		// The login uid and the database managers are static; they are cleared so that one test's
		// shelf and login do not carry into the next test.
		EBookDataViewer.setLoginUid(null);
		EBookDBManager.destroy();
		EPubDBManager.destroy();
	}

	@Test
	public void libraryShowsCoversWithBadgesInGridAndListPageByPage() throws Exception {
		// Six added books plus the five the server already serves make eleven, which is nine on
		// the first grid page and two on the second.
		addBooks(6);
		// the shelf as earlier visits left it: B001 downloaded at an older file version and opened,
		// B002 downloaded as it is now, by the agent that is logged in
		EBookDBManager db = EBookDBManager.getInstance(app);
		db.insertMyLib("B001", "春の庭", "MyBook1", "shop01", true);
		// A stored uptime of "0" that differs from the server's gives 春の庭 its UP badge; B002's
		// stored "2" matches the server, so it shows only DL.
		db.insertUptime("B001", "0");
		// Recording B001 as opened keeps the NEW badge off it, while 小さな物語, which was never
		// opened, keeps its NEW badge.
		db.insertNewExc("B001");
		db.insertMyLib("B002", "港町の散歩", "MyBook1", "shop01", true);
		db.insertUptime("B002", "2");
		EBookDataViewer.setLoginUid("shop01");
		main = launch();
		tap(R.id.lay_bottom_home);	// カタログ

		assertEquals(Arrays.asList("春の庭 UP DL", "港町の散歩 DL", "料金表 2024", "会社案内", "小さな物語 NEW",
				"新刊 1", "新刊 2", "新刊 3", "新刊 4"), grid(main, true));
		// On the first page the left arrow is hidden and the right one is shown; on the last page
		// it is the reverse.
		assertArrows(View.GONE, View.VISIBLE, R.id.pageLibBtnMoveLeft, R.id.pageLibBtnMoveRight);
		tap(R.id.pageLibBtnMoveRight);
		assertEquals(Arrays.asList("新刊 5", "新刊 6"), grid(main, true));
		assertArrows(View.VISIBLE, View.GONE, R.id.pageLibBtnMoveLeft, R.id.pageLibBtnMoveRight);

		// the list shows five a page, from page 1
		tap(R.id.pageLibMenuBtnDisplay);
		assertEquals(Arrays.asList("春の庭 さくら出版 山田花子 UP DL", "港町の散歩 みなと書房 佐藤一郎 DL",
				"料金表 2024 サンプル株式会社 総務部", "会社案内 サンプル株式会社 広報部", "小さな物語 ことり文庫 鈴木ゆき NEW"), list());
		assertArrows(View.GONE, View.VISIBLE, R.id.pageLibBtnMoveUp, R.id.pageLibBtnMoveDown);
		tap(R.id.pageLibBtnMoveDown);
		tap(R.id.pageLibBtnMoveDown);
		assertEquals(Arrays.asList("新刊 6 書房6 著者6"), list());
		assertArrows(View.VISIBLE, View.GONE, R.id.pageLibBtnMoveUp, R.id.pageLibBtnMoveDown);

		tap(R.id.pageLibMenuBtnDisplay);
		// Back in grid mode a full page of nine is shown, not the two-book last page.
		assertEquals(9, grid(main, true).size());
	}

	@Test
	public void lineupDrawsTheOrderTheServerSorts() throws Exception {
		launchLibrary();
		tap(R.id.pageLibMenuBtnLineup);
		tap(R.id.pageLineupBtnDate);
		// The test adds no books here, so each lineup reorders the same five; the order comes from
		// the server's sort, not from the app.
		assertEquals(Arrays.asList("春の庭 NEW", "料金表 2024", "港町の散歩", "小さな物語 NEW", "会社案内"), grid(main, true));
		tap(R.id.pageLibMenuBtnLineup);
		tap(R.id.pageLineupBtnTitle);
		assertEquals(Arrays.asList("会社案内", "小さな物語 NEW", "料金表 2024", "春の庭 NEW", "港町の散歩"), grid(main, true));
		tap(R.id.pageLibMenuBtnLineup);
		tap(R.id.pageLineupBtnView);	// 閲覧順: the most downloaded first
		assertEquals(Arrays.asList("小さな物語 NEW", "春の庭 NEW", "料金表 2024", "港町の散歩", "会社案内"), grid(main, true));
	}

	@Test
	public void searchShowsTheBooksOfATitleWord() throws Exception {
		launchLibrary();
		search("港町");
		// A search leaves the search layout and shows the library again, holding only the titles
		// that match.
		assertEquals(Arrays.asList("港町の散歩"), grid(main, true));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_lib).getVisibility());
	}

	@Test
	public void categoriesGoDownToTheirBooksAndBackUp() throws Exception {
		launchLibrary();
		tap(R.id.pageLibMenuBtnCategory);
		assertEquals(Arrays.asList("写真集", "資料", "読み物"), rows(R.id.list_category));
		tapRow(R.id.list_category, 1);
		assertEquals(Arrays.asList("料金・ご案内", "会社資料"), rows(R.id.list_category));
		assertEquals("資料", text(R.id.txt_cate_title));
		// Below the top level the "all" row is hidden and the title shows the parent category.
		assertEquals(View.GONE, main.findViewById(R.id.linlay_category_all).getVisibility());
		tap(R.id.pageCategoryBtnBack);
		assertEquals(Arrays.asList("写真集", "資料", "読み物"), rows(R.id.list_category));
		tapRow(R.id.list_category, 0);
		// Row 0 enters the first category; row 1 of its children has no children of its own, so
		// its books are shown in the library.
		tapRow(R.id.list_category, 1);	// 街歩き has no children: its books
		assertEquals(Arrays.asList("港町の散歩"), grid(main, true));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_lib).getVisibility());

		tap(R.id.pageLibMenuBtnCategory);
		tap(R.id.pageCategoryBtnBack);	// from the top level back to the library
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_lib).getVisibility());
	}

	@Test
	public void aTappedBookOpensItsDetail() throws Exception {
		launchLibrary();
		// Cover 1 is the second book in library order, B002, whose detail intent also names its
		// type and the normal library.
		cover(main, 1).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(EBookDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("B002", detail.getStringExtra("extraBookCode"));
		assertEquals("HTML", detail.getStringExtra("bookType"));
		assertEquals("lib_normal", detail.getStringExtra("extra_lib"));

		EBookDetail screen = Robolectric.buildActivity(EBookDetail.class, detail).setup().get();
		assertEquals("港町の散歩", ((TextView) screen.findViewById(R.id.detail_txt_title)).getText().toString());
		assertEquals("著者: 佐藤一郎", ((TextView) screen.findViewById(R.id.detail_txt_author)).getText().toString());
		assertEquals("見開きで歩く港町。", ((TextView) screen.findViewById(R.id.detail_txt_summary)).getText().toString());
		// The cover is loaded as a bitmap while the detail screen is set up.
		assertTrue(((ImageView) screen.findViewById(R.id.detail_img_cover)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void moviesArePagedAndATapOpensTheMovie() throws Exception {
		// Three movies with idx 4 to 6 join the server's three, making six. At five a page, newest
		// first, the second page holds only movie 4.
		addMovies(3);
		main = launch();
		sideMenu(DataManager.MENU.movie);
		assertEquals(Arrays.asList("春の庭 撮影の様子 2024-04-02", "港町の朝 2024-02-12", "会社紹介 2023-12-05",
				"動画 6 2023-11-06", "動画 5 2023-11-05"), movies());
		assertArrows(View.GONE, View.VISIBLE, R.id.pageLibBtnMoveUp, R.id.pageLibBtnMoveDown);
		tap(R.id.pageLibBtnMoveDown);
		assertEquals(Arrays.asList("動画 4 2023-11-04"), movies());
		assertArrows(View.VISIBLE, View.GONE, R.id.pageLibBtnMoveUp, R.id.pageLibBtnMoveDown);

		// The first child of movie 4's row opens the movie's URL with ACTION_VIEW.
		movieRow(0).getChildAt(0).performClick();
		Intent watch = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, watch.getAction());
		assertEquals("https://www.example.com/movies/4.mp4", watch.getDataString());
	}

	@Test
	public void newsPagesUpAndDownAndAPostShowsItsImagesWithTheirLinks() throws Exception {
		main = launch();
		tap(R.id.lay_bottom_mybook);	// お知らせ
		assertEquals("お知らせ", text(R.id.board_title));
		List<String> page1 = rows(R.id.list_board);
		// The first news page lists thirteen posts, newest first, and hides the back-to-top
		// button.
		assertEquals(13, page1.size());
		assertEquals("システムメンテナンス 2024-05-10 10:00", page1.get(0));
		assertEquals(View.GONE, main.findViewById(R.id.lay_board_top_btn).getVisibility());
		// The first child of the paging footer goes to the next page; that page is the last one,
		// so the footer hides and the top button appears.
		AppTestSupport.tap(boardPageDown().getChildAt(0));
		assertEquals(Arrays.asList("春の新刊が入荷しました 2024-01-14 10:00", "営業時間変更のお知らせ 2024-01-05 10:00"), rows(R.id.list_board));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_board_top_btn).getVisibility());
		assertEquals(View.GONE, boardPageDown().getVisibility());
		// The top button returns to the first page, which shows the same rows as before.
		AppTestSupport.tap(((ViewGroup) main.findViewById(R.id.lay_board_top_btn)).getChildAt(0));
		assertEquals(page1, rows(R.id.list_board));

		tapRow(R.id.list_board, 1);	// クーポン配布中: two pictures, a web page and a phone number
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_board_detail).getVisibility());
		assertEquals("クーポン配布中", text(R.id.txt_board_detail_title));
		assertEquals("クーポン配布中の詳細です。", text(R.id.txt_board_content));
		ViewGroup content = (ViewGroup) main.findViewById(R.id.lay_board_content);
		// Children 1 and 2 of the content carry the post's links: a web page and a dial intent.
		// The image of child 2 is awaited first because images arrive asynchronously.
		assertEquals(3, content.getChildCount());
		waitForImage((ImageView) content.getChildAt(2));
		content.getChildAt(1).performClick();
		assertEquals("https://www.example.com/coupon", shadowOf(main).getNextStartedActivity().getDataString());
		content.getChildAt(2).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0312345678", call.getDataString());
		tap(R.id.btn_board_back);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_board_list).getVisibility());

		sideMenu(DataManager.MENU.news2);	// the second board
		assertEquals("社内報", text(R.id.board_title));
		assertEquals(Arrays.asList("研修のご案内 2024-04-20 09:00", "社内報 第1号 2024-04-10 09:00"), rows(R.id.list_board));
		assertEquals(View.GONE, boardPageDown().getVisibility());
	}

	@Test
	public void imageMenuShowsTitlesPicturesAndTexts() throws Exception {
		main = launch();
		tap(R.id.lay_bottom_mybook);	// お知らせ first: page 1 of 3 with its next-page row
		// The news board's next-page row is visible first, so its disappearance under the image
		// menu is a real change and not a board that never had one.
		assertEquals(View.VISIBLE, boardPageDown().getVisibility());
		sideMenu(DataManager.MENU.imgMenu);
		assertEquals("新着情報", text(R.id.board_title));
		assertEquals(Arrays.asList("新商品", "キャンペーン", "イベント"), rows(R.id.list_board));
		assertEquals(View.GONE, boardPageDown().getVisibility());	// no news paging under the image menu
		assertEquals(View.GONE, main.findViewById(R.id.lay_board_top_btn).getVisibility());
		tapRow(R.id.list_board, 1);
		assertEquals("キャンペーン", text(R.id.board_title));
		assertEquals("5月末までのキャンペーン。", text(R.id.txt_image_content));
		waitForImage((ImageView) main.findViewById(R.id.img_image_img));
	}

	// ---- the rules the jobs rest on

	@Test
	public void aFailedImageMenuReplyIsShown() throws Exception {
		main = launch();
		main.findViewById(R.id.lay_bottom_menu).performClick();
		settle();
		// The server stops only after the menu is open, so the request that fails is the image
		// menu's, and the alert carries msg_bad_network_board.
		ContentServer.stop();	// the network goes while the menu is open
		touch(menuItem(DataManager.MENU.imgMenu));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(app.getString(R.string.msg_bad_network_board), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void anEmptySearchFieldSendsNothingAndStaysOnTheField() throws Exception {
		launchLibrary();
		// A field of spaces counts as empty: no request is sent, no progress dialog appears, and
		// the search layout stays in front of the library.
		search("  ");
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_search).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.lay_lib).getVisibility());
		assertNull(progress());
	}

	@Test
	public void aSearchWithoutAMatchShowsAnEmptyShelfWithoutPages() throws Exception {
		launchLibrary();
		search("存在しない");
		assertEquals(new ArrayList<String>(), grid(main, true));
		// With zero results both arrows are hidden, as there is no second page.
		assertArrows(View.GONE, View.GONE, R.id.pageLibBtnMoveLeft, R.id.pageLibBtnMoveRight);
	}

	@Test
	public void aLineupInListModeDrawsTheSortedList() throws Exception {
		// Two added books make seven, which is two list pages of five and two rows.
		addBooks(2);
		launchLibrary();
		tap(R.id.pageLibMenuBtnDisplay);
		tap(R.id.pageLibMenuBtnLineup);
		tap(R.id.pageLineupBtnView);
		// the light list pages on its own count (7 books: 2 pages) and shows no "new" badge
		assertEquals(Arrays.asList("小さな物語 ことり文庫 鈴木ゆき", "春の庭 さくら出版 山田花子",
				"料金表 2024 サンプル株式会社 総務部", "新刊 1 書房1 著者1", "新刊 2 書房2 著者2"), list());
		tap(R.id.pageLibBtnMoveDown);
		assertEquals(Arrays.asList("港町の散歩 みなと書房 佐藤一郎", "会社案内 サンプル株式会社 広報部"), list());
	}

	@Test
	public void moviesThatTheServerGetsWhileTheAppRunsArePagedToo() throws Exception {
		main = launch();
		// Movies added after launch are still included, because the movie page asks the server
		// when the menu opens it.
		addMovies(3);
		sideMenu(DataManager.MENU.movie);
		assertEquals(5, movies().size());
		tap(R.id.pageLibBtnMoveDown);
		assertEquals(Arrays.asList("動画 4 2023-11-04"), movies());
	}

	// ---- helpers

	private void launchLibrary() throws Exception {
		main = launch();
		tap(R.id.lay_bottom_home);	// カタログ
	}

	/** Books on the server beyond its data folder's: 新刊 n, newest last, one download each. */
	private void addBooks(int n) throws Exception {
		// For i = 1 this gives code B101 in January with 19 downloads: dates rise with i, so the
		// newest is last, and download counts fall with i.
		for (int i = 1; i <= n; i++) {
			server.getStore().add("books", new JSONObject().put("code", "B10" + i).put("title", "新刊 " + i)
					.put("author", "著者" + i).put("publisher", "書房" + i).put("date", "2023-0" + i + "-01")
					.put("bookType", "PDF").put("file", "new" + i + ".pdf").put("uptime", "1").put("upfiletime", "1")
					.put("category", new JSONArray()).put("download_count", 20 - i));
		}
	}

	private void addMovies(int n) throws Exception {
		// The idx runs from 4 so that the added movies follow the server's three.
		for (int i = 4; i < 4 + n; i++) {
			server.getStore().add("movies", new JSONObject().put("idx", "" + i).put("title", "動画 " + i)
					.put("date", "2023-11-0" + i).put("thumb", "mv" + i + ".jpg").put("url", "https://www.example.com/movies/" + i + ".mp4"));
		}
	}

	private void tap(int id) throws Exception {
		AppTestSupport.tap(main.findViewById(id));
	}

	private void search(String word) throws Exception {
		tap(R.id.pageLibMenuBtnSearch);
		((EditText) main.findViewById(R.id.pageSearchTxtSearch)).setText(word);
		tap(R.id.pageSearchBtnSearch);
	}

	private void tapRow(int listId, int position) throws Exception {
		ListView list = (ListView) main.findViewById(listId);
		// performItemClick returns true only when an item click listener ran, so the assert fails
		// if the row is not clickable.
		assertTrue(shadowOf(list).performItemClick(position));
		settle();
	}

	/** Opens the side menu and touches its item for the menu. */
	private void sideMenu(DataManager.MENU menu) throws Exception {
		main.findViewById(R.id.lay_bottom_menu).performClick();
		settle();
		touch(menuItem(menu));
	}

	private static View menuItem(DataManager.MENU menu) {
		// Earlier menu dialogs can stay in the shown list after they close, so only the one still
		// showing is searched. Its items use the enum ordinal as their view id.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof EBookMenuDialog && d.isShowing()) {
				return d.findViewById(menu.ordinal());
			}
		}
		throw new AssertionError("no side menu");
	}

	private static void touch(View item) throws Exception {
		// The menu items react to touch events and not to click, so a down and an up are sent at
		// (1, 1).
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void assertArrows(int first, int second, int firstId, int secondId) {
		assertEquals(first, main.findViewById(firstId).getVisibility());
		assertEquals(second, main.findViewById(secondId).getVisibility());
	}

	/** The library list: "title publisher author badges" of each row shown. */
	private List<String> list() {
		List<String> shown = new ArrayList<String>();
		View list = main.findViewById(R.id.linear_library_list);
		// The list is a ScrollView holding a table of row wrappers. In each row, child 0 is a
		// frame with the cover and badges, and child 1 holds the texts: the title, then the
		// publisher and author groups whose child 1 is the value.
		ViewGroup table = (ViewGroup) ((ScrollView) ((ViewGroup) list).getChildAt(0)).getChildAt(0);
		// A hidden list yields an empty result. Hidden rows are the unused slots of a short page
		// and are skipped.
		for (int r = 0; list.getVisibility() == View.VISIBLE && r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) ((ViewGroup) table.getChildAt(r)).getChildAt(0);
			if (row.getVisibility() == View.VISIBLE) {
				FrameLayout frame = (FrameLayout) row.getChildAt(0);
				assertCover((ImageView) frame.getChildAt(0));
				ViewGroup texts = (ViewGroup) row.getChildAt(1);
				shown.add(((TextView) texts.getChildAt(0)).getText() + " " + ((TextView) ((ViewGroup) texts.getChildAt(1)).getChildAt(1)).getText()
						+ " " + ((TextView) ((ViewGroup) texts.getChildAt(2)).getChildAt(1)).getText() + badges(frame, 1));
			}
		}
		return shown;
	}

	private LinearLayout movieRow(int i) {
		ViewGroup movies = (ViewGroup) main.findViewById(R.id.linear_library_movie);
		ViewGroup rows = (ViewGroup) ((ScrollView) movies.getChildAt(0)).getChildAt(0);
		return (LinearLayout) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
	}

	/** The movie list: "title date" of each row shown, each with its thumbnail. */
	private List<String> movies() {
		List<String> shown = new ArrayList<String>();
		// Each movie page has five row slots; rows hidden on a short last page are skipped.
		for (int i = 0; i < 5; i++) {
			LinearLayout row = movieRow(i);
			if (row.getVisibility() == View.VISIBLE) {
				assertCover((ImageView) row.getChildAt(0));
				ViewGroup info = (ViewGroup) row.getChildAt(1);
				shown.add(((TextView) info.getChildAt(0)).getText() + " " + ((TextView) info.getChildAt(1)).getText());
			}
		}
		return shown;
	}

	/** The texts of a list's rows (all its text views, joined). */
	private List<String> rows(int listId) {
		ListView list = (ListView) main.findViewById(listId);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// ListView gives its footer and header rows negative view types, so those rows are
			// left out.
			if (list.getAdapter().getItemViewType(i) >= 0) {	// not the paging footer
				shown.add(spaced(list.getAdapter().getView(i, null, list)).trim());
			}
		}
		return shown;
	}

	/** The paging bar that initBoardBtn adds under the board list (scrolled to); its first child pages down. */
	private ViewGroup boardPageDown() throws Exception {
		ListView list = (ListView) main.findViewById(R.id.list_board);
		// The footer row is added only once the list is scrolled to its end, so the method scrolls
		// a screen at a time, at most ten times, until the last row is visible. It then builds
		// that last row from the adapter.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {	// a user scrolls to its end
			list.scrollListBy(list.getHeight());
		}
		settle();
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return (ViewGroup) footer.getChildAt(0);
	}

	private static void waitForImage(ImageView v) throws Exception {
		// Polls up to 200 times with 20 ms sleeps, about four seconds plus settle time, for the
		// asynchronous image load to set a bitmap.
		for (int i = 0; i < 200 && !(v.getDrawable() instanceof BitmapDrawable); i++) {
			settle();
			Thread.sleep(20);
		}
		assertTrue(v.getDrawable() instanceof BitmapDrawable);
	}
}
