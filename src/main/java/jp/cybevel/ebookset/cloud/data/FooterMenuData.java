package jp.cybevel.ebookset.cloud.data;

import android.graphics.drawable.Drawable;

/**
 * One tab of the footer menu: key (a DataManager.MENU name), title, icon (a number picks a
 * built-in image, other text names an uploaded one) and its normal and pressed images.
 */
public class FooterMenuData {

	private String key;

	private String title;

	/**
	 * Kept as text; whether it is a number decides between a built-in and an uploaded image.
	 */
	private String icon;

	/**
	 * Image for the tab while not pressed; ovDrawble is the pressed one. Both stay null until set.
	 */
	private Drawable nomalDrawble;

	private Drawable ovDrawble;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Drawable getNomalDrawble() {
		return nomalDrawble;
	}

	public void setNomalDrawble(Drawable nomalDrawble) {
		this.nomalDrawble = nomalDrawble;
	}

	public Drawable getOvDrawble() {
		return ovDrawble;
	}

	public void setOvDrawble(Drawable ovDrawble) {
		this.ovDrawble = ovDrawble;
	}
}
