/*
 * Robolectric tests for two dialogs of the main screen EBookMainTop: the side menu with its
 * first-run guide, and the list for moving books between shelves. setUp starts the stub
 * ContentServer and fills the static theme colour and footer list. It re-creates the EBookData and
 * EBookDataViewer singletons, builds the main screen visible, then idles until the catalogue holds
 * B001, so each test starts with the book list loaded. The tests drive the screen by clicks and
 * read the dialogs back through AppTestSupport and ShadowDialog.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.find;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.idle;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.menuDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import stubserver.ContentServer;

/** The dialogs that EBookMainTop opens: the side menu with its guide, and the move between shelves. */
@RunWith(RobolectricTestRunner.class)
public class EBookMainTopDialogsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private EBookMainTop mMain;

	@Before
	public void setUp() throws Exception {
		// The server must be up before the screen is built, since the side menu items asserted
		// below come from it.
		ContentServer.start();
		// what the launch (EBookEnterpr) has fetched before it starts the main screen
		EBookEnterpr.themeColor = "base";
		EBookEnterpr.footerList = new ArrayList<HashMap<String, String>>();
		// Four footer entries, each using its key as both key_name and name, with an empty icon.
		for (String key : new String[] { "home_2", "make", "mybook", "news" }) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key_name", key);
			item.put("name", key);
			item.put("icon", "");
			EBookEnterpr.footerList.add(item);
		}
		// Both initIns calls come before init and before the screen is built, so the screen sees
		// the data objects set up in this run.
		EBookDataViewer.initIns();
		EBookData.initIns();
		EBookData.getIns().init();
		Intent intent = new Intent(app, EBookMainTop.class);
		intent.putExtra("should_top", true);
		mMain = Robolectric.buildActivity(EBookMainTop.class, intent).setup().visible().get();
		// Polls up to 300 idle rounds for B001 from the stub server; if it never arrives the loop
		// just ends, and the tests fail on their own assertions.
		for (int i = 0; i < 300 && EBookData.getIns().getBookList().get("B001") == null; i++) {
			idle();
		}
		// One more idle lets the screen handle whatever the finished load posted.
		idle();
	}

	@After
	public void tearDown() {
		EBookDBManager.destroy();
	}

	@Test
	public void sideMenuShowsItsGuideUntilClosedAndSlidesOut() throws Exception {
		mMain.findViewById(R.id.lay_bottom_menu).performClick();
		EBookMenuDialog dialog = menuDialog();
		assertTrue(dialog.isShowing());
		View guide = dialog.findViewById(R.id.menu_dialog_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// the items come from the server's side menu
		LinearLayout items = (LinearLayout) dialog.findViewById(R.id.submenu);
		assertTrue(items.getChildCount() > 0);

		// Closing the guide with its X dismisses the whole menu and stores Guide false in the
		// "pref" preferences, which is why the second opening shows no guide.
		guide.findViewById(R.id.guide_btn_x).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(app.getSharedPreferences("pref", 0).getBoolean("Guide", true));

		mMain.findViewById(R.id.lay_bottom_menu).performClick();
		dialog = menuDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.menu_dialog_guide).getVisibility());
		dialog.findViewById(R.id.btn_menu_item_close).performClick();
		// it slides out before it closes
		assertTrue(dialog.isShowing());
		// idleFor advances the paused main looper by 400 ms, letting the delayed dismiss after the
		// slide run.
		shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void movedBooksGoToTheChosenShelfWhichIsThenShown() throws Exception {
		// Two books on MyBook1, plus a second shelf declared in the ebook preferences with a count
		// of 2, so the move list offers two shelves.
		EBookDBManager db = EBookDBManager.getInstance(app);
		db.insertMyLib("B001", "春の庭", "MyBook1", null, true);
		db.insertMyLib("B003", "料金表 2024", "MyBook1", null, true);
		app.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, 0).edit()
				.putInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 2).putString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + 2, "旅行").commit();

		mMain.goMenu(DataManager.MENU.mybook, "マイブック", true);
		idle();
		mMain.findViewById(R.id.pageMyBooksBtnEdit).performClick();
		// Only B001 is selected in edit mode, so after the move B003 remains the first book on
		// MyBook1.
		cover(mMain.getWindow().getDecorView(), "B001").performClick();
		mMain.findViewById(R.id.imgbtn_mybook_act_move).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof EBookDialogMoveList);
		ListView list = (ListView) dialog.findViewById(R.id.move_list);
		assertEquals(2, list.getAdapter().getCount());
		// Item 1 is the second shelf, stored under SHARED_KEY_MY_LIB_NAME + 2.
		shadowOf(list).performItemClick(1);
		idle();

		assertFalse(dialog.isShowing());
		ArrayList<EBookMyLib> moved = db.getMyLibList("旅行");
		assertEquals(1, moved.size());
		assertEquals("B001", moved.get(0).getBookCode());
		assertEquals("B003", db.getMyLibList("MyBook1").get(0).getBookCode());
		// the main screen follows the books to their new shelf
		assertEquals("旅行", ((TextView) mMain.findViewById(R.id.txt_title_mybook)).getText().toString());
	}

	/** The shelf cover of the book: its tag is the check mark, whose parent carries the code. */
	private static View cover(View v, final String code) {
		// Walks the view tree for a visible ImageView whose tag is another ImageView whose
		// parent's tag equals code, and returns what find returns for it.
		return find(v, x -> x instanceof ImageView && x.getTag() instanceof ImageView && x.getVisibility() == View.VISIBLE
				&& code.equals(((View) ((View) x.getTag()).getParent()).getTag()));
	}
}
