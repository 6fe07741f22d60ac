package jp.cybevel.ebookset.cloud.data.enterprise;

/**
 * A map position as the server sends it (text, parsed by the map code): getData() and getLat()
 * are the latitude, getLongi() the longitude.
 */
public class LatLong extends DataBase {

	private String longi;

	public LatLong(DataManager.DATA_TYPE type, String lat, String longi) {
		super(type, lat);
		this.longi = longi;
	}

	/**
	 * Alias of getData(); both values stay text until the map code parses them.
	 */
	public String getLat() {
		return getData();
	}

	public String getLongi() {
		return longi;
	}
}
