package jp.cybevel.ebookset.cloud.data;

/**
 * One hit rectangle of an in-book search. SearchHandler gives one per matched character in the
 * page coordinates of the server (origin bottom left); SearchTask turns it into the page image's
 * coordinates and merges the characters of one hit.
 */
public class SearchRect {

	private float x;

	private float y;

	private float width;

	private float height;

	public SearchRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**サイズを補正する(幅、高さが負の矩形は左上基準の正のサイズに直す)*/
	public void processRect() {
		// Example: x 100 with width -20 becomes x 80 with width 20; the covered span 80 to 100
		// stays the same.
		if (width < 0) {
			x += width;
			width = -width;
		}
		// Height is normalized the same way, independently of width.
		if (height < 0) {
			y += height;
			height = -height;
		}
	}
}
