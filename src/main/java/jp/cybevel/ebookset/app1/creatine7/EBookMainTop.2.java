package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements
		EBookMenuInterface {

	private boolean isIntro = false;
	private LinearLayout layOka;
	private LinearLayout layYasu;

	// インスタンスメンバー変数
	private ImageView mLayTop;
	private ViewAnimator mLayHome;
	private int mTopimgWidth;

	// インスタンスメンバー変数(フッターメニューアイコン用)
	private ImageView imgMenu1, imgMenu2, imgMenu3, imgMenu4;

	// インスタンスメンバー変数(フッターメニューデータ用)
	FooterMenuData footerMenuData1, footerMenuData2, footerMenuData3,
			footerMenuData4;

	private String filename = null;

	// onResumeでの更新確認の制御に利用
	public boolean ranOnCreate = false;
	public boolean ranOnActivityResult = false;

	// 企業情報
	private static JSONArray jsonArrayStampContent;
	private static JSONArray jsonArrayNewsContent;
	private static JSONArray jsonArrayNews2Content;
	private static JSONArray jsonArrayCatalogueContent;
	private static JSONArray jsonArrayCouponContent;
	private static JSONArray jsonArrayNewCouponContent;

	// ポイント付与の有効有無とポイント数
	public static boolean areEnableSavingPoint[] = new boolean[4];
	public static CharSequence[] savingPoints = new CharSequence[4];

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId, Object... formatArgs) {
		Toast.makeText(this, getString(resId, formatArgs), Toast.LENGTH_SHORT)
				.show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(int resId, Object... formatArgs) {
		Toast.makeText(this, getString(resId, formatArgs), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 権限が未付与の場合、権限付与を要求する。<br>
	 * 一度棄却された権限の場合は、必要性を説明するアラートを表示してから要求する。
	 * 
	 * @param sdk
	 *            動作下限API
	 * @param permission
	 *            権限
	 * @param requestPermissionCode
	 *            (固有の)権限確認要求コード
	 * @param requestPermissionParam
	 *            権限確認要求後に実行する処理
	 * @param rationaleMsg
	 *            説明アラートのメッセージ
	 * @param noticeDialogParam
	 *            要求処理後に実行する処理
	 * @return 権限確認を要求した場合、true
	 */
	private boolean processForPermissionIfDenied(final int sdk,
			final String permission, final int requestPermissionCode,
			final Runnable requestPermissionParam, final int rationaleMsg,
			final Runnable noticeDialogParam) {
		// Only requests when the device is on API 23 or later, at or above the caller's minimum
		// sdk, and the permission is not granted (0 is PERMISSION_GRANTED). Returns false without
		// doing anything otherwise.
		if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT >= sdk
				&& checkSelfPermission(permission) != 0) {
			DialogInterface.OnDismissListener requestPermission = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					if (Build.VERSION.SDK_INT >= 23) {
						// 権限付与の確認
						EBookMainTop.this.requestPermissions(
								new String[] { permission }, requestPermissionCode);
						if (requestPermissionParam != null)
							requestPermissionParam.run();
					}
				}
			};
			// After a prior denial the rationale alert is shown first, and the request runs only
			// when that alert is dismissed. Otherwise onDismiss is called directly with a null
			// DialogInterface, so the listener must not use its argument.
			if (shouldShowRequestPermissionRationale(permission)) {
				// 一度棄却された権限の場合、必要性を説明するアラート表示
				(new AlertDialog.Builder(this)).setMessage(rationaleMsg)
						.setOnDismissListener(requestPermission).show();
			} else {
				// 権限付与の確認
				requestPermission.onDismiss(null);
			}
			// noticeDialogParam runs right after the dialog is shown or the request is issued. It
			// does not wait for the user's answer.
			if (noticeDialogParam != null)
				noticeDialogParam.run();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_top);

		EBookUtil.LogI("EBookMainTop", "onCreate");

		// バッジのクリア
		EBookUtil.setBadge(this, 0);

		processForPermissionIfDenied(23,
				Manifest.permission.ACCESS_FINE_LOCATION, 7000, null,
				R.string.permission_gps_0, null);
		
		mLayTop = (ImageView) findViewById(R.id.lay_top);
		mLayHome = (ViewAnimator) findViewById(R.id.page_home);

		Intent intent = getIntent();
		if (intent != null) {
			// valueOf throws if the first footer key is not a MENU name. The returned value and
			// the extra are not kept.
			DataManager.MENU.valueOf(EBookEnterpr.footerList.get(0)
					.get(EBookData.FooterMenuElement.key_name.toString()));
			intent.getStringExtra("MENU_KEY");
			isIntro = true;
		}
		initData();

		layYasu = (LinearLayout) findViewById(R.id.lay_yasu);
		layOka = (LinearLayout) findViewById(R.id.lay_oka);
		if (EBookCommonData.getIns().getuserId().equals("demo1111")) {
			layYasu.setVisibility(View.VISIBLE);
		} else {
			layYasu.setVisibility(View.INVISIBLE);
		}

		if (EBookCommonData.getIns().getuserId().equals("demo2222")) {
			layOka.setVisibility(View.VISIBLE);

		} else {
			layOka.setVisibility(View.INVISIBLE);

		}
		TopImageGet();
		initView();

		// With an intro the handler message is delayed 500 ms. Otherwise the book list loads
		// immediately.
		if (isIntro)
			mHandler.sendEmptyMessageDelayed(31000000, 500);
		else
			new BookListTask(this, mHandler).execute("normal");

		ranOnCreate = true;
	}

	// トップ画像の取得
	public void TopImageGet() {

		// Width thresholds pick the background file and the DPI code. For example, width 500 gives
		// HomeBG_600x924.png and code 11, and any width above 720 gives the 800 image with code
		// 13.
		mTopimgWidth = EPubDataViewer.getWidth();

		// 画面幅に応じて画像ファイル名を決定
		if (mTopimgWidth <= 400) {
			filename = "HomeBG_480x700.png";
			EBookData.getIns().setEnterDPI(10);
		} else if (mTopimgWidth <= 600) {
			filename = "HomeBG_600x924.png";
			EBookData.getIns().setEnterDPI(11);
		} else if (mTopimgWidth <= 720) {
			filename = "HomeBG_720x1157.png";
			EBookData.getIns().setEnterDPI(12);
		} else if (mTopimgWidth <= 800) {
			filename = "HomeBG_800x1170.png";
			EBookData.getIns().setEnterDPI(13);
		} else if (mTopimgWidth >= 800) {
			filename = "HomeBG_800x1170.png";
			EBookData.getIns().setEnterDPI(13);
		}
		String file = getFilesDir().getAbsolutePath() + "/enterimages/"
				+ filename;
		File myFile = new File(file);
		getTopImg(EBookData.getIns().getEnterDPI());

		// The downloaded image is drawn only in the intro path. If the file is absent, the bundled
		// drawable is used.
		if (isIntro) {

			if (myFile.exists() == true) {
				EBookUtil.LogI("EBookMainTop", "파일 확인!!!!()");
				drawTopImage();
			} else {
				EBookUtil.LogI("EBookMainTop", "파일 없음!!!!()");
				DrawLocalTopimage(R.drawable.top);
			}
		}

	}

	// 保存済みのキーに含まれない項目があれば更新ありとする
	private static Boolean isUpdatedContent(Context context,
			JSONArray jsonArrayContent, String spKey, String jsonKey) {

		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);

		// Defaults to an empty set, so on first run any non-empty array counts as updated.
		Set<String> set = savedPoint.getStringSet(spKey, new HashSet<String>());
		if (jsonArrayContent == null) {
			return false;
		}
		int length = jsonArrayContent.length();
		for (int i = 0; i < length; i++) {
			String codeValue;
			try {
				codeValue = jsonArrayContent.getJSONObject(i).getString(jsonKey);
			} catch (JSONException e) {
				EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
				return null;
			}
			if (set.contains(codeValue) == false) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Replaces the saved set under spKey with the jsonKey values of the current array. Old values
	 * not in the array are dropped. A null array stores an empty set. If an item is malformed, the
	 * values gathered before it are still stored.
	 */
	private static void setContent(Context context, JSONArray jsonArrayContent,
			String spKey, String jsonKey) {

		Set<String> set = new HashSet<String>();
		if (jsonArrayContent == null) {
			jsonArrayContent = new JSONArray();
		}
		try {
			int length = jsonArrayContent.length();
			for (int i = 0; i < length; i++) {
				String codeValue = jsonArrayContent.getJSONObject(i).getString(
						jsonKey);
				set.add(codeValue);
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}

		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPoint.edit();
		editor.putStringSet(spKey, set).apply();

	}

	public static JSONArray getJsonArrayAccessContent(Context context) {

		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);

		String json = savedPoint.getString("jsonArrayAccessContent",
				new JSONArray().toString());
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
		return new JSONArray();
	}

	public static void setJsonArrayAccessContent(Context context,
			JSONArray jsonArrayStatus) {

		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPoint.edit();
		editor.putString("jsonArrayAccessContent", jsonArrayStatus.toString())
				.apply();

	}

	public static JSONObject getJsonArrayTopLogoContent(Context context) {

		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);

		String json = savedPoint.getString("jsonArrayTopLogoContent",
				new JSONObject().toString());
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
		return new JSONObject();
	}

	public static void setJsonArrayTopLogoContent(Context context,
			JSONObject jsonObjectStatus) {

		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPoint.edit();
		editor.putString("jsonArrayTopLogoContent", jsonObjectStatus.toString())
				.apply();

	}

	/**
	 * Each content kind pairs its own preference key with the JSON field used as identity. Coupons
	 * use "uptime" and catalogue uses "code"; the others use "idx". The matching setter must use
	 * the same pair.
	 */
	public Boolean isUpdatedStampContent() {
		return isUpdatedContent(this, jsonArrayStampContent, "stamp_contents",
				"idx");
	}

	public Boolean isUpdatedNewsContent() {
		return isUpdatedContent(this, jsonArrayNewsContent, "news_contents",
				"idx");
	}

	public Boolean isUpdatedNews2Content() {
		return isUpdatedContent(this, jsonArrayNews2Content, "news2_contents",
				"idx");
	}

	public Boolean isUpdatedCatalogueContent() {
		return isUpdatedContent(this, jsonArrayCatalogueContent,
				"catalogue_contents", "code");
	}

	public Boolean isUpdatedCouponContent() {
		return isUpdatedContent(this, jsonArrayCouponContent, "coupon_contents",
				"uptime");
	}

	public Boolean isUpdatedNewCouponContent() {
		return isUpdatedContent(this, jsonArrayNewCouponContent,
				"new_coupon_contents", "idx");
	}

	/**
	 * Marks the current list as seen, then redraws the footer icons so the updated badge clears.
	 */
	public void setStampContent() {
		setContent(this, jsonArrayStampContent, "stamp_contents", "idx");
		showUpdatedContent();
	}

	public void setNewsContent() {
		setContent(this, jsonArrayNewsContent, "news_contents", "idx");
		showUpdatedContent();
	}

	public void setNews2Content() {
		setContent(this, jsonArrayNews2Content, "news2_contents", "idx");
		showUpdatedContent();
	}

	public void setCatalogueContent() {
		setContent(this, jsonArrayCatalogueContent, "catalogue_contents",
				"code");
		showUpdatedContent();
	}

	public void setCouponContent() {
		setContent(this, jsonArrayCouponContent, "coupon_contents", "uptime");
		showUpdatedContent();
	}

	public void setNewCouponContent() {
		setContent(this, jsonArrayNewCouponContent, "new_coupon_contents",
				"idx");
		showUpdatedContent();
	}

	public static void checkUpdatedContent() {

		new JsonEnterpriseTask(EBookApplication.getInstance(), null,
				"getUpdatedContent", null,
				new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
						if (failure_content != null) {
							switch (failure_content) {
							default:
								Toast.makeText(EBookApplication.getInstance(),
										R.string.msg_get_company_fail,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).execute();

	}

	/**
	 * Every section must be present. A missing one throws JSONException, and the whole result is
	 * ignored with the static arrays left unchanged. A section whose result is not "Y" becomes an
	 * empty list, which reads as not updated.
	 */
	public static void setValueForGetUpdatedContent(String result) {
		try {
			JSONObject resultJsonObject = new JSONObject(result);
			JSONObject stampJsonObject = resultJsonObject
					.getJSONObject("stamp");
			JSONObject newsJsonObject = resultJsonObject.getJSONObject("news");
			JSONObject news2JsonObject = resultJsonObject
					.getJSONObject("news2");
			JSONObject catalogueJsonObject = resultJsonObject
					.getJSONObject("catalogue");
			JSONObject couponJsonObject = resultJsonObject
					.getJSONObject("coupon");
			JSONObject newCouponJsonObject = resultJsonObject
					.getJSONObject("new_coupon");

			JSONObject accessJsonObject = resultJsonObject
					.getJSONObject("access");
			JSONObject topLogoJsonObject = resultJsonObject
					.getJSONObject("top_logo");

			jsonArrayStampContent = stampJsonObject.getString("result").equals(
					"Y") ? stampJsonObject.getJSONArray("list")
					: new JSONArray();
			jsonArrayNewsContent = newsJsonObject.getString("result").equals(
					"Y") ? newsJsonObject.getJSONArray("list")
					: new JSONArray();
			jsonArrayNews2Content = news2JsonObject.getString("result").equals(
					"Y") ? news2JsonObject.getJSONArray("list")
					: new JSONArray();
			jsonArrayCatalogueContent = catalogueJsonObject
					.getString("result").equals("Y") ? catalogueJsonObject
					.getJSONArray("list") : new JSONArray();
			jsonArrayCouponContent = couponJsonObject.getString("result")
					.equals("Y") ? couponJsonObject.getJSONArray("list")
					: new JSONArray();
			jsonArrayNewCouponContent = newCouponJsonObject
					.getString("result").equals("Y") ? newCouponJsonObject
					.getJSONArray("list") : new JSONArray();

			JSONObject logoJsonObj = topLogoJsonObject.getString("result").equals("Y") ?
					topLogoJsonObject.getJSONObject("list") : new JSONObject();
			setJsonArrayTopLogoContent(EBookApplication.getInstance(),
					logoJsonObj);

			JSONArray accessJsonArray = accessJsonObject.getString("result")
					.equals("Y") ? accessJsonObject.getJSONArray("list")
					: new JSONArray();

			setJsonArrayAccessContent(EBookApplication.getInstance(),
					accessJsonArray);

			// This may run off the UI thread, so the footer is redrawn through runOnUiThread only
			// when a main screen instance is registered.
			final EBookMainTop eBookMain = EBookCommonData.getEBookMain();
            if (eBookMain != null) {
                eBookMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eBookMain.showUpdatedContent();
                    }
                });
            }

		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
	}

	// フッターメニューのアイコンを更新有無に応じて設定
	private void showUpdatedContent() {
		FooterMenuData[] aFooterMenuData = { footerMenuData1, footerMenuData2,
				footerMenuData3, footerMenuData4 };
		ImageView[] aImgMenu = { imgMenu1, imgMenu2, imgMenu3, imgMenu4 };

		// Assumes all four footer data and icon fields are set. A null FooterMenuData throws here.
		for (int i = 0, size = aFooterMenuData.length; i < size; i++) {

			// アイコンIDか
			boolean isIconId = false;
			// アップロード画像か
			boolean isUploadIcon = false;
			// アイコンID
			int intIconId = 0;
			// アップロード画像名
			String menuIconFileName = null;

			final FooterMenuData footerMenuData = aFooterMenuData[i];
			final ImageView imgMenu = aImgMenu[i];

			menuIconFileName = footerMenuData.getIcon();
			// A numeric icon value is a selectable icon ID, and any other non-empty value is an
			// uploaded image file name. For example "12" gives ID 12, and "logo.png" gives an
			// upload.
			if (menuIconFileName != null && menuIconFileName.isEmpty() == false) {
				try {
					intIconId = Integer.parseInt(menuIconFileName);
					// 数値
					isIconId = true;
				} catch (NumberFormatException e) {
					// 非数値→Icon（画像アップロード）有り
					isUploadIcon = true;
				}
			}

			// 文字列からMENUを決定
			DataManager.MENU kindOfMenu = EBookUtil
					.getMenuValueOf(footerMenuData.getKey());
			boolean updated = false;
			// Kinds with no update tracking skip the redraw entirely through continue. An
			// unresolved key (null) falls through with updated false.
			if (kindOfMenu != null) {
				switch (kindOfMenu) {
				case stamp:
					updated = isUpdatedStampContent();
					break;
				// The unboxing here throws NullPointerException if isUpdatedContent returned null
				// for malformed content.
				case news:
					updated = isUpdatedNewsContent();
					break;
				case news2:
					updated = isUpdatedNews2Content();
					break;
				case make:
					updated = isUpdatedCatalogueContent();
					break;
				case coupon:
					updated = isUpdatedCouponContent();
					break;
				case coupon1:
					updated = isUpdatedNewCouponContent();
					break;
				default:
					continue;
				}
			}

			EBookUtil.RunnableWithBitmapResponse runnableWhenSuccess = new EBookUtil.RunnableWithBitmapResponse() {
				@Override
				public boolean run(Bitmap bitmap) {
					footerMenuData.setNomalDrawble(new BitmapDrawable(
							getResources(), bitmap));
					imgMenu.setImageDrawable(footerMenuData.getNomalDrawble());
					return true;
				}
			};
			EBookUtil.RunnableWithBitmapResponse runnableWhenSuccessOverCallback = new EBookUtil.RunnableWithBitmapResponse() {
				@Override
				public boolean run(Bitmap bitmap) {
					footerMenuData.setOvDrawble(new BitmapDrawable(getResources(),
							bitmap));
					return true;
				}
			};

			Bitmap menuImageBitmap = null;
			Bitmap menuImageBitmapOverCallback = null;

			if (isIconId) {
				// 選択画像を取得
				menuImageBitmap = EBookMenuImageData
						.getMenuSelectImageBitmap(intIconId,
								EBookMenuImageData.Purpose.LOWER, updated);
				menuImageBitmapOverCallback = EBookMenuImageData
						.getMenuSelectImageBitmap(intIconId,
								EBookMenuImageData.Purpose.LOWER_OV, updated);

			}
			// The basic image is a synchronous fallback while the selected image is fetched on a
			// thread. The callbacks replace the drawables once it arrives.
			if (menuImageBitmap == null) {
				menuImageBitmap = EBookMenuImageData
						.getMenuBasicImageBitmap(kindOfMenu,
								EBookMenuImageData.Purpose.LOWER, updated);
				menuImageBitmapOverCallback = EBookMenuImageData
						.getMenuBasicImageBitmap(kindOfMenu,
								EBookMenuImageData.Purpose.LOWER_OV, updated);

				if (isIconId) {
					// 選択画像(未取得)をスレッドで取得
					EBookMenuImageData.startThreadForMenuSelectImage(intIconId,
							EBookMenuImageData.Purpose.LOWER, updated,
							runnableWhenSuccess);
					EBookMenuImageData.startThreadForMenuSelectImage(intIconId,
							EBookMenuImageData.Purpose.LOWER_OV, updated,
							runnableWhenSuccessOverCallback);

				}
			}
			if (isUploadIcon) {
				// アップロード画像をスレッドで取得
				EBookMenuImageData.startThreadForMenuUploadImage(
						menuIconFileName, EBookMenuImageData.Purpose.LOWER,
						updated, runnableWhenSuccess);
				EBookMenuImageData.startThreadForMenuUploadImage(
						menuIconFileName, EBookMenuImageData.Purpose.LOWER_OV,
						updated, runnableWhenSuccessOverCallback);
			}
			// These fallback drawables are set after the threads start. A callback that finishes
			// first would be overwritten here.
			footerMenuData.setNomalDrawble(new BitmapDrawable(getResources(),
					menuImageBitmap));
			footerMenuData.setOvDrawble(new BitmapDrawable(getResources(),
					menuImageBitmapOverCallback));
			imgMenu.setImageDrawable(footerMenuData.getNomalDrawble());
		}
	}

	/**
	 * Only kinds 1 to 3 are filled, and index 0 is never set. If the section is not "Y" or the
	 * list is null, nothing is updated, but kind 1 is still processed with its earlier values.
	 */
	public static void setPointValuesForGetContent(String result) {
		JSONObject pointJsonObject = null;
		try {
			JSONObject resultJsonObject = new JSONObject(result);
			pointJsonObject = resultJsonObject.getJSONObject("point");

			if (pointJsonObject.getString("result").equals("Y")) {

				pointJsonObject = pointJsonObject.isNull("list") ? null
						: pointJsonObject.getJSONObject("list");

			} else {

				pointJsonObject = null;

			}

			if (pointJsonObject == null) {
				return;
			}

			// The flag is enabled only for the exact string "1", and the point count is kept as
			// text for display.
			areEnableSavingPoint[1] = pointJsonObject.getString("is_day")
					.equals("1");
			savingPoints[1] = pointJsonObject.getString("day_point");

			areEnableSavingPoint[2] = pointJsonObject.getString("is_stamp")
					.equals("1");
			savingPoints[2] = pointJsonObject.getString("stamp_point");

			areEnableSavingPoint[3] = pointJsonObject.getString("is_fri")
					.equals("1");
			savingPoints[3] = pointJsonObject.getString("fri_point");

		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}

		savingPointProcess(1);

	}

	/**
	 * kind indexes areEnableSavingPoint and savingPoints and must be 0 to 3. It is also sent to
	 * the server as its decimal string.
	 */
	public static void savingPointProcess(final int kind) {
		if (areEnableSavingPoint[kind] == false) {
			return;
		}

		new JsonEnterpriseTask(EBookApplication.getInstance(), null,
				"savingPoint", null,
				new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
						// The notice is shown only on success and only while a main screen
						// instance exists.
						if (failure_content == null) {
							EBookMainTop eBookMain = EBookCommonData.getEBookMain();

                            if (eBookMain != null) {
                                eBookMain.showDialogPointNotice(kind,
										savingPoints[kind]);
                            }

						}
					}
				}).execute(getStampUserId(EBookApplication.getInstance()),
				kind + "");

	}

	/**
	 * kind also selects the child of viewAnimatorKind, so the layout's child order must match the
	 * point kinds.
	 */
	private void showDialogPointNotice(int kind, CharSequence point) {

		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_point_notice, new LinearLayout(this));

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.pro_trans);
		builder.setView(dialogView);
		builder.show();

		ViewAnimator viewAnimatorKind = (ViewAnimator) dialogView
				.findViewById(R.id.viewAnimatorKind);
		viewAnimatorKind.setDisplayedChild(kind);

		TextView textViewPoint = (TextView) dialogView
				.findViewById(R.id.textViewPoint);
		textViewPoint.setText(point);

	}

	@Override
	public void onResume() {

		super.onResume();

		// Update checking is skipped on the resume that follows onCreate or onActivityResult.
		// Those flags are cleared below, so the next plain resume does check.
		if (!ranOnCreate && !ranOnActivityResult) {
			checkUpdatedContent();
		}

		if (ranOnCreate) {
			ranOnCreate = false;
		}
		if (ranOnActivityResult) {
			ranOnActivityResult = false;
		}

	}
}
