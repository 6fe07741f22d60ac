/*
 * Runs a reservation screen with two lists: persons in charge, and half-hour time slots for the
 * date chosen earlier, which is held in EnterpriseUtil. The constructor loads the person names and
 * the per-weekday hours from the shared enterprise data, and onCreate binds both lists. Choosing a
 * person, and every resume, runs a getReservationTime task for that person and date. On success,
 * reshowTimes collects the booked start times, rebuilds the slots through setTime and isReserved,
 * and refreshes the list. Tapping a free slot asks for confirmation and opens
 * EBookReser2_2Activity, while JSON read or task failures show a message and close the screen.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookReser2_1Activity extends EBookBaseLayoutActivity {
    private static final String TAG = "EBookReser2_1Activity";
    
    // The 担当者 of a reservation.
    public static final String PERSON_DEFAULT = "担当者未設定";
    /**
     * Names shown in the person list. When the data parses, index 0 holds PERSON_DEFAULT and the
     * names follow it. When parsing fails the array is empty, so the list shows nothing.
     */
    private String[] persons;
    
    // A half-hour slot in the time list.
    private static class ElementOfListViewTimes {
        /**
         * Hour printed in the slot label; both slots of one hour share it.
         */
        final int HOUR_OF_DAY;
        /**
         * 30 minutes
         */
        boolean harf;
        /**
         * False when the slot is booked or all-cancel applies. It picks the ViewAnimator child and
         * decides whether a tap opens the confirmation dialog.
         */
        boolean possible;
        /**
         * Slots built this way start as bookable.
         */
        ElementOfListViewTimes(int hourOfDay, boolean harf) {
            this(hourOfDay, harf, true);
        }
        ElementOfListViewTimes(int hourOfDay, boolean harf, boolean p) {
            HOUR_OF_DAY = hourOfDay;
            this.harf = harf;
            this.possible = p;
        }
    }
    /**
     * Holds two entries per hour from the start hour to the end hour inclusive: :00 at even
     * indexes, :30 at odd ones. setTime replaces the whole array, and the time adapter reads this
     * field on every call, so a new length shows up after notifyDataSetChanged.
     */
    private ElementOfListViewTimes[] times;

    /**
     * A value of -1 means nothing is selected. getReservationTime and onItemTimeClick test for
     * this before indexing persons.
     */
    private int selectedPersonPosition;
    private int selectedTimePosition;
    /**
     * Rows last highlighted, kept so the next click can reset their background. setViewBackground
     * ignores null, so the first click needs no check.
     */
    private View selectedViewPerson;
    private View selectedViewTime;

    // State and start date of the response of the acquired予約時間.
    public static JSONArray jsonArrayReservationTime;
    
    // Hours and minutes already reserved.
    List<Integer> impossibleHourOfDays;
    /**
     * Runs parallel to impossibleHourOfDays: entry j of both lists comes from the same reservation
     * entry.
     */
    List<Integer> impossibleMinute;
    /**
     * Set when any reservation entry has state "0"; setTime then marks every slot unavailable.
     * getReservationTime clears it before each request.
     */
    Boolean ALLCANCEL;

    /**
     * Per-weekday hours in the same seven-entry, Monday-first format as the company data.
     * reshowTimes uses it instead of the company data when isReservationPersonTime is true.
     */
    public static JSONArray jsonArrayReservationPersonTime;
    public static Boolean isReservationPersonTime;
    
    /**
     * Runs before onCreate, so it only fills data. On a JSON failure it posts onBackPressed on a
     * Handler bound to the constructing thread's looper, half a second later.
     */
    public EBookReser2_1Activity() {
        try {
            // Entry 2 of the enterprise data list is read as a JSON array of person name strings.
            JSONArray persons_date = new JSONArray((((DataBase) (EBookData.getIns()).getEnterDataList().get(2)).getData()));
            if (persons_date.length() > 0) {
                persons = new String[persons_date.length() + 1];
                persons[0] = PERSON_DEFAULT;
                for (int i = 0; i < persons_date.length(); i++) {
                    persons[i + 1] = persons_date.getString(i);
                }
            } else {
                persons = new String[1];
                persons[0] = PERSON_DEFAULT;
            }

        } catch (JSONException e) {
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            // An empty array keeps the person adapter's getCount at zero instead of failing on
            // null.
            persons = new String[0];
            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 500);
        }
        selectedPersonPosition = -1;
        
        impossibleHourOfDays = new ArrayList<>();
        impossibleMinute = new ArrayList<>();
        ALLCANCEL = false;
        try {

            // Entry 1 holds the seven weekday hour strings. Here the booked lists are empty and
            // ALLCANCEL is false, so every slot starts as bookable.
            JSONArray time_date = new JSONArray((((DataBase) (EBookData.getIns()).getEnterDataList().get(1)).getData()));
            setTime(time_date);
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty slot array lets showTimes bind safely while the screen is closing.
            times = new ElementOfListViewTimes[0];
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 500);
        }
        selectedTimePosition = -1;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_reser2_1);
        
        // Both lists are bound here. getReservationTime, which onResume calls next, returns early
        // until a person is tapped.
        setViews();
        
    }
    
    private void setViews() {
        setViewsForTheme(R.string.reser2_reservation_free_time);
        
        ((TextView) findViewById(R.id.textViewSelectedDate))
                .setText(EnterpriseUtil.selectedReser2_0CalendarDateString);
        
        showPersons();

        
        showTimes();
    }

    /**
     * Null is skipped because the remembered row may not exist yet.
     */
    private void setViewBackground(View view, boolean pressed) {
        if (view != null) {
            view.setBackgroundColor(EBookUtil.getColor(view.getContext(),
                                                       pressed ? R.color.item_pressed
                                                               : R.color.item_normal));
        }
    }
    
    private void showPersons() {
        ListView listView = (ListView) findViewById(R.id.listViewPersons);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return persons.length;
            }
            
            @Override
            public Object getItem(int position) {
                return null;
            }
            
            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_reser2_1_person,
                                                              parent, false);
                }
                
                ((TextView) convertView.findViewById(R.id.textView)).setText(persons[position]);

                // Rows are recycled while scrolling. Re-checking the position keeps the highlight
                // on the selected person and moves selectedViewPerson to the view now showing it.
                if (selectedPersonPosition == position) {
                    selectedViewPerson = convertView;
                    setViewBackground(convertView, true);
                } else {
                    setViewBackground(convertView, false);
                }
                
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clears the previous row first, so only one person is highlighted at a time.
                setViewBackground(selectedViewPerson, false);
                selectedPersonPosition = position;
                selectedViewPerson = view;
                setViewBackground(view, true);

                onItemPersonClick();
            }
        });
    }
    
    private void onItemPersonClick() {
        getReservationTime();
    }

    /**
     * Get 予約済み時間.
     */
    private void getReservationTime() {
        // With no person chosen, no request is sent; this covers the onResume call before the
        // first selection.
        if (selectedPersonPosition < 0) {
            return;
        }
        ALLCANCEL = false;
        // Sends the date at midnight, for example the selected date followed by " 00:00:00", plus
        // the person's name. Choosing index 0 sends PERSON_DEFAULT itself as the name.
        new JsonEnterpriseTask(this, null,
                "getReservationTime", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                // A null failure means success, after which the static reservation array is read
                // by reshowTimes.
                if (failureContent == null) {
                    reshowTimes();
                } else {
                    switch (failureContent) {
                        default:
                            Toast.makeText(EBookReser2_1Activity.this,
                                           R.string.msg_get_company_fail, Toast.LENGTH_SHORT)
                                 .show();
                            onBackPressed();
                            break;
                    }
                }
            }
        }).execute(EnterpriseUtil.selectedReser2_0CalendarDateString + " 00:00:00",
                   persons[selectedPersonPosition]);
    }

    /**
     * Marks the acquired 予約済み時間 as not possible and refreshes the time list.
     */
    private void reshowTimes() {
        // Both lists are rebuilt from the latest response, so slots booked earlier but since
        // released become free again.
        impossibleHourOfDays.clear();
        impossibleMinute.clear();

        for (int i = 0, N = jsonArrayReservationTime.length(); i < N; i++) {
            try {
                JSONObject item = jsonArrayReservationTime.getJSONObject(i);
                // State 3 is skipped.
                if (item.getString("state").equals("3")) {
                    continue;
                }
                // 全てキャンセルFlag
                if (item.getString("state").equals("0")) {
                    // A state "0" entry still adds its own start time below. ALLCANCEL then
                    // overrides every slot anyway.
                    ALLCANCEL = true;
                }
                Calendar calendar = Calendar.getInstance();
                // Only the start time counts: each entry blocks at most the one slot that its
                // start hour and minute select.
                calendar.setTime(EBookUtil.parseFromDateTimeString(item.getString("start")));
                // Beginning hour
                int startHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                // Minute
                int minute = calendar.get(Calendar.MINUTE);
                impossibleHourOfDays.add(startHourOfDay);
                impossibleMinute.add(minute);
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                Toast.makeText(EBookReser2_1Activity.this, R.string.msg_get_company_fail,
                               Toast.LENGTH_SHORT).show();
                // On a bad entry the screen closes and the list is not refreshed; entries
                // collected so far stay in the lists.
                onBackPressed();
                return;
            }
        }
        
        try {
            // Chooses the person-specific hours when they are flagged, otherwise the company hours
            // from entry 1.
            if(isReservationPersonTime){
                setTime(jsonArrayReservationPersonTime);
            }else{
                JSONArray time_date = new JSONArray((((DataBase) (EBookData.getIns()).getEnterDataList().get(1)).getData()));
                setTime(time_date);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 500);
        }
        
        // The time adapter reads times and the possible flags directly, so this redraws the rows
        // from the array that setTime just built.
        BaseAdapter adapter = (BaseAdapter) ((ListView) findViewById(R.id.listViewTimes))
                .getAdapter();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Builds times for the selected date. It takes that weekday's entry from the seven-entry
     * array, indexed from Monday at 0 to Sunday at 6, and splits it into a start hour and an end
     * hour. On a JSON read failure it uses 9 to 18 and schedules a close.
     */
    private void setTime(JSONArray timeJsonArray) {
        int startHour, endHour;
        String baseString = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(EBookUtil.parseFromDateString(EnterpriseUtil.selectedReser2_0CalendarDateString));
            // Calendar numbers Sunday as 1, so Sunday maps to the last array entry, 6, and Monday
            // to entry 0.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    baseString = timeJsonArray.getString(6);
                    break;
                case Calendar.MONDAY:
                    baseString = timeJsonArray.getString(0);
                    break;
                case Calendar.TUESDAY:
                    baseString = timeJsonArray.getString(1);
                    break;
                case Calendar.WEDNESDAY:
                    baseString = timeJsonArray.getString(2);
                    break;
                case Calendar.THURSDAY:
                    baseString = timeJsonArray.getString(3);
                    break;
                case Calendar.FRIDAY:
                    baseString = timeJsonArray.getString(4);
                    break;
                case Calendar.SATURDAY:
                    baseString = timeJsonArray.getString(5);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (JSONException e) {
            // fall back to the default hours
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 500);
            // The "disable" value also reaches this path straight from the data, and both cases
            // give hours 9 to 18. For 9 to 18, times holds (18 - 9 + 1) * 2 = 20 slots, running
            // from 09:00 to 18:30.
            baseString = "disable";
        }
        if (baseString.equals("disable")) {
            startHour = 9;
            endHour = 18;
        } else {
            // The regex matches the literal "@|@|". For example, "10@|@|17" gives startHour 10 and
            // endHour 17.
            String strings[] = baseString.split("@[|]@[|]");
            startHour = Integer.parseInt(strings[0]);
            endHour = Integer.parseInt(strings[1]);
        }
        
        // two entries per hour: :00 and :30
        times = new ElementOfListViewTimes[(endHour - startHour + 1) * 2];
        // i rises with hour, so hour - startHour + i equals 2 * (hour - startHour). For startHour
        // 9, hour 11 puts 11:00 at index 4 and 11:30 at index 5.
        int i = 0;
        for (int hour = startHour; hour <= endHour; hour++, i++) {
            // 正時を追加し
            if (ALLCANCEL) { // 全てキャンセル
                times[hour - startHour + i] = new ElementOfListViewTimes(hour, false);
                times[hour - startHour + i].possible = false;
                times[hour - startHour + i + 1] = new ElementOfListViewTimes(hour, true);
                times[hour - startHour + i + 1].possible = false;
            } else {
                // Each slot is checked against every reserved entry, so the order of the response
                // and entries outside the slot range do not affect the other slots.
                if (isReserved(hour, false)) {
                    times[hour - startHour + i] = new ElementOfListViewTimes(hour, false);
                    times[hour - startHour + i].possible = false;
                } else {
                    times[hour - startHour + i] = new ElementOfListViewTimes(hour, false);
                }

                if (isReserved(hour, true)) {
                    times[hour - startHour + i + 1] = new ElementOfListViewTimes(hour, true);
                    times[hour - startHour + i + 1].possible = false;
                } else {
                    times[hour - startHour + i + 1] = new ElementOfListViewTimes(hour, true);
                }
            }
        }
    }
    
    /**
     * Tests whether any collected reservation starts in the given hour and falls in that half.
     * Minute 0 counts for the :00 slot and minutes of 2 or more for the :30 slot. For example, a
     * start at 10:15 blocks 10:30, not 10:00.
     */
    private boolean isReserved(int hour, boolean harf) {
        for (int j = 0; j < impossibleHourOfDays.size(); j++) {
            int m = impossibleMinute.get(j);
            // Comparing an Integer from the list with an int unboxes the Integer, so values
            // compare as numbers.
            if (impossibleHourOfDays.get(j) == hour && (harf ? m > 1 : m < 1)) {
                return true;
            }
        }
        return false;
    }

    private void showTimes() {
        ListView listView = (ListView) findViewById(R.id.listViewTimes);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // This reads the field, not a captured array, so the count follows whichever array
                // setTime built last.
                return times.length;
            }
            
            @Override
            public Object getItem(int position) {
                return null;
            }
            
            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_reser2_1_time, parent,
                                                              false);
                }
                
                // harf picks the ":30" label, so slot 9 with harf true reads "09:30".
                if (times[position].harf) {
                    ((TextView) convertView.findViewById(R.id.textViewTime))
                            .setText(String
                                     .format(Locale.getDefault(), "%02d:30", times[position].HOUR_OF_DAY));
                } else {
                    ((TextView) convertView.findViewById(R.id.textViewTime))
                            .setText(String
                                     .format(Locale.getDefault(), "%02d:00", times[position].HOUR_OF_DAY));
                }
                ((ViewAnimator) convertView.findViewById(R.id.viewAnimatorPossible))
                        .setDisplayedChild(times[position].possible ? 0 : 1);
                
                // Same recycling rule as the person list: the highlight follows the position, not
                // the view.
                if (selectedTimePosition == position) {
                    selectedViewTime = convertView;
                    setViewBackground(convertView, true);
                } else {
                    setViewBackground(convertView, false);
                }
                
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The highlight moves even to a booked slot; only the dialog is withheld.
                setViewBackground(selectedViewTime, false);
                selectedTimePosition = position;
                selectedViewTime = view;
                setViewBackground(view, true);

                onItemTimeClick();
            }
        });
    }

    private void onItemTimeClick() {
        // A person must be chosen first, because the booked slots depend on that person and the
        // dialog passes their name on.
        if (selectedPersonPosition < 0) {
            Toast.makeText(this, R.string.reser2_please_select_the_person, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Booked or all-cancel slots do nothing beyond the highlight.
        if (times[selectedTimePosition].possible) {
            showDialog();
        }
    }

    private void showDialog() {
        // For example, slot 14 with harf true gives the selected date followed by " 14:30:00". The
        // same string appears in the dialog message and is passed to the next screen.
        int minute = times[selectedTimePosition].harf ? 30 : 0;
        final String SELECTED_DATE_TIME = EnterpriseUtil.selectedReser2_0CalendarDateString
                                          + String.format(Locale.getDefault(), " %02d:%02d:00",
                                                          times[selectedTimePosition].HOUR_OF_DAY,
                                                          minute);

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The person is read when the button is pressed, not when the dialog opens. This
                // shows the current selection.
                startActivity(new Intent(EBookReser2_1Activity.this, EBookReser2_2Activity.class)
                                      .putExtra("selectedDateTime", SELECTED_DATE_TIME)
                                      .putExtra("selectedPerson",
                                                persons[selectedPersonPosition]));
            }
        };
        
        // A null negative listener just dismisses the dialog and keeps both selections.
        new AlertDialog.Builder(this).setTitle(R.string.reser2_request_for_reservation)
                                     .setMessage(getString(R.string.reser2_do_you_make_a_reservation_at_s,
                                                           SELECTED_DATE_TIME))
                                     .setPositiveButton(R.string.reser2_yes, positiveListener)
                                     .setNegativeButton(R.string.reser2_cancel, null)
                                     .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the booked times whenever the screen returns, such as after going back from
        // EBookReser2_2Activity.
        getReservationTime();
    }
}
