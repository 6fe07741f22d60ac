/*
 * Runs stamp cards, points, tickets and coupons the way a user does. setUp starts ContentServer,
 * grants the camera permission and launches to a drawn EBookMainTop. Tests then open side-menu
 * items, log in with a stamp id when the menu asks for one, and check seals, texts, alerts and
 * toasts. Scanning runs end to end: the scanner activity is built from main's recorded intent,
 * given a fake camera surface, and fed an NV21 preview frame holding a generated QR code, and its
 * result is handed back to main. QR images that the app shows are read back with ZXing and decoded
 * with the app's uid.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.launchDrawn;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.lines;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.loaded;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.touchSideMenu;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.titleClearOfBack;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import stubserver.ContentServer;

/**
 * Stamp cards, points, tickets and new coupons as their user runs them from the main screen that
 * the launcher opens, against the stand-in server (stamp user 100001 has 2 of the 5 seals of
 * 来店スタンプ and 15 points).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampPointJobsTest {
	/**
	 * Kept so tests can pause and resume main, which is what sets off the day's points.
	 */
	private ActivityController<EBookMainTop> controller;
	private EBookMainTop main;
	/**
	 * Set only by openTickets; tearDown closes it if a test opened it.
	 */
	private ActivityController<EBookPointHistoryTicketActivity> ticketsScreen;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		// Granted before launch, so the scanner can reach the camera that scan() later reads from
		// EBookUtil's static field.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		launch();
	}

	@After
	public void tearDown() {
		if (ticketsScreen != null) {
			// Pause, stop and destroy follow the activity lifecycle in order.
			ticketsScreen.pause().stop().destroy();
		}
		EBookDBManager.destroy();
	}

	@Test
	public void stampCardSealsTheScannedCodeAndUsesTheFullCardsCoupon() throws Exception {
		enterStampId("スタンプ", "100001");
		assertEquals("来店スタンプ\n有効期間なし\n読書スタンプ\n2024-01-01 ~ 2099-12-31\n", lines(content(), false));
		tap(card(0));
		assertEquals(2, seals());

		scan("ST01");	// the third seal
		assertEquals(3, seals());
		scan("ST01");
		scan("ST01");	// the fifth fills the card: its coupon is issued
		assertEquals("クーポンが発行されました。", message());
		assertEquals(5, seals());
		// A full card takes no more stamps, while its coupon button comes on.
		assertFalse(content().findViewById(R.id.layoutStampRegistration).isEnabled());
		View use = content().findViewById(R.id.buttonMyCoupon);
		assertTrue(use.isEnabled());

		tap(use);
		assertEquals("クーポンを使用しますか？", message());
		ok();
		assertEquals("本当に使用しますか？", message());
		ok();
		assertEquals("クーポンを使用しました。", message());
		// a new card
		assertEquals(0, seals());
		assertTrue(content().findViewById(R.id.layoutStampRegistration).isEnabled());
		assertFalse(content().findViewById(R.id.buttonMyCoupon).isEnabled());
	}

	@Test
	public void aNewStampIdIsMadeAndTheEmptyUserNameIsAskedFor() throws Exception {
		sideMenu("スタンプ");
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCreateId));
		assertEquals("100002", text(main.findViewById(R.id.textViewId)));
		assertEquals(2, ((ViewGroup) content()).getChildCount());
		Dialog ask = nameDialog();
		((EditText) ask.findViewById(R.id.editTextName)).setText(" 佐藤 ");
		tap(ask.findViewById(R.id.buttonConfirm));
		assertFalse(ask.isShowing());

		// the name is kept: the next visit does not ask again
		sideMenu("スタンプ");
		assertEquals("100002", text(main.findViewById(R.id.textViewId)));
		assertNull(nameDialog());
	}

	@Test
	public void myPointsAddUpTheDayTheStampAndTheLineShareAwards() throws Exception {
		enterStampId("ポイント", "100001");
		ViewGroup page = (ViewGroup) content();
		// The page's last child already has a height on its first opening, which shows it was laid
		// out without any further action.
		assertTrue(page.getChildAt(page.getChildCount() - 1).getHeight() > 0);	// drawn on the first opening
		assertEquals("100001", text(content().findViewById(R.id.textViewStampId)));
		assertEquals("15", counted());

		controller.pause().resume();	// back to the app: the day's points
		loaded();
		assertEquals("10 1", pointNotice());
		sideMenu("スタンプ");
		tap(card(0));
		scan("ST01");
		assertEquals("5 2", pointNotice());
		sideMenu("シェア");
		tap(content().findViewById(R.id.layout_line));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("line://msg/text/"));
		assertEquals("20 3", pointNotice());

		sideMenu("ポイント");
		assertEquals("50", counted());
	}

	@Test
	public void ticketsHistoryAndATicketsQrWhenThePointsSuffice() throws Exception {
		enterStampId("ポイント", "100001");
		EBookPointHistoryTicketActivity tickets = openTickets();
		titleClearOfBack(tickets.findViewById(R.id.textViewTitle));
		assertEquals("100円割引券\n有効期限なし\n|ドリンク券\n2099-12-31まで\n|", rows(list(tickets, 0)));
		// The radio button after radioButtonTicket in the same group switches to the point
		// history.
		tap(((ViewGroup) tickets.findViewById(R.id.radioButtonTicket).getParent()).getChildAt(1));	// ポイント履歴
		assertEquals("スタンプ\n2024-04-01 10:05:00\n5 P\n|ログイン\n2024-04-01 10:00:00\n10 P\n|", rows(list(tickets, 1)));

		// a ticket of 10 points with 15 points: its QR for the shop to read
		tap(tickets.findViewById(R.id.radioButtonTicket));
		assertTrue(shadowOf(list(tickets, 0)).performItemClick(0));
		loaded();
		Intent detail = shadowOf(tickets).getNextStartedActivity();
		EBookPointTicketDetailActivity ticket = Robolectric.buildActivity(EBookPointTicketDetailActivity.class, detail).setup().visible().get();
		assertEquals("100円割引券 有効期限なし 15 10 利用可能", text(ticket.findViewById(R.id.textViewTitle)) + " " + text(ticket.findViewById(R.id.textViewValidityPeriod))
				+ " " + text(ticket.findViewById(R.id.textViewCurrentPoint)) + " " + text(ticket.findViewById(R.id.textViewUsePoint))
				+ " " + text(ticket.findViewById(R.id.textViewPointState)));
		qrButton(ticket).performClick();
		loaded();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("100001", text(qr.findViewById(R.id.textViewStampId)));
		// The date-time part must have the form yyyy-MM-dd HH:mm:ss.
		assertTrue(qrText((ImageView) qr.findViewById(R.id.imageViewQrCode)).matches("ticket//\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d//100001//1"));

		// the my-points QR button: the member's QR
		tap(content().findViewById(R.id.buttonQrCode));
		EBookPointQrCodeActivity mine = Robolectric.buildActivity(EBookPointQrCodeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().visible().get();
		loaded();
		assertEquals("100001", text(mine.findViewById(R.id.textViewStampId)));
		// .{19} matches a date-time of the same 19-character form as in the ticket pattern above.
		assertTrue(qrText((ImageView) mine.findViewById(R.id.imageViewQrCode)).matches("point//.{19}//100001"));
	}

	@Test
	public void newCouponsPageUseOneAndTheCountFollows() throws Exception {
		sideMenu("クーポン");
		ViewPager pager = (ViewPager) content().findViewById(R.id.viewPager);
		assertTrue(pager.getHeight() > 0);	// drawn on the first opening
		assertEquals("いつでも10%引き 0 制限なし", coupon());
		pager.setCurrentItem(1, false);
		loaded();
		assertEquals("初回500円引き ( 0 / 1 ) 2099-12-31", coupon());

		tapCentreCoupon();
		assertEquals("店員に画面を見せてから「使用する」を押してください。", message());
		ok();
		assertEquals("ご利用ありがとうございました。", message());
		assertEquals("初回500円引き ( 1 / 1 ) 2099-12-31", coupon());
	}

	// ---- rules ----

	@Test
	public void aCardTakesOnlyItsDailyNumberOfStamps() throws Exception {
		enterStampId("スタンプ", "100001");
		// The per-day limit is read from the screen, not counted by the test: the second scan of
		// the same day is refused and the seal count stays at 1.
		tap(card(1));	// 読書スタンプ: 1 a day, its own stamp picture
		assertEquals(0, seals());
		scan("ST02");
		assertEquals(1, seals());
		scan("ST02");
		assertEquals("スタンプは1回までです。", message());
		assertEquals(1, seals());
	}

	@Test
	public void anotherCardsCodeIsRefused() throws Exception {
		enterStampId("スタンプ", "100001");
		tap(card(0));
		scan("ST02");
		assertEquals("このQRコードは使えません。", ShadowToast.getTextOfLatestToast());
		assertEquals(2, seals());
	}

	@Test
	public void anUnknownStampIdIsRefused() throws Exception {
		enterStampId("スタンプ", "999999");
		assertEquals("このIDは存在しません。", ShadowToast.getTextOfLatestToast());
		assertEquals("", EBookMainTop.getStampUserId(main));
		assertEquals(0, ((ViewGroup) content()).getChildCount());
	}

	@Test
	public void aTicketBeyondThePointsShowsNoQr() throws Exception {
		enterStampId("ポイント", "100001");
		EBookPointHistoryTicketActivity tickets = openTickets();
		assertTrue(shadowOf(list(tickets, 0)).performItemClick(1));
		loaded();
		EBookPointTicketDetailActivity ticket = Robolectric.buildActivity(EBookPointTicketDetailActivity.class,
				shadowOf(tickets).getNextStartedActivity()).setup().get();
		assertEquals("2024-01-01 ~ 2099-12-31 50 ポイントが足りません", text(ticket.findViewById(R.id.textViewValidityPeriod))
				+ " " + text(ticket.findViewById(R.id.textViewUsePoint)) + " " + text(ticket.findViewById(R.id.textViewPointState)));
		int dialogs = ShadowDialog.getShownDialogs().size();
		qrButton(ticket).performClick();
		assertEquals("ポイントが足りません", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aCouponUsedUpCannotBeUsedAgain() throws Exception {
		sideMenu("クーポン");
		((ViewPager) content().findViewById(R.id.viewPager)).setCurrentItem(1, false);
		loaded();
		tapCentreCoupon();
		ok();
		tapCentreCoupon();
		ok();
		assertEquals("データを取得できませんでした。", ShadowToast.getTextOfLatestToast());
		assertEquals("初回500円引き ( 1 / 1 ) 2099-12-31", coupon());
	}

	// ---- helpers ----

	/** Opens a menu that needs a stamp user id and logs in with the id. */
	private void enterStampId(String menu, String id) throws Exception {
		// The menu first shows a start dialog. Its id-login button opens an alert whose own view
		// is the EditText for the id.
		sideMenu(menu);
		Dialog start = ShadowDialog.getLatestDialog();
		tap(start.findViewById(R.id.buttonIdLogin));
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(input).getView();
		edit.setText(id);
		ok();
	}

	private static void ok() throws Exception {
		// Presses the positive button of the topmost showing alert, leaving progress dialogs
		// aside.
		tap(alert().getButton(Dialog.BUTTON_POSITIVE));
	}

	/**
	 * "register stamp": the scanner opens, the user holds a QR code of the text up to the camera (a
	 * preview frame made from a QR image), and the main screen gets the scanner's result.
	 */
	private void scan(String code) throws Exception {
		// The stamp-registration row starts the scanner, which must be EBookQrCodeReadActivity.
		tap(content().findViewById(R.id.layoutStampRegistration));
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(EBookQrCodeReadActivity.class.getName(), request.getComponent().getClassName());
		EBookQrCodeReadActivity scanner = Robolectric.buildActivity(EBookQrCodeReadActivity.class, request).setup().get();
		assertEquals("スタンプのQRコードを読み取ってください", text(scanner.findViewById(R.id.textViewTitle)));
		// the window makes the camera's surface (a phone's portrait frame)
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Rect getSurfaceFrame() {
				return new Rect(0, 0, 1080, 1920);
			}
		};
		SurfaceView view = (SurfaceView) scanner.findViewById(R.id.surfaceViewCamera);
		// Every callback registered on the view's fake holder is called with the holder above. The
		// camera is read from EBookUtil's static field right after, so these callbacks have to
		// have set it.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		Camera camera = ReflectionHelpers.getStaticField(EBookUtil.class, "camera");
		// The frame is built at the camera's own preview size, so its byte length matches what the
		// preview callback expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		// The preview callback alone must decode the code and close the scanner with RESULT_OK.
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// Main gets the scanner's result for the very intent it started, then loaded() lets it
		// register the stamp.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		loaded();
	}

	/** A camera preview frame (NV21) with the QR code of the text in its middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// A 200x200 QR code. The buffer is width*height bytes of luminance (Y) plus half as much
		// again for chroma; for example, a 1080x1920 frame takes 2,073,600 + 1,036,800 = 3,110,400
		// bytes. The whole buffer is filled with 0xff so it starts white, and only the luminance
		// bytes under dark modules are set to 0.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		byte[] nv21 = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 0xff);
		// The code is centred; for a width of 1080 and a 200-wide code, left = (1080 - 200) / 2 =
		// 440.
		int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					nv21[(top + y) * width + left + x] = 0;
				}
			}
		}
		return nv21;
	}

	/** The sealed slots of the card shown. */
	private int seals() {
		// A slot counts as sealed only when the slot itself and its second child are both visible.
		ViewGroup rows = (ViewGroup) content().findViewById(R.id.layoutStamps);
		int n = 0;
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				ViewGroup slot = (ViewGroup) row.getChildAt(c);
				n += slot.getVisibility() == View.VISIBLE && slot.getChildAt(1).getVisibility() == View.VISIBLE ? 1 : 0;
			}
		}
		return n;
	}

	/** The my-points page's "tickets and history" button: the tickets screen with its tickets loaded. */
	private EBookPointHistoryTicketActivity openTickets() throws Exception {
		// The tickets screen is built visible from main's recorded intent and kept in
		// ticketsScreen for tearDown.
		tap(content().findViewById(R.id.buttonHistoryTicket));
		ticketsScreen = Robolectric.buildActivity(EBookPointHistoryTicketActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().visible();
		loaded();
		return ticketsScreen.get();
	}

	/** The tickets screen's list: 0 tickets, 1 history. */
	private static ListView list(Activity tickets, int i) {
		return (ListView) ((ViewGroup) tickets.findViewById(R.id.viewAnimator)).getChildAt(i);
	}

	/** The name dialog that shows, if one does. */
	private static Dialog nameDialog() {
		// Returns the first showing dialog that has a name field, or null when none is showing,
		// which is what the "not asked again" check relies on.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.editTextName) != null) {
				return d;
			}
		}
		return null;
	}

	/** The points of the my-points page once its number has counted up. */
	private String counted() throws Exception {
		// Advances the main looper 1.1 seconds before reading, so the shown number has reached its
		// final value.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		return text(content().findViewById(R.id.textViewPoint));
	}

	/** The points and the kind (1 day, 2 stamp, 3 share) of the point notice, which it closes. */
	private static String pointNotice() throws Exception {
		// The loop keeps the last showing match in the list. Dismissing it means the next call
		// waits for a new notice instead of finding this one again. The values are read from its
		// views after the dismiss.
		final Dialog[] notice = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.viewAnimatorKind) != null) {
					notice[0] = d;
				}
			}
			return notice[0] != null;
		});
		notice[0].dismiss();
		return text(notice[0].findViewById(R.id.textViewPoint)) + " "
				+ ((ViewAnimator) notice[0].findViewById(R.id.viewAnimatorKind)).getDisplayedChild();
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Reads only the rows the list has laid out as children; each row's lines are followed by
		// "|".
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(lines(list.getChildAt(i), false)).append('|');
		}
		return sb.toString();
	}

	/** What the shop reads from a QR image on the screen (dark modules on white), decrypted as the shop does. */
	private static String qrText(final ImageView view) throws Exception {
		// Fully transparent pixels (alpha 0) become white, so the reader sees dark modules on a
		// white ground instead of treating the transparent background as dark.
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : pixels[i];
		}
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		// The decoded text goes through EBookUtil.getAes256DecodedString with the uid of
		// EBookAddData, and the callers match the result as plain text.
		return EBookUtil.getAes256DecodedString(read, EBookAddData.getIns().getUid());
	}

	/** Title, use count and end date of the coupon in the middle of the pager. */
	private String coupon() {
		return text(content().findViewById(R.id.textViewTitle)) + " " + text(content().findViewById(R.id.textViewUseCount))
				+ " " + text(content().findViewById(R.id.textViewEndDate));
	}

	private void tapCentreCoupon() throws Exception {
		// The pager's children are not kept in page order. ViewPager.LayoutParams' "position"
		// field, read by reflection, finds the view of the current page; if none has it, the test
		// fails.
		ViewPager pager = (ViewPager) content().findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) {
				tap(pager.getChildAt(i));
				return;
			}
		}
		fail("no coupon in the middle");
	}

	/** The ticket's "QRコードを表示" button, at the foot of the screen. */
	private static View qrButton(Activity ticket) {
		// The QR button is taken as the last child of the screen's root layout.
		ViewGroup root = (ViewGroup) ((ViewGroup) ticket.findViewById(android.R.id.content)).getChildAt(0);
		return root.getChildAt(root.getChildCount() - 1);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private View card(int i) {
		return ((ViewGroup) content()).getChildAt(i);
	}

	/** The message of the alert on top (progress dialogs left out). */
	private static String message() {
		return shadowOf(alert()).getMessage().toString();
	}

	private static AlertDialog alert() {
		// ProgressDialog extends AlertDialog, so it has to be excluded. The last showing alert in
		// getShownDialogs is taken as the one on top, and the test fails if there is none.
		AlertDialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				top = (AlertDialog) d;
			}
		}
		assertNotNull(top);
		return top;
	}

	private void launch() throws Exception {
		controller = launchDrawn();
		main = controller.get();
	}

	/** Opens the side menu ("more") and taps the item with this label. */
	private void sideMenu(String label) throws Exception {
		touchSideMenu(main, label);
		loaded();
	}

	private View content() {
		return main.findViewById(R.id.lay_enterprise_content);
	}

	/**
	 * performClick returns true only when a click listener ran, so tapping a view without a
	 * handler fails the test, not just does nothing.
	 */
	private static void tap(View v) throws Exception {
		assertTrue(v.isShown());
		assertTrue(v.performClick());
		loaded();
	}
}
