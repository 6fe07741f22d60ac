/*
 * Works on the main looper in this order: preFlip clears the previous flip's fetches and installs
 * a new pool, checkFlip picks the target, and startFlip shows a cached page at once or else a
 * thumbnail, then schedules loadPages after the split delay. loadPages queues one MultiTask per
 * page part; each result comes back through mHandler to setPart, which collects them and, once
 * every real page is complete, joins strips, merges pages, caches the result under mIdx and calls
 * showFull. mIsInterrupt and mIsShown make late results get recycled. The package-private hooks
 * near the end are what MultiFlipTaskLand overrides.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.data.ThumbNext;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * ストリーミング時の縦画面ページめくり
 * キャッシュにあるページはすぐに表示する。無い場合は先読みしたサムネイル(EBookTask.getNextThumb)か
 * 白色サムネイルを先に表示し、ページ画像をMultiTaskで並列に取得(プラスモードはXLImgの5分割、それ以外はMImg)して、
 * そろったら1枚に合成してキャッシュに入れ、リンク等を設定して表示する。
 * isOnly: ページ指定の移動(シークバー、目次など)。次ページの先読みで読む方向を変えない。
 */
public class MultiFlipTask implements MultiFlipInterface {

	/**
	 * Not final so the landscape subclass can set its own tag.
	 */
	String TAG = "MultiFlipTask";

	/**分割画像の取得開始*/
	static final int MSG_MULTI_START = 2008;

	PageFlipData mFlipData;
	boolean mIsOnly;
	/**
	 * Page passed to startFlip; used as cache key and for bookmark, memo, seek bar, links and
	 * prefetch.
	 */
	int mIdx;

	/**表示するページ(横画面の見開きは2ページ、無い側は-1)*/
	int[] mPages;
	/**ページごとの分割画像*/
	Bitmap[][] mParts;
	int mPartCnt;

	/**表示中のサムネイル(白色サムネイルは共有なのでnull)*/
	Bitmap mThumb;
	boolean mIsDisplayed = false;
	boolean mIsShown = false;
	boolean mIsInterrupt = false;

	ArrayList<MultiTask> mTasks = new ArrayList<MultiTask>();

	/**
	 * Bound to the main looper so results sent from pool threads are handled on the UI thread,
	 * where views are changed.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MULTI_START:
				loadPages();
				break;
			case EBookDataViewer.MSG_FLIP_BITMAP_TASK_END:
				setPart(msg.arg1, msg.arg2, (Bitmap) msg.obj);
				break;
			}
		}
	};

	public MultiFlipTask(PageFlipData data, boolean isOnly) {
		mFlipData = data;
		mIsOnly = isOnly;
	}

	@Override
	public void preFlip() {
		// 前回のめくりで取得中の分割画像は中断し、新しいスレッドプールで取得する
		EBookTask.checkPreMulti();
		EBookDataViewer.getMultiList().clear();
		ExecutorService old = EBookDataViewer.getMultiPageExcutor();
		if (old != null) {
			// shutdown accepts no new tasks but still runs queued ones, so a fresh pool is
			// installed and this flip's tasks do not wait behind them.
			old.shutdown();
		}
		EBookDataViewer.setMultiPageExcutor(0);

		mFlipData.getFlipper().setFlipping(true);
		EBookDataViewer.getIns().setGettingImg(true);
		mFlipData.getShowImg().setRects(null);
		mFlipData.getShowImg().setFirstAudio(null);
		mFlipData.getShowImg().setSecondAudio(null);
	}

	@Override
	public int checkFlip() {
		// Example with a page count of 10: forward from 9 gives 10, above the last index 9, so
		// 2002; backward from 1 gives 0, below 1, so 2001. Index 0 is never returned.
		int showIdx = mFlipData.getShowPageIdx();
		if (mFlipData.isIsLeft()) {
			showIdx = showIdx + 1;
			if (showIdx > EBookDataViewer.getIns().getPageCount() - 1) {
				return 2002;
			}
		} else {
			showIdx = showIdx - 1;
			if (showIdx < 1) {
				return 2001;
			}
		}
		return showIdx;
	}

	@Override
	public void startFlip(int page) {
		mIdx = page;
		mFlipData.getShowImg().setTag(page);

		Bitmap cache = EBookDataViewer.getIns().getCache().get(String.valueOf(page));
		// A recycled bitmap in the cache is treated as absent and the page is fetched again.
		if (cache != null && !cache.isRecycled()) {
			showFull(cache);
			return;
		}

		mPages = getPages(page);
		// Plus or per1 mode needs five XLImg strips per page, otherwise one MImg; a spread of two
		// pages in plus mode gives 2 × 5 = 10 slots.
		mPartCnt = (EBookTask.isPer1Mode() || EBookTask.isPlusMode()) ? 5 : 1;
		mParts = new Bitmap[mPages.length][mPartCnt];

		// 先読み済みのサムネイルがあれば使う(先読み側で解放されるのでコピー)
		ThumbNext next = EBookTask.getNextThumb();
		if (next != null && next.getIdx() == page && next.getBitmap() != null && !next.getBitmap().isRecycled()) {
			mThumb = next.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		}
		ViewTouchImage img = mFlipData.getShowImg();
		img.setImageBitmap(mThumb != null ? mThumb : getWhite());
		display();

		if (mThumb == null) {
			// With no prefetched thumbnail, a thumbnail fetch is queued at once so something
			// better than white can appear before the parts arrive.
			addTask(page, getThumbPart());
		}
		// サムネイルの表示後に分割画像の取得を始める
		mHandler.sendEmptyMessageDelayed(MSG_MULTI_START, getSplitDelay());
	}

	@Override
	public void intgerrupt() {
		// Pending results still reach setPart and are recycled there because of this flag.
		mIsInterrupt = true;
		mHandler.removeMessages(MSG_MULTI_START);
		int size = mTasks.size();
		for (int i = 0; i < size; i++) {
			mTasks.get(i).setInterrupt();
		}
		recycleParts();
	}

	void loadPages() {
		if (mIsInterrupt || mIsShown) {
			return;
		}
		for (int i = 0; i < mPages.length; i++) {
			// -1 marks the empty side of a spread; it gets no task and no image.
			if (mPages[i] == -1) {
				continue;
			}
			// One task with part PART_MIMG per page, otherwise five tasks with parts 0 to 4.
			if (mPartCnt == 1) {
				addTask(mPages[i], MultiTask.PART_MIMG);
			} else {
				for (int part = 0; part < mPartCnt; part++) {
					addTask(mPages[i], part);
				}
			}
		}
	}

	void addTask(int page, int part) {
		// Each task is kept both in mTasks for this flip's interrupt and in the shared multi list
		// so the next preFlip can stop it.
		MultiTask task = new MultiTask(mHandler, EBookDataViewer.MSG_FLIP_BITMAP_TASK_END, page, part, getOpt());
		mTasks.add(task);
		EBookDataViewer.getMultiList().add(task);
		EBookDataViewer.getMultiPageExcutor().execute(task);
	}

	/**MultiTaskの取得結果*/
	void setPart(int page, int part, Bitmap img) {
		// Results after an interrupt or after the page is shown are recycled instead of kept.
		if (mIsInterrupt || mIsShown) {
			if (img != null) {
				img.recycle();
			}
			return;
		}
		// A thumbnail replaces the white or previous thumbnail on screen; a null thumbnail is
		// ignored rather than treated as failure.
		if (part == MultiTask.PART_THUMB || part == MultiTask.PART_THUMB_LAND) {
			if (img != null) {
				mFlipData.getShowImg().setImageBitmap(img);
				if (mThumb != null) {
					mThumb.recycle();
				}
				mThumb = img;
			}
			return;
		}
		if (img == null) {
			// 取得失敗、サムネイルのまま終了する
			EBookUtil.LogE(TAG, "page " + page + " part " + part + " get fail");
			// One missing part aborts the whole flip: the other tasks are interrupted, collected
			// parts recycled, and the flipper told to hold off.
			intgerrupt();
			endFlip();
			mFlipData.getFlipper().getHandler().sendEmptyMessage(EBookDataViewer.MSG_FLIP_HOLD_OFF);
			return;
		}
		// Column of the page in mPages: for a spread {7, 8}, page 8 goes to row 1. PART_MIMG (-1)
		// is stored in column 0.
		int slot = 0;
		for (int i = 0; i < mPages.length; i++) {
			if (mPages[i] == page) {
				slot = i;
			}
		}
		mParts[slot][part < 0 ? 0 : part] = img;

		// Any empty slot of a real page means results are still pending; only the last arriving
		// part goes past this loop.
		for (int i = 0; i < mPages.length; i++) {
			if (mPages[i] == -1) {
				continue;
			}
			for (int j = 0; j < mPartCnt; j++) {
				if (mParts[i][j] == null) {
					return;
				}
			}
		}

		// Sides marked -1 stay null; merge handles them.
		Bitmap[] pageImgs = new Bitmap[mPages.length];
		for (int i = 0; i < mPages.length; i++) {
			if (mPages[i] != -1) {
				pageImgs[i] = joinParts(mParts[i]);
			}
		}
		Bitmap full = merge(pageImgs);
		// Cached under the flipped index, the same key startFlip looks up.
		EBookDataViewer.getIns().getCache().put(String.valueOf(mIdx), full);
		showFull(full);
	}

	/**5分割の画像を縦に連結する(各分割は1枚目と同じ大きさ)*/
	Bitmap joinParts(Bitmap[] parts) {
		// A single MImg is returned as it is and not recycled here.
		if (parts.length == 1) {
			return parts[0];
		}
		// Each strip is taken to be as tall as the first: five strips of 400 give a 2000-high
		// page. Drawn strips are recycled and cleared so recycleParts skips them.
		int height = parts[0].getHeight();
		Bitmap img = Bitmap.createBitmap(parts[0].getWidth(), height * parts.length, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(img);
		for (int i = 0; i < parts.length; i++) {
			canvas.drawBitmap(parts[i], 0, i * height, null);
			parts[i].recycle();
			parts[i] = null;
		}
		return img;
	}

	/**ページの表示とページ番号、しおり、メモ、シークバーの更新*/
	void display() {
		mIsDisplayed = true;
		mFlipData.getFlipper().setIsBlock(false);
		mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
		EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
		EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
		mFlipData.getFlipper().setSeekProgress(mIdx);
	}

	void showFull(Bitmap full) {
		mIsShown = true;
		// The flipper has children 0 and 1; XOR with 1 picks the hidden one, whose old links and
		// audio are cleared.
		ViewTouchImage hidden = (ViewTouchImage) mFlipData.getFlipper().getChildAt(mFlipData.getWhichChild() ^ 1);
		hidden.setRects(null);
		hidden.setFirstAudio(null);
		hidden.setSecondAudio(null);

		ViewTouchImage img = mFlipData.getShowImg();
		setLink(img, full);
		img.setImageBitmap(full);
		setPen(img, full);
		// The thumbnail is owned by this task, so it is recycled once the full page replaces it.
		if (mThumb != null) {
			mThumb.recycle();
			mThumb = null;
		}
		// A page shown from the cache has not run display yet, so it runs here.
		if (!mIsDisplayed) {
			display();
		}
		endFlip();
		// Page-jump moves use the prefetch variant that keeps the reading direction.
		if (mIsOnly) {
			beginNextOnly(mIdx);
		} else {
			beginNext(mIdx);
		}
	}

	void endFlip() {
		// Touch is released 150 ms after the flip ends.
		mFlipData.getFlipper().getHandler().sendEmptyMessageDelayed(EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF, 150);
	}

	void recycleParts() {
		if (mParts == null) {
			return;
		}
		for (int i = 0; i < mParts.length; i++) {
			for (int j = 0; j < mParts[i].length; j++) {
				if (mParts[i][j] != null) {
					mParts[i][j].recycle();
					mParts[i][j] = null;
				}
			}
		}
	}

	long getSplitDelay() {
		return EBookDataViewer.MULTI_SPLITE_DELAY;
	}

	int[] getPages(int page) {
		return new int[] { page };
	}

	int getThumbPart() {
		return MultiTask.PART_THUMB;
	}

	Bitmap getWhite() {
		return EBookDataViewer.getThumbWhite();
	}

	BitmapFactory.Options getOpt() {
		return EBookDataViewer.getIns().getBitmapOptPort();
	}

	Bitmap merge(Bitmap[] pageImgs) {
		return pageImgs[0];
	}

	void setLink(ViewTouchImage img, Bitmap full) {
		EBookDataViewer.getIns().checkLink(mIdx, img);
	}

	void setPen(ViewTouchImage img, Bitmap full) {
		img.checkPen(mIdx);
		if (EBookDataViewer.getIns().isSearchMode()) {
			EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(EBookDataViewer.MSG_IMG_INVAL);
		}
	}

	void beginNext(int idx) {
		EBookTask.beginNextThumb(idx);
	}

	void beginNextOnly(int idx) {
		EBookTask.beginNextThumbOnly(idx);
	}
}
