/*
 * Adds title-bar helpers to the lifecycle forwarding of EBookBaseActivity. Each public method
 * hands this Activity to a static EBookApplication method that does the work.
 */
package jp.cybevel.ebookset.base;

import android.os.Bundle;
import android.view.View;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**************************************************
*	タイトルバー(layoutTop, textViewTitle, buttonBack)を持つ画面の共通Activity
*	setViewsForThemeはsetContentViewの後に呼ぶこと
*	生成時に画面回転の可否を判断する(自動回転OFFなら縦固定。EBookSurveyActivityは
*	API 26でこの要求を無視するためsetRequestedOrientationをオーバーライドしている)
*/
public class EBookBaseLayoutActivity extends EBookBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so checkRotate receives an Activity that the framework has
		// already set up.
		EBookDataViewer.checkRotate(this);
	}

	/**タイトルを設定し、タイトルバーをテーマカラーに合わせる*/
	public void setViewsForTheme(int resId) {
		EBookApplication.setViewsForThemeActivity(this, resId);
	}

	/**
	 * Use this overload when the title is text built at run time rather than a string resource id.
	 */
	public void setViewsForTheme(CharSequence title) {
		EBookApplication.setViewsForThemeActivity(this, title);
	}

	/**戻るボタン(R.id.buttonBack)のandroid:onClick*/
	public void onClickButtonBack(View view) {
		EBookApplication.onClickButtonBackActivity(this, view);
	}
}
