package jp.cybevel.ebookset.cloud.epubdata;

/**
 * EPUBの本文ファイル1件(epubfilelist の1行): spine order title, absolute directory and file name.
 * The title is "" when the table of contents does not name the file.
 */
public class EPubFileData {

	private String mTitle;
	/**
	 * This is the absolute parent directory of the resolved path; joined with mFile it gives the
	 * file.
	 */
	private String mDir;
	private String mFile;

	public EPubFileData(String title, String dir, String file) {
		mTitle = title;
		mDir = dir;
		mFile = file;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDir() {
		return mDir;
	}

	public String getFile() {
		return mFile;
	}
}
