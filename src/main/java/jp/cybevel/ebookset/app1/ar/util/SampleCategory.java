/*
 * Holds one category's sample list as given, returned by getSamples without copying.
 */
package jp.cybevel.ebookset.app1.ar.util;

import java.util.List;

/**
 *  ARサンプルの分類。samples.json の1要素で、そのサンプル一覧を持つ
 */
public class SampleCategory {

	private final List<SampleData> samples;

	public SampleCategory(List<SampleData> samples) {
		this.samples = samples;
	}

	public List<SampleData> getSamples() {
		return samples;
	}
}
