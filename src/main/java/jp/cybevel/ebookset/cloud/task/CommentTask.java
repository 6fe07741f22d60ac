/*
 * Loads comments in the background, either the full list or only the last comment depending on
 * mIsLastOne. It reports to a Handler with a success message for each kind and one shared failure
 * message.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.CommentHandler;
import jp.cybevel.ebookset.cloud.parser.CommentLastOneHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class CommentTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "CommentTask";

	private ProgressDialog mProgress;
	private Context mContext;
	private Handler mHandler;
	boolean mIsLastOne;
	
	public CommentTask(Context pContext, Handler pHandler, boolean pIsLastOne) {
		mContext = pContext;
		mHandler = pHandler;
		mIsLastOne = pIsLastOne;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		
		// A full load empties the shared comment list on the UI thread before the request starts;
		// a last-one load keeps the existing entries.
		if (!mIsLastOne) 
		{
			EBookDataViewer.getIns().getCommentList().clear();
		}
		
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean lFlg;
		// Both kinds use the same comment URL; they differ only in the parameter getter and the
		// handler that parses the reply.
		if (mIsLastOne)
		{
			lFlg = EBookUtil.connectServer(
					EBookAddData.getIns().getUrlComment(),
					EBookAddData.getIns().getParamCommentLastOne(),
					new CommentLastOneHandler());
		}
		else
		{
			lFlg = EBookUtil.connectServer(
					EBookAddData.getIns().getUrlComment(),
					EBookAddData.getIns().getParamComment(),
					new CommentHandler());
		}
		
		return lFlg;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		
		mProgress.dismiss();
		mProgress = null;
		
		if (result)
		{
			if (mIsLastOne)
			{
				mHandler.sendEmptyMessage(EBookDataViewer.MSG_COMMENT_LASTONE_SUCCESS);
			}
			else
			{
				mHandler.sendEmptyMessage(EBookDataViewer.MSG_COMMENT_SUCCESS);
			}
		}
		else
		{
			// Failure sends MSG_COMMENT_FAIL for both kinds, so the receiver cannot tell from the
			// message alone which load failed.
			mHandler.sendEmptyMessage(EBookDataViewer.MSG_COMMENT_FAIL);
		}

		super.onPostExecute(result);
	}
}
