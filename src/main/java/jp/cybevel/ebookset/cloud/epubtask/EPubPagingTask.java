package jp.cybevel.ebookset.cloud.epubtask;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

/**
 * ページ分割の補助
 */
public class EPubPagingTask {

	static final String TAG = "EPubPagingTask";

	/**
	 * 画像1枚だけのファイルを登録する: imgRef is the picture's path as the file names it (relative to the
	 * file's folder); the viewer later shows that picture instead of the file.
	 */
	public static void processImgSingle(Context ctx, String code, int fileIdx, ArrayList<String> fileList, String imgRef) {
		File dir = new File(fileList.get(fileIdx)).getParentFile();
		// normalize() resolves "." and ".." against the file's folder, so "../images/p1.jpg"
		// beside "/x/OEBPS/text/c1.xhtml" is stored as "/x/OEBPS/images/p1.jpg"; getPath() turns
		// escapes like "%20" back into plain characters.
		String path = new File(dir, imgRef).toURI().normalize().getPath();
		EPubUtil.LogI(TAG, "processImgSingle idx : " + fileIdx + " img : " + path);
		EPubDBManager.getInstance(ctx).insertSingleImg(code, fileIdx, path);
	}
}
