package jp.cybevel.ebookset.cloud.epubdata;

/**
 * ページ分割の結果 1ファイル分: the book page its first screen has and its number of screens.
 */
public class EPubPageData {

	/**
	 * The file's screens are book pages mStartPage to mStartPage + mPages - 1.
	 */
	private int mStartPage;
	private int mPages;

	public EPubPageData(int startPage, int pages) {
		mStartPage = startPage;
		mPages = pages;
	}

	public int getStartPage() {
		return mStartPage;
	}

	public int getPages() {
		return mPages;
	}
}
