/*
 * Full-screen translucent dialog that holds the sliding menu and, over it, a guide view. onCreate
 * looks up both views and makes the guide visible only while the "Guide" preference in "pref" is
 * true. mMenu is set only in onCreate, so showMenu and closeMenuAni can only be used once the
 * dialog has been shown. closeMenuAni slides the menu out and dismisses the dialog after the
 * menu_out animation's duration.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import jp.cybevel.ebookset.cloud.view.MenuFlipperLayout;

/**************************************************
*	全画面のメニューダイアログ(EBookMainTop.openMenuDialog)
*	MenuFlipperLayout(項目はcloseMenuDialogの後にgoMenu)と、
*	pref "Guide"がtrue(初期値)の間はその上にGuideLayout(×でGuideをfalseにして閉じる)を表示する。
*/
public class EBookMenuDialog extends Dialog {

	private MenuFlipperLayout mMenu;
	private View mGuide;

	public EBookMenuDialog(EBookMainTop mainTop, boolean cancelable) {
		// The translucent theme without a title bar lets the screen underneath show around the
		// menu.
		super(mainTop, android.R.style.Theme_Translucent_NoTitleBar);
		setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_menu);
		mMenu = (MenuFlipperLayout) findViewById(R.id.menu_dialog_flipper);
		mGuide = findViewById(R.id.menu_dialog_guide);
		// A missing key counts as true, so the guide shows until something stores false.
		if (getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("Guide", true)) {
			mGuide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * show()の後に呼ぶ: hideがfalseならメニューをスライドインで出し、trueならスライドアウトで隠す
	 */
	public void showMenu(boolean hide) {
		mMenu.setMenuDisplay(!hide);
	}

	/**
	 * メニューをスライドアウトしてから閉じる。guideが表示中ならそれは先に消す。
	 */
	public void closeMenuAni(boolean guide) {
		if (guide) {
			mGuide.setVisibility(View.GONE);
		}
		showMenu(true);
		// The delay comes from the same menu_out animation resource, so dismiss waits for the
		// slide-out; with a 300 ms animation the dialog closes 300 ms later.
		long duration = AnimationUtils.loadAnimation(getContext(), R.anim.menu_out).getDuration();
		mMenu.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The dialog may already have been dismissed another way during the delay, and
				// then nothing more is done.
				if (isShowing()) {
					dismiss();
				}
			}
		}, duration);
	}
}
