/*
 * Downloads the page images of one book into the current image directory, one page at a time, then
 * reports a view count to the server. doInBackground walks pages 1 to max-1, choosing a whole-page
 * download or a five-part download by mode, and stops at the first failed page. Pages or parts
 * already on disk are skipped, so a rerun resumes where an earlier one stopped. An
 * OutOfMemoryError in any download step shrinks the viewer cache and sets mIsMemIssue, so that
 * onPostExecute runs EBookTask.processMemIssueForDown after sending 7001 or 7002 to the handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "DownloadTask";
	
	private Context mContext;
	private Handler mHandler;
	/**
	 * Exclusive upper bound of the page loop; page 0 is never fetched here.
	 */
	private int mMax;
	private ProgressDialog mProgress;
	/**
	 * Set by the OutOfMemoryError handlers, either directly or through setMemIssue.
	 */
	private boolean mIsMemIssue = false;
	
	public DownloadTask(Context c, Handler h, int max) {
		mContext = c;
		mHandler = h;
		mMax = max;
		
		mProgress = new ProgressDialog(mContext);
		// The loop covers pages 1 to max-1, so max-1 steps fill the bar; for example, max 11 gives
		// pages 1 to 10 and a bar of 10.
		mProgress.setMax(max - 1);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
    	mProgress.setCancelable(false);
	}
	
	/**
	 * Called from getSmallBitmapFromServerForDown, which receives this task as a parameter.
	 */
	public void setMemIssue() {
		mIsMemIssue = true;
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress.show();
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean result = true;
		try {
			EBookTask.checkDir(mContext, params[0]);
			int count = 0;
			// count always equals i, so progress is the number of pages finished.
			for (int i = 1; i < mMax; i++) {
				count++;
				// Per1 and plus modes store each page as five numbered parts instead of one file.
				if (EBookTask.isPer1Mode() || EBookTask.isPlusMode()) {
					result = downloadPagePlus(params[0], i);
				} else {
					result = downloadPage(params[0], i);
				}
				if (result) {
					publishProgress(count);
				} else {
					// A failed page ends the whole run: later pages are not tried and no count is
					// sent.
					break;
				}
			}
			if (result) {
				// The hit count is posted once, only after every page succeeded, with the book
				// code and a device value of android_tab or android_phone chosen by screen size.
				if (EBookDataViewer.isLargeScreen()) {
					EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), new StringBuilder().append("device=").append("android_tab").append("&code=").append(params[0]).toString(), new BaseHandler());
					EBookUtil.LogI(TAG, "hit count tab");
				} else {
					EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), new StringBuilder().append("device=").append("android_phone").append("&code=").append(params[0]).toString(), new BaseHandler());
					EBookUtil.LogI(TAG, "hit count phone");
				}
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgress.setProgress(values[0]);
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		
		if (result) {
			mHandler.sendEmptyMessage(7001);
		} else {
			mHandler.sendEmptyMessage(7002);
		}
		
		// Runs after the handler message is queued.
		if (mIsMemIssue) {
			EBookTask.processMemIssueForDown();
		}
		super.onPostExecute(result);
	}
	
	private boolean downloadPage(String code, int page) {
		try {
			File imgFile = new File(EBookTask.getCurrentImgDir(), EBookDataViewer.getIns().getPageFile(page));
			// An existing file is treated as already downloaded and counts as success.
			if (imgFile.exists()) {
				return true;
			}
			
			Bitmap bm = EBookTask.getBitmapFromServerForDown(page, EBookDataViewer.getIns().getBitmapOptDown(), this);
			if (bm == null) {
				EBookUtil.LogE(TAG, "downloadPage error : bitmap null");
				return false;
			} else {
				FileOutputStream fos = new FileOutputStream(imgFile);
				// The image is saved as JPEG at quality 100, then the bitmap is recycled to free
				// its memory before the next page.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
		        bm.recycle();
				EBookUtil.LogI(TAG, "downloadPage " + page + " make file");
				return true;
			}
		} catch(Exception e) {
			EBookUtil.LogE(TAG, "downloadPage error : " + e.getMessage());
			return false;
		} catch (OutOfMemoryError e) {
			EBookUtil.LogE(TAG, "downloadPage OutOfMemoryError : " + e.getMessage());
			// The cache limit drops by 2 with a floor of 2; for example, 6 becomes 4, and 3
			// becomes 2 because 1 is under the floor.
			int max = EBookDataViewer.getIns().getCacheMax() - 2;
			EBookDataViewer.getIns();
			if (max < 2) {
				EBookDataViewer.getIns();
				max = 2;
			}
			EBookDataViewer.getIns().setCacheMax(max);
			EBookDataViewer.getIns().clearCachePort(String.valueOf(page));
			mIsMemIssue = true;
			return false;
		}
	}
	
	private boolean downloadPagePlus(String code, int page) {
		String file = EBookDataViewer.getIns().getPageFile(page);
		// Drops the last four characters, an extension such as ".jpg", to name the page's
		// sub-directory.
		String name = file.substring(0,file.length() - 4);
		File dir = new File(EBookTask.getCurrentImgDir().getAbsolutePath() + "/" + name);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		boolean result = true;
		// Parts 1 to 5 are saved as 1.jpg to 5.jpg inside that directory.
		for (int i = 1; i < 6; i++) {
			try {
				File imgFile = new File(dir, String.valueOf(i) + ".jpg");
				if (!imgFile.exists()) {
					Bitmap bm = getSmallBitmapFromServerForDown(page, i, null, this);
					if (bm == null) {
						// A missing part marks the page as failed, but the loop still tries the
						// remaining parts; an exception instead returns at once.
						result = false;
					} else {
						FileOutputStream fos = new FileOutputStream(imgFile);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
				        bm.recycle();
						EBookUtil.LogI(TAG, "downloadPage " + page + " make file");
					}
				}
			} catch(Exception e) {
				EBookUtil.LogE(TAG, "downloadPage error : " + e.getMessage());
				return false;
			} catch (OutOfMemoryError e) {
				EBookUtil.LogE(TAG, "downloadPage OutOfMemoryError : " + e.getMessage());
				int max = EBookDataViewer.getIns().getCacheMax() - 2;
				EBookDataViewer.getIns();
				if (max < 2) {
					EBookDataViewer.getIns();
					max = 2;
				}
				EBookDataViewer.getIns().setCacheMax(max);
				EBookDataViewer.getIns().clearCachePort(String.valueOf(page));
				mIsMemIssue = true;
				return false;
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the part URL from the page's XL image URL (the agent URL when offline) by cutting its
	 * four-character extension and appending "/num.jpg", then decodes the GET response. It returns
	 * null for a non-200 status, an exception or an OutOfMemoryError, and on OutOfMemoryError it
	 * also shrinks the cache and flags the task.
	 */
	private Bitmap getSmallBitmapFromServerForDown(int i, int num, BitmapFactory.Options opts, DownloadTask task) {
		HttpURLConnection con = null;
		InputStream in = null;
		boolean result = false;
		Bitmap bmp = null;
    	String url = null;
		if (EBookDataViewer.isOffline()) {
			url = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(i);
		} else {
			url = EBookDataViewer.getIns().getCurrentXLImgUrl(i);
		}
		
		// strip the extension and address the numbered part image
		int todo = url.length() - 4;
		url = url.substring(0, todo);
	    try {
			url = url + "/" + num + ".jpg";
			
			con = EBookDataViewer.getIns().makeConnection(url, "GET");
	    	if (con == null) {
	    		EBookUtil.LogE(TAG, "getSmallBitmapFromServer num " + num + " conn is null ");
	    	}
    		con.connect();
    		if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    		in = con.getInputStream();
	    		bmp = BitmapFactory.decodeStream(in, null, opts);
	    		in.close();
	    		con.disconnect();
	    		EBookUtil.LogI(TAG, "getSmallBitmapFromServer success " + num);
	    		result = true;
	    	} else {
	    		EBookUtil.LogE(TAG, "getSmallBitmapFromServer img " + num + " error : ");
	    		bmp = null;
	    	}
	    } catch (Exception e) {
    		EBookUtil.LogE(TAG, "getSmallBitmapFromServer error : " + e.getMessage());
	    } catch (OutOfMemoryError e) {
	    	EBookUtil.LogE(TAG, "getSmallBitmapFromServer OutOfMemoryError : " + e.getMessage());
			int max = EBookDataViewer.getIns().getCacheMax() - 2;
			EBookDataViewer.getIns();
			if (max < 2) {
				EBookDataViewer.getIns();
				max = 2;
			}
			EBookDataViewer.getIns().setCacheMax(max);
			EBookDataViewer.getIns().clearCachePort(String.valueOf(num));
			task.setMemIssue();
		}
	    // result is true only after a 200 response was read; otherwise any partly built bitmap is
	    // recycled before returning null.
	    if (!result) {
	    	if (bmp != null && !bmp.isRecycled()) {
	    		bmp.recycle();
	    	}
	    	return null;
	    } else {
	    	return bmp;
	    }
	}
}
