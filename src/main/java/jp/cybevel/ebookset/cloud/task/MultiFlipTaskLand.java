/*
 * Spread variant of MultiFlipTask that overrides only its hooks: it steps two pages, takes the
 * spread's page pair from EBookTask.getLandIdx (with -1 for an empty side), uses the landscape
 * thumbnail, white image, decode options and delay, joins the two pages side by side, and passes
 * half the joined width to link and pen setup as the left page's width.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * ストリーミング時の横画面(見開き)ページめくり
 * 2ページずつ進み、EBookTask.getLandIdxの2ページを取得して左右に並べる(FlipTaskLand、EBookTask.getBitmapLandと同じ配置)。
 */
public class MultiFlipTaskLand extends MultiFlipTask {

	public MultiFlipTaskLand(PageFlipData data, boolean isOnly) {
		super(data, isOnly);
		TAG = "MultiFlipTaskLand";
	}

	@Override
	public int checkFlip() {
		int showIdx = mFlipData.getShowPageIdx();
		int pageCount = EBookDataViewer.getIns().getPageCount() - 1; // ページ総数-1(表紙除く)
		if (mFlipData.isIsLeft()) {
			// 末尾付近からは最終ページへ移動
			if (showIdx == pageCount - 1 || showIdx == pageCount - 2) {
				showIdx = pageCount;
			} else {
				showIdx = showIdx + 2;
			}
			if (showIdx > pageCount) {
				return 2002;
			}
		} else {
			// Backward from 2 or 3 goes to 1, from 5 to 3, and from 1 gives -1, so 2001.
			if (showIdx == 2 || showIdx == 3) {
				showIdx = 1;
			} else {
				showIdx = showIdx - 2;
			}
			if (showIdx < 1) {
				return 2001;
			}
		}
		return showIdx;
	}

	@Override
	int[] getPages(int page) {
		return EBookTask.getLandIdx(page);
	}

	@Override
	int getThumbPart() {
		return MultiTask.PART_THUMB_LAND;
	}

	@Override
	Bitmap getWhite() {
		return EBookDataViewer.getThumbWhiteLand();
	}

	@Override
	BitmapFactory.Options getOpt() {
		return EBookDataViewer.getIns().getBitmapOptLand();
	}

	@Override
	long getSplitDelay() {
		return EBookDataViewer.MULTI_SPLITE_DELAY_LAND;
	}

	/**左右のページを並べる、無い側は空白*/
	@Override
	Bitmap merge(Bitmap[] pageImgs) {
		// The existing side sets the size and both pages are taken to be the same: 600 × 800 pages
		// give a 1200 × 800 image with the second page drawn at x 600. Each drawn page is
		// recycled.
		Bitmap base = pageImgs[0] != null ? pageImgs[0] : pageImgs[1];
		int width = base.getWidth();
		Bitmap img = Bitmap.createBitmap(width * 2, base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(img);
		for (int i = 0; i < 2; i++) {
			if (pageImgs[i] != null) {
				canvas.drawBitmap(pageImgs[i], i * width, 0, null);
				pageImgs[i].recycle();
			}
		}
		return img;
	}

	@Override
	void setLink(ViewTouchImage img, Bitmap full) {
		// 横画像の場合はtap領域を横画像の半分に設定
		EBookDataViewer.getIns().checkLinkLand(mIdx, img, (float) (full.getWidth() / 2.0));
	}

	@Override
	void setPen(ViewTouchImage img, Bitmap full) {
		img.checkPenLand(mIdx, (float) (full.getWidth() / 2.0));
	}

	@Override
	void beginNext(int idx) {
		EBookTask.beginNextThumbLand(idx);
	}

	@Override
	void beginNextOnly(int idx) {
		EBookTask.beginNextThumbLandOnly(idx);
	}
}
