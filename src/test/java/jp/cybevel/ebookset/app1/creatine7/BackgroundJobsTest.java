/*
 * Drives the app's background entry points under Robolectric: pushes delivered to
 * GCMIntentService, a notification seen by the listener service, the repeating alarm that checks
 * the device's position against geo push areas, and the AR screen's permission request. Before
 * each test a ContentServer is started, and afterwards the static dialog and database state is
 * reset. push() hands a message to the service, and the results are read back from the shadow
 * NotificationManager and from the activities the app starts. globalDialog() builds the started
 * dialog activity and checks the message of its alert. The geo tests put areas on the server, let
 * the main screen fetch them, then fire the alarm and report a GPS fix through tick().
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.evvivo.common.devicesupport.Feature;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.ar.SampleArActivity;
import jp.cybevel.ebookset.app1.ar.util.SampleData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import stubserver.ContentServer;

/** What Android hands the app in the background: a push, a posted notification, the geo alarm; and the AR screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * Robolectric's application, shared by every helper; its shadow queues the activities and
	 * broadcasts the app starts, which tests take off one at a time with getNextStartedActivity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// The helpers area() and launch() need this server running, so setUp starts it before each
		// test.
		server = ContentServer.start();
		// A static field, so it is set before any test builds the launcher or the main screen.
		EBookEnterpr.themeColor = "base";
	}

	@After
	public void tearDown() {
		// These statics outlive a test: the dialog-started flag, the global dialog, its
		// keysAndValues and the database singleton. Each is cleared so that a later test's push is
		// not treated as arriving while this test's dialog is still open, which is the case where
		// a message is appended instead of starting a new dialog.
		EBookData.setDialogStart(false);
		EBookCommonData.setGlobalDialog(null);
		EBookGlobalDialog.keysAndValues = null;
		EBookDBManager.destroy();
	}

	@Test
	public void dataPushNotifiesAndOpenAppShowsTheLinkedPost() throws Exception {
		// A data payload with no gcm.notification keys: title and body feed the notification,
		// badge the launcher count, and link and idx the tap intent.
		push("title", "お知らせ", "body", "クーポン配布中です", "badge", "3", "link", "news", "link_title", "お知らせ", "idx", "14");

		Notification n = lastNotification();
		// The notification's channel id must name a channel that the app registered with the
		// NotificationManager.
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
		assertEquals("お知らせ", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("クーポン配布中です", n.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent unwraps the PendingIntent that is fired on a tap; its idx is the "14"
		// sent in the push.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(EBookEnterpr.class.getName(), tap.getComponent().getClassName());
		assertEquals("14", tap.getStringExtra("idx"));
		// The badge is sent as the first broadcast, with the pushed string "3" carried as the int
		// 3.
		assertEquals(3, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", 0));

		// The push also started EBookGlobalDialog; building it shows an alert whose message is the
		// body.
		EBookGlobalDialog dialog = globalDialog("クーポン配布中です").get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();	// アプリを開く
		// Idling the main looper runs the work the click posted, so the dialog has finished and
		// started the launcher before the next asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// The launcher is recorded on the dialog activity's shadow, because the dialog starts it
		// and not the application.
		Intent open = shadowOf(dialog).getNextStartedActivity();
		assertTrue(dialog.isFinishing());
		assertEquals(EBookEnterpr.class.getName(), open.getComponent().getClassName());
		assertEquals("news", open.getStringExtra("link"));

		// the launcher passes the extras on; the main screen opens the board and that post
		final EBookMainTop main = launch(open);
		// The main screen fetches the board from the server, so the test polls until the post
		// detail is shown; idx 14 resolves to the post whose title is checked below.
		waitFor(() -> main.findViewById(R.id.lin_board_detail).getVisibility() == View.VISIBLE);
		assertEquals("クーポン配布中", ((TextView) main.findViewById(R.id.txt_board_detail_title)).getText().toString());

		// the next push's notification opens its own post, not the earlier one's
		push("title", "お知らせ", "body", "新刊のお知らせ", "badge", "1", "link", "news", "link_title", "お知らせ", "idx", "16");
		// A second push with idx 16 must carry 16, which shows each notification's PendingIntent
		// keeps its own extras and is not the first one reused.
		assertEquals("16", shadowOf(lastNotification().contentIntent).getSavedIntent().getStringExtra("idx"));
		// one without a badge count is shown all the same
		push("title", "お知らせ", "body", "新着記事があります", "link", "news", "link_title", "お知らせ", "idx", "17");
		assertEquals("新着記事があります", lastNotification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void notificationPushShowsItsBodyWithACloseButtonOnly() throws Exception {
		// Keys under gcm.notification make a notification payload, which gets an informational
		// dialog without the open-app button.
		push("gcm.notification.title", "サンプル", "gcm.notification.body", "本日は18時閉店です");

		assertEquals("本日は18時閉店です", lastNotification().extras.getString(Notification.EXTRA_TEXT));
		ActivityController<EBookGlobalDialog> dialog = globalDialog("本日は18時閉店です");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is hidden, and the positive one reads label_close instead of opening
		// the app.
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(app.getString(R.string.label_close), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();	// 閉じる: the notification goes too
		shadowOf(Looper.getMainLooper()).idle();
		// closed() stands for Android ending the finished dialog; only after that the notification
		// list is checked empty.
		closed(dialog);
		assertTrue(notifications().isEmpty());
	}

	/** A second message while the dialog is open is added to it, not shown in another one. */
	@Test
	public void aPushWhileTheDialogIsOpenIsAppended() throws Exception {
		push("gcm.notification.title", "サンプル", "gcm.notification.body", "一通目");
		globalDialog("一通目");
		push("gcm.notification.title", "サンプル", "gcm.notification.body", "二通目");
		// The second push's work is posted to the main looper, so it is drained before checking
		// that no second dialog started.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(app).getNextStartedActivity());
		// The second body is joined to the first with a blank line, giving "一通目", then "\n\n",
		// then "二通目".
		assertEquals("一通目\n\n二通目", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void notificationListenerShowsTheDialogForThisAppsNotificationsOnly() throws Exception {
		EBookNotificationListenerService listener = Robolectric.buildService(EBookNotificationListenerService.class).create().get();
		// Posts a notification through the app's own helper so that `ours` is a notification the
		// app built itself.
		EBookUtil.showNotification(app, null, "サンプル", "ポイント2倍デーです", false);
		Notification ours = lastNotification();

		// The same notification posted under another package name starts nothing: the listener
		// filters on the package.
		listener.onNotificationPosted(posted("com.example.other", ours));
		assertNull(shadowOf(app).getNextStartedActivity());
		listener.onNotificationPosted(posted(app.getPackageName(), ours));
		globalDialog("ポイント2倍デーです");
	}

	@Test
	public void geoAlarmNotifiesOnceADayInsideAnAreaInItsHours() throws Exception {
		// The app registers this repeating alarm at start-up; 60000 ms is one minute between
		// checks.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();	// set by EBookApplication
		assertEquals(60000, alarm.interval);
		assertEquals(EBookRepeatReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// One area 500 m wide around the point, open for the current hour plus the hour on each
		// side.
		area("2", 34.702, 135.495, "2099-12-31", 500, "梅田店の近くです。", hour());
		EBookMainTop.checkUpdatedContent();	// the main screen's resume: the areas come with get_content
		// The server already serves one area, so two areas show that the one just added has been
		// loaded.
		waitFor(() -> EBookMainTop.getJsonArrayAccessContent(app).length() == 2);
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		// Drains every activity started so far, so that the later assertNull sees only what the
		// alarm starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		tick(alarm, 34.7021, 135.4951);	// inside 梅田 (about 15 m)
		assertEquals("梅田店の近くです。", lastNotification().extras.getString(Notification.EXTRA_TEXT));
		closed(globalDialog("梅田店の近くです。"));	// 閉じる: the notification goes too
		assertTrue(notifications().isEmpty());
		// The same position on the next tick, and leaving and coming back, give no second
		// notification on the same day.
		tick(alarm, 34.7021, 135.4951);	// still there: once a day
		tick(alarm, 34.71, 135.6);	// away and back the same day
		tick(alarm, 34.7021, 135.4951);
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Near, but out of the hours, after the end date, or out of the range: nothing. */
	@Test
	public void geoAlarmKeepsHoursEndDateAndRange() throws Exception {
		int h = hour();
		// Opening hours twelve hours away: with h = 10 the window is 21 to 23, so the current hour
		// falls outside it.
		area("2", 34.702, 135.495, "2099-12-31", 500, "時間外", (h + 12) % 24);
		// An end date that is already past, with the right hours and position.
		area("3", 34.702, 135.495, "2020-01-01", 500, "終了", h);
		// 0.0009 degrees of latitude is about 100 m, which is within the 500 m of the other areas
		// but not within this one's 50 m.
		area("4", 34.7030, 135.495, "2099-12-31", 50, "範囲外", h);	// about 100 m away, range 50 m
		EBookMainTop.checkUpdatedContent();
		waitFor(() -> EBookMainTop.getJsonArrayAccessContent(app).length() == 4);
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");

		// The fix lies about 11 m from the centres of areas 2 and 3, so only their hour and date
		// rules can keep them silent.
		tick(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm(), 34.7021, 135.495);
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void arAsksForCameraAndLocationThenOpensTheGeoSample() {
		ARActivity ar = Robolectric.buildActivity(ARActivity.class).setup().get();
		ar.findViewById(R.id.btn_ar).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(ar).getLastRequestedPermission();
		assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION"), Arrays.asList(asked.requestedPermissions));
		// Robolectric records requestPermissions as starting an activity with the
		// REQUEST_PERMISSIONS action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(ar).getNextStartedActivity().getAction());

		// Permissions are granted on the shadow first, so permission checks made while the result
		// is handled also see them as granted.
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		ar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		Intent sample = shadowOf(ar).getNextStartedActivity();
		assertEquals(SampleArActivity.class.getName(), sample.getComponent().getClassName());
		// The sample passed to SampleArActivity must carry the GEO feature, the one that needs
		// location.
		assertTrue(((SampleData) sample.getSerializableExtra("sampleData")).getArFeatures().contains(Feature.GEO));
	}

	@Test
	public void arRefusedLocationIsTold() {
		ARActivity ar = Robolectric.buildActivity(ARActivity.class).setup().get();
		ar.findViewById(R.id.btn_ar).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(ar).getLastRequestedPermission();
		// Takes the permission dialog's intent off the queue, so the assertNull below sees only
		// what the result handler starts.
		shadowOf(ar).getNextStartedActivity();	// Android's permission dialog
		ar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });

		assertNull(shadowOf(ar).getNextStartedActivity());
		// The toast is permissions_denied followed by the refused permissions in brackets; only
		// location was refused here.
		assertEquals(app.getString(R.string.permissions_denied) + "[android.permission.ACCESS_FINE_LOCATION]", ShadowToast.getTextOfLatestToast());
	}

	/** FCM hands the push to the service as the extras of a MESSAGING_EVENT intent. */
	private void push(String... keysAndValues) {
		// Every push carries a sender under "from", and the varargs are read as key/value pairs:
		// even indices are keys and odd indices are values.
		Bundle extras = new Bundle();
		extras.putString("from", "123456789");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			extras.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, GCMIntentService.class).putExtras(extras);
		// Creates the service and delivers the intent through onStartCommand with flags 0 and
		// start id 1, as the system would.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification lastNotification() {
		List<Notification> all = notifications();
		// Notifications are listed in posting order, so the last one is the push just handled;
		// with none posted this throws.
		return all.get(all.size() - 1);
	}

	/** The push dialog that was started, opened, with this message. */
	private ActivityController<EBookGlobalDialog> globalDialog(String message) {
		// Takes the next activity the application started; it must be the global dialog, and the
		// alert shown on setup must carry the message.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(EBookGlobalDialog.class.getName(), started.getComponent().getClassName());
		ActivityController<EBookGlobalDialog> dialog = Robolectric.buildActivity(EBookGlobalDialog.class, started).setup();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		return dialog;
	}

	/** Android ends the dialog's activity once it has finished. */
	private static void closed(ActivityController<EBookGlobalDialog> dialog) {
		// Calls finish() and then walks the controller through pause, stop and destroy, which
		// Robolectric does not do on its own.
		dialog.get().finish();
		dialog.pause().stop().destroy();
	}

	private static StatusBarNotification posted(String pkg, Notification n) {
		// The package is passed as both pkg and opPkg, with id 1, no tag, and the current uid and
		// user, so the listener sees a notification from that package.
		return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
	}

	private static int hour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** A geo push area on the server, open the hour h (the hour before and after too). */
	private void area(String index, double lat, double lng, String endDate, int range, String message, int h) throws Exception {
		// The hours are clamped to 0..23: h = 0 gives s_time 0 and e_time 1, and h = 23 gives 22
		// and 23. Latitude goes in address_x and longitude in address_y, all as strings.
		server.getStore().members("access").put(new JSONObject().put("index", index).put("push_range", String.valueOf(range))
				.put("address_x", String.valueOf(lat)).put("address_y", String.valueOf(lng)).put("push_message", message)
				.put("end_date", endDate).put("s_time", String.valueOf(Math.max(0, h - 1))).put("e_time", String.valueOf(Math.min(23, h + 1))));
	}

	/** The alarm goes off and the device reports where it is. */
	private void tick(ShadowAlarmManager.ScheduledAlarm alarm, double lat, double lng) throws Exception {
		// Firing the alarm runs the receiver, which asks for a location. The first idle lets that
		// request register, simulateLocation then answers it, and the second idle runs the area
		// checks and posts any notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher started as the dialog starts it, followed to the main screen. */
	private static EBookMainTop launch(Intent launcher) throws Exception {
		final EBookEnterpr loading = Robolectric.buildActivity(EBookEnterpr.class, launcher).setup().get();
		final Intent[] next = new Intent[1];
		// The launcher starts the main screen asynchronously; the one-element array lets the
		// lambda keep the intent it finds.
		waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		// The "14" is the idx of the first test's push, the only caller, carried through from the
		// dialog's intent.
		assertEquals("14", next[0].getStringExtra("idx"));
		return Robolectric.buildActivity(EBookMainTop.class, next[0]).setup().visible().get();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		AppTestSupport.waitFor(done, false, "timed out");
	}
}
