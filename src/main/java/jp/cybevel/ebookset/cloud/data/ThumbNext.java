package jp.cybevel.ebookset.cloud.data;

import android.graphics.Bitmap;

/**
 * The page prefetched in the background (EBookTask.getNextThumb()): its index, -1 while none,
 * and its bitmap.
 */
public class ThumbNext {

	private int idx = -1;

	private Bitmap bitmap;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**保持している画像を解放する*/
	public void closeBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Reset in every case, so afterwards idx is -1 and this object no longer holds the old
		// bitmap.
		bitmap = null;
		idx = -1;
	}
}
