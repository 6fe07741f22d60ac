/*
 * Pairs the activity class a sample opens with the AR features it needs, both fixed at
 * construction; Serializable so it fits in an Intent extra, as Class and EnumSet both serialize.
 */
package jp.cybevel.ebookset.app1.ar.util;

import com.evvivo.common.devicesupport.Feature;

import java.io.Serializable;
import java.util.EnumSet;

/**
 *  ARサンプル1件: 開くActivityと、必要なARの機能(パーミッションはこれで決まる)
 *  Intentのextra "sampleData" で開いたActivityに渡される
 */
public class SampleData implements Serializable {

	private final Class<?> activityClass;
	private final EnumSet<Feature> arFeatures;

	public SampleData(Class<?> activityClass, EnumSet<Feature> arFeatures) {
		this.activityClass = activityClass;
		this.arFeatures = arFeatures;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public EnumSet<Feature> getArFeatures() {
		return arFeatures;
	}
}
