/*
 * Same prefetch, except the spread thumbnail comes from EBookTask.getThumbNailLand.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;

/**
 * 次の見開きのサムネイル先読み(横画面、ストリーミング時)
 */
public class NextThumbRunLand extends NextThumbRun {

	public NextThumbRunLand(int pageIdx) {
		super(pageIdx);
	}

	@Override
	Bitmap getThumb() {
		return EBookTask.getThumbNailLand(mPageIdx);
	}
}
