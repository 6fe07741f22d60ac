/*
 * Sets a new AR view, built on this activity, as the whole screen content after the base
 * activity's setup.
 */
package jp.cybevel.ebookset.app1.ar;

import android.os.Bundle;

import com.evvivo.architect.ArchitectView;

import jp.cybevel.ebookset.base.EBookBaseActivity;

/**
 *  ARActivity が samples.json の先頭サンプルとして開くAR画面
 *  ARのビュー(カメラ映像とARの表示)を全画面に出すだけで、戻るボタンで閉じる
 */
public class SampleArActivity extends EBookBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ArchitectView(this));
	}
}
