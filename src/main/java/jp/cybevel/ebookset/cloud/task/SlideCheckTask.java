/*
 * Downloads the comma-separated URLs of params[0] one by one into their slide files and stops at
 * the first failure. onPostExecute runs on the UI thread and sends the viewer handler one message:
 * success for the first or second slide page, chosen by mIsFirst, or failure.
 */
package jp.cybevel.ebookset.cloud.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * スライドショー画像の取得処理
 * カンマ区切りのURLを本のslideディレクトリ(EBookTask.getCurSlideFile)へ保存する。既にあるファイルは取得しない。
 * 終了時にビューアへ 140001(1ページ目のスライド) / 140005(2ページ目のスライド) / 140003(失敗) を送る。
 */
public class SlideCheckTask extends AsyncTask<String, Integer, Boolean> {

	private String TAG = "SlideCheckTask";
	private Handler mHandler;
	private boolean mIsFirst;

	public SlideCheckTask(Handler handler, boolean isFirst) {
		mHandler = handler;
		mIsFirst = isFirst;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String[] urls = params[0].split(",");
		for (int i = 0; i < urls.length; i++) {
			File file = EBookTask.getCurSlideFile(urls[i]);
			// Existing files are skipped, so a repeated run only fetches what is missing.
			if (file.exists()) {
				continue;
			}
			try {
				HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(urls[i], "GET");
				if (conn == null) {
					// A failure stops the loop; files saved earlier in this run stay.
					return false;
				}
				conn.connect();
				if (conn.getResponseCode() != 200) {
					conn.disconnect();
					return false;
				}
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "slide get error " + urls[i] + " : " + e.getMessage());
				// The partial file is deleted so the exists check above does not take it as
				// complete next time.
				file.delete();
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// One handler serves both slide pages, so mIsFirst decides which success message it
			// gets.
			mHandler.sendEmptyMessage(mIsFirst ? EBookDataViewer.MSG_SLIDE_FIRST_SUCCESS : EBookDataViewer.MSG_SLIDE_SECOND_SUCCESS);
		} else {
			mHandler.sendEmptyMessage(EBookDataViewer.MSG_SLIDE_GET_FAIL);
		}
		super.onPostExecute(result);
	}
}
