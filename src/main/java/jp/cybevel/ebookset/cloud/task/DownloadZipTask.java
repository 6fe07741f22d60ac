/*
 * Downloads a book's image zip, unpacks it, and then hands the same code on to
 * RequestDownloadAudioTask. doInBackground streams the zip into a local file. If a partial file is
 * already there it asks the server to resume from its length, and it publishes byte counts as it
 * goes. onProgressUpdate turns those counts into a horizontal progress dialog. The special value
 * -1 swaps that dialog for a spinner while unzipping runs. onPostExecute closes the dialog,
 * releases the wake lock taken in onPreExecute, and either starts the audio task or sends message
 * 7002 to the handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Zipファイルのデータの取得をするクラス
 *
 */
public class DownloadZipTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Replaced by a spinner dialog when unzipping starts, so it must be dismissed through this
	 * field rather than a saved reference.
	 */
	private ProgressDialog mProgress;

	private Context mContext;
	private Handler mHandler;

	/**
	 * Content length of the latest response; it is set before publishProgress(0) so the first
	 * progress update can use it as the bar maximum.
	 */
	private int mMax = 0;
	/**
	 * Makes setMax and show run only on the first non-negative progress update.
	 */
	boolean mIsStartedProgress = false;

	/**
	 * Kept so that onPostExecute can pass the same code to the audio task.
	 */
	private String mCode;

	private String TAG = "DownloadTaskZip";

	public DownloadZipTask(Context ct, Handler handler) {
		mContext = ct;
		mHandler = handler;

		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);

		mIsStartedProgress = false;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		
		// スクリーンロックを切る
		EBookDataViewer.acquireWake(mContext);

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... code) {
		Boolean result = false;

		// Only the first argument is used.
		mCode = code[0];

		try {

			if (EBookTask.getImgZipUrl() != null
					&& !EBookTask.getImgZipUrl().equals("")) {
				// 画像のzipダウンロード
				EBookUtil.LogI(TAG, "start down img zip");
				result = downloadImgZip(EBookTask.getImgZipUrl(), code[0]);
				if (result) {
					// アンパック処理
					EBookUtil.LogI(TAG, "start unzip img");
					// -1 is a signal rather than a byte count; onProgressUpdate switches to a
					// spinner for the unzip step.
					publishProgress(-1);
					// The task result becomes the unzip result, so a good download followed by a
					// failed unzip still reports failure.
					result = EBookUtil.unzip(EBookTask.getCurrentImgZipFile(),
							EBookTask.getCurrentImgDir());
					// ファイル削除
					EBookUtil.delFiles(EBookTask.getCurrentImgDir());
				}
			} else {
				result = false;
				EBookUtil.LogI(TAG,
						"do not get img zip url : " + EBookTask.getImgZipUrl().equals(""));
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
		}

		// If an exception is caught, whatever value result held at that moment is returned.
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... prog) {

		// A value of -1 marks the start of unzipping, and it returns before any setProgress call.
		if (prog[0] == -1) {
			//最初にダイアログを消す
			mProgress.dismiss();
			mProgress = null;

			mProgress = new ProgressDialog(mContext, R.style.pro_trans);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(mContext.getString(R.string.wait_msg));
			mProgress.setCancelable(false);
			mProgress.show();
			super.onProgressUpdate(prog);
			return;
		}

		// The first real update, publishProgress(0), sets the maximum to mMax and shows the
		// dialog.
		if (mIsStartedProgress == false) {
			mProgress.setMax(mMax);

			mProgress.show();
			mIsStartedProgress = true;
		}
		mProgress.setProgress(prog[0]);

		super.onProgressUpdate(prog);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;

		// スクリーンロックを戻す
		EBookDataViewer.releaseWake();

		if (result) {
			// On success the audio download for the same code is started as the next step.
			RequestDownloadAudioTask mt = new RequestDownloadAudioTask(
					mContext, mHandler);
			mt.execute(mCode);
		} else {
			mHandler.sendEmptyMessage(7002);
		}

		super.onPostExecute(result);
	}

	/**
	 * 画像のzipファイルをダウンロードする
	 */
	private boolean downloadImgZip(String url, String code) {

		boolean ret = true;

		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// Runs before the connection is opened and before the zip file path is read, for the
			// given code.
			EBookTask.checkDir(mContext, code);

			// A null connection ends the download with false, and nothing is written.
			conn = EBookDataViewer.getIns().makeConnection(url, "POST");
			if (conn == null) {
				EBookUtil.LogE(TAG, "imgZip connect is null");
				ret = false;
			} else {
				File f = EBookTask.getCurrentImgZipFile();
				// With a partial file present, the request resumes from its length; for example,
				// 1000 bytes on disk sends "bytes=1000-".
				if (f.exists()) {
					conn.setRequestProperty("Range", "bytes="
							+ String.valueOf(f.length()) + "-");
				}
				conn.connect();

				int responseCode = conn.getResponseCode();

				int max = 0;
				// A 200 reply carries the whole file, so any partial file is deleted and the file
				// is rewritten from zero.
				if (responseCode == 200) {
					max = conn.getContentLength();
					if (max > 0) {
						mMax = max;
					}
					publishProgress(0);

					// 既にファイルがあれば削除
					if (f.exists()) {
						f.delete();
					}

					is = conn.getInputStream();
					fos = new FileOutputStream(f);

					int l = 0;
					int lCount = 0;
					byte[] buf = new byte[2048];
					while ((l = is.read(buf)) != -1) {
						fos.write(buf, 0, l);
						// Running total of bytes in this response, published after each read of up
						// to 2048 bytes.
						lCount += l;
						publishProgress(lCount);
					}
					fos.flush();
					EBookUtil.LogI(TAG, "make img zip file");

				} else if (responseCode == 206) {
					EBookUtil.LogI(TAG, "continue download");

					// Here the maximum is the length of the remaining part only; for example, with
					// 1000 bytes kept and 500 sent, the bar runs from 0 to 500.
					max = conn.getContentLength();
					if (max > 0) {
						mMax = max;
					}
					publishProgress(0);

					is = conn.getInputStream();
					fos = new FileOutputStream(f, true);

					int l = 0;
					int lCount = 0;
					byte[] buf = new byte[2048];
					while ((l = is.read(buf)) != -1) {
						fos.write(buf, 0, l);
						lCount += l;
						publishProgress(lCount);
					}
					fos.flush();
					EBookUtil.LogI(TAG, "make img zip file");
				} else {
					// Any other status returns false and leaves the file untouched.
					ret = false;
				}
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "downloadImgZip error : " + e.getMessage());
			ret = false;
		} finally {
			// Closes each resource that was opened; a close failure is only logged and does not
			// change ret.
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e2) {
				EBookUtil.LogE(TAG, "downloadImgZip stream close error : "
						+ e2.getMessage());
			}
		}

		return ret;
	}
}
