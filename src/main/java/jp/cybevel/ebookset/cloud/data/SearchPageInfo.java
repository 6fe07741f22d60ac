package jp.cybevel.ebookset.cloud.data;

/**
 * One page of an in-book search result: the number of hits and the size of the page in the
 * coordinates of its hit rectangles.
 */
public class SearchPageInfo {

	private int resultCnt;

	private float width;

	private float height;

	/**
	 * width and height are in hit rectangle coordinates, not image pixels; resultCnt is the hit
	 * count.
	 */
	public SearchPageInfo(int resultCnt, float width, float height) {
		this.resultCnt = resultCnt;
		this.width = width;
		this.height = height;
	}

	public int getResultCnt() {
		return resultCnt;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
