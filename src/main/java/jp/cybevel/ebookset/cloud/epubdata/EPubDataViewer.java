/*
 * Holds the e-book viewer's shared state: screen size and density, view and screen modes,
 * page-load timing and a device model check, mostly in static fields that are set and read back
 * later. The reading mode drives layout: isVertical and isReverse derive from mViewMode, and
 * getWHeight and getWWidth turn pixel sizes into 160-dpi units with a margin on one axis. A lazily
 * created instance adds a wake lock and the favourite lists, which initFavList must set up before
 * processFavPage or any add or remove call. The screen mode setting and the last viewed path
 * persist in SharedPreferences.
 */
package jp.cybevel.ebookset.cloud.epubdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.PowerManager;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDataViewer {

	static final String TAG = "EPubDataViewer";

	private static int mScreenMode;
	private static int mDensity;
	private static float mWdensity;
	private static float mHdensity;
	private static int mWidth;
	private static int mHeight;
	private static int mViewMode = EPubDataViewer.VIEW_MODE_HORI_NORMAL;
	private static boolean mIsLargeScreen;
	private static boolean mIsViewStart;
	private static OS_LEVEL mOsLevel = OS_LEVEL.HIGH;
	private static EPubDataViewer mIns;

	private static boolean mIsBadLoadDev = false;
	/**
	 * Stays -1 until setPageLoadTime is called.
	 */
	private static long mPageLoadTime = -1;

	/**
	 * Vertical gradient between two colours over the first 20 pixels, mirrored beyond that, and
	 * returned by getTitleShader.
	 */
	private Shader mTitleShader = new LinearGradient(0, 0, 0, 20, new int[] { Color.rgb(114, 47, 7), Color.rgb(173, 117, 64)}, new float[] { 0, 1 }, Shader.TileMode.MIRROR);

	/**
	 * Upper-case model names, which checkBadLoadDev compares exactly after trimming.
	 */
	static String[] BAD_DEV = {"SM-N900S","SCL22"};

	public static void setPageLoadTime(long pageLoadTime){
		mPageLoadTime = pageLoadTime;
	}

	public static long getPageLoadTime(){
		return mPageLoadTime;
	}

	public static int getDensity() {
		return mDensity;
	}

	/**
	 * dpi feeds the pixel conversions in getWHeight and getWWidth; the two float densities are
	 * only stored here.
	 */
	public static void setDensity(int dpi, float wdensity, float hdensity) {
		EPubDataViewer.mDensity = dpi;
		EPubDataViewer.mWdensity = wdensity;
		EPubDataViewer.mHdensity = hdensity;
	}

	public static void setBadLoadDev(boolean isBadDev){
		mIsBadLoadDev = isBadDev;
	}

	public static boolean IsBadLoadDev(){
		return false;
	}

	/**
	 * Clears the flag first, so a model that matches no entry always ends with the flag false.
	 */
	public static void checkBadLoadDev(Context context){
		setBadLoadDev(false);

		String model = Build.MODEL.toUpperCase();
		if(model == null || "".equals(model)){
			return;
		}

		// The model is already upper-cased; this also trims it so that padded names still match.
		model = model.toUpperCase().trim();

		EPubUtil.LogI(TAG, "model : " + model);

		for(String str : BAD_DEV){
			if(str.equals(model)){
				setBadLoadDev(true);
				break;
			}
		}
	}

	public static float getWdensity() {
		return mWdensity;
	}

	public static float getHdensity() {
		return mHdensity;
	}

	public static enum OS_LEVEL{
		HIGH, MEDIUM, LOW
	}

	public static OS_LEVEL getOsLevel() {
		return mOsLevel;
	}

	public static void setOsLevel(OS_LEVEL osLevel) {
		mOsLevel = osLevel;
	}

	public static final int VIEW_MODE_HORI_NORMAL = 30001;
	public static final int VIEW_MODE_HORI_REVERS = 30002;
	public static final int VIEW_MODE_VERTICAL_NORMAL = 30003;
	public static final int VIEW_MODE_VERTICAL_REVERS = 30004;

	public static final String SHARED_EPUB = "epub_shared";
	static String SHARED_KEY_SHOW_PATH = "epub_show_path";
	public static final String SHARED_KEY_SCREEN_MODE = "shared_key_screen_mode";

	public static final int SCREEN_MODE_LAND = 10001;
	public static final int SCREEN_MODE_PORT = 10002;
	public static final int SCREEN_MODE_SENSOR = 10003;

	public static final int TEXT_NORMAL = 100;
	public static final int TEXT_LARGER = 130;
	public static final int TEXT_LARGEST = 170;

	public static final int MSG_CALC_SCROLL_DELAYED = 30000;	// For Scroll
	public static final int MSG_CALC_PAGE = 30001;
	public static final int MSG_CALC_PAGE_FROM_LINK = 30002;

	public static final int MSG_PAGEPROCESS_SUCCESS = 20001;
	public static final int MSG_PAGEPROCESS_FAIL = 20002;

	public static final int MSG_FLIP_DELAYED = 40000;

	public static final String URL_SCHEME = "file:///";
	public static final String JS_DEF = "javascript:";

	public static void setViewMode(int mode){
		mViewMode = mode;
	}

	public static int getViewMode(){
		return mViewMode;
	}

	/**
	 * Both reverse modes count, whatever the axis.
	 */
	public static boolean isReverse(){
		if(mViewMode == VIEW_MODE_HORI_REVERS ||
				mViewMode == VIEW_MODE_VERTICAL_REVERS){
			return true;
		}
		return false;
	}

	public static boolean isVertical(){
		if(mViewMode == VIEW_MODE_VERTICAL_NORMAL ||
				mViewMode == VIEW_MODE_VERTICAL_REVERS){
			return true;
		}
		return false;
	}

	/**
	 * getIns returns null until this runs and again after setInsNull, so the instance methods can
	 * only be reached after initIns.
	 */
	public static void initIns(){
		if(mIns == null){
			mIns = new EPubDataViewer();
		}
	}

	public static EPubDataViewer getIns(){
		return mIns;
	}

	public static void setInsNull(){
		mIns = null;
	}

	private EPubDataViewer(){
	}

	public Shader getTitleShader() {
		return mTitleShader;
	}

	public static boolean isLargeScreen() {
		return mIsLargeScreen;
	}

	public static void setLargeScreen(boolean isLargeScreen) {
		EPubDataViewer.mIsLargeScreen = isLargeScreen;
	}

	public static void setScreenMode(int screenMode) {
		mScreenMode = screenMode;
	}

	public static int getScreenMode() {
		return mScreenMode;
	}

	public static int getWidth(){
		return mWidth;
	}

	public static void setWidth(int width){
		mWidth = width;
	}

	public static int getHeight(){
		return mHeight;
	}

	public static void setHeight(int height){
		mHeight = height;
	}

	/**
	 * Divides by the density, so setDensity must be called first, because mDensity starts at 0.
	 * ratio converts pixels to 160-dpi units, and in horizontal modes 2% of the raw pixel height
	 * is taken off. Example: height 1920 at density 320 gives ratio 0.5 and 960; when horizontal,
	 * (int)38.4 = 38 is subtracted, giving 922.
	 */
	public static int getWHeight(){
		float ratio = 160.0f / getDensity();

		int wh = 0;
		if(isVertical()){
			wh = (int)(getHeight() * ratio);
		}else{
			wh = (int)(getHeight() * ratio) - (int)(getHeight() * 0.02f);
		}

		EPubUtil.LogI(TAG, "diplay height " + getHeight() + " height " + wh + " density " + getDensity());
		return wh;
	}

	/**
	 * Like getWHeight, but the margin falls in vertical modes: 3% of the raw width is taken off.
	 * Example: width 1080 at density 320 gives 540, or 540 - 32 = 508 when vertical. Unlike
	 * getWHeight, this is an instance method.
	 */
	public int getWWidth(){
		int w = getWidth();
		float ratio = 160.0f / getDensity();

		int ww = 0;
		if(isVertical()){
			ww =(int)(w * ratio) - (int)(w * 0.03f);
		}else{
			ww =(int)(w * ratio);
		}

		EPubUtil.LogI(TAG, "diplay width " + w + " width " + ww + " density " + getDensity());
		return ww;
	}

	public static void setViewerStart(boolean start){
		mIsViewStart = start;
	}

	public static boolean isViewerStart(){
		return mIsViewStart;
	}

	/**
	 * Writes to the EBookDataViewer preference file, the same file getSetScreenMode reads; commit
	 * writes synchronously.
	 */
	public static void setSetScreenMode(Context context, int screenMode){
		SharedPreferences shared = context.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, Activity.MODE_PRIVATE);
		shared.edit().putInt(SHARED_KEY_SCREEN_MODE, screenMode).commit();
	}

	/**
	 * Reads the EBookDataViewer preference file, not SHARED_EPUB, where the setter above stores it,
	 * and defaults to portrait.
	 */
	public static int getSetScreenMode(Context context){
		SharedPreferences shared = context.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, Activity.MODE_PRIVATE);
		int screenMode = shared.getInt(SHARED_KEY_SCREEN_MODE, SCREEN_MODE_PORT);
		return screenMode;
	}

	/**
	 * Failures are logged and swallowed, so callers get no signal that the path was not saved.
	 */
	public static void putViewPath(Context context, String path){

		try{
			SharedPreferences shared = context.getSharedPreferences(SHARED_EPUB, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(SHARED_KEY_SHOW_PATH, path);
			editor.commit();

			EPubUtil.LogI(TAG, "putViewPath : " + path);

		}catch(Exception e){
			EPubUtil.LogE(TAG, "putViewPath error : " + e.getMessage());
		}
	}

	/**
	 * Returns null when nothing was stored or when reading failed.
	 */
	public static String getViewPath(Context context){
		try{
			SharedPreferences shared = context.getSharedPreferences(SHARED_EPUB, Activity.MODE_PRIVATE);
			String path = shared.getString(SHARED_KEY_SHOW_PATH, null);
			return path;
		}catch(Exception e){
			EPubUtil.LogE(TAG, "getViewPath error : " + e.getMessage());
		}
		return null;
	}

	private PowerManager.WakeLock mWakeLock = null;
	final String WAKE_TAG = "wake";

	/**
	 * Only one lock is held at a time, so a second call while holding it does nothing.
	 * SCREEN_DIM_WAKE_LOCK keeps the screen on, at least dimmed, until releaseWakeLock.
	 */
	public void acquireWakeLock(Context context){

		if(mWakeLock != null){
			return;
		}
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKE_TAG);

		mWakeLock.acquire();
	}

	/**
	 * When no lock is held, this only resets the field, so repeated calls do nothing more.
	 */
	public void releaseWakeLock(){
		if(mWakeLock != null){
			mWakeLock.release();
		}
		mWakeLock = null;
	}

	/**
	 * mFavList holds favourite positions as decimal strings, mFavPageList holds the matching page
	 * numbers, and mFavMap maps a page back to its string.
	 */
	private ArrayList<String> mFavList;
	private ArrayList<Integer> mFavPageList;
	private HashMap<Integer, String> mFavMap;

	public ArrayList<String> getFavList(){
		return mFavList;
	}

	/**
	 * Keeps the caller's list, so removals here change it too, and starts empty page structures;
	 * this must run before any other favourite method.
	 */
	public void initFavList(ArrayList<String> favList){
		mFavList = favList;
		mFavPageList = new ArrayList<Integer>();
		mFavMap = new HashMap<Integer, String>();
	}

	public void processFavPage(int scale){
		mFavPageList.clear();
		mFavMap.clear();
		//거꽈로
		for (int i = mFavList.size() - 1; i > -1; i--) {
			String obj = mFavList.get(i);
			Integer val = Math.round(Float.parseFloat(obj) * scale);
			if(val > 0  && !mFavPageList.contains(val)){
				mFavPageList.add(val);
				mFavMap.put(val, obj);
			} else {
				mFavList.remove(i);
			}
		}
		// Sorted ascending, so positions in mFavPageList follow page order, which is the order
		// removeFavPageIdx indexes into.
		Collections.sort(mFavPageList);

		EPubUtil.LogI(TAG, "processFavPage " + mFavPageList.size());
	}

	public ArrayList<Integer> getFavPageList(){
		return mFavPageList;
	}

	/**
	 * idx is a position in the sorted page list, not a page number; the page found there is then
	 * used to find and remove its string.
	 */
	public void removeFavPageIdx(int idx){
		Integer page = mFavPageList.remove(idx);
		String obj = mFavMap.remove(page);

		mFavList.remove(obj);

		EPubUtil.LogI(TAG, "removeFavList : " + page);
	}

	public void removeFavPage(Integer page){
		// page is an Integer, so List.remove(Object) removes it by value rather than by index.
		mFavPageList.remove(page);
		String obj = mFavMap.remove(page);
		mFavList.remove(obj);

		EPubUtil.LogI(TAG, "removeFavList : " + page);
	}

	/**
	 * Appends without sorting or checking for an existing page; the next processFavPage sorts the
	 * pages and drops repeats. The button is made clickable after the add.
	 */
	public void addFavPage(float per, int page, ImageButton imageButton) {
		mFavPageList.add(page);
		mFavMap.put(page, String.valueOf(per));
		mFavList.add(String.valueOf(per));
		imageButton.setClickable(true);

		EPubUtil.LogI(TAG, "addFavPage : " + page);
	}

	public boolean isContainFavPage(Integer page){
		return mFavPageList.contains(page);
	}

	/**
	 * Clears and drops all three structures; because mFavList is the caller's list, that list is
	 * emptied too. initFavList must run again before favourites are used.
	 */
	public void clearData(){
		if(mFavList != null){
			mFavList.clear();
			mFavList = null;
		}
		if(mFavPageList != null){
			mFavPageList.clear();
			mFavPageList = null;
		}
		if(mFavMap != null){
			mFavMap.clear();
			mFavMap = null;
		}
	}
}
