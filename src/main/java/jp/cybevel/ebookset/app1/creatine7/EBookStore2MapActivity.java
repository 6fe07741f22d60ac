/*
 * Map of the stores in EBookData.getIns().getEnterDataList(). onCreate adds a SupportMapFragment
 * into R.id.layoutMap and waits for the map through getMapAsync. When the map is ready, each
 * entry's getData() is parsed as JSON and a marker titled with the store name is placed at its
 * latitude and longitude, and the camera centres on the first entry at zoom 14. An entry that
 * fails to parse is logged and skipped, and the loop goes on with the next one.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店舗案内(store2)の一覧の下のボタンで開く店舗マップ。一覧の店舗(get_store2 の lists の各要素、
 * EBookData の enterDataList に入っている)を latitude/longitude の位置にマーカーで表示し、先頭の店舗を中心にする。
 * 地図(SupportMapFragment)を載せるため EBookBaseFragmentActivity を継承する。
 */
public class EBookStore2MapActivity extends EBookBaseFragmentActivity {

	private static final String TAG = "EBookStore2MapActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store2_map);

		((TextView) findViewById(R.id.textViewTitle)).setText(R.string.store2_map);

		SupportMapFragment fragment = SupportMapFragment.newInstance();
		// The fragment is added in code under the tag "map", not declared in the layout.
		getSupportFragmentManager().beginTransaction().add(R.id.layoutMap, fragment, "map").commit();
		// The callback runs on the main thread once the map is ready, so the store list is read at
		// that time rather than in onCreate.
		fragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				List<DataBase> list = EBookData.getIns().getEnterDataList();
				// An empty list leaves the map without markers and with its default camera.
				for (int i = 0; i < list.size(); i++) {
					try {
						JSONObject jsonObject = new JSONObject(list.get(i).getData());
						LatLng latLng = new LatLng(jsonObject.getDouble(EBookAddData.KEY_LATITUDE), jsonObject.getDouble(EBookAddData.KEY_LONGITUDE));
						googleMap.addMarker(new MarkerOptions().position(latLng).title(jsonObject.getString(EBookAddData.KEY_STORE_NAME)));
						// Only entry 0 moves the camera; if that entry fails to parse, no camera
						// move happens.
						if (i == 0) {
							googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
						}
					} catch (JSONException e) {
						EBookUtil.LogE(TAG, "error " + e.getMessage());
					}
				}
			}
		});
	}

	/** タイトルバーの戻るボタン(android:onClick) */
	public void onClickButtonBack(View view) {
		// Goes through onBackPressed so it behaves the same as the device back key.
		onBackPressed();
	}
}
