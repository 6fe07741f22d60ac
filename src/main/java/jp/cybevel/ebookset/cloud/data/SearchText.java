package jp.cybevel.ebookset.cloud.data;

/**
 * One hit of an in-book search: its page and the text found.
 */
public class SearchText {

	private int page;

	private String text;

	/**
	 * page is the page of the hit; text is kept as given.
	 */
	public SearchText(int page, String text) {
		this.page = page;
		this.text = text;
	}

	public int getPage() {
		return page;
	}

	public String getText() {
		return text;
	}
}
