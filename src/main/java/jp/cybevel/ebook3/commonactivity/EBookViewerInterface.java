/*
 * Lets page-turning and display code reach back into the image-book viewer screen without
 * depending on its class: they post results to its Handler, hand it the page view, and read or
 * update its controls and memo page list.
 */
package jp.cybevel.ebook3.commonactivity;

import android.os.Handler;
import android.widget.ImageButton;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**************************************************
*	画像ブックのビューア画面
*	ページめくり(ImgFlipper, FlipTask)と表示処理(EBookDataViewer)から呼ばれる
*/
public interface EBookViewerInterface {

	/**ビューア画面のHandler(スライド取得結果の通知先)*/
	Handler getHandler();

	/**現在表示中のページ画像*/
	void setCurImageView(ViewTouchImage view);

	void showAlertDialog(int resId);

	void setSeekProgress(int progress);

	void finishFromTop();

	ImageButton getBookmarkBtn();

	ImageButton getMemoBtn();

	/**メモのあるページ番号のリスト*/
	ArrayList<Integer> getMemoPageList();
}
