package jp.cybevel.ebookset.cloud.data;

import android.graphics.Bitmap;

/**
 * Result of loading the page a flip reveals (EBookTask.pageFliping): the flipper child to show,
 * its bitmap and a status, 0 success, 2000 load failure, 2001 before the first page, 2002 past
 * the last page.
 */
public class FlipBitmap {

	private int id;

	private Bitmap bitmap;

	private int status;

	/**
	 * Fixed at construction with no setters; status uses the codes listed in the class comment.
	 */
	public FlipBitmap(int id, Bitmap bitmap, int status) {
		this.id = id;
		this.bitmap = bitmap;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getStatus() {
		return status;
	}
}
