/*
 * Loading screen that decides at launch whether to open the library or a single book named by a
 * URL. onCreate clears the cache, registers the Firebase token if one exists, and reads the launch
 * intent. A URL with a book code closes the other open screens and posts MSG_SINGLE_START;
 * otherwise MSG_LIB is posted. Both are posted after 1.5 s, and both re-create the EBookData
 * singletons and start a server task. The handler then steps through menu color and footer
 * results. When the footer arrives, mSchemeCode decides whether the library or the viewer opens.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDB;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.task.BookSingleTask;
import jp.cybevel.ebookset.cloud.task.FooterMenuTask;
import jp.cybevel.ebookset.cloud.task.GcmTask;
import jp.cybevel.ebookset.cloud.task.MenuColorTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * エンタープライズ版アプリ用エントリ画面
 */
public class EBookEnterpr extends EBookBaseActivity {
	final String TAG = "EBookEnterpr";
	final int MSG_LIB = 100;





	/////////////////////////////////
	// GCMメッセージ追加
	public static ArrayList<HashMap<String, String>> footerList;
	/**
	 * Static like footerList. It is empty until the menu color case stores the server value.
	 */
	public static String themeColor = "";
	/////////////////////////////////

	public static final String EXTRA_SHOULD_TOP = "should_top";


	final int MSG_SINGLE_START	= 103;
	/**
	 * Page read from the URL, default 1. It is passed to the viewer as the "url_page" extra.
	 */
	int mSchemePage = 1;
	/**
	 * An empty code means no URL supplied a book, which sends the footer case to the library
	 * instead of the viewer.
	 */
	String mSchemeCode = "";
	/**
	 * Set when the book is not downloaded and there is no network. The footer case then skips
	 * finish, so the alert stays visible.
	 */
	boolean mNoNetworkAlert = false;

	private GoogleApiClient client;


	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both start messages re-create the viewer and cloud data singletons before any task
			// runs, so each launch works on fresh data.
			case MSG_LIB:{
				EBookDataViewer.initIns();

				// Cloudデータのインスタンス生成
				EBookData.initIns();
				EBookData.getIns().init();

				new MenuColorTask(EBookEnterpr.this, mHandler).execute();

				break;
			}

			case MSG_SINGLE_START:{
				EBookDataViewer.initIns();

				// Cloudデータのインスタンス生成
				EBookData.initIns();
				EBookData.getIns().init();
				new BookSingleTask(EBookEnterpr.this, mHandler).execute(mSchemeCode);
				break;
			}


			// フッター取得成功
			case 410001:
				// With a code, the viewer is opened and offline mode is set. Finish is skipped
				// while the no-network alert is showing.
				footerList=EBookData.getIns().getFooterList();
				// URLから開いたときはcheckUrlShcemeでコードを取得済み
				if("".equals(mSchemeCode)){
					startLib();
					finish();
				}else{
					startViewer();
					EBookDataViewer.setIsOffline(true);
					if(!mNoNetworkAlert){
						finish();
					}
				}
				break;
			// フッター取得失敗
			case 410003:
				// ERROR
				showToast(R.string.msg_server_fail);
				break;

			/////////////////////////////////
			// GCMメッセージ追加
			case 310001:
				// テーマ色を取得してからフッターへ(410004)
				new MenuColorTask(EBookEnterpr.this, mHandler).execute();
				break;
			case 310003:
				// ERROR
				showToast(R.string.msg_server_fail);
				break;
				/////////////////////////////////
			// メニュー色取得成功
			case 410004:
				// The color is stored before the footer request starts.
				themeColor=EBookData.getIns().getmMenuColor();
				new FooterMenuTask(EBookEnterpr.this, mHandler).execute();
				break;
			// メニュー色取得失敗
			case 410005:
				// ERROR
				showToast(R.string.msg_server_fail);
				break;
				/////////////////////////////////

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);

		// 本タスクで1回だけ削除するようにフラグを更新しておく
		EBookDB.setShouldDelEpub(false);

		// Clears the cache on every launch; any failure is swallowed and startup continues.
		trimCache(this);

		/////////////////////////////////
		// GCMメッセージ追加
		String token=FirebaseInstanceId.getInstance().getToken();
		// getToken can return null before Firebase has issued a token. In that case no
		// registration is sent on this launch.
		if(token!=null){
			Log.d(TAG,"token : "+token);
			//GCMのidをサーバーへ送る処理
			new GcmTask(EBookEnterpr.this, mHandler).execute(token);
		}


		/////////////////////////////////

		if(checkUrlShceme()==false){
			mHandler.sendEmptyMessageDelayed(MSG_LIB, 1500);
		}

		// Connected in onStart and disconnected in onStop, so the client lives only while the
		// activity is visible.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Closes each screen registered in EBookCommonData, skipping those that are not open. It then
	 * posts the single-book load after the same 1.5 s delay the library path uses.
	 */
	private void startFromUrlScheme(){

		// Viewerを開く前にすべてのActivityを終了

		if(EBookCommonData.getBridgeAct() != null)
			EBookCommonData.getBridgeAct().finishFromTop();
		if(EBookCommonData.getDetailAct() != null)
			EBookCommonData.getDetailAct().finishFromTop();
		if(EBookCommonData.getViewer() != null)
			EBookCommonData.getViewer().finishFromTop();
		if(EBookCommonData.getEpubViewer() != null)
			EBookCommonData.getEpubViewer().finishFromTop();
		if(EBookCommonData.getEBookMain() != null)
			EBookCommonData.getEBookMain().finishFromTop();


		mHandler.sendEmptyMessageDelayed(MSG_SINGLE_START, 1500);
	}

	/**
	 * Returns true only after a code and a page were read and startFromUrlScheme was called. It
	 * first tries the Uri query parameters. Only for the "enterprise" scheme does it then cut the
	 * raw data string. mSchemeCode and mSchemePage are left set for startViewer.
	 */
	private boolean checkUrlShceme(){

		boolean ret=false;
    	Intent it=getIntent();
    	if(it != null){
    		boolean bFromScheme=false;
    		try{
	    		String strScheme="";

	    		strScheme= it.getScheme();
	    		EBookUtil.LogI(TAG,"scheme : "+strScheme);
				if("enterprise".equals(strScheme))
		    		bFromScheme = true;

	    		Uri uri= it.getData();
	    		if( uri != null ){

	    			// getQueryParameter がnull返す場合あり

	    			mSchemeCode = uri.getQueryParameter("code");
					// A missing or non-numeric page makes parseInt throw into the empty catch, so
					// ret stays false and the fallback may run.
					mSchemePage = Integer.parseInt(uri.getQueryParameter("page"));
					EBookUtil.LogI(TAG,"check scheme code : "+mSchemeCode+", page : "+mSchemePage);



					startFromUrlScheme();
					ret=true;
	    		}
    		}catch (Exception e) {
    		}
    		// Fallback for enterprise URLs that the Uri parser could not handle. It takes the text
    		// after "code=" up to the next '&', then skips 6 characters (assumed to be "&page=")
    		// and reads up to the last ':'. For example, "...code=AB12&page=7:x" gives code "AB12"
    		// and page 7. Any other layout is ignored and the library opens instead.
    		if(ret == false && bFromScheme){
    			try{
    			String strAbsolute="";
    			strAbsolute=it.getDataString();
       			int nIndex = 0;
    			int nLast=0;

    			nIndex = strAbsolute.indexOf("code=")+5;
    			nLast=strAbsolute.indexOf("&",nIndex);
    			mSchemeCode=strAbsolute.substring(nIndex,nLast );

    			nIndex=0;
    			nIndex = nLast+6;
    			nLast=strAbsolute.lastIndexOf(":");
    			strAbsolute = strAbsolute.substring(nIndex,nLast);


    			mSchemePage=Integer.parseInt(strAbsolute);
    			startFromUrlScheme();
    			ret=true;
    			}catch (Exception e) {
    				// Resetting the code stops a half-parsed value from sending the footer case to
    				// the viewer.
    				mSchemeCode = "";
    			}
    		}
    	}
    	return ret;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void startViewer(){

		// A downloaded book opens with libisdownkey true. Otherwise a connection is needed to
		// fetch it; without one, only the alert is shown and no viewer starts.
		if(EBookDBManager.getInstance(this).isDownload(mSchemeCode)){
			// ダウンロード済み
			Intent viewerIntent = null;

			viewerIntent = new Intent(this,EBookBridgeSingle.class);
			viewerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			viewerIntent.putExtra("bookcodekey", mSchemeCode);
			viewerIntent.putExtra("url_page", mSchemePage);
			viewerIntent.putExtra("libisdownkey", true);
			startActivity(viewerIntent);
		}else{
			if(!EBookData.getIns().isNetwork(this)){
				// ダウンロードされていない時には、ネット接続が必要
				showAlertDialog(R.string.msg_no_network);
				mNoNetworkAlert = true;
				return;
			}else{
				if(EBookData.getIns().isNetwork(this)){
					Intent viewerIntent = null;

					viewerIntent = new Intent(this,EBookBridgeSingle.class);
					viewerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					viewerIntent.putExtra("url_page", mSchemePage);
					viewerIntent.putExtra("bookcodekey", mSchemeCode);
					viewerIntent.putExtra("url_page", mSchemePage);
					viewerIntent.putExtra("libisdownkey", false);
					startActivity(viewerIntent);
				}else{
					// ERROR Server
					showAlertDialog(R.string.msg_error_downinfo);
				}
			}
		}
	}


	/////////////////////////////////
	// GCMメッセージ追加
	void startLib() {
		// Opens the library over a cleared stack. It copies the link, link_title and idx extras
		// from the launch intent, and any that are missing are passed on as null.
		Intent intent = new Intent(this, EBookMainTop.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_SHOULD_TOP, true);
		intent.putExtra("link", getIntent().getStringExtra("link"));
		intent.putExtra("link_title", getIntent().getStringExtra("link_title"));
		intent.putExtra("idx", getIntent().getStringExtra("idx"));
		Log.d(TAG,""+EBookData.getIns().getFooterList());
		///////////////////////
		startActivity(intent);
	}
	/////////////////////////////////

	/**
	 * キャッシュの削除
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first, so each directory is already empty when its own delete runs. It returns
	 * false at the first child that fails and leaves the remaining children in place; a plain file
	 * goes straight to delete.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// 空っぽになったディレクトリか、ファイルを削除
		return dir.delete();
	}

	///////////////////////////////////////////////////////////////////////
	//
	//		ダイアログ表示
	//
	///////////////////////////////////////////////////////////////////////
	/**
	 * ダイアログを表示し、タップの待ち受けを開始します。
	 */
	public void showAlertDialog(int strId){
        (new AlertDialog.Builder( this ))
        .setCancelable(false)
        .setMessage( strId )
        .setNegativeButton(R.string.yes,null)
        .show();
    }

	///////////////////////////////////////////////////////////////////////
	//
	//		トースト表示
	//
	///////////////////////////////////////////////////////////////////////
	/**
	 * トーストを表示します。
	 */
	private void showToast(int strId){
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * App Indexing API 用のアクション
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("EBookEnterpr Page")
				.setUrl(Uri.parse("enterprise://"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
	}

	@Override
	public void onStop() {
		super.onStop();

		client.disconnect();
	}
}
