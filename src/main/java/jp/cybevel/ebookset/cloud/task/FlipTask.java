/*
 * Turns a portrait book view by one page on a background thread, forward on a left flick and back
 * otherwise. onPreExecute marks the flipper as flipping and clears links and audio of the shown
 * image. doInBackground picks the target index and loads its bitmap, and onPostExecute puts it on
 * screen or shows a first or last page alert. Results are 1 for success, -1 for a load failure,
 * 2001 before the first page and 2002 past the last.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

public class FlipTask extends AsyncTask<Integer, Integer, Integer> {
	
	private String TAG = "FlipTask";
	
	private PageFlipData mFlipData = null;
	private int mIdx = 0;
	private Bitmap mThumb = null;
	private Bitmap mImage = null;
	
	/**
	 * Stays true unless the thumbnail step ran, telling onPostExecute whether it still has to
	 * switch the child and update bookmark, memo and seek state.
	 */
	boolean mIsSkipThumbnail = true;
	
	//コンストラクタ
	//constructor
	public FlipTask(PageFlipData data) {
		super();
		mFlipData = data;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mFlipData.getFlipper().setFlipping(true);
		mFlipData.getShowImg().setRects(null);
		mFlipData.getShowImg().setFirstAudio(null);
		mFlipData.getShowImg().setSecondAudio(null);
		
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int ret = 1; // 処理戻り値 1:正常終了　-1:異常でreturn
		
		int showIdx = mFlipData.getShowPageIdx();
		boolean isLeft = mFlipData.isIsLeft(); // <-左フリック→
		
		// With a page count of 10, a left flick from 9 gives 10, above 9, and returns 2002; a
		// right flick from 1 gives 0 and returns 2001, so index 0 is never reached.
		if(isLeft){
			showIdx = showIdx + 1;
			if(showIdx > EBookDataViewer.getIns().getPageCount() -1){
				return 2002;
			}
		}else{
			showIdx = showIdx - 1;
			if(showIdx < 1){
				return 2001;
			}
		}

		// Set before loading so the view already carries the target index.
		mFlipData.getShowImg().setTag(showIdx);
		mIdx = showIdx;
		
		if(EBookTask.isStream()){
			String key = String.valueOf(mIdx);
			// Cache keys are the index as a string; for an uncached page in stream mode a
			// thumbnail is loaded first, and publishProgress(1) lets onProgressUpdate show it on
			// the UI thread while the full bitmap loads.
			if(EBookDataViewer.getIns().getCache().containsKey(key) == false){
				mThumb = EBookTask.getThumbNail(mIdx, EBookDataViewer.getIns().getBitmapOptPort());
				if(mThumb == null){
					return -1;
				}
				publishProgress(1);
			}
		}
		
		try{
			 mImage = EBookTask.getBitmap(mIdx);
		}catch(Exception err){
			EBookUtil.LogE(TAG, "getBitmap error " + err.getMessage());
			return -1;
		}catch(OutOfMemoryError me){
			EBookUtil.LogE(TAG, "getBitmap out of memory " + me.getMessage());
			System.gc();
			return -1;
		}

		if(mImage == null){
			ret = -1;
		}

		return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(values[0] == 1){
			mFlipData.getShowImg().setImageBitmap(mThumb);
			EBookUtil.LogI(TAG, "WIDTH " + mFlipData.getShowImg().getDrawable().getIntrinsicWidth() + " HEIGHT " + mFlipData.getShowImg().getDrawable().getIntrinsicHeight());
			mFlipData.getFlipper().setIsBlock(false);
			mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
			
			EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
			EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
			mFlipData.getFlipper().setSeekProgress(mIdx);
			
			mIsSkipThumbnail = false;
		}else{
			EBookUtil.LogI(TAG, "onProgressUpdate " + values[0]);
		}
		
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		if(EBookDataViewer.getIns() == null){
			return;
		}
		
		try{		
			// The flipper's handler gets the hold-off message 150 ms later on every result,
			// including the alerts.
			mFlipData.getFlipper().getHandler().sendEmptyMessageDelayed(EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF, 150);
			mFlipData.getShowImg().setImageBitmap(null);
			switch(result){
			case 1 :
				// XOR with 1 picks the other of the two children, 0 to 1 or 1 to 0, whose links
				// and audio are cleared.
				ViewTouchImage hidden = (ViewTouchImage)mFlipData.getFlipper().getChildAt(mFlipData.getWhichChild() ^ 1);
				hidden.setRects(null);
				hidden.setFirstAudio(null);
				hidden.setSecondAudio(null);
				EBookDataViewer.getIns().checkLink(mIdx, mFlipData.getShowImg());
			
				mFlipData.getShowImg().setImageBitmap(mImage);
				mFlipData.getShowImg().checkPen(mIdx);
				if(mIsSkipThumbnail){
					mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
					
					EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
					EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
					mFlipData.getFlipper().setSeekProgress(mIdx);
				}
				if(EBookDataViewer.getIns().isSearchMode()){
					EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8003);
				}
				break;
				
			case 2001 : // 先頭ページより前には戻れない
				EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
				break;
				
			case 2002 : // 最終ページより先には進めない
				EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
				break;
			
			// Nulling mThumb after showing it keeps it out of the recycle step below; this case
			// then falls through to default.
			case -1 :
				EBookUtil.LogE(TAG, "page load failed " + mIdx);
				// Keeps the already shown thumbnail instead of leaving the page blank.
				if(mThumb != null){
					mFlipData.getShowImg().setImageBitmap(mThumb);
					mThumb = null;
				}
			default :
				break;	
			}
			
			// Only the thumbnail is recycled, unless it is still shown; mImage is now shown by the view.
			if(mThumb != null){
				mThumb.recycle();
			}
			// Clears the fields so the finished task holds no bitmaps or flip data.
			mThumb = null;
			mImage = null;
			mFlipData = null;
			mIdx = 0;
			mThumb = null;
			mImage = null;
			
			super.onPostExecute(result);
		}catch(Exception err){
			EBookUtil.LogE(TAG, "onPostExecute error " + err.getMessage());
		}
	}	
}
