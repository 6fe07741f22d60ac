/*
 * Runs from a repeating alarm about once a minute and raises location-based notices. Each run
 * requests a location, then walks the access-content JSON array. It notifies for a content when
 * that content is not yet marked for today, the current date-time string sorts before its end
 * date, the device is within its push range and the current hour lies in its hour window. Two
 * SharedPreferences files hold the state: "accessGPS" keeps a per-day marker for each content
 * index, and "pref" keeps the set of indexes that met all conditions. setRepeating schedules the
 * alarm.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil.RunnableWithLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookRepeatReceiver extends BroadcastReceiver {

  private static final String TAG = "EBookRepeatReceiver";

  /**
   * Key in the "pref" file for the set of content indexes that passed every check on the latest
   * run.
   */
  private static final String KEY_CURRENT_ACCESS_CONTENT_INDEX_SET =
      "currentAccessContentIndexSet";

  /**
   * The boot broadcast goes to onBootCompleted; every other intent, including the alarm's own,
   * runs a check.
   */
  public void onReceive(final Context CONTEXT, final Intent INTENT) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(INTENT.getAction())) {
      onBootCompleted();
    } else {
      onRepeat();
    }
  }

  /**
   * Worked example: at 125,400 ms, 125400 / 60000 = 2, plus 1 gives 3, and times 60000 gives
   * 180,000 ms, the start of the next whole minute. Each call uses the same request code and
   * intent, so it matches the same PendingIntent and replaces the earlier alarm instead of adding
   * another. RTC alarms do not wake a sleeping device, and the system may shift inexact repeats.
   */
  public static void setRepeating(final Context CONTEXT) {
    final AlarmManager ALARM_MANAGER =
        (AlarmManager) CONTEXT.getSystemService(Context.ALARM_SERVICE);

    final long TIME_MILLIS = (System.currentTimeMillis() / 60000 + 1) * 60000;// 次の分の頭に設定
    final long INTERVAL_MILLIS = 60000;

    ALARM_MANAGER.setInexactRepeating(AlarmManager.RTC, TIME_MILLIS, INTERVAL_MILLIS,
        PendingIntent.getBroadcast(CONTEXT, 0, new Intent(CONTEXT, EBookRepeatReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * Returns an empty set when nothing is stored.
   */
  public static Set<String> getCurrentAccessContentIndexSet(final Context CONTEXT) {
    return CONTEXT.getSharedPreferences("pref", Context.MODE_PRIVATE).getStringSet(
        KEY_CURRENT_ACCESS_CONTENT_INDEX_SET, new HashSet<String>());
  }

  /**
   * apply writes in the background and gives the caller no result.
   */
  public static void setCurrentAccessContentIndexSet(final Context CONTEXT,
      final Set<String> CURRENT_ACCESS_CONTENT_INDEX_SET) {
    CONTEXT.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        .putStringSet(KEY_CURRENT_ACCESS_CONTENT_INDEX_SET, CURRENT_ACCESS_CONTENT_INDEX_SET)
        .apply();
  }

  /**
   * This static method gets no context argument, so it uses the application instance as its
   * context.
   */
  private static void onRepeat() {
    final Context CONTEXT = EBookApplication.getInstance();

    EBookUtil.requestLocation(CONTEXT, new RunnableWithLocation() {

      public void run(final Location LATEST_LOCATION) {
        final Set<String> CURRENT_ACCESS_CONTENT_INDEX_SET =
            getCurrentAccessContentIndexSet(CONTEXT);

        // Compared as a plain string against each end_date, so both must use a format whose text
        // order matches time order.
        final String CURRENT_DATE_TIME_STRING = EBookUtil.getCurrentDateTimeString();

        final JSONArray JSON_ARRAY_ACCESS_CONTENT =
            EBookMainTop.getJsonArrayAccessContent(CONTEXT);
        final int JSON_ARRAY_ACCESS_CONTENT_LENGTH = JSON_ARRAY_ACCESS_CONTENT.length();

        for (int i = 0; i < JSON_ARRAY_ACCESS_CONTENT_LENGTH; ++i) {
          // Defaults stay if the JSON parse fails part way; a content with no endDate is skipped.
          String index = null;
          double pushRange = 0;
          final Location CONTENT_ACCESS_LOCATION = new Location("");
          String pushMessage = null;
          String endDate = null;
          String s_time = null;
          String e_time = null;

          try {
            final JSONObject CONTENT_ACCESS = JSON_ARRAY_ACCESS_CONTENT.getJSONObject(i);

            index = CONTENT_ACCESS.getString("index");

            pushRange = CONTENT_ACCESS.getDouble("push_range");

            // address_x is read as the latitude and address_y as the longitude.
            CONTENT_ACCESS_LOCATION.setLatitude(CONTENT_ACCESS.getDouble("address_x"));
            CONTENT_ACCESS_LOCATION.setLongitude(CONTENT_ACCESS.getDouble("address_y"));
            CONTENT_ACCESS_LOCATION
                .setAltitude(LATEST_LOCATION.getAltitude());

            pushMessage = CONTENT_ACCESS.getString("push_message");

            endDate = CONTENT_ACCESS.getString("end_date");

            s_time = CONTENT_ACCESS.getString("s_time");
            e_time = CONTENT_ACCESS.getString("e_time");
          } catch (final JSONException JE) {
            EBookUtil.LogE(TAG, "error " + JE.getMessage());
            // end_date is read before s_time and e_time, so a content missing only the hour fields
            // is still checked, using the defaults below.
            if (endDate == null) {
              continue;
            }
          }
          final int CURRENT_TIME = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
          // A missing start hour defaults to 0 and a missing end hour defaults to 23.
          if(s_time == null) {
            s_time = "0";
          }
          if(e_time == null) {
            e_time = "23";
          }
          // A non-integer hour throws NumberFormatException.
          final int S_TIME = Integer.parseInt(s_time);
          final int E_TIME = Integer.parseInt(e_time);

          // The key is the day as month, day and two-digit year, then an underscore and the index,
          // so each content is notified at most once per calendar day.
          final String DATE_STRING =
              DateFormat.format("MMddyy", System.currentTimeMillis()).toString();
          final String KEY_ACCESS = DATE_STRING + "_" + index;

          final SharedPreferences PREF = CONTEXT.getSharedPreferences("accessGPS", Context.MODE_PRIVATE);
          final String PREF_STATUS = PREF.getString(KEY_ACCESS, "no");

          // distanceTo returns meters, so pushRange is in meters. The hour bounds are inclusive,
          // so s_time 9 and e_time 17 allow 9:00 through 17:59.
          if (PREF_STATUS.equals("no")
              && CURRENT_DATE_TIME_STRING.compareTo(endDate) < 0
              && LATEST_LOCATION.distanceTo(CONTENT_ACCESS_LOCATION) < pushRange
              && CURRENT_TIME >= S_TIME && CURRENT_TIME <= E_TIME) {
              // add returns false when the index is already in the set from an earlier run, so no
              // second notice is shown in that case.
              if (CURRENT_ACCESS_CONTENT_INDEX_SET.add(index)) {
                final SharedPreferences.Editor editor = PREF.edit();
                editor.putString(KEY_ACCESS, "yes");
                // commit writes synchronously, so today's marker is stored before the notice is
                // shown.
                editor.commit();

                EBookUtil.showNotification(CONTEXT, null,
                        CONTEXT.getString(R.string.app_name), pushMessage, false);
                EBookUtil.showGlobalDialog(CONTEXT, null, pushMessage);
              }
          } else {
            // Any failed condition removes the index, including the today marker itself: after a
            // notice, the next run sees "yes" and drops the index again.
            CURRENT_ACCESS_CONTENT_INDEX_SET.remove(index);
          }
        }

        // The set is written back once, after every content has been checked.
        setCurrentAccessContentIndexSet(CONTEXT, CURRENT_ACCESS_CONTENT_INDEX_SET);
      }
    });
  }

  private static void onBootCompleted() {

  }
}
