/*
 * Holds app-wide data: one lazily created instance builds server URLs, all derived from the
 * ebook.server.url system property through getUrl. Static fields keep the currently registered
 * main screen, global dialog, viewers, detail and bridge screens and menu handler, so any class
 * can reach them. Each getter returns null until its setter runs.
 */
package jp.cybevel.ebook3.commondata;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebookset.app1.creatine7.EBookBridge;
import jp.cybevel.ebookset.app1.creatine7.EBookDetail;
import jp.cybevel.ebookset.app1.creatine7.EBookGlobalDialog;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.EBookMenuInterface;
import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**************************************************
*	アプリ共通のデータを保持するクラス
*/
public class EBookCommonData {

	final String TAG = "EBookCommonData";

	/**
	 * Choices for the notification icon: never white, white only from Lollipop on, or always
	 * white; the constant below selects the middle one.
	 */
	public enum NotificationIconSetting{
		NO_USE_WHITE_ICON,
		USE_WHITE_ICON_FROM_LOLLIPOP,
		USE_WHITE_ICON
	}

//通知アイコン設定
	public static final NotificationIconSetting NOTIFICATION_ICON_SETTING = NotificationIconSetting.USE_WHITE_ICON_FROM_LOLLIPOP;

//サーバーデータ格納
	public String getUrl(){
	//サーバーデータ
		return System.getProperty("ebook.server.url", "http://server.example");
	}

	/**
	 * Each call rereads the property via getUrl and appends the app path, so a value changed at
	 * run time applies to the next URL built.
	 */
	public String getUrlServer(){
		return getUrl() + "/forapp";
	}

	public String getUrlImg(){

		// The uid is concatenated as is; if getUid returns null, Java string concatenation puts
		// the text null into the path.
		return getUrl() + "/users/" + EBookAddData.getIns().getUid() + "/books";
	}

	public String getUrlAgentImg(){
		// Same layout as getUrlImg, but the path segment is the current agent from EBookDataViewer
		// instead of the uid from EBookAddData.
		return getUrl() + "/users/" + EBookDataViewer.getIns().getCurrentAgent() + "/books";
	}

	public String getuserId(){

		return "sample-user";
	}

	public static final String SECRET_UID = "YOUR_SECRET_UID";
//固有化インスタンス
	private static EBookCommonData mIns;

	private EBookCommonData(){
	}

	public static EBookCommonData getIns(){

		// Created on first call; every later call returns that same object.
		if (mIns == null)
			mIns = new EBookCommonData();

		return mIns;
	}

	public static void setEBookMain(EBookMainTop top){
		mEBookMain = top;
	}

	public static EBookMainTop getEBookMain(){
		return mEBookMain;
	}

	/**
	 * Does nothing when no main screen is registered; after finishing, the reference is kept, so
	 * getEBookMain still returns the finished screen.
	 */
	public static void finishEBookMain(){
		if (mEBookMain != null)
			mEBookMain.finish();
	}

	public static void setGlobalDialog(EBookGlobalDialog dial){
		mGlobalDial = dial;
	}

	public static EBookGlobalDialog getGlobalDialog(){
		return mGlobalDial;
	}

	public static EBookViewerInterface getViewer(){
		return mSingleViewer;
	}

	public static void setViewer(EBookViewerInterface viewer){
		mSingleViewer = viewer;
	}

	public static EPubViewer getEpubViewer(){
		return mEpubViewer;
	}

	public static void setEpubViewer(EPubViewer viewer){
		mEpubViewer = viewer;
	}

	public static EPubImgViewer getEpubImgViewer(){
		return mEpubImgViewer;
	}

	public static void setEpubImgViewer(EPubImgViewer mEpubImgViewer) {
		EBookCommonData.mEpubImgViewer = mEpubImgViewer;
	}

	public static EBookDetail getDetailAct(){
		return mDetailAct;
	}

	public static void setDetailAct(EBookDetail detail){
			mDetailAct = detail;
	}

	public static EBookBridge getBridgeAct(){
		return mBridgeAct;
	}

	public static void setBridgeAct(EBookBridge bridge){
		mBridgeAct = bridge;
	}

	public static void setCurMenuInterface(EBookMenuInterface mi){
		mMenuInterface = mi;
	}

	public static EBookMenuInterface getCurMenuInterface(){
		return mMenuInterface;
	}


//インスタンス
	private static EBookMainTop mEBookMain;
		/**
		 * Shared by the whole process rather than by an instance; each setter simply overwrites
		 * its field, replacing any earlier registration.
		 */
		private static EBookGlobalDialog mGlobalDial;
		private static EBookViewerInterface mSingleViewer;
		private static EBookDetail mDetailAct;
		private static EBookBridge mBridgeAct;
		private static EPubViewer mEpubViewer;
		private static EPubImgViewer mEpubImgViewer;

	private static EBookMenuInterface mMenuInterface;
}
