/*
 * Turns a landscape two-page spread on a background thread, moving two pages per flick and
 * clamping near both ends. onPreExecute marks the flipper as flipping and clears links and audio.
 * doInBackground computes the index, may load a thumbnail first and then loads the landscape
 * bitmap. onPostExecute shows it or a first or last page alert, with 1 for success, -1 for
 * failure, 2001 before the first page and 2002 past the last.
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

public class FlipTaskLand extends AsyncTask<Integer, Integer, Integer> {
	
	private String TAG = "FlipTaskLand";
	
	private PageFlipData mFlipData = null;
	private int mIdx = 0;
	private Bitmap mThumb = null;
	private Bitmap mImage = null;
	
	boolean mIsSkipThumbnail = true;
	
	//コンストラクタ
	//constructor
	public FlipTaskLand(PageFlipData data) {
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
		// pageCount is one less than the viewer's page count and is the highest index a flick can
		// reach.
		int pageCount = EBookDataViewer.getIns().getPageCount() - 1; // ページ総数-1(表紙除く)
		boolean isLeft = mFlipData.isIsLeft(); // <-左フリック→
		
		if(isLeft){
			// With a page count of 11, pageCount is 10: a left flick from 8 or 9 lands on 10, from
			// 6 on 8, and from 10 gives 12, which returns 2002.
			if(showIdx == pageCount - 1 || showIdx == pageCount - 2){
				// 末尾付近からは最終ページへ移動
				showIdx = pageCount - 1 + 1;
			}else{
				showIdx = showIdx + 2;
			}
			if(showIdx > pageCount){
				return 2002;
			}
		}else{
			// A right flick from 2 or 3 lands on 1, from 7 on 5; from 1 it gives -1, which returns
			// 2001.
			if(showIdx == 2 || showIdx == 3){
				showIdx = 1;
			}else{
				showIdx = showIdx - 2;
			}
			if(showIdx < 1){
				return 2001;
			}
		}

		mFlipData.getShowImg().setTag(showIdx);
		mIdx = showIdx;
		
		if(EBookTask.isStream()){
			String key = String.valueOf(mIdx);
			// Only uncached pages in stream mode get a thumbnail first, shown through
			// publishProgress(1) before the full bitmap is ready.
			if(EBookDataViewer.getIns().getCache().containsKey(key) == false){
				mThumb = EBookTask.getThumbNailLand(mIdx);
				if(mThumb == null){
					return -1;
				}
				publishProgress(1);
			}
		}
		
		try{
			 mImage = EBookTask.getBitmapLand(mIdx);
		}catch(Exception err){
			EBookUtil.LogE(TAG, "getBitmapLand error " + err.getMessage());
			return -1;
		}catch(OutOfMemoryError me){
			EBookUtil.LogE(TAG, "getBitmapLand out of memory " + me.getMessage());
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
		// Only value 1 does anything; other progress values are ignored.
		if(values[0] == 1){
			mFlipData.getShowImg().setImageBitmap(mThumb);
			mFlipData.getFlipper().setIsBlock(false);
			mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
			
			EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
			EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
			mFlipData.getFlipper().setSeekProgress(mIdx);
			
			mIsSkipThumbnail = false;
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
			// The hold-off message is sent 150 ms later on every result, including the alerts.
			mFlipData.getFlipper().getHandler().sendEmptyMessageDelayed(EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF, 150);
			mFlipData.getShowImg().setImageBitmap(null);
			switch(result){
			case 1 :
				// XOR with 1 selects the child not being shown, whose links and audio are cleared.
				ViewTouchImage hidden = (ViewTouchImage)mFlipData.getFlipper().getChildAt(mFlipData.getWhichChild() ^ 1);
				hidden.setRects(null);
				hidden.setFirstAudio(null);
				hidden.setSecondAudio(null);
				
				// 横画像の場合はtap領域を横画像の半分に設定
				float halfWidth = (float)(mImage.getWidth() / 2.0);
				
				
				// A bitmap 1600 pixels wide gives a halfWidth of 800.0, and the same value goes to
				// checkPenLand below.
				EBookDataViewer.getIns().checkLinkLand(mIdx, mFlipData.getShowImg(), halfWidth);
			
				mFlipData.getShowImg().setImageBitmap(mImage);
				mFlipData.getShowImg().checkPenLand(mIdx, halfWidth);
				if(mIsSkipThumbnail){
					mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
					
					EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
					EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
					mFlipData.getFlipper().setSeekProgress(mIdx);
				}
				break;
				
			case 2001 : // 先頭ページより前には戻れない
				EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
				break;
				
			case 2002 : // 最終ページより先には進めない
				EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
				break;
			
			// Nulling mThumb once it is shown keeps it from being recycled below; the case falls
			// through to default.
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
			
			if(mThumb != null){
				mThumb.recycle();
			}

			// Clears the fields so the finished task keeps no bitmaps or flip data.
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
