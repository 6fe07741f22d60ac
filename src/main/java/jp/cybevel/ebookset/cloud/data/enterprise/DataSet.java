package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * A pair record: label and detail, or text and its align ("left", "center", "right").
 */
public class DataSet extends DataBase {

	private String secondData;

	/**
	 * secondData is the detail or the align, depending on the record type.
	 */
	public DataSet(DataManager.DATA_TYPE type, String data, String secondData) {
		super(type, data);
		this.secondData = secondData;
	}

	public String getSecondData() {
		return secondData;
	}
}
