package jp.cybevel.ebookset.cloud.data;

/**
 * Paging of one EPUB content file: its first page and its page count.
 */
public class EPubPagingData {

	private int startPage;

	private int pageCount;

	/**
	 * The file covers startPage to startPage + pageCount - 1: start 5 and count 3 give pages 5 to
	 * 7.
	 */
	public EPubPagingData(int startPage, int pageCount) {
		this.startPage = startPage;
		this.pageCount = pageCount;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getPageCount() {
		return pageCount;
	}
}
