/*
 * A lazily created singleton that reads screen facts from a Context: the size class of the
 * configuration and the default display's width in pixels.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**************************************************
*	端末の画面情報
*/
public class InfoDisplay {

	private static InfoDisplay mIns;

	private InfoDisplay() {
	}

	public static InfoDisplay getIns() {
		if (mIns == null) {
			mIns = new InfoDisplay();
		}
		return mIns;
	}

	/**画面サイズの区分(Configuration.SCREENLAYOUT_SIZE_SMALL ... XLARGE)*/
	public int getScreenLayoutSize(Context context) {
		// The mask keeps only the size bits of screenLayout and drops the other flags packed into
		// it.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**画面の幅(px)*/
	public int getDisplayWidth(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
