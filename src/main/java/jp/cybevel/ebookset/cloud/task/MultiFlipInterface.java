package jp.cybevel.ebookset.cloud.task;

/**
 * ストリーミング時のページめくり処理(MultiFlipTask / MultiFlipTaskLand)
 * ImgFlipper は preFlip() → checkFlip() → startFlip() の順に呼ぶ。
 */
public interface MultiFlipInterface {

	/** めくり開始前の準備(前回の分割取得を中断、フリック中に設定) */
	void preFlip();

	/** 表示するページを返す。最終ページより先は2002、先頭ページより前は2001 */
	int checkFlip();

	/** checkFlip()で得たページの表示を開始する */
	void startFlip(int page);

	/** 取得中の処理を中断する(EBookDataViewer.interruptCurMultiBitmapから呼ばれる) */
	void intgerrupt();
}
