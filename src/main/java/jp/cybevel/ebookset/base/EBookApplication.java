/*
 * Holds the process-wide Application instance and tracks activity state in static fields:
 * activities report resume, pause and destroy here, and a list keeps them ordered from least to
 * most recently resumed, so the first entry is the bottom and the last is the top. onCreate stores
 * the instance, registers the app with the Facebook SDK and calls
 * EBookRepeatReceiver.setRepeating. Helper methods also style a screen's top bar from
 * EBookEnterpr.themeColor and set its title.
 */
package jp.cybevel.ebookset.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookRepeatReceiver;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookApplication extends Application {

	private static EBookApplication instance;

	/**
	 * Null until onCreate has run.
	 */
	public static EBookApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first, so getInstance already works for code reached later in onCreate.
		instance = this;

		// Initialize the SDK before executing any other operations
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		EBookRepeatReceiver.setRepeating(this);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		EBookUtil.onLowMemory();
	}

	/**
	 * Ordered from least to most recently resumed; activityCount mirrors its size.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	private static int activityCount = 0;

	/**
	 * True between a resume and the next pause of any activity; it is not tied to one particular
	 * activity.
	 */
	private static boolean topActivityResume = false;

	static void onResumeActivity(Activity activity) {

		// A failed remove means the activity is new, so only then is the count raised. Either way
		// it is re-added at the end, which makes it the top. Example: resume A, resume B, resume A
		// gives [B, A] with count 2.
		if (!activityList.remove(activity)) {
			activityCount++;
		}
		activityList.add(activity);

		topActivityResume = true;
	}

	static void onPauseActivity(Activity activity) {
		topActivityResume = false;
	}

	static void onDestroyActivity(Activity activity) {
		// Decrements only when the activity was in the list, so the count stays equal to the list
		// size even if destroy arrives without a prior resume.
		if (activityList.remove(activity)) {
			activityCount--;
		}
	}

	private static void setViewsForThemeActivity(Activity activity) {

		View layoutTop = activity.findViewById(R.id.layoutTop);
		TextView textViewTitle = (TextView) activity.findViewById(R.id.textViewTitle);
		View buttonBack = activity.findViewById(R.id.buttonBack);

		// For any colour but base, the layout must contain layoutTop, and for white also
		// textViewTitle and buttonBack, or the calls below throw NullPointerException. A null
		// themeColor makes the String switch throw NullPointerException.
		switch (EBookEnterpr.themeColor) {

		// base keeps the layout's own look.
		case "base":
			break;
		case "walnut":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
			break;
		case "green":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
			break;
		case "blue":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
			break;
		case "pink":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			break;
		// Only white also changes the title text and the back button, both to dark versions.
		case "white":
			layoutTop.setBackgroundColor(Color.parseColor("#ffffff"));
			textViewTitle.setTextColor(Color.BLACK);
			buttonBack.setBackgroundResource(R.drawable.viewer_btn_back_black);
			break;
		case "ivory":
			layoutTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
			break;
		case "skyblue":
			layoutTop.setBackgroundColor(Color.parseColor("#47C4F0"));
			break;
		case "orange":
			layoutTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
			break;
		case "black":
			layoutTop.setBackgroundColor(Color.BLACK);
			break;
		// Any colour name not listed above is rejected.
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Sets the title text and then applies the theme; the int overload below differs only in where
	 * the text comes from.
	 */
	static void setViewsForThemeActivity(Activity activity, CharSequence title) {
		TextView textViewTitle = (TextView) activity.findViewById(R.id.textViewTitle);
		textViewTitle.setText(title);

		setViewsForThemeActivity(activity);
	}

	static void setViewsForThemeActivity(Activity activity, int resId) {
		TextView textViewTitle = (TextView) activity.findViewById(R.id.textViewTitle);
		textViewTitle.setText(resId);

		setViewsForThemeActivity(activity);
	}

	/**
	 * The view argument is unused; this only runs the activity's normal back handling.
	 */
	static void onClickButtonBackActivity(Activity activity, View view) {
		activity.onBackPressed();
	}

	/**
	 * Returns a new array in bottom-to-top order.
	 */
	public static Activity[] getActivities() {
		return activityList.toArray(new Activity[0]);
	}

	public static Activity getBottomActivity() {
		return activityCount > 0 ? activityList.get(0) : null;
	}

	/**
	 * Uses the count rather than the list size; the two stay equal because both change together.
	 */
	public static Activity getTopActivity() {
		return activityCount > 0 ? activityList.get(activityCount - 1) : null;
	}

	public static int getActivityCount() {
		return activityCount;
	}

	public static boolean isTopActivityResume() {
		return topActivityResume;
	}

}
