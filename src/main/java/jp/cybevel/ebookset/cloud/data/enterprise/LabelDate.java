package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * A dated line (history): getData() and getLabel() are the label, getDate() the date.
 */
public class LabelDate extends DataBase {

	private String date;

	public LabelDate(DataManager.DATA_TYPE type, String label, String date) {
		super(type, label);
		this.date = date;
	}

	/**
	 * Alias of getData(); the label lives in the base class field.
	 */
	public String getLabel() {
		return getData();
	}

	public String getDate() {
		return date;
	}
}
