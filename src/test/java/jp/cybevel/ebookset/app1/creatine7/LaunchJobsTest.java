package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.menuDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.ac.nodai.application.Start;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData.Purpose;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ContentServer;

/**
 * The launch and the main screen's shell, run as the user does from the launcher (or from the URL that
 * Android hands the app), against the stand-in content server: loading screen, theme colour, footer
 * menu, side menu and guide, home template, "updated" badges and the daily point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchJobsTest {
	/** The footer highlight of the server's theme colour "blue". */
	private static final int BLUE = Color.parseColor("#0F83BF");
	/**
	 * Footer buttons in screen order. An index here is the tab number that assertHighlighted and
	 * the tests' panel arrays use, so both must keep the same order.
	 */
	private static final int[] TABS = { R.id.lay_bottom_home, R.id.lay_bottom_company_info, R.id.lay_bottom_catalog, R.id.lay_bottom_mybook };

	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;
	private ActivityController<? extends Activity> mainController;
	private EBookMainTop main;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		EBookDBManager.destroy();
	}

	@Test
	public void launchOpensTheFirstFooterMenuInTheServersColour() throws Exception {
		launch();
		// the loading screen has sent the push token
		assertTrue(server.getStore().pushKeys.containsKey(FirebaseInstanceId.getInstance().getToken()));
		// the server's footer, its first menu (make: the catalogue) opened and highlighted in blue
		assertEquals(Arrays.asList("カタログ", "ホーム", "本棚", "お知らせ"), Start.texts((View) main.findViewById(R.id.lay_bottom_home).getParent()).subList(0, 4));
		assertHighlighted(0);
		assertTrue(main.findViewById(R.id.rel_Lib_top_menu).isShown());
	}

	@Test
	public void urlSchemeOpensTheBookAtItsPage() throws Exception {
		// The colour is a static field that outlives a test. Clearing it makes the loading screen
		// fetch the colour again, which the last assertion checks.
		EBookEnterpr.themeColor = "";	// as in a new process
		List<ActivityController<? extends Activity>> started = open("enterprise://book?code=B002&page=3");

		assertEquals(Arrays.asList(EBookEnterpr.class, EBookBridgeSingle.class, EBookViewer.class), classes(started));
		Activity viewer = started.get(2).get();
		assertEquals("港町の散歩", ((TextView) viewer.findViewById(R.id.viewer_txt_title)).getText().toString());
		assertEquals("3 / 4", ((TextView) viewer.findViewById(R.id.viewer_txt_page)).getText().toString());
		// the loading screen opened the book once, in the server's theme colour
		assertNull(shadowOf(started.get(0).get()).getNextStartedActivity());
		assertEquals("blue", EBookEnterpr.themeColor);
	}

	@Test
	public void urlOfABookTheServerDoesNotHaveIsTold() throws Exception {
		List<ActivityController<? extends Activity>> started = open("enterprise://book?code=X999&page=1");
		assertEquals(Arrays.asList(EBookEnterpr.class, EBookBridgeSingle.class), classes(started));
		assertEquals(Arrays.asList(app.getString(R.string.msg_error_downinfo), app.getString(R.string.yes)),
				Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void urlWithoutAPageOpensTheLibrary() throws Exception {
		assertEquals(Arrays.asList(EBookEnterpr.class, EBookMainTop.class), classes(open("enterprise://book?code=B002")));
	}

	@Test
	public void eachFooterTabOpensItsMenuHighlighted() throws Exception {
		launch();
		int[] panels = { R.id.rel_Lib_top_menu, R.id.page_home, R.id.rellay_mybook_act_menu_default, R.id.page_board };
		// Runs from the last tab down. Tab 0 is already open and highlighted after launch, so
		// every tap goes to a tab other than the highlighted one.
		for (int tab = 3; tab >= 0; tab--) {
			tap(main.findViewById(TABS[tab]));
			assertTrue(main.findViewById(panels[tab]).isShown());
			assertHighlighted(tab);
		}
		// icons: "12" the selectable icon 12, "" the menu's own, "foot_news.png" the picture uploaded to the server
		assertTrue(icon(R.id.img_bottom_menu1).sameAs(EBookMenuImageData.getMenuSelectImageBitmap(12, Purpose.LOWER, false)));
		assertTrue(icon(R.id.img_bottom_menu2).sameAs(EBookMenuImageData.getMenuBasicImageBitmap(DataManager.MENU.home_2, Purpose.LOWER, false)));
		// The uploaded picture replaces the built-in news icon, so the two bitmaps must differ.
		assertFalse(icon(R.id.img_bottom_menu4).sameAs(EBookMenuImageData.getMenuBasicImageBitmap(DataManager.MENU.news, Purpose.LOWER, false)));
	}

	@Test
	public void sideMenuFromTheServerOpensAMenuAndItsGuideShowsOnce() throws Exception {
		launch();
		tap(main.findViewById(R.id.lay_bottom_menu));
		EBookMenuDialog dialog = menuDialog();
		View guide = dialog.findViewById(R.id.menu_dialog_guide);
		assertTrue(guide.isShown());
		guide.findViewById(R.id.guide_btn_x).performClick();
		// Lets the guide's close take effect before the menu opens a second time, which must then
		// leave the guide hidden.
		idle();

		tap(main.findViewById(R.id.lay_bottom_menu));
		dialog = menuDialog();
		assertFalse(dialog.findViewById(R.id.menu_dialog_guide).isShown());
		// the items of the server's side menu (hb_menu_survey), in its order
		ViewGroup items = (ViewGroup) dialog.findViewById(R.id.submenu);
		assertEquals(Arrays.asList("会社概要", "社内報", "動画"), Start.texts(items).subList(0, 3));
		View company = items.getChildAt(0);
		// A down and an up at the same point and time make one tap with no movement. The item is
		// driven through its touch handling rather than performClick.
		long t = SystemClock.uptimeMillis();
		company.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		company.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();

		assertFalse(dialog.isShowing());
		assertTrue(main.findViewById(R.id.page_enterprise).isShown());
		assertTrue(Start.texts(main.findViewById(R.id.page_enterprise)).contains("サンプル株式会社"));
	}

	@Test
	public void homeTemplateShowsLogoPagerAndButtonsThatOpenMenusAndLinks() throws Exception {
		launch();
		tap(main.findViewById(R.id.lay_bottom_company_info));	// ホーム
		// Child 2 is the template view. tp below is that view, and it is still used after the user
		// switches tabs and comes back.
		assertEquals(2, ((ViewAnimator) main.findViewById(R.id.page_home)).getDisplayedChild());
		View tp = ((ViewAnimator) main.findViewById(R.id.page_home)).getCurrentView();
		assertTrue(((ImageView) tp.findViewById(R.id.imageViewLogo)).getDrawable() instanceof BitmapDrawable);
		ViewPager pager = (ViewPager) tp.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(tp.findViewById(R.id.imageView04).isShown());
		assertFalse(tp.findViewById(R.id.imageView05).isShown());

		// button 1: the menu "news"
		tap(tp.findViewById(R.id.imageView01));
		assertTrue(main.findViewById(R.id.page_board).isShown());
		// button 4: the home page in the browser
		tap(main.findViewById(R.id.lay_bottom_company_info));
		tap(tp.findViewById(R.id.imageView04));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());
		// main image 2: the same page inside the app
		pager.setCurrentItem(1, false);
		idle();
		tap(pager.getChildAt(1));
		ViewGroup web = (ViewGroup) main.findViewById(R.id.layWebview);
		assertTrue(web.isShown());
		// The web view is the last child of layWebview.
		assertEquals("https://www.example.com/", shadowOf((WebView) web.getChildAt(web.getChildCount() - 1)).getLastLoadedUrl());
	}

	@Test
	public void resumeMarksUpdatedMenusUntilSeenAndAwardsTheDayPoint() throws Exception {
		// Stored before launch, so the app has a stamp user when it checks the day's point on
		// resume.
		app.getSharedPreferences("pref", 0).edit().putString("stamp_user_id", "100001").commit();
		launch();
		// Taken before the first resume, which is the step that marks the icon.
		Bitmap plain = icon(R.id.img_bottom_menu1);

		// the server has books that were not seen: the catalogue's icon is marked
		resume();
		assertFalse(icon(R.id.img_bottom_menu1).sameAs(plain));
		Dialog point = ShadowDialog.getLatestDialog();
		assertTrue(point.isShowing());
		assertEquals("10", ((TextView) point.findViewById(R.id.textViewPoint)).getText().toString());
		// Kind 1 is the daily-login point, the same kind the stamp tests' point notice reads.
		assertEquals(1, ((ViewAnimator) point.findViewById(R.id.viewAnimatorKind)).getDisplayedChild());
		point.dismiss();

		// the catalogue seen, its mark goes; the day's point is not given twice
		tap(main.findViewById(R.id.lay_bottom_home));
		resume();
		assertTrue(icon(R.id.img_bottom_menu1).sameAs(plain));
		// The same instance as before, so the second resume showed no new dialog.
		assertTrue(point == ShadowDialog.getLatestDialog());
	}

	// ---- helpers

	/** Starts the app from its launcher and follows it to the main screen with its first screen drawn. */
	private void launch() throws Exception {
		// Start.run gives the controllers in start order, so the last one is the main screen.
		List<ActivityController<? extends Activity>> started = Start.run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		mainController = started.get(started.size() - 1);
		main = (EBookMainTop) mainController.get();
	}

	/** A link to the app's URL scheme, opened as Android does: by the activity that its filter names. */
	private List<ActivityController<? extends Activity>> open(String url) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Resolves the URL to the activity whose intent filter takes the scheme, then starts that
		// activity explicitly, as the system would.
		ResolveInfo to = app.getPackageManager().resolveActivity(view, 0);
		view.setComponent(new ComponentName(to.activityInfo.packageName, to.activityInfo.name));
		return Start.run(view);
	}

	/** The user leaves the app and comes back to it. */
	private void resume() throws Exception {
		// Leaving and returning runs the main screen's resume work; settle lets its server calls
		// finish.
		mainController.pause().resume();
		settle();
	}

	private Bitmap icon(int id) {
		return ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
	}

	private void assertHighlighted(int tab) {
		for (int i = 0; i < TABS.length; i++) {
			View button = main.findViewById(TABS[i]);
			assertEquals(i != tab, button.isEnabled());
			// Only the highlighted tab is disabled and blue; every other tab has a transparent
			// ColorDrawable background.
			assertEquals(i == tab ? BLUE : Color.TRANSPARENT, ((ColorDrawable) button.getBackground()).getColor());
		}
	}

	private static List<Class<?>> classes(List<ActivityController<? extends Activity>> activities) {
		List<Class<?>> out = new ArrayList<Class<?>>();
		for (ActivityController<? extends Activity> a : activities) {
			out.add(a.get().getClass());
		}
		return out;
	}

	private static void tap(View v) throws Exception {
		// A tap on a hidden view fails here instead of clicking something the user could not
		// reach.
		assertTrue(v.isShown());
		assertTrue(v.performClick());
		settle();
	}

	/** Lets the main looper and the background tasks run for a second. */
	private static void settle() throws Exception {
		// Ten rounds move the looper clock 1000 ms and give background threads about 500 ms of
		// real time.
		for (int i = 0; i < 10; i++) {
			idle();
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// idleFor only advances the looper's clock. The real sleep gives the app's background
		// threads time to run.
		Thread.sleep(50);
	}
}
