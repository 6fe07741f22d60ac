/*
 * Shows one store from the static jsonObjectInfo, which has to be set before the screen opens.
 * setViews reads idx and the text fields, hides the coupon block when the coupon is empty, and
 * starts a background image load. idx is kept for the coupon button, which asks for confirmation
 * and then runs JsonEnterpriseTask "useStoreCoupon1" with it. A JSONException in setViews is
 * logged, and every view after the failing key keeps its layout state.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店舗案内(store2)の店舗詳細。JsonEnterpriseTask の "getStore2Info" が jsonObjectInfo に入れた店舗情報
 * (get_store2_info の info) を表示し、店舗クーポンがあればそれを使う("useStoreCoupon1")。
 */
public class EBookStore2DetailActivity extends EBookBaseLayoutActivity {

	private static final String TAG = "EBookStore2DetailActivity";

	/** get_store2_info の info。開く前に JsonEnterpriseTask が入れる */
	public static JSONObject jsonObjectInfo;

	/**
	 * Store id for useStoreCoupon; stays null if reading "idx" failed.
	 */
	private String idx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store2_detail);

		setViews();
	}

	private void setViews() {
		// A single try covers every read: JSONObject.getString throws when a key is missing, so
		// one absent field stops all the views set after it, including the image load.
		try {
			idx = jsonObjectInfo.getString("idx");

			// The store name becomes the screen title.
			setViewsForTheme(jsonObjectInfo.getString(EBookAddData.KEY_STORE_NAME));

			((TextView) findViewById(R.id.textViewStoreAddress)).setText(jsonObjectInfo.getString(EBookAddData.KEY_STORE_ADDRESS));
			((TextView) findViewById(R.id.textViewStoreInfo)).setText(jsonObjectInfo.getString(EBookAddData.KEY_STORE_INFO));
			((TextView) findViewById(R.id.textViewStoreAccess)).setText(jsonObjectInfo.getString(EBookAddData.KEY_STORE_ACCESS));
			((TextView) findViewById(R.id.textViewStoreTel)).setText(jsonObjectInfo.getString(EBookAddData.KEY_STORE_TEL));
			((TextView) findViewById(R.id.textViewStoreBusinessHour)).setText(jsonObjectInfo.getString(EBookAddData.KEY_STORE_BUSINESS_HOUR));
			((TextView) findViewById(R.id.textViewStoreWeb)).setText(jsonObjectInfo.getString(EBookAddData.KEY_STORE_WEB));

			// クーポンの無い店舗(coupon が空)はクーポン欄を出さない
			String coupon = jsonObjectInfo.getString(EBookAddData.KEY_STORE_COUPON);
			// A store without a coupon sends "", and then use_limit is never read.
			if (coupon.isEmpty()) {
				findViewById(R.id.layoutStoreCoupon).setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.textViewStoreCoupon)).setText(coupon);
				// use_limit はお一人様の利用回数で、"0" は制限なし (新着クーポンの numofuse と同じ)
				String useLimit = jsonObjectInfo.getString(EBookAddData.KEY_USE_LIMIT);
				((TextView) findViewById(R.id.textViewStoreUseLimit)).setText(useLimit.equals("0")
						? getString(R.string.coupon1_no_restriction) : getString(R.string.store2_use_limit_times_s, useLimit));
			}

			// img は一覧(get_store2)と同じく画像のURL
			final ImageView imageView = (ImageView) findViewById(R.id.imageViewStore);
			// imageView is final so the callback can set the downloaded bitmap once the load
			// thread returns it.
			EBookUtil.startThreadForBitmapResponse(jsonObjectInfo.getString("img"), "", null, new EBookUtil.RunnableWithBitmapResponse() {
				@Override
				public boolean run(Bitmap bm) {
					imageView.setImageBitmap(bm);
					return true;
				}
			}, true);
		} catch (JSONException e) {
			EBookUtil.LogE(TAG, "error " + e.getMessage());
		}
	}

	/**
	 * Shows a confirmation dialog; the coupon is used only from its positive button.
	 */
	public void onClickButtonUseCoupon(View view) {
		// お店の方に画面を見せてから、確認して使う
		new AlertDialog.Builder(this)
				.setTitle(R.string.coupon1_use_of_coupon)
				.setMessage(R.string.coupon1_use_description_before)
				.setPositiveButton(R.string.coupon1_use, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						useStoreCoupon();
					}
				})
				.setNegativeButton(R.string.coupon1_cancel, null)
				.show();
	}

	private void useStoreCoupon() {
		// Sends the idx read in setViews.
		new JsonEnterpriseTask(this, null, "useStoreCoupon1", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					// The thank-you dialog has no button and closes by back or a tap outside,
					// since AlertDialog is cancelable by default.
					new AlertDialog.Builder(EBookStore2DetailActivity.this)
							.setTitle(R.string.coupon1_notice)
							.setMessage(R.string.coupon1_thanks)
							.show();
				} else {
					Toast.makeText(EBookStore2DetailActivity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(idx);
	}
}
