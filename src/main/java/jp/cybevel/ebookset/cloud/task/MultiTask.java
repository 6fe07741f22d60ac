/*
 * One image fetch as a Runnable run on a pool thread: mPart chooses a portrait thumbnail, a spread
 * thumbnail, a whole MImg or one XLImg strip. The interrupt flag is checked before and after the
 * fetch; an interrupted result is recycled, otherwise the bitmap, null on failure, is sent to the
 * caller's handler so failure is noticed as well.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ストリーミング時の分割取得(1件分)
 * EBookDataViewer.getMultiPageExcutor()で並列に実行され、EBookDataViewer.getMultiList()に保持される。
 * 取得した画像は Message(what, arg1=ページ, arg2=部分, obj=Bitmap) で呼び出し元のハンドラへ渡す。
 * 部分: 0〜4 XLImgの5分割の何番目か / PART_MIMG MImgの1枚 / PART_THUMB サムネイル / PART_THUMB_LAND 見開きサムネイル
 */
public class MultiTask implements Runnable {

	static final String TAG = "MultiTask";

	/**
	 * Negative codes so they never clash with strip indices 0 to 4.
	 */
	public static final int PART_MIMG = -1;
	public static final int PART_THUMB = -2;
	public static final int PART_THUMB_LAND = -3;

	private Handler mHandler;
	private int mWhat;
	private int mPage;
	private int mPart;
	private BitmapFactory.Options mOpt;
	/**
	 * volatile because it is set from the UI thread and read on the pool thread.
	 */
	private volatile boolean mIsInterrupt = false;

	public MultiTask(Handler handler, int what, int page, int part, BitmapFactory.Options opt) {
		mHandler = handler;
		mWhat = what;
		mPage = page;
		mPart = part;
		mOpt = opt;
	}

	/**EBookTask.checkPreMulti()などから中断*/
	public void setInterrupt() {
		mIsInterrupt = true;
	}

	@Override
	public void run() {
		if (mIsInterrupt) {
			return;
		}
		Bitmap img = null;
		if (mPart == PART_THUMB) {
			img = EBookTask.getThumbNail(mPage, mOpt);
		} else if (mPart == PART_THUMB_LAND) {
			img = EBookTask.getThumbNailLand(mPage);
		} else if (mPart == PART_MIMG) {
			img = EBookTask.getBitmapFromServer(mPage, mOpt);
		} else {
			img = getSplit();
		}
		if (mIsInterrupt) {
			if (img != null) {
				img.recycle();
			}
			return;
		}
		// A null image is sent as well; MultiFlipTask treats a null part as failure and ends the
		// flip.
		mHandler.sendMessage(Message.obtain(mHandler, mWhat, mPage, mPart, img));
	}

	/**XLImgの分割画像 (ページファイル名から拡張子を除いたディレクトリの 1.jpg〜5.jpg)*/
	private Bitmap getSplit() {
		String imgUrl;
		if (EBookDataViewer.isOffline()) {
			imgUrl = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(mPage);
		} else {
			imgUrl = EBookDataViewer.getIns().getCurrentXLImgUrl(mPage);
		}
		// Drops the last four characters, a three-letter extension with its dot, and adds the
		// strip number: ".../p.jpg" with part 2 becomes ".../p/3.jpg".
		imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "/" + (mPart + 1) + ".jpg";
		try {
			HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(imgUrl, "GET");
			if (conn == null) {
				return null;
			}
			conn.connect();
			if (conn.getResponseCode() != 200) {
				EBookUtil.LogE(TAG, "split error " + imgUrl);
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap img = BitmapFactory.decodeStream(is, null, mOpt);
			is.close();
			conn.disconnect();
			return img;
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "split error " + imgUrl + " : " + e.getMessage());
			return null;
		} catch (OutOfMemoryError e) {
			EBookUtil.LogE(TAG, "split OutOfMemoryError " + e.getMessage());
			EBookTask.processMemIssue();
			return null;
		}
	}
}
