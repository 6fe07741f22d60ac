/*
 * Fetches a single book, identified by params[0], with the same BookListHandler the full list
 * uses, then runs EBookData's cache step. Like BookListTask, it shows a spinner and holds a wake
 * lock from onPreExecute until onPostExecute. onPostExecute sends 310001 on success and 310003 on
 * failure.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class BookSingleTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "BookSingleTask";

	private ProgressDialog mProgress;
	private Context mContext;
	private Handler mHandler;
	
	public BookSingleTask(Context pContext, Handler pHandler) {
		mContext = pContext;
		mHandler = pHandler;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
		mProgress.setCancelable(false);
		mProgress.show();

		// lock for wake up
		EBookDataViewer.acquireWake(mContext);
		
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean lFlg;

		// params[0] must be given; it goes to getParamBookSingle to build the request parameters.
		lFlg = EBookUtil.connectServer(
				 EBookAddData.getIns().getUrlBookSingle(),
				 EBookAddData.getIns().getParamBookSingle(params[0]),
				 new BookListHandler(mContext));

			// processCache runs whether or not the request succeeded; the returned flag comes only
			// from connectServer.
			EBookData.getIns().processCache(mContext);
		
		return lFlg;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		
		mProgress.dismiss();
		mProgress = null;
		
		// release wake lock
		EBookDataViewer.releaseWake();
		
		if (result)
		{
			mHandler.sendEmptyMessage(310001);
		}
		else
		{
			mHandler.sendEmptyMessage(310003);
		}

		super.onPostExecute(result);
	}
}
