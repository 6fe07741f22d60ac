/*
 * Turns a JSON asset into sample categories in two steps: loadStringFromAssets reads the whole
 * file into a string, and getCategoriesFromJsonString walks categories, samples and feature names
 * into SampleCategory and SampleData objects. Both log failures through EBookUtil instead of
 * throwing checked exceptions.
 */
package jp.cybevel.ebookset.app1.ar.util;

import android.content.Context;

import com.evvivo.common.devicesupport.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ARサンプル定義(assets/samples/samples.json)の読み込み
 *  形式: [{"samples": [{"activity_class": "<Activityのクラス名>", "features": ["GEO", ...]}, ...]}, ...]
 *  features は com.evvivo.common.devicesupport.Feature の名前
 */
public class SampleJsonParser {

	private static final String TAG = "SampleJsonParser";

	private SampleJsonParser() {
	}

	/** assets のファイルを UTF-8 の文字列で返す。読めなければ null */
	public static String loadStringFromAssets(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4 KB chunks until read returns -1 and decodes all bytes at once, so a
			// multi-byte character split across chunks still decodes.
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			EBookUtil.LogE(TAG, "error " + e.getMessage());
			return null;
		}
	}

	/** 定義の誤り(不明なクラス名を含む)はログに出し、そこまでに読めた分類を返す */
	public static List<SampleCategory> getCategoriesFromJsonString(String json) {
		List<SampleCategory> categories = new ArrayList<SampleCategory>();
		try {
			JSONArray jsonCategories = new JSONArray(json);
			for (int i = 0; i < jsonCategories.length(); i++) {
				JSONArray jsonSamples = jsonCategories.getJSONObject(i).getJSONArray("samples");
				List<SampleData> samples = new ArrayList<SampleData>();
				for (int j = 0; j < jsonSamples.length(); j++) {
					JSONObject jsonSample = jsonSamples.getJSONObject(j);
					JSONArray jsonFeatures = jsonSample.getJSONArray("features");
					EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
					for (int k = 0; k < jsonFeatures.length(); k++) {
						// Feature.valueOf throws IllegalArgumentException for an unknown name; the
						// catch below does not list it, so it reaches the caller.
						features.add(Feature.valueOf(jsonFeatures.getString(k)));
					}
					// Class.forName needs the fully qualified class name.
					samples.add(new SampleData(Class.forName(jsonSample.getString("activity_class")), features));
				}
				// A category is added only after all its samples parse, so an error drops the
				// category in progress and keeps earlier ones; an error in the first returns an
				// empty list, never null.
				categories.add(new SampleCategory(samples));
			}
		} catch (JSONException | ClassNotFoundException e) {
			EBookUtil.LogE(TAG, "error " + e.getMessage());
		}
		return categories;
	}
}
