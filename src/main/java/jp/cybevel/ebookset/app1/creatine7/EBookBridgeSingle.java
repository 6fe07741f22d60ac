/*
 * Reuses all of EBookBridge's preparation, adding only the file folder setup and a start page for
 * the viewer.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.os.Bundle;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**************************************************
*	URLスキームで開かれた1冊を、指定のページから開く画面(EBookEnterpr.startViewer)
*	extras: bookcodekey / url_page 開くページ / libisdownkey
*	準備はEBookBridgeと同じ。EBookMainTopを通らないのでファイルの場所はここで設定する。
*/
public class EBookBridgeSingle extends EBookBridge {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which starts the preparation at once.
		EBookDataViewer.getIns().setFileDir(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void startViewer() {
		Intent intent = new Intent(this, EBookViewer.class);
		// Page 1 when url_page is absent.
		intent.putExtra(EBookDataViewer.EXTRA_PAGE_NUM_KEY, getIntent().getIntExtra("url_page", 1));
		startActivity(intent);
	}
}
