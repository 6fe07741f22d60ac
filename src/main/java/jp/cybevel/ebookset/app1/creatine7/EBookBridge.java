/*
 * Keeps this screen and its Handler registered in shared static state while it prepares a book,
 * branching once on the book type. Each step is an async task that reports back through mHandler,
 * and each message either starts the next task, opens the viewer and finishes, or shows a dialog
 * that finishes on OK. onDestroy clears the shared registrations only if they still point at this
 * instance.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubDirTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.ImgInitTask;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**************************************************
*	本を開く準備をしてビューアを起動する画面
*	extras: bookcodekey 本のコード / libnamekey 本棚(2桁のページ+本棚名) /
*	libisdownkey true ダウンロード済み, false ストリーム / bookType "EPUB"ならEPUBのビューア
*	画像ブック: フォルダ、メモリ不足の記録、ストリームかダウンロードか、表示モードを設定し、
*	maindataを読んで(ストリームはJsonTask 8001、ダウンロード済みは保存済みのファイル)
*	ImgInitTask(3001)の後にEBookViewerを開く。
*	EPUB: 文字の方向が未調査(getMyLibDirValue "0")ならEPubDirTaskで調べてから(100002)開く。
*/
public class EBookBridge extends EBookBaseActivity {

	static final String TAG = "EBookBridge";

	/**EPubDirTaskの終了*/
	static final int MSG_EPUB_DIR_END = 100002;

	protected String mCode;
	private EPubDirTask mDirTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_bridge);

		// Published before any task starts; onDestroy undoes it.
		EBookCommonData.setBridgeAct(this);
		EBookDataViewer.setBridgeStart(true);
		EBookDataViewer.getIns().setBridgeHandler(mHandler);

		Intent intent = getIntent();
		mCode = intent.getStringExtra(EBookDataViewer.EXTRA_BOOKCODE_KEY);

		if ("EPUB".equals(intent.getStringExtra(EBookDataViewer.EXTRA_BOOK_TYPE))) {
			startEpub();
		} else {
			// A missing extra counts as not downloaded, i.e. streaming.
			startImgBook(intent.getBooleanExtra(EBookDataViewer.EXTRA_LIB_IS_DOWN_KEY, false));
		}
	}

	/**画像ブックの準備*/
	private void startImgBook(boolean isDown) {
		EBookTask.init();
		if (!EBookTask.checkDir(this, mCode)) {
			showErrorAndFinish(R.string.msg_error_downinfo);
			return;
		}
		// 以前メモリ不足になった本は、その記録に合わせて読み込みを軽くする
		EBookTask.checkMemIssue(this, mCode);
		int memIssue = EBookDataViewer.getIns().getMemIssueCode();
		// The landscape bitmap option is set on both branches, so a value from a previous book
		// never carries over.
		if (memIssue == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_STREAM
				|| memIssue == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_DOWN) {
			EBookDataViewer.getIns().setBitmapOptLand(EBookTask.BIT_OPT_VALUE_LAND);
		} else {
			EBookDataViewer.getIns().setBitmapOptLand(1);
		}

		EBookTask.setStream(!isDown);
		EBookTask.setPlusMode(EBookTask.IS_PLUS_MODE);

		// viewmode.txtはVIEWER_MODEの序数(EBookData.processCache)
		EBookTask.VIEWER_MODE mode = EBookTask.VIEWER_MODE.PORT;
		// Falls back to PORT on any failure: missing or non-numeric text, or an ordinal outside
		// values(); e.g. "1" selects values()[1].
		try {
			mode = EBookTask.VIEWER_MODE.values()[Integer.parseInt(EBookTask.getViewerMode(mCode))];
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "viewer mode error " + e.getMessage());
		}
		EBookTask.setViewerMode(mode);

		if (isDown) {
			// ダウンロード済みの本は保存済みのmaindataで開く(オフラインでも開ける)
			if (EBookDataViewer.getIns().processStreamView(this, mCode)) {
				new ImgInitTask(this, mHandler).execute();
			} else if (EBookDataViewer.isNetwork(this)) {
				new JsonTask(this, mHandler, EBookDataViewer.MSG_PROCESS_VIEWER_DOWN).execute(mCode);
			} else {
				showErrorAndFinish(R.string.msg_no_network);
			}
		} else {
			new JsonTask(this, mHandler, EBookDataViewer.MSG_PROCESS_VIEWER_STREAM).execute(mCode);
		}
	}

	/**画像ブックのビューアを開く*/
	protected void startViewer() {
		startActivity(new Intent(this, EBookViewer.class));
	}

	/**EPUBの準備*/
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void startEpub() {
		// Any stored value other than "0", null included, means the direction is known, so the
		// viewer opens at once.
		if (!"0".equals(EPubDBManager.getInstance(this).getMyLibDirValue(mCode))) {
			EPubTask.startViewer(this, mCode);
			finish();
			return;
		}
		// 文字の方向を本のファイルから調べる
		WebView webView = (WebView) findViewById(R.id.bridge_webview);
		// JavaScript and file access let the loaded page call getDir through the object exposed as
		// jshandler.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new JsHandler(), "jshandler");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page load and relies on mDirTask, which is assigned below
				// before startDirProcess loads anything.
				mDirTask.onPageJs(view);
			}
		});
		mDirTask = new EPubDirTask(this, webView, mHandler, mCode);
		mDirTask.startDirProcess();
	}

	class JsHandler {
		@JavascriptInterface
		public void getDir(final String dir) {
			// WebView calls JavaScript interface methods on a background thread, so the result is
			// handed to the task on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDirTask.forwardDirProcess(dir);
				}
			});
		}
	}

	private void showErrorAndFinish(int resId) {
		// Not cancelable, so the only way out is the button, which finishes the screen.
		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(resId)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the screen began finishing are ignored.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// Both fetch paths continue into the same image initialisation.
			case EBookDataViewer.MSG_PROCESS_VIEWER_STREAM:
			case EBookDataViewer.MSG_PROCESS_VIEWER_DOWN:
				new ImgInitTask(EBookBridge.this, mHandler).execute();
				break;
			case EBookDataViewer.MSG_PROCESS_VIEWER_FAIL:
				showErrorAndFinish(R.string.msg_server_fail);
				break;
			case EBookDataViewer.MSG_IMG_INIT_SUCCESS:
				// Overridden in EBookBridgeSingle to pass a start page.
				startViewer();
				finish();
				break;
			case EBookDataViewer.MSG_IMG_INIT_FAIL:
				showErrorAndFinish(R.string.msg_error_downinfo);
				break;
			case EBookDataViewer.MSG_ACTIVITY_FINISH:
				finish();
				break;
			case MSG_EPUB_DIR_END:
				EPubTask.startViewer(EBookBridge.this, mCode);
				finish();
				break;
			}
		}
	};

	public void finishFromTop() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Another bridge may have registered since, so only this instance's own Handler and screen
		// are cleared.
		if (EBookDataViewer.getIns().getBridgeHandler() == mHandler) {
			EBookDataViewer.getIns().setBridgeHandler(null);
		}
		if (EBookCommonData.getBridgeAct() == this) {
			EBookCommonData.setBridgeAct(null);
			EBookDataViewer.setBridgeStart(false);
		}
		super.onDestroy();
	}
}
