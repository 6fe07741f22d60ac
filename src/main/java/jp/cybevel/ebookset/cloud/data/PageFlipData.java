package jp.cybevel.ebookset.cloud.data;

import android.content.Context;

import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * What a page flip works on: ImgFlipper fills it before each flip and hands it to the flip task.
 * showImg is the hidden child (whichChild) that receives the new page, showPageIdx the page shown
 * now, isLeft the direction (left flick: next page).
 */
public class PageFlipData {

	private Context context;

	private ViewTouchImage showImg;

	private boolean isLeft;

	private int showPageIdx;

	private ImgFlipper flipper;

	private int whichChild;

	/**
	 * showPageIdx is an Integer unboxed into an int field, so a null value throws
	 * NullPointerException here.
	 */
	public void setPageFlipData(Context context, ViewTouchImage showImg, boolean isLeft, Integer showPageIdx,
			ImgFlipper flipper, int whichChild) {
		this.context = context;
		this.showImg = showImg;
		this.isLeft = isLeft;
		this.showPageIdx = showPageIdx;
		this.flipper = flipper;
		this.whichChild = whichChild;
	}

	public Context getContext() {
		return context;
	}

	public ViewTouchImage getShowImg() {
		return showImg;
	}

	/**
	 * The getter name follows the field; true means a left flick, toward the next page.
	 */
	public boolean isIsLeft() {
		return isLeft;
	}

	public int getShowPageIdx() {
		return showPageIdx;
	}

	public ImgFlipper getFlipper() {
		return flipper;
	}

	public int getWhichChild() {
		return whichChild;
	}
}
