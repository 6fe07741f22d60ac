/*
 * Fetches one thumbnail on a new thread registered with EBookTask.setNextThumbTh, so the most
 * recently started prefetch is the current one. The bitmap is handed over on the main looper and
 * stored in the shared ThumbNext only if this thread is still current and the holder exists;
 * otherwise it is recycled.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.ThumbNext;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 次ページのサムネイル先読み(ストリーミング時)
 * EBookTask.beginNextThumbから起動され、取得したサムネイルをEBookTask.getNextThumb()に保持する。
 * MultiFlipTaskはめくり先がこのページなら白色サムネイルの代わりに表示する。
 */
public class NextThumbRun implements Runnable {

	static final String TAG = "NextThumbRun";

	int mPageIdx;

	private Thread mThread;

	public NextThumbRun(int pageIdx) {
		mPageIdx = pageIdx;
	}

	public void begin() {
		mThread = new Thread(this);
		// Registered before start so the check in the posted runnable always sees this thread,
		// even if the fetch ends quickly.
		EBookTask.setNextThumbTh(mThread);
		mThread.start();
	}

	@Override
	public void run() {
		final Bitmap img = getThumb();
		if (img == null) {
			return;
		}
		// 保持はUIスレッドで行う(MultiFlipTaskが参照する)
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ThumbNext next = EBookTask.getNextThumb();
				// 後から別の先読みが始まっている、またはビューアが終了している場合は捨てる
				if (next == null || EBookTask.getNextThumbTh() != mThread) {
					img.recycle();
					return;
				}
				// The older prefetched bitmap is freed before being replaced.
				next.closeBitmap();
				next.setIdx(mPageIdx);
				next.setBitmap(img);
				EBookUtil.LogI(TAG, "next thumb " + mPageIdx);
			}
		});
	}

	Bitmap getThumb() {
		// Portrait decode options; NextThumbRunLand replaces this fetch.
		return EBookTask.getThumbNail(mPageIdx, EBookDataViewer.getIns().getBitmapOptPort());
	}
}
