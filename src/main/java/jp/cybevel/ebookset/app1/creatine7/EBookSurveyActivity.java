/*
 * Shows a server-supplied survey as a list of question rows followed by one send row, collects
 * answers through dialogs and posts them back. onCreate hides the layout and calls getSurvey. On
 * success, showSurvey builds the list, each row is bound by ElementOfListViewContents.setToView,
 * and the send button runs onClickButtonOk. That method checks required rows, builds a JSON array,
 * caches each answer and calls updateSurvey. Leaving always goes through onBackPressed, which may
 * block with a dialog and otherwise sends one insertFcmUser request, guarded by needInsert, before
 * finishing.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookSurveyActivity extends EBookBaseLayoutActivity {
    /**
     * Intent extra read in onCreate; when true, onBackPressed skips the required-answer and
     * not-yet-sent checks, so the screen can be left at any time.
     */
    public static final String KEY_IS_ONLY = "isOnly";
    /**
     * Keys in this activity's own preferences (getPreferences(0) is private mode), holding the
     * last saved uptime and the set of answered content ids.
     */
    private static final String KEY_SURVEY_UPTIME =
        "surveyUptime";
    private static final String KEY_SURVEY_CONTENT_SET =
        "surveyContentSet";

    private static final String TAG = "EBookSurveyActivity";

    /**
     * Heading put into TextViewMainTitle by showSurvey.
     */
    public String Surveytitle = "お得な情報をいち早くお送りいたします!";
    /**
     * Question rows read by checkRequired, the list adapter, onClickButtonOk and
     * onSuccessUpdateSurvey; the getSurvey success callback reads its length, so it must be
     * non-null by then.
     */
    public ElementOfListViewContents[] elements;
    /**
     * Stored through setSurveyUptime only after a successful update in which every row needing an
     * answer has a selection.
     */
    public int uptime;
    public boolean isOnly = false;
    /**
     * True while a fetched survey is shown and not yet sent; while set, onBackPressed (with isOnly
     * false) shows a dialog instead of leaving.
     */
    public boolean isCheck = false;
    /**
     * While true, onBackPressed first sends insertFcmUser and only finishes on the re-entry made
     * by its callback; a successful update clears it so the next back press finishes directly.
     */
    private boolean needInsert = true;

    private View layout;

    public int getSurveyUptime() {
        // Returns -1 when nothing has been stored yet.
        return getPreferences(0).getInt(KEY_SURVEY_UPTIME, -1);
    }
    public void setSurveyUptime(int v) {
        getPreferences(0).edit().putInt(KEY_SURVEY_UPTIME, v).apply();
    }
    public Set<String> getSurveyContentSet() {
        // Returns a new empty set when the key is absent.
        return getPreferences(0).getStringSet(
            KEY_SURVEY_CONTENT_SET, new HashSet<String>());
    }
    public void setSurveyContentSet(Set<String> v) {
        getPreferences(0).edit().putStringSet(KEY_SURVEY_CONTENT_SET, v).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        layout = findViewById(R.id.layout);
        // Kept hidden while loading; only the getSurvey success path with at least one element
        // makes it visible.
        layout.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        // A missing boolean extra reads as false, so the full back-press checks apply.
        isOnly = extras.getBoolean(KEY_IS_ONLY);

        getSurvey();
    }
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // orientation requests are ignored on API 26
        if (Build.VERSION.SDK_INT != 26) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
    private void getSurvey() {
        // Runs the "getSurvey" request; in the callback a null failure content means success.
        new JsonEnterpriseTask(
            EBookSurveyActivity.this, null, "getSurvey", null,
            new JsonEnterpriseTask.RunnableOnPostExecute() {
                @Override
                public void run(JsonEnterpriseTask.FAILURE_CONTENT fc) {
                    if (fc == null) { // success
                        // An empty survey clears isCheck and leaves; with no rows checkRequired
                        // returns false, so onBackPressed goes straight on to the insert step.
                        if (elements.length > 0) {
                            isCheck = true;
                            layout.setVisibility(View.VISIBLE);
                            setViewsForTheme(R.string.survey);
                            showSurvey();
                        } else {
                            isCheck = false;
                            onBackPressed();
                        }
                    } else { // fail
                        // On failure a toast is shown through the main screen and the activity
                        // leaves the same way as for an empty survey.
                        EBookCommonData.getEBookMain().showToast(
                            R.string.msg_get_company_fail);
                        isCheck = false;
                        onBackPressed();
                    }
                }
            }).execute();
    }
    /**
     * Returns true when any row with REQUREID "1" still has an empty answer, e.g. a required row
     * with answer "" gives true; an empty elements array gives false.
     */
    public boolean checkRequired() {
        for( ElementOfListViewContents element : elements){
            if( element.REQUREID.equals("1")){
                if(element.answer.isEmpty() || element.answer.equals("")){
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        //必須に所があったら必ず選択して送信にクリックしてください。のダイアログが表示して.
        // ユーザーは選択しない前に、バックキー・戻る矢印をタップした場合も.
        if(isOnly == false) {
            // The required check comes first so its more specific message is shown instead of the
            // generic request to press send.
            if (checkRequired()) {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("「必須」は必ず選択して送信ボタンをクリックしてください。")
                        .show();
                return;
            }
            // Reaching here means every required row is answered but the survey was not sent,
            // because only onClickButtonOk clears isCheck after a fetch.
            if (isCheck) {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("送信ボタンをクリックしてください。")
                        .show();
                return ;
            }
        }
        // Second pass: the insertFcmUser callback sets needInsert to false and calls this method
        // again, which then ends here with the real back action.
        if (!needInsert) {
            super.onBackPressed();
            return;
        }

        // The insertFcmUser result is ignored; the callback always clears the token-refresh flag
        // and needInsert, then re-enters onBackPressed so the activity finishes after the request
        // returns.
        new JsonEnterpriseTask(
            EBookSurveyActivity.this, null, "insertFcmUser", null,
            new JsonEnterpriseTask.RunnableOnPostExecute() {
                @Override
                public void run(JsonEnterpriseTask.FAILURE_CONTENT fc) {
                    // ユーザーFCMトークン保存JSONが失敗しても何もしない
                    EBookMainTop.isRefreshdFirebaseToken = false;
                    needInsert = false;
                    EBookSurveyActivity.this.onBackPressed();
                }
            }).execute();
    }
    /**
     * Fills in the heading and sets an adapter whose rows are the survey questions followed by one
     * extra row holding the send button.
     */
    private void showSurvey() {
        TextView tv = (TextView)findViewById(R.id.TextViewMainTitle);
        tv.setText(Surveytitle);

        // リストにアダプタをセット
        ListView listView = (ListView)findViewById(R.id.listViewContents);
        listView.setAdapter(new BaseAdapter(){
            @Override
            public int getCount() {
                // One row more than the elements: with 3 elements there are 4 rows, positions 0 to
                // 2 are questions and position 3 is the send row.
                return elements.length + 1;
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
                // Recycled views are reused; the item_survey root is a ViewAnimator whose child 0
                // is used for a question and child 1 for the send button.
                if( convertView == null ) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.item_survey, parent, false);
                }
                ViewAnimator va = (ViewAnimator)convertView;
                // Both branches set the displayed child because a recycled view may come from the
                // other kind of row.
                if( position < elements.length ) {
                    va.setDisplayedChild(0);
                    elements[position].setToView(convertView);
                } else {
                    va.setDisplayedChild(1);
                    // The click listener is set again on each bind, which is harmless because it
                    // always calls the same method.
                    convertView.findViewById(R.id.buttonOk).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { // Survey Activity【送信】Button
                                onClickButtonOk();
                            }
                        });
                }
                return convertView;
            }
        });
    }
    @Override
    public void onClickButtonBack(View view) {
        // ボタンがタップされるたびに呼ばれる
        onBackPressed();
    }

    /**
     * Sends the survey: rejects it with a dialog if a required row is empty, otherwise builds one
     * JSON object per row (idx, title, item, answer), caches each answer locally and posts the
     * array through updateSurvey.
     */
    private void onClickButtonOk() {
        //アンケートとして保存すべきデータ.
        JSONArray surveyArray = new JSONArray();
        if(checkRequired()){
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("「必須」は必ず選択して送信ボタンをクリックしてください。")
                    .show();
            return;
        }
        int i;
        int len = elements.length;
        for(i=0; i<len; i++) {
            ElementOfListViewContents element = elements[i];
            //■■> IdxID.
            JSONObject idxObj = new JSONObject() ;
            try {
                idxObj.put("idx", element.IDX) ;
                //■■> Title.
                idxObj.put("title", element.TITLE) ;
                //■■> Item.
                idxObj.put("item", element.ITEM) ;
                //■■> Answer.
                idxObj.put("answer", element.answer) ;
            } catch (JSONException e) {
                // JSONException is rethrown as an unchecked exception, so a failed put stops the
                // send.
                throw new IllegalArgumentException(e.getMessage());
            }
            //アンケートとして保存すべきデータ.
            surveyArray.put(idxObj) ;

            // Each answer is cached in shared preferences before the server confirms the update,
            // so a failed request still keeps it for the next bind.
            element.setSurveyAnswer();
        }
        // Cleared before the request is sent, so back is allowed even if the update later fails.
        isCheck = false;
        String strSurveyJson = surveyArray.toString() ;
        updateSurvey(strSurveyJson) ;
    }

    private void updateSurvey(String json) {
        // Posts the answer JSON with the "updateSurvey" action; on failure only a toast is shown
        // and the screen stays open with the answers kept.
        new JsonEnterpriseTask(
            EBookSurveyActivity.this, null, "updateSurvey", json,
            new JsonEnterpriseTask.RunnableOnPostExecute() {
                @Override
                public void run(JsonEnterpriseTask.FAILURE_CONTENT fc) {
                    if (fc == null) { // success
                        onSuccessUpdateSurvey();
                    } else { // fail
                        EBookCommonData.getEBookMain().showToast(
                            R.string.msg_get_company_fail);
                    }
                }
            }).execute();
    }
    /**
     * Records which contents were answered: each row with NEED_ANSWER adds its SURVEY_CONTENT_ID
     * when checkedItem is at least 0, and uptime is stored only if no such row is unanswered. Both
     * shown constructors set NEED_ANSWER to false, so with those rows every row is skipped and
     * uptime is stored.
     */
    private void onSuccessUpdateSurvey() {
        Set<String> surveyContentSet = getSurveyContentSet();
        boolean isAllAnswered = true;
        for (ElementOfListViewContents element : elements) {
            if (!element.NEED_ANSWER) {
                continue;
            }
            if (element.checkedItem < 0) {
                isAllAnswered = false;
            } else {
                surveyContentSet.add(element.SURVEY_CONTENT_ID);
            }
        }
        if(isAllAnswered){
            setSurveyUptime(uptime);
        }
        setSurveyContentSet(surveyContentSet);
        // 正常に処理が終了しました
        new AlertDialog.Builder(EBookCommonData.getEBookMain())
                .setTitle(R.string.survey_success)
                .setMessage(R.string.survey_update_success)
                .show();
        // Cleared before onBackPressed so the call finishes at once without the insertFcmUser
        // request; isCheck was already cleared in onClickButtonOk.
        needInsert = false;
        onBackPressed();
    }
    /**
     * One survey question: fixed metadata from a JSON object or from EBookAddData, plus answer
     * state changed by the dialogs: answer as text, checkedItem for single choice and checkedItems
     * for multiple choice.
     */
    public static class ElementOfListViewContents {

        public final String IDX;
        public final String TITLE;
        public final String ITEM;
        public final String SURVEY_CONTENT_ID;
        public final boolean NEED_ANSWER;
        public final String[] ANSWERS;
        public final String MULTI;
        public String REQUREID;
        /**
         * Holds the typed text for text rows, the chosen option for single choice, or the chosen
         * options joined by "," for multiple choice.
         */
        public String answer;
        public boolean[] checkedItems;
        /**
         * Index into ANSWERS of the single-choice selection, or -1 when nothing is selected.
         */
        public int checkedItem;
        public final String ANSWER_TYPE;
        public String getSurveyAnswer() {
            // Cached answer stored in the "pref" file under SURVEY_CONTENT_ID + "_" + user id;
            // returns "" when nothing was stored, so the constructors never leave answer null
            // through this.
            return EBookApplication.getInstance().getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getString(SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid(), "");
        }
        public void setSurveyAnswer() {
            EBookApplication.getInstance().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString(SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid(), answer).apply();

            EBookUtil.LogI(TAG, "setSurveyItem() :"
                + (SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid())
                + " = " + answer);
        }

        /**
         * Builds a row from an item id using EBookAddData lookups; it is never required,
         * single-choice, of answer type "0", and its idx is fixed to "default".
         */
        public ElementOfListViewContents(String surveItemId) {
            this.IDX = "default";
            this.TITLE = EBookAddData.getValueOfTitle(surveItemId);
            this.ITEM = EBookAddData.getValueOfItem(surveItemId);
            this.ANSWERS = EBookAddData.getValuesOfAnswer(surveItemId);
            this.SURVEY_CONTENT_ID = surveItemId;
            this.NEED_ANSWER = false;
            this.REQUREID = "0";
            this.MULTI = "0";
            this.ANSWER_TYPE = "0";

            this.answer = getSurveyAnswer();
            this.checkedItem = -1;
        }

        public ElementOfListViewContents(JSONObject jo){
            try {
                this.IDX = jo.getString("idx");
                this.TITLE = jo.getString("title");
                this.ITEM = jo.getString("item");
                // Options are the item text split on "#", e.g. "Red#Blue#Green" gives three
                // options; String.split drops trailing empty strings.
                this.ANSWERS = this.ITEM.split("#");
                this.REQUREID = jo.getString("required");
                this.MULTI = jo.getString("multi");
                this.ANSWER_TYPE = jo.getString("answer_type");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            // The server idx doubles as the content id, so the answer cache key is idx + "_" +
            // user id.
            this.SURVEY_CONTENT_ID = this.IDX;
            this.NEED_ANSWER = false;

            this.answer = getSurveyAnswer();
            this.checkedItem = -1;
        }

        public void setRequiredValue(String str){
            this.REQUREID = str;
        }
        public void setToView(View v) {
            // Loads the cached answer only when none is held, so a value typed in a dialog but not
            // yet saved by sending is kept when the row is rebound.
            if (answer == null) answer = getSurveyAnswer();
            TextView tv = (TextView)(v.findViewById(R.id.textViewTitle));
            tv.setText(TITLE);
            // Only "1" marks a row as required (red label); any other value gets the blue
            // free-answer label.
            if(REQUREID.equals("1")){
                ((TextView) (v.findViewById(R.id.textViewRequired))).setText("「必須」");
                ((TextView)(v.findViewById(R.id.textViewRequired))).setTextColor(Color.RED);
            }
            else{
                ((TextView) (v.findViewById(R.id.textViewRequired))).setText("「自由」");
                ((TextView)(v.findViewById(R.id.textViewRequired))).setTextColor(Color.BLUE);
            }
            final Context context = v.getContext();
            // The content id "name" is tested before ANSWER_TYPE, so such a row always gets the
            // name text dialog; OK stores the typed text in answer and on the button, and cancel
            // leaves answer unchanged.
            if (SURVEY_CONTENT_ID.equals("name")) {
                String label = answer.isEmpty()
                    ? context.getString(R.string.survey_please_enter_your_name)
                    : answer;
                ((TextView)v.findViewById(R.id.buttonAnswer)).setText(label);
                v.findViewById(R.id.buttonAnswer).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) { // Name Button
                            final EditText editText = new EditText(v.getContext());

                            new AlertDialog.Builder(v.getContext())
                                .setTitle(TITLE)
                                .setMessage(context.getString(
                                    R.string.survey_please_enter_your_name))
                                .setView(editText)
                                .setPositiveButton(
                                    context.getString(R.string.survey_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty text is accepted here, which leaves a
                                            // required row counted as unanswered by checkRequired.
                                            answer = editText.getText().toString();
                                            ((TextView)v).setText(answer);
                                        }
                                    }
                                )
                                .setNegativeButton(
                                    context.getString(R.string.survey_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }
                                )
                                .show();
                        }
                    }
                );
            }
            else if (ANSWER_TYPE.equals("1")) {
                String label = answer.isEmpty()
                    ? context.getString(R.string.survey_please_enter_your_question)
                    : answer;
                ((TextView)v.findViewById(R.id.buttonAnswer)).setText(label);
                v.findViewById(R.id.buttonAnswer).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) { // question Button
                            final EditText editText = new EditText(v.getContext());

                            new AlertDialog.Builder(v.getContext())
                                .setTitle(TITLE)
                                .setMessage(context.getString(
                                    R.string.survey_please_enter_your_question))
                                .setView(editText)
                                .setPositiveButton(
                                    context.getString(R.string.survey_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            answer = editText.getText().toString();
                                            ((TextView)v).setText(answer);
                                        }
                                    }
                                )
                                .setNegativeButton(
                                    context.getString(R.string.survey_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }
                                )
                                .show();
                        }
                    }
                );
            }
            else {
                // For multiple choice, checkedItems is rebuilt from answer on every bind, e.g.
                // ANSWERS {"A","B","C"} and answer "A,C" give {true,false,true}.
                if( MULTI.equals("1") ){
                    if( answer.isEmpty() ){
                        checkedItems = new boolean[ANSWERS.length];
                        ((TextView)v.findViewById(R.id.buttonAnswer)).setText(context.getString(R.string.survey_select_please));
                    }else{
                        // Every stored part must match a choice exactly. If a part is not found,
                        // indexOf gives -1 and the part is skipped. A choice that itself contains
                        // "," is not ticked here.
                        String[] checkedValue =answer.split(",");
                        checkedItems = new boolean[ANSWERS.length];
                        for(int i =0; i<checkedValue.length; i++) {
                            int index = Arrays.asList(ANSWERS).indexOf(checkedValue[i]);
                            if (index >= 0) checkedItems[index] = true;
                        }
                        ((TextView)v.findViewById(R.id.buttonAnswer)).setText(answer);
                    }

                }
                else {
                    // For single choice, checkedItem is rebuilt from answer; a stored value that
                    // is not among ANSWERS gives -1 and the placeholder label.
                    if (answer.isEmpty()) {
                        checkedItem = -1;
                    } else {
                        checkedItem = Arrays.asList(ANSWERS).indexOf(answer);
                    }
                    ((TextView) v.findViewById(R.id.buttonAnswer))
                        .setText(0 <= checkedItem
                                ? ANSWERS[checkedItem]
                                : context.getString(R.string.survey_select_please)
                        );

                }
                // The button opens a multi-choice or single-choice dialog depending on MULTI,
                // using the row's current selection state.
                v.findViewById(R.id.buttonAnswer).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if( MULTI.equals("1") ){

                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setTitle(TITLE);

                                // The dialog works directly on checkedItems; ticks changed before
                                // Cancel stay in the array until the next bind rebuilds it from
                                // answer.
                                builder.setMultiChoiceItems(ANSWERS,checkedItems,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which, boolean isChecked) {
                                            checkedItems[which] = isChecked;
                                        }
                                    }
                                );

                                builder.setPositiveButton(
                                    context.getString(R.string.survey_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Joins the ticked options in ANSWERS order, e.g.
                                            // ticking "C" then "A" gives "A,C"; with no ticks
                                            // answer becomes "", which counts as unanswered.
                                            int count = 0;
                                            String value = "";
                                            for(int j =0; j<checkedItems.length; j++){
                                                if( checkedItems[j] ){
                                                    if(count == 0){
                                                        value= value + ANSWERS[j];
                                                    }
                                                    else{
                                                        value= value +","+ ANSWERS[j];
                                                    }
                                                    count++;
                                                }
                                            }

                                            answer = value;
                                            ((TextView)v).setText(answer);
                                        }
                                    }
                                );
                                // Cancel only closes the dialog and leaves answer unchanged.
                                builder.setNegativeButton(context.getString(R.string.survey_cancel), null);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            else {


                                // A tap stores the index and option text at once and closes the
                                // dialog 300 ms later, so no OK button is needed.
                                DialogInterface.OnClickListener listener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            checkedItem = which;
                                            answer = ANSWERS[which];
                                            ((TextView) v).setText(answer);
                                            //全部の選択肢は1つしか有ませんので、即座に終了する.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            }, 300);
                                        }
                                    };
                                final AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext())
                                    .setTitle(TITLE)
                                    .setSingleChoiceItems(ANSWERS, checkedItem, listener);
                                dialog.show();

                            }
                        }
                    }
                );
            }
        }
    }
}
