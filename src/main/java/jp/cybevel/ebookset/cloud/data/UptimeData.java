package jp.cybevel.ebookset.cloud.data;

/**
 * A downloaded book's code and the server uptime it was downloaded at (table uptime).
 */
public class UptimeData {

	private String code;

	private String uptime;

	/**
	 * Both values are kept as the database text, unparsed.
	 */
	public UptimeData(String code, String uptime) {
		this.code = code;
		this.uptime = uptime;
	}

	public String getCode() {
		return code;
	}

	public String getUptime() {
		return uptime;
	}
}
