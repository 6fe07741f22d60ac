/*
 * Lets a screen open the menu dialog and close it either at once or with the slide-out animation.
 */
package jp.cybevel.ebookset.app1.creatine7;

/**************************************************
*	メニューダイアログを開閉する画面(EBookMainTop)
*/
public interface EBookMenuInterface {

	void openMenuDialog();

	/**アニメーションなしで閉じる*/
	void closeMenuDialog();

	/**アニメーションして閉じる*/
	void closeMenuDialogAni();
}
