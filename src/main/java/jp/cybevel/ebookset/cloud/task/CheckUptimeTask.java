/*
 * Checks whether board or movie data changed on the server, reloads it when it has, then tells the
 * EBookMainTop screen to show it. doInBackground first sends an uptime-only request parsed by
 * CheckUptimeHandler. A non-empty new uptime sets mIsNew and triggers a full movie or board
 * request. onPostExecute then either overwrites the stored uptime and shows a failure toast, or
 * shows the movie list or board.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.Random;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.parser.CheckUptimeHandler;
import jp.cybevel.ebookset.cloud.parser.MovieHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class CheckUptimeTask extends AsyncTask<String, Integer, Boolean>
{
	
	private String TAG = "CheckUptimeTask";
	
	/**
	 * Enum constants are single shared instances, so setNumber changes number for every later use
	 * of that constant, not just one task. It starts at 1 and picks both the board URL and the
	 * board shown.
	 */
	public static enum CheckType
	{
		NEWS, MOVIE;
		
		private int number = 1;
		
		public CheckType setNumber(final int pNumber)
		{
			this.number = pNumber;
			
			return this;
		}
	}
	
	private EBookMainTop mContext;
	private CheckType mType;
	private ProgressDialog mProgress;
	private CheckUptimeHandler mChHandler;
	
	private boolean mIsNew = false;
	private String mPreUptime;
	
	public CheckUptimeTask(final EBookMainTop pContext, final CheckType pType, final String pPreUptime)
	{
		mContext = pContext;
		mType = pType;
		mIsNew = false;
		mPreUptime = pPreUptime;
		
		// The constructor shows the spinner, not onPreExecute, so it is up as soon as the task is
		// created.
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		boolean lFlg = false;
		mChHandler = new CheckUptimeHandler();
		
		if (mType == CheckType.NEWS)
		{
			lFlg = EBookUtil.connectServer(EBookAddData.getIns().getUrlBoardList(mType.number), EBookAddData.getIns().getParamOnlyUptime(), mChHandler);
		}
		else if (mType == CheckType.MOVIE)
		{
			lFlg = EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), EBookAddData.getIns().getParamOnlyUptime(), mChHandler);
		}
		
		mIsNew = false;
		
		if (lFlg) 
		{
			String lNewUptime = mChHandler.getNewUptime();
			// An empty or missing new uptime leaves mIsNew false. For NEWS it also empties the
			// shared board list, and the uptime check's result is returned.
			if (lNewUptime == null || "".equals(lNewUptime))
			{
				if (mType == CheckType.NEWS)
				{
					EBookData.getIns().getBoardList().clear();
				}
			}
			else
			{
				mIsNew = true;
				
				if (mType == CheckType.MOVIE)
				{
					lFlg = EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), EBookAddData.getIns().getParamMovie(), new MovieHandler());
					
					if (lFlg)
					{
						EBookData.getIns().processMovie(mContext);
					}
				}
				else if (mType == CheckType.NEWS)
				{
					lFlg = EBookUtil.connectServer(EBookAddData.getIns().getUrlBoardList(mType.number), EBookAddData.getIns().getParamBoard(1), new BoardListHandler());
				}
			}
		}
		return lFlg;
	}
	
	
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		EBookUtil.LogI(TAG, "onPostExecute()");
		
		mProgress.dismiss();
		mProgress = null;
		
		// get new uptime but get new data failed
		if (mIsNew && ! result)
		{
			// nextInt(1000000) + 1 gives a value from 1 to 1000000, which is stored as the uptime
			// for this type in place of a real one. The method then returns without showing any
			// list.
			int lInt = (new Random().nextInt(1000000) + 1);
			
			if (mType == CheckType.MOVIE) 
			{
				EBookData.setUptimeMovie(String.valueOf(lInt));
			}
			else if (mType == CheckType.NEWS)
			{
				EBookData.setUptimeNews(String.valueOf(lInt));
			}
			
			mContext.showToast(R.string.msg_get_company_fail);	
			
			return;
		}
		
		if (mType == CheckType.MOVIE)
		{
			mContext.showMovieList();
		}
		else if (mType == CheckType.NEWS)
		{
			if (mIsNew)
			{
				mContext.getBoardHandler().sendEmptyMessage(EBookData.MSG_BOARD_GET_SUCCESS);
			
				mContext.showBoard(mType.number);
			}
			else
			{
				mContext.showBoard(mType.number);
			}
		}
	}
}
