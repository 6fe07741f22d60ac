package jp.cybevel.ebookset.cloud.epubutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.ArrayList;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * EPUBビューアの共通処理
 */
public class EPubUtil {

	static final String TAG = "EPubUtil";

	public static void LogI(String pName, String strLog) {
		EBookUtil.LogI(pName, strLog);
	}

	public static void LogE(String pName, String strLog) {
		EBookUtil.LogE(pName, strLog);
	}

	/**
	 * ファイル一覧(spine順)を絶対パスの一覧にする。The viewers load each as "file:///" + path and
	 * match link URLs against these entries.
	 */
	public static ArrayList<String> convertToFileData(ArrayList<EPubFileData> list) {
		ArrayList<String> files = new ArrayList<String>();
		for (EPubFileData data : list) {
			// The entry is the folder, "/" and the file name, e.g. "/x/OEBPS" and "c1.xhtml" give
			// "/x/OEBPS/c1.xhtml". Entries keep spine order, so an index here is a spine position.
			files.add(data.getDir() + "/" + data.getFile());
		}
		return files;
	}

	/**
	 * 目次のない本の目次: one entry per file, named by its title or else its file name. Returns null
	 * (no contents button) for an empty list.
	 */
	public static ArrayList<EPubNavData> convertToNavData(ArrayList<EPubFileData> list) {
		// An empty list gives null rather than an empty list.
		if (list.size() < 1) {
			return null;
		}
		ArrayList<EPubNavData> navs = new ArrayList<EPubNavData>();
		for (EPubFileData data : list) {
			String name = data.getTitle();
			// Both a null title and an empty title fall back to the file name.
			if (name == null || name.equals("")) {
				name = data.getFile();
			}
			// The link is built the same way as in convertToFileData, so a contents entry matches
			// its file's entry.
			navs.add(new EPubNavData(name, data.getDir() + "/" + data.getFile()));
		}
		return navs;
	}

	/**
	 * しおりボタンの表示: marked when the page is in the viewer's bookmarks.
	 */
	public static void checkBookmarkPage(ImageButton btn, int page) {
		// getIns() must be set, so this is only valid while a viewer is open (between initIns and
		// setInsNull).
		if (EPubDataViewer.getIns().isContainFavPage(page)) {
			btn.setBackgroundResource(R.drawable.viewer_btn_bookmark_marked);
		} else {
			btn.setBackgroundResource(R.drawable.viewer_btn_bookmark_normal);
		}
	}

	/**
	 * 表示中の画面を画像にする (the page flip shows it while the next page loads). Null when the view
	 * has no size yet or the bitmap cannot be made.
	 */
	public static Bitmap getBitmapForVisibleRegion(WebView webView) {
		try {
			// A width or height of 0 throws here and ends in the catch. ARGB_8888 takes 4 bytes a
			// pixel, e.g. 1080x1920 is about 8 MB.
			Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// draw() paints the content at its scrolled position, so move it back to the origin
			canvas.translate(-webView.getScrollX(), -webView.getScrollY());
			webView.draw(canvas);
			return bitmap;
		} catch (Throwable e) {
			LogE(TAG, "getBitmapForVisibleRegion error : " + e.getMessage());
		}
		return null;
	}

	/**
	 * true: the scripts are run with loadUrl("javascript:") and report every step through jshandler.
	 * false would choose the evaluateJavascript path (API 19+) with timers, which injects the page
	 * split only into files that page as one; the jshandler path works on every WebView that has
	 * @JavascriptInterface, so it is always taken.
	 */
	public static boolean isNormalDevice() {
		return true;
	}
}
