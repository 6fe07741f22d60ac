package jp.cybevel.ebookset.cloud.epubtask;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.EBookTask;

/**
 * 表示中のEPUB (code, title), its folders, and the start of its viewer.
 */
public class EPubTask {

	static final String TAG = "EPubTask";

	/** 最初に読み込む空白ページ: its onPageFinished starts the paging of the book */
	static final String STOP_PATH = "about:blank";

	/**
	 * Set only in startViewer and kept until the next book is opened.
	 */
	private static String mCurCode;
	private static String mCurTitle;

	public static String getCurCode() {
		return mCurCode;
	}

	public static String getCurrentTitle() {
		return mCurTitle;
	}

	/** A complete URL, loaded as it is (every other page is "file:///" + path). */
	public static String getStopPath() {
		return STOP_PATH;
	}

	/** 展開先 filesDir/<code>/epub, beside the title and cover that EBookData keeps for the book. */
	public static File getEpubDir(Context cont, String bookCode) {
		// Example: for book code "A01" this is "<filesDir>/A01/epub". Nothing is created here, so
		// the folder may not exist yet.
		return new File(cont.getFilesDir().getAbsolutePath() + "/" + bookCode + "/epub");
	}

	/**
	 * 登録済みの本のビューアを開く: the book becomes the current one, its orientation is set from the
	 * book and a fixed-layout book opens in EPubImgViewer, any other in EPubViewer. The writing
	 * direction is the one EPubDirTask stored (the caller runs it first while
	 * EPubDBManager.getMyLibDirValue(code) is "0").
	 */
	public static void startViewer(Context context, String code) {
		EPubDBManager db = EPubDBManager.getInstance(context);
		// Set before startActivity, so anything that reads getCurCode or getCurrentTitle while the
		// viewer starts sees this book.
		mCurCode = code;
		mCurTitle = EBookTask.getTitle(code);
		// the viewer closed last clears the instance (setInsNull)
		EPubDataViewer.initIns();
		// the viewers change the mode only for vertical and rtl books, so the last book's mode must not stay
		EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
		// Landscape only when the book is marked so; every other book opens in portrait.
		EPubDataViewer.setScreenMode(db.isLand(code) ? EPubDataViewer.SCREEN_MODE_LAND : EPubDataViewer.SCREEN_MODE_PORT);

		// Only the fixed-layout flag decides the viewer class; the writing direction does not.
		Intent intent = new Intent(context, db.isFixedLay(code) ? EPubImgViewer.class : EPubViewer.class);
		intent.putExtra("isFromBridge", true);
		// getComponent() is never null here because the Intent was built from a class.
		EPubUtil.LogI(TAG, "startViewer code : " + code + " class : " + intent.getComponent().getClassName());
		context.startActivity(intent);
	}
}
