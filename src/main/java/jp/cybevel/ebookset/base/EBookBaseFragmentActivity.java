/*
 * Gives screens built on the support library's FragmentActivity the same lifecycle forwarding as
 * EBookBaseActivity, which a plain Activity subclass cannot give them. Each hook calls super
 * before it passes this Activity to EBookApplication.
 */
package jp.cybevel.ebookset.base;

import android.support.v4.app.FragmentActivity;

/**************************************************
*	Fragment(地図)を載せる画面の共通Activity
*	EBookBaseActivityと同じくonResume/onPause/onDestroyをEBookApplicationに通知する
*/
public class EBookBaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		EBookApplication.onResumeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EBookApplication.onPauseActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EBookApplication.onDestroyActivity(this);
	}
}
