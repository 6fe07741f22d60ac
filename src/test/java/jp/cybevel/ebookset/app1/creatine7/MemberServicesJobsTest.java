/*
 * Runs the member services the way a user does, under Robolectric. Each test starts ContentServer,
 * then goes from the loading activity to EBookMainTop, opens a side-menu item and works in the
 * area that item fills (content()). It then checks screen text, alert and toast messages, or what
 * the server's store recorded. Screens the app starts are built by hand from the intent the shadow
 * records as the next started activity. launch() must run first because every helper reads the
 * main field it sets. waitFor polls a condition until it holds, and idle() advances the main
 * looper by 50 ms so posted work can run.
 */
package jp.cybevel.ebookset.app1.creatine7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.findText;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.lines;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.loaded;
import static jp.cybevel.ebookset.app1.creatine7.AppTestSupport.touchSideMenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import stubserver.ContentServer;

/** Q&A, reservations and the survey from the main screen's side menu, and the member login screens. */
@RunWith(RobolectricTestRunner.class)
public class MemberServicesJobsTest {
	/**
	 * Kept so tests can read its store and check what the app actually sent.
	 */
	private ContentServer server;
	private EBookMainTop main;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		// themeColor is static, so it outlives any one test in the same process; setting it before
		// each launch means no test starts with a colour another test left behind.
		EBookEnterpr.themeColor = "base";
		// the device's id, which the app sends as uuid (empty on Robolectric's device)
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "35824005111111");
	}

	@After
	public void tearDown() {
		EBookDBManager.destroy();
	}

	/**
	 * The server starts with one answered question. An ask without a title must not reach the
	 * server. A full ask adds an entry that is waiting for an answer. A long press on that entry,
	 * once confirmed, deletes it again.
	 */
	@Test
	public void qnaListsAsksAndDeletes() throws Exception {
		launch();
		sideMenu("Q&A");
		assertEquals(Arrays.asList("回答済み 営業時間は？"), questions());

		find(main.findViewById(R.id.lay_sub_bottom), R.id.button).performClick();	// 質問する
		ask("", "駐車場はありますか。");	// no title: nothing is sent, the form stays
		// The store's "qna" array still holds only the one question it started with, which shows
		// the empty-title form sent nothing.
		assertEquals(1, server.getStore().members("qna").length());
		ask("駐車場", "駐車場はありますか。");
		assertEquals(main.getString(R.string.qna_successful), message());
		assertEquals(Arrays.asList("回答済み 営業時間は？", "回答待ち 駐車場"), questions());

		((View) all(content(), R.id.textViewTitle).get(1).getParent()).performLongClick();
		// The long press opens a confirmation alert, and its positive button carries out the
		// delete.
		clickPositive();
		loaded();
		assertEquals(Arrays.asList("回答済み 営業時間は？"), questions());
	}

	/**
	 * A closed day shows one red dot and a notice. A free day offers its free times, and booking
	 * one of them turns that day's dot blue and lists the booking.
	 */
	@Test
	public void reservationBooksAFreeSlotThatTheCalendarThenShows() throws Exception {
		launch();
		sideMenu("予約");
		// The month argument counts from zero: month 0 is January, as the later "2099-01-05
		// 11:00:00" text confirms.
		CalendarDay closed = CalendarDay.from(2099, 0, 1), day = CalendarDay.from(2099, 0, 5);
		assertEquals(Arrays.asList(Color.RED), dots(openDay(closed)));
		assertEquals("この日は予約を受け付けていません\n", lines(content(), false));

		openDay(day);
		assertEquals("空き時間を見て予約する ＞\n", lines(content(), false));	// nothing booked yet
		EBookReser2_1Activity times = freeTimes();
		ListView slots = pick(times, 1);	// 田中: 10:00 is taken
		assertEquals(Arrays.asList(false, true), Arrays.asList(possible(slots, 0), possible(slots, 2)));
		book(times, slots, 2);	// 11:00

		// The same day, reopened after the booking, now has exactly one blue dot.
		assertEquals(Arrays.asList(Color.BLUE), dots(openDay(day)));
		assertTrue(lines(content(), false).contains("申込中\n2099-01-05 11:00:00\n"));
	}

	/** Slots booked later in the day first, then earlier, all show taken. */
	@Test
	public void bookedSlotsShowTakenWhateverTheOrderTheyWereBookedIn() throws Exception {
		// Each booking starts again from openDay and freeTimes, because book() ends with both the
		// time screen and the form closed.
		launch();
		sideMenu("予約");
		CalendarDay day = CalendarDay.from(2099, 0, 5);
		// The later slot (index 4) is booked first and the earlier one (index 2) second, so the
		// check cannot pass just because bookings arrived in time order.
		for (int slot : new int[] {4, 2}) {	// 田中 12:00, then 11:00
			openDay(day);
			EBookReser2_1Activity times = freeTimes();
			book(times, pick(times, 1), slot);
		}
		openDay(day);
		ListView slots = pick(freeTimes(), 1);
		// Index 0 was already taken on the server, and indices 2 and 4 were booked above; index 6
		// must stay free.
		assertEquals(Arrays.asList(false, false, false, true), Arrays.asList(possible(slots, 0), possible(slots, 2), possible(slots, 4), possible(slots, 6)));
	}

	/** A person with own hours gets those; one without gets the shop's again, not the last person's. */
	@Test
	public void reservationTimesFollowThePersonsOwnHours() throws Exception {
		// Row 2 is picked before row 1, so row 1's first slot shows whether its times were rebuilt
		// from its own hours or left over from row 2.
		launch();
		sideMenu("予約");
		openDay(CalendarDay.from(2099, 0, 5));
		EBookReser2_1Activity times = freeTimes();

		assertEquals("13:00", slot(pick(times, 2), 0));	// 佐藤
		assertEquals("10:00", slot(pick(times, 1), 0));	// 田中
	}

	/**
	 * The tall h1400dp screen lets the ListView lay out every question row plus the send row as
	 * children. The survey helpers read getChildAt, and a ListView only has children for the rows
	 * it has laid out.
	 */
	@Test
	@Config(qualifiers = "h1400dp")
	public void surveyAsksTheServersQuestionsChecksRequiredOnesAndSends() throws Exception {
		launch();
		sideMenu("アンケート");
		// The survey screen is built from the intent main recorded when the side-menu item was
		// tapped.
		final EBookSurveyActivity survey = Robolectric.buildActivity(EBookSurveyActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
		// The list is read only once the screen's layout view has turned visible.
		waitFor(() -> survey.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		ListView list = (ListView) survey.findViewById(R.id.listViewContents);
		idle();
		assertEquals(Arrays.asList("名前 「自由」", "性別 「必須」", "年齢 「必須」", "エリア 「自由」", "よく読む本は？ 「必須」", "ご意見 「自由」"), questions(list));

		// Every required question is still unanswered here, so the send shows a warning instead of
		// submitting.
		send(list);	// required ones unanswered
		assertEquals("「必須」は必ず選択して送信ボタンをクリックしてください。", message());
		type(list, 0, "山田花子");
		choose(list, 1, 1);	// 女性
		choose(list, 2, 0);	// 20代
		tick(list, 4, 0, 2);	// 写真集, 実用書
		type(list, 5, "品ぞろえが良いです");
		send(list);
		waitFor(() -> survey.isFinishing());

		// This is the first recorded submission, with one answer per question in screen order.
		// Multiple choices are joined with a comma ("写真集,実用書"), and the skipped area question
		// (index 3) is stored as an empty string.
		JSONArray answers = server.getStore().members("survey_answers").getJSONObject(0).getJSONArray("answers");
		assertEquals(6, answers.length());
		assertEquals("性別=女性", answers.getJSONObject(1).getString("title") + "=" + answers.getJSONObject(1).getString("answer"));
		assertEquals("写真集,実用書", answers.getJSONObject(4).getString("answer"));
		assertEquals("品ぞろえが良いです", answers.getJSONObject(5).getString("answer"));
		assertEquals("", answers.getJSONObject(3).getString("answer"));
	}

	/**
	 * The first password is one character longer than the right one, so the app shows a toast and
	 * the screen stays open. The right password closes the screen, and the server records the
	 * login.
	 */
	@Test
	public void memberLoginFinishesWithTheRightPasswordOnly() throws Exception {
		final MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_id)).setText("member1");
		((EditText) login.findViewById(R.id.ed_pw)).setText("pass12345");
		login.findViewById(R.id.btn_login).performClick();
		// The toast comes only after the server replies, so the test polls for any toast text
		// instead of reading it at once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("パスワードが一致しません。", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.ed_pw)).setText("pass1234");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		// mb_id of the first recorded login shows which id the server received.
		assertEquals("member1", server.getStore().members("member_logins").getJSONObject(0).getString("mb_id"));

		// a password with "+" and "&" reaches the server as typed
		final MemberLoginActivity other = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
		((EditText) other.findViewById(R.id.ed_id)).setText("hanako");
		((EditText) other.findViewById(R.id.ed_pw)).setText("hana+ko&2");
		// The screen only finishes if the server accepted this exact password. It would not if "+"
		// had turned into a space or "&" had split the request parameter.
		other.findViewById(R.id.btn_login).performClick();
		waitFor(() -> other.isFinishing());
	}

	/**
	 * Both toasts are read straight after the click, with no waiting, so these two checks run on
	 * the click itself before any request.
	 */
	@Test
	public void memberRegistrationChecksItsFields() {
		MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
		login.findViewById(R.id.tv_join).performClick();
		// The register screen is built from the intent that the join link started.
		MemberRegisterActivity register = Robolectric.buildActivity(MemberRegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) register.findViewById(R.id.et_id)).setText("member2");
		((EditText) register.findViewById(R.id.et_pw1)).setText("secret");
		((EditText) register.findViewById(R.id.et_pw2)).setText("secret!");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("パスワードを確認してください。", ShadowToast.getTextOfLatestToast());	// the two passwords differ
		((EditText) register.findViewById(R.id.et_pw2)).setText("secret");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("名前を確認してください。", ShadowToast.getTextOfLatestToast());
	}

	// --- Q&A

	/** "state title" of each question listed. */
	private List<String> questions() {
		// Pairs the i-th state text with the i-th title text, both collected depth-first over
		// content(), so each row must hold one of each in the same order.
		List<String> shown = new ArrayList<String>();
		List<View> states = all(content(), R.id.textViewWaitAnswer);
		List<View> titles = all(content(), R.id.textViewTitle);
		for (int i = 0; i < states.size(); i++) {
			shown.add(((TextView) states.get(i)).getText() + " " + ((TextView) titles.get(i)).getText());
		}
		return shown;
	}

	/**
	 * The form fields live inside content(), but its confirm button is looked up on the whole main
	 * activity.
	 */
	private void ask(String title, String text) throws Exception {
		((EditText) find(content(), R.id.editTextTitle)).setText(title);
		((EditText) find(content(), R.id.editTextContent)).setText(text);
		main.findViewById(R.id.imageButtonConfirm).performClick();
		loaded();
	}

	// --- reservations

	/** Pages the calendar to the day's month and taps the day; returns its tile. */
	private View openDay(CalendarDay date) throws Exception {
		// The calendar is the first child of lay_sub_top. setCurrentDate pages it to the date's
		// month, and idle lets that month's tiles be built before they are searched.
		MaterialCalendarView calendar = (MaterialCalendarView) ((ViewGroup) main.findViewById(R.id.lay_sub_top)).getChildAt(0);
		calendar.setCurrentDate(date);
		idle();
		// If no shown tile has this date, day returns null and the click below fails.
		View tile = day(calendar, date);
		tile.performClick();
		return tile;
	}

	/** The day's "free time" row opens the person and time screen. */
	private EBookReser2_1Activity freeTimes() {
		((View) findText(content(), "空き時間を見て予約する ＞").getParent()).performClick();
		// That row's click starts the person-and-time screen, which is built here visible so its
		// lists lay out.
		return Robolectric.buildActivity(EBookReser2_1Activity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
	}

	/** The day's tile of the month shown. */
	private static View day(View v, CalendarDay date) throws Exception {
		// A tile is matched by the simple class name DayView and read through reflection. Only
		// visible tiles count, so a hidden tile with the same date is skipped. A DayView with a
		// different date returns null without looking into its children.
		if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
			Method getDate = v.getClass().getMethod("getDate");
			getDate.setAccessible(true);
			return date.equals(getDate.invoke(v)) ? v : null;
		}
		// Depth-first: the first matching tile wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = day(((ViewGroup) v).getChildAt(i), date);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The colours of the dots under a day. */
	private static List<Integer> dots(View day) throws Exception {
		// The dot colour sits in DotSpan's private field "color", read by reflection. A label
		// without spans gives an empty list.
		List<Integer> colors = new ArrayList<Integer>();
		CharSequence label = ((TextView) day).getText();
		Field color = DotSpan.class.getDeclaredField("color");
		color.setAccessible(true);
		for (DotSpan dot : label instanceof Spanned ? ((Spanned) label).getSpans(0, label.length(), DotSpan.class) : new DotSpan[0]) {
			colors.add(color.getInt(dot));
		}
		return colors;
	}

	/** Picks the person in this row and waits for that person's booked slots. */
	private static ListView pick(EBookReser2_1Activity times, int row) throws Exception {
		ListView persons = (ListView) times.findViewById(R.id.listViewPersons);
		// The static result is cleared before the click, so the wait below passes only when this
		// person's booked times arrive, not a value left from an earlier pick.
		EBookReser2_1Activity.jsonArrayReservationTime = null;
		// getView builds a fresh row just to serve as the clicked view; the position and id
		// arguments select the item.
		persons.performItemClick(persons.getAdapter().getView(row, null, persons), row, 0);
		waitFor(() -> EBookReser2_1Activity.jsonArrayReservationTime != null);
		idle();
		return (ListView) times.findViewById(R.id.listViewTimes);
	}

	/** Books this slot on the person and time screen; both screens close, back on the calendar. */
	private void book(EBookReser2_1Activity times, ListView slots, int slot) throws Exception {
		// Tapping a slot asks for confirmation, and confirming starts the booking form from the
		// time screen.
		slots.performItemClick(slots.getAdapter().getView(slot, null, slots), slot, 0);
		clickPositive();
		Intent form = shadowOf(times).getNextStartedActivity();
		final EBookReser2_2Activity reser = Robolectric.buildActivity(EBookReser2_2Activity.class, form).setup().get();
		((EditText) reser.findViewById(R.id.editTextName)).setText("山田");
		((EditText) reser.findViewById(R.id.editTextTel)).setText("0300000000");
		reser.findViewById(R.id.buttonReservation).performClick();
		// The form closes itself once the booking has gone through.
		waitFor(() -> reser.isFinishing());
		// Main is handed the result for the request that opened the time screen, as though that
		// screen had closed with RESULT_CANCELED; loaded() then lets main refresh.
		shadowOf(main).receiveResult(times.getIntent(), Activity.RESULT_CANCELED, null);
		loaded();
	}

	private static boolean possible(ListView slots, int i) {
		// Child 0 of the row's animator means the slot can be booked; any other child means it
		// cannot. The row is built fresh from the adapter, so it need not be on screen.
		return ((ViewAnimator) slots.getAdapter().getView(i, null, slots).findViewById(R.id.viewAnimatorPossible)).getDisplayedChild() == 0;
	}

	private static String slot(ListView slots, int i) {
		return ((TextView) slots.getAdapter().getView(i, null, slots).findViewById(R.id.textViewTime)).getText().toString();
	}

	// --- survey (the rows on screen)

	private static List<String> questions(ListView list) {
		// The list's last child is the send row, so it is left out.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount() - 1; i++) {
			View row = list.getChildAt(i);
			shown.add(((TextView) row.findViewById(R.id.textViewTitle)).getText() + " " + ((TextView) row.findViewById(R.id.textViewRequired)).getText());
		}
		return shown;
	}

	private static void answer(ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.buttonAnswer).performClick();
	}

	private static void type(ListView list, int row, String text) {
		// The answer dialog's own view is the EditText itself, and the positive button saves the
		// text.
		answer(list, row);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		clickPositive();
	}

	private static void choose(ListView list, int row, int item) {
		answer(list, row);
		// A single choice is taken by the item click alone, with no positive button; idle lets the
		// answer show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Several items can be ticked, and only the positive button commits them.
	 */
	private static void tick(ListView list, int row, int... items) {
		answer(list, row);
		for (int item : items) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		clickPositive();
	}

	private static void send(ListView list) throws Exception {
		// The send button sits in the list's last child.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.buttonOk).performClick();
		idle();
	}

	// --- the app and its screens

	/** Starts the app from its launcher and follows it to the main screen with its first screen drawn. */
	private void launch() throws Exception {
		// An explicit launcher intent for EBookEnterpr, the loading screen.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), EBookEnterpr.class);
		final EBookEnterpr loading = Robolectric.buildActivity(EBookEnterpr.class, launcher).setup().get();
		final Intent[] next = new Intent[1];
		// A one-element array lets the lambda hand the captured intent out; the wait ends when the
		// loading screen starts its next activity.
		waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		main = Robolectric.buildActivity(EBookMainTop.class, next[0]).setup().visible().get();
		// The main screen counts as drawn once its library top menu is shown.
		waitFor(() -> main.findViewById(R.id.rel_Lib_top_menu).isShown());
		idle();
	}

	/** Opens the side menu ("more") and taps the item with this label. */
	private void sideMenu(String label) throws Exception {
		touchSideMenu(main, label);
		loaded();
	}

	private View content() {
		return main.findViewById(R.id.lay_enterprise_content);
	}

	private static View find(View v, int id) {
		// Returns the first depth-first match and fails the test if there is none.
		List<View> found = all(v, id);
		assertFalse(found.isEmpty());
		return found.get(0);
	}

	private static List<View> all(View v, int id) {
		// Pre-order: v itself first, then its children from left to right, recursively.
		List<View> found = new ArrayList<View>();
		if (v.getId() == id) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) v).getChildAt(i), id));
		}
		return found;
	}

	private static String message() {
		// String.valueOf turns a missing message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		AppTestSupport.waitFor(done, false, "timed out");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}
}
