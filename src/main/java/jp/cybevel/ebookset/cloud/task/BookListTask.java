/*
 * Fetches the book list in a mode chosen by params[0] and reports the outcome to a Handler.
 * onPreExecute shows a spinner and takes a wake lock, which onPostExecute releases. The "normal"
 * mode does a full refresh: the full book list, then categories, movies and the first board page,
 * then the EBookData process steps. The "pop", "title", "date", "search" and "category" modes each
 * send one sorted or filtered book list request.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.parser.BookListLightHandler;
import jp.cybevel.ebookset.cloud.parser.BookListLightSecretHandler;
import jp.cybevel.ebookset.cloud.parser.CategoryHandler;
import jp.cybevel.ebookset.cloud.parser.MovieHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class BookListTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "BookListTask";

	private ProgressDialog mProgress;
	private Context mContext;
	private Handler mHandler;
	private String mBookListMode = "normal";
	
	public BookListTask(Context pContext, Handler pHandler) {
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
		
		// lock for waking
        EBookDataViewer.acquireWake(mContext);

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean lFlg = false;
		
		// The mode is kept in a field because onPostExecute picks the success message by mode. A
		// null or empty mode returns false before any request, and a mode that matches no branch
		// also returns false.
		mBookListMode = params[0];

		if (mBookListMode == null || "".equals(mBookListMode))
		{
			return false;
		}
		
		if (mBookListMode.equals("normal"))
		{
			lFlg = EBookUtil.connectServer(
					EBookAddData.getIns().getUrlBooklist(),
					EBookAddData.getIns().getParamBooklistNormal()+EBookAddData.getIns().getParamPlusAll()+EBookAddData.getIns().getParamEmId(),
					new BookListHandler(mContext));

			// Categories are fetched only after the book list succeeded and when isCategory allows
			// it; their result does not change lFlg.
			if (lFlg)
			{
				
				if (EBookDataViewer.getIns().isCategory(mContext)) 
				{
							EBookUtil.connectServer(
						EBookAddData.getIns().getUrlCategory(),
						EBookAddData.getIns().getParamCategoryNormal(),
						new CategoryHandler());
				}
			}

			// Movie and board requests run whatever the book list result was, and their results
			// are not checked, so the returned flag reflects only the book list request.
			EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), EBookAddData.getIns().getParamMovie(), new MovieHandler());

			EBookUtil.connectServer(EBookAddData.getIns().getUrlBoardList(), EBookAddData.getIns().getParamBoard(1), new BoardListHandler());

			Log.d(TAG, EBookAddData.getIns().getUrlBoardList() + EBookAddData.getIns().getParamBoard(1));

			// These four steps run even after a failed book list request, unlike
			// processMylibRemove and processDownList below, which need it to have succeeded.
			EBookData.getIns().processCache(mContext);
			EBookData.getIns().processCacheSecret(mContext);
			EBookData.getIns().processMovie(mContext);
			EBookData.getIns().processUptime(mContext);
			if (lFlg) {
				EBookData.getIns().processMylibRemove(mContext);
				EBookData.getIns().processDownList(mContext);
			}
		}
		else if (mBookListMode.equals("pop"))
		{
			
			// Secret mode differs in two ways: getParamPlusSecret is added before the em id
			// parameter, and BookListLightSecretHandler parses the reply. The same pattern repeats
			// for title, date, search and category.
			if (EBookDataViewer.isSecretMode()) 
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSortPopDesc()+EBookAddData.getIns().getParamPlusSecret()+EBookAddData.getIns().getParamEmId(),
						new BookListLightSecretHandler());
			}
			else
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSortPopDesc()+EBookAddData.getIns().getParamEmId(),
						new BookListLightHandler());
			}
		}
		else if (mBookListMode.equals("title")) 
		{
			if (EBookDataViewer.isSecretMode()) 
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSortTitleDesc()+EBookAddData.getIns().getParamPlusSecret()+EBookAddData.getIns().getParamEmId(),
						new BookListLightSecretHandler());
			}
			else
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSortTitleDesc()+EBookAddData.getIns().getParamEmId(),
						new BookListLightHandler());
			}
		}
		else if (mBookListMode.equals("date")) 
		{
			if (EBookDataViewer.isSecretMode()) 
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSortDateDesc()+EBookAddData.getIns().getParamPlusSecret()+EBookAddData.getIns().getParamEmId(),
						new BookListLightSecretHandler());
			}
			else
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSortDateDesc()+EBookAddData.getIns().getParamEmId(),
						new BookListLightHandler());
			}
		}
		else if (mBookListMode.equals("search")) 
		{
			if (EBookDataViewer.isSecretMode()) 
			{
				// The search text is params[1] minus its first two characters, so "abkey" sends
				// "key". params[1] must have at least two characters, or subSequence throws.
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSearch()+params[1].subSequence(2, params[1].length())+EBookAddData.getIns().getParamPlusSecret()+EBookAddData.getIns().getParamEmId(),
						new BookListLightSecretHandler());
			}
			else
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamBooklistSearch()+params[1].subSequence(2, params[1].length())+EBookAddData.getIns().getParamEmId(),
						new BookListLightHandler());
			}
		}
		else if (mBookListMode.equals("category")) 
		{
			if (EBookDataViewer.isSecretMode()) 
			{
				// Unlike search, the category value in params[1] is appended unchanged.
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamCategorySearch()+params[1]+EBookAddData.getIns().getParamPlusSecret()+EBookAddData.getIns().getParamEmId(),
						new BookListLightSecretHandler());
			}
			else
			{
				lFlg = EBookUtil.connectServer(
						EBookAddData.getIns().getUrlBooklist(),
						EBookAddData.getIns().getParamCategorySearch()+params[1]+EBookAddData.getIns().getParamEmId(),
						new BookListLightHandler());
			}
		}
		
		return lFlg;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		
		mProgress.dismiss();
		mProgress = null;
		
		// release wake lock
        EBookDataViewer.releaseWake();
        
		// mBookListMode is only read when result is true, which needs a non-empty mode, so a null
		// mode cannot reach equals here. Success sends 10001 for normal and 10002 for any other
		// mode, and failure sends 10003.
		if (result)
		{
			if (mBookListMode.equals("normal"))
			{
				mHandler.sendEmptyMessage(10001);
			}
			else
			{
				mHandler.sendEmptyMessage(10002);
			}
		}
		else
		{
			mHandler.sendEmptyMessage(10003);
		}

		super.onPostExecute(result);
	}
}
