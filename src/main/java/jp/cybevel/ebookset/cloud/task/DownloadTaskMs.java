/*
 * Downloads the file behind a link into a local folder for one code, on a background thread, while
 * a horizontal progress dialog and a wake lock are held. onPreExecute takes the wake lock.
 * doInBackground stores the code, prepares directories, runs downloadMs and, on success, reports a
 * hit to a count URL. onProgressUpdate drives the dialog, and onPostExecute releases the lock,
 * records the file in the database and sends the outcome to the handler. The code passed as the
 * first execute argument is kept in mCode, which downloadMs and onPostExecute both read later.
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
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class DownloadTaskMs extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "DownloadTaskMs";
	
	private Context mContext = null;
	private Handler mHandler = null;
	private ProgressDialog mProgress;
	private String mLink = null;
	/**
	 * The dialog is shown on the first progress update rather than in onPreExecute, so it appears
	 * only once a 200 or 206 response has started a transfer.
	 */
	private boolean mIsStartedProgress = false;
	String mCode = null;
	
	/**
	 * Bar maximum used when the server reports no positive content length; downloadMs overwrites
	 * it before its first publishProgress, which is when onProgressUpdate reads it.
	 */
	int mMax = 100000;
	
	public DownloadTaskMs(Context context, Handler handler, String link){
		this.mContext = context;
		this.mHandler = handler;
		this.mLink = link;
		
		// The dialog is built here, so the task must be constructed where dialogs can be created;
		// it is not cancelable, so the user waits until onPostExecute dismisses it.
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		EBookDataViewer.acquireWake(this.mContext);
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSuccess = false;
		try {
			// params must hold at least one element; an empty array throws here, the exception is
			// caught below, and the task reports failure.
			mCode = params[0];
			
			EBookTask.checkDir(mContext, params[0]);
			
			isSuccess = downloadMs();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
		}
		
		// The hit count is sent only after a successful download, with the device chosen by screen
		// size, e.g. "device=android_tab&code=ABC" on a large screen.
		if(isSuccess){
			if(EBookDataViewer.isLargeScreen()){
				EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_tab&code=" + params[0], new BaseHandler());
				EBookUtil.LogI(TAG, "hit count tab");
			}else{
				EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_phone&code=" + params[0], new BaseHandler());
				EBookUtil.LogI(TAG, "hit count phone");
			}
		}
		return isSuccess;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values){
		if(!mIsStartedProgress){
			// mMax is read only on this first update, so a later change to it does not resize the
			// bar.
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
		mProgress.dismiss();
		// Once the reference is cleared, this task instance cannot show progress again.
		mProgress = null;
		EBookDataViewer.releaseWake();
		if (result) {
			// The database row is written only on success and uses the file name derived from the
			// same link that downloadMs fetched.
			EBookDBManager.getInstance(mContext).insertMs(mCode, true, EBookUtil.getMsFileName(mLink));
			mHandler.sendEmptyMessage(8009);
		} else {
			mHandler.sendEmptyMessage(8010);
		}
		super.onPostExecute(result);
	}
	
	private boolean downloadMs() {
		boolean result = false;
		InputStream msInputStream = null;
		HttpURLConnection conn = null;
		FileOutputStream msOutputStream = null;
		
		try {
			File dir = EBookUtil.getMsLocalDir();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			File dir2 = EBookUtil.getMsLocalDir(mCode);
			if(!dir2.exists()){
				dir2.mkdirs();
			}
			
			// If no connection is made, the rename below is skipped and result stays false.
			conn = EBookDataViewer.getIns().makeConnection(mLink, "POST");

			File file = EBookUtil.getMsFile(mCode, mLink);
			if (conn != null) {
				// move an existing file aside under the first free numbered name
				if(file.exists()){
					int i = 0;
					boolean isChecking = false;
					while(isChecking == false){
						File checkFile = EBookUtil.getMsFile(mCode, mLink, i);
						if(!checkFile.exists()){
							isChecking = true;
							file.renameTo(checkFile);
						}
						i++;
					}
				}
				
				conn.connect();
				if (conn.getResponseCode() == 200) {
					// After the rename above, the target normally no longer exists; this removes
					// it if it is still there, so the full body is written into a new file.
					if(file.exists()){
						file.delete();
					}
					int length = conn.getContentLength();
					if(length > 0){
						mMax = length;
					}
					
					publishProgress(0);
					msInputStream = conn.getInputStream();
					
					msOutputStream = new FileOutputStream(file);
					
					byte tmpBuf[] = new byte[2048];
					int size = 0, alltmpSize = 0;
			       	while(((size = msInputStream.read(tmpBuf)) != -1)){
			       		msOutputStream.write(tmpBuf, 0, size);
			       		alltmpSize += size;
			       		// Progress is the running byte count of this response; e.g. three full
			       		// reads publish 2048, 4096 and 6144.
			       		publishProgress(alltmpSize);
			       	}
					
					msOutputStream.flush();
					
					EBookUtil.LogI(TAG, " make ms file");

					result = true;
				}else if(conn.getResponseCode() == 206){
					int length = conn.getContentLength();
					if(length > 0){
						mMax = length;
					}
					
					publishProgress(0);
					msInputStream = conn.getInputStream();
					
					// A 206 body is appended to whatever file is at the target path instead of
					// truncating it.
					msOutputStream = new FileOutputStream(file, true);
					
					byte tmpBuf[] = new byte[2048];
					int size = 0, alltmpSize = 0;
			       	while(((size = msInputStream.read(tmpBuf)) != -1)){
			       		msOutputStream.write(tmpBuf, 0, size);
			       		alltmpSize += size;
			       		publishProgress(alltmpSize);
			       	}
					
					msOutputStream.flush();
					
					EBookUtil.LogI(TAG, " make ms file");

					result = true;
				}else{
					EBookUtil.LogE(TAG, " make ms result is not ok");
				}
			} else {
				EBookUtil.LogE(TAG, "ms content conn is null ");
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "make ms file error : " + e.getMessage());
		} finally {
			try{
				if(msInputStream != null){
					msInputStream.close();
				}
				if(msOutputStream != null){
					msOutputStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}catch(Exception e){
				EBookUtil.LogE(TAG, "DownloadTaskMs stream close error : " + e.getMessage());
			}
		}
		return result;
	}
}
