/*
 * Opens the screens that company menus lead to by building them directly with Robolectric rather
 * than going through the side menu, after putting in place the static state that a menu would have
 * set. run() executes a JsonEnterpriseTask the way a menu does and waits for its callback, so the
 * data it stores (reservation slots, store info, store list) exists before the screen that reads
 * it is built. setUp starts the ContentServer, sets the static theme colour, and builds a plain
 * host Activity that serves as the context for tasks and intents. waitFor idles the main looper
 * every 25 ms, for up to 400 tries, and fails the test if its condition never holds.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evvivo.architect.ArchitectView;
import com.evvivo.common.devicesupport.Feature;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.cybevel.ebookset.app1.ar.SampleArActivity;
import jp.cybevel.ebookset.app1.ar.util.SampleData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import stubserver.ContentServer;

/** The company-menu screens that their menus open: gallery photo, point QR, reservation form, store detail and map, AR. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMenuScreensTest {
	/**
	 * A bare Activity, used only as the context for tasks and intents.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// Tasks and screens fetch from this server, so it must run before any of them.
		ContentServer.start();
		// Screens read the static theme colour as they build, so it is given a value before any
		// screen is created.
		EBookEnterpr.themeColor = "base";
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// 400 tries of 25 ms give roughly ten seconds before the test fails.
		for (int i = 0; i < 400; i++) {
			// Idling first lets task results posted to the main thread run before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Runs a task as the menus do and waits for its result. */
	private void run(DataManager.MENU_TYPE type, String action, String... params) throws Exception {
		// The holders let the anonymous callback report back to this method.
		final JsonEnterpriseTask.FAILURE_CONTENT[] result = new JsonEnterpriseTask.FAILURE_CONTENT[1];
		final boolean[] done = new boolean[1];
		new JsonEnterpriseTask(host, type, action, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				result[0] = failureContent;
				done[0] = true;
			}
		}).execute(params);
		// The task reports its end on the main thread, and waitFor keeps idling the looper until
		// it does.
		waitFor(() -> done[0]);
		// A null failure content means the task succeeded.
		assertEquals(null, result[0]);
	}

	private static void clickPositive() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the click posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryPhotoOpensAtTheTappedIndex() {
		// Replaces the static list that the photo activity reads; the bitmaps are 8, 9 and 10
		// pixels wide, so each photo can be told apart by its width.
		EnterpriseUtil.photogalleryList = new ArrayList<EnterpriseUtil.PhotogalleryListElement>();
		for (int i = 0; i < 3; i++) {
			EnterpriseUtil.PhotogalleryListElement e = new EnterpriseUtil.PhotogalleryListElement();
			e.bitmap = Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888);
			e.text0 = "写真" + i;
			e.text1 = "説明" + i;
			EnterpriseUtil.photogalleryList.add(e);
		}
		// Index 1 asks the screen to open on the second photo.
		Intent intent = new Intent(host, EBookPhotogalleryActivity.class).putExtra("index", 1);
		EBookPhotogalleryActivity gallery = Robolectric.buildActivity(EBookPhotogalleryActivity.class, intent).setup().visible().get();

		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		View page = null;
		// ViewPager keeps neighbouring pages as children in no set order, so the page is found by
		// its caption rather than by child position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ("写真1".equals(((TextView) pager.getChildAt(i).findViewById(R.id.textViewCaption)).getText().toString())) {
				page = pager.getChildAt(i);
			}
		}
		assertNotNull(page);
		assertEquals("説明1", ((TextView) page.findViewById(R.id.textViewDescription)).getText().toString());
		// Width 9 is 8 + 1, the bitmap built for element 1, which proves the page shows the right
		// picture.
		assertEquals(9, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void pointQrCodeShowsTheMembersCode() {
		// Stores the member id where the QR screen reads it.
		EBookMainTop.setStampUserId(host, "1234567");
		EBookPointQrCodeActivity qr = Robolectric.buildActivity(EBookPointQrCodeActivity.class).setup().visible().get();
		// Runs the work the screen posts, since the code image is drawn after layout.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1234567", ((TextView) qr.findViewById(R.id.textViewStampId)).getText().toString());
		ImageView code = (ImageView) qr.findViewById(R.id.imageViewQrCode);
		// The QR bitmap is generated at the width of its image view.
		assertEquals(code.getWidth(), ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void reservationFormBooksTheChosenSlotAndClosesBothScreens() throws Exception {
		// Loads the reservation data that the reservation menus fetch before they open.
		run(DataManager.MENU_TYPE.reser2_0and1, null);
		// The calendar screen would store the chosen day in this static field, which the time list
		// reads.
		EnterpriseUtil.selectedReser2_0CalendarDateString = "2099-01-05";
		EBookReser2_1Activity times = Robolectric.buildActivity(EBookReser2_1Activity.class).setup().get();
		// person 田中 (0 is 担当者未設定), then 11:00 (10:00 is taken)
		final ListView persons = (ListView) times.findViewById(R.id.listViewPersons);
		// Position 1 is clicked with the adapter's own row view, the way a tap would deliver it.
		persons.performItemClick(persons.getAdapter().getView(1, null, persons), 1, 0);
		final ListView slots = (ListView) times.findViewById(R.id.listViewTimes);
		// After a person is chosen, the slot rows are fetched again; the test takes the first
		// row's animator showing its second child as the sign that they have arrived.
		waitFor(() -> ((ViewAnimator) slots.getAdapter().getView(0, null, slots).findViewById(R.id.viewAnimatorPossible)).getDisplayedChild() == 1);
		// Row 2 is the slot that the test books.
		slots.performItemClick(slots.getAdapter().getView(2, null, slots), 2, 0);
		// Booking a slot asks for confirmation first.
		clickPositive();

		// The confirmed slot opens the form, carrying the date-time and the person as string
		// extras.
		Intent form = shadowOf(times).getNextStartedActivity();
		assertEquals("2099-01-05 11:00:00", form.getStringExtra("selectedDateTime"));
		assertEquals("田中", form.getStringExtra("selectedPerson"));
		final EBookReser2_2Activity reser = Robolectric.buildActivity(EBookReser2_2Activity.class, form).setup().get();
		((EditText) reser.findViewById(R.id.editTextName)).setText("山田");
		((EditText) reser.findViewById(R.id.editTextTel)).setText("0300000000");
		reser.findViewById(R.id.buttonReservation).performClick();
		// Submitting posts the booking to the server, and the form finishes when that succeeds.
		waitFor(() -> reser.isFinishing());

		// The time list finishes too, so that neither screen remains after the booking.
		assertTrue(times.isFinishing());
		// Fetches the day's reservations for the same person again; with a null type the action
		// string chooses the request.
		run(null, "getReservationTime", "2099-01-05 00:00:00", "田中");
		// The refetch stores its result in this static array, which must now include the booked
		// slot.
		assertTrue(EBookReser2_1Activity.jsonArrayReservationTime.toString().contains("2099-01-05 11:00:00"));
	}

	@Test
	public void reservationNeedsNameAndTel() {
		Intent form = new Intent(host, EBookReser2_2Activity.class).putExtra("selectedDateTime", "2099-01-05 12:00:00").putExtra("selectedPerson", "田中");
		EBookReser2_2Activity reser = Robolectric.buildActivity(EBookReser2_2Activity.class, form).setup().get();
		((EditText) reser.findViewById(R.id.editTextName)).setText("山田");
		// The phone number stays empty, so the form must refuse.
		reser.findViewById(R.id.buttonReservation).performClick();

		// A refused form stays open and explains with a toast.
		assertFalse(reser.isFinishing());
		assertEquals(reser.getString(R.string.reser2_please_enter_name_and_tel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeDetailShowsTheStoreAndUsesItsCouponOnce() throws Exception {
		// what EBookMainTop.onClickStore2Content runs before it opens the detail
		run(null, "getStore2Info", "1");
		// Built without an intent, because the detail reads the store info that the run above
		// stored.
		EBookStore2DetailActivity detail = Robolectric.buildActivity(EBookStore2DetailActivity.class).setup().get();

		assertEquals("丸の内店", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("東京駅から徒歩5分", ((TextView) detail.findViewById(R.id.textViewStoreAccess)).getText().toString());
		assertEquals("本店限定 5%引き", ((TextView) detail.findViewById(R.id.textViewStoreCoupon)).getText().toString());
		assertEquals("お一人様1回まで", ((TextView) detail.findViewById(R.id.textViewStoreUseLimit)).getText().toString());

		detail.findViewById(R.id.buttonUseCoupon).performClick();
		// Using the coupon asks for confirmation first.
		clickPositive();
		final String thanks = detail.getString(R.string.coupon1_thanks);
		// The thanks message arrives only after the server accepts the use, so the test polls for
		// it.
		waitFor(() -> thanks.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));

		// once per person: the second use is refused
		detail.findViewById(R.id.buttonUseCoupon).performClick();
		// The same coupon is used again by the same user.
		clickPositive();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The refusal shows the general fetch-failure message, not one specific to coupons.
		assertEquals(detail.getString(R.string.msg_get_company_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeMapMarksTheListedStores() throws Exception {
		// Stores the store list that the map screen reads.
		run(DataManager.MENU_TYPE.store2_content, null);
		EBookStore2MapActivity map = Robolectric.buildActivity(EBookStore2MapActivity.class).setup().visible().get();
		// Idles so that the map fragment's setup posted at creation has run.
		shadowOf(Looper.getMainLooper()).idle();

		// Holder, so that the callback can hand out the map.
		final GoogleMap[] shown = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				shown[0] = googleMap;
			}
		});
		// One marker per listed store, in list order, so the second marker is the second store.
		assertEquals(2, shown[0].getMarkers().size());
		assertEquals("梅田店", shown[0].getMarkers().get(1).getTitle());
		// The camera is centred on the first store's latitude.
		assertEquals(35.681, shown[0].getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void arButtonOpensTheSampleArView() {
		// Both permissions are granted beforehand, so the AR screen does not stop at a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION");
		ARActivity ar = Robolectric.buildActivity(ARActivity.class).setup().get();
		ar.findViewById(R.id.btn_ar).performClick();

		Intent intent = shadowOf(ar).getNextStartedActivity();
		assertEquals(SampleArActivity.class.getName(), intent.getComponent().getClassName());
		// The sample data passed to the AR screen enables geo features.
		assertTrue(((SampleData) intent.getSerializableExtra("sampleData")).getArFeatures().contains(Feature.GEO));
		SampleArActivity sample = Robolectric.buildActivity(SampleArActivity.class, intent).setup().get();
		// The sample AR screen puts an ArchitectView first in its content.
		assertTrue(((ViewGroup) sample.findViewById(android.R.id.content)).getChildAt(0) instanceof ArchitectView);
	}
}
