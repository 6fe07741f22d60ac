/*
 * Loads one page of the board list in the background. onPreExecute shows a spinner that cannot be
 * cancelled, and doInBackground sends the board list request with a new BoardListHandler.
 * onPostExecute then dismisses the spinner and tells the caller's Handler whether the request
 * worked.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class BoardListTask extends AsyncTask<Integer, Integer, Boolean> {
	private String TAG = "BoardListTask";
	private ProgressDialog mProgress;
	private Context mContext;
	private Handler mHandler;
	
	public BoardListTask(Context pContext , Handler pHandler) {
		this.mContext = pContext;
		this.mHandler = pHandler;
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
	protected Boolean doInBackground(Integer... params) {
		boolean lFlg;

		// params[0] must be given; it goes to getParamBoard. The handler is built here on the
		// worker thread, so the shared board list is emptied only once the task actually runs.
		lFlg = EBookUtil.connectServer(
		EBookAddData.getIns().getUrlBoardList(),
		EBookAddData.getIns().getParamBoard(params[0]),
		new BoardListHandler());
		
		return lFlg;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		
		mProgress.dismiss();
		mProgress = null;
		
		if (result)
		{
			mHandler.sendEmptyMessage(EBookData.MSG_BOARD_GET_SUCCESS);
		}
		else
		{
			mHandler.sendEmptyMessage(EBookData.MSG_BOARD_GET_FAIL);
		}

		super.onPostExecute(result);
	}
}
