package jp.cybevel.ebook3.commonactivity;

/**************************************************
*	EPUBのビューア画面(EPubViewer, EPubImgViewer)
*	epubview.ImgFlipperから呼ばれる
*/
public interface EPubViewerInterface {

	/**ページをめくる(isNext: 次ページへ, isLeftAni: 左方向へのスワイプ)*/
	void pageFilp(boolean isNext, boolean isLeftAni);

	void checkScreen();
}
