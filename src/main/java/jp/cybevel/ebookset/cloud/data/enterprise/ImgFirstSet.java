package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * The first image of a page: getData() is the image file name, getImgLabel() its caption.
 */
public class ImgFirstSet extends DataBase {

	private String imgLabel;

	/**
	 * The file name goes into getData(), so the menu cache stores it as enterdata.
	 */
	public ImgFirstSet(DataManager.DATA_TYPE type, String imgFileName, String imgLabel) {
		super(type, imgFileName);
		this.imgLabel = imgLabel;
	}

	public String getImgLabel() {
		return imgLabel;
	}
}
