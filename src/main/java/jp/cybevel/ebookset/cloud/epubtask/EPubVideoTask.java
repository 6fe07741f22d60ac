/*
 * Copies one file to a second location on a background thread while a horizontal progress dialog
 * tracks the bytes written, then asks the system to open the copy as video. execute takes the
 * source as the first File and the destination as the second, and doInBackground keeps the
 * destination for onPostExecute. The dialog is built in onPreExecute but is only sized and shown
 * on the first progress update.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EPubVideoTask extends AsyncTask<File, Integer, Boolean>{

	private String TAG = "EPubVideoTask";
	
	private ProgressDialog mProgress; 
	
	boolean mIsStartedProgress = false;
	
	private int mMax = 0;
	
	private Context mContext;
	

	File mSdFile;
	
	public EPubVideoTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.init_wait_msg));
		mProgress.setCancelable(false);
		
		mIsStartedProgress = false;
		
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {

		// copyFile sets mMax before its first publishProgress, so the maximum applied here is the
		// source's byte count as available() reported it when the copy began.
		if( !mIsStartedProgress ){			
			mIsStartedProgress = true;
			mProgress.setMax( mMax );
			mProgress.show();
		}
		mProgress.setProgress(progress[0]);
		
		super.onProgressUpdate(progress);
	}

	@Override
	protected Boolean doInBackground(File... arg0) {
		
		mSdFile = arg0[1];
		copyFile( arg0[0], arg0[1] );
		
		return true;
	}
	
	public void copyFile( File inFile, File outFile ){
    	InputStream inStream = null;
    	OutputStream outStream = null;
    	
    	try {
			inStream = new FileInputStream(inFile);
			outStream = new FileOutputStream(outFile);

			byte[] buf = new byte[1024];
			int totalLen = 0;
			mMax = inStream.available();
			
			int len = 0;
			publishProgress(new Integer[]{(0)});
			// Progress is the running byte total, so a 3000-byte file reports 0, 1024, 2048 and
			// 3000.
			while ((len = inStream.read(buf)) > 0) {
				totalLen += len;
				outStream.write(buf, 0, len);
				publishProgress(new Integer[]{(totalLen)});
			}
			
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error copyFile " + e.getMessage());
			// On a failed copy the partial destination is only marked for deletion when the JVM
			// exits; it is not removed now.
			outFile.deleteOnExit();
			
		} finally{
			try {
				if( inStream != null )
				inStream.close();
				if( outStream != null )
				outStream.close();
			} catch (Exception e) {
				
			}
		}
    	
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mSdFile), "video/*");
		mContext.startActivity(intent);
		
		super.onPostExecute(result);
	}
}
