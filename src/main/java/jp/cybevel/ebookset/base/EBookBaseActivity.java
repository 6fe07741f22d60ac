/*
 * Forwards resume, pause and destroy to EBookApplication's static hooks, passing this Activity.
 * Each hook runs only after the framework's own handling in super has returned.
 */
package jp.cybevel.ebookset.base;

import android.app.Activity;

/**************************************************
*	アプリ共通のActivity
*	onResume/onPause/onDestroyをEBookApplicationに通知する
*/
public class EBookBaseActivity extends Activity {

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
