package jp.cybevel.ebookset.cloud.data;

/**
 * One entry of a book's table of contents (contants.xml): title and page.
 */
public class InfoContents {

	private String title;

	private int page;

	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	public InfoContents(String title, int page) {
		this.title = title;
		this.page = page;
	}

	public String getTitle() {
		return title;
	}

	public int getPage() {
		return page;
	}
}
