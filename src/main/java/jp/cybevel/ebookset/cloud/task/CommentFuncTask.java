/*
 * Inserts, modifies or deletes a comment on the server, chosen by the CommentMode given at
 * construction, and reports success or failure to a Handler. params[0] is sent unchanged as the
 * complete parameter string to the URL for that mode.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.CommentFuncHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class CommentFuncTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "CommentFuncTask";
	private ProgressDialog mProgress;
	private Context mContext;
	private Handler mHandler;
	private EBookDataViewer.CommentMode mMode;
	
	public CommentFuncTask(Context pContext, Handler pHandler, EBookDataViewer.CommentMode pMode) {
		mContext = pContext;
		mHandler = pHandler;
		mMode = pMode;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");

		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		CommentFuncHandler lHandler = new CommentFuncHandler();
		
		// Any mode other than Insert or Mod, null included, takes the delete path, both here and
		// in onPostExecute.
		if (mMode == EBookDataViewer.CommentMode.Insert)
		{
			EBookUtil.connectServer(
					EBookAddData.getIns().getUrlCommentInsert(),
					params[0],
					lHandler);
		}
		else if (mMode == EBookDataViewer.CommentMode.Mod)
		{
			EBookUtil.connectServer(
					EBookAddData.getIns().getUrlCommentMod(),
					params[0],
					lHandler);
		}
		else
		{
			EBookUtil.connectServer(
					EBookAddData.getIns().getUrlCommentDel(),
					params[0],
					lHandler);
		}

		// Success is read from CommentFuncHandler, not from connectServer's return value, so it
		// depends on what the handler recorded from the reply.
		return lHandler.isSuccess();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");

		mProgress.dismiss();
		mProgress = null;
		// Insert reports with the literal codes 140001 and 140003, while Mod and Delete use
		// EBookDataViewer constants.
		if (mMode == EBookDataViewer.CommentMode.Insert)
		{
			if (result)
			{
				mHandler.sendEmptyMessage(140001);
			}
			else
			{
				mHandler.sendEmptyMessage(140003);
			}
		}
		else if (mMode == EBookDataViewer.CommentMode.Mod)
		{
			if (result)
			{
				mHandler.sendEmptyMessage(EBookDataViewer.MSG_COMMENT_MOD_SUCCESS);
			}
			else
			{
				mHandler.sendEmptyMessage(EBookDataViewer.MSG_COMMENT_MOD_FAIL);
			}
		}
		else
		{
			if (result)
			{
				mHandler.sendEmptyMessage(EBookDataViewer.MSG_COMMENT_DEL_SUCCESS);
			}
			else
			{
				mHandler.sendEmptyMessage(EBookDataViewer.MSG_COMMENT_DEL_FAIL);
			}
		}

		super.onPostExecute(result);
	}
}
