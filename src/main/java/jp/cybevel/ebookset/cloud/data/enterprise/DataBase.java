package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * One record of a company menu (EBookData.getEnterDataList()): its type and its text. JSON menus
 * keep a raw JSON object or array string here, with a null type or a stamp type.
 */
public class DataBase {

	private DataManager.DATA_TYPE type;

	private String data;

	/**
	 * type may be null for JSON menus, so check it before calling methods on it.
	 */
	public DataBase(DataManager.DATA_TYPE type, String data) {
		this.type = type;
		this.data = data;
	}

	public DataManager.DATA_TYPE getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
