/*
 * Returns the runtime permissions an AR session needs for a set of required features: camera
 * always, plus fine location when GEO is included.
 */
package jp.cybevel.ebookset.app1.ar.util;

import com.evvivo.common.devicesupport.Feature;

import java.util.EnumSet;

/**
 *  ARの機能に必要なパーミッションを返すユーティリティ
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PermissionUtil {

	private PermissionUtil () {
		// Empty constructor
	}

	public static String[] getPermissionsForArFeatures (final EnumSet<Feature> requiredFeatures) {
		// An empty set yields camera only; a null set throws on contains.
		if ( requiredFeatures.contains(Feature.GEO) ) {
			return new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION"};
		} else {
			return new String[]{"android.permission.CAMERA"};
		}
	}

}
