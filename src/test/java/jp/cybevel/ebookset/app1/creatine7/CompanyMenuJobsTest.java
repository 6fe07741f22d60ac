/*
 * Drives the main screen's side menu with the ContentServer running, tapping each company menu
 * item and checking where it leads: a page drawn into the enterprise content layout, a web view
 * inside the app, or an intent handed to another app. setUp starts the server before launching the
 * main screen, because the launch loads its data from that server, and tearDown destroys the
 * EBookDBManager singleton so that pages and their uptimes cached in one test do not reach the
 * next. sideMenu taps an item and waits with loaded() before anything is read. The other helpers
 * read the screen back: shown() flattens the content texts, map() finds the map on screen,
 * shownUrl() reads the web view's last address, and started() pops the next started activity,
 * skipping permission requests.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.find;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.findText;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.idle;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.launchDrawn;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.lines;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.loaded;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.touchSideMenu;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.net.URLDecoder;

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
import org.robolectric.shadows.ShadowToast;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import stubserver.ContentServer;

/** The company menus, run from the main screen's side menu against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMenuJobsTest {
	/**
	 * The application context, used to grant permissions through its Robolectric shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so that tests can build expected addresses from getUrl() and replace pages in its store
	 * during a test.
	 */
	private ContentServer server;
	private EBookMainTop main;

	@Before
	public void setUp() throws Exception {
		// Must come before the launch, because launchDrawn builds the main screen from the data
		// this server returns.
		server = ContentServer.start();
		main = launchDrawn().get();
	}

	@After
	public void tearDown() {
		// Without this, the singleton's database keeps the pages fetched here, and a later test
		// could draw them from the cache instead of fetching them.
		EBookDBManager.destroy();
	}

	@Test
	public void infoPagesAreDrawnPerDataTypeWithTheirMaps() throws Exception {
		sideMenu("会社概要");
		assertEquals("会社概要", text(main.findViewById(R.id.txt_enterprise_title)));
		// shown() joins every text with a newline, so this exact run checks both the labels and
		// the order in which the page lays out its items.
		assertTrue(shown().contains("社名\nサンプル株式会社\n所在地\n東京都千代田区丸の内1-1\n設立\n2001年4月\n0312345678\n"));
		// the picture was downloaded with the page and is drawn from there
		assertTrue(EnterpriseUtil.getImgFile(main, "company1.jpg").isFile());
		// Any ImageView in the content counts; the picture file checked above only proves the
		// download, and this proves it is drawn.
		assertNotNull(find(content(), ImageView.class::isInstance));
		// The 1e-9 tolerance turns this into an equality check against the latitude that the
		// server sends for the page's map.
		assertEquals(35.681, map().getMarkers().get(0).getPosition().latitude, 1e-9);

		String[][] pages = { { "代表者", "代表取締役 山本太郎" }, { "企業理念", "本で人と町をつなぐ。" }, { "事業紹介", "写真集と読み物" },
				{ "料金", "3,000円" }, { "沿革", "2015-10-01\nアプリ開始" }, { "メニュー1", "季節のおすすめ。" }, { "メニュー2", "定番の品。" },
				{ "メニュー3", "限定の品。" }, { "スタッフ紹介", "店長 田中" }, { "店舗", "東京都千代田区丸の内1-1" },
				{ "クーポン券", "この画面を見せると10%引き。" }, { "アクセス", "東京駅から徒歩5分" } };
		// Each pair is a menu label and a text its page must contain; the title check shows that
		// the same enterprise screen is reused and retitled for every data type.
		for (String[] page : pages) {
			sideMenu(page[0]);
			assertEquals(page[0], text(main.findViewById(R.id.txt_enterprise_title)));
			assertTrue(page[0], shown().contains(page[1]));
		}
		// After the loop the page on screen is the last one in the list, so map() now returns that
		// page's map, and its longitude is checked.
		assertEquals(139.767, map().getMarkers().get(0).getPosition().longitude, 1e-9);

		// offices: a button per office opens its page with its map, and back returns to the list
		sideMenu("営業所");
		// The offices page draws one button per office, labelled with the office name, so the
		// button is found by its text.
		findText(content(), "大阪支店").performClick();
		// The office page is fetched on the tap, so the test waits before reading it.
		loaded();
		assertTrue(shown().contains("大阪市北区梅田1-1"));
		// The office has its own map, with a latitude that differs from the head office's.
		assertEquals(34.702, map().getMarkers().get(0).getPosition().latitude, 1e-9);
		// Back is expected to redraw the office list rather than leave the company menu.
		main.findViewById(R.id.place_back_btn).performClick();
		loaded();
		assertNotNull(findText(content(), "大阪支店"));

		// the top picture of this screen size came with the start
		assertTrue(main.findViewById(R.id.lay_top).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void contactMenusOpenMailAndDialer() throws Exception {
		sideMenu("メール");
		// started() skips permission-request intents, so the mail intent is the first one returned
		// even if the screen asked for permissions first.
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());
		sideMenu("電話");
		Intent tel = started();
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		assertEquals("tel:0312345678", tel.getDataString());
		sideMenu("電話2");
		// The second phone menu dials its own number, not the one used by the first.
		assertEquals("tel:0698765432", started().getDataString());
	}

	@Test
	public void linkMenusOpenTheirPagesInsideOrInTheLineApp() throws Exception {
		sideMenu("ホームページ");
		assertEquals("ホームページ", text(main.findViewById(R.id.txt_enterprise_title)));
		// The home page opens inside the app; shownUrl() also asserts that the web layout is
		// visible.
		assertEquals("https://www.example.com/", shownUrl());

		sideMenu("ご案内");
		// An HTML page is served from the server under the user's html folder, so its address is
		// built from getUrl().
		assertEquals(server.getUrl() + "/users/sample-user/html/guide.html", shownUrl());

		sideMenu("LINE");
		Intent line = started();
		assertEquals("https://line.me/ti/p/@example", line.getDataString());
		// The intent is pinned to the LINE app's package, so only that app can receive it.
		assertEquals("jp.naver.line.android", line.getPackage());
	}

	@Test
	public void secondCeoPageShowsHeaderAndAlignedParagraphs() throws Exception {
		sideMenu("代表挨拶");
		// The header of this page sits in the sub-top layout rather than in the content, and holds
		// only the title line.
		assertEquals("代表取締役 山本太郎\n", lines(main.findViewById(R.id.lay_sub_top), true));
		assertNotNull(((ImageView) find(main.findViewById(R.id.lay_sub_top), ImageView.class::isInstance)).getDrawable());
		assertEquals("ごあいさつ\n創業以来、本を通じて町の魅力を伝えてきました。\nこれから\nアプリでもっと身近に。\n", shown());
		// Only the horizontal bits of the gravity are compared, so any vertical gravity set on the
		// view does not affect the check.
		assertEquals(Gravity.CENTER_HORIZONTAL, findText(content(), "これから").getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void snsShareGoesToLineTwitterAndFacebook() throws Exception {
		// Granted on the application's shadow before the share page opens, so the permission check
		// passes.
		shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
		sideMenu("シェア");
		// The text that every share must carry.
		String text = "サンプル株式会社のアプリで写真集が読めます。";

		// share() taps the button, confirms in the dialog that follows and idles the looper, so
		// the intent is recorded before started() reads it.
		share(R.id.layout_line);
		Intent line = started();
		assertTrue(line.getDataString().startsWith("line://msg/text/"));
		// The message sits percent-encoded in the data string, so it is decoded before the text is
		// searched.
		assertTrue(Uri.decode(line.getDataString()).contains(text));
		share(R.id.layout_twitter);
		Intent tweet = started();
		assertTrue(tweet.getDataString().startsWith("http://twitter.com/intent/tweet?text="));
		// The tweet must carry the app's intro link, which is built from the server address and
		// the user name.
		assertTrue(URLDecoder.decode(tweet.getDataString(), "utf-8").contains(server.getUrl() + "/intro/sample-user"));
		share(R.id.layout_facebook);
		// The Facebook share goes through the SDK's own activity rather than a URL.
		assertEquals(FacebookActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void photoGalleryShowsAlbumsPhotosAndOnePhotoFullSize() throws Exception {
		sideMenu("フォトギャラリー");
		assertEquals("春の庭\n港町\n", shown());
		final ImageView cover = (ImageView) find(content(), ImageView.class::isInstance);
		// Album covers load asynchronously, so the test polls until the first cover has a
		// drawable.
		waitFor(() -> cover.getDrawable() != null);

		((View) findText(content(), "春の庭").getParent()).performClick();
		// Opening an album fetches its photos, so the test waits before reading them.
		loaded();
		assertEquals("チューリップ\n藤棚\n\n", shown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.place_back_btn).getVisibility());
		// photogalleryList is static state, shared with the full-size photo activity, which reads
		// it; here it holds this album's two photos.
		assertEquals(2, EnterpriseUtil.photogalleryList.size());
		// The test waits until the second photo's bitmap has arrived before tapping it, so the
		// full-size screen has a picture to show.
		waitFor(() -> EnterpriseUtil.photogalleryList.get(1).bitmap != null);
		((View) findText(content(), "藤棚").getParent()).performClick();
		Intent full = started();
		// The index extra is the tapped photo's position in photogalleryList, here 1 for the
		// second photo.
		assertEquals(1, full.getIntExtra("index", -1));
		// Robolectric only records started activities, so the full-size screen is built from the
		// recorded intent to check its caption and description.
		EBookPhotogalleryActivity photo = Robolectric.buildActivity(EBookPhotogalleryActivity.class, full).setup().visible().get();
		assertTrue(lines(photo.getWindow().getDecorView(), true).contains("藤棚\n5月の藤"));

		// the second album is shown one photo a row
		main.findViewById(R.id.place_back_btn).performClick();
		// Back returns to the album list, which is loaded again before the second album is tapped.
		loaded();
		((View) findText(content(), "港町").getParent()).performClick();
		loaded();
		// The second album holds a single photo.
		assertEquals("朝の港\n", shown());
	}

	@Test
	public void storesListOpensDetailWithCouponAndMap() throws Exception {
		sideMenu("店舗一覧");
		// Each store contributes two lines to the list: its name, then its address.
		assertEquals("丸の内店\n東京都千代田区丸の内1-1\n梅田店\n大阪市北区梅田1-1\n", shown());

		((View) findText(content(), "丸の内店").getParent().getParent()).performClick();
		// One-element holder, so that the lambda can store the intent it pops.
		final Intent[] detail = new Intent[1];
		// The detail starts only after the store's data comes back, so started() is polled until
		// it returns an intent; each call consumes one recorded start.
		waitFor(() -> (detail[0] = started()) != null);
		assertEquals(EBookStore2DetailActivity.class.getName(), detail[0].getComponent().getClassName());
		// The detail is built from the recorded intent, and the coupon is used from there.
		EBookStore2DetailActivity store = Robolectric.buildActivity(EBookStore2DetailActivity.class, detail[0]).setup().get();
		assertEquals("丸の内店", text(store.findViewById(R.id.textViewTitle)));
		store.findViewById(R.id.buttonUseCoupon).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The thanks message is read from resources, so the check does not depend on its wording.
		final String thanks = store.getString(R.string.coupon1_thanks);
		// String.valueOf also turns a null message into a string, so the comparison cannot throw
		// while the use is still on its way.
		waitFor(() -> thanks.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));

		// The store list's map button sits in the bottom sub layout, not in the content.
		main.findViewById(R.id.lay_sub_bottom).findViewById(R.id.button).performClick();
		assertEquals(EBookStore2MapActivity.class.getName(), started().getComponent().getClassName());
	}

	/** A page is drawn from the database while its uptime is the same, and fetched again (pictures too) when it changes. */
	@Test
	public void pageIsReusedWhileItsUptimeIsTheSame() throws Exception {
		// The first visit downloads the page and its picture.
		sideMenu("会社概要");
		File picture = EnterpriseUtil.getImgFile(main, "company1.jpg");
		// Deleting the picture lets the test see whether a later visit fetches it again.
		assertTrue(picture.delete());
		// A different page whose uptime is the same as the one already stored; only its items, a
		// picture and a new company name, differ.
		JSONObject page = new JSONObject().put("uptime", "20240301").put("items", new JSONArray()
				.put(new JSONArray().put("single_img").put("company1.jpg")).put(new JSONArray().put("single_data").put("サンプル商事")));
		server.getStore().putPage("company", page);

		sideMenu("会社概要");
		// With an unchanged uptime the copy in the database is drawn, so the old name stays and
		// the deleted picture is not fetched again.
		assertTrue(shown().contains("サンプル株式会社"));
		assertFalse(picture.exists());

		// put changes the same JSONObject and returns it, so only the uptime differs from the page
		// stored above.
		server.getStore().putPage("company", page.put("uptime", "20240401"));
		sideMenu("会社概要");
		assertTrue(shown().contains("サンプル商事"));
		assertFalse(shown().contains("サンプル株式会社"));
		// The changed uptime makes the page's pictures download again, along with its data.
		assertTrue(picture.isFile());
	}

	/** A link's web type decides browser or inside; an HTML page always opens inside, even after a browser link. */
	@Test
	public void webTypeChoosesBrowserOrInside() throws Exception {
		sideMenu("Facebook");
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// This link's web type sends it to the browser through an ACTION_VIEW intent.
		assertEquals("https://www.facebook.com/example", browser.getDataString());

		sideMenu("ご案内");
		// Nothing is started for the HTML page, which means no browser was asked to open it.
		assertEquals(null, started());
		assertTrue(shownUrl().endsWith("/users/sample-user/html/guide.html"));

		// a page the server does not have is told, and nothing opens
		main.goMenu(DataManager.MENU.html2, "html2", false);
		// The failed fetch reports through a toast that may arrive after goMenu returns, so the
		// test polls for it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.msg_get_company_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(null, started());
	}

	/** Opens the side menu ("more") and taps the item with this label. */
	private void sideMenu(String label) throws Exception {
		// touchSideMenu opens the side menu and taps the item that carries this label.
		touchSideMenu(main, label);
		// Every menu may fetch from the server, so each tap waits for the page to load.
		loaded();
	}

	private View content() {
		// The layout into which every company page draws its items.
		return main.findViewById(R.id.lay_enterprise_content);
	}

	/** The texts of the company page shown. */
	private String shown() {
		return lines(content(), true);
	}

	/** The map of the page shown (the fragment whose view is on screen). */
	private GoogleMap map() {
		// One-element holder, so that the callback can hand the map back.
		final GoogleMap[] map = new GoogleMap[1];
		SupportMapFragment fragment = null;
		// Map fragments of earlier pages can stay in the manager; only those whose view is
		// attached to the window belong to the page on screen, and the last such fragment is
		// taken.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SupportMapFragment && f.getView() != null && f.getView().isAttachedToWindow()) {
				fragment = (SupportMapFragment) f;
			}
		}
		// The callback has to run before getMapAsync returns for map[0] to be set; if it ran
		// later, this helper would return null.
		fragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		return map[0];
	}

	/** The address that the page's web view loaded. */
	private String shownUrl() {
		// The web views of the link pages are added into this layout.
		ViewGroup web = (ViewGroup) main.findViewById(R.id.layWebview);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The last child is taken as the web view of the page now shown, and its shadow gives the
		// last address it loaded.
		return shadowOf((WebView) web.getChildAt(web.getChildCount() - 1)).getLastLoadedUrl();
	}

	/** Taps a share button of the SNS page and confirms. */
	private void share(int id) throws Exception {
		main.findViewById(id).performClick();
		// Each share button first shows a confirmation dialog, whose OK button starts the share.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		// Runs the work that the confirmation posts, so that the share intent is recorded.
		idle();
	}

	/** The next activity that the main screen started (its permission requests left out). */
	private Intent started() {
		Intent next;
		// Pops recorded starts until one is not a permission request, or until none are left.
		do {
			next = shadowOf(main).getNextStartedActivity();
		} while (next != null && next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
		return next;
	}

	private static String text(View v) {
		// Fails with ClassCastException if the view is not a TextView.
		return ((TextView) v).getText().toString();
	}
}
