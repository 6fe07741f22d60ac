/*
 * Downloads the PDF for one code to a fixed local file and resumes a partial file with an HTTP
 * Range request when one exists. onPreExecute takes a wake lock. doInBackground stores the code in
 * mCode, prepares directories, runs downloadPdf and, on success, reports a hit to a count URL.
 * onProgressUpdate shows the dialog lazily, sized to mMax, and onPostExecute dismisses it,
 * releases the lock and sends a success or failure message to the handler. No database record is
 * written; the handler message is the only report of the outcome.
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
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class DownloadTaskPdf extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "DownloadTaskPdf";
	
	private Context mContext = null;
	private Handler mHandler = null;
	private ProgressDialog mProgress;
	private String mLink = null;
	String mCode = null;
	/**
	 * The dialog is shown only on the first progress update, so it never appears when the
	 * connection or response fails.
	 */
	private boolean mIsStartedProgress = false;
	
	/**
	 * Bar maximum kept when the server gives no positive content length; downloadPdf replaces it
	 * before the first publishProgress.
	 */
	int mMax = 100000;
	
	public DownloadTaskPdf(Context context, Handler handler, String link){
		this.mContext = context;
		this.mHandler = handler;
		this.mLink = link;
		
		// The dialog is created at construction and is not cancelable, so it stays up until
		// onPostExecute dismisses it.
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
			// An empty params array throws here, is caught below, and makes the task report
			// failure.
			mCode = params[0];
			
			EBookTask.checkDir(mContext, params[0]);
			
			isSuccess = downloadPdf();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
		}
		
		// The count URL is called only on success, with "device=android_tab" or
		// "device=android_phone" chosen by screen size.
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
			// mMax is read once here, so the bar keeps the size set before publishProgress(0).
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
		mProgress = null;
		EBookDataViewer.releaseWake();
		if (result) {
			mHandler.sendEmptyMessage(7003);
		} else {
			mHandler.sendEmptyMessage(7004);
		}
		super.onPostExecute(result);
	}
	
	private boolean downloadPdf() {
		boolean result = false;
		InputStream pdfInputStream = null;
		HttpURLConnection conn = null;
		FileOutputStream pdfOutputStream = null;
		FileOutputStream pdfOutputStream2 = null;
		
		try {
			File dir = EBookUtil.getPdfLocalDir();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			conn = EBookDataViewer.getIns().makeConnection(mLink, "POST");

			// The path depends only on mCode, so a later run for the same code finds the partial
			// file left by an earlier attempt.
			File file = EBookUtil.getPdfFile(mCode);
			if (conn != null) {
				// ask the server to resume after the bytes already on disk
				if(file.exists()){
					// E.g. with 5000 bytes already on disk this sends "bytes=5000-", asking only
					// for the rest.
					conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
				}
				
				conn.connect();
				// A 200 carries the whole body, whether or not a range was requested, so the
				// partial file is discarded and rewritten from zero.
				if (conn.getResponseCode() == 200) {
					if(file.exists()){
						file.delete();
					}
					int length = conn.getContentLength();
					if(length > 0){
						mMax = length;
					}
					
					publishProgress(0);
					pdfInputStream = conn.getInputStream();
					
					// Each branch opens its own output stream variable, and finally closes
					// whichever one was opened.
					pdfOutputStream2 = new FileOutputStream(file);
					
					byte tmpBuf[] = new byte[2048];
					int size = 0, alltmpSize = 0;
			       	while(((size = pdfInputStream.read(tmpBuf)) != -1)){
			       		pdfOutputStream2.write(tmpBuf, 0, size);
			       		alltmpSize += size;
			       		publishProgress(alltmpSize);
			       	}
					
					pdfOutputStream2.flush();
					
					EBookUtil.LogI(TAG, " make pdf file");

					result = true;
				}else if(conn.getResponseCode() == 206){
					int length = conn.getContentLength();
					if(length > 0){
						mMax = length;
					}
					
					publishProgress(0);
					pdfInputStream = conn.getInputStream();
					
					pdfOutputStream = new FileOutputStream(file, true);
					
					byte tmpBuf[] = new byte[2048];
					int size = 0, alltmpSize = 0;
			       	while(((size = pdfInputStream.read(tmpBuf)) != -1)){
			       		pdfOutputStream.write(tmpBuf, 0, size);
			       		alltmpSize += size;
			       		publishProgress(alltmpSize);
			       	}
					
					pdfOutputStream.flush();
					
					EBookUtil.LogI(TAG, " make pdf file");

					result = true;
				}else{
					EBookUtil.LogE(TAG, " make pdf result is not ok");
				}
			} else {
				EBookUtil.LogE(TAG, "pdf content conn is null ");
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "make pdf file error : " + e.getMessage());
		} finally {
			try{
				if(pdfInputStream != null){
					pdfInputStream.close();
				}
				if(pdfOutputStream != null){
					pdfOutputStream.close();
				}
				if(pdfOutputStream2 != null){
					pdfOutputStream2.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}catch(Exception e){
				EBookUtil.LogE(TAG, "DownloadTaskPdf stream close error : " + e.getMessage());
			}
		}
		return result;
	}
}
