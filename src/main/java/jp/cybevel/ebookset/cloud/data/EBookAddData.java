/*
 * Builds the URL strings and form-style parameter strings for the app's backend requests. It also
 * holds the shared JSON key and value names and the fixed answer options for the profile survey
 * items. A single lazily created instance keeps the server base URL and user id taken from
 * EBookCommonData. Most getUrl methods append a path and that id to the base, and most getParam
 * methods return a query string, some adding the device serial, the Firebase token or the current
 * book code. A few calls leave state behind for later calls: getUrlBoardList(int) sets the board
 * used by the no-argument overload, getContactUrl sets what getContactResult reports, and setIndex
 * feeds getUrlPlaceIndex. The survey options come from getValueOfItem, are split on # once at
 * class load, and are handed out as copies.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * The constructor is private and instance fields shape every result, so callers reach the shared
 * object through getIns().
 */
public class EBookAddData {

    public static final int USER_ID_LENGTH = 6;
    /**
     * Query prefixes for the count request, one for phones and one for tablets; each ends in code=
     * so the caller appends the code value directly.
     */
    public static final String PARAM_COUNT_PHONE = "device=android_phone&code=";
    public static final String PARAM_COUNT_TAB = "device=android_tab&code=";

    public static final String KEY_NAME = "name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE = "age";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_AREA = "area";
    public static final String KEY_MARRY = "marry";
    public static final String KEY_TYPE = "type";
    public static final String KEY_REQUIRED = "required";
    public static final String KEY_INFO = "info";
    public static final String KEY_STATE = "state";
    public static final String KEY_PERSON = "person";
    public static final String KEY_DATE = "date";
    public static final String KEY_LIST = "list";
    public static final String KEY_LISTS = "lists";
    public static final String KEY_ANSWER_TYPE = "answer_type";
    public static final String KEY_ANSWER_IDX = "answer_idx";
    public static final String KEY_RESULT = "result";
    public static final String KEY_COUPON_IDX = "coupon_idx";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_URL = "url";
    public static final String KEY_LINK = "link";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_IS_STAMP = "is_stamp";
    public static final String KEY_IS_FRI = "is_fri";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_POINT_PERCENT = "point_percent";
    public static final String KEY_POINT = "point";
    public static final String KEY_FRI_POINT = "fri_point";
    public static final String KEY_IS_DATE = "is_date";
    public static final String KEY_DAY_POINT = "day_point";
    public static final String KEY_TICKET_POINT = "ticket_point";
    public static final String KEY_IS_ENABLE = "is_enable";
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_STORE_ADDRESS = "store_address";
    public static final String KEY_STORE_INFO = "store_info";
    public static final String KEY_STORE_ACCESS = "store_access";
    public static final String KEY_STORE_TEL = "store_tel";
    public static final String KEY_STORE_BUSINESS_HOUR = "store_business_hour";
    public static final String KEY_STORE_WEB = "store_web";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_STORE_COUPON = "coupon";
    public static final String KEY_USE_LIMIT = "use_limit";
    public static final String KEY_ITEM = "item";
    public static final String KEY_S_POINT = "s_point";
    public static final String KEY_S_TYPE = "s_type";
    public static final String KEY_USE_COUNT = "use_count";
    public static final String KEY_IS_DAY = "is_day";
    public static final String KEY_USER_POINT = "user_point";
    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_END_DATE = "end_date";
    public static final String KEY_MEMO = "memo";
    public static final String KEY_STAMP_CODE = "stamp_code";
    public static final String KEY_STAMP_TITLE = "stamp_title";
    public static final String KEY_STAMP_LANGUAGE = "stamp_language";
    public static final String KEY_STAMP_POINT = "stamp_point";
    public static final String KEY_STAMP_NUMOFUSE = "stamp_numofuse";
    public static final String KEY_STAMP_TEMPLATE = "stamp_template";
    public static final String KEY_BG_TEMPLATE = "bg_template";
    public static final String KEY_STAMP_BENEFIT = "stamp_benefit";
    public static final String KEY_STAMP_CAREFUL = "stamp_careful";
    public static final String KEY_DEFAULT = "default";
    public static final String KEY_UPDATE_DATE = "update_date";
    public static final String KEY_BG_COLOR = "bg_color";
    public static final String KEY_FK_USER = "fk_user";
    public static final String KEY_SAVE_DATE = "save_date";
    public static final String KEY_STAMP_ON_COUNT = "stamp_on_count";
    public static final String KEY_STAMP_ON_DATE = "stamp_on_date";
    public static final String KEY_IS_USE = "is_use";
    public static final String KEY_USED_DATE = "used_date";
    public static final String KEY_NEW_COUPON = "new_coupon";
    public static final String KEY_IS_OPEN = "is_open";
    public static final String KEY_PUSH_MESSAGE = "push_message";
    public static final String KEY_PUSH_END_DATE = "push_end_date";
    public static final String KEY_ISSUED_DATE = "isseud_date";
    public static final String KEY_PUSH_RANGE = "push_range";
    public static final String KEY_COUPONS = "coupons";
    public static final String KEY_STAMPS = "stamps";
    public static final String KEY_NEWS = "news";
    public static final String KEY_IMGS = "imgs";
    public static final String KEY_STAMP = "stamp";
    public static final String KEY_CATALOGUE = "catalogue";
    public static final String KEY_ACCESS = "access";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_TOP_LOGO = "top_logo";
    public static final String KEY_USE = "use";
    public static final String KEY_IMG = "img";
    public static final String KEY_CUSTOM = "custom";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_CONTENTS = "contents";
    public static final String KEY_IMG_TEXT = "img_text";
    public static final String KEY_NUMOFUSE = "numofuse";
    public static final String KEY_SUB_TITLE = "sub_title";
    public static final String KEY_SUB_CONTENT = "sub_content";
    public static final String KEY_SUB_CONTENT_ALIGN = "sub_content_align";
    public static final String KEY_SUB_TITLE_ALIGN = "sub_title_align";
    public static final String KEY_AGENT = "agent";
    public static final String KEY_MODIFIED_DATE = "modified_date";
    public static final String KEY_TEL = "tel";
    public static final String KEY_REG_DATE = "reg_date";
    public static final String KEY_MULTI = "multi";
    public static final String KEY_TIME = "time";
    public static final String KEY_ANSWER_DATE = "answer_date";
    public static final String KEY_END = "end";
    public static final String KEY_START = "start";
    public static final String KEY_ANSWER = "answer";
    public static final String KEY_UPTIME = "uptime";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_WTYPE = "wtype";
    public static final String KEY_INDEX = "index";
    /**
     * Several content keys share one wire name: stamp, news, new-coupon and news2 entries are all
     * keyed by idx, catalogue entries by code and coupon entries by uptime, so a lookup by value
     * cannot tell them apart.
     */
    public static final String KEY_STAMP_CONTENT = "idx";
    public static final String KEY_NEWS_CONTENT = "idx";
    public static final String KEY_CATALOGUE_CONTENT = "code";
    public static final String KEY_NEW_COUPON_CONTENT = "idx";
    public static final String KEY_COUPON_CONTENT = "uptime";
    public static final String KEY_NEWS2 = "news2";
    public static final String KEY_NEWS2_CONTENT = "idx";

    public static final String KEY_BACK_COLOR = "back_color";

    public static final String KEY_ADDRESS_X = "address_x";
    public static final String KEY_ADDRESS_Y = "address_y";
    public static final String KEY_IDX = "idx";
    public static final String KEY_B_TITLE = "b_title";
    public static final String KEY_B_CONTENT = "b_content";
    public static final String KEY_TARGET = "target";
    public static final String KEY_MAIN_CNT = "main_cnt";
    public static final String KEY_BTN_CNT = "btn_cnt";
    public static final String KEY_TARGET_ID = "target_id";
    public static final String KEY_BTN_TITLE = "btn_title";
    public static final String KEY_MYLIST = "mylist";
    public static final String KEY_ISLIST = "islist";
    public static final String KEY_ISMYLIST = "ismylist";

    public static final String VALUE_0 = "0";
    public static final String VALUE_1 = "1";
    public static final String VALUE_2 = "2";
    public static final String VALUE_3 = "3";
    public static final String VALUE_4 = "4";
    public static final String VALUE_5 = "5";
    public static final String VALUE_6 = "6";
    public static final String VALUE_Y = "Y";
    public static final String VALUE_N = "N";
    public static final String VALUE_YES = "yes";
    public static final String VALUE_NO = "no";
    public static final String VALUE_FAIL = "fail";
    public static final String VALUE_SUCCESS = "success";
    public static final String VALUE_NON_EXISTENT = "nonExistent";
    /**
     * These two differ only in letter case and are distinct strings.
     */
    public static final String VALUE_LIMIT1 = "limit";
    public static final String VALUE_LIMIT = "LIMIT";
    public static final String VALUE_USE = "Use";
    public static final String VALUE_STAMP_CUSTOM = "stamp_custom";
    public static final String VALUE_STAMP_TEMPLATE2 = "stamp_template2";
    public static final String VALUE_STAMP_TEMPLATE3 = "stamp_template3";
    public static final String VALUE_STAMP_TEMPLATE4 = "stamp_template4";
    public static final String VALUE_BG_TEMPLATE2 = "bg_template2";
    public static final String VALUE_BG_TEMPLATE3 = "bg_template3";
    public static final String VALUE_BG_TEMPLATE4 = "bg_template4";
    public static final String VALUE_DEFAULT = "default";
    public static final String VALUE_COUPON = "coupon";
    public static final String VALUE_DISABLE = "disable";
    public static final String VALUE_CENTER = "center";
    public static final String VALUE_RIGHT = "right";
    public static final String VALUE_LEFT = "left";
    public static final String VALUE_LOGO = "logo";
    public static final String VALUE_ORIGINAL = "original";
    public static final String VALUE_KOREA = "korea";
    public static final String VALUE_ENGLISH = "english";
    public static final String VALUE_CHINA = "china";
    public static final String VALUE_JAPAN = "japan";
    public static final String VALUE_ZERO = "zero";

    /**
     * Separator for the option lists returned by getValueOfItem; String.split treats it as a
     * regex, in which # has no special meaning.
     */
    public static final String SPLIT_REGEX_ITEM = "#";
    /**
     * As a regex, each [|] is a character class holding a literal pipe, so the pattern matches the
     * text @|@| ; the reservation-info separator below is the same pattern.
     */
    public static final String SPLIT_REGEX_STAMP_ON_DATE = "@[|]@[|]";
    public static final String SPLIT_REGEX_GET_RESERVATIONINFO = "@[|]@[|]";

    /**
     * Answer options per survey item, filled once by the static block below; getValuesOfAnswer
     * hands out copies, so this table is not changed through the arrays it returns.
     */
    private static final Map<String, String[]> MAP_VALUES_OF_ANSWER = new HashMap<>();

    /**
     * The shared instance, null until the first getIns() call.
     */
    private static EBookAddData mIns;
    /**
     * Written by getContactUrl, true after an email lookup and false after a telephone one, and
     * read back by getContactResult; it stays false until the first lookup.
     */
    private boolean mContact;
    /**
     * Place index written by setIndex and read only by getUrlPlaceIndex.
     */
    private String mIndex;
    /**
     * Server base URL captured when the instance is created; unlike mId it has no setter, so it
     * stays fixed for the life of the instance.
     */
    private String mUrl;
    /**
     * User id appended to most endpoint paths and queries; setUid replaces it, and every later URL
     * uses the new value.
     */
    private String mId;
    /**
     * Board selector for getUrlBoardList: 1 means the board list, any other number a numbered news
     * list.
     */
    private int newsNumber = 1;

    /**
     * Rows per page, sent as rp by getParamBoard.
     */
    final int BOARD_PAGE_LENGTH = 13;

    final String TAG = "EBookAddData";

    // array of answer item
    static {
        // The map is declared above this block, so it exists when the block runs. Each list is
        // split on #, and String.split drops trailing empty strings, so the closing # of each list
        // adds no empty option: the gender list yields two entries and the area list ten.
        MAP_VALUES_OF_ANSWER.put(KEY_NAME, getValueOfItem(KEY_NAME).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_GENDER, getValueOfItem(KEY_GENDER).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_AGE, getValueOfItem(KEY_AGE).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_BIRTHDAY, getValueOfItem(KEY_BIRTHDAY).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_AREA, getValueOfItem(KEY_AREA).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_MARRY, getValueOfItem(KEY_MARRY).split(SPLIT_REGEX_ITEM));
    }

    private EBookAddData(String url, String id) {
        mUrl = url;
        mId = id;
    }

    /**
     * On the first call it copies the server URL and user id from EBookCommonData; later changes
     * there are not seen, except that the id can be replaced through setUid.
     */
    public static EBookAddData getIns() {
        if (mIns == null) {
            mIns = new EBookAddData(EBookCommonData.getIns().getUrlServer(), EBookCommonData.getIns().getuserId());
        }
        return mIns;
    }

    public void setUid(String id) {
        mId = id;
    }

    public void setIndex(String index) {
        mIndex = index;
    }

    public String getUid() {
        return mId;
    }

    /**
     * Compares the current user id with one fixed literal; the comparison is case-sensitive and
     * returns false while the id is null.
     */
    public boolean isSecretUser() {
        return "creatine7".equals(EBookAddData.getIns().getUid());
    }

    public String getUrlBooklist() {
        return mUrl + "/booklist";
    }

    public String getUrlBookSingle() {
        return mUrl + "/get_book";
    }

    public String getUrlFooterMenu() {
        return mUrl + "/hb_footerMenu_1/" + mId;
    }

    /**
     * The id is read through getIns().getUid(), which is the same mId the other paths use.
     */
    public String getUrlColorMenu() {
        return mUrl + "/hb_template/" + EBookAddData.getIns().getUid();
    }

    public String getUrlCategory() {
        return mUrl + "/category_list";
    }

    public String getUrlCount() {
        return mUrl + "/count";
    }

    public String getUrlRegiGcm() {
        return mUrl + "/insert_key";
    }

    public String getUrlUnregiGcm() {
        return mUrl + "/delete_key";
    }

    public String getUrlImgZip() {
        return mUrl + "/zip_download_img";
    }

    public String getUrlLogin() {
        return mUrl + "/check_login_agent";
    }

    public String getUrlLoginNew() {
        return mUrl + "/check_login_agent_new";
    }

    public String getUrlUserLog() {
        return mUrl + "/user_log";
    }

    public String getUrlAudioZip() {
        return mUrl + "/zip_download_audio";
    }

    public String getUrlSecret() {
        return mUrl + "/check_secret";
    }

    public String getUrlMovie() {
        return mUrl + "/get_list_movie";
    }

    /**
     * Stores number on the instance as a side effect, so later calls to the no-argument overload
     * keep returning this list until another number is passed.
     */
    public String getUrlBoardList(int number){
        this.newsNumber = number;
        return getUrlBoardList();
    }

    /**
     * With the default of 1 the result is base + /get_list_board; after getUrlBoardList(3) it is
     * base + /get_list_news3.
     */
    public String getUrlBoardList() {
        if (this.newsNumber == 1) {
            return mUrl + "/get_list_board";
        }
        return mUrl + "/get_list_news" + this.newsNumber;
    }

    public String getUrlSearch() {
        return mUrl + "/search";
    }

    public String getUrlComment() {
        return mUrl + "/get_comment_list";
    }

    public String getUrlCommentInsert() {
        return mUrl + "/insert_book_comment";
    }

    public String getUrlCommentMod() {
        return mUrl + "/update_book_comment";
    }

    public String getUrlCommentDel() {
        return mUrl + "/delete_book_comment";
    }

    public String getUrlMailRequest() {
        return mUrl + "/route";
    }

    public String getUrlCompanyInfo() {
        return mUrl + "/company/" + mId;
    }

    public String getUrlStoreInfo() {
        return mUrl + "/hb_store/" + mId;
    }

    public String getUrlRepresent() {
        return mUrl + "/ceo/" + mId;
    }

    public String getUrlComThink() {
        return mUrl + "/philo/" + mId;
    }

    public String getUrlBusinessInfo() {
        return mUrl + "/Intro/" + mId;
    }

    public String getUrlFeeInfo() {
        return mUrl + "/fee/" + mId;
    }

    public String getUrlMenu1Info() {
        return mUrl + "/hb_menu1/" + mId;
    }

    public String getUrlMenu2Info() {
        return mUrl + "/hb_menu2/" + mId;
    }

    public String getUrlMenu3Info() {
        return mUrl + "/hb_menu3/" + mId;
    }

    public String getUrlAccess() {
        return mUrl + "/hbaccess/" + mId;
    }

    /**
     * Returns only the form body for the access request, with the given index as passed.
     */
    public String getParamAccess(String yourIdx) {
        return "index=" + yourIdx;
    }

    public String getUrlComHistory() {
        return mUrl + "/pedi/" + mId;
    }

    /**
     * Maps a menu entry to its page URL. Web and SNS entries use their own path segment followed
     * by the user id, and some use /hb_url/<id>/<name>. The html1 to html10 entries delegate to
     * getUrlHtmlviewlistJson with their number, so html4 gives base/htmlviewlist_json/<id>/4. Any
     * entry not listed throws IllegalArgumentException.
     */
    public String getUrlHp(DataManager.MENU hp) {
        switch (hp) {
            case hp:
                return mUrl + "/homepage/" + mId;

            case reser:
                return mUrl + "/reser/" + mId;

            case facebook:
                return mUrl + "/hb_facebook/" + mId;

            case twitter:
                return mUrl + "/hb_twitter/" + mId;

            case shopping_mall:
                return mUrl + "/hb_shopping_mall/" + mId;

            case shop:
                return mUrl + "/hb_shop/" + mId;

            case instagram:
                return mUrl + "/hb_instagram/" + mId;

            case webView1:
                return mUrl + "/hb_webView1/" + mId;

            case webView2:
                return mUrl + "/hb_webView2/" + mId;

            case webView3:
                return mUrl + "/hb_webView3/" + mId;

            case webView4:
                return mUrl + "/hb_webView4/" + mId;

            case webView5:
                return mUrl + "/hb_webView5/" + mId;

            case webView6:
                return mUrl + "/hb_webView6/" + mId;

            case registration:
                return mUrl + "/registration/" + mId;

            case inquiry:
                return mUrl + "/hb_url/" + mId + "/inquiry";

            case bookmark:
                return mUrl + "/hb_url/" + mId + "/bookmark";

            case categoryView:
                return mUrl + "/hb_url/" + mId + "/categoryView";

            case cart:
                return mUrl + "/hb_url/" + mId + "/cart";

            case rakutenM:
                return mUrl + "/hb_url/" + mId + "/rakutenM";

            case rakutenC:
                return mUrl + "/hb_url/" + mId + "/rakutenC";

            case html1:
                return getUrlHtmlviewlistJson(1);

            case html2:
                return getUrlHtmlviewlistJson(2);

            case html3:
                return getUrlHtmlviewlistJson(3);

            case html4:
                return getUrlHtmlviewlistJson(4);

            case html5:
                return getUrlHtmlviewlistJson(5);

            case html6:
                return getUrlHtmlviewlistJson(6);

            case html7:
                return getUrlHtmlviewlistJson(7);

            case html8:
                return getUrlHtmlviewlistJson(8);

            case html9:
                return getUrlHtmlviewlistJson(9);

            case html10:
                return getUrlHtmlviewlistJson(10);

            default:
                throw new IllegalArgumentException();

        }
    }

    /**
     * Companion body for getUrlHp. The html entries take getParamHtmlviewlistJson, which returns
     * an empty string, and every other entry falls through to the empty string too, so the result
     * is always empty; unlike getUrlHp it never throws.
     */
    public String getParamHp(DataManager.MENU hp) {
        switch (hp) {
            case html1:
            case html2:
            case html3:
            case html4:
            case html5:
            case html6:
            case html7:
            case html8:
            case html9:
            case html10:
                return getParamHtmlviewlistJson();
        }
        return "";
    }

    public String getUrlPlaceOfBusiness() {
        return mUrl + "/business/" + mId;
    }

    public String getParamCommentFunc(String str) {
        return "param=" + str;
    }

    public String getParamBooklistNormal() {
        return "uid=" + mId;
    }

    public String getParamBooklistSortPopDesc() {
        return "uid=" + mId + "&sort=download_count&order=desc";
    }

    public String getParamBooklistSortDateDesc() {
        return "uid=" + mId + "&sort=registed_date&order=desc";
    }

    /**
     * Sorts by title in ascending order.
     */
    public String getParamBooklistSortTitleDesc() {
        return "uid=" + mId + "&sort=title&order=asc";
    }

    /**
     * Ends in search= so the caller can append the search term; the next method ends in agent= in
     * the same way.
     */
    public String getParamBooklistSearch() {
        return "uid=" + mId + "&search=";
    }

    public String getParamBooklistSearchId() {
        return "uid=" + mId + "&agent=";
    }

    public String getParamCategorySearch() {
        return "uid=" + mId + "&category=";
    }

    public String getParamCategoryNormal() {
        return "uid=" + mId;
    }

    /**
     * The code is the book code held statically in EBookDataViewer, so this and the other comment
     * and search bodies use whichever book is current when they are called.
     */
    public String getParamComment() {
        return "code=" + EBookDataViewer.getCurCode();
    }

    public String getParamMailRequest(String code) {
        return "code=" + EBookDataViewer.getCurCode() + "&page=" + code;
    }

    /**
     * Asks for the first comment page with one row per page, which returns only a single comment.
     */
    public String getParamCommentLastOne() {
        return "code=" + EBookDataViewer.getCurCode() + "&comment_page=1&rp=1";
    }

    public String getImageList() {
        return mUrl + "/imgMenu/" + mId + "/an";
    }

    /**
     * Builds the push-registration body. It prefers the Android id and falls back to the hardware
     * serial property, adding the value as sn only when one of them was found.
     */
    public String getParamGcm(Context context, String regId) {
        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        if (deviceId == null || "".equals(deviceId)) {
            // fall back to the hardware serial number
            try {
                // SystemProperties is reached by reflection. The class object is passed as
                // receiver, which a static method ignores. Any failure is logged and leaves
                // deviceId unset, so the branch without sn below is taken.
                Class cl = Class.forName("android.os.SystemProperties");
                Method method = cl.getMethod("get", String.class);
                deviceId = (String) method.invoke(cl, "ro.serialno");
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "serialno error " + e.getMessage());
            }
        }
        String param;
        // For example, user u1, regId abc and serial 123 give
        // uid=u1&device=android&key=abc&sn=123; with no serial the &sn part is left off.
        if (deviceId == null || "".equals(deviceId)) {
            param = "uid=" + EBookCommonData.getIns().getuserId() + "&device=android&key=" + regId;
        } else {
            param = "uid=" + EBookCommonData.getIns().getuserId() + "&device=android&key=" + regId + "&sn=" + deviceId;
        }
        EBookUtil.LogI(TAG, "serial number : " + deviceId);
        return param;
    }

    /**
     * Takes the user id from EBookCommonData rather than mId and ends in key= with no value, so
     * the caller appends the registration id.
     */
    public String getParamGcm() {
        return "uid=" + EBookCommonData.getIns().getuserId() + "&device=android&key=";
    }

    public String getParamSecret() {
        return "uid=" + mId + "&p=";
    }

    public String getParamSearch(String key) {
        return "uid=" + mId + "&code=" + EBookDataViewer.getCurCode() + "&keyword=" + key;
    }

    /**
     * Returns a fragment that starts with &, ready to append to another query as getParamEstiMyCom
     * does; it is empty when EBookDataViewer has no employee id.
     */
    public String getParamEmId() {
        String emId = EBookDataViewer.getEmIdStr();
        if (emId != null) {
            return "&employee_id=" + emId;
        } else {
            return "";
        }
    }

    public String getParamImgZip() {
        return "uid=" + mId + "&code=";
    }

    public String getParamLogin(String agent) {
        return "agent=" + agent;
    }

    public String getParamLogin(String agent, String agent_code) {
        return "agent=" + agent + "&agent_code=" + agent_code;
    }

    /**
     * Builds a path segment rather than a query, with the first argument first: ("A1", "b") gives
     * A1/b.
     */
    public String getParamPreview(String agent_code, String agent) {
        return agent_code + "/" + agent;
    }

    public String getParamMovie() {
        return "agent=" + mId;
    }

    /**
     * Also records the page in EBookData as the current board page. The contents flag follows
     * EBookData.IS_BOARD_CONTENT, so page 2 without contents gives
     * agent=<id>&page=2&contents=no&rp=13.
     */
    public String getParamBoard(int page) {
        EBookData.setCurBoardPage(page);
        if (EBookData.IS_BOARD_CONTENT) {
            return "agent=" + mId + "&page=" + page + "&contents=yes&rp=" + BOARD_PAGE_LENGTH;
        }
        return "agent=" + mId + "&page=" + page + "&contents=no&rp=" + BOARD_PAGE_LENGTH;
    }

    public String getUrlEstiMyCom() {
        return mUrl + "/estimate_company";
    }

    public String getParamEstiMyCom() {
        return "uid=" + mId + getParamEmId();
    }

    public String getUrlEstiItem() {
        return mUrl + "/estimate_product";
    }

    public String getUrlEstiCustomer() {
        return mUrl + "/estimate_customer";
    }

    public String getParamBookSingle(String code) {
        return "code=" + code;
    }

    public String getParamOnlyUptime() {
        return "onlyuptime=Y&agent=" + mId;
    }

    public String getUrlPlaceOfBusinessTest() {
        return mUrl + "/business_an/" + mId;
    }

    /**
     * Returns only a path suffix with no base, for the caller to append to another URL.
     */
    public String getUrlPlaceIndex() {
        return "/" + mIndex;
    }

    public String getUrlStaff() {
        return mUrl + "/employee_an/" + mId;
    }

    public String getMenuList() {
        return mUrl + "/hb_menu_survey/" + mId;
    }

    public String getUrlReservation() {
        return mUrl + "/reser/" + mId;
    }

    /**
     * Picks the top-screen image folder from the width bucket, which is 480, 600, 720 or 800; for
     * example 720 gives base/top_screen/<id>/an/720x1157.
     */
    public String getUrlTopImg(int cevesRatio) {
        String uri = null;
        switch (cevesRatio) {
            case 480:
                uri = "/an/480x700";
                break;
            case 600:
                uri = "/an/600x924";
                break;
            case 720:
                uri = "/an/720x1157";
                break;
            case 800:
                uri = "/an/800x1170";
                break;
        }
        return mUrl + "/top_screen/" + mId + uri;
    }

    /**
     * Besides returning the URL, it records in mContact which kind was asked for. Call it before
     * getContactResult; entries other than email, tel and tel1 throw IllegalArgumentException.
     */
    public String getContactUrl(DataManager.MENU contact) {
        switch (contact) {
            case email:
                mContact = true;
                return mUrl + "/hb_email/" + mId;
            case tel:
                mContact = false;
                return mUrl + "/hb_tel/" + mId;
            case tel1:
                mContact = false;
                return mUrl + "/hb_tel1/" + mId;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reports only the most recent getContactUrl call: true if it was email.
     */
    public boolean getContactResult() {
        return mContact;
    }

    public String getUrlLoginPreview() {
        return mUrl + "/check_login/";
    }

    public String getUrlCoupon() {
        return mUrl + "/coupon/" + mId;
    }

    /**
     * Built on EBookCommonData's getUrl() rather than the server base mUrl, so images resolve
     * under that host's users/<id>/images folder.
     */
    public String getUrlImage(String image) {
        return EBookCommonData.getIns().getUrl() + "/users/" + mId + "/images/" + image;
    }

    public String getUrlCheckLoginStampUserName() {
        return mUrl + "/check_login_stamp_user_name/" + mId;
    }

    public String getParamCheckLoginStampUserName(String userName) {
        // The Firebase token is read at call time, so each call sends the token current at that
        // moment.
        return "user_id=" + userName + "&os=android&device_token=" + FirebaseInstanceId.getInstance().getToken();
    }

    public String getUrlGenerateStampUseridName() {
        return mUrl + "/generate_stamp_userid_name/" + mId;
    }

    public String getParamGenerateStampUseridName() {
        return "os=android&device_token=" + FirebaseInstanceId.getInstance().getToken();
    }

    public String getUrlHbStampList() {
        return mUrl + "/hb_stamp_list_date/" + mId;
    }

    public String getParamHbStampList() {
        return "";
    }

    public String getUrlCheckActivationStamp() {
        return mUrl + "/check_activation_stamp/" + mId;
    }

    public String getParamCheckActivationStamp(String userName, String code) {
        return "user_id=" + userName + "&stamp_code=" + code;
    }

    public String getUrlStampOn() {
        return mUrl + "/stamp_on/" + mId;
    }

    /**
     * lastFlag is sent as is_last just as given, with no conversion.
     */
    public String getParamStampOn(String code, String userName, String lastFlag) {
        return "stamp_code=" + code + "&user_id=" + userName + "&is_last=" + lastFlag;
    }

    public String getUrlUseStampCoupon() {
        return mUrl + "/use_stamp_coupon/" + mId;
    }

    public String getParamUseStampCoupon(String code, String userName) {
        return "stamp_code=" + code + "&user_id=" + userName;
    }

    public String getUrlHbStampCoupon() {
        return mUrl + "/hb_stamp_coupon/" + mId;
    }

    public String getParamHbStampCoupon(String userName) {
        return "user_id=" + userName;
    }

    public String getUrlStampCustomImage(String idx, boolean isThumbnail) {
        // The image name is idx plus _custom, then _thumb for thumbnails: idx 5 with a thumbnail
        // gives 5_custom_thumb.png under the user's image folder.
        return getUrlImage(idx + "_custom" + ((isThumbnail) ? "_thumb" : "") + ".png");
    }

    public String getParamStampCustomImage() {
        return getParamImage();
    }

    public String getParamImage() {
        return "";
    }

    public String getUrlInsertFcmUser() {
        return mUrl + "/insert_fcm_user/" + mId;
    }

    public String getParamInsertFcmUser(Context context) {
        return "os=android&token_key=" + FirebaseInstanceId.getInstance().getToken() + "&uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlGetContent() {
        return mUrl + "/get_content/" + mId;
    }

    public String getParamGetContent(Context context) {
        // Requests every content section at once by flagging each with Y; the context argument is
        // not read.
        return "stamp=Y&news=Y&catalogue=Y&coupon=Y&access=Y&new_coupon=Y&point=Y&news2=Y&top_logo=Y";
    }

    public String getUrlGetNewSurvey(Context context) {
        // Here the device serial is a path segment after the user id rather than a query
        // parameter.
        return mUrl + "/get_new_survey/" + mId + "/" + EBookUtil.getDeviceSn(context);
    }

    public String getParamGetNewSurvey() {
        return "";
    }

    public String getUrlUpdateSurvey() {
        return mUrl + "/update_survey/" + mId;
    }

    public String getParamUpdateSurvey(Context context) {
        return "os=android&token_key=" + FirebaseInstanceId.getInstance().getToken() + "&uuid=" + EBookUtil.getDeviceSn(context);
    }

    /**
     * titleの取得
     */
    public static String getValueOfTitle(String key_item) {
        String result = "";
        switch (key_item) {
            case KEY_NAME:
                result = "名前";
                break;
            case KEY_GENDER:
                result = "性別";
                break;
            case KEY_AGE:
                result = "年齢";
                break;
            case KEY_BIRTHDAY:
                result = "お誕生日";
                break;
            case KEY_AREA:
                result = "エリア";
                break;
            case KEY_MARRY:
                result = "結婚";
                break;
            default:
                throw new IllegalArgumentException(key_item);
        }
        return result;
    }

    /**
     * itemの取得
     */
    public static String getValueOfItem(String key_item) {
        String result = "";
        switch (key_item) {
            case KEY_NAME:
                result = "";
                break;
            case KEY_GENDER:
                result = "男性#女性#";
                break;
            case KEY_AGE:
                result = "20代#30代#40代#50代以上#";
                break;
            case KEY_BIRTHDAY:
                result = "1月#2月#3月#4月#5月#6月#7月#8月#9月#10月#11月#12月#";
                break;
            case KEY_AREA:
                result = "北海道#東北#関東#北陸#中部#近畿#中国#四国#九州・沖縄#海外#";
                break;
            case KEY_MARRY:
                result = "既婚#未婚#";
                break;
            default:
                throw new IllegalArgumentException(key_item);
        }
        return result;
    }

    public static String[] getValuesOfAnswer(String item) {
        // Returns a copy, so callers may change the array without altering the shared table. An
        // item missing from the map makes get return null, and the clone call then throws
        // NullPointerException.
        return MAP_VALUES_OF_ANSWER.get(item).clone();
    }

    public String getUrlPhotogallery() {
        return mUrl + "/photogallery/" + mId;
    }

    public String getUrlPhotogallerylist() {
        return mUrl + "/photogallerylist";
    }

    /**
     * Unlike most queries here, the user id is sent as agent, together with the gallery idx.
     */
    public String getParamPhotogallerylist(String idx) {
        return "agent=" + mId + "&idx=" + idx;
    }

    public String getParamPhotogallery() {
        return "";
    }

    /**
     * Vertical menus use the side icon folder. Every other purpose uses the footer folder, with
     * black icons on the white theme and white icons otherwise. The index is then appended as the
     * file name, so a vertical menu with index 3 gives <host>/images/icon_side/3.
     */
    public String getUrlMenuSelectImage(EBookMenuImageData.Purpose type, int index) {
        String url = EBookCommonData.getIns().getUrl() + "/images/icon_";
        switch (type) {
            case VERTICAL:
                url += "side/";
                break;
            default:
                url += "foot/";
                // black icons on the white theme, white icons otherwise
                if (EBookEnterpr.themeColor.equals("white")) {
                    url += "black/";
                } else {
                    url += "white/";
                }
                break;
        }
        url += index;
        return url;
    }

    public String getParamMenuSelectImage() {
        return "";
    }

    public String getUrlTemplate(int number) {
        // The _tp suffix is joined to the base URL itself, not added as a path segment, so number
        // 2 gives <base>_tp/template2/<id>. The reservation, store2 and point endpoints below are
        // built the same way.
        return mUrl + "_tp/template" + number + "/" + mId;
    }

    /**
     * Key names for numbered template parts: 3 gives main_3 here and btn3 in the next method,
     * which has no underscore.
     */
    public static String getValueMain(int number) {
        return "main_" + number;
    }

    public static String getValueBtn(int number) {
        return "btn" + number;
    }

    public String getUrlGetHbSns() {
        return mUrl + "/get_hb_sns/" + mId;
    }

    public String getParamGetHbSns() {
        return "";
    }

    public String getUrlSnsLink() {
        return EBookCommonData.getIns().getUrl() + "/intro/" + mId;
    }

    public String getParamSnsLink() {
        return "";
    }

    public String getUrlHtmlviewlistJson(int number) {
        return mUrl + "/htmlviewlist_json/" + mId + "/" + number;
    }

    public String getUrlHtml(String idx) {
        // Like getUrlImage, this uses EBookCommonData's host, here the user's html folder, with
        // idx as the file name.
        return EBookCommonData.getIns().getUrl() + "/users/" + mId + "/html/" + idx;
    }

    public String getParamHtml() {
        return "";
    }

    public String getParamHtmlviewlistJson() {
        return "";
    }

    public String getParamLoginCheck() {
        return "";
    }

    public String getUrlGetNewCoupon() {
        return mUrl + "/get_new_coupon/" + mId;
    }

    public String getParamGetNewCoupon(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlGetUserCoupon() {
        return mUrl + "/get_user_coupon/" + mId;
    }

    public String getParamGetUserCoupon(Context context, String idx) {
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&idx=" + idx;
    }

    public String getUrlUpdateCoupon() {
        return mUrl + "/update_coupon/" + mId;
    }

    public String getUrlUpdateStoreCoupon() {
        // Same path as getUrlUpdateCoupon but under the _store2 base, and it pairs with the same
        // body from getParamUpdateCoupon.
        return mUrl + "_store2" + "/update_coupon/" + mId;
    }

    public String getParamUpdateCoupon(Context context, String idx) {
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&idx=" + idx;
    }

    public String getUrlNewCeoIosJson() {
        return mUrl + "/new_ceo_ios_json/" + mId;
    }

    public String getParamNewCeoIosJson() {
        return "";
    }

    public String getUrlGetQna() {
        return mUrl + "/get_qna/" + mId;
    }

    public String getParamGetQna(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlInsertQuestion() {
        return mUrl + "/insert_question/" + mId;
    }

    public String getParamInsertQuestion(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlDeleteQuestion() {
        return mUrl + "/delete_question/" + mId;
    }

    public String getParamDeleteQuestion(Context context, String idx) {
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&idx=" + idx;
    }

    public String getParamTemplate() {
        return "";
    }

    public String getUrlGetReservation() {
        return mUrl + "_reservation/get_reservation/" + mId;
    }

    public String getParamGetReservation(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlGetReservationinfo() {
        return mUrl + "_reservation/get_reservationinfo/" + mId;
    }

    public String getParamGetReservationinfo() {
        return "";
    }

    public String getUrlAddReservation() {
        return mUrl + "_reservation/add_reservation/" + mId;
    }

    public String getParamAddReservation(Context context, String name, String tel, String date, String person, String info) {
        // Name, telephone and the info text (sent as content) go through encodeParam; date and
        // person are appended exactly as given.
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&name=" + encodeParam(name) + "&tel=" + encodeParam(tel) + "&date=" + date + "&person=" + person + "&content=" + encodeParam(info);
    }

    /**
     * URL-encodes as UTF-8, so "a b&c" becomes a+b%26c. Null input returns null, and if UTF-8 is
     * refused the raw text is returned.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public String getUrlGetReservationTime() {
        return mUrl + "_reservation/get_reservation_time/" + mId;
    }

    public String getParamGetReservationTime(String date, String person) {
        return "date=" + date + "&person=" + person;
    }

    public String getUrlGetStore2() {
        return mUrl + "_store2/get_store2/" + mId;
    }

    public String getParamGetStore2() {
        return "";
    }

    public String getUrlGetStore2Info() {
        return mUrl + "_store2/get_store2_info/" + mId;
    }

    public String getParamGetStore2Info(String idx) {
        return "idx=" + idx;
    }

    public String getUrlSavingPoint() {
        return mUrl + "_point/saving_point/" + mId;
    }

    public String getParamSavingPoint(String userId, String qr) {
        // The second argument is sent under the name kind.
        return "user_id=" + userId + "&kind=" + qr;
    }

    public String getUrlInsertUserName() {
        return mUrl + "/insert_user_name/" + mId;
    }

    public String getParamInsertUserName(String name, String userId) {
        return "user_name=" + name + "&user_id=" + userId ;
    }

    public String getUrlGetUser() {
        return mUrl + "_point/get_user/" + mId;
    }

    public String getParamGetUser(String userId) {
        return "user_id=" + userId;
    }

    public String getParamPlusAll() {
        // Fragments starting with & for appending to a book-list query: bookmode 3 here and 2 in
        // the next method.
        return "&bookmode=3";
    }

    public String getParamPlusSecret() {
        return "&bookmode=2";
    }

    public String getUrlGetTickets() {
        return mUrl + "_point/get_tickets/" + mId;
    }

    public String getParamGetTickets() {
        return "";
    }


    public String getUrlGetPointLog() {
        return mUrl + "_point/get_point_log/" + mId;
    }

    public String getParamGetPointLog(String userId) {
        return "user_id=" + userId;
    }


    public String getUrlGetDetailTicket() {
        return mUrl + "_point/get_detail_ticket/" + mId;
    }

    public String getParamGetDetailTicket(String idx, String userId) {
        return "idx=" + idx + "&user_id=" + userId;
    }


    public String getUrlGetListNews2Json() {
        return mUrl + "/get_list_news2_json/" + mId;
    }

    public String getParamGetListNews2Json() {
        return "";
    }

    public String getUrlLoginCheck() {
        // The admin host comes from the ebook.admin.url system property, with a built-in default
        // when it is unset; the user id ends the path. The member-login URL below is built the
        // same way.
        return System.getProperty("ebook.admin.url", "https://admin.example") + "/regis_member/check_member_login/" + mId;
    }

    public String getUrlMemberLogin() {
        return System.getProperty("ebook.admin.url", "https://admin.example") + "/regis_member/login/" + mId;
    }

    public String getMemberLoginParams(Context context, String mb_id, String mb_pw) {
        // Sends the device serial as uuid and the current Firebase token, and URL-encodes the
        // member id and password so characters such as & or = in them do not split the query.
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&token=" + FirebaseInstanceId.getInstance().getToken() + "&mb_id=" + encodeParam(mb_id) + "&mb_pw=" + encodeParam(mb_pw);
    }

    public String getParamFooterMenu() {
        return "device_type=android";
    }

}
