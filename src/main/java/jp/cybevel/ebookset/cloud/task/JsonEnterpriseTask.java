/*
 * Runs one server request, or a short fixed chain of them, off the UI thread and reports the
 * outcome as a FAILURE_CONTENT value, where null means success. doInBackground routes on the menu
 * type and refills the shared EBookData enterprise list from the parsed JSON; a null or unrouted
 * menu type falls through to doInBackgroundEtc, which routes on the param string instead. Each
 * request goes through EBookUtil.connectServerForStringResponse with a callback that parses the
 * reply, writes results into shared or static fields, and sets failureContent before returning
 * false. The static stampCode and stampOnDate are set by the stamp detail path and read by the
 * history, my-coupon and use-coupon paths, so a detail load must come first.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.EBookPointHistoryTicketActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookPointTicketDetailActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookReser2_1Activity;
import jp.cybevel.ebookset.app1.creatine7.EBookStore2DetailActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookSurveyActivity;
import jp.cybevel.ebookset.app1.creatine7.MemberLoginActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String arguments given to execute arrive in doInBackground as params and carry per-action
 * values such as ids passed to the parameter builders. The result type is the failure kind, with
 * null standing for success; onPostExecute turns it into a screen change, a toast or a callback.
 */
public class JsonEnterpriseTask extends AsyncTask<String, String, JsonEnterpriseTask.FAILURE_CONTENT> {
    /**
     * Each PARAM_DATA value is compared with equals against mParamData in doInBackgroundEtc to
     * pick the one-shot action; a string matching none of them makes the task end with the COMMON
     * failure and no request.
     */
    public static final String PARAM_DATA_CREATE_STAMP_ID = "createStampId";
    public static final String PARAM_DATA_USE_COUPON = "useCoupon";
    public static final String PARAM_DATA_INSERT_FCM_USER = "insertFcmUser";
    public static final String PARAM_DATA_GET_UPDATED_CONTENT = "getUpdatedContent";
    public static final String PARAM_DATA_GET_SURVEY = "getSurvey";
    public static final String PARAM_DATA_UPDATE_SURVEY = "updateSurvey";
    public static final String PARAM_DATA_USE_COUPON1 = "useCoupon1";
    public static final String PARAM_DATA_USE_SOTRE_COUPON1 = "useStoreCoupon1";
    public static final String PARAM_DATA_QNA_INSERT = "qnaInsert";
    public static final String PARAM_DATA_QNA_DELETE = "qnaDelete";
    public static final String PARAM_DATA_ADD_RESERVATION = "addReservation";
    public static final String PARAM_DATA_GET_RESERVATION_TIME = "getReservationTime";
    public static final String PARAM_DATA_GET_STORE2_INFO = "getStore2Info";
    public static final String PARAM_DATA_SAVING_POINT = "savingPoint";
    public static final String PARAM_DATA_INSERT_USER_NAME = "insertUserName";
    public static final String PARAM_DATA_GET_TICKETS = "getTickets";
    public static final String PARAM_DATA_GET_POINT_LOG = "getPointLog";
    public static final String PARAM_DATA_GET_DETAIL_TICKET = "getDetailTicket";
    public static final String PARAM_DATA_GET_LOGIN_CHKECK = "getLoginCheck";

    /**
     * Called from onPostExecute on the UI thread with the task result, null included. When one is
     * supplied it replaces the default handling, which casts the context to EBookMainTop.
     */
    public interface RunnableOnPostExecute {
        void run(FAILURE_CONTENT failureContent);
    }

    /**
     * COMMON is the starting value and stays in place for network failures and JSON parse errors
     * no callback classified. INVALID_PARAMETER marks a server reply such as "fail".
     * ALREADY_PROCESSED_DATA marks limit or already-used replies. WRONG_ACCESS marks arguments
     * that are missing, null or mismatched, found before any request is sent.
     */
    public enum FAILURE_CONTENT {
        COMMON, INVALID_PARAMETER, ALREADY_PROCESSED_DATA, WRONG_ACCESS;
    }

    private static final String TAG = "JsonEnterpriseTask";
    /**
     * Keys of the small JSON objects built by the stamp history merge: each stamp_date_label entry
     * holds one date string and one localized label. KEY_STAMP_SEAL_COUNT is also the key under
     * which the detail path stores the server's current seal count.
     */
    public static final String KEY_STAMP_HISTORY_DATE = "stamp_history_date";
    public static final String KEY_STAMP_HISTORY_LABEL = "stamp_history_label";
    public static final String KEY_STAMP_SEAL_COUNT = "stamp_seal_count";
    private Context mContext;
    private DataManager.MENU_TYPE mMenuType;
    /**
     * Either one of the PARAM_DATA values, which chooses the action in doInBackgroundEtc, or, for
     * the stamp coupon detail menu type, a JSON text read for stamp_code, stamp_template,
     * stamp_on_count and stamp_seal_count.
     */
    private String mParamData;
    /**
     * Passed unchanged as the body argument to every EBookUtil connect call this task makes.
     */
    private String mBody;
    /**
     * Written by the response callbacks on the background thread and returned whenever a connect
     * call reports false. It starts as COMMON, so a failure that no callback classified is
     * reported as COMMON.
     */
    private FAILURE_CONTENT failureContent = FAILURE_CONTENT.COMMON;
    private RunnableOnPostExecute mRunnableOnPostExecute;
    /**
     * Created only when the context is an Activity; onPostExecute dismisses it under the same
     * check, so the two must stay in step.
     */
    private ProgressDialog mProgress;
    /**
     * Static so they outlive a single task. The detail path sets both: stampOnDate is the seal
     * date array from the last activation check and stampCode the card code from the last detail's
     * mParamData. Later history, my-coupon and use-coupon tasks read them.
     */
    private static JSONArray stampOnDate;
    private static String stampCode;

    /**
     * Only stores the arguments; nothing is sent until execute. A null menuType sends every call
     * through doInBackgroundEtc, where paramData selects the action.
     */
    public JsonEnterpriseTask(Context context, DataManager.MENU_TYPE menuType, String paramData, String body, RunnableOnPostExecute runnableOnPostExecute) {
        mContext = context;
        mMenuType = menuType;
        mParamData = paramData;
        mBody = body;
        mRunnableOnPostExecute = runnableOnPostExecute;
    }

    /**
     * Shows a spinner that cannot be cancelled while the request runs. A dialog needs a window, so
     * only an Activity context gets one and a plain Context runs without any dialog.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mContext instanceof Activity) {
            mProgress = new ProgressDialog(mContext, R.style.pro_trans);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setCancelable(false);
            mProgress.show();
        }
    }

    /**
     * Returns null on success or the failure kind. A null menu type goes straight to the
     * param-string actions, before either switch, since switching on null would throw.
     */
    @Override
    protected FAILURE_CONTENT doInBackground(String... params) {
        if (null == mMenuType) {
            return doInBackgroundEtc(params);
        }
        // Empties the shared enterprise list only for menu types whose loaders refill it, so new
        // entries start at index 0; the reservation loader writes to fixed indexes 1 and 2 and
        // depends on this. home_tp is left out because its data goes to HomeTemplateUtil rather
        // than into this list.
        switch (mMenuType) {
            case stamp_coupon:
            case stamp_coupon_detail:
            case stamp_show_history:
            case stamp_my_coupon:
            case sns:
            case coupon1_0:
            case qna_content:
            case ceo1:
            case reser2_0and1:
            case store2_content:
            case point_my_point:
                // getIns() is null-checked here, but the loaders below call it without a check, so
                // they rely on the instance existing by the time a response arrives.
                EBookData tmpData = EBookData.getIns();// 列初期化
                if (tmpData != null)
                    tmpData.getEnterDataList().clear();
                break;
            default:
                break;
        }
        switch (mMenuType) {
            case stamp_coupon:
                return doInBackgroundStampCoupon();
            case stamp_coupon_detail:
                return doInBackgroundStampCouponDetail(params);
            case stamp_show_history:
                return doInBackgroundStampShowHistory();
            case stamp_my_coupon:
                return doInBackgroundStampMyCoupon();
            case sns:
                return doInBackgroundSns();
            case coupon1_0:
                return doInBackgroundCoupon1_0();
            case qna_content:
                return doInBackgroundQnaContent();
            case ceo1:
                return doInBackgroundCeo1();
            case home_tp:
                return doInBackgroundHomeTp();
            case reser2_0and1:
                return doInBackgroundReser2_0And1();
            case store2_content:
                return doInBackgroundStore2Content();
            case point_my_point:
                return doInBackgroundPointMyPoint();
            // Any other menu type falls back to the param-string actions in doInBackgroundEtc.
            default:
                return doInBackgroundEtc(params);
        }
    }

    /**************************************************
     * スタンプ連携 ログインIDの取得
     ***************************************************/
    private boolean connectServerForCheckLoginStampUserName() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlCheckLoginStampUserName();
        String param = ad.getParamCheckLoginStampUserName(((EBookMainTop) mContext).newStampUserId);

        return EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("result").equals("Y")) {
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either gives an empty name instead of a JSONException.
                        if (json.isNull("name")) {
                            ((EBookMainTop) mContext).userName = "";
                        } else
                            ((EBookMainTop) mContext).userName = json.getString("name");
                    } else {
                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                        return false;
                    }
                    return true;
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
            }
        });
    }

    /**************************************************
     * スタンプクーポン
     ***************************************************/
    private static final String KEY_STAMP_CARD_CONTENT_STAMP_CODE = "stamp_code";

    /**
     * Arrays read from the stamp list and stamp coupon replies; a missing or null array is read as
     * empty, so the loader succeeds with no entries rather than failing.
     */
    private static final String KEY_HB_STAMP_LIST_STAMPS = "stamps"; // スタンプクーポン一覧の キー項目
    private static final String KEY_HB_STAMP_LIST_COUPONS = "coupons"; // スタンプクーポン発行履歴の キー項目

    /**
     * Loads the stamp card list in two steps that must both succeed: first the login check, then
     * the list itself. Each object of "stamps" is added to the cleared enterprise list as a
     * stamp_coupon entry in server order, as its JSON text.
     */
    private FAILURE_CONTENT doInBackgroundStampCoupon() {
        // スタンプ連携 ログインIDの確認
        if (!connectServerForCheckLoginStampUserName()) {
            return failureContent;
        }
        // スタンプクーポン一覧の取得
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlHbStampList();
        String param = ad.getParamHbStampList();

        if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String netStr) {
                try {
                    JSONObject jsonObject = new JSONObject(netStr);

                    JSONArray hbStampArray;
                    if (jsonObject.isNull(KEY_HB_STAMP_LIST_STAMPS))
                        hbStampArray = new JSONArray();
                    else
                        hbStampArray = jsonObject.getJSONArray(KEY_HB_STAMP_LIST_STAMPS);
                    for (int i = 0, size = hbStampArray.length(); i < size; i++) {
                        String jsonStr = hbStampArray.getJSONObject(i).toString();
                        EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.stamp_coupon, jsonStr));
                    }
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
                return true;
            }
        }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * スタンプクーポン（詳細クーポン）
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundStampCouponDetail(String... params) {
        boolean result;

        String paramUseCoupon;
        try {
            JSONObject json = new JSONObject(mParamData);
            // Saved in the static field so that later history, my-coupon and use-coupon tasks act
            // on this same card.
            stampCode = json.getString(KEY_STAMP_CARD_CONTENT_STAMP_CODE);
            paramUseCoupon = json.getString("stamp_template");
        } catch (JSONException e) {
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            return failureContent;
        }
        EBookAddData ebookAddData = EBookAddData.getIns();

        // params[0] is a stamp code supplied by the caller; it must equal this card's code,
        // otherwise WRONG_ACCESS is returned without contacting the server.
        if (params.length > 0 && params[0] != null) {
            if (!stampCode.equals(params[0]))
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;

            int stampOnCount;
            try {
                JSONObject json = new JSONObject(mParamData);
                // stampOnCount is stamp_on_count minus stamp_seal_count. With 10 and 9 it is 1, so
                // "Y" is sent as the last argument of the seal request; with 10 and 8 it is 2 and
                // "N" is sent. The flag is "Y" only when the difference is exactly one.
                stampOnCount = json.getInt("stamp_on_count") - json.getInt(KEY_STAMP_SEAL_COUNT);
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return failureContent;
            }
            String url = ebookAddData.getUrlStampOn();
            String param = ebookAddData.getParamStampOn(stampCode, EBookMainTop.getStampUserId(mContext), stampOnCount != 1 ? "N" : "Y");
            final EBookUtil.RunnableWithStringResponse runnableWithStringResponse = new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        String result = json.getString("result");
                        // Both "Y" and "coupon" count as success and add stampCode to
                        // EnterpriseUtil.stampCodeUpdated. "LIMIT" maps to ALREADY_PROCESSED_DATA
                        // and any other result to INVALID_PARAMETER; a parse error leaves the
                        // failure unchanged.
                        if (result.equals("Y")) {
                            EnterpriseUtil.stampCodeUpdated.add(stampCode);
                            return true;
                        } else if (result.equals("coupon")) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((EBookMainTop) mContext).onCouponIssue();
                                }
                            });
                            EnterpriseUtil.stampCodeUpdated.add(stampCode);
                            return true;
                        } else if (result.equals("LIMIT")) {
                            failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                            return false;
                        } else
                            failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                        return false;
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                    }
                    return false;
                }
            };
            result = EBookUtil.connectServerForStringResponse(url, param, mBody, runnableWithStringResponse);
        } else
            result = true;
        if (!result)
            return failureContent;
        // Runs whether or not a seal was registered, so the detail entry always reflects the
        // server's current seal count.
        String url = ebookAddData.getUrlCheckActivationStamp();
        String param = ebookAddData.getParamCheckActivationStamp(EBookMainTop.getStampUserId(mContext), stampCode);

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String netStr) {
                try {
                    JSONObject json = new JSONObject(netStr);
                    int currentStampOnCount = json.getInt("stamp_on_count");
                    // stamp_on_date may come back as an array or as another value such as JSON
                    // null; anything but an array becomes an empty array, so the history merge has
                    // a list to walk.
                    Object curStampOnData = json.get("stamp_on_date");
                    if (curStampOnData instanceof JSONArray) {
                        stampOnDate = (JSONArray) curStampOnData;
                    } else {
                        stampOnDate = new JSONArray();
                    }
                    String isEnable = json.getString("is_enable");
                    // Rebuilds the detail JSON from the original mParamData plus the fresh
                    // stamp_seal_count and is_enable, so the card's other keys carry over. The
                    // same text is stored in EBookMainTop.paramData and added as the single
                    // stamp_coupon_detail entry.
                    JSONObject jsonForDetail = new JSONObject(mParamData);
                    jsonForDetail.put(KEY_STAMP_SEAL_COUNT, currentStampOnCount);
                    jsonForDetail.put("is_enable", isEnable);
                    String jsonStrForDetail = jsonForDetail.toString();
                    EBookMainTop.paramData = jsonStrForDetail;
                    EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.stamp_coupon_detail, jsonStrForDetail));
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
                return true;
            }
        }))
            return failureContent;

        // Only the stamp_custom template fetches an image. For other templates the shared bitmap
        // is set to null, so a bitmap loaded for an earlier card does not remain.
        if (paramUseCoupon.equals("stamp_custom")) {
            String url3 = ebookAddData.getUrlStampCustomImage(stampCode, false);
            String param3 = ebookAddData.getParamStampCustomImage();
            if (!EBookUtil.connectServerForBitmapResponse(
                    url3, param3, mBody, new EBookUtil.RunnableWithBitmapResponse() {
                        @Override
                        public boolean run(Bitmap bitmap) {
                            // The bitmap is kept in the static EnterpriseUtil field rather than in
                            // the enterprise list, so display code has to read it from there.
                            EnterpriseUtil.bitmapStampCustom = bitmap;
                            return true;
                        }
                    }, true))
                return failureContent;
        } else {
            EnterpriseUtil.bitmapStampCustom = null;
        }
        // Every step succeeded.
        return null;
    }

    /**************************************************
     * スタンプ履歴
     ***************************************************/
    private static final String KEY_STAMP_COUPON_HISTORY_STAMP_CODE = "stamp_code";
    private static final String KEY_STAMP_COUPON_HISTORY_ISSUE_DATE = "isseud_date";
    private static final String KEY_STAMP_COUPON_HISTORY_USE_DATE = "used_date";
    private static final String KEY_STAMP_COUPON_HISTORY_IS_USE = "is_use";

    /**
     * Builds a time-ordered history for the current stampCode by merging three date lists: seal
     * dates from stampOnDate, and the issue and use dates of that card's coupons. It relies on an
     * earlier detail task having set stampCode and stampOnDate. Each merged event is added as a
     * stamp_date_label entry holding a date and a localized label.
     */
    private FAILURE_CONTENT doInBackgroundStampShowHistory() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlHbStampCoupon();
        String param = ad.getParamHbStampCoupon(EBookMainTop.getStampUserId(mContext));
        if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String netStr) {
                try {
                    JSONObject jsonObject = new JSONObject(netStr);
                    JSONArray couponArray;
                    if (jsonObject.isNull(KEY_HB_STAMP_LIST_COUPONS))
                        couponArray = new JSONArray();
                    else
                        couponArray = jsonObject.getJSONArray(KEY_HB_STAMP_LIST_COUPONS);
                    List<String> listIssues = new ArrayList<>();
                    List<String> listUses = new ArrayList<>();
                    for (int i = 0, size = couponArray.length(); i < size; i++) {
                        jsonObject = couponArray.getJSONObject(i);
                        // Only coupons of the current card are kept. A coupon whose is_use is "1"
                        // contributes both its issue date and its use date, so the use list is
                        // never longer than the issue list.
                        if (jsonObject.getString(KEY_STAMP_COUPON_HISTORY_STAMP_CODE).equals(stampCode)) {
                            listIssues.add(jsonObject.getString(KEY_STAMP_COUPON_HISTORY_ISSUE_DATE));
                            if (jsonObject.getString(KEY_STAMP_COUPON_HISTORY_IS_USE).equals("1"))
                                listUses.add(jsonObject.getString(KEY_STAMP_COUPON_HISTORY_USE_DATE));
                        }
                    }
                    // 頭から順にデータを処理していくためのポインタ その日付が個々に処理された数を数える
                    // 処理順は、1シール付与日時, 2クーポン発行日時, 3クーポン利用日時 の順に処理する
                    int curOnIndex = 0, curOnPointer = 0, curUsePointer = 0;
                    // A three-way merge: each pass emits the smallest current head by
                    // String.compareTo and advances only that list, ending once all three are used
                    // up. Dates are compared as text, so each input list must already be in
                    // ascending order for the output to be. Example: seals [a, c], issues [b],
                    // uses [c] give a registered, b issued, c registered, c used.
                    while (true) {
                        String[] curDates = new String[3];
                        curDates[0] = (curOnIndex < stampOnDate.length()) ? stampOnDate.getString(curOnIndex) : null;
                        curDates[1] = (curOnPointer < listIssues.size()) ? listIssues.get(curOnPointer) : null;
                        curDates[2] = (curUsePointer < listUses.size()) ? listUses.get(curUsePointer) : null;
                        String compareStr = curDates[0];
                        int compareInd = 0;
                        for (int i = 1, size = curDates.length; i < size; i++) {
                            String curStr = curDates[i];
                            // The strict greater-than means a tie keeps the lower index, so on
                            // equal dates a seal comes before an issue and an issue before a use.
                            // A null head is replaced by any later head, but a non-null head is
                            // never replaced by a null one.
                            if ((compareStr == null) || ((curStr != null) && (compareStr.compareTo(curStr) > 0))) {
                                compareStr = curStr;
                                compareInd = i;
                            }
                        }
                        // All three heads are null only when every list has been consumed.
                        if (compareStr == null)
                            break;
                        JSONObject json = new JSONObject();
                        json.put(KEY_STAMP_HISTORY_DATE, compareStr);
                        // Exactly one pointer moves per pass, so the loop runs once per date in
                        // the three lists combined.
                        switch (compareInd) {
                            case 0:
                                json.put(KEY_STAMP_HISTORY_LABEL, mContext.getString(R.string.stamp_registered));
                                curOnIndex++;
                                break;
                            case 1:
                                json.put(KEY_STAMP_HISTORY_LABEL, mContext.getString(R.string.stamp_coupon_issued));
                                curOnPointer++;
                                break;
                            case 2:
                                json.put(KEY_STAMP_HISTORY_LABEL, mContext.getString(R.string.stamp_coupon_used));
                                curUsePointer++;
                                break;
                        }
                        String jsonStr = json.toString();
                        EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.stamp_date_label, jsonStr));
                    }
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
                return true;
            }
        }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * スタンプ 未使用のスタンプクーポン一覧
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundStampMyCoupon() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlHbStampCoupon();
        String param = ad.getParamHbStampCoupon(EBookMainTop.getStampUserId(mContext));
        if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String netStr) {
                try {
                    JSONObject jsonObject = new JSONObject(netStr);
                    JSONArray couponArray;
                    if (jsonObject.isNull(KEY_HB_STAMP_LIST_COUPONS))
                        couponArray = new JSONArray();
                    else
                        couponArray = jsonObject.getJSONArray(KEY_HB_STAMP_LIST_COUPONS);
                    for (int i = 0, size = couponArray.length(); i < size; i++) {
                        jsonObject = couponArray.getJSONObject(i);
                        if (jsonObject.getString(KEY_STAMP_COUPON_HISTORY_STAMP_CODE).equals(stampCode)) {
                            if (jsonObject.getString(KEY_STAMP_COUPON_HISTORY_IS_USE).equals("0")) {
                                String jsonStr = jsonObject.toString();
                                EBookData.getIns().getEnterDataList().add(new DataBase(DataManager.DATA_TYPE.stamp_my_coupon, jsonStr));
                            }
                        }
                    }
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
                return true;
            }
        }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * SNS
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundSns() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlGetHbSns();
        String param = ad.getParamGetHbSns();
        if (EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String netStr) {
                        try {
                            JSONObject json = new JSONObject(netStr);
                            String result = json.getString("result");
                            if (!result.equals("fail")) {
                                EBookData tmpData = EBookData.getIns();
                                tmpData.getEnterDataList().add(new DataBase(null, result));
                            } else {
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                            }
                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * 新クーポン一覧
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundCoupon1_0() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlGetNewCoupon();
        String param = ad.getParamGetNewCoupon(mContext);
        if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String netStr) {
                try {
                    JSONObject json = new JSONObject(netStr);
                    if (!json.getString("result").equals("fail")) {
                        JSONArray jsonArrayCoupon1_0 = json.getJSONArray("list");
                        EBookData tmpData = EBookData.getIns();
                        for (int i = 0, size = jsonArrayCoupon1_0.length(); i < size; i++) {
                            String jsonStr = jsonArrayCoupon1_0.optJSONObject(i).toString();
                            tmpData.getEnterDataList().add(new DataBase(null, jsonStr));
                        }
                    } else {
                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                        return false;
                    }
                    return true;
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
            }
        }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * Q&A
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundQnaContent() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlGetQna();
        String param = ad.getParamGetQna(mContext);

        if (EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String netStr) {
                        try {
                            JSONObject jsonObject = new JSONObject(netStr);
                            if (!jsonObject.getString("result").equals("fail")) {
                                JSONArray jsonListArray = jsonObject.getJSONArray("list");
                                EBookData tmpData = EBookData.getIns();
                                for (int i = 0, size = jsonListArray.length(); i < size; i++) {
                                    jsonObject = jsonListArray.getJSONObject(i);
                                    String jsonStr = jsonObject.toString();
                                    tmpData.getEnterDataList().add(
                                            new DataBase(
                                                    DataManager.DATA_TYPE.qna_content,
                                                    jsonStr));
                                }
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                        return true;
                    }
                }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * 【CEO】アカラン１
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundCeo1() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlNewCeoIosJson();
        String param = ad.getParamNewCeoIosJson();

        if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String netStr) {
                try {
                    JSONObject jsonObject = new JSONObject(netStr);
                    if (!jsonObject.getString("result").equals("fail")) {
                        jsonObject = jsonObject.getJSONObject("list");
                        EBookData tmpData = EBookData.getIns();
                        List<DataBase> tmpDatabaseList = tmpData.getEnterDataList();
                        tmpDatabaseList.add(new ImgFirstSet(DataManager.DATA_TYPE.img_set_first, EnterpriseUtil.getOnlyFileName(jsonObject
                                .getString("img")), jsonObject.getString("img_text")));
                        JSONArray jsonSubTitleAlignArray = jsonObject.getJSONArray("sub_title_align");
                        JSONArray jsonSubTitleArray = jsonObject.getJSONArray("sub_title");
                        JSONArray jsonSubContentAlignArray = jsonObject.getJSONArray("sub_content_align");
                        JSONArray jsonSubContentArray = jsonObject.getJSONArray("sub_content");
                        for (int i = 0, size = jsonSubTitleArray.length(); i < size; i++) {
                            tmpDatabaseList.add(new DataSet(DataManager.DATA_TYPE.single_title, jsonSubTitleArray.getString(i),
                                    jsonSubTitleAlignArray.getString(i)));
                            tmpDatabaseList.add(new DataSet(DataManager.DATA_TYPE.single_data, jsonSubContentArray
                                    .getString(i), jsonSubContentAlignArray.getString(i)));
                        }
                    } else {
                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                        return false;
                    }
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
                return true;
            }
        }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * ホーム画面 template
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundHomeTp() {
        int homeTemplateNumber = EBookMainTop.getHomeTemplateNumber();
        if (homeTemplateNumber == 1) {
            try {
                HomeTemplateUtil.ready(null);
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return failureContent;
            }
        } else {
            EBookAddData ad = EBookAddData.getIns();
            String url = ad.getUrlTemplate(homeTemplateNumber);
            String param = ad.getParamTemplate();
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        if (json.getString("result").equals("fail")) {
                            failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                            return false;
                        }
                        HomeTemplateUtil.ready(netStr);
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                    return true;
                }
            }))
                return failureContent;
        }
        return null;
    }

    /**
     * Keys inside the "time" and "person" objects of the reservation info reply: "use" is "yes"
     * when that setting is on, and "list" then holds its values.
     */
    private static final String KEY_RESERVATION_INFO_TIME_USE = "use";
    private static final String KEY_RESERVATION_INFO_TIME_LIST = "list";

    /**
     * First reservation callback. It lays the list out as: index 0 the reservable list as one JSON
     * array text, empty when islist is not "yes"; indexes 1 and 2 null placeholders; then one
     * entry per object of "mylist" when ismylist is "yes". The list must be empty beforehand for
     * these indexes to hold, which the clear in doInBackground ensures.
     */
    private EBookUtil.RunnableWithStringResponse runnableResponseForList = new EBookUtil.RunnableWithStringResponse() {
        @Override
        public boolean run(String netStr) {
            try {
                JSONObject jsonObject = new JSONObject(netStr);
                if (!jsonObject.getString("result").equals("fail")) {
                    EBookData tmpData = EBookData.getIns();
                    List<DataBase> tmpDatabaseList = tmpData.getEnterDataList();
                    JSONArray jsonReservaionArray = jsonObject.getString("islist").equals("yes") ? jsonObject
                            .getJSONArray("list") : new JSONArray();
                    String jsonStr = jsonReservaionArray.toString();
                    tmpDatabaseList.add(new DataBase(null, jsonStr));

                    // 1, 2 番目は予約情報取得後に時間・担当者の一覧で置き換える
                    tmpDatabaseList.add(null);
                    tmpDatabaseList.add(null);

                    if (jsonObject.getString("ismylist").equals("yes")) {
                        jsonReservaionArray = jsonObject.getJSONArray("mylist");
                        for (int i = 0, size = jsonReservaionArray.length(); i < size; i++) {
                            jsonStr = jsonReservaionArray.getJSONObject(i).toString();
                            tmpDatabaseList.add(new DataBase(null, jsonStr));
                        }
                    }
                } else {
                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                    return false;
                }
                return true;
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return false;
            }
        }
    };
    /**
     * Second reservation callback; it replaces the two placeholders, index 1 with the time
     * settings array and index 2 with the person list, which is empty when person use is not
     * "yes". It must run after runnableResponseForList, because List.set needs those indexes to
     * exist already.
     */
    private EBookUtil.RunnableWithStringResponse runnableResponseForInfo = new EBookUtil.RunnableWithStringResponse() {
        @Override
        public boolean run(String netStr) {
            try {
                JSONObject jsonObject = new JSONObject(netStr);
                if (!jsonObject.getString("result").equals("fail")) {
                    EBookData tmpData = EBookData.getIns();
                    List<DataBase> tmpDatabaseList = tmpData.getEnterDataList();
                    JSONObject jsonTime = jsonObject.getJSONObject("time");
                    JSONArray jsonReservaionArray;
                    if (jsonTime.getString(KEY_RESERVATION_INFO_TIME_USE).equals("yes")) {
                        jsonReservaionArray = jsonTime.getJSONArray(KEY_RESERVATION_INFO_TIME_LIST);
                    } else {
                        // 時間設定を使わない場合は 7 件すべて "disable"
                        jsonReservaionArray = new JSONArray();
                        for (int i = 0; i < 7; i++) {
                            jsonReservaionArray.put("disable");
                        }
                    }
                    // The array is stored as its JSON text, the same form as the other reservation
                    // entries.
                    tmpDatabaseList.set(1, new DataBase(null, jsonReservaionArray.toString()));
                    JSONObject jsonPerson = jsonObject.getJSONObject("person");
                    jsonReservaionArray = jsonPerson.getString(KEY_RESERVATION_INFO_TIME_USE).equals("yes") ? jsonPerson
                            .getJSONArray(KEY_RESERVATION_INFO_TIME_LIST) : new JSONArray();
                    tmpDatabaseList.set(2, new DataBase(null, jsonReservaionArray.toString()));
                } else {
                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                    return false;
                }
                return true;
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return false;
            }
        }
    };

    /**
     * Two requests in a fixed order: the list callback creates the three leading entries, then the
     * info callback fills entries 1 and 2. If the first request fails the second is not sent.
     */
    private FAILURE_CONTENT doInBackgroundReser2_0And1() {
        EBookAddData ad = EBookAddData.getIns();

        // 予約一覧取得
        String url = ad.getUrlGetReservation();
        String param = ad.getParamGetReservation(mContext);

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody, runnableResponseForList))
            return failureContent;

        // 予約情報（時間・担当者）取得
        url = ad.getUrlGetReservationinfo();
        param = ad.getParamGetReservationinfo();
        if (EBookUtil.connectServerForStringResponse(url, param, mBody, runnableResponseForInfo))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * 店舗
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundStore2Content() {
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlGetStore2();
        String param = ad.getParamGetStore2();
        if (EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String netStr) {
                        try {
                            JSONObject jsonObject = new JSONObject(netStr);
                            switch (jsonObject.getString("result")) {
                                case "fail":
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                case "zero":
                                    break;
                                default:
                                    JSONArray jsonListArray = jsonObject.getJSONArray("lists");
                                    EBookData tmpData = EBookData.getIns();
                                    List<DataBase> tmpDatabaseList = tmpData.getEnterDataList();
                                    for (int i = 0, size = jsonListArray.length(); i < size; i++) {
                                        jsonObject = jsonListArray.getJSONObject(i);
                                        String jsonStr = jsonObject.toString();
                                        tmpDatabaseList.add(new DataBase(null, jsonStr));
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                        return true;
                    }
                }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * ポイントマイページ
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundPointMyPoint() {
        // スタンプ連携 ログインIDの確認。 一度取得されていれば上書き
        if (!connectServerForCheckLoginStampUserName()) {
            return failureContent;
        }
        // マイページ取得API
        EBookAddData ad = EBookAddData.getIns();
        String url = ad.getUrlGetUser();
        String param = ad.getParamGetUser(((EBookMainTop) mContext).newStampUserId);
        if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
            @Override
            public boolean run(String netStr) {
                try {
                    JSONObject userInfo = new JSONObject(netStr);
                    switch (userInfo.getString("result")) {
                        case "fail":
                            failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                            return false;
                        case "success":
                            EBookData tmpData = EBookData.getIns();
                            List<DataBase> tmpDatabaseList = tmpData.getEnterDataList();
                            tmpDatabaseList.add(new DataBase(null, userInfo.getJSONObject("list").toString()));
                            return true;
                        default:
                            failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                            return false;
                    }
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    return false;
                }
            }
        }))
            return null;
        else
            return failureContent;
    }

    /**************************************************
     * その他
     ***************************************************/
    private FAILURE_CONTENT doInBackgroundEtc(String... params) {
        if (mParamData == null)
            return failureContent;
        EBookAddData ad = EBookAddData.getIns();

        if (mParamData.equals(PARAM_DATA_CREATE_STAMP_ID)) {
            // 1. スタンプ連携 ログインIDの取得
            String url = ad.getUrlGenerateStampUseridName();
            String param = ad.getParamGenerateStampUseridName();
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        // Stored in the static field that the login check and the user page
                        // request later read through the EBookMainTop context.
                        EBookMainTop.newStampUserId = json.getString("user_id");
                        return true;
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_USE_COUPON)) {
            // 3. スタンプクーポン利用
            String url = ad.getUrlUseStampCoupon();
            // Uses the static stampCode, so it acts on the card of the last detail task. "Use" is
            // success, "nonExistent" maps to ALREADY_PROCESSED_DATA, any other result to
            // INVALID_PARAMETER, and a parse error leaves the failure unchanged.
            String param = ad.getParamUseStampCoupon(stampCode, EBookMainTop.getStampUserId(mContext));
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        String result = json.getString("result");
                        if (result.equals("Use"))
                            return true;
                        else if (result.equals("nonExistent")) {
                            failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                            return false;
                        } else
                            failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                    }
                    return false;
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_INSERT_FCM_USER)) {
            // 9. FCM通知 ユーザーID FCMの登録
            String fcmuid = FirebaseInstanceId.getInstance().getToken();
            if (fcmuid == null)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlInsertFcmUser();
            String param = ad.getParamInsertFcmUser(mContext);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    return true;
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_GET_UPDATED_CONTENT)) {
            // 10. コンテンツ更新日時
            String url = ad.getUrlGetContent();
            String param = ad.getParamGetContent(mContext);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    // The raw reply is handed to both EBookMainTop setters; the callback returns
                    // true regardless of content.
                    EBookMainTop.setValueForGetUpdatedContent(netStr);
                    EBookMainTop.setPointValuesForGetContent(netStr);
                    return true;
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_GET_SURVEY)) {
            // 20. アンケート取得
            String url = ad.getUrlGetNewSurvey(mContext);
            String param = ad.getParamGetNewSurvey();
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    /**************************************************
                     * アンケート情報
                     ***************************************************/
                    EBookSurveyActivity parentActivity = (EBookSurveyActivity) mContext;
                    List<EBookSurveyActivity.ElementOfListViewContents> listContents = new ArrayList<EBookSurveyActivity.ElementOfListViewContents>();
                    try {
                        JSONObject jsonForSurvey = new JSONObject(netStr);
                        JSONObject jsonForDefalutSurvery = jsonForSurvey.getJSONObject("default");
                        int newUptime;
                        // enable "0" means there is no survey: elements becomes an empty array and
                        // the task still succeeds.
                        if (jsonForDefalutSurvery.getString("enable").equals("0")) {
                            parentActivity.elements = new EBookSurveyActivity.ElementOfListViewContents[0];
                            return true;
                        }
                        {
                            String titleStr = jsonForDefalutSurvery.getString("title");
                            if ((!titleStr.isEmpty()) || (!titleStr.equals(""))) {
                                parentActivity.Surveytitle = titleStr;
                            }
                            newUptime = jsonForDefalutSurvery.getInt("uptime");
                            // アンケートを更新しない場合
                            if (parentActivity.getSurveyUptime() == newUptime && !parentActivity.isOnly) {
                                parentActivity.elements = new EBookSurveyActivity.ElementOfListViewContents[0];
                                return true;
                            }
                            Set<String> oldContentSet = parentActivity.getSurveyContentSet();
                            Set<String> newContentSet = new HashSet<String>();
                            boolean isEnabledNeedAnswer = false;
                            // For each fixed item, "0" hides it and any other value shows it; a
                            // value other than "1" that is not empty is used as the preset answer.
                            // The matching required_ value is read with getString, so a shown item
                            // without it throws and fails the whole load.
                            for (String key : new String[]{"name", "gender", "age",
                                    "birthday", "area", "marry"}) {
                                if (!jsonForDefalutSurvery.getString(key)
                                        .equals("0")) {
                                    EBookSurveyActivity.ElementOfListViewContents contents = new EBookSurveyActivity.ElementOfListViewContents(
                                            key);
                                    contents.setRequiredValue(jsonForDefalutSurvery
                                            .getString("required_" + key));
                                    if ((!jsonForDefalutSurvery.getString(key)
                                            .equals("1"))
                                            && jsonForDefalutSurvery.getString(key)
                                            .length() > 0) {
                                        contents.answer = jsonForDefalutSurvery.getString(key);
                                    }
                                    // With isOnly set, every shown item is listed; otherwise only
                                    // items missing from the previously saved content set are
                                    // listed.
                                    if (parentActivity.isOnly) {
                                        listContents.add(contents);
                                    }
                                    // Items already in the old set carry into the new set. A new
                                    // item whose NEED_ANSWER is true stays out of the new set and
                                    // sets isEnabledNeedAnswer, so it is offered again next time;
                                    // a new item without it joins the set at once. Example: old
                                    // set {name}, shown name and age with age needing an answer:
                                    // the list is [age], the new set is {name} and the saved
                                    // uptime is not advanced.
                                    if (oldContentSet
                                            .contains(contents.SURVEY_CONTENT_ID)) {
                                        newContentSet.add(contents.SURVEY_CONTENT_ID);
                                    } else {
                                        if (!parentActivity.isOnly) {
                                            listContents.add(contents);
                                        }
                                        if (contents.NEED_ANSWER) {
                                            isEnabledNeedAnswer = true;
                                        } else {
                                            newContentSet.add(contents.SURVEY_CONTENT_ID);
                                        }
                                    }
                                }
                            }
                            {
                                // Custom questions follow the same listing and content-set rules
                                // as the fixed items, each built from one object of "custom"; a
                                // null or missing "custom" gives none.
                                JSONArray jsonArrayForServer =
                                        jsonForSurvey.isNull("custom") ? new JSONArray() : jsonForSurvey
                                                .getJSONArray("custom");
                                for (int i = 0, size = jsonArrayForServer.length(); i < size; i++) {
                                    JSONObject jsonForServer = jsonArrayForServer
                                            .getJSONObject(i);
                                    EBookSurveyActivity.ElementOfListViewContents contents = new EBookSurveyActivity.ElementOfListViewContents(
                                            jsonForServer);
                                    if (parentActivity.isOnly) {
                                        listContents.add(contents);
                                    }
                                    if (oldContentSet
                                            .contains(contents.SURVEY_CONTENT_ID)) {
                                        newContentSet.add(contents.SURVEY_CONTENT_ID);
                                    } else {
                                        if (!parentActivity.isOnly) {
                                            listContents.add(contents);
                                        }
                                        if (contents.NEED_ANSWER) {
                                            isEnabledNeedAnswer = true;
                                        } else {
                                            newContentSet.add(contents.SURVEY_CONTENT_ID);
                                        }
                                    }
                                    jsonForServer.getString("enable");
                                }
                            }
                            // content set 更新
                            parentActivity.setSurveyContentSet(newContentSet);
                            // 更新時間 更新
                            if (!isEnabledNeedAnswer) {
                                parentActivity.setSurveyUptime(newUptime);
                            }
                            parentActivity.uptime = newUptime;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                    // Reached only after a full parse; on a JSONException elements keeps its
                    // previous value and the failure stays COMMON.
                    parentActivity.elements = listContents.toArray( new EBookSurveyActivity.ElementOfListViewContents[0]);
                    return true;
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_UPDATE_SURVEY)) {
            // 21. アンケート回答
            String url = ad.getUrlUpdateSurvey();
            // The answers are taken from the context by the parameter builder; only a result of
            // "success" counts, and a parse error leaves the failure unchanged.
            String param = ad.getParamUpdateSurvey(mContext);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        String result = json.getString("result");
                        if (result.equals("success"))
                            return true;
                        else
                            failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                    }
                    return false;
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_USE_COUPON1)) {
            // 22. 新クーポン利用
            if (params.length == 0 || params[0] == null)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlUpdateCoupon();
            String param = ad.getParamUpdateCoupon(mContext, params[0]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        // Any result other than "success" maps to INVALID_PARAMETER; the "fail"
                        // label shares the default branch.
                        switch (json.getString("result")) {
                            case "success":
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;

        } else if (mParamData.equals(PARAM_DATA_USE_SOTRE_COUPON1)) {
            // 店舗クーポン利用
            if (params.length == 0 || params[0] == null)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlUpdateStoreCoupon();
            String param = ad.getParamUpdateCoupon(mContext, params[0]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_QNA_INSERT)) {
            // 23. Q&A登録 ここから
            String url = ad.getUrlInsertQuestion();
            // Parameters are built from the context alone, so this action takes no params; only
            // "success" counts.
            String param = ad.getParamInsertQuestion(mContext);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_QNA_DELETE)) {
            // 24. Q&A 削除設定 ここから
            if (params.length == 0 || params[0] == null)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlDeleteQuestion();
            String param = ad.getParamDeleteQuestion(mContext, params[0]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        }
        /* Reservation */
        else if (mParamData.equals(PARAM_DATA_ADD_RESERVATION)) {
            // 25. 予約登録
            if (params.length < 5)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            for (String param : params)
                if (param == null)
                    return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlAddReservation();
            String param = ad.getParamAddReservation(mContext, params[0], params[1], params[2], params[3], params[4]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_GET_RESERVATION_TIME)) {
            // 26. 予約可能時間 ここから
            if (params.length < 2)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            for (String param : params)
                if (param == null)
                    return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlGetReservationTime();
            if (params[1].equals("担当者未設定"))
                params[1] = "ALL_PERSON";
            String param = ad.getParamGetReservationTime(params[0], params[1]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                runOnSuccess(json);
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }

                // Stores the time list in static fields of EBookReser2_1Activity. The "time" value
                // is read as text and parsed, then its inner "time" is read and parsed again;
                // Android's getString turns a nested object into its JSON text, so both nested
                // objects and encoded strings parse. When inner use is "yes" the person-time list
                // is stored as well; otherwise only the flag is cleared and the earlier
                // person-time array is left as it was.
                private void runOnSuccess(JSONObject sourceJson) throws JSONException {
                    EBookReser2_1Activity.jsonArrayReservationTime = sourceJson.getJSONArray("list");
                    JSONObject innerJson = new JSONObject(sourceJson.getString("time"));
                    innerJson = new JSONObject(innerJson.getString("time"));
                    if (innerJson.get("use").equals("yes")) {
                        EBookReser2_1Activity.isReservationPersonTime = true;
                        EBookReser2_1Activity.jsonArrayReservationPersonTime = innerJson.getJSONArray("list");
                    } else {
                        EBookReser2_1Activity.isReservationPersonTime = false;
                    }
                }
            })) {
                return null;
            } else
                return failureContent;
        }
        /* ストア２ */
        else if (mParamData.equals(PARAM_DATA_GET_STORE2_INFO)) {
            // 27. 店舗案内詳細情報 ここから
            if (params.length == 0 || params[0] == null)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlGetStore2Info();
            String param = ad.getParamGetStore2Info(params[0]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                if (json.isNull("info")) {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                } else {
                                    EBookStore2DetailActivity.jsonObjectInfo = json.getJSONObject("info");
                                    return true;
                                }
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        }
        /* ポイント・コーポンチケット */
        else if (mParamData.equals(PARAM_DATA_SAVING_POINT)) {
            // 28. ポイント付与 ここから
            if (params.length < 2)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            for (String param : params)
                if (param == null)
                    return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlSavingPoint();
            String param = ad.getParamSavingPoint(params[0], params[1]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                return true;
                            case "limit":
                                failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                return false;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_INSERT_USER_NAME)) {
            // 29. ユーザー名登録 ここから
            if (params.length < 2)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            for (String param : params)
                if (param == null)
                    return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlInsertUserName();
            String param = ad.getParamInsertUserName(params[0], params[1]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    return true;
                }
            }))
                return null;
            else
                return failureContent;
        }
        /* ポイント履歴・チケットチェック */
        else if (mParamData.equals(PARAM_DATA_GET_TICKETS)) {
            // 30. チケット一覧取得 準備
            String url = ad.getUrlGetTickets();
            String param = ad.getParamGetTickets();
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                runOnSuccess(json);
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }

                // The static array is created at full length before filling, and each element is
                // built from the JSON object at the same index.
                private void runOnSuccess(JSONObject sourceJson) throws JSONException {
                    JSONArray jsonArray = sourceJson.getJSONArray("list");
                    EBookPointHistoryTicketActivity.listViewTicketElements = new EBookPointHistoryTicketActivity.ListViewTicketElement[jsonArray.length()];
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        EBookPointHistoryTicketActivity.listViewTicketElements[i] = new EBookPointHistoryTicketActivity.ListViewTicketElement(jsonArray.getJSONObject(i));
                    }
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_GET_POINT_LOG)) {
            // 31. ポイント履歴取得 準備
            if (params.length == 0 || params[0] == null)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlGetPointLog();
            String param = ad.getParamGetPointLog(params[0]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                runOnSuccess(json);
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }

                private void runOnSuccess(JSONObject sourceJson) throws JSONException {
                    JSONArray jsonArray = sourceJson.getJSONArray("list");
                    EBookPointHistoryTicketActivity.listViewHistoryElements = new EBookPointHistoryTicketActivity.ListViewHistoryElement[jsonArray.length()];
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        EBookPointHistoryTicketActivity.listViewHistoryElements[i] = new EBookPointHistoryTicketActivity.ListViewHistoryElement(jsonArray.getJSONObject(i));
                    }
                }
            }))
                return null;
            else
                return failureContent;
        } else if (mParamData.equals(PARAM_DATA_GET_DETAIL_TICKET)) {
            // チケット詳細取得
            if (params.length < 2)
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            for (String param : params)
                if (param == null)
                    return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            String url = ad.getUrlGetDetailTicket();
            String param = ad.getParamGetDetailTicket(params[0], params[1]);
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                EBookPointHistoryTicketActivity.intent = new Intent(mContext, EBookPointTicketDetailActivity.class)
                                        .putExtra("response", netStr);
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        }
        /* マイページ */
        else if (mParamData.equals(PARAM_DATA_GET_LOGIN_CHKECK)) {
            // 33. ログイン有無チェック
            String url = ad.getUrlLoginCheck();
            String param = ad.getParamLoginCheck();
            if (EBookUtil.connectServerForStringResponse(url, param, mBody, new EBookUtil.RunnableWithStringResponse() {
                @Override
                public boolean run(String netStr) {
                    try {
                        JSONObject json = new JSONObject(netStr);
                        switch (json.getString("result")) {
                            case "success":
                                // register のユーザ情報を格納
                                MemberLoginActivity.jsonObjectInfo = json.getJSONObject("register");
                                return true;
                            case "fail":
                            default:
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        return false;
                    }
                }
            }))
                return null;
            else
                return failureContent;
        }
        // Reached when mParamData matches no action; no request is made and the current failure,
        // normally COMMON, is returned.
        return failureContent;
    }

    /**
     * Runs on the UI thread. With no callback the context must be an EBookMainTop: null shows the
     * loaded menu type, and any failure kind shows the same generic failure toast. With a
     * callback, the result is passed on unchanged. The dialog is dismissed last, under the same
     * Activity check that created it, so a non-Activity context never touches the unset dialog.
     */
    @Override
    protected void onPostExecute(FAILURE_CONTENT failureData) {
        super.onPostExecute(failureData);
        if (mRunnableOnPostExecute == null) {
            if (failureData == null) {
                ((EBookMainTop) this.mContext).showEnterprise(mMenuType);
            } else {
                ((EBookMainTop) this.mContext).showToast(R.string.msg_get_company_fail);
            }
        } else
            mRunnableOnPostExecute.run(failureData);

        if (mContext instanceof Activity) {
            mProgress.dismiss();
        }
    }
}
