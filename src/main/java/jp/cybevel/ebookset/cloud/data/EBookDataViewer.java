/*
 * Acts as one shared store for an e-book viewer. It parses a book's page JSON (fetched from the
 * server or read from local storage) into a page array. From that array it builds tap regions and
 * audio for single pages and two-page spreads, and it holds bitmap caches, decode sample sizes,
 * search, comment and map state, and SharedPreferences-backed settings. The usual order is getIns,
 * then processViewer or processStreamView, then initPageIdxMap plus processPageMap, then checkLink
 * or checkLinkLand each time a page is shown. Many fields are static, so they outlive the instance
 * that setInsNull discards.
 */
package jp.cybevel.ebookset.cloud.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.MapViewTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.MultiTask;
import jp.cybevel.ebookset.cloud.task.SlideCheckTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only getIns and initIns create an instance, because the constructor is private. Instance fields
 * return to their declared defaults whenever a new instance is built; static fields keep their
 * values.
 */
public class EBookDataViewer {
	static final String TAG = "EBookDataViewer";	
	
	private Handler mImgHandler;
	
	public static final float DELTA_GAP = 140;
	public static final float DELTA_GAP_LAND = 160;
	/**
	 * Search results are grouped by page number. mSearchPageList holds the page keys, and the
	 * clear methods use it to reach each page's list inside the two maps. initSearchInfo must run
	 * before the getters, otherwise they return null.
	 */
	private boolean mIsSearchMode;
	private ArrayList<Integer> mSearchPageList;
	private HashMap<Integer, SearchPageInfo> mSearchPageInfoMap;
	private HashMap<Integer, ArrayList<SearchRect>> mSearchRectMap;
	private ArrayList<SearchText> mSearchTextList;
	private HashMap<Integer, ArrayList<String>> mSearchTextMap;
	
	/**
	 * The preference helpers below open this file name in MODE_PRIVATE and read or write the
	 * SHARED_KEY_* entries.
	 */
	public static String SHARED_EBOOK = "ebook.util.shared";
	public static String SHARED_KEY_IS_INSERT = "isinsert";
	public static String SHARED_KEY_IS_CATEGORY = "iscategory";
	public static String SHARED_KEY_LOGIN_UID = "loginuid";
	public static String SHARED_KEY_LOGIN_UPW = "loginupw";
	public static String SHARED_KEY_LOGIN_EMID = "loginemid";
	public static String SHARED_KEY_ENTERPRISE_UPTIME = "enterprise_uptime";
	public static String SHARED_KEY_GCM_MSG = "gcmmsg";
	
	public static String SHARED_KEY_MY_LIB_NAME = "mylibname!";
	public static String SHARED_KEY_PAGE_FROM_MY_LIB = "pagefrommylib";
	public static String SHARED_KEY_MY_LIB_CNT = "mylibcnt";
	public static String SHARED_KEY_NAME_FROM_MY_LIB = "namefrommylib";
	public static String SHARED_VALUE_EMPTY_FROM_MY_LIB = "empty_mylib";
	
	/**
	 * setMemIssueInfo stores one of these strings under SHARED_KEY_MEM_ISSUE. The MEM_ISSUE_CODE_*
	 * ints are held separately in the instance field mMemIssueCode through setMemIssueCode.
	 */
	public static String SHARED_KEY_MEM_ISSUE = "memoryissue";
    public static String SHARED_VALUE_MEM_DOWN = "down";
    public static String SHARED_VALUE_MEM_STREAM = "stream";
    public static String SHARED_VALUE_MEM_XIMG = "ximg";
    public static String SHARED_VALUE_MEM_MIMG = "mimg";
    public static String SHARED_VALUE_MEM_PORT = "port";
    public static String SHARED_VALUE_MEM_LAND = "land";
    public static String SHARED_VALUE_MEM_DOWNLOAD = "download";
    public static int MEM_ISSUE_CODE_PORT_XIMG = 9001;
    public static int MEM_ISSUE_CODE_LAND_MIMG = 9002;
    public static int MEM_ISSUE_CODE_LAND_XIMG_STREAM = 9003;
    public static int MEM_ISSUE_CODE_LAND_XIMG_DOWN = 9004;
    public static int MEM_ISSUE_CODE_PORT_MIMG = 9005;
    public static int MEM_ISSUE_CODE_MIMG_DOWNLOAD = 9006;
    public static int MEM_ISSUE_CODE_XIMG_DOWNLOAD = 9007;
    
    /**
     * A ring of twenty slots. setMultiPageExcutor advances the index and fills the new slot with a
     * fresh pool, and getMultiPageExcutor returns whatever pool sits at the current index.
     */
    private static ExecutorService[] mMultiPageExcutor = new ExecutorService[20];
    private static int mMultiPageExIdx;
    
    private static Bitmap mThumbWhite;
    private static Bitmap mThumbWhiteLand;
    
    // wake lock
    private static PowerManager.WakeLock mWakeLock;
    
    private static String mLoginUid;
    
    public static final String BOOK_LIST_KEY_BOOKTYPE_HTML = "HTML";
	public static final String BOOK_LIST_KEY_BOOKTYPE_MS = "MS";
	public static final String BOOK_LIST_KEY_BOOKTYPE_PDF = "PDF";
	public static final String BOOK_LIST_KEY_DOWNWAY_DOWN = "D";
	public static final String BOOK_LIST_KEY_DOWNWAY_STREAM = "S";
	public static final String BOOK_LIST_KEY_DOWNWAY_HYBRID = "H";
	public static final String BOOK_LIST_TYPE_CATEGORY = "category";
	public static final String BOOK_LIST_TYPE_TITLE = "title";
	public static final String BOOK_LIST_TYPE_SEARCH = "search";
	public static final String BOOK_LIST_TYPE_DATE = "date";
	public static final String BOOK_LIST_TYPE_POP = "pop";
	public static final String BOOK_LIST_TYPE_NORMAL = "normal";
	
	public static final String EXTRA_BOOKCODE_KEY = "bookcodekey";
	public static final String EXTRA_BOOK_TYPE = "bookType";
	public static final String EXTRA_CATEGORY_ID_KEY = "category_id";
	/**
	 * This constant holds the same string as EXTRA_BOOKCODE_KEY, so both names refer to one intent
	 * extra key.
	 */
	public static final String EXTRA_ISDOWNLOAD_KEY = "bookcodekey";
	public static final String EXTRA_LIB_BOOK_TYPE = "libbooktype";
	public static final String EXTRA_LIB_CATEGORY = "lib_category";
	public static final String EXTRA_LIB_IMAGE = "lib_i";
	public static final String EXTRA_LIB_IS_DOWN_KEY = "libisdownkey";
	public static final String EXTRA_LIB_IS_LIST = "extra_lib_is_list";
	public static final String EXTRA_LIB_KEY = "extra_lib";
	public static final String EXTRA_LIB_LINEUP = "lib_lineup";
	public static final String EXTRA_LIB_MYLIB_NAME_KEY = "lib_mybook_name";
	public static final String EXTRA_LIB_NAME_KEY = "libnamekey";
	public static final String EXTRA_LIB_NORMAL = "lib_normal";
	public static final String EXTRA_LIB_SEARCH = "lib_search";
	public static final String EXTRA_LINEUP_ORDER_KEY = "lineup_order";
	public static final String EXTRA_PAGE_NUM_KEY = "pageNum";
	public static final String EXTRA_SEARCH_TEXT_KEY = "search_text";
	public static final String EXTRA_VIEWER_NOT_LOG = "viewernotlogkey";
	
	/**
	 * Static, so it is shared by every instance. The list is created by initMultiList and set back
	 * to null by closeMultiList.
	 */
	private static ArrayList<MultiTask> mMultiTaskList;
	private MultiFlipInterface mCurMultiBitmap;
	
	/**
	 * Maps a page file name, minus its last eight characters, to that page's index in the page
	 * array. processPageMap fills it, and getPageIdx reads it.
	 */
	private static HashMap<String, Integer> mPageIdxMap;

	private Shader mTitleShader;
	
	private Handler mDetailHandler;
	/**ブリッジ完了時*/
	private Handler mBridgeHandler;
	
	/**
	 * Static start flags that are set and read from other classes. Because they are static, a new
	 * instance from setInsNull does not reset them.
	 */
	private static boolean mIsBridgeStart;
	private static boolean mIsDetailStart;
	private static boolean mIsViewStart;
	
	/**インスタンス*/
	private static EBookDataViewer mIns;
	
	/**maindata jsonファイルのメッセージ使用項目*/
	public static final String MAIN_KEY_AUDIO_FILE = "file";
	public static final String MAIN_KEY_COLOR = "bgColor";
	public static final String MAIN_KEY_OPAC = "opacity";
	public static final String MAIN_KEY_TOP = "top";
	public static final String MAIN_KEY_LEFT = "left";
	public static final String MAIN_KEY_HEIGHT = "height";
	public static final String MAIN_KEY_WIDTH = "width";
	public static final String MAIN_KEY_LINK = "link";
	public static final String MAIN_KEY_MAP_URL = "map_url";
	public static final String MAIN_KEY_SLIDE_FILE = "slide_file";
	
	/**maindataのファイル名、ディレクトリ*/
	public static final String DIR_MAINDATA = "maindata";
	public static final String FILE_MAINDATA = "maindata.json";
	public static final String FILE_AUDIO_ZIP = "audio.zip";
	public static final String FILE_IMG_ZIP = "img.zip";
	public static final String FILE_CONTENT = "contants.xml";
	public static final String FILE_PDF = "globalebook.pdf";
	
	/**
	 * These JSON keys are instance fields rather than static ones, so code can only reach them
	 * through an instance such as getIns().
	 */
	public final String MAIN_KEY_PAGES = "pages"; 
	public final String MAIN_KEY_PAGE_DIR = "flip"; 
	public final String MAIN_KEY_AGENT = "agent"; 
	public final String MAIN_KEY_FILE = "filename"; 
	public final String MAIN_KEY_TITLE = "title";
	/**jsonのkeyワード*/
	public final String MAIN_KEY_INLINK = "inlinks";
	public final String MAIN_KEY_OUTLINK = "outlinks";
	public final String MAIN_KEY_TEL = "tells";
	public final String MAIN_KEY_AUDIO = "audio";
	public final String MAIN_KEY_CONTANT_FLAG = "contants_flag";
	public final String MAIN_KEY_OUTVIDEO = "out_video";
	public final String MAIN_KEY_MAP = "maps";
	public final String MAIN_KEY_SLIDE = "slides";
	
	/**
	 * processViewer and processStreamView clear the reverse flag only when the flip value equals
	 * "L". Any other value, including an unexpected one, turns reverse page order on.
	 */
	public final String MAIN_VALUE_PAGE_DIR_FOR = "L";
	
	public static final int SCREEN_MODE_LAND = 10001;
	public static final int SCREEN_MODE_PORT = 10002;
	public static final int SCREEN_MODE_SENSOR = 10003;
	
	private int mScreenMode;
	private int width;
	private int height;
	private ArrayList<String> mFavList;
	
	/**
	 * The upper bound on bitmaps held in mLinkCache. removeEldestEntry reads it on every
	 * insertion, so a later setCacheMax call takes effect at the next put.
	 */
	private int mCacheMax = 2;
	/**
	 * Shared decode options that are changed in place by setBitmapSsize and increateBitmapSsize.
	 * Every decoder holding this object sees those changes.
	 */
	private BitmapFactory.Options mBitmapOpt = new BitmapFactory.Options();
	private Rect mPadding = null;
	/**画像関連*/
	private BitmapFactory.Options mBitmapOptPort  = new BitmapFactory.Options();
	private BitmapFactory.Options mBitmapOptLand  = new BitmapFactory.Options();
	private BitmapFactory.Options mBitmapOptDown  = new BitmapFactory.Options();
	// mem issue
	private int mMemIssueCode = -1;
	private Bitmap mPlayBitmap;
	private boolean mIsBgm;
	private String mBgmLink;
	private Bitmap mMapBitmap;
	
	/**
	 * Builds the title gradient and the bounded bitmap cache. The cache's initial capacity comes
	 * from mCacheMax at construction time, which is 2.
	 */
	private EBookDataViewer() {
		// A vertical gradient from y=0 to y=20 between the two colours. MIRROR tiling reflects it
		// past 20, so the pattern repeats every 40 pixels.
		mTitleShader = new LinearGradient(0, 0, 0, 20,
				new int[]{Color.rgb(114, 47, 7), Color.rgb(173, 117, 64)}, new float[]{0, 1},
				Shader.TileMode.MIRROR);
		// 上限を超えた古いbitmapはrecycleして削除
		mLinkCache = new LinkedHashMap<String, Bitmap>(mCacheMax + 1, 0.75f, true) {
			// The map is access-ordered (the third constructor argument is true), so every get
			// moves a key to the newest end. The eldest entry is therefore the bitmap read least
			// recently.
			@Override
			public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// With mCacheMax at 2, the third insertion raises size to 3, which is more than 2.
				// The least recently used bitmap is then recycled before the entry goes.
				boolean isRemove = size() > mCacheMax;
				if(isRemove) {
					try {
						Bitmap target = get(eldest.getKey());
						if(target != null) {
							target.recycle();
							EBookUtil.LogI(TAG, "removeEldestEntry() is remove : " + isRemove + " key : " + eldest.getKey());
						}
						remove(eldest.getKey());
					} catch (Exception e) {
						EBookUtil.LogE(TAG, "error : " + e.getMessage());
					}
				}
				return isRemove;
			}
		};
	}
	
	/**
	 * Delay value read through getMapDelay. The field is declared further down with a default of
	 * 3500.
	 */
	public void setMapDelay(int mapDelay) {
		this.mMapDelay = mapDelay;
	}
	/**地図*/
	public int getMapDelay() {
		return mMapDelay;
	}
	/**
	 * Replaces the map index array. checkLink and checkLinkLand fill it with the positions, in the
	 * rect arrays, of the map regions on the shown page or pages.
	 */
	public void setMapIdx(int[] mapIdx) {
		this.mMapIdx = null;
		this.mMapIdx = mapIdx;
	}
	/**
	 * Appends newArr after the current indices, so mMapIdx must already be non-null. For example,
	 * [2] plus [5, 6] becomes [2, 5, 6]. checkLinkLand checks for null before calling this.
	 */
	public void addMapIdx(int[] newArr) {
		int[] old = mMapIdx.clone();
		mMapIdx = new int[old.length + newArr.length];
		for(int idx = 0; idx < old.length; ++idx) {
			mMapIdx[idx] = old[idx];
		}
		for(int idx = 0; idx < newArr.length; ++idx) {
			mMapIdx[old.length + idx] = newArr[idx];
		}
	}
	public int[] getMapIdx() {
		return mMapIdx;
	}
	public HashMap<Integer, Bitmap> getMapBitmapTable() {
		return mMapBitmapTable;
	}
	public ArrayList<MapViewTask> getMapTaskList() {
		return mMapTaskList;
	}
	/**
	 * Recycles by looking up int keys from size-1 down to 0, so it expects the table to hold keys
	 * 0 through size-1. clear() then removes every entry.
	 */
	public void clearMapBitmapTable() {
		for(int size = mMapBitmapTable.size() - 1; size > -1; --size) {
			mMapBitmapTable.get(size).recycle();
		}
		mMapBitmapTable.clear();
	}
	/**
	 * Null-safe. Afterwards getMapBitmapTable and getMapTaskList return null until initMapInfo
	 * runs again.
	 */
	public void closeMapInfo() {
		if(mMapBitmapTable != null) {
			clearMapBitmapTable();
			mMapBitmapTable = null;
		}
		if(mMapTaskList != null) {
			mMapTaskList.clear();
			mMapTaskList = null;
		}
	}
	/**
	 * Calls closeMapInfo first so the previous table's bitmaps are recycled before the empty
	 * containers replace them.
	 */
	public void initMapInfo() {
		closeMapInfo();
		mMapBitmapTable = new HashMap<Integer, Bitmap>();
		mMapTaskList = new ArrayList<MapViewTask>();
	}
	/**
	 * The count is read once up front. Each pass interrupts and removes element 0, because removal
	 * shifts the rest down, so each task present at the start is interrupted exactly once.
	 */
	public void clearMapTask() {
		int ma = getIns().getMapTaskList().size();
		for (int idx = 0; idx < ma; ++idx) {
			getIns().getMapTaskList().get(0).setInterrupt();
			getIns().getMapTaskList().remove(0);
		}
	}
	/**スライド*/
	public int getSlideDelay() {
		return mSlideDelay;
	}
	public void setSlideDelay(int mSlideDelay) {
		this.mSlideDelay = mSlideDelay;
	}
	public int getSlideDelayLand() {
		return mSlideDelayLand;
	}
	public void setSlideDelayLand(int mSlideDelayLand) {
		this.mSlideDelayLand = mSlideDelayLand;
	}
	/**
	 * Slot 0 is only filled after the index wraps around. Before the first setMultiPageExcutor
	 * call, this returns null.
	 */
	public static ExecutorService getMultiPageExcutor() {
		return mMultiPageExcutor[mMultiPageExIdx];
	}
	/**
	 * The index runs 1, 2, …, 19 and then wraps to 0. Each call puts a new fixed pool of three
	 * threads in the new slot, replacing whatever that slot held.
	 */
	public static void setMultiPageExcutor(int idx) {
		++mMultiPageExIdx;
		if(mMultiPageExIdx > 19){
			mMultiPageExIdx = 0;
		}
		mMultiPageExcutor[mMultiPageExIdx] = null;
		mMultiPageExcutor[mMultiPageExIdx] = Executors.newFixedThreadPool(3);
	}
	public void setCurMultiBitmap(MultiFlipInterface curMultiBitmap) {
		this.mCurMultiBitmap = curMultiBitmap;
	}
	/**
	 * Any exception thrown while interrupting is caught and dropped, so callers can use this
	 * during teardown without a guard.
	 */
	public void interruptCurMultiBitmap() {
		try {
			if(mCurMultiBitmap != null) {
				mCurMultiBitmap.intgerrupt();
			}
		} catch (Exception e) {
		}
	}
	public static Bitmap getThumbWhite() {
		return mThumbWhite;
	}
	public static void setThumbWhite(Bitmap thumbWhite) {
		mThumbWhite = thumbWhite;
	}
	public static Bitmap getThumbWhiteLand() {
		return mThumbWhiteLand;
	}
	public static void setThumbWhiteLand(Bitmap thumbWhiteLand) {
		mThumbWhiteLand = thumbWhiteLand;
	}
	
	/**スクリーンOFFなどの制御*/
	public static void acquireWake(Context con) {
	    // Releases the previous lock first so that only one lock is ever held.
	    // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, until releaseWake runs.
	    releaseWake();
	    PowerManager pm = (PowerManager) con.getApplicationContext().getSystemService(Context.POWER_SERVICE);
	    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"cable_ebook");
	    mWakeLock.acquire();
	}
	
	public static void releaseWake() {
        // The isHeld check is needed because releasing a wake lock that is not held throws a
        // RuntimeException. The field is nulled either way.
        if(mWakeLock != null){ 
            if( mWakeLock.isHeld()){
            	mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
	
	public static String getLoginUid() {
		return mLoginUid;
	}
	public static void setLoginUid(String loginUid) {
		EBookDataViewer.mLoginUid = loginUid;
	}
	public void setImghandler(Handler mImghandler) {
		this.mImgHandler = mImghandler;
	}
	
	public Handler getImgHandler() {
		return mImgHandler;
	}
	
	/**検索モードを有効*/
	public void setSearchMode(boolean searchMode) {
		// A plain flag. The search containers themselves are created and cleared separately by
		// initSearchInfo and clearSearchInfo.
		mIsSearchMode = searchMode;
	}
	public boolean isSearchMode() {
		return mIsSearchMode;
	}
	
	
	/**
	 * Stays null until initViewerInfo runs. closeViewerInfo empties the list but keeps the object,
	 * so getCommentList still returns a list afterwards.
	 */
	private ArrayList<CommentInfo> mCommentList;
	public void initViewerInfo() {
		mCommentList = new ArrayList<CommentInfo>();
	}
	public void closeViewerInfo() {
		if(mCommentList != null) {
			mCommentList.clear();
		}
	}
	/**コメントリスト*/
	public ArrayList<CommentInfo> getCommentList() {
		return mCommentList;
	}
	
	public void initSearchInfo() {
		mSearchPageList = new ArrayList<Integer>();
		mSearchPageInfoMap = new HashMap<Integer, SearchPageInfo>();
		mSearchRectMap = new HashMap<Integer, ArrayList<SearchRect>>();
		mSearchTextList = new ArrayList<SearchText>();
		mSearchTextMap = new HashMap<Integer, ArrayList<String>>();
	}
	/**
	 * Empties each page's text list that can be reached through mSearchPageList, then clears the
	 * map. The page list itself stays intact for later use.
	 */
	public void clearSearchTextMap() {
		if(mSearchPageList != null) {
			int size = mSearchPageList.size();
			ArrayList<String> arr;
			if(mSearchTextMap != null) {
				for(int arg = 0; arg < size; ++arg) {
					arr = mSearchTextMap.get(mSearchPageList.get(arg));
					if(arr != null) {
						arr.clear();
					}
				}
				mSearchTextMap.clear();
			}
		}
	}
	/**
	 * The map contents are cleared while mSearchPageList still holds the page keys. Clearing the
	 * page list last is required, because the loops use it to find each per-page list.
	 */
	public void clearSearchInfo() {
		if(mSearchPageList != null) {
			int size = mSearchPageList.size();
			ArrayList<SearchRect> rArr;
			ArrayList<String> sArr;
			if(mSearchRectMap != null) {
				for(int arg = 0; arg < size; ++arg) {
					rArr = mSearchRectMap.get(mSearchPageList.get(arg));
					if(rArr != null) {
						rArr.clear();
					}
				}
				mSearchRectMap.clear();
			}
			if(mSearchTextMap != null) {
				for(int arg = 0; arg < size; ++arg) {
					sArr = mSearchTextMap.get(mSearchPageList.get(arg));
					if(sArr != null) {
						sArr.clear();
					}
				}
				mSearchTextMap.clear();
			}
			mSearchPageList.clear();
		}
		if(mSearchPageInfoMap != null) {
			mSearchPageInfoMap.clear();
		}
		if(mSearchTextList != null) {
			mSearchTextList.clear();
		}
	}
	/**
	 * After clearing, every search container is nulled, so initSearchInfo has to run before the
	 * next search.
	 */
	public void closeSearchInfo() {
		clearSearchInfo();
		mSearchPageList = null;
		mSearchPageInfoMap = null;
		mSearchRectMap = null;
		mSearchTextMap = null;
		mSearchTextList = null;
	}
	public ArrayList<Integer> getSearchPageList() {
		return mSearchPageList;
	}
	public HashMap<Integer, SearchPageInfo> getSearchPageInfoMap() {
		return mSearchPageInfoMap;
	}
	public HashMap<Integer, ArrayList<SearchRect>> getSearchRectMap() {
		return mSearchRectMap;
	}
	public ArrayList<SearchText> getSearchTextList() {
		return mSearchTextList;
	}
	public HashMap<Integer, ArrayList<String>> getSearchTextMap() {
		return mSearchTextMap;
	}

	/**KEY=ページ、VALUE=bitmap*/
	private Map<String, Bitmap> mLinkCache;
	
	/**
	 * Kept in step with the stored EM id by setLoginEmId, and also settable directly through
	 * setEmIdStr.
	 */
	public static String mEmId = null;
	public static String getLoginEmid() {
		return mLoginEmid;
	}
	public static void setLoginEmid(String loginEmid) {
		EBookDataViewer.mLoginEmid = loginEmid;
	}
	
	private static String mLoginEmid;
	/**
	 * Closes any previous list first, so callers always get an empty list, never one with leftover
	 * tasks.
	 */
	public static void initMultiList() {
		closeMultiList();
		mMultiTaskList = new ArrayList<MultiTask>();
	}
	public static ArrayList<MultiTask> getMultiList() {
		return mMultiTaskList;
	}
	public static void closeMultiList() {
		if(mMultiTaskList != null) {
			mMultiTaskList.clear();
			mMultiTaskList = null;
		}
	}
	/**
	 * Must run before processPageMap and getPageIdx, because both dereference the map without a
	 * null check.
	 */
	public static void initPageIdxMap() {
		closePageIdxMap();
		mPageIdxMap = new HashMap<String, Integer>();
	}
	public static HashMap<String, Integer> getPageIdxMap() {
		return mPageIdxMap;
	}
	public static void closePageIdxMap() {
		if(mPageIdxMap != null) {
			mPageIdxMap.clear();
			mPageIdxMap = null;
		}
	}
	public Shader getTitleShader() {
		return mTitleShader;
	}
	public void setDetailHandler(Handler h) {
		mDetailHandler = h;
	}
	public Handler getDetailHandler() {
		return mDetailHandler;
	}
	public void setBridgeHandler(Handler h) {
		mBridgeHandler = h;
	}
	public Handler getBridgeHandler() {
		return mBridgeHandler;
	}
	/**イントゥスタンス初期化*/
	public static void initIns() {
		// Creates the instance only if none exists, so repeated calls keep the same object.
		if(mIns == null) {
			mIns = new EBookDataViewer();
		}
	}
	/**イントゥスタンス取得処理*/
	public static EBookDataViewer getIns() {
		// Lazily creates the instance, so callers never receive null from this method.
		if(mIns == null) {
			initIns();
		}
		return mIns;
	}
	
	public static void setBridgeStart(boolean bridgeStart) {
		mIsBridgeStart = bridgeStart;
	}
	
	public static boolean isBridgeStart() {
		return mIsBridgeStart;
	}
	
	public static void setDetailStart(boolean detailStart) {
		mIsDetailStart = detailStart;
	}
	public static boolean isDetailStart() {
		return mIsDetailStart;
	}
	public static void setViewerStart(boolean viewerStart) {
		mIsViewStart = viewerStart;
	}
	public static boolean isViewerStart() {
		return mIsViewStart;
	}
	/**ダウンロード中のビューア処理*/
	private static boolean mIsCurDownViewer;
	public static void setCurDownViewer(boolean isCur) {
		mIsCurDownViewer = isCur;
	}
	public static boolean isCurDownViewer() {
		return mIsCurDownViewer;
	}
	
	/**再イントゥスタンス生成処理*/
	public static void setInsNull() {
		// The next getIns builds a fresh instance, with cache cap 2, slide delays 700, map delay
		// 3500 and max scale 2.5. Static state such as the current code, login values, flags, the
		// multi list and the page index map is kept.
		mIns = null;
	}
	
	/**タブレット(両対応)*/
	private static boolean mIsLargeScreen;
	
	public static boolean isLargeScreen() {
		return mIsLargeScreen;
	}
	
	public static void setLargeScreen(boolean isLargeScreen) {
		mIsLargeScreen = isLargeScreen;
	}
	
	public int getMemIssueCode() {
		return mMemIssueCode;
	}
	public void setMemIssueCode(int memIssueCode) {
		this.mMemIssueCode = memIssueCode;
	}
	
	/**
	 * Requires both the favourites list and the cache to be non-null. Afterwards getFavList,
	 * getCache and the page accessors see null until a new book is loaded.
	 */
	public void clearData() {
		getIns().getFavList().clear();
		getIns().getFavList().trimToSize();
		getIns().setFavList(null);
		getIns().setPageArray(null);
		getIns().getCache().clear();
		getIns().setCache(null);
	}
	
	private Handler mViewerHandler;
	
	public Handler getViewerHandler() {
		return mViewerHandler;
	}
	
	public void setViewerHandler(Handler handler) {
		mViewerHandler = handler;
	}
	/**
	 * Default values read by the slide and map getters above. A new instance resets them to these
	 * values.
	 */
	private boolean mIsContant = false;
	private int mSlideDelay = 700;
	private int mSlideDelayLand = 700;
	private int[] mMapIdx = null;
	private int mMapDelay = 3500;
	public void setPlayBitmap(Bitmap bitmap) {
		mPlayBitmap = bitmap;
	}
	public Bitmap getPlayBitmap() {
		return mPlayBitmap;
	}
	
	/**
	 * Recycles the bitmap and then nulls the field, so a second call does nothing. closeMapBitmap
	 * and the audio close methods follow the same pattern.
	 */
	public void closePlayBitmap() {
		if(mPlayBitmap != null) {
			mPlayBitmap.recycle();
			mPlayBitmap = null;
		}
	}
	public void setMapBitmap(Bitmap bitmap) {
		mMapBitmap = bitmap;
	}
	public Bitmap getMapBitmap() {
		return mMapBitmap;
	}
	public void closeMapBitmap() {
		if(mMapBitmap != null) {
			mMapBitmap.recycle();
			mMapBitmap = null;
		}
	}
	
	/**
	 * Created by initMapInfo and released by closeMapInfo. They are kept apart from the single
	 * mMapBitmap.
	 */
	private HashMap<Integer, Bitmap> mMapBitmapTable;
	private ArrayList<MapViewTask> mMapTaskList;
	
	/**音声関連*/	
	private Bitmap mAudioBitmap;
	private Bitmap mAudioPauseBitmap;
	public Bitmap getAudioBitmap() {
		return mAudioBitmap;
	}
	public void setAudioBitmap(Bitmap mAudioBitmap) {
		this.mAudioBitmap = mAudioBitmap;
	}
	public void closeAudioBitmap() {
		if(mAudioBitmap != null) {
			mAudioBitmap.recycle();
			mAudioBitmap = null;
		}
	}
	public Bitmap getAudioPauseBitmap() {
		return mAudioPauseBitmap;
	}
	public void setAudioPauseBitmap(Bitmap mAudioPauseBitmap) {
		this.mAudioPauseBitmap = mAudioPauseBitmap;
	}
	public void closeAudioPauseBitmap() {
		if(mAudioPauseBitmap != null) {
			mAudioPauseBitmap.recycle();
			mAudioPauseBitmap = null;
		}
	}
	/**
	 * Upper zoom factor, defaulting to 2.5. It is returned as is by getScaleMax.
	 */
	private float mScaleMax = 2.5f;
	/**拡大率*/
	public float getScaleMax() {
		return mScaleMax;
	}
	public void setScaleMax(float mScaleMax) {
		this.mScaleMax = mScaleMax;
	}
	public void setScreenMode(int mode) {
		mScreenMode = mode;
	}
	/**スクリーンモード*/
	public int getScreenMode() {
		return mScreenMode;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * The landscape size is static and is set once, as signalled by setLandSize. The portrait
	 * width and height are instance fields.
	 */
	private static int widthLand;
	public static int getWidthLand() {
		return widthLand;
	}
	public static void setWidthLand(int widthLand) {
		EBookDataViewer.widthLand = widthLand;
	}
	
	private static boolean mIsSetLandSize;
	public static boolean isSetLandSize() {
		return mIsSetLandSize;
	}
	public static void setLandSize(boolean isSetLand) {
		mIsSetLandSize = isSetLand;
	}
	private static int heightLand;
	public static int getHeightLand() {
		return heightLand;
	}
	public static void setHeightLand(int heightLand) {
		EBookDataViewer.heightLand = heightLand;
	}
	
	public ArrayList<String> getFavList() {
		return mFavList;
	}
	public void setFavList(ArrayList<String> favList) {
		this.mFavList = favList;
	}
	public boolean isContainFav(String target) {
		// Requires setFavList to have been called with a non-null list.
		return mFavList.contains(target);
	}
	/**目次に項目追加*/
	public void addFavList(String page, ImageButton favBtn) {
		// The page is trimmed before it is added, and then the whole list is rebuilt in numeric
		// order. For example, ["3", "10"] plus " 7 " gives [3, 7, 10], where string order would
		// place "10" before "3". Every entry must parse as an int. Values are stored back in
		// normal form, so "007" becomes "7", and duplicates are kept.
		mFavList.add(page.trim());
		int size = mFavList.size();
		int[] tmp = new int[size];
		for(int i = 0; i < size; ++i) {
			tmp[i] = Integer.parseInt(mFavList.get(i));
		}
		Arrays.sort(tmp);
		mFavList.clear();
		for(int i = 0; i < size; ++i) {
			mFavList.add(String.valueOf(tmp[i]));	
		}
		favBtn.setClickable(true);
		
	}
	/**目次から項目削除*/
	public void removeFavList(String page) {
		// Removes the first entry that matches exactly, without trimming. The caller must pass the
		// normalized form that addFavList stored.
		mFavList.remove(page);
		EBookUtil.LogI(TAG, "removeFavList page : " + page);
	}
	
	public int getCacheMax() {
		return mCacheMax;
	}
	public void setCacheMax(int cacheMax) {
		this.mCacheMax = cacheMax;
	}

	/**
	 * The sample size is always applied. Padding and density scaling are set only when size is
	 * above 1: decoding then scales from DENSITY_HIGH (240 dpi) to the device dpi, for example by
	 * 320/240 on a 320 dpi screen. A later call with 1 leaves those density settings in place.
	 */
	public void setBitmapSsize(int size, View view) {
		mBitmapOpt.inSampleSize = size;
		if(size > 1) {
			mBitmapOpt.inScaled = true;
			mPadding = new Rect();
			Resources res =  view.getResources();
			mBitmapOpt.inTargetDensity = res.getDisplayMetrics().densityDpi;
			mBitmapOpt.inDensity = DisplayMetrics.DENSITY_HIGH;
		}
	}
	
	public int getBitSizePort() {
		return mBitSizePort;
	}
	public int getBitSizeLand() {
		return mBitSizeLand;
	}
	public int getBitSizeDown() {
		return mBitSizeDown;
	}
	/**
	 * Portrait, landscape and download decoding each keep their own options object. The int copy
	 * is what checkLink (portrait) and checkLinkLand (landscape) divide link coordinates by.
	 */
	public void setBitmapOptPort(int size) {
		mBitmapOptPort.inSampleSize = size;
		mBitSizePort = size;
	}
	public void setBitmapOptLand(int size) {
		mBitmapOptLand.inSampleSize = size;
		mBitSizeLand = size;
	}
	public void setBitmapOptDown(int size) {
		mBitmapOptDown.inSampleSize = size;
		mBitSizeDown = size;
	}
	public BitmapFactory.Options getBitmapOptPort() {
		return mBitmapOptPort;
	}
	public BitmapFactory.Options getBitmapOptLand() {
		return mBitmapOptLand;
	}
	public BitmapFactory.Options getBitmapOptDown() {
		return mBitmapOptDown;
	}
	/**
	 * Doubles mBitSize, for example 1 → 2 → 4, and copies it into the shared options. Only this
	 * method and the private overload update mBitSize.
	 */
	public void increateBitmapSsize() {
		mBitSize =  mBitSize * 2;
		mBitmapOpt.inSampleSize = mBitSize;
	}
	private void setBitmapSsize(int size) {
		mBitSize = size;
		mBitmapOpt.inSampleSize = mBitSize;
	}
	public Rect getPadding() {
		return mPadding;
	}
	public BitmapFactory.Options getBitOpt() {
		return mBitmapOpt;
	}
	/**
	 * The keys are copied into an array before any bitmap is fetched. In an access-ordered
	 * LinkedHashMap, get counts as a structural change, so reading values while iterating keySet
	 * would throw ConcurrentModificationException. The catch logs how far the recycling got.
	 */
	public void clearCachePort() {
		int key = 0;
		try {
			Iterator<String> keys = getCache().keySet().iterator();
			String[] tempKeys = new String[getCache().size()];
			int loop = 0;
			while(keys.hasNext()){
				tempKeys[loop] = keys.next();
				EBookUtil.LogI(TAG, " bitmap key : " + tempKeys[loop] + " size : " + getCache().size());
				++loop;
			}
			int size = tempKeys.length;
			Bitmap tempbit;
			for(int i = 0; i < size; ++i) {
				key = i;
				tempbit = getCache().get(tempKeys[i]);
				if(tempbit != null) {
					tempbit.recycle();
					EBookUtil.LogI(TAG, " bitmap close index : " + tempKeys[i]);
				}
			}
			getCache().clear();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, " error Land bitmap close : " + key + " msg : " + e.getMessage());
		}
		
	}
	/**
	 * The array holds one slot fewer than the cache size, so the excepted key is expected to be in
	 * the cache. Its bitmap is not recycled, but clear() still drops it from the map, so the
	 * caller must keep its own reference.
	 */
	public void clearCachePort(String except) {
		int key = 0;
		try {
			Iterator<String> keys = getCache().keySet().iterator();
			String[] tempKeys = new String[getCache().size() - 1];
			int loop = 0;
			String tmpKey;
			while(keys.hasNext()){
				tmpKey = keys.next();
				if(!tmpKey.equals(except)) {
					tempKeys[loop] = tmpKey;
					EBookUtil.LogI(TAG, " bitmap key : " + tempKeys[loop] + " size : " + getCache().size());
					++loop;
				}
			}
			int size = tempKeys.length;
			Bitmap tempbit;
			for(int i = 0; i < size; ++i) {
				key = i;
				tempbit = getCache().get(tempKeys[i]);
				if(tempbit != null) {
					tempbit.recycle();
					EBookUtil.LogI(TAG, " bitmap close index : " + tempKeys[i]);
				}
			}
			getCache().clear();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, " error Land bitmap close : " + key + " msg : " + e.getMessage());
		}
		
	}
	/**
	 * Same snapshot-then-recycle steps as clearCachePort(). An exception stops the recycling, is
	 * logged, and skips the final clear.
	 */
	public void clearCache() {
		int key = 0;
		try {
			Iterator<String> keys = getCache().keySet().iterator();
			String[] tempKeys = new String[getCache().size()];
			int loop = 0;
			while(keys.hasNext()){
				tempKeys[loop] = keys.next();
				EBookUtil.LogI(TAG, " bitmap key : " + tempKeys[loop] + " size : " + getCache().size());
				++loop;
			}
			int size = tempKeys.length;
			Bitmap tempbit;
			for(int i = 0; i < size; ++i) {
				key = i;
				tempbit = getCache().get(tempKeys[i]);
				if(tempbit != null) {
					tempbit.recycle();
					EBookUtil.LogI(TAG, " bitmap close index : " + tempKeys[i]);
				}
			}
			getCache().clear();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, " error Land bitmap close : " + key + " msg : " + e.getMessage());
		}
	}
	/**LinkedHashMapを利用する*/
	public Map<String, Bitmap> getCache() {
		// Returns null after clearData until setCache supplies a new map.
		return mLinkCache;
	}
	public void setCache(Map<String, Bitmap> linkCache) {
		this.mLinkCache = linkCache;
	}
	/**タイトルを含むmaindataの必要な項目の解析*/
	private static String mCurrentCode;
	/**
	 * mCurrentCode above is static and outlives instance resets. The title, page array and agent
	 * live on the instance and are replaced on each successful parse.
	 */
	private String mCurrentTitle;
	private JSONArray mPageArrays;
	
	public String getCurrentTitle() {
		return mCurrentTitle;
	}
	
	public boolean isContant() {
		return mIsContant;
	}
	public String getCurBgmLink() {
		return mBgmLink;
	}
	public boolean isCurBgm() {
		return mIsBgm;
	}
	
	boolean mCurIsReverse = false;
	
	private boolean mIsBgmRefeat;
	public boolean isCurBgmRefeat() {
		return mIsBgmRefeat;
	}
	
	/**サーバーから取得したmaindataの解析*/
	public boolean processViewer(String bookcode) {
		// Resets the background-music fields first, so a book without a "bgm" block does not
		// inherit the previous book's music. Returns false when the server gives no data or a
		// required key is missing. In that case the page array stays null, because it was cleared
		// before the fetch.
		boolean result = true;
		mBgmLink = "";
		mIsBgm = false;
		mIsBgmRefeat = false;
		String resultJson = null;
		try {
			mPageArrays = null;
			resultJson = EBookData.getIns().getJsonDataFromServer(bookcode);
			if(resultJson == null || resultJson.equals("")) {
				EBookUtil.LogE(TAG, "processViewer() data empty");
				return false;
			}
			JSONObject obj = new JSONObject(resultJson);
			
			// pages, flip, agent, title and contants_flag are required. getJSONArray and getString
			// throw when a key is missing, and the outer catch turns that into false.
			mPageArrays = obj.getJSONArray(MAIN_KEY_PAGES);
			String dir = obj.getString(MAIN_KEY_PAGE_DIR);
			if(dir.equals(MAIN_VALUE_PAGE_DIR_FOR)) {
				getIns().setCurReverse(false);
			} else {
				getIns().setCurReverse(true);
			}
			mCurrentAgent = obj.getString(MAIN_KEY_AGENT);
			mCurrentTitle = obj.getString(MAIN_KEY_TITLE);
			String content = obj.getString(MAIN_KEY_CONTANT_FLAG);
			// The content flag is set only for the exact value "Y"; "y" or anything else clears
			// it.
			if(content != null && content.equals("Y")) {
				mIsContant = true;
			} else {
				mIsContant = false;
			}
			
			JSONObject jsonBgm;
			
			// The book code is recorded only after every required key has parsed. A failed parse
			// therefore leaves the previous code in place.
			mCurrentCode = bookcode;
			
			// Entry 0 is not counted as a page, so the last index is length minus 1. For example,
			// 21 entries give a max page of 20. processPageMap likewise starts at index 1.
			EBookTask.setCurMaxPage(mPageArrays.length() - 1);
			
			// The bgm block is optional. If it is missing, the inner catch keeps the defaults
			// reset above and the method still returns true. Music is enabled only when "use" is
			// "Y", and looping only when "repeat" is "Y".
			try {
				jsonBgm = obj.getJSONObject("bgm");
				if(jsonBgm != null) {
					mBgmLink = jsonBgm.getString(MAIN_KEY_LINK);
					if("Y".equals(jsonBgm.getString("use"))) {
						mIsBgm = true;
					}
					if("Y".equals(jsonBgm.getString("repeat"))) {
						mIsBgmRefeat = true;
						EBookUtil.LogI(TAG, "processStreamView bgm refeat");
					}
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "processViewer() error " + e.getMessage());
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "processViewer() error " + e.getMessage());
			result = false;
		}
		EBookUtil.LogI(TAG, "processViewer() result : " + resultJson);
		return result;
	}
	public boolean isCurReverse() {
		return mCurIsReverse;
	}
	public static String getCurCode() {
		return mCurrentCode;
	}
	public static void setCurCode(String curCode) {
		mCurrentCode = curCode;
	}
	public void setCurReverse(boolean curIsReverse) {
		mCurIsReverse = curIsReverse;
	}
	private String mCurrentAgent;
	public String getCurrentAgent() {
		return mCurrentAgent;
	}
	
	/**STREAM実行時の処理*/
	public boolean processStreamView(Context  con, String code) {
		// Same parse as processViewer, but from files/<code>/maindata/maindata.json on local
		// storage. It returns false when the file is absent or any required key fails. result
		// becomes true before the optional bgm block, so a bgm error does not fail the call.
		boolean result = false;
		mBgmLink = "";
		mIsBgm = false;
		mIsBgmRefeat = false;
		File sub0 = new File(con.getFilesDir().getAbsolutePath() + "/" + code + "/" + DIR_MAINDATA);
		File file = new File(sub0, FILE_MAINDATA);
		String resultStr = null;
		boolean isExist = file.exists();
		if(isExist) {
			
			try {
				mPageArrays = null;
				InputStream is = new FileInputStream(file);
				// The buffer is sized by available() and filled by one read. The bytes are decoded
				// with the platform default charset.
				byte[] buff = new byte[is.available()];
				is.read(buff);
				resultStr = new String(buff);
				is.close();
				
				JSONObject obj = new JSONObject(resultStr);
				mPageArrays = obj.getJSONArray(MAIN_KEY_PAGES);
				String dir = obj.getString(MAIN_KEY_PAGE_DIR);
				if(dir.equals(MAIN_VALUE_PAGE_DIR_FOR)) {
					getIns().setCurReverse(false);
				} else {
					getIns().setCurReverse(true);
				}
				mCurrentAgent = obj.getString(MAIN_KEY_AGENT);
				mCurrentTitle = obj.getString(MAIN_KEY_TITLE);
				String content2 = obj.getString(MAIN_KEY_CONTANT_FLAG);
				if(content2 != null && content2.equals("Y")) {
					mIsContant = true;
				} else {
					mIsContant = false;
				}
				JSONObject jsonBgm;
				
				mCurrentCode = code;
				EBookTask.setCurMaxPage(mPageArrays.length() - 1);
				result = true;
				try {
					jsonBgm = obj.getJSONObject("bgm");
					if(jsonBgm != null) {
						mBgmLink = jsonBgm.getString(MAIN_KEY_LINK);
						if("Y".equals(jsonBgm.getString("use"))) {
							mIsBgm = true;
						}
						if("Y".equals(jsonBgm.getString("repeat"))) {
							mIsBgmRefeat = true;
							EBookUtil.LogI(TAG, "processStreamView bgm refeat");
						}
					}
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "processStreamView() error");
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "processStreamView() error");
			}
		} 
		EBookUtil.LogI(TAG, "result : " + resultStr);
		return result;
	}
	
	/**
	 * Reads contants.xml from files/<code> the same way. It returns null when the file does not
	 * exist or the read fails.
	 */
	public String getContentString(Context  con, String code) {
		String resultStr = null;
		File sub0 = new File(con.getFilesDir().getAbsolutePath() + "/" + code);
		File content = new File(sub0, FILE_CONTENT);
		boolean isExist = content.exists();
		if(isExist) {
			try {
				InputStream is = new FileInputStream(content);
				byte[] buff = new byte[is.available()];
				is.read(buff);
				resultStr = new String(buff);
				is.close();
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "processStreamView() error");
			}
		}
		EBookUtil.LogI(TAG, "result : " + resultStr);
		return resultStr;
	}
	
	public String getCurrentXLImgUrl(int page) {
		// The URL is the base, the book code, a size folder and the page file name joined by "/".
		// The agent variants below only swap in getUrlAgentImg as the base.
		return EBookCommonData.getIns().getUrlImg() + "/" + mCurrentCode + "/" + URL_DIR_XLIMG + "/" + getPageFile(page);
	}
	public String getCurrentMImgUrl(int page) {
		return EBookCommonData.getIns().getUrlImg() + "/" + mCurrentCode + "/" + URL_DIR_MIMG + "/" + getPageFile(page);
	}
	public String getCurrentThumbnailUrl(int page) {
		return EBookCommonData.getIns().getUrlImg() + "/" + mCurrentCode + "/" + URL_DIR_THUMBNAIL + "/" + getPageFile(page);
	}
	public String getCurrentAgentXLImgUrl(int page) {
		return EBookCommonData.getIns().getUrlAgentImg() + "/" + mCurrentCode + "/" + URL_DIR_XLIMG + "/" + getPageFile(page);
	}
	public String getCurrentAgentMImgUrl(int page) {
		return EBookCommonData.getIns().getUrlAgentImg() + "/" + mCurrentCode + "/" + URL_DIR_MIMG + "/" + getPageFile(page);
	}
	public String getCurrentAgentThumbnailUrl(int page) {
		return EBookCommonData.getIns().getUrlAgentImg() + "/" +  mCurrentCode + "/" + URL_DIR_THUMBNAIL + "/" + getPageFile(page);
	}
	
	public String getCurrentBookCode() {
		return mCurrentCode;
	}
	public String getCurrentPdf() {
		return mCurrentCode + ".pdf";
	}
	/**URLでの画像取得場所*/
	public static final String URL_DIR_XLIMG = "XLImg"; 
	public static final String URL_DIR_MIMG = "MImg";
	public static final String URL_DIR_THUMBNAIL = "thumbnail";
	/**PDFでの保存ディレクトリ*/
	public static String PATH_DOWNLOAD_PDF = "ebook_pdf/";
	public static String PATH_DOWNLOAD_MS = "ebook_ms/";
	
	public static String SPLIT_INFO = ",";
	private static boolean mIsPen;
	private static boolean mIsPenCurve;
	public static boolean isPen() {
		return mIsPen;
	}
	public static void setIsPen(boolean isPen) {
		mIsPen = isPen;
	}
	public static boolean isPenCurve() {
		return mIsPenCurve;
	}
	public static void setIsPenCurve(boolean isCurve) {
		mIsPenCurve = isCurve;
	}
	/**
	 * Package-private, and used by clearData to drop the parsed pages.
	 */
	void setPageArray(JSONArray arr) {
		mPageArrays = arr;
	}
	
	public int getPageCount() {
		// Requires a parsed book, because the page array is null before a successful processViewer
		// or processStreamView, and again after clearData.
		return mPageArrays.length();
	}
	/**
	 * A value of 1 means no downscaling. The link-mapping code divides coordinates only when the
	 * size is above 1.
	 */
	private int mBitSizePort = 1;
	private int mBitSizeLand = 1;
	private int mBitSizeDown = 1;
	private int mBitSize = 1;
	
	public void processPageMap() {
		// Index 0 is skipped to match the page numbering used elsewhere. Each file name loses its
		// last eight characters, so a 12-character name keeps its first 4. A name shorter than
		// eight characters throws; the catch then ends the loop, and later pages are not mapped.
		int ml = getPageCount();
		try {
			for(int idx = 1; idx < ml; ++idx) {
				String file = mPageArrays.getJSONObject(idx).getString(MAIN_KEY_FILE);
				String filehead = file.substring(0, file.length() - 8);
				getPageIdxMap().put(filehead, idx);
				EBookUtil.LogI(TAG, "processPageMap put filename " + idx + " " + filehead);
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "processPageMap error : " + e.getMessage());
		}
	}
	
	/**ページ幅*/
	public float getPageWidth(int page) {
		// The width is read as a string and parsed as a float. It returns 0 when the page or key
		// is missing, or the text is not numeric. getPageHeight works the same way.
		float result = 0f;
		try {
			JSONObject obj = mPageArrays.getJSONObject(page);
			result = Float.parseFloat(obj.getString(MAIN_KEY_WIDTH));
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageWidth error " + e.getMessage());
		}
		return result;
	}
	
	/**ページ高さ*/
	public float getPageHeight(int page) {
		float result = 0f;
		try {
			JSONObject obj = mPageArrays.getJSONObject(page);
			result = Float.parseFloat(obj.getString(MAIN_KEY_HEIGHT));
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageHeight error " + e.getMessage());
		}
		
		return result;
	}
	/**ページの位置を取得
	 * 見つからない場合は-1
	 * */
	public int getPageIdx(String searchPage) {
		// The key must be a file name already cut down by processPageMap. Unknown names return -1
		// instead of throwing.
		Integer idx = getPageIdxMap().get(searchPage);
		if(idx == null) {
			return -1;
		} else {
			return idx.intValue();
		}
	}
	/**ページのファイル名を取得*/
	public String getPageFile(int page) {
		// Returns null, and logs, when the index is outside the array or the page has no file
		// name.
		String result = null;
		try {
			JSONObject obj = mPageArrays.getJSONObject(page);
			result = obj.getString(MAIN_KEY_FILE);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error getPageFile() : " + e.getMessage());
		}
		
		return result;
	}
	/**ページの音声*/
	public JSONArray getPageAudio(int page) {
		// Like the other per-page getters below, a missing key or an out-of-range index (including
		// -1) throws JSONException inside the try. That becomes null, so callers treat null as "no
		// entries".
		JSONArray result = null;
		try {
			result = mPageArrays.getJSONObject(page).getJSONArray(MAIN_KEY_AUDIO);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getAudio() error " + e.getMessage());
			result = null;
		}
		
		return (result == null || result.length() < 0) ?  null : result;
	}
	/**ページのIN　リンク*/
	public JSONArray getPageInLinks(int page) {
		JSONArray result = null;
		try {
			result = mPageArrays.getJSONObject(page).getJSONArray(MAIN_KEY_INLINK);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getInLinks() error " + e.getMessage());
			result = null;
		}
		
		return (result == null || result.length() < 0) ?  null : result;
	}
	/**ページのOUT　リンク*/
	public JSONArray getPageOutLinks(int page) {
		JSONArray result = null;
		try {
			result = mPageArrays.getJSONObject(page).getJSONArray(MAIN_KEY_OUTLINK);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getOutLinks() error " + e.getMessage());
			result = null;
		}
		
		return (result == null || result.length() < 0) ?  null : result;
	}
	
	/**outvideo*/
	public JSONArray getPageOutVideo(int page) {
		JSONArray result = null;
		try {
			result = mPageArrays.getJSONObject(page).getJSONArray(MAIN_KEY_OUTVIDEO);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageOutVideo() error " + e.getMessage());
			result = null;
		}
		
		return (result == null || result.length() < 0) ?  null : result;
	}
	
	/**地図リンク*/
	public JSONArray getPageMap(int page) {
		JSONArray result = null;
		try {
			result = mPageArrays.getJSONObject(page).getJSONArray(MAIN_KEY_MAP);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageMap() error " + e.getMessage());
			result = null;
		}
		
		return (result == null || result.length() < 0) ?  null : result;
	}
	
	/**電話番号リンク*/
	public JSONArray getPageTelLinks(int page) {
		JSONArray result = null;
		try {
			result = mPageArrays.getJSONObject(page).getJSONArray(MAIN_KEY_TEL);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getInLinks() error " + e.getMessage());
			result = null;
		}
		
		return (result == null || result.length() < 0) ?  null : result;
	}
	/**slideshow*/
	public JSONArray getPageSlide(int page) {
		JSONArray result = null;
		try {
			result = mPageArrays.getJSONObject(page).getJSONArray(MAIN_KEY_SLIDE);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getPageSlide() error " + e.getMessage());
			result = null;
		}
		return (result == null || result.length() < 0) ?  null : result;
	}
	
	private static boolean mIsOffline;
	private String mFileDir;
	private int mLandFirstIdx;
	private int mLandSecondIdx;
	public static String SEARCH_MODE_NORMAL = "no";
	public static String SEARCH_MODE_ID = "id";
	
	private boolean mIsGettingThumb;
	private boolean mIsGettingImg;
	
	/**
	 * Only opens the connection object; no request is sent. It returns null when the URL is
	 * malformed or opening fails. The caller sets the method and headers and connects.
	 */
	public final HttpURLConnection makeConnection(String url, String encode) {
		HttpURLConnection connection = null;
		try {
			URL urlL = new URL(url);
			connection = (HttpURLConnection)urlL.openConnection();
		} catch (Exception e) {
			connection = null;
		}
		return connection;
	}
	
	public static void setLoginUId(Context con, String uid) {
		// commit() writes to disk synchronously before returning, so the value is readable at
		// once, even from another process start.
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.putString(SHARED_KEY_LOGIN_UID, uid);
	    edit.commit();
	}
	
	public static String getLoginUId(Context con) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_LOGIN_UID, null);
	}
	
	public static void setLoginUPW(Context con, String upw) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.putString(SHARED_KEY_LOGIN_UPW, upw);
	    edit.commit();
	}
	
	public static String getLoginUPW(Context con) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_LOGIN_UPW, null);
	}
	
	public static void setLoginEmId(Context con, String emid) {
		// Also copies the id into the static mEmId, so getEmIdStr matches the stored value without
		// reading preferences again.
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.putString(SHARED_KEY_LOGIN_EMID, emid);
	    edit.commit();
	    EBookDataViewer.setEmIdStr(emid);
	    EBookUtil.LogI(TAG, "setLoginEmId : " + emid);
	}
	
	public static String getLoginEmId(Context con) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		String result = pref.getString(SHARED_KEY_LOGIN_EMID, null);
		return result;
	}
	
	public static void setEmIdStr(String emStr) {
		mEmId = emStr;
	}
	
	public static String getEmIdStr() {
		return mEmId;
	}
	
	public void setMemIssueInfo(Context con, String flag) {
		// A null flag is ignored, and the value already stored is kept.
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		if(flag != null) {
			SharedPreferences.Editor edit = pref.edit();
		    edit.putString(SHARED_KEY_MEM_ISSUE, flag);
		    edit.commit();
		}
	}
	
	public String getMemIssueInfo(Context con) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_MEM_ISSUE, "");
	}
	
	public void setFromMyLibName(Context con, String flag) {
		// Writes only when the name differs from the stored one, which is "" by default. flag must
		// not be null, because equals is called on it.
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		String packInfo = pref.getString(SHARED_KEY_NAME_FROM_MY_LIB, "");
		if(!flag.equals(packInfo)) {
			SharedPreferences.Editor edit = pref.edit();
		    edit.putString(SHARED_KEY_NAME_FROM_MY_LIB, flag);
		    edit.commit();
		}
	}
	
	public String getFromMyLibName(Context con) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getString(SHARED_KEY_NAME_FROM_MY_LIB, "");
	}
	
	public void setFromMyLibPage(Context con, int pageNum) {
		// Writes only when the page differs from the stored value. Both this method and
		// getFromMyLibPage use 1 when nothing is stored.
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		int pack = pref.getInt(SHARED_KEY_PAGE_FROM_MY_LIB, 1);
		if(pageNum != pack) {
			SharedPreferences.Editor edit = pref.edit();
		    edit.putInt(SHARED_KEY_PAGE_FROM_MY_LIB, pageNum);
		    edit.commit();
		}
	} 
	
	public int getFromMyLibPage(Context con) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getInt(SHARED_KEY_PAGE_FROM_MY_LIB, 1);
	}
	
	public void setCategory(Context con, boolean cate) {
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.putBoolean(SHARED_KEY_IS_CATEGORY, cate);
	    edit.commit();
	}
	
	public boolean isCategory(Context con) {
		// Returns true when the key has never been written.
		SharedPreferences pref = con.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
		return pref.getBoolean(SHARED_KEY_IS_CATEGORY, true);
	}
	
	private boolean mIsSecretUser;
	public void setSecretUser(boolean isSecretUser) {
		this.mIsSecretUser = isSecretUser;
	}
	public boolean isSecretUser() {
		return mIsSecretUser;
	}
	
	public int getLandFirstIdx() {
		return mLandFirstIdx;
	}
	
	public int getLandSecondIdx() {
		return mLandSecondIdx;
	}
	
	/**2PAGE画面での奇数ページ番号*/
	public int getLandPage(int idx) {
		// In a two-page spread, an even index moves to the following odd page and an odd index
		// stays: 4 → 5 and 5 → 5.
		return idx % 2 == 0 ? idx + 1 : idx;
	}
	
	/**2PAGE画面のリンク領域と音声の設定*/
	public void checkLinkLand(int idx, ViewTouchImage viewTouch, float noDataWidth) {
		// Resolves which one or two pages fill the current spread. It then merges the tap regions
		// of both into one set of arrays on viewTouch, with the second page's regions shifted
		// right by noDataWidth. Finally it attaches up to two audio files.
		EBookUtil.LogI(TAG, "start checkLinkLand");
		// Existing regions and playing audio are cleared first, so nothing from the previous
		// spread survives if the new pages have no links.
		viewTouch.close();
		EBookAudioManager.getIns().close();
		boolean isReverse = getIns().isCurReverse();
		int maxPage = getIns().getPageCount() - 1;
		int targetIdxFirst = -1;
		int targetIdxSecond = -1;
		if(isReverse) {
			// In reverse order the higher page takes the first slot. For example, idx 4 or 5 gives
			// first=5, second=4, and idx 1 shows alone in the first slot. On the last page, an
			// even maxPage such as 10 shows alone in the second slot, while an odd one such as 11
			// gives first=11, second=10.
			if(idx == 1) {
				targetIdxFirst = idx;
			} else if(idx == maxPage) {
				if(maxPage % 2 == 0) {
					//maxPage idxでのpageのみ表示
					targetIdxSecond = idx;	
				} else {
					targetIdxFirst = idx;
					targetIdxSecond = idx - 1;
				}
			} else if(idx % 2 == 0) {
				targetIdxFirst = idx + 1;
				targetIdxSecond = idx;
			} else {
				targetIdxFirst = idx;
				targetIdxSecond = idx - 1;
			}
		} else {
			// In forward order the pairs are even then odd. For example, idx 4 or 5 gives first=4,
			// second=5, and idx 1 shows alone in the second slot. When maxPage is even, such as
			// 10, it shows alone in the first slot; when odd, such as 11, the pair is 10 and 11.
			if(idx == 1) {
				targetIdxSecond = idx;
			} else if(idx == maxPage) {
				if(maxPage % 2 == 0) {
					targetIdxFirst = idx;
				} else {
					targetIdxFirst = idx - 1;
					targetIdxSecond = idx;
				}
			} else if(idx % 2 == 0) {
				targetIdxFirst = idx;
				targetIdxSecond = idx + 1;
			} else {
				targetIdxFirst = idx - 1;
				targetIdxSecond = idx;
			}
		}
		//land flip checking
		mLandFirstIdx = targetIdxFirst;
		// An empty slot keeps the value -1 in these fields, and other code can read it through
		// getLandFirstIdx and getLandSecondIdx.
		mLandSecondIdx = targetIdxSecond;
		
		JSONArray inLinks = null;
		JSONArray outLinks = null;
		JSONArray outVideo = null;
		JSONArray telLinks = null;
		JSONArray mapLinks = null;
		JSONArray slideLinks = null;
		// The region total across both pages sets the size of the four parallel arrays. idxR then
		// runs through them in fixed order: first page in, out, video, tel, map, slide, then the
		// second page in the same order.
		int targetLinkCount = 0;
		
		int idxR = 0;
		if(targetIdxFirst != -1) {
			inLinks = getIns().getPageInLinks(targetIdxFirst); 
			outLinks = getIns().getPageOutLinks(targetIdxFirst); 
			outVideo = getIns().getPageOutVideo(targetIdxFirst);
			telLinks = getIns().getPageTelLinks(targetIdxFirst);
			mapLinks = getIns().getPageMap(targetIdxFirst);
			slideLinks = getIns().getPageSlide(targetIdxFirst);
			if(inLinks != null) {
				targetLinkCount += inLinks.length();
			}
			if(outLinks != null) {
				targetLinkCount += outLinks.length();
			}
			if(outVideo != null) {
				targetLinkCount += outVideo.length();
			}
			if(telLinks != null) {
				targetLinkCount += telLinks.length();
			}
			if(mapLinks != null) {
				targetLinkCount += mapLinks.length();
			}
			if(slideLinks != null) {
				targetLinkCount += slideLinks.length();
			}
		}
		JSONArray inLinks2 = null;
		JSONArray outLinks2 = null;
		JSONArray outVideo2 = null;
		JSONArray telLinks2 = null;
		JSONArray mapLinks2 = null;
		JSONArray slideLinks2 = null;
		if(targetIdxSecond != -1) {
			inLinks2 = getIns().getPageInLinks(targetIdxSecond); 
			outLinks2 = getIns().getPageOutLinks(targetIdxSecond); 
			outVideo2 = getIns().getPageOutVideo(targetIdxSecond);
			telLinks2 = getIns().getPageTelLinks(targetIdxSecond);
			mapLinks2 = getIns().getPageMap(targetIdxSecond);
			slideLinks2 = getIns().getPageSlide(targetIdxSecond);
			if(inLinks2 != null) {
				targetLinkCount += inLinks2.length();
			}
			if(outLinks2 != null) {
				targetLinkCount += outLinks2.length();
			}
			if(outVideo2 != null) {
				targetLinkCount += outVideo2.length();
			}
			if(telLinks2 != null) {
				targetLinkCount += telLinks2.length();
			}
			if(mapLinks2 != null) {
				targetLinkCount += mapLinks2.length();
			}
			if(slideLinks2 != null) {
				targetLinkCount += slideLinks2.length();
			}
		}
		RectF[] linkRect = null;
		int[] rectColor = null;
		int[] rectType = null;
		String[] rectInfo = null;
		// With no regions, the view's rects and both audio slots are cleared. The audio lookups at
		// the end can still set audio afterwards.
		if(targetLinkCount > 0) {
			linkRect = new RectF[targetLinkCount];
			rectColor = new int[targetLinkCount];
			rectType = new int[targetLinkCount];
			rectInfo = new String[targetLinkCount];
		} else {
			viewTouch.setRects(null);
			viewTouch.setFirstAudio(null);
			viewTouch.setSecondAudio(null);
		}
		
		// The landscape sample size. Decoded images are this many times smaller, so JSON
		// coordinates are divided by it to match.
		float scale = getIns().getBitSizeLand();
		if(inLinks != null) {
			try {
				int ma = inLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					// The JSON gives left, top, width and height. Adding turns width and height
					// into right and bottom edges, so left 100 with width 50 gives right 150.
					right += left;
					bottom += top;
					
					// In plus mode (and not per-1 mode) each edge grows by half. For example, 100
					// → 150 and 150 → 225, which is a factor of 1.5.
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					// After that, the edges are divided by the sample size. With scale 2, 150 → 75
					// and 225 → 112.5.
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					// The opacity is a percent, defaulting to 30 when absent. It maps to 0–255
					// with truncation: 30 → 76, written in hex as "4C".
					int opac = 30;
					try {
						opac = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = inLinks.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					// A colour such as "#FF0000" loses its "#", and an empty colour becomes white.
					// With the alpha in front, the result is "#4CFF0000", which Color.parseColor
					// reads as ARGB.
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = inLinks.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_IN;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + idxR);
			}
		}
		if(outLinks != null) {
			try {
				int ma = outLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = outLinks.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = outLinks.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_OUT;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "checkLinkLand error outLinks set page " + idx + " idx" + idxR);
			}
		}
		//out video
		if(outVideo != null) {
			try {
				int ma = outVideo.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					// Video regions always use 70% white: 70 → 178 → "B2", giving "#B2FFFFFF". The
					// JSON opacity and colour are not read.
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffffff");
					rectColor[idxR] = color;
					rectInfo[idxR] = outVideo.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_OUT_VIDEO;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error outVideo set page " + idx + " idx" + idxR);
			}
		}
		if(telLinks != null) {
			try {
				int ma = telLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = telLinks.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					// Phone regions store "tel:" plus the "num" value and are typed as ordinary
					// outbound links.
					rectInfo[idxR] = "tel:" + telLinks.getJSONObject(idx2).getString("num");
					rectType[idxR] = LINK_TYPE_OUT;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error telLinks set page " + idx + " idx" + idxR);
			}
		}
		
		if(mapLinks != null) {
			try {
				int ma = mapLinks.length();
				// A fresh index array replaces the old one. Each map region's position in the rect
				// arrays goes in it, so with two in-links before it, the first map records 2.
				int[] mapIndex = new int[ma];
				getIns().setMapIdx(mapIndex);
				int[] linkIdx = getIns().getMapIdx();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffffff");
					rectColor[idxR] = color;
					rectInfo[idxR] = mapLinks.getJSONObject(idx2).getString(MAIN_KEY_MAP_URL);
					rectType[idxR] = LINK_TYPE_MAP;
					linkIdx[idx2] = idxR;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error map set page " + idx + " idx" + idxR);
			}
		} else {
			getIns().setMapIdx(null);
		}
		
		// The view is registered as the current image view before any slide task below is started.
		EBookCommonData.getViewer().setCurImageView(viewTouch);
		boolean isHavingFirst = false;
		if(slideLinks != null) {
			try {
				int ma = slideLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					// Slide regions always use 70% yellow, "#B2FFFF00".
					int color = Color.parseColor("#" + decToHex + "ffff00");
					rectColor[idxR] = color;
					rectInfo[idxR] = "";						
					JSONArray arr = slideLinks.getJSONObject(idx2).getJSONArray(MAIN_KEY_SLIDE_FILE);
					// The slide file names are joined with commas, so ["a", "b", "c"] becomes
					// "a,b,c". An empty array makes getString(-1) throw, and the catch then ends
					// this group.
					int arrM = arr.length() - 1;
					for(int i = 0; i < arrM; ++i) {
						rectInfo[idxR] = rectInfo[idxR] + arr.getString(i) + ",";
					}
					rectInfo[idxR] = rectInfo[idxR]  + arr.getString(arrM);
					
					rectType[idxR] = LINK_TYPE_SLIDE;
					
					// The joined list is split back into names for the view. The task flag true
					// marks it as the first slide slot, and isHavingFirst tells the second page to
					// use the other slot.
					viewTouch.setSlideUrl(rectInfo[idxR].split(","));
					viewTouch.setSlideFirstIdx(idxR);
					new SlideCheckTask(EBookCommonData.getViewer().getHandler(), true).execute(rectInfo[idxR]);
					isHavingFirst = true;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + idxR);
			}
		} 
		
		if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
			// The offset is prepared so that the later steps cancel out. Plus mode takes a third
			// off, then the ×1.5 per-edge step restores it. Multiplying by scale is undone by the
			// later division. For example, 300 → 200 → 400 (scale 2), then a link at left 10 ends
			// at (410 × 1.5) / 2 = 307.5, which is 300 plus the mapped 7.5.
			noDataWidth = noDataWidth - noDataWidth / 3;
		}
		
		if(scale > 1) {
			noDataWidth = noDataWidth * scale;
		}
		// target 2
		if(inLinks2 != null) {
			try {
				int ma = inLinks2.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					// Only the left edge gets the offset directly. Width is added to it
					// afterwards, so the right edge moves with it.
					float left = inLinks2.getJSONObject(idx2).getInt(MAIN_KEY_LEFT) + noDataWidth;
					float top = inLinks2.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = inLinks2.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = inLinks2.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = inLinks2.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = inLinks2.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = inLinks2.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_IN;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + idxR);
			}
		}
		if(outLinks2 != null) {
			try {
				int ma = outLinks2.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = outLinks2.getJSONObject(idx2).getInt(MAIN_KEY_LEFT) + noDataWidth;
					float top = outLinks2.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = outLinks2.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = outLinks2.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = outLinks2.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = outLinks2.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = outLinks2.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_OUT;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error outLinks set page " + idx + " idx" + idxR);
			}
		}
		
		if(outVideo2 != null) {
			try {
				int ma = outVideo2.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = outVideo2.getJSONObject(idx2).getInt(MAIN_KEY_LEFT) + noDataWidth;
					float top = outVideo2.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = outVideo2.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = outVideo2.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffffff");
					rectColor[idxR] = color;
					rectInfo[idxR] = outVideo2.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_OUT_VIDEO;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "checkLinkLand error outVideo set page " + idx + " idx" + idxR);
			}
		}
		
		if(telLinks2 != null) {
			try {
				int ma = telLinks2.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = telLinks2.getJSONObject(idx2).getInt(MAIN_KEY_LEFT) + noDataWidth;
					float top = telLinks2.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = telLinks2.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = telLinks2.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = telLinks2.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = telLinks2.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = "tel:" + telLinks2.getJSONObject(idx2).getString("num");
					rectType[idxR] = LINK_TYPE_OUT;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error telLinks set page " + idx + " idx" + idxR);
			}
		}
		
		if(mapLinks2 != null) {
			try {
				int ma = mapLinks2.length();
				int[] mapIndex = new int[ma];
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = mapLinks2.getJSONObject(idx2).getInt(MAIN_KEY_LEFT) + noDataWidth;
					float top = mapLinks2.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = mapLinks2.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = mapLinks2.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffffff");
					rectColor[idxR] = color;
					rectInfo[idxR] = mapLinks2.getJSONObject(idx2).getString(MAIN_KEY_MAP_URL);
					rectType[idxR] = LINK_TYPE_MAP;
					mapIndex[idx2] = idxR;
				}
				// If the first page had no map regions, mMapIdx was nulled above and this page's
				// indices replace it. Otherwise they are appended, so [2] and [5] become [2, 5].
				if(getIns().getMapIdx() == null) {
					getIns().setMapIdx(mapIndex);	
				} else {
					getIns().addMapIdx(mapIndex);
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error map set page " + idx + " idx" + idxR);
			}
		}
		
		if(slideLinks2 != null) {
			try {
				int ma = slideLinks2.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = slideLinks2.getJSONObject(idx2).getInt(MAIN_KEY_LEFT) + noDataWidth;
					float top = slideLinks2.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = slideLinks2.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = slideLinks2.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffff00");
					rectColor[idxR] = color;
					rectInfo[idxR] = "";						
					JSONArray arr = slideLinks2.getJSONObject(idx2).getJSONArray(MAIN_KEY_SLIDE_FILE);
					int arrM = arr.length() - 1;
					for(int i = 0; i < arrM; ++i) {
						rectInfo[idxR] = rectInfo[idxR] + arr.getString(i) + ",";
					}
					rectInfo[idxR] = rectInfo[idxR]  + arr.getString(arrM);
					
					rectType[idxR] = LINK_TYPE_SLIDE;
					// A second-page slideshow takes the second slot only when the first page
					// already filled the first. Otherwise it is set up as the first slot.
					if(isHavingFirst) {
						viewTouch.setSlideUrlSecond(rectInfo[idxR].split(","));
						viewTouch.setSlideSecondIdx(idxR);
						new SlideCheckTask(EBookCommonData.getViewer().getHandler(), false).execute(rectInfo[idxR]);
					} else {
						viewTouch.setSlideUrl(rectInfo[idxR].split(","));
						viewTouch.setSlideFirstIdx(idxR);
						new SlideCheckTask(EBookCommonData.getViewer().getHandler(), true).execute(rectInfo[idxR]);
					}
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + idxR);
			}
		}
		
		// The arrays go to the view only when regions exist. If a group failed part-way, slots it
		// never reached stay null or zero.
		if(targetLinkCount > 0) {
			viewTouch.setRects(linkRect);
			viewTouch.setRectColors(rectColor);
			viewTouch.setRectType(rectType);
			viewTouch.setRectLink(rectInfo);
		}
		EBookUtil.LogI(TAG, "end checkLinkLand");
		
		// An empty slot (-1) makes getPageAudio return null, so only the pages actually shown
		// attach audio. Only the first audio entry of each page is used.
		JSONArray inlink = getIns().getPageAudio(targetIdxFirst);
		if(inlink != null) {
			EBookUtil.LogI(TAG, "second idx " + idx + " audio set");
			String audioStr = null;
			try {
				audioStr = inlink.getJSONObject(0).getString(MAIN_KEY_AUDIO_FILE);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error idx " + idx + "get audio file");
			}
			if(audioStr != null && audioStr.length() > 0) {
				viewTouch.setFirstAudio(audioStr);
			}
		}
		inlink = getIns().getPageAudio(targetIdxSecond);
		if(inlink != null) {
			EBookUtil.LogI(TAG, "second idx " + idx + " audio set");
			String audioStr = null;
			try {
				audioStr = inlink.getJSONObject(0).getString(MAIN_KEY_AUDIO_FILE);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error idx " + idx + "get audio file");
			}
			if(audioStr != null && audioStr.length() > 0) {
				viewTouch.setSecondAudio(audioStr);
			}
		}
	}
	
	/**
	 * Stands in when a region's colour string is empty. It carries no "#", because the alpha
	 * prefix is added in front.
	 */
	final String DEFAULT_LINK_COLOR = "FFFFFF";
	/**
	 * The single-page version of checkLinkLand. Regions are built from one page with the portrait
	 * sample size, there is no second-page offset, and only the first audio slot is set.
	 */
	public void checkLink(int idx, ViewTouchImage viewTouch) {
		EBookUtil.LogI(TAG, "start checkLink");
		viewTouch.close();
		// Search marks are refreshed for this page before the link regions are rebuilt.
		viewTouch.checkSearch(idx);
		EBookAudioManager.getIns().close();
		
		int targetLinkCount = 0;
		JSONArray inLinks = getIns().getPageInLinks(idx); 
		JSONArray outLinks =  getIns().getPageOutLinks(idx); 
		JSONArray outVideo =  getIns().getPageOutVideo(idx);
		JSONArray telLinks = getIns().getPageTelLinks(idx);
		JSONArray mapLinks = getIns().getPageMap(idx);
		JSONArray slideLinks = getIns().getPageSlide(idx);
		
		if(inLinks != null) {
			targetLinkCount += inLinks.length();
		}
		if(outLinks != null) {
			targetLinkCount += outLinks.length();
		}
		if(outVideo != null) {
			targetLinkCount += outVideo.length();
		}
		if(telLinks != null) {
			targetLinkCount += telLinks.length();
		}
		if(mapLinks != null) {
			targetLinkCount += mapLinks.length();
		}
		if(slideLinks != null) {
			targetLinkCount += slideLinks.length();
		}
		
		RectF[] linkRect = null;
		int[] rectColor = null;
		int[] rectType = null;
		String[] rectInfo = null;
		if(targetLinkCount > 0) {
			linkRect = new RectF[targetLinkCount];
			rectColor = new int[targetLinkCount];
			rectType = new int[targetLinkCount];
			rectInfo = new String[targetLinkCount];
		} else {
			viewTouch.setRects(null);
			viewTouch.setFirstAudio(null);
			viewTouch.setSecondAudio(null);
		}
		
		// The portrait sample size is used here, so a portrait decode at 2 halves every region
		// edge.
		float scale = getIns().getBitSizePort();
		int idxR = 0;
		if(inLinks != null) {
			try {
				int ma = inLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = inLinks.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = inLinks.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = inLinks.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_IN;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + idxR);
			}
		}
		if(outLinks != null) {
			try {
				int ma = outLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = outLinks.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = outLinks.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = outLinks.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_OUT;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error outLinks set page " + idx + " idx" + idxR);
			}
		}
		
		//out video
		if(outVideo != null) {
			try {
				int ma = outVideo.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = outVideo.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffffff");
					rectColor[idxR] = color;
					rectInfo[idxR] = outVideo.getJSONObject(idx2).getString(MAIN_KEY_LINK);
					rectType[idxR] = LINK_TYPE_OUT_VIDEO;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error outVideo set page " + idx + " idx" + idxR);
			}
		}
		
		if(telLinks != null) {
			try {
				int ma = telLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 30;
					try {
						opac = telLinks.getJSONObject(idx2).getInt(MAIN_KEY_OPAC);
					} catch (Exception e) {
					}
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					String colorInfo = telLinks.getJSONObject(idx2).getString(MAIN_KEY_COLOR);
					if(colorInfo == null || colorInfo.equals("")) {
						colorInfo = DEFAULT_LINK_COLOR;
					} else {
						colorInfo = colorInfo.substring(1, colorInfo.length());
					}
					int color = Color.parseColor("#" + decToHex + colorInfo);
					rectColor[idxR] = color;
					rectInfo[idxR] = "tel:" + telLinks.getJSONObject(idx2).getString("num");
					rectType[idxR] = LINK_TYPE_OUT;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error inLinks set page " + idx + " idx" + idxR);
			}
		}
		
		if(mapLinks != null) {
			// The index array is installed before the try. If parsing stops early, mMapIdx still
			// has one entry per map region, and the unfilled entries are 0.
			int ma = mapLinks.length();
			int[] mapIndex = new int[ma];
			getIns().setMapIdx(mapIndex);
			try {
				int[] linkIdx = getIns().getMapIdx();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = mapLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffffff");
					rectColor[idxR] = color;
					rectInfo[idxR] = mapLinks.getJSONObject(idx2).getString(MAIN_KEY_MAP_URL);
					rectType[idxR] = LINK_TYPE_MAP;
					linkIdx[idx2] = idxR;
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + idxR);
			}
			
		} else {
			getIns().setMapIdx(null);
		}
		
		EBookCommonData.getViewer().setCurImageView(viewTouch);
		if(slideLinks != null) {
			try {
				int ma = slideLinks.length();
				for(int idx2 = 0; idx2 < ma; ++idx2, ++idxR) {
					float left = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_LEFT);
					float top = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_TOP);
					float right = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_WIDTH);
					float bottom = slideLinks.getJSONObject(idx2).getInt(MAIN_KEY_HEIGHT);
					right += left;
					bottom += top;
					
					if(!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
						left = left / 2 + left;
						top = top / 2 + top;
						right = right / 2 + right;
						bottom = bottom / 2 + bottom;
					}
					
					if(scale > 1) {
						left = left / scale;
						top = top / scale;
						right = right / scale;
						bottom = bottom / scale;
					}
					
					linkRect[idxR] = new RectF(left, top, right, bottom);
					int opac = 70;
					opac = (int)((float)((float)opac / (float)100) * 255);
					String decToHex = getIns().getDecToHex(opac);
					int color = Color.parseColor("#" + decToHex + "ffff00");
					rectColor[idxR] = color;
					rectInfo[idxR] = "";						
					JSONArray obj = slideLinks.getJSONObject(idx2).getJSONArray(MAIN_KEY_SLIDE_FILE);
					int arrM = obj.length() - 1;
					for(int i = 0; i < arrM; ++i) {
						rectInfo[idxR] = rectInfo[idxR] + obj.getString(i) + ",";
					}
					rectInfo[idxR] = rectInfo[idxR]  + obj.getString(arrM);
					viewTouch.setSlideUrl(rectInfo[idxR].split(","));
					rectType[idxR] = LINK_TYPE_SLIDE;
					viewTouch.setSlideFirstIdx(idxR);
					new SlideCheckTask(EBookCommonData.getViewer().getHandler(), true).execute(rectInfo[idxR]);
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mapLink set page " + idx + " idx" + idxR);
			}
		}
		
		if(targetLinkCount > 0) {
			viewTouch.setRects(linkRect);
			viewTouch.setRectColors(rectColor);
			viewTouch.setRectType(rectType);
			viewTouch.setRectLink(rectInfo);
		}
		
		// Only the first audio entry of the page is attached, and only when its file name is
		// non-empty.
		JSONArray inlink = getIns().getPageAudio(idx);
		if(inlink != null) {
			EBookUtil.LogI(TAG, "idx " + idx + " audio set");
			String audioStr = null;
			try {
				audioStr = inlink.getJSONObject(0).getString(MAIN_KEY_AUDIO_FILE);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error idx " + idx + "get audio file");
			}
			if(audioStr != null && audioStr.length() > 0) {
				viewTouch.setFirstAudio(audioStr);
			}
		}
		EBookUtil.LogI(TAG, "end checkLink");
	}
	
	/**
	 * Upper-case hex, padded to two digits: 5 → "05" and 255 → "FF". Values above 255 give three
	 * or more digits, which would break the eight-digit colour strings built above.
	 */
	public String getDecToHex(int deci) {
		String result = Long.toHexString(Long.valueOf(deci)).toUpperCase();
		return result.length() < 2 ? "0" + result : result;
	}
	
	/**
	 * These values go into rectType to tell the view how each tap region should be handled.
	 */
	public static int LINK_TYPE_IN = 9001;
	public static int LINK_TYPE_OUT = 9002;
	public static int LINK_TYPE_OUT_VIDEO = 9003;
	public static int LINK_TYPE_MAP = 9004;
	public static int LINK_TYPE_SLIDE = 9005;
	
	public static void clearGcmMsg(Context context) {
		// Stores "" instead of removing the key. getGcmMsg treats both the same, because its
		// default is also "".
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			String result = "";
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(SHARED_KEY_GCM_MSG, result);
			edit.commit();
			EBookUtil.LogI(TAG, "clear gcm msg : ");
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "clear gcm msg error : " + e.getMessage());
		}
	}
	
	public static void putGcmMsg(Context context, String msgValue) {
		// New messages are appended after a blank line, so "a" followed by "b" is stored as
		// "a\n\nb". The first message is stored without a separator.
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			String result = pref.getString(SHARED_KEY_GCM_MSG, "");
			if(!result.equals("")) {
				result = result + "\n\n" + msgValue;
			} else {
				result = msgValue;
			}
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(SHARED_KEY_GCM_MSG, result);
			edit.commit();
			EBookUtil.LogI(TAG, "put gcm msg : " + msgValue);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "put gcm msg error : " + e.getMessage());
		}
	}
	
	public static String getGcmMsg(Context context) {
		String result = "";
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			result = pref.getString(SHARED_KEY_GCM_MSG, "");
			EBookUtil.LogI(TAG, "get gcm msg : " + result);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "get gcm msg error : " + e.getMessage());
		}
		return result;
	}
	
	public static void putEnterpriseUptime(Context context, DataManager.MENU_TYPE menu, String value) {
		// The key is the prefix plus the menu's ordinal, for example "enterprise_uptime2".
		// Reordering MENU_TYPE constants would therefore point at values stored under other menus.
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(SHARED_KEY_ENTERPRISE_UPTIME + menu.ordinal(), value);
			edit.commit();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "putEnterpriseUptime error : " + e.getMessage());
		}
	}
	
	public static String getEnterpriseUptime(Context context, DataManager.MENU_TYPE menu) {
		String result = "";
		try {
			SharedPreferences pref = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE);
			result = pref.getString(SHARED_KEY_ENTERPRISE_UPTIME + menu.ordinal(), "");
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getEnterpriseUptime error : " + e.getMessage());
		}
		return result;
	}
	
	public enum CommentElement {
		list,
		comment,
		idx,
		content,
		user_name,
		user_id,
		user_pw,
		date
		;
	}
	public enum SearchElement {
		Page,
		Glyph,
		Text,
		response_glyph,
		response_line
		;
	}
	
	public enum CommentMode {
		Insert,
		Mod,
		Del
		;
	}
	
	public enum LoginCode {
		none,
		success,
		fail,
		key_fail
		;
	}
	
	private static boolean mIsSecretLogin;
	private static boolean mIsSecretMode;
	public static boolean isSecretLogin() {
		return mIsSecretLogin;
	}
	public static void setSecretLogin(boolean isSecretLogin) {
		EBookDataViewer.mIsSecretLogin = isSecretLogin;
	}
	public static boolean isSecretMode() {
		return mIsSecretMode;
	}
	public static void setSecretMode(boolean isSecretMode) {
		EBookDataViewer.mIsSecretMode = isSecretMode;
	}
	
	public static void setIsOffline(boolean offline) {
		mIsOffline = offline;
	}
	public static boolean isOffline() {
		return mIsOffline;
	}
	public String getFileDir() {
		return mFileDir;
	}
	public void setFileDir(Context con) {
		mFileDir = con.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Null until setLoginCode runs, and static, so it survives setInsNull.
	 */
	private static LoginCode mLoginCode;
	public static void setLoginCode(LoginCode loginCode) {
		mLoginCode = loginCode;
	}
	public static LoginCode getLoginCode() {
		return mLoginCode;
	}
	
	public void setGettingThumb(boolean isGettingThumb) {
		mIsGettingThumb = isGettingThumb;
	}
	public boolean isGettingThumb() {
		return mIsGettingThumb;
	}
	public void setGettingImg(boolean isGettingImg) {
		mIsGettingImg = isGettingImg;
	}
	public boolean isIsGettingImg() {
		return mIsGettingImg;
	}
	
	/**
	 * Handler message codes. The same value appears in more than one group, for example 5001,
	 * 8001–8003, 140001 and 140003. Each group must therefore be read by a handler that only
	 * receives that group.
	 */
	public static final int MSG_IMG_LAND_INIT_SUCCESS = 4001;
	public static final int MSG_IMG_LAND_INIT_FAIL = 4002; 
	public static final int MSG_IMG_INIT_SUCCESS = 3001;
	public static final int MSG_IMG_INIT_FAIL = 3002; 
	public static final int MSG_BITMAP_SUCCESS = 1001;
	public static final int MSG_BITMAP_FAIL = 1002;
	public static final int MSG_SHOW_PROGRESS = 1003;
	public static final int MSG_COMMENT_SUCCESS = 110001;
	public static final int MSG_COMMENT_LASTONE_SUCCESS = 110003;
	public static final int MSG_COMMENT_FAIL = 110002;
	
	public static final int MSG_FLIP_SUCCESS = 2001;
	public static final int MSG_FLIP_FAIL = 2002;
	public static final int MSG_FLIP_HOLD_OFF = 2003;
	
	public static final int MSG_FLIP_TOUCH_HOLD_OFF_SUCCESS = 2004;
	public static final int MSG_FLIP_TOUCH_HOLD_OFF_FAIL = 2005;
	public static final int MSG_FLIP_TOUCH_HOLD_OFF = 2006;
	
	public static final int FLIP_FAIL_MSG_NONE = 2000;
	public static final int FLIP_FAIL_MSG_FIRST = 2001;
	public static final int FLIP_FAIL_MSG_LAST = 2002;
	
	public static final int MSG_FLIP_BITMAP_TASK_END = 2007;
	
	public static final int MSG_COMMENT_MOD_SUCCESS = 120001;
	public static final int MSG_COMMENT_MOD_FAIL = 120003;
	public static final int MSG_COMMENT_DEL_SUCCESS = 130001;
	public static final int MSG_COMMENT_DEL_FAIL = 130003;
	public static final int MSG_COMMENT_INSERT_SUCCESS = 140001;
	public static final int MSG_COMMENT_INSERT_FAIL = 140003;
	public static final int MSG_SLIDE_GET_SUCCESS = 140002;
	public static final int MSG_SLIDE_GET_FAIL = 140003;
	public static final int MSG_SLIDE_FIRST_SUCCESS = 140001;
	public static final int MSG_SLIDE_SECOND_SUCCESS = 140005;
	
	public static final int MSG_START_VIEWER_FROM_MYLIB = 5001;
	/** ActivityのFINISH処理*/
	public static final int MSG_ACTIVITY_FINISH = 6001;
	public static final int MSG_SENSOR_ORIENTATION = 5001;
	/**検索処理*/
	public static final int MSG_SEARCH_SUCCESS = 7001;
	public static final int MSG_SEARCH_FAIL = 7002;
	
	public static final int MSG_REQUEST_ONLY_PORT_MODE = 8009;
	public static final int MSG_SEARCH_CHECK = 8001;
	public static final int MSG_SEARCH_DISABLE = 8002;
	
	public static final int MSG_PROCESS_VIEWER_STREAM = 8001;
	public static final int MSG_PROCESS_VIEWER_DOWN = 8002;
	public static final int MSG_PROCESS_VIEWER_FAIL = 8003;
	
	public static final int MSG_IMG_INVAL = 8003;
	
	public static final int MSG_MAIN_START = 6002;
	
	public static final int MSG_REQUEST_SAVE_MEM_ISSUE = 9001;
	
	public static final int MULTI_SPLITE_DELAY = 100;
	public static final int MULTI_SPLITE_DELAY_LAND = 100;
	/**
	 * Equal to the default value of mCacheMax.
	 */
	public static final int MIN_CACHE_SIZE = 2;
	
	public static boolean isNetwork(Context con) {
		// Returns true whenever the system reports an active network. It does not check whether
		// that network is actually connected.
		ConnectivityManager mgr = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		return info == null ? false : true;
	}
		
		
	/**再生処理を画面回転可能かの判断処理を行う*/
	private static boolean mIsRotate;
	/**
	 * Set only by checkRotate. It is false until that method has run.
	 */
	public static boolean isRotate() {
		return mIsRotate;
	}
	public static void checkRotate(Activity act) {
		// Only the value 1 of the system auto-rotate setting counts as rotation on. If the setting
		// is off or unreadable, the flag stays false and the activity is locked to portrait.
		mIsRotate = false;
		try {
			int rotatation = Settings.System.getInt(act.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			if(rotatation == 1) {
				mIsRotate = true;
			} else {
				mIsRotate = false;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error check rotate " + e.getMessage());
		}
		if(!mIsRotate) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
}
