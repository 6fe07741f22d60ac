/*
 * Downloads a book's audio zip in the background and unpacks it into the current audio directory,
 * showing progress in a dialog and reporting the outcome to a handler. doInBackground drives the
 * work: downloadAudioZip streams the file and publishes running byte counts, then a -1 progress
 * value tells onProgressUpdate to swap the bar for a spinner during unzip. onPostExecute closes
 * whichever dialog is showing and sends 7001 on success or 7002 on failure.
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

public class DownloadAudioTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "DownloadAudioTask";
	
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	/**
	 * Total byte count for the bar, taken from the response's Content-Length; it stays 0 when the
	 * server gives no positive length.
	 */
	private int mMax = 0;
	/**
	 * Set on the first ordinary progress update so the bar's max is applied and the dialog shown
	 * only once.
	 */
	boolean mIsStartedProgress = false;
	private String mCode;
	
	public DownloadAudioTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
		
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
    	mProgress.setCancelable(false);
    	mIsStartedProgress = false;
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean result = false;
		// params[0] is the book code, which downloadAudioZip passes to EBookTask.checkDir.
		mCode = params[0];
		try {
			// Without an audio zip URL nothing is fetched and the task reports failure.
			if (EBookTask.getAudioZipUrl() != null && !EBookTask.getAudioZipUrl().equals("")) {
				EBookUtil.LogI(TAG, "start down Audio zip");
				result = downloadAudioZip(EBookTask.getAudioZipUrl(), params[0]);
				if (result) {
					try {
						EBookUtil.LogI(TAG, "start unzip audio");
						// -1 is a sentinel, not a byte count: it switches the dialog to an
						// indeterminate spinner for the unzip step.
						publishProgress(-1);
						result = EBookUtil.unzip(EBookTask.getCurrentAudioZipFile(), EBookTask.getCurrentAudioDir());
						// The zip is removed once unzip returns, whether or not it reported
						// success; only an exception skips this.
						EBookTask.getCurrentAudioZipFile().delete();
					} catch (Exception e) {
						result = false;
						EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
					}
				}
			} else {
				EBookUtil.LogI(TAG, "do not get audio zip url : " + EBookTask.getImgZipUrl().equals(""));
				result = false;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// The old horizontal dialog must be dismissed before it is replaced, or it would stay on
		// screen.
		if (values[0] == -1) {
			mProgress.dismiss();
			mProgress = null;
			mProgress = new ProgressDialog(mContext);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(mContext.getString(R.string.wait_msg));
	    	mProgress.setCancelable(false);
			mProgress.show();
			super.onProgressUpdate(values);
			return;
		} else if(!mIsStartedProgress) {
			mProgress.setMax(mMax);
			mProgress.show();
			mIsStartedProgress = true;
		}
		mProgress.setProgress(values[0]);
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		// mProgress is whichever dialog is current: the bar, or the spinner if the unzip step was
		// reached.
		mProgress.dismiss();
		mProgress = null;
		if (result) {
			mHandler.sendEmptyMessage(7001);
		} else {
			mHandler.sendEmptyMessage(7002);
		}
		super.onPostExecute(result);
	}
	// Downloads the audio zip file
	private boolean downloadAudioZip(String filePath, String code) {
		boolean result = true;
		try {
			EBookTask.checkDir(mContext, code);
	    	// The zip is requested with POST through the shared viewer's connection helper; a null
	    	// connection means failure without any request.
	    	HttpURLConnection con = EBookDataViewer.getIns().makeConnection(filePath, "POST");
	    	if (con == null) {
	    		EBookUtil.LogE(TAG, "audioZip connect is null");
	    		return false;
	    	} else {
	    		con.connect();
		    	if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int max = con.getContentLength();
					if (max > 0) {
						mMax = max;
					}
					// show the progress dialog before the transfer starts
					publishProgress(0);
					File audioFileZip = EBookTask.getCurrentAudioZipFile();
					// A leftover zip from an earlier attempt is deleted so the new download starts
					// from an empty file.
					if (audioFileZip.exists()) {
						audioFileZip.delete();
					}
					InputStream in = con.getInputStream();
					FileOutputStream out = new FileOutputStream(audioFileZip);
					byte buf[] = new byte[2048];
					int len;
					int now = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						now += len;
						// Each read of up to 2048 bytes publishes the running total, so the bar
						// advances per chunk.
						publishProgress(now);
					}
					out.flush();
			        in.close();
			        out.close();
			        con.disconnect();
			        result = true;
			        EBookUtil.LogI(TAG, "make img zip file");
				} else {
					// Any status other than 200 counts as failure, and no file is written.
					result = false;
				}
	    	}
		} catch (Exception e) {
			result = false;
			EBookUtil.LogE(TAG, "downloadImgZip error : " + e.getMessage());
		}
		return result;
	}
}
