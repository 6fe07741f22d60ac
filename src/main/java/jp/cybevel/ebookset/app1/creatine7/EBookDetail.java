/*
 * Shows one catalogue book from the shared in-memory book list and offers read, download or open
 * according to its type and download state. A download starts a task chosen by type; each task
 * reports to mHandler, which records the download and then opens the book through EBookBridge or
 * shows an alert. Like EBookBridge it registers itself and its Handler in shared static state and
 * clears them in onDestroy only while they still point at it.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.BookListElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubImportTask;
import jp.cybevel.ebookset.cloud.task.DownloadTask;
import jp.cybevel.ebookset.cloud.task.DownloadTaskMs;
import jp.cybevel.ebookset.cloud.task.DownloadTaskPdf;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.task.RequestDownloadZipTask;

/**************************************************
*	カタログの本の詳細(EBookMainTopの一覧から)
*	extras: bookType / extraBookCode 本のコード (他は一覧の状態: extra_lib, pageNum, ...)
*	画像ブック(HTML): downloadWayが"D"以外ならオンラインで読む、"S"以外ならダウンロード
*	(5分割画像ならzip: RequestDownloadZipTask→DownloadZipTask→音声、そうでなければmaindataの後に1ページずつ:
*	JsonTask 8002→DownloadTask、どちらも7001/7002)。PDF 7003/7004、MS 8009/8010、EPUB 7005/7006。
*	ダウンロードは本棚(最初の本棚)とダウンロード日時(upfiletime)をDBに記録する。
*/
public class EBookDetail extends EBookBaseLayoutActivity {

	static final String TAG = "EBookDetail";

	private String mCode;
	private String mBookType;
	private HashMap<String, String> mData;

	private View mBtnRead, mBtnDownload, mBtnOpen, mTxtState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_detail);
		setViewsForTheme(R.string.book_detail_title);

		EBookCommonData.setDetailAct(this);
		EBookDataViewer.setDetailStart(true);
		EBookDataViewer.getIns().setDetailHandler(mHandler);

		mCode = getIntent().getStringExtra(EBookData.EXTRA_BOOK_CODE);
		mBookType = getIntent().getStringExtra(EBookDataViewer.EXTRA_BOOK_TYPE);
		// All text and the download way come from this row, and recordDownload writes its marks
		// back into the same map.
		mData = EBookData.getIns().getBookList().get(mCode);

		((ImageView) findViewById(R.id.detail_img_cover)).setImageBitmap(EBookData.getIns().getCoverImage(this, mCode));
		((TextView) findViewById(R.id.detail_txt_title)).setText(mData.get(BookListElement.title.toString()));
		setText(R.id.detail_txt_author, R.string.book_detail_author, BookListElement.author);
		setText(R.id.detail_txt_publisher, R.string.book_detail_publisher, BookListElement.publisher);
		setText(R.id.detail_txt_date, R.string.book_detail_date, BookListElement.date);
		((TextView) findViewById(R.id.detail_txt_summary)).setText(mData.get(BookListElement.summary.toString()));

		mBtnRead = findViewById(R.id.detail_btn_read);
		mBtnDownload = findViewById(R.id.detail_btn_download);
		mBtnOpen = findViewById(R.id.detail_btn_open);
		mTxtState = findViewById(R.id.detail_txt_state);
		mBtnRead.setOnClickListener(mListener);
		mBtnDownload.setOnClickListener(mListener);
		mBtnOpen.setOnClickListener(mListener);
		setButtons();
	}

	private void setText(int id, int format, BookListElement key) {
		String value = mData.get(key.toString());
		TextView txt = (TextView) findViewById(id);
		// A missing or empty value hides the line instead of printing an empty label.
		if (value == null || value.equals("")) {
			txt.setVisibility(View.GONE);
		} else {
			txt.setText(getString(format, value));
		}
	}

	private boolean isHtml() {
		return EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_HTML.equals(mBookType);
	}

	private boolean isEpub() {
		return "EPUB".equals(mBookType);
	}

	private boolean isDownloaded() {
		// Each type checks its own record; image books and any other type fall through to
		// isDownload.
		if (EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_PDF.equals(mBookType)) {
			return EBookDBManager.getInstance(this).isPdfDownload(mCode);
		} else if (EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_MS.equals(mBookType)) {
			return EBookDBManager.getInstance(this).isMsDownload(mCode);
		} else if (isEpub()) {
			return EPubDBManager.getInstance(this).isImport(mCode);
		}
		return EBookDBManager.getInstance(this).isDownload(mCode);
	}

	/**画像ブックとEPUBはここから開く。PDFとMSのファイルはマイブックから開く*/
	private void setButtons() {
		boolean isDown = isDownloaded();
		boolean canOpen = isHtml() || isEpub();
		String way = mData.get(BookListElement.downloadWay.toString());
		// Read needs an image book not yet downloaded whose way isn't the download-only value;
		// Download shows for anything not downloaded except stream-only image books. E.g. a PDF
		// shows only Download, and once downloaded only the state text, since Open is for image
		// books and EPUBs.
		mBtnRead.setVisibility(isHtml() && !isDown && !EBookDataViewer.BOOK_LIST_KEY_DOWNWAY_DOWN.equals(way) ? View.VISIBLE : View.GONE);
		mBtnDownload.setVisibility(!isDown && !(isHtml() && EBookDataViewer.BOOK_LIST_KEY_DOWNWAY_STREAM.equals(way)) ? View.VISIBLE : View.GONE);
		mBtnOpen.setVisibility(isDown && canOpen ? View.VISIBLE : View.GONE);
		mTxtState.setVisibility(isDown && !canOpen ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_btn_read:
				if (!EBookData.getIns().isNetwork(EBookDetail.this)) {
					showAlert(R.string.msg_no_network);
					break;
				}
				// 読んだ本は本棚に入る(ダウンロードしていない本として)
				String libName = EBookCaseList.getLibNames(EBookDetail.this).get(0);
				EBookDBManager.getInstance(EBookDetail.this).insertMyLib(mCode, mData.get(BookListElement.title.toString()),
						libName, EBookDataViewer.getLoginUid(), false);
				EBookCaseList.afterDeleteOrUpdateEBook(EBookDetail.this, libName);
				startBridge(false);
				break;
			case R.id.detail_btn_download:
				if (!EBookData.getIns().isNetwork(EBookDetail.this)) {
					showAlert(R.string.msg_no_network);
					break;
				}
				startDownload();
				break;
			case R.id.detail_btn_open:
				startBridge(true);
				break;
			}
		}
	};

	private void startDownload() {
		String link = mData.get(BookListElement.pdfLink.toString());
		if (isHtml()) {
			// Same setup EBookBridge uses: memory-issue record, download rather than stream, plus
			// mode.
			EBookTask.checkMemIssue(this, mCode);
			EBookTask.setStream(false);
			EBookTask.setPlusMode(EBookTask.IS_PLUS_MODE);
			// zipは5分割画像だけを持つ(DownloadZipTaskは展開後にフォルダ以外を消す)
			if (EBookTask.isPlusMode()) {
				new RequestDownloadZipTask(this, mHandler).execute(mCode);
			} else {
				new JsonTask(this, mHandler, EBookDataViewer.MSG_PROCESS_VIEWER_DOWN).execute(mCode);
			}
		} else if (link == null || link.equals("")) {
			showAlert(R.string.msg_error_downinfo);
		} else if (EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_PDF.equals(mBookType)) {
			new DownloadTaskPdf(this, mHandler, link).execute(mCode);
		} else if (EBookDataViewer.BOOK_LIST_KEY_BOOKTYPE_MS.equals(mBookType)) {
			new DownloadTaskMs(this, mHandler, link).execute(mCode);
		} else if (isEpub()) {
			new EPubImportTask(this, mHandler, link).execute(mCode);
		}
	}

	/**本棚のコードは2桁のページ番号+本棚名(EBookMainTopと同じ)*/
	private void startBridge(boolean isDown) {
		EBookDBManager.getInstance(this).insertNewExc(mCode);
		Intent intent = new Intent(this, EBookBridge.class);
		// If an EBookBridge is already in the back stack, the screens above it are closed and it
		// receives this Intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EBookDataViewer.EXTRA_BOOKCODE_KEY, mCode);
		// E.g. "01MyBook1" for the default first shelf.
		intent.putExtra(EBookDataViewer.EXTRA_LIB_NAME_KEY, "01" + EBookCaseList.getLibNames(this).get(0));
		if (isEpub()) {
			// EPUB carries only the type; EBookBridge then takes the EPUB path and never reads the
			// downloaded flag.
			intent.putExtra(EBookDataViewer.EXTRA_BOOK_TYPE, "EPUB");
		} else {
			intent.putExtra(EBookDataViewer.EXTRA_LIB_IS_DOWN_KEY, isDown);
		}
		startActivity(intent);
	}

	/**ダウンロードの記録: 本棚、ダウンロード時のupfiletime(更新マーク)、一覧のダウンロード済みマーク*/
	private void recordDownload() {
		EBookDBManager db = EBookDBManager.getInstance(this);
		String libName = EBookCaseList.getLibNames(this).get(0);
		db.insertMyLib(mCode, mData.get(BookListElement.title.toString()), libName, EBookDataViewer.getLoginUid(), true);
		String upfiletime = mData.get(BookListElement.upfiletime.toString());
		// The uptime row is stored only when the catalogue has a value, but updowntime is set from
		// it even when null.
		if (upfiletime != null) {
			db.insertUptime(mCode, upfiletime);
		}
		mData.put(BookListElement.updowntime.toString(), upfiletime);
		mData.put(BookListElement.isdown.toString(), "Y");
		db.insertNewExc(mCode);
		EBookCaseList.afterDeleteOrUpdateEBook(this, libName);
		// Refreshes the buttons, so Open or the state text now replaces Download.
		setButtons();
	}

	private void showAlert(int resId) {
		new AlertDialog.Builder(this).setMessage(resId).setPositiveButton(R.string.yes, null).show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case EBookDataViewer.MSG_PROCESS_VIEWER_DOWN:	// 1ページずつ: maindataの取得後
				// The page count comes from the maindata the JsonTask just loaded.
				new DownloadTask(EBookDetail.this, mHandler, EBookDataViewer.getIns().getPageCount()).execute(mCode);
				break;
			case EBookDataViewer.MSG_PROCESS_VIEWER_FAIL:
				showAlert(R.string.msg_server_fail);
				break;
			// Image download done: record it, then open the book as downloaded.
			case 7001:	// 画像
				recordDownload();
				startBridge(true);
				break;
			case 7003:	// PDF
				// PDF is flagged here before the common record, unlike MS.
				EBookDBManager.getInstance(EBookDetail.this).insertPdf(mCode, true);
				recordDownload();
				showAlert(R.string.book_download_done);
				break;
			case 8009:	// MS (DownloadTaskMsがinsertMsを済ませている)
				recordDownload();
				showAlert(R.string.book_download_done);
				break;
			case EPubImportTask.MSG_IMPORT_SUCCESS:
				recordDownload();
				startBridge(true);
				break;
			case 7002:
			case 7004:
			case 8010:
			case EPubImportTask.MSG_IMPORT_FAIL:
				showAlert(R.string.book_download_fail);
				break;
			case EBookDataViewer.MSG_REQUEST_SAVE_MEM_ISSUE:
				// msg.obj is the string saveMemIssue stores; the user is then told of the memory
				// problem.
				EBookViewer.saveMemIssue(EBookDetail.this, (String) msg.obj);
				showAlert(R.string.book_mem_issue);
				break;
			case EBookDataViewer.MSG_ACTIVITY_FINISH:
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
		// A newer detail screen may have replaced these, so only registrations still pointing at
		// this screen are cleared.
		if (EBookDataViewer.getIns().getDetailHandler() == mHandler) {
			EBookDataViewer.getIns().setDetailHandler(null);
		}
		if (EBookCommonData.getDetailAct() == this) {
			EBookCommonData.setDetailAct(null);
			EBookDataViewer.setDetailStart(false);
		}
		super.onDestroy();
	}
}
