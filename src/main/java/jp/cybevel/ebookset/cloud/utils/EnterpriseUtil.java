package jp.cybevel.ebookset.cloud.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.EBookPhotogalleryActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookPointHistoryTicketActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookPointQrCodeActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookReser2_1Activity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.MENU_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseUtil {

	private static final String TAG = "EnterpriseUtil";

	/**
	 * Changes the gap subtracted from half the viewer width when getImgSetFirstParLay sizes an
	 * image set; only blocks built after the call see the new value.
	 */
	public static void setImgSetGap(int mImgSetGap) {
		EnterpriseUtil.mImgSetGap = mImgSetGap;
	}

	/**
	 * Sets the padding put on every side of an image-set ImageView, which getImgSetFirstParLay
	 * also adds to the view's layout size.
	 */
	public static void setImgSetPadding(int mImgSetPadding) {
		EnterpriseUtil.mImgSetPadding = mImgSetPadding;
	}

	/**
	 * Defaults used by getImgSetFirstParLay, in the same pixel units as EPubDataViewer.getWidth().
	 */
	private static int mImgSetGap = 30;
	private static int mImgSetPadding = 5;

	/**
	 * Returns the WebView's on-screen width as a whole-number percentage of the default display
	 * width: a 540-pixel view on a 1080-pixel display gives 50. The product is truncated by
	 * intValue, not rounded, so a ratio of 0.999 gives 99.
	 */
	public static int getScale(WebView webView, EBookMainTop top){
	    Display display = ((WindowManager) top.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int width = display.getWidth();
	    int val = (int)(webView.getRight() - webView.getLeft());
	    double val1 = new Double(val).doubleValue();
	    double val2 = new Double(width).doubleValue();
	    double val3 = Double.valueOf(val1/val2).doubleValue();
	    Double scaleVal = Double.valueOf(val3*100);
	    return scaleVal.intValue();
	}

	static int test=0;

	/**
	 * Slots for single_idx values; the single_title that follows takes the value at indexValue as
	 * its button tag. Recreated as 20 empty slots by each drawEnterpriseChild call that gets past
	 * the null and empty checks.
	 */
	private static String[] idx;
	private static String[] mMenuList;
	/**
	 * Shared cursor into idx. It is static and drawEnterpriseChild does not reset it on entry, so
	 * it carries over between calls; it wraps to 0 at 20 and is reset to 0 by an address_xy item.
	 */
	private static int indexValue = 0;
	/**
	 * Key prefix matching the keys getMenuList writes, which builds them from the same literal
	 * text.
	 */
	public final static String KEY_MY_PREFERENCE = "menu_list_";

	/**
	 * Assigned by getMenuList from the private "pref" file and used for its writes.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor editor;

	/** Sizes page to the height of lay's parent once that has been laid out (before, it is 0). */
	private static void fitParentHeight(final View page, final ViewGroup lay) {
		// The height is read once, in the posted runnable; later changes in the parent's size are
		// not followed.
		page.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = page.getLayoutParams();
				params.height = ((View) lay.getParent()).getHeight();
				page.setLayoutParams(params);
			}
		});
	}

	/* enterprise child list用 */
	public static void drawEnterpriseChild(final EBookMainTop context
										 , final LayoutInflater inflater
										 , final LinearLayout lay
										 , final ArrayList<DataBase> list
										 , final MENU_TYPE mainMenuType
										 , final String previewTitle) {

		/* 共通で使うscroll btn. */
		Button btnLeft = (Button) context.findViewById(R.id.btn_left_webview);
		Button btnRight = (Button) context.findViewById(R.id.btn_right_webview);
		Button btnReload = (Button) context.findViewById(R.id.btn_reload_webview);
		// The shared left, right and reload WebView buttons are hidden before any list check, so
		// they are hidden even when the list is null or empty.
		btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		btnReload.setVisibility(View.GONE);

		// A null list returns before removeAllViews, so whatever lay already shows stays in place.
		if(list == null) return;

		final int count = list.size();
		// An empty list also returns before lay is cleared; only for coupon1_0 is the user told,
		// with the no-coupon toast.
		if(count < 1){
			if (mainMenuType == MENU_TYPE.coupon1_0) {
				/* 利用可能なクーポン処理のクーポンデータが存在しない場合. */
				context.showToast(R.string.coupon1_no_coupon);
			}
			return;
		}

		// Fresh arrays for this build; indexValue is not reset here, so the first single_idx of
		// this build may land in a non-zero slot.
		idx = new String[20];
		mMenuList = new String[20];

		// Everything below appends to lay, so content from an earlier build is dropped here; the
		// coupon1_0 branch relies on this when it takes child 0 as the layout it just inflated.
		lay.removeAllViews();
		DataBase data;
		DATA_TYPE type;

		  /* イメージメニュー. */
		if (mainMenuType == MENU_TYPE.image_menu) {
			// Only single_title items are drawn for the image menu; each becomes a label/detail
			// row from the DataSet's two strings, so every single_title here must be a DataSet for
			// the cast to hold.
			for (int i = 0; i < count; i++) {
				data = list.get(i);
				type = data.getType();
				if (type == DATA_TYPE.single_title) {
					DataSet set = (DataSet) data;
					LinearLayout parLay = (LinearLayout) inflater.inflate(R.layout.lay_page_companyinfo_inner, null);
					LinearLayout lineLay = (LinearLayout) parLay.getChildAt(0);
					TextView labelView = (TextView) lineLay.getChildAt(0);
					TextView detailView = (TextView) lineLay.getChildAt(1);

					labelView.setText(set.getData());
					detailView.setText(set.getSecondData());

					lay.addView(parLay);
				}
			}
		}
		/* フォトギャラリー１.０ */
		else if (mainMenuType == MENU_TYPE.photogallery_0) {
			// Items come as groups: an idx item inflates a new cell and remembers its id, and the
			// title and img items after it fill that cell, so each group must open with idx.
			String idxString = null;
			ViewGroup layoutPhoto = null;
			for (int i = 0; i < count; i++) {
				data = list.get(i);
				type = data.getType();
				if (type == DATA_TYPE.idx) {
					inflater.inflate(R.layout.lay_photogallery_0, lay);
					// inflate with a root attaches the new view and returns the root, so the new
					// cell is taken as lay's last child; the same pattern is used by every branch
					// below.
					layoutPhoto = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
					idxString = data.getData();
				}
				else if (type == DATA_TYPE.title) {
					final TextView titleText = (TextView) layoutPhoto.findViewById(R.id.textViewTitle);
					titleText.setText(data.getData());

					// Copied into a final local so the listener keeps this group's idx rather than
					// whatever later groups assign to idxString.
					final String elementIdx = idxString;
					layoutPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tapped cell's idx is handed over through the static
							// EnterpriseTask.paramData before the scene moves to photogallery_1
							// with the cell's title.
							EnterpriseTask.paramData = elementIdx;
							context.ENTERPRISE_SCENE_LIST.performNext(MENU_TYPE.photogallery_1, titleText.getText().toString());
						}
					});
				}
				else if (type == DATA_TYPE.img) {
					String urlImage = data.getData();
					final ImageView imageViewImage = (ImageView) layoutPhoto.findViewById(R.id.imageView);
					EBookAddData addData = EBookAddData.getIns();
					// EBookAddData turns the image id into a URL and request parameters; the
					// callback puts the bitmap on this cell's ImageView when it arrives and
					// returns true.
					EBookUtil.startThreadForBitmapResponse(addData.getUrlImage(urlImage), addData.getParamImage(), null, new EBookUtil.RunnableWithBitmapResponse() {
						@Override
						public boolean run(Bitmap bm) {
							imageViewImage.setImageBitmap(bm);
							return true;
						}
					}, true);
				}
			}
		}
		/* フォトギャラリー１.１ */
		else if (mainMenuType == MENU_TYPE.photogallery_1) {

			// The view type starts at "0"; a view_type item switches the layout used for every
			// img2 after it until another view_type item arrives.
			String photogalleryViewType = "0"; /* fixed param(default control param that not from server). */
			final String viewType_1   = "1";   /* fixed param(不変). */

			/* be-for loop. */
			photogalleryList = new ArrayList<PhotogalleryListElement>();
			int photogalleryIndex = 0; /* for loop and local variable. */

			/* each object. */
			int photogalleryLinearCount = 0; /* 1行に何列ImageViewがあるか. */
			ViewGroup layoutPhoto = null;
			ViewGroup layoutPhotoElement = null;

			/* for loop. */
			for (int i = 0; i < count; i++) {
				data = list.get(i);
				type = data.getType();
				if (type == DATA_TYPE.idx) {
					/* 無視. */
				}
				else if (type == DATA_TYPE.title) {
					/* 無視. */
				}
				else if (type == DATA_TYPE.img) {
					/* 無視. */
				}
				/* 画像のViewタイプ */
				else if (type == DATA_TYPE.view_type) {
					final String viewTypeData = data.getData();
					photogalleryViewType = viewTypeData;
				}
				/*
				フォトギャラリーのレイアウト:
				view_type "1" = lay_photogallery_2 (画像ごとに1レイアウト).
				それ以外     = lay_photogallery_1 (1行に複数列).
				 */
				else if (type == DATA_TYPE.img2) {
					// With view type "1" each image gets its own lay_photogallery_2 and always
					// fills the first cell of that layout.
					if (photogalleryViewType.equals(viewType_1)) {
						inflater.inflate(R.layout.lay_photogallery_2, lay);
						layoutPhoto = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
						ViewGroup layFrame = (ViewGroup) layoutPhoto.getChildAt(0);
						photogalleryLinearCount = layFrame.getChildCount();

						layoutPhotoElement = (ViewGroup) layFrame.getChildAt(0);
						final ImageView imageViewPhoto = (ImageView) layoutPhotoElement.getChildAt(0);

						// Re-applies the unchanged layout params after layout, which requests
						// another layout pass; unlike the multi-column branch the height is left
						// as the layout sets it.
						imageViewPhoto.post(new Runnable() {
							@Override
							public void run() {
								final ViewGroup.LayoutParams lp = imageViewPhoto.getLayoutParams();
								imageViewPhoto.setLayoutParams(lp);
							}
						});

						/* グローバルVariable from async task. */
						final PhotogalleryListElement listElement = new PhotogalleryListElement();
						// Inserted at the current index so the image_url and image_url2 items that
						// follow reach it through get(photogalleryIndex).
						photogalleryList.add(photogalleryIndex, listElement);
						EBookUtil.startThreadForBitmapResponse(data.getData(), "", null, new EBookUtil.RunnableWithBitmapResponse() {
							@Override
							public boolean run(Bitmap bm) {
								// The bitmap is kept in the shared list element as well as set on
								// the view; until the callback runs, the element's bitmap is null.
								listElement.bitmap = bm;
								imageViewPhoto.setImageBitmap(bm);
								return true;
							}
						}, true);
					}
					else {
						// A new row starts with the first image and whenever the index is a
						// multiple of the row width: with 3 cells per row, images 0, 3 and 6 start
						// rows and images 4 and 5 go to cells 1 and 2. The index == 0 test comes
						// first, so the modulus is not evaluated while the count is still 0.
						if (photogalleryIndex == 0 || photogalleryIndex % photogalleryLinearCount == 0) {
							/*
							複数列の配置レイアウト.
							 */
							inflater.inflate(R.layout.lay_photogallery_1, lay);
							layoutPhoto = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
							photogalleryLinearCount = ((ViewGroup) layoutPhoto.getChildAt(0)).getChildCount();
						}
						ViewGroup layFrame = (ViewGroup) layoutPhoto.getChildAt(0);

						layoutPhotoElement = (ViewGroup) layFrame.getChildAt(photogalleryIndex % photogalleryLinearCount);
						final ImageView imageViewPhoto = (ImageView) layoutPhotoElement.getChildAt(0);

						/* 画像の高さを幅に合わせる. */
						imageViewPhoto.post(new Runnable() {
							@Override
							public void run() {
								final ViewGroup.LayoutParams lp = imageViewPhoto.getLayoutParams();
								// Runs after layout so getWidth returns the measured width, which
								// makes each cell square.
								lp.height = imageViewPhoto.getWidth();
								imageViewPhoto.setLayoutParams(lp);
							}
						});

						/* グローバルVariable from async task. */
						final PhotogalleryListElement listElement = new PhotogalleryListElement();
						photogalleryList.add(photogalleryIndex, listElement);
						EBookUtil.startThreadForBitmapResponse(data.getData(), "", null, new EBookUtil.RunnableWithBitmapResponse() {
							@Override
							public boolean run(Bitmap bm) {
								listElement.bitmap = bm;
								imageViewPhoto.setImageBitmap(bm);
								return true;
							}
						}, true);
					}
				}
				/* 表示タイトル. */
				else if (type == DATA_TYPE.image_url) {
					// Must follow its img2, since it reads the element and cell that img2 created
					// at the current index; the text goes to the cell's second child.
					PhotogalleryListElement listElement = photogalleryList.get(photogalleryIndex);
					listElement.text0 = data.getData();

					TextView textViewTitle = (TextView) layoutPhotoElement.getChildAt(1);
					textViewTitle.setText(listElement.text0);
				}
				/* description. */
				else if (type == DATA_TYPE.image_url2) {

					PhotogalleryListElement listElement = photogalleryList.get(photogalleryIndex);
					listElement.text1 = data.getData();

					{
						// The index is captured before the increment below, so a tap opens the
						// gallery activity at this image's position in photogalleryList.
						final int clickIndex = photogalleryIndex;
						layoutPhotoElement.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								context.startActivity(new Intent(context, EBookPhotogalleryActivity.class).putExtra( "index", clickIndex));
							}
						});
					}

					// Ends the current image; the next img2 inserts its element at the new index.
					++photogalleryIndex;
				}
			}
		}
		/* SNS */
		else if (mainMenuType == MENU_TYPE.sns) {

			// One share panel is built and scaled to the display width after layout; a single
			// confirm dialog is shared by all three services.
			inflater.inflate(R.layout.lay_sns_select, lay);
			final ViewGroup layoutSns = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

			layoutSns.post(new Runnable() {
				@Override
				public void run() {
					int width = InfoDisplay.getIns().getDisplayWidth(context);
					EBookUtil.fitViewScaleToTargetSize(layoutSns, width, true, -1);
				}
			});

			/* 送信前の確認ダイアログ. */
			ViewGroup dialogViewSns = (ViewGroup) inflater.inflate(R.layout.dialog_sns_send_before, new LinearLayout(context));
			final TextView textViewTitle = (TextView) dialogViewSns.findViewById(R.id.textViewTitle);
			final TextView textViewContent = (TextView) dialogViewSns.findViewById(R.id.textViewContent);
			final Dialog dialogSnsBefore = new AlertDialog.Builder(context, R.style.pro_trans).setView(dialogViewSns).create();

			// The message is the first list item's text formatted into sns_dialog_content, then
			// the share link on its own line; the OK handler sends whatever this TextView holds at
			// that moment.
			textViewContent.setText(context.getString(R.string.sns_dialog_content, list.get(0).getData()) + "\n" + EBookAddData.getIns().getUrlSnsLink());

			layoutSns.findViewById(R.id.layout_line).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewTitle.setText(context.getString(R.string.sns_line));
					// The tapped panel is stored as the title's tag; the OK handler switches on
					// that view's id to choose the service, so each panel sets the tag before
					// showing the dialog.
					textViewTitle.setTag(v);
					dialogSnsBefore.show();
				}
			});
			layoutSns.findViewById(R.id.layout_twitter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewTitle.setText(context.getString(R.string.sns_twitter));
					textViewTitle.setTag(v);
					dialogSnsBefore.show();
				}
			});
			layoutSns.findViewById(R.id.layout_facebook).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textViewTitle.setText(context.getString(R.string.sns_facebook));
					textViewTitle.setTag(v);
					dialogSnsBefore.show();
				}
			});
			dialogViewSns.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogSnsBefore.cancel();
				}
			});
			dialogViewSns.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = textViewContent.getText().toString();
					// Tags are set only by the three panel listeners above, each passing its own
					// view, so one of the three cases matches.
					switch (((View) textViewTitle.getTag()).getId()) {
						case R.id.layout_line:
							EBookUtil.sendMessageToLine(context,content);
							break;

						case R.id.layout_twitter:
							EBookUtil.sendMessageToTwitter(context,content);
							break;

						case R.id.layout_facebook:
							EBookUtil.sendMessageToFacebook(context,content);
							break;

						default:
							throw new IllegalArgumentException();
					}
					dialogSnsBefore.cancel();
				}
			});
		}
		/* 利用可能なクーポン処理1.０ */
		else if (mainMenuType == MENU_TYPE.coupon1_0) {

			inflater.inflate(R.layout.lay_coupon1_0_layout, lay);
			// Child 0 is used because lay was cleared above. The layout is sized to the parent's
			// height once the parent has been laid out.
			ViewGroup layoutCoupon = (ViewGroup) lay.getChildAt(0);
			fitParentHeight(layoutCoupon, lay);

			final ViewPager viewPager = (ViewPager) layoutCoupon.findViewById(R.id.viewPager);
			final int itemMax = 3;
			viewPager.setOffscreenPageLimit(itemMax);
			// A negative margin of eleven-twentieths of lay's width pulls the neighbouring pages
			// under the current one: with lay 400 pixels wide the margin is 11 * -400 / 20 = -220.
			// lay's width is read now, so it is 0 if lay has not been laid out yet.
			viewPager.setPageMargin(11 * -(lay.getWidth()) / 20);
			ViewPager.PageTransformer pt = new ViewPager.PageTransformer() {
				@Override
				public void transformPage(View page, final float position) {
					// At position 0 (centred) the scale is 0.9; at 0.5 pages away it is 0.775,
					// rotation -75 degrees and alpha 0.25; at one page away the scale is 0.4.
					// Alpha reaches 0 at two thirds of a page from the centre.
					final float value = 0.90f - (0.5f * position * position);
					page.setScaleX(value);
					page.setScaleY(value);

					final float degress_y = -150;
					page.setRotationY(degress_y * position);

					final float param_alpha = 1.50f;
					float valueAlpha = 1.0f - param_alpha * Math.abs(position);
					page.setAlpha(valueAlpha);
				}
			};
			viewPager.setPageTransformer(false, pt);

			// A shallow copy, so the adapter and listener keep this list's order even if the
			// caller's list changes later.
			final ArrayList<DataBase> couponList = (ArrayList) list.clone();
			/* 3件以上なら無限スクロール. */
			final boolean infiniteScroll = (itemMax - 1) < count;
			// With 1 or 2 coupons the pager has exactly count pages; with 3 or more it reports
			// EBookUtil's infinite-scroll count and each page is mapped back to a coupon index.
			PagerAdapter pagerAdapter = new PagerAdapter() {
				@Override
				public int getCount() {
					return infiniteScroll ? EBookUtil.getCountOfInfiniteScroll() : count;
				}

				@Override
				public Object instantiateItem(final ViewGroup container, final int position) {
					final ImageView imageView = new ImageView(context);
					container.addView(imageView);

					// With endless scrolling, many pager positions map to the same coupon, so
					// instantiateItem and onPageSelected both go through this mapping.
					final int dataIndex = infiniteScroll ? EBookUtil.getPositionFromInfiniteScroll(position, count) : position;
					String idx, img_id;
					// Each coupon's data is a JSON object; a missing idx or img key leaves an
					// empty page with no click listener instead of failing the whole pager.
					try {
						JSONObject jsonData = new JSONObject(((DataBase) couponList.get(dataIndex)).getData());
						idx = jsonData.getString("idx");
						img_id = jsonData.getString("img");
					} catch (JSONException e) {
						EBookUtil.LogE(TAG, "error " + e.getMessage());
						return imageView;
					}

					final String couponIdx = idx;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the centred page reacts; taps on the shrunken neighbours, which
							// show because of the negative margin, are ignored.
							if (position != ((ViewPager) container).getCurrentItem()) {
								/* 表示中のページ以外のクリックは無視. */
								return;
							}

							// Remembered statically, so the next coupon1_0 build reopens the pager
							// at this coupon through setCurrentItem below.
							coupon1ViewPagerSelectedIndex = dataIndex;
							context.showUseCoupon1ConfirmDialog(couponIdx);
						}
					});

					// The placeholder drawable shows until the download callback replaces it.
					imageView.setImageResource(R.drawable.coupon);

					EBookAddData addData = EBookAddData.getIns();
					EBookUtil.startThreadForBitmapResponse(addData.getUrlImage(img_id), addData.getParamImage(), null, new EBookUtil.RunnableWithBitmapResponse() {
						@Override
						public boolean run(Bitmap bm) {
							imageView.setImageBitmap(bm);
							return true;
						}
					}, true);

					return imageView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
			};
			viewPager.setAdapter(pagerAdapter);

			ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// The page is mapped to a coupon in the same way as instantiateItem, so the
					// detail texts match the image in the centre.
					position = infiniteScroll ? EBookUtil.getPositionFromInfiniteScroll(position, count) : position;
					try {
						JSONObject jsonData = new JSONObject(((DataBase) couponList.get(position)).getData());

						String defaultString = context.getString(R.string.coupon1_no_restriction);
						TextView textViewStartDate = (TextView) layoutCoupon.findViewById(R.id.textViewStartDate);
						TextView textViewEndDate = (TextView) layoutCoupon.findViewById(R.id.textViewEndDate);
						// isNull is also true when the key is absent, so a missing or JSON-null
						// date both show the no-restriction text.
						textViewStartDate.setText(jsonData.isNull("start_date") ? defaultString : jsonData.getString("start_date"));
						textViewEndDate.setText(jsonData.isNull(  "end_date") ? defaultString : jsonData.getString(  "end_date"));

						String numOfUse = jsonData.getString("numofuse");
						String useCount = jsonData.getString("use_count");
						// When numofuse is "0" only use_count is shown, e.g. "4"; otherwise both
						// appear, e.g. "( 4 / 10 )" for use_count 4 and numofuse 10.
						boolean useNumOfUseCount = !numOfUse.equals("0");
						TextView textViewCount = (TextView) layoutCoupon.findViewById(R.id.textViewUseCount);
						String counterString = useNumOfUseCount ? "( " + useCount + " / " + numOfUse + " )" : useCount;
						textViewCount.setText(counterString);

						TextView textViewNumOfUse = (TextView) layoutCoupon.findViewById(R.id.textViewTitle);
						TextView textViewTotalUseCount = (TextView) layoutCoupon.findViewById(R.id.textViewDescription);
						textViewNumOfUse.setText(jsonData.getString("title"));
						textViewTotalUseCount.setText(jsonData.getString("content"));

					} catch (JSONException e) {
						EBookUtil.LogE(TAG, "error " + e.getMessage());
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			};
			viewPager.addOnPageChangeListener(onPageChangeListener);

			// Reopens at the coupon remembered from the last tap; with endless scrolling EBookUtil
			// converts that coupon index into a pager item.
			viewPager.setCurrentItem(infiniteScroll ? EBookUtil.getItemOfInfiniteScroll(coupon1ViewPagerSelectedIndex, count) : coupon1ViewPagerSelectedIndex);
			// The listener is not told about a page the pager already shows, so when the current
			// item is 0 the detail texts are filled by calling onPageSelected(0) directly.
			if (viewPager.getCurrentItem() == 0) {
				onPageChangeListener.onPageSelected(0);
			}
		}
		/* 問い合わせ機能 */
		else if (mainMenuType == MENU_TYPE.qna_question) {

			// Only the question form is inflated; it is stretched to the parent's height like the
			// coupon and point layouts.
			inflater.inflate(R.layout.lay_qna_question, lay);
			final ViewGroup layoutQna = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

			/* fix for about calculate of height. */
			fitParentHeight(layoutQna, lay);
		}
		/* reser2.0and1 */
		else if (mainMenuType == MENU_TYPE.reser2_0and1) {
			// The first item's data is a JSON array of date strings. If the selected date is in
			// it, only the cancel layout is added; otherwise the new-reservation row and the day's
			// bookings are added.
			try {
				String tagValue = list.get(0).getData();
				JSONArray calendarDate = new JSONArray(tagValue);
				int countDate = calendarDate.length();
				boolean canReserve = false;
				for (int i = 0; i < countDate; ++i) {
					String date = calendarDate.getString(i);
					if (date.equals(selectedReser2_0CalendarDateString)) {
						canReserve = true;
						break;
					}
				}
				if (canReserve) {
					inflater.inflate(R.layout.lay_reser2_0_reservation_cancel, lay);
				} else {
					// The comparison is between strings, so today's date and the selected date
					// must share one zero-padded format for an earlier date to sort before a later
					// one.
					if (0 < EBookUtil.getCurrentDateString().compareTo(selectedReser2_0CalendarDateString)) {
						/* 過去の日付には新たな予約はさせない. */
					} else {
						inflater.inflate(R.layout.lay_reser2_0_check_reservation_and_time, lay);
						ViewGroup parentLayout = (ViewGroup) lay.getChildAt(lay.getChildCount() -1);
						parentLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Request code 1030 tags this launch so the returning result can
								// be matched to the reservation screen.
								context.startActivityForResult(new Intent(context, EBookReser2_1Activity.class), 1030);
							}
						});
					}

					// Items from index 3 onward are bookings as JSON objects; only those whose
					// first ten characters of start equal the selected date string get a row.
					for (int i = 3, simpleCount = list.size(); i < simpleCount; ++i) {
						String tag = list.get(i).getData();
						JSONObject jsonObject = new JSONObject(tag);
						String start = jsonObject.getString("start");
						String selectedDate = start.substring(0, 10);
						if (!selectedReser2_0CalendarDateString.equals(selectedDate)) {
							continue;
						}

						inflater.inflate(R.layout.lay_reser2_0_my_day, lay);
						ViewGroup parentLayout = (ViewGroup) lay.getChildAt(lay.getChildCount() -1);
						ViewAnimator imageViewMyDayState = (ViewAnimator) parentLayout.findViewById(R.id.viewAnimatorMyDayState);
						String value = jsonObject.getString("state");
						// State "1", "2" and "3" show children 0, 1 and 2 of the state animator;
						// any other value throws IllegalArgumentException, which the JSONException
						// catch does not handle, so it leaves this method.
						int index = -1;
						switch (value) {
							case "1": index = 0; break;
							case "2": index = 1; break;
							case "3": index = 2; break;
						}
						switch (index) {
							case 0:
								imageViewMyDayState.setDisplayedChild(0);
								break;
							case 1:
								imageViewMyDayState.setDisplayedChild(1);
								break;
							case 2:
								imageViewMyDayState.setDisplayedChild(2);
								break;
							default:
								throw new IllegalArgumentException();
						}
						TextView textViewStartTime = (TextView) parentLayout.findViewById(R.id.textViewMyStartDateTime);
						textViewStartTime.setText(jsonObject.getString("start"));
					}

				}
			} catch (JSONException e) {
				EBookUtil.LogE(TAG, "error " + e.getMessage());
			}
		}
		/* store2_contentPage */
		else if (mainMenuType == MENU_TYPE.store2_content) {
			// One card per item from a JSON object with store_name, store_address, img and idx. On
			// a parse error the card and its listener are still added, with idx null when that key
			// was not reached.
			for (int i = 0; i < count; i++) {
				inflater.inflate(R.layout.lay_store2_content, lay);
				ViewGroup layoutTemplate = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
				String clickIdx = null;
				try {
					String tag = list.get(i).getData();
					JSONObject jsonObject= new JSONObject(tag);

					String storeName = jsonObject.getString("store_name");
					TextView textViewTitle = (TextView) layoutTemplate.findViewById(R.id.textViewStoreName);
					textViewTitle.setText(storeName);
					String storeAddress = jsonObject.getString("store_address");
					TextView textViewAddress = (TextView) layoutTemplate.findViewById(R.id.textViewStoreAddress);
					textViewAddress.setText(storeAddress);
					final ImageView imageViewImg = (ImageView) layoutTemplate.findViewById(R.id.imageView);
					String imgId = jsonObject.getString("img");
					// The img value is passed to the downloader as is, with an empty parameter
					// string, unlike the coupon branches that build it through EBookAddData.
					EBookUtil.startThreadForBitmapResponse(imgId, "", null, new EBookUtil.RunnableWithBitmapResponse() {
						@Override
						public boolean run(Bitmap bm) {
							imageViewImg.setImageBitmap(bm);
							return true;
						}
					},true);
					clickIdx = jsonObject.getString("idx");
				} catch (JSONException e) {
					EBookUtil.LogE(TAG, "error " + e.getMessage());
				}
				final String idx = clickIdx; /* for using in local class. */
				layoutTemplate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.onClickStore2Content(idx);
					}
				});
			}

		}
		/* point_myPoint */
		else if (mainMenuType == MENU_TYPE.point_my_point) {
			inflater.inflate(R.layout.lay_point_my_point, lay);
			ViewGroup layoutPoint = (ViewGroup) lay.getChildAt(lay.getChildCount() -1);

			/* fix for about calculate of height. */
			fitParentHeight(layoutPoint, lay);

			try {
				String tag = list.get(0).getData();
				JSONObject jsonObject = new JSONObject(tag);

				{
					String backColor = jsonObject.getString("back_color");
					// An empty back_color falls back to 000000, which is also written back into
					// the object, and "#" is prepended, so the value is expected without the sign.
					// Color.parseColor throws IllegalArgumentException for other shapes, which the
					// JSON catch does not handle.
					if (backColor.isEmpty()) {
						backColor = "000000";
						jsonObject.put("back_color", backColor);
					}
					backColor = "#" + backColor;
					layoutPoint.setBackgroundColor(Color.parseColor(backColor));
				}
				{
					// The point total is shown through EBookUtil's changing-number helper,
					// starting at 0.
					long point = jsonObject.getLong("point");
					TextView textView = (TextView) layoutPoint.findViewById(R.id.textViewPoint);

					/* set changing number text view. */
					EBookUtil.setChangingNumberText(textView, 0L, point, 1000L);
				}
				{
					String stampId = jsonObject.getString("user_id");

					TextView textView = (TextView) layoutPoint.findViewById(R.id.textViewStampId);
					textView.setText(stampId);
				}

			} catch (JSONException e) {
				EBookUtil.LogE(TAG,"error " + e.getMessage());
			}

			// The QR and history buttons sit outside the try, so they are wired even when the
			// point JSON fails.
			layoutPoint.findViewById(R.id.buttonQrCode).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, EBookPointQrCodeActivity.class));
				}
			});
			layoutPoint.findViewById(R.id.buttonHistoryTicket).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, EBookPointHistoryTicketActivity.class));
				}
			});
		}
		/* Others */
		else {
			// Each item's DATA_TYPE selects one view appended in list order, so the list's order
			// is the on-screen order; types without their own branch reach the final else and are
			// parsed as JSON.
			for(int i = 0; i < count; i++){
				data = list.get(i);
				type = data.getType();

				if(type == DATA_TYPE.data){
					// Items of type data must be DataSet instances for this cast to hold.
					DataSet set = (DataSet) data;
					LinearLayout parLay = (LinearLayout) inflater.inflate(R.layout.lay_page_companyinfo_inner, null);
					LinearLayout lineLay = (LinearLayout) parLay.getChildAt(0);
					TextView labelView = (TextView) lineLay.getChildAt(0);
					TextView detailView = (TextView) lineLay.getChildAt(1);

					labelView.setText(set.getData());
					detailView.setText(set.getSecondData());

					lay.addView(parLay);

				}else if(type == DATA_TYPE.img_set_first){
					lay.addView(getImgSetFirstParLay(data, inflater, context));
				}else if(type == DATA_TYPE.single_data){
					// inflate with a null root returns the layout's own root, here a TextView,
					// which is then appended to lay.
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					lay.addView(dataView);
					// A DataSet's second string sets the alignment; values other than left, center
					// and right keep the layout's gravity.
					if(data instanceof DataSet){
						DataSet set = (DataSet) data;
						String setData = set.getSecondData();
						switch (setData) {
							case "left":   dataView.setGravity(Gravity.LEFT); break;
							case "center": dataView.setGravity(Gravity.CENTER_HORIZONTAL); break;
							case "right":  dataView.setGravity(Gravity.RIGHT); break;
						}
					}
				}else if(type == DATA_TYPE.single_url){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_url, null);
					dataView.setText(data.getData());
					// Only web addresses in the text become links.
					Linkify.addLinks(dataView, Linkify.WEB_URLS);
					lay.addView(dataView);
				}
				/*indexの読み込み*/
				else if(type == DATA_TYPE.single_idx){
					// Stores the value in the current slot without advancing; the next
					// single_title uses it and advances, so an idx must come before its title, and
					// a second idx before a title overwrites the first.
					if(indexValue == 20) indexValue = 0;
					idx[indexValue] = data.getData();
				}else if(type == DATA_TYPE.single_title){
					final Button title = (Button) inflater.inflate(R.layout.lay_single_button, null);
					title.setText(data.getData());

					// Wraps to slot 0 once the cursor has run past the array, e.g. after 20
					// titles.
					if (idx.length <= indexValue) {
						indexValue = 0;
					}
					// The tag is null when no single_idx filled this slot during this build, and a
					// tap on such a button does nothing.
					title.setTag(idx[indexValue]);
					title.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(title.getTag()==null){
								return;
							}else{
								EBookUtil.LogE(TAG,title.getTag().toString());
								// The tag becomes the global index in EBookAddData before the
								// scene moves to place_of_business_testPage under previewTitle.
								EBookAddData.getIns().setIndex(title.getTag().toString());
								context.ENTERPRISE_SCENE_LIST.performNext(MENU_TYPE.place_of_business_testPage, previewTitle);
								EBookUtil.LogE(TAG,"클릭됨");
							}
						}
					});
					if (mainMenuType == MENU_TYPE.place_of_business_test) {
						lay.addView(title);
					} else {
						lay.addView(title);
					}
					// Advancing after use pairs the next single_idx with the next title.
					++indexValue;
					if(data instanceof DataSet){
						DataSet set = (DataSet) data;
						String setData = set.getSecondData();
						switch (setData) {
							case "left":   title.setGravity(Gravity.LEFT); break;
							case "center": title.setGravity(Gravity.CENTER_HORIZONTAL); break;
							case "right":  title.setGravity(Gravity.RIGHT); break;
						}
						// Only for DataSet items: the theme colour picks the bar background, and
						// the blue, walnut and black themes also set white text. An unknown theme
						// name throws IllegalArgumentException and ends the whole build.
						switch (EBookEnterpr.themeColor) {
							case "base":
								title.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
								break;
							case "green":
								title.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
								break;
							case "blue":
								title.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
								title.setTextColor(Color.WHITE);
								break;
							case "pink":
								title.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
								break;
							case "walnut":
								title.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
								title.setTextColor(Color.WHITE);
								break;
							case "orange":
								title.setBackgroundColor(Color.parseColor("#ff7a1d"));
								break;
							case "skyblue":
								title.setBackgroundColor(Color.parseColor("#47C4F0"));
								break;
							case "black":
								title.setBackgroundColor(Color.BLACK);
								title.setTextColor(Color.WHITE);
								break;
							case "ivory":
								title.setBackgroundColor(Color.parseColor("#bf8b6c"));
								break;
							case "white":
								title.setBackgroundColor(Color.parseColor("#eeeeee"));
								break;
							default:
								throw new IllegalArgumentException();
						}
					}
				}else if(type == DATA_TYPE.single_content1){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					lay.addView(dataView);

				}else if(type == DATA_TYPE.single_content2){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					lay.addView(dataView);

				}else if(type == DATA_TYPE.single_detail){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					lay.addView(dataView);

				}else if(type == DATA_TYPE.single_zip){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					lay.addView(dataView);

				}else if(type == DATA_TYPE.single_address){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					lay.addView(dataView);
				}else if(type == DATA_TYPE.single2_address){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data2, null);
					dataView.setText(data.getData());
					lay.addView(dataView);
				}else if(type == DATA_TYPE.single_tel){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					Linkify.addLinks(dataView, Linkify.PHONE_NUMBERS); /* 電話番号設定. */
					lay.addView(dataView);
				}else if(type == DATA_TYPE.single_name){
					/* 何もしない. */
				}else if(type == DATA_TYPE.single_label){
					TextView labelView = (TextView) inflater.inflate(R.layout.lay_single_label, null);
					labelView.setText(data.getData());
					lay.addView(labelView);

				}else if(type == DATA_TYPE.single_img){
					// The bitmap comes from the local cache or a network fetch made on this
					// thread; an item without an image is skipped.
					Bitmap bit = getImageBitmap(context, data.getData());
					if(bit == null) continue;
					try{
						LinearLayout imgLay = (LinearLayout) inflater.inflate(R.layout.lay_single_img, null);
						ImageView imgView = (ImageView) imgLay.getChildAt(0);

						int targetWidth = EPubDataViewer.getWidth();
						// A wider image is scaled down to the viewer width and the original
						// recycled: 1200x800 into width 600 gives ratio 0.5 and a 600x400 bitmap.
						boolean isSlim = targetWidth < bit.getWidth();
						if (isSlim) {
							float ratio = (float) targetWidth / bit.getWidth();
							int targetHeight = (int) (ratio * bit.getHeight());
							Bitmap resizeBit = Bitmap.createScaledBitmap(bit, targetWidth, targetHeight, true);
							bit.recycle();

							imgView.setImageBitmap(resizeBit);
						} else {
							// A narrower image keeps its bitmap; the view is sized to the viewer
							// width with proportional height and FIT_XY stretches it: 300x200 into
							// 600 gives a 600x400 view.
							float ratio = (float) targetWidth / bit.getWidth();
							int targetHeight = (int) (ratio * bit.getHeight());
							imgView.setLayoutParams(new LinearLayout.LayoutParams(targetWidth, targetHeight));
							imgView.setScaleType(ScaleType.FIT_XY);
							imgView.setImageBitmap(bit);
						}
						lay.addView(imgLay);
					}catch(Exception e){
						// On any failure the bitmap is recycled unless it already was, and the
						// item is left out.
						if(bit != null && !bit.isRecycled())
							bit.recycle();
					}
				}else if(type == DATA_TYPE.label_date){
					LabelDate labD = (LabelDate) data;
					RelativeLayout labLay = (RelativeLayout) inflater.inflate(R.layout.lay_label_date, null);
					TextView dateView = (TextView) labLay.getChildAt(0);
					TextView labelView = (TextView) labLay.getChildAt(1);

					dateView.setText(labD.getDate());
					labelView.setText(labD.getLabel());
					lay.addView(labLay);

				}else if(type == DATA_TYPE.address_text){
					TextView labelView = (TextView) inflater.inflate(R.layout.lay_single_label, null);
					labelView.setText(data.getData());
					lay.addView(labelView);

				}else if(type == DATA_TYPE.address2_text){
					TextView labelView = (TextView) inflater.inflate(R.layout.lay_single_label2, null);
					labelView.setText(data.getData());
					lay.addView(labelView);

				}else if(type == DATA_TYPE.tel){
					TextView dataView = (TextView) inflater.inflate(R.layout.lay_single_data, null);
					dataView.setText(data.getData());
					Linkify.addLinks(dataView, Linkify.PHONE_NUMBERS); /* 電話番号設定. */
					lay.addView(dataView);

				}else if(type == DATA_TYPE.address_xy){
					// Resets the single_idx cursor, then parses latitude and longitude into the
					// static mLat and mLongi; if either fails to parse the map is skipped.
					indexValue = 0;
					LatLong lLData = (LatLong) data;
					boolean cannot = false;
					try{
						mLat = Double.parseDouble(lLData.getLat());
						mLongi = Double.parseDouble(lLData.getLongi());
					}catch(Exception e){
						cannot = true;
						EBookUtil.LogE(TAG, "error address_xy " + e.getMessage());
					}
					if(!cannot){
						// The map is the full viewer width and 40% of the viewer height: a
						// 1000-pixel-high viewer gives a 400-pixel map.
						float mapHeight = EPubDataViewer.getHeight();

						/* update above value. */
						{
							/* main page. */
							mapHeight = mapHeight * 0.4f; /* decrease. */
						}

						int mapWidth = EPubDataViewer.getWidth();
						LinearLayout.LayoutParams lap = new LinearLayout.LayoutParams(mapWidth, (int)mapHeight);
						LinearLayout mapView = (LinearLayout) inflater.inflate(R.layout.lay_map, null);
						mapView.setLayoutParams(lap);

						// nextInt(1000000) plus one gives an id from 1 to 1000000, so the
						// container has an id the fragment transaction can target; the fragment is
						// also kept as the view's tag.
						int rand = new Random().nextInt(1000000);
						rand++;
						mapView.setId(rand);

						SupportMapFragment fragment = SupportMapFragment.newInstance();
						mapView.setTag(fragment);
						FragmentManager fm = context.getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.add(mapView.getId(), fragment, "map");
						// commit only schedules the transaction, so the container is added to lay
						// below before the fragment is attached to it.
						ft.commit();

						// The callback reads mLat and mLongi when the map becomes ready, not when
						// it was requested.
						fragment.getMapAsync(new OnMapReadyCallback() {

							@Override
							public void onMapReady(GoogleMap googleMap) {
								googleMap.addMarker(new MarkerOptions().position(new LatLng(mLat, mLongi)).title("here"));
								googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLongi), 16.0f));
							}
						});

						ViewGroup parent = (ViewGroup) lay.getParent().getParent();
						if (mainMenuType == MENU_TYPE.place_of_business) {
							lay.addView(mapView);
						} else if (type.equals(DATA_TYPE.address_xy)) {
							lay.addView(mapView);
						} else {
							lay.addView(mapView, 1);
						}



					}
				}
				else {
					// Remaining types carry a JSON object; a parse error or missing key logs and
					// skips the rest of this item, leaving any partly filled view in lay.
					try {
						final String tag = data.getData();
						JSONObject jsonObject = new JSONObject(tag);
						// A card with stamp_title and either the fixed no-expiry text when
						// infinity is "1" or "start ~ end"; a tap passes the whole JSON through
						// EBookMainTop.paramData to the stamp_coupon_detail scene.
						if (type == DATA_TYPE.stamp_coupon) {
							inflater.inflate(R.layout.lay_stamp_coupon, lay);

							ViewGroup layoutCoupon = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

							EBookUtil.getCurrentDateTimeString();
							layoutCoupon.setVisibility(View.VISIBLE);

							final String couponName = jsonObject.getString("stamp_title");
							TextView textViewCouponName = (TextView) layoutCoupon.findViewById(R.id.textViewCouponName);
							textViewCouponName.setText(couponName);
							String infinity = jsonObject.getString("infinity");
							if (infinity.equals("1")) {
								String message = "有効期間なし";
								TextView textViewExpDate = (TextView) layoutCoupon.findViewById(R.id.textViewExpDate);
								textViewExpDate.setText(message);
							} else {
								String startDate = jsonObject.getString("start_date");
								String endDate = jsonObject.getString("end_date");
								String message = startDate + " ~ " + endDate;
								TextView textViewExpDate = (TextView) layoutCoupon.findViewById(R.id.textViewExpDate);
								textViewExpDate.setText(message);
							}
							layoutCoupon.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EBookMainTop.paramData = jsonObject.toString();
									context.ENTERPRISE_SCENE_LIST.performNext(MENU_TYPE.stamp_coupon_detail, couponName);
								}
							});
						}
						else if (type == DATA_TYPE.stamp_coupon_detail) {
							// A StampTheme is built from the three template fields plus the custom
							// stamp bitmap and kept in the static stampTheme; its apply step
							// styles the layout and returns the flags read by the stamp loop.
							inflater.inflate(R.layout.lay_stamp_coupon_detail, lay);

							ViewGroup layoutCouponDetail = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

							/* theme. */
							String background_image_theme = jsonObject.getString("bg_template");
							String stamp_image_theme      = jsonObject.getString("stamp_template");
							String stamp_language         = jsonObject.getString("stamp_language");
							stampTheme = new StampTheme(context, background_image_theme, stamp_image_theme, stamp_language, bitmapStampCustom);
							final Object[] displayRule = stampTheme.applyAboutStampCouponDetail(layoutCouponDetail);
							final ViewGroup finalLayoutCouponDetail = layoutCouponDetail;
							// Scaled to the display width after layout, as with the SNS panel.
							layoutCouponDetail.post(new Runnable() {
								@Override
								public void run() {
									int width = InfoDisplay.getIns().getDisplayWidth(context);
									EBookUtil.fitViewScaleToTargetSize(finalLayoutCouponDetail, width, true, -1);
								}
							});

							// The first stamp_on_count slots stay visible and may be numbered, the
							// rest are hidden; the first stamp_seal_count of them also show a
							// seal.
							ViewGroup layoutStampIcons   = (ViewGroup) layoutCouponDetail.findViewById(R.id.layoutStamps);
							int countOfStamp             = jsonObject.getInt("stamp_on_count");
							int countOfDisplayStamp      = jsonObject.getInt("stamp_seal_count");
							String code                  = jsonObject.getString("stamp_code");

							// Rows are walked backwards and slot index = row * slots per row +
							// column, so every row must hold the same number of slots: with 5 per
							// row, row 1 column 2 is slot 7.
							for (int dotIndex = layoutStampIcons.getChildCount() - 1; 0 <= dotIndex; --dotIndex) {
								ViewGroup layoutInColumn = (ViewGroup) layoutStampIcons.getChildAt(dotIndex);
								int stampMaxInColumn = layoutInColumn.getChildCount();
								for (int columnIndex = stampMaxInColumn - 1; 0 <= columnIndex; --columnIndex) {
									int stampIndex = dotIndex * stampMaxInColumn + columnIndex;

									ViewGroup layoutStampFrame = (ViewGroup) layoutInColumn.getChildAt(columnIndex);

									if (stampIndex < countOfStamp) {
										ViewGroup layoutStamp = (ViewGroup) layoutStampFrame.getChildAt(0);
										ViewAnimator imageView = (ViewAnimator) layoutStamp.getChildAt(0);
										// First, last and middle slots each follow their own
										// displayRule flags; with a single slot it counts only as
										// first.
										if (stampIndex == 0) {
											/* first. */
											imageView.setDisplayedChild(((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_FIRST]) ? 1 : 0);

											if ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_FIRST]) {
												ViewGroup layoutNumberStamp = (ViewGroup) layoutStamp.getChildAt(1);
												TextView textViewStampNumber = (TextView) layoutNumberStamp.getChildAt(0);
												textViewStampNumber.setText(Integer.toString(stampIndex + 1));
											}
										}
										else if (stampIndex == countOfStamp - 1) {
											/* last. */
											imageView.setDisplayedChild(((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_LAST]) ? 1 : 0);

											if ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_LAST]) {
												ViewGroup layoutNumberStamp  = (ViewGroup) layoutStamp.getChildAt(1);
												TextView textViewStampNumber = (TextView) layoutNumberStamp.getChildAt(0);
												TextView textViewStampDone   = (TextView) layoutNumberStamp.getChildAt(1);
												// When the last slot is numbered it also shows the
												// done text under its number.
												textViewStampNumber.setText(Integer.toString(stampIndex + 1));
												textViewStampDone.setVisibility(View.VISIBLE);
											}
										}
										else if ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_MIDDLE]) {
											/* middle. */
											ViewGroup layoutNumberStamp = (ViewGroup) layoutStamp.getChildAt(1);
											TextView textViewStampNumber = (TextView) layoutNumberStamp.getChildAt(0);
											textViewStampNumber.setText(Integer.toString(stampIndex + 1));
										}

										if (stampIndex < countOfDisplayStamp) {
											ViewAnimator imageViewSeal = (ViewAnimator) layoutStampFrame.getChildAt(1);
											imageViewSeal.setVisibility(View.VISIBLE);

											// The seal shows child 0 by default; the first and
											// last slots switch to child 1 when their seal flag is
											// set.
											int index = 0;
											if (stampIndex == 0) {
												/* first. */
												index = ((Boolean)displayRule[StampTheme.INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_FIRST]) ? 1 : 0;
											}
											else if (stampIndex == countOfStamp - 1) {
												/* last. */
												index = ((Boolean)displayRule[StampTheme.INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_LAST]) ? 1 : 0;
											}

											// List.remove(Object) drops one matching entry and
											// reports whether it found one, so the stamp-in
											// animation and savingPointProcess(2) run once per
											// queued entry, on the first sealed slot reached,
											// which with the backward walk is the highest sealed
											// index.
											if (EnterpriseUtil.stampCodeUpdated.remove(code)) {
												imageViewSeal.setInAnimation(context, R.anim.stamp_in);
												EBookMainTop.savingPointProcess(2);
											}
											imageViewSeal.setDisplayedChild(index);
										}
									}
									else {
										/* 要らない. */
										layoutStampFrame.setVisibility(View.GONE);
									}
								}
							}

							// is_enable "1" enables the my-coupon button and disables stamp
							// registration; any other value does the reverse.
							boolean enableStampCoupon = jsonObject.getString("is_enable").equals("1");

							String nowString = EBookUtil.getCurrentDateTimeString();
							String couponStartDate = jsonObject.getString("start_date").replace('/', '-');
							if (couponStartDate.compareTo(nowString) < 0) {
								jsonObject.getString("end_date").replace('/', '-').compareTo(nowString);
							}

							View layoutStampRegistration = layoutCouponDetail.findViewById(R.id.layoutStampRegistration);
							layoutStampRegistration.setEnabled(!enableStampCoupon);

							String endDate = jsonObject.getString("end_date");
							String infinity = jsonObject.getString("infinity");
							// Both date views show the same text: the fixed no-expiry message when
							// infinity is "1", otherwise end_date as received.
							if (infinity.equals("1")) {
								String message = "有効期間なし";
								TextView textViewDate = (TextView) layoutCouponDetail.findViewById(R.id.textViewDate1);
								textViewDate.setText(message);
								textViewDate = (TextView) layoutCouponDetail.findViewById(R.id.textViewDate2);
								textViewDate.setText(message);
							} else {
								TextView textViewDate = (TextView) layoutCouponDetail.findViewById(R.id.textViewDate1);
								textViewDate.setText(endDate);
								textViewDate = (TextView) layoutCouponDetail.findViewById(R.id.textViewDate2);
								textViewDate.setText(endDate);
							}

							String benefit = jsonObject.getString("stamp_benefit");
							TextView textViewCouponBenefit = (TextView) layoutCouponDetail.findViewById(R.id.textViewCouponBenefit);
							textViewCouponBenefit.setText(benefit);
							String careful = jsonObject.getString("stamp_careful");
							TextView textViewCareful = (TextView) layoutCouponDetail.findViewById(R.id.textViewCareful);
							textViewCareful.setText(careful);

							View buttonMyCoupon = layoutCouponDetail.findViewById(R.id.buttonMyCoupon);
							buttonMyCoupon.setEnabled(enableStampCoupon);

							layoutStampRegistration.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// On API 23 and later a denied camera permission is requested
									// with code 7001 and the reader is not started here; otherwise
									// the QR reader starts at once.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
											&& context.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
										/* カメラの権限を要求. */
										context.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 7001);
									} else {
										context.startQrCodeReadActivity();
									}
								}
							});
							buttonMyCoupon.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									context.showUseStampCouponConfirmDialog();
								}
							});
						}
						else if (type == DATA_TYPE.stamp_date_label) {
							// A history row showing stamp_history_date and stamp_history_label.
							inflater.inflate(R.layout.lay_stamp_date_label, lay);

							ViewGroup layoutDateLabel = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

							String date = jsonObject.getString("stamp_history_date");
							TextView textViewStampHistoryDate = (TextView) layoutDateLabel.findViewById(R.id.textViewDate);
							textViewStampHistoryDate.setText(date);
							String label = jsonObject.getString("stamp_history_label");
							TextView textViewStampHistoryLabel = (TextView) layoutDateLabel.findViewById(R.id.textViewLabel);
							textViewStampHistoryLabel.setText(label);
						}
						else if (type == DATA_TYPE.stamp_my_coupon) {
							inflater.inflate(R.layout.lay_stamp_my_coupon, lay);

							ViewGroup layoutMyCoupon = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

							// Same expiry text rule as the stamp_coupon card; the use button opens
							// the shared stamp coupon confirm dialog.
							String infinity = jsonObject.getString("infinity");
							if (infinity.equals("1")) {
								String message = "有効期間なし";
								TextView textViewExpDate = (TextView) layoutMyCoupon.findViewById(R.id.textViewExpDate);
								textViewExpDate.setText(message);
							} else {
								String message = jsonObject.getString("start_date") + " ~ " + jsonObject.getString("end_date");
								TextView textViewExpDate = (TextView) layoutMyCoupon.findViewById(R.id.textViewExpDate);
								textViewExpDate.setText(message);
							}

							layoutMyCoupon.findViewById(R.id.buttonUse).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									context.showUseStampCouponConfirmDialog();
								}
							});
						}
						else if (type == DATA_TYPE.qna_content) {
							inflater.inflate(R.layout.lay_qna_content, lay);

							ViewGroup layoutContent = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

							// is_open "0" and "1" both show the waiting label in blue and "2" the
							// answered label in red; any other value throws
							// IllegalArgumentException, which the JSON catch does not handle.
							int index = -1;
							String is_open = jsonObject.getString("is_open");
							switch (is_open) {
								case "0": index = 0; break;
								case "1": index = 1; break;
								case "2": index = 2; break;
							}
							String statusString = null;
							int   statusColor  = Color.TRANSPARENT;
							switch (index) {
								case 0: /* now waiting. */
								case 1:
									statusString = context.getString(R.string.qna_waiting);
									statusColor  = Color.BLUE;
									break;

								case 2: /* answer ok. */
									statusString = context.getString(R.string.qna_answer);
									statusColor  = Color.RED;
									break;

								default:
									throw new IllegalArgumentException();
							}
							TextView textViewWaitAnswer = (TextView) layoutContent.findViewById(R.id.textViewWaitAnswer);
							textViewWaitAnswer.setText(statusString);
							layoutContent.findViewById(R.id.textViewWaitAnswer).setBackgroundColor(statusColor);

							String title = jsonObject.getString("b_title");
							TextView textViewTitle = (TextView) layoutContent.findViewById(R.id.textViewTitle);
							textViewTitle.setText(title);

							String content = jsonObject.getString("b_content");
							TextView textViewContent = (TextView) layoutContent.findViewById(R.id.textViewContent);
							textViewContent.setText(content);

							String date = jsonObject.getString("date");
							TextView textViewDate = (TextView) layoutContent.findViewById(R.id.textViewDate);
							textViewDate.setText(date);

							// isNull is true for an absent or JSON-null answer, and either hides
							// the answer block.
							if (jsonObject.isNull("answer")) {
								layoutContent.findViewById(R.id.layoutAnswer).setVisibility(View.GONE);
							} else {
								String answer = jsonObject.getString("answer");
								TextView textViewAnswer = (TextView) layoutContent.findViewById(R.id.textViewAnswer);
								textViewAnswer.setText(answer);
							}

							final String questionIdx = jsonObject.getString("idx");
							// A long press offers to delete this question by its idx.
							layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									context.showDeleteQuestionConfirmDialog(questionIdx);
									return true;
								}
							});
						}
					} catch (JSONException e) {
						EBookUtil.LogE(TAG,"error " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Coordinates of the most recent address_xy item, read by each map's ready callback.
	 */
	private static double mLat;
	private static double mLongi;

	/* 画像セットのレイアウトを作成. */
	public static LinearLayout getImgSetFirstParLay(DataBase data
										 		  , LayoutInflater inflater
										 		  , Context context){
		// Sizes an image against half the viewer width minus mImgSetGap: wider images are scaled
		// down to it, images narrower than 65% of it are drawn at that 65%, others keep their
		// size, and padding is added around each case. An image that fails to load hits the catch
		// and leaves the view as inflated, but the label is still set.
		ImgFirstSet imgS = (ImgFirstSet) data;
		LinearLayout imgSetLay = (LinearLayout) inflater
				.inflate(R.layout.lay_img_set_first, null);
		try{
			ViewGroup imgParLay = (ViewGroup) imgSetLay.getChildAt(0);
			ImageView imgS1View = (ImageView) imgParLay.getChildAt(0);
			Bitmap imgBit = getImageBitmap(context, imgS.getData());

			float maxRate = 0.65f;
			// With a 720-pixel viewer and a gap of 30 the target is 330, so maxWidth is 330 and
			// minWidth 214 (0.65 * 330 = 214.5, truncated).
			float targetWidth = (EPubDataViewer.getWidth() / 2);
			targetWidth -= mImgSetGap;
			int maxWidth  = (int)targetWidth;
			int minWidth  = (int)(maxRate * targetWidth);

			EBookUtil.LogI(TAG, new StringBuilder().append("drawEnterpriseChild bit width ").append(imgBit.getWidth()).append(" max width ").append(maxWidth).toString());
			int paddingLeft   = mImgSetPadding;
			int paddingTop    = mImgSetPadding;
			int paddingRight  = mImgSetPadding;
			int paddingBottom = mImgSetPadding;

			boolean isBitSlim = (maxWidth < imgBit.getWidth());

			if (isBitSlim) {
				/* width shrink. */
				float ratio = (float) (maxWidth) / imgBit.getWidth();
				int targetHeight = (int) (ratio * imgBit.getHeight());
				Bitmap resizeBit = Bitmap.createScaledBitmap(imgBit, maxWidth, targetHeight, true);
				imgBit.recycle();

				maxWidth  += (paddingLeft + paddingRight);
				targetHeight += (paddingBottom + paddingBottom);

				imgS1View.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, targetHeight));
				imgS1View.setScaleType(ScaleType.FIT_XY);
				imgS1View.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				imgS1View.setImageBitmap(resizeBit);
			} else {
				/* stretch width. */
				boolean isBitStretching = (minWidth) > imgBit.getWidth();
				if (!isBitStretching) {
					// Between minWidth and maxWidth the view is the bitmap's own size plus
					// padding, e.g. 250x200 becomes 260x210.
					imgS1View.setLayoutParams(new LinearLayout.LayoutParams(imgBit.getWidth() + (paddingLeft + paddingRight), imgBit.getHeight() + (paddingTop + paddingBottom)));
					imgS1View.setScaleType(ScaleType.FIT_XY);
					imgS1View.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
					imgS1View.setImageBitmap(imgBit);
				} else {
					float ratio = (float) (minWidth) / imgBit.getWidth();
					int targetHeight = (int) (ratio * imgBit.getHeight());

					minWidth  += (paddingLeft + paddingRight);
					targetHeight += (paddingBottom + paddingBottom);

					imgS1View.setLayoutParams(new LinearLayout.LayoutParams(minWidth, targetHeight));
					imgS1View.setScaleType(ScaleType.FIT_XY);
					imgS1View.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
					imgS1View.setImageBitmap(imgBit);
				}
			}

		}catch(Exception e){
			EBookUtil.LogE(TAG, "error drawEnterpriseChild img set " + e.getMessage());
		}

		TextView labA = (TextView) imgSetLay.getChildAt(1);
		labA.setText(imgS.getImgLabel());

		return imgSetLay;
	}


	/**
	 * Appends a drawable resource stretched to exactly the size of lay's parent, read now, so it
	 * is 0x0 before layout. lay's parent must be a ScrollView; any failure, including that cast,
	 * adds nothing and reports nothing.
	 */
	public static void drawEnterpriseChildTemp(EBookMainTop context
											 , LayoutInflater inflater
											 , LinearLayout lay
											 , int tempId){

		try{
			LinearLayout.LayoutParams lap;
			ScrollView parentView = (ScrollView) lay.getParent();
			int viewWidth  = parentView.getWidth();
			int viewHeight = parentView.getHeight();
			LinearLayout imgParLay = (LinearLayout) inflater.inflate(R.layout.lay_single_img, null);
			ImageView imgView = (ImageView) imgParLay.getChildAt(0);
			lap = new LinearLayout.LayoutParams(viewWidth, viewHeight);

			imgView.setLayoutParams(lap);
			imgView.setScaleType(ScaleType.FIT_XY);

			Bitmap bit = BitmapFactory.decodeResource(
					context.getResources(), tempId);
			imgView.setImageBitmap(bit);

			lay.addView(imgParLay);
		}catch(Exception e){

		}
	}

	/**
	 * Maps an image name to a file under the app's private enterimages directory, creating that
	 * directory when it does not exist; url is used as the file name, not fetched.
	 */
	public static File getImgFile(Context context, String url){
		File resultFile  = null;
		String dirPath = context.getFilesDir().getAbsolutePath() + "/enterimages";
		File imgDir = new File(dirPath);
		if(!imgDir.exists()) imgDir.mkdir(); /* 初回時. 一応ここでも作成. */
		String filePath = url;
		resultFile = new File(imgDir, filePath);

		return resultFile;
	}

	/**
	 * Deletes the cached file for url when it exists; the result of delete is not checked.
	 */
	public static void delImgFile(Context context, String url){
		File f = getImgFile(context, url);
		if(f.exists()){
			EBookUtil.LogI(TAG, "delImgFile " + url);
			f.delete();
		}
	}

	public static Bitmap getImageBitmap(Context context, String url){
		// A null or empty url returns null without touching the cache or the network.
		if(TextUtils.isEmpty(url)) return null;
		Bitmap bitmap = null;
		try{
			// A missing file throws inside the try and is only logged, leaving bitmap null so the
			// network path below runs.
			File f = getImgFile(context, url);
			InputStream is = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
			is.close();
		}catch (Exception e) {
			EBookUtil.LogE(TAG, "error getCoverImage() " + e.getMessage());
		}
		// On a cache miss or decode failure, the image is fetched over the network on this thread.
		// A null result from that fetch is returned as null.
		if(bitmap == null){
			EBookAddData addData = EBookAddData.getIns();
			bitmap = EBookUtil.getBitmapResponseFromThread(addData.getUrlImage(url), addData.getParamImage(), null,true);
			// Only network results have alpha turned off; decodes from the cache keep what the
			// decoder reports.
			if(bitmap != null) bitmap.setHasAlpha(false);
		}
		return bitmap;
	}

	/**
	 * Returns the text after the last slash, or the whole path when there is none, since
	 * lastIndexOf gives -1 and substring(0) follows: "a/b/c.png" gives "c.png". A null path ends
	 * in the catch and returns "".
	 */
	public static String getOnlyFileName(String path){
		String fName = "";
		try{
			int pIn = path.lastIndexOf("/");
			fName = path.substring(pIn + 1);
		}catch(Exception e){
			return "";
		}
		return fName;
	}

	/**
	 * Detaches the drawable's callback and clears the image so the view stops referring to it,
	 * then flushes the resources' layout cache and the view's drawing cache; a view without a
	 * drawable is left as it is.
	 */
	private static void stripImageView(ImageView iv) {
		if (iv == null || iv.getDrawable() == null)
			return;
		iv.getDrawable().setCallback(null);
		iv.setImageDrawable(null);
		iv.getResources().flushLayoutCache();
		iv.destroyDrawingCache();
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable before stripping the view, so that bitmap must
	 * not be drawn anywhere afterward; other drawable kinds are only stripped.
	 */
	public static void recycleImgs(ImageView imgV){
		Drawable bg = imgV.getDrawable();
		if (bg instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) bg;
			android.graphics.Bitmap bitmap = bmpDrawable.getBitmap();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				EBookUtil.LogI(TAG, new StringBuilder().append("bitmap recycle ").toString());
			}
		}
		stripImageView(imgV);
	}

	/**
	 * Depth-first over lay's descendants: nested groups are walked, ImageViews recycled, other
	 * views left alone. The child count is read once, so children must not be added or removed
	 * during the walk.
	 */
	public static void recycleImgChild(ViewGroup lay){
		final int count = lay.getChildCount();
		View child;
		for(int i = 0; i < count; i++){
			child = lay.getChildAt(i);
			if(child instanceof ViewGroup){
				recycleImgChild((ViewGroup) child);
			}else if(child instanceof ImageView){
				recycleImgs((ImageView) child);
			}
		}
	}

	/* asyncTask params(for photogalleryActivity). */
	public static List<PhotogalleryListElement> photogalleryList;
	/**
	 * One gallery image: the bitmap, null until its download callback runs, the image_url text as
	 * text0 and the image_url2 text as text1.
	 */
	public static class PhotogalleryListElement {
		public Bitmap bitmap;
		public String text0;
		public String text1;
	}

	/**
	 * Set outside this class before a reser2_0and1 build; compared with the calendar array entries
	 * and with the first ten characters of each booking's start.
	 */
	public static String selectedReser2_0CalendarDateString; /* 選択された日付. */

	/**
	 * Set when the centred coupon is tapped and used by setCurrentItem on the next coupon1_0
	 * build; it is a coupon index, not a pager item.
	 */
	private static int coupon1ViewPagerSelectedIndex = 0; /* 選択されたクーポンindex. */


	/**
	 * Optional custom stamp image passed to each new StampTheme; null keeps the sticker's own
	 * stamp drawables.
	 */
	public static Bitmap bitmapStampCustom;

	public static StampTheme stampTheme;

	/**
	 * Codes whose seal should animate on the next stamp_coupon_detail build; each entry is
	 * consumed once by remove there.
	 */
	public static List<String> stampCodeUpdated = new ArrayList<>();


	/**
	 * Searches EBookData's enterprise list from the end and removes the first single_img or
	 * img_set_first item found whose data equals url; other types are skipped, and the loop stops
	 * after one removal. A null url throws at the first image item and is only logged.
	 */
	public static void removeImgFile(String url){
		try{
			ArrayList<DataBase> list = EBookData.getIns().getEnterDataList();
			if (list != null) {
				DataBase db;
				DATA_TYPE type;
				boolean isBreak = false;

				for (int i = list.size() - 1; -1 < i; --i) {
					db = list.get(i);
					type = db.getType();
					if (type == DATA_TYPE.single_img) {
						if (url.equals(db.getData())) {
							list.remove(i);
							isBreak = true;
						}
					} else if (type == DATA_TYPE.img_set_first) {
						ImgFirstSet img = (ImgFirstSet) db;
						if (url.equals(img.getData())) {
							list.remove(i);
							isBreak = true;
						}
					} else {
						/* ignore. */
						continue;
					}

					if (isBreak) {
						break;
					}
				}
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "removeImgFile " + e.getMessage());
		}
	}

	public static void getMenuList(EBookMainTop context, ArrayList<DataBase> list){
		if(list == null) return;

		final int count = list.size();
		if(count < 1) return;

		// Writes the item count as Status_size and each single_name item's text under menu_list_
		// plus its list position, so other types leave gaps: [single_name, data, single_name]
		// stores menu_list_0 and menu_list_2 with Status_size 3. commit runs only after a
		// single_name item, so nothing is saved when there is none.
		prefs = context.getSharedPreferences("pref", context.MODE_PRIVATE);
		editor = prefs.edit();

		editor.putInt("Status_size", count);
		for(int i = 0; i < count; i++){
			DataBase data = list.get(i);
			DATA_TYPE type = data.getType();

			if(type == DATA_TYPE.single_name){
				editor.putString("menu_list_" + i, data.getData());
				editor.commit();
			}
		}
	}
	/* getMenuList() END */

	public static class StampTheme {

		/* boolean index. */
		public static final int INDEX_BOOLEAN_SHOW_STAMP_NUMBER_FIRST              = 0;
		/**
		 * Positions in the displayRule array returned by applyAboutStampCouponDetail and read by
		 * the stamp loop in drawEnterpriseChild.
		 */
		public static final int INDEX_BOOLEAN_SHOW_STAMP_NUMBER_MIDDLE             = 1;
		public static final int INDEX_BOOLEAN_SHOW_STAMP_NUMBER_LAST               = 2;
		public static final int INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_FIRST        = 3;
		public static final int INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_LAST         = 4;
		public static final int INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_FIRST       = 5;
		public static final int INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_LAST        = 6;

		private Locale locale;
		private Context context;
		private String defPackage;
		/**
		 * Holds the one layout theme chosen by the constructor; applyAboutStampCouponDetail
		 * delegates to it.
		 */
		private ThemeLayout[] themeLayouts = new ThemeLayout[1];

		/**
		 *
		 * @param context1
		 * @param template
		 * @param sticker
		 * @param language
		 * @param stampCustom null if drawable is not defined.
		 */
		public StampTheme(Context context1, String template, String sticker, String language, Bitmap stampCustom) {
			// The language name picks the locale for every resource lookup. An unknown language,
			// template or sticker throws IllegalArgumentException, which the JSONException catch
			// in drawEnterpriseChild does not handle.
			context = context1;

			switch (language) {
				case "korea":    locale = Locale.KOREAN;   break;
				case "japan":   locale = Locale.JAPANESE; break;
				case "china":   locale = Locale.CHINESE;  break;
				case "english": locale = Locale.ENGLISH;  break;
				default:
					throw new IllegalArgumentException(language);
			}
			defPackage = context.getPackageName();

			// The custom bitmap is wrapped with Resources created for the chosen locale; null
			// stays null so the theme keeps its own stamp drawables.
			Drawable drawableStampCustom = stampCustom == null ? null : new BitmapDrawable(EBookUtil.createNewResources(context, locale), stampCustom);

			EBookUtil.createNewDefaultResources(context);
			// All four known templates use the same layout class, which branches on the template
			// name itself.
			switch (template) {
				case "original":      themeLayouts[0] = new lay_stamp_coupon_detail(this, template, sticker, drawableStampCustom); break;
				case "bg_template2":  themeLayouts[0] = new lay_stamp_coupon_detail(this, template, sticker, drawableStampCustom); break;
				case "bg_template3":  themeLayouts[0] = new lay_stamp_coupon_detail(this, template, sticker, drawableStampCustom); break;
				case "bg_template4":  themeLayouts[0] = new lay_stamp_coupon_detail(this, template, sticker, drawableStampCustom); break;
				default:
					throw new IllegalArgumentException(template);
			}
		}

		public Object[] applyAboutStampCouponDetail(ViewGroup layoutCouponDetail) {
			return themeLayouts[0].apply(layoutCouponDetail);
		}

		/**
		 * Looks up an id by name and type in this app's package through Resources created for the
		 * theme locale; getIdentifier returns 0 when no such resource exists.
		 */
		public final int getResId(String name, String defType) {
			return EBookUtil.createNewResources(context, locale).getIdentifier(name, defType, defPackage);
		}

		/* inner class. */
		private static class lay_stamp_coupon_detail extends ThemeLayout {

			/* common. */
			private int color_stamp_background                   = R.color.stamp_background;
			/**
			 * Defaults from R, overwritten by the constructor with ids looked up for the chosen
			 * locale, template and sticker. For drawable_bg_stamp, drawable_stamp_get,
			 * drawable_img_qr, drawable_img_tit and drawable_bg_bottom a value of 0 makes apply
			 * hide that part.
			 */
			private int drawable_bg_top                          = R.drawable.bg_top;
			private int drawable_bg_stamp                        = R.drawable.bg_stamp_vol04;
			private int color_stamp_contents_box_background      = R.color.stamp_contents_box_background;
			private int drawable_bg_num                          = R.drawable.bg_num;
			private int drawable_bg_num_done                     = R.drawable.bg_num_done;
			private int color_stamp_number_text                  = R.color.stamp_number_text;
			private int string_stamp_done                        = R.string.stamp_done;
			private int drawable_stamp1                          = R.drawable.stamp1;
			private int drawable_stamp2                          = R.drawable.stamp2;
			private int drawable_bg_qr_butt                      = R.drawable.bg_qr_butt;
			private int drawable_stamp_get                       = R.drawable.stamp_get;
			private int string_stamp_get                         = R.string.stamp_get;
			private int drawable_btn_butt_qr                     = R.drawable.btn_butt_qr;
			private int drawable_img_qr                          = R.drawable.img_qr_vol04;
			private int string_stamp_qr_code_read                = R.string.stamp_qr_code_read;
			private int drawable_tit_01                          = R.drawable.tit_01;
			private int drawable_img_tit                         = R.drawable.img_tit_vol04;
			private int string_stamp_title1                      = R.string.stamp_title1;
			private int color_stamp_title123_text                = R.color.stamp_title123_text;
			private int string_stamp_date1_title                 = R.string.stamp_date1_title;
			private int string_stamp_until                       = R.string.stamp_until;
			private int string_stamp_date2_title                 = R.string.stamp_date2_title;
			private int drawable_bg_normal                       = R.drawable.bg_normal;
			private int drawable_tit_02                          = R.drawable.tit_02;
			private int string_stamp_title2                      = R.string.stamp_title2;
			private int drawable_btn_butt_use                    = R.drawable.btn_butt_use;
			private int string_stamp_use                         = R.string.stamp_use;
			private int drawable_tit_03                          = R.drawable.tit_03;
			private int string_stamp_title3                      = R.string.stamp_title3;
			private int drawable_bg_bottom                       = R.drawable.bg_bottom;

			/**
			 * Only bg_template4 sets this true, which shows the text titles in the three title
			 * bars.
			 */
			private boolean needTitle123String;
			private Drawable drawableStampCustom;
			/**
			 * Per-sticker flags returned by apply, read through the StampTheme INDEX constants.
			 */
			private Object[] displayRule;


			public lay_stamp_coupon_detail(StampTheme theme, String template, String sticker, Drawable drawableStampCustom) {
				super(theme, template, sticker, drawableStampCustom);

				// String ids are resolved the same way for every template; only drawables and
				// colours vary below.
				string_stamp_done                = theme.getResId("stamp_done", "string");

				string_stamp_get                 = theme.getResId("stamp_get", "string");
				string_stamp_title1              = theme.getResId("stamp_title1", "string");
				string_stamp_date1_title         = theme.getResId("stamp_date1_title", "string");
				string_stamp_until               = theme.getResId("stamp_until", "string");
				string_stamp_date2_title         = theme.getResId("stamp_date2_title", "string");
				string_stamp_title2              = theme.getResId("stamp_title2", "string");
				string_stamp_use                 = theme.getResId("stamp_use", "string");
				string_stamp_title3              = theme.getResId("stamp_title3", "string");

				// original, bg_template2 and bg_template3 hide the stamp background strips, the QR
				// image and the title image; bg_template4 shows those and hides the get-stamp
				// block and the bottom strip.
				switch (template) {
					case "original":
						/* background. */
						color_stamp_background                   = theme.getResId("stamp_background", "color");
						drawable_bg_top                          = theme.getResId("bg_top", "drawable");
						drawable_bg_stamp                        = 0;
						color_stamp_contents_box_background      = theme.getResId("stamp_contents_box_background", "color");
						drawable_bg_qr_butt                      = theme.getResId("bg_qr_butt", "drawable");
						drawable_stamp_get                       = theme.getResId("stamp_get", "drawable");
						drawable_btn_butt_qr                     = theme.getResId("btn_butt_qr", "drawable");
						drawable_img_qr                          = 0;
						string_stamp_qr_code_read                = theme.getResId("stamp_qr_code_read", "string");
						drawable_tit_01                          = theme.getResId("tit_01", "drawable");
						drawable_img_tit                         = 0;
						needTitle123String                       = false;
						color_stamp_title123_text                = theme.getResId("stamp_title123_text", "color");
						drawable_bg_normal                       = theme.getResId("bg_normal", "drawable");
						drawable_tit_02                          = theme.getResId("tit_02", "drawable");
						drawable_btn_butt_use                    = theme.getResId("btn_butt_use", "drawable");
						drawable_tit_03                          = theme.getResId("tit_03", "drawable");
						drawable_bg_bottom                       = theme.getResId("bg_bottom", "drawable");

						break;

					case "bg_template2":
						/* background. */
						color_stamp_background                   = theme.getResId("stamp_background_vol02", "color");
						drawable_bg_top                          = theme.getResId("bg_top_vol02", "drawable");
						drawable_bg_stamp                        = 0;
						color_stamp_contents_box_background      = theme.getResId("stamp_contents_box_background_vol02", "color");
						drawable_bg_qr_butt                      = theme.getResId("bg_qr_butt_vol02", "drawable");
						drawable_stamp_get                       = theme.getResId("stamp_get_vol02", "drawable");
						drawable_btn_butt_qr                     = theme.getResId("btn_butt_qr_vol02", "drawable");
						drawable_img_qr                          = 0;
						string_stamp_qr_code_read                = theme.getResId("stamp_qr_code_read_vol02", "string");
						drawable_tit_01                          = theme.getResId("tit_01_vol02", "drawable");
						drawable_img_tit                         = 0;
						needTitle123String                       = false;
						color_stamp_title123_text                = theme.getResId("stamp_title123_text_vol02", "color");
						drawable_bg_normal                       = theme.getResId("bg_normal_vol02", "drawable");
						drawable_tit_02                          = theme.getResId("tit_02_vol02", "drawable");
						drawable_btn_butt_use                    = theme.getResId("btn_butt_use_vol02", "drawable");
						drawable_tit_03                          = theme.getResId("tit_03_vol02", "drawable");
						drawable_bg_bottom                       = theme.getResId("bg_bottom_vol02", "drawable");

						break;

					case "bg_template3":
						/* background. */
						color_stamp_background                   = theme.getResId("stamp_background_vol03", "color");
						drawable_bg_top                          = theme.getResId("bg_top_vol03", "drawable");
						drawable_bg_stamp                        = 0;
						color_stamp_contents_box_background      = theme.getResId("stamp_contents_box_background_vol03", "color");
						drawable_bg_qr_butt                      = theme.getResId("bg_qr_butt_vol03", "drawable");
						drawable_stamp_get                       = theme.getResId("stamp_get_vol03", "drawable");
						drawable_btn_butt_qr                     = theme.getResId("btn_butt_qr_vol03", "drawable");
						drawable_img_qr                          = 0;
						string_stamp_qr_code_read                = theme.getResId("stamp_qr_code_read_vol03", "string");
						drawable_tit_01                          = theme.getResId("tit_01_vol03", "drawable");
						drawable_img_tit                         = 0;
						needTitle123String                       = false;
						color_stamp_title123_text                = theme.getResId("stamp_title123_text_vol03", "color");
						drawable_bg_normal                       = theme.getResId("bg_normal_vol03", "drawable");
						drawable_tit_02                          = theme.getResId("tit_02_vol03", "drawable");
						drawable_btn_butt_use                    = theme.getResId("btn_butt_use_vol03", "drawable");
						drawable_tit_03                          = theme.getResId("tit_03_vol03", "drawable");
						drawable_bg_bottom                       = theme.getResId("bg_bottom_vol03", "drawable");

						break;

					case "bg_template4":
						/* background. */
						color_stamp_background                   = theme.getResId("stamp_background_vol04", "color");
						drawable_bg_top                          = theme.getResId("bg_top_vol04", "drawable");
						drawable_bg_stamp                        = theme.getResId("bg_stamp_vol04", "drawable");
						color_stamp_contents_box_background      = theme.getResId("stamp_contents_box_background_vol04", "color");
						drawable_bg_qr_butt                      = theme.getResId("bg_qr_butt_vol04", "drawable");
						drawable_stamp_get                       = 0;
						drawable_btn_butt_qr                     = theme.getResId("btn_butt_qr_vol04", "drawable");
						drawable_img_qr                          = theme.getResId("img_qr_vol04", "drawable");
						string_stamp_qr_code_read                = theme.getResId("stamp_qr_code_read_vol04", "string");
						drawable_tit_01                          = theme.getResId("tit_01_vol04", "drawable");
						drawable_img_tit                         = theme.getResId("img_tit_vol04", "drawable");
						needTitle123String                       = true;
						color_stamp_title123_text                = theme.getResId("stamp_title123_text_vol04", "color");
						drawable_bg_normal                       = theme.getResId("bg_normal_vol04", "drawable");
						drawable_tit_02                          = theme.getResId("tit_02_vol04", "drawable");
						drawable_btn_butt_use                    = theme.getResId("btn_butt_use_vol04", "drawable");
						drawable_tit_03                          = theme.getResId("tit_03_vol04", "drawable");
						drawable_bg_bottom                       = 0;

						break;

					default:
						throw new IllegalArgumentException(template);
				}

				// A stamp_custom sticker takes the number and stamp drawables of the sticker
				// matching its template; the custom bitmap itself replaces the stamp faces in
				// apply.
				if (sticker.equals("stamp_custom")) {
					switch (template) {
						case "original":      sticker = "original"; break;
						case "bg_template2":  sticker = "stamp_template2"; break;
						case "bg_template3":  sticker = "stamp_template3"; break;
						case "bg_template4":  sticker = "stamp_template4"; break;
						default:
							throw new IllegalArgumentException(template);
					}
				}

				switch (sticker) {
					case "original":
						/* stamp sticker. */
						drawable_bg_num                          = theme.getResId("bg_num", "drawable");
						drawable_bg_num_done                     = theme.getResId("bg_num_done", "drawable");
						color_stamp_number_text                  = theme.getResId("stamp_number_text", "color");
						drawable_stamp1                          = theme.getResId("stamp1", "drawable");
						drawable_stamp2                          = theme.getResId("stamp2", "drawable");

						// In INDEX order: numbers only on middle slots, back image changes on the
						// first and last slots, seal images never change.
						displayRule = new Object[]{false, true, false, true, true, false, false, false};
						break;

					case "stamp_template2":
						/* stamp sticker. */
						drawable_bg_num                          = theme.getResId("bg_num_vol02", "drawable");
						drawable_bg_num_done                     = theme.getResId("bg_num_done_vol02", "drawable");
						color_stamp_number_text                  = theme.getResId("stamp_number_text_vol02", "color");
						drawable_stamp1                          = theme.getResId("stamp1_vol02", "drawable");
						drawable_stamp2                          = theme.getResId("stamp2_vol02", "drawable");

						// Numbers on every slot, back image changes on the last slot only, seal
						// image changes on the first slot.
						displayRule = new Object[]{true, true, true, false, true, true, false, false};
						break;

					case "stamp_template3":
						/* stamp sticker. */
						drawable_bg_num                          = theme.getResId("bg_num_vol03", "drawable");
						drawable_bg_num_done                     = theme.getResId("bg_num_done_vol03", "drawable");
						color_stamp_number_text                  = theme.getResId("stamp_number_text_vol03", "color");
						drawable_stamp1                          = theme.getResId("stamp1_vol03", "drawable");
						drawable_stamp2                          = theme.getResId("stamp2_vol03", "drawable");

						// Numbers on every slot, back image changes on the last slot only, seal
						// images never change.
						displayRule = new Object[]{true, true, true, false, true, false, false, false};
						break;

					case "stamp_template4":
						/* stamp sticker. */
						drawable_bg_num                          = theme.getResId("bg_num_vol04", "drawable");
						drawable_bg_num_done                     = theme.getResId("bg_num_done_vol04", "drawable");
						color_stamp_number_text                  = theme.getResId("stamp_number_text_vol04", "color");
						drawable_stamp1                          = theme.getResId("stamp1_vol04", "drawable");
						drawable_stamp2                          = theme.getResId("stamp2_vol04", "drawable");

						// Numbers on first and middle slots but not the last, back image changes
						// on the last slot, seal images never change.
						displayRule = new Object[]{true, true, false, false, true, false, false, true};
						break;

					default:
						throw new IllegalArgumentException(sticker);
				}

				// Kept for apply; when non-null it replaces both stamp faces in every slot.
				this.drawableStampCustom = drawableStampCustom;
			}

			@Override
			public Object[] apply(ViewGroup layoutCouponDetail) {

				// Paired with createNewDefaultResources at the end of apply; all styling below
				// happens between the two calls.
				EBookUtil.createNewResources(layoutCouponDetail.getContext(), getLocale());

				// Scratch references for walking nested children: groups[0] is a section, and the
				// deeper slots hold its rows, slots and slot parts.
				ViewGroup[] groups = new ViewGroup[5];

				/* background. */
				layoutCouponDetail.setBackgroundResource(color_stamp_background);
				layoutCouponDetail.getChildAt(0).setBackgroundResource(drawable_bg_top);
				// Children 1 and 3 are the image strips around the stamp box at child 2; when a
				// strip image exists the box's top and bottom margins are set to 0.
				if (drawable_bg_stamp == 0) {
					layoutCouponDetail.getChildAt(1).setVisibility(View.GONE);
					layoutCouponDetail.getChildAt(3).setVisibility(View.GONE);
				} else {
					layoutCouponDetail.getChildAt(1).setVisibility(View.VISIBLE);
					((ImageView)layoutCouponDetail.getChildAt(1)).setImageResource(drawable_bg_stamp);
					{
						ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutCouponDetail.getChildAt(2).getLayoutParams();
						final int gap = 0;
						marginLayoutParams.topMargin    = gap;
						marginLayoutParams.bottomMargin = gap;
						layoutCouponDetail.getChildAt(2).setLayoutParams(marginLayoutParams);
					}
					layoutCouponDetail.getChildAt(3).setVisibility(View.VISIBLE);
					((ImageView)layoutCouponDetail.getChildAt(3)).setImageResource(drawable_bg_stamp);
				}
				groups[0] = (ViewGroup) layoutCouponDetail.getChildAt(2);
				groups[0].setBackgroundResource(color_stamp_contents_box_background);
				// For each slot: the first child of groups[3] holds the number backgrounds, its
				// second child the number and done texts, and the second child of groups[2] the
				// two stamp faces, matching the indexes the stamp loop uses.
				for (int dotIndex = 0, countOfDot = groups[0].getChildCount(); dotIndex < countOfDot; ++dotIndex) {
					groups[1] = (ViewGroup) groups[0].getChildAt(dotIndex);
					for (int i = 0, countOfLinear = groups[1].getChildCount();i < countOfLinear; ++i) {
						groups[2] = (ViewGroup) groups[1].getChildAt(i);

						groups[3] = (ViewGroup) groups[2].getChildAt(0);
						groups[4] = (ViewGroup) groups[3].getChildAt(0);
						/* front & back sticker. */
						groups[4].getChildAt(0).setBackgroundResource(drawable_bg_num);
						groups[4].getChildAt(1).setBackgroundResource(drawable_bg_num_done);
						groups[4] = (ViewGroup) groups[3].getChildAt(1);
						/* string label. */
						((TextView)groups[4].getChildAt(0)).setTextColor(EBookUtil.getColor(layoutCouponDetail.getContext(), color_stamp_number_text));

						/* stamp for current. */
						((TextView)groups[4].getChildAt(1)).setText(string_stamp_done);
						((TextView)groups[4].getChildAt(1)).setTextColor(EBookUtil.getColor(layoutCouponDetail.getContext(), color_stamp_number_text));

						/* stamp for done. */
						groups[3] = (ViewGroup) groups[2].getChildAt(1);
						if (drawableStampCustom == null) {
							/* front. */
							groups[3].getChildAt(0).setBackgroundResource(drawable_stamp1);
							groups[3].getChildAt(1).setBackgroundResource(drawable_stamp2);
						} else {
							/* custom. */
							final View view0 = groups[3].getChildAt(0);
							final View view1 = groups[3].getChildAt(1);

							// The custom drawable is set after layout with both faces pinned to
							// their measured sizes first, so the new background does not change
							// the slot size.
							view0.post(new Runnable() {
								@Override
								public void run() {
									view0.setLayoutParams(new FrameLayout.LayoutParams(view0.getWidth(), view0.getHeight()));
									view1.setLayoutParams(new FrameLayout.LayoutParams(view1.getWidth(), view1.getHeight()));

									view0.setBackground(drawableStampCustom);
									view1.setBackground(drawableStampCustom);
								}
							});
						}
					}
				}

				/* get & qr button. */
				groups[0] = (ViewGroup) layoutCouponDetail.getChildAt(4);
				// Child 4 is the get-stamp and QR button section; the get-stamp block and QR image
				// are hidden when their ids are 0.
				groups[0].setBackgroundResource(drawable_bg_qr_butt);
				groups[1] = (ViewGroup) groups[0].getChildAt(0);
				if (drawable_stamp_get == 0) {
					groups[1].setVisibility(View.GONE);
				} else {
					groups[1].setVisibility(View.VISIBLE);
					groups[1].getChildAt(1).setBackgroundResource(drawable_stamp_get);
					((TextView)groups[1].getChildAt(1)).setText(string_stamp_get);
				}
				groups[0].getChildAt(1).setBackgroundResource(drawable_btn_butt_qr);
				groups[1] = (ViewGroup) groups[0].getChildAt(1);
				if (drawable_img_qr == 0) {
					groups[1].getChildAt(0).setVisibility(View.GONE);
				} else {
					groups[1].getChildAt(0).setVisibility(View.VISIBLE);
					((ImageView)groups[1].getChildAt(0)).setImageResource(drawable_img_qr);
				}
				((TextView)groups[1].getChildAt(1)).setText(string_stamp_qr_code_read);

				/* title1 and dates. */
				groups[0] = (ViewGroup) layoutCouponDetail.getChildAt(5);
				// Child 5 holds title 1 and the date rows; the second child of each date row gets
				// the until text.
				groups[0].setBackgroundResource(color_stamp_contents_box_background);
				applyForTitle123Layout((ViewGroup) groups[0].getChildAt(0), drawable_tit_01, string_stamp_title1);
				((TextView)groups[0].getChildAt(1)).setText(string_stamp_date1_title);
				groups[1] = (ViewGroup) groups[0].getChildAt(2);
				((TextView)groups[1].getChildAt(1)).setText(string_stamp_until);
				((TextView)groups[0].getChildAt(3)).setText(string_stamp_date2_title);
				groups[1] = (ViewGroup) groups[0].getChildAt(4);
				((TextView)groups[1].getChildAt(1)).setText(string_stamp_until);

				// Children 6 and 8 take the bg_normal drawable; children 7 and 9 hold titles 2 and
				// 3, the first with the use button.
				layoutCouponDetail.getChildAt(6).setBackgroundResource(drawable_bg_normal);

				/* title2 and use button. */
				groups[0] = (ViewGroup) layoutCouponDetail.getChildAt(7);
				groups[0].setBackgroundResource(color_stamp_contents_box_background);
				applyForTitle123Layout((ViewGroup) groups[0].getChildAt(0), drawable_tit_02, string_stamp_title2);

				groups[0].getChildAt(2).setBackgroundResource(drawable_btn_butt_use);
				((TextView)groups[0].getChildAt(2)).setText(string_stamp_use);

				layoutCouponDetail.getChildAt(8).setBackgroundResource(drawable_bg_normal);
				groups[0] = (ViewGroup) layoutCouponDetail.getChildAt(9);
				groups[0].setBackgroundResource(color_stamp_contents_box_background);
				applyForTitle123Layout((ViewGroup) groups[0].getChildAt(0), drawable_tit_03, string_stamp_title3);
				// The bottom strip at child 10 is hidden when its id is 0.
				if (drawable_bg_bottom == 0) {
					layoutCouponDetail.getChildAt(10).setVisibility(View.GONE);
				} else {
					layoutCouponDetail.getChildAt(10).setVisibility(View.VISIBLE);
					layoutCouponDetail.getChildAt(10).setBackgroundResource(drawable_bg_bottom);
				}

				EBookUtil.createNewDefaultResources(layoutCouponDetail.getContext());
				return displayRule;
			}

			/**
			 * Sets a title bar's background, shows the title image only when one was resolved, and
			 * shows the coloured text title only when needTitle123String is set.
			 */
			private void applyForTitle123Layout(ViewGroup layoutTitle, int bg_tit, int string_title) {
				layoutTitle.setBackgroundResource(bg_tit);
				if (drawable_img_tit == 0) {
					layoutTitle.getChildAt(0).setVisibility(View.GONE);
				} else {
					layoutTitle.getChildAt(0).setVisibility(View.VISIBLE);
					((ImageView)layoutTitle.getChildAt(0)).setImageResource(drawable_img_tit);
				}
				if (needTitle123String) {
					((TextView)layoutTitle.getChildAt(1)).setText(string_title);
					((TextView)layoutTitle.getChildAt(1)).setTextColor(EBookUtil.getColor(layoutTitle.getContext(), color_stamp_title123_text));
					layoutTitle.getChildAt(1).setVisibility(View.VISIBLE);
				} else {
					layoutTitle.getChildAt(1).setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Base for layout themes: keeps the theme's locale for apply, and leaves the other
		 * constructor arguments to subclasses.
		 */
		private static abstract class ThemeLayout {
			private Locale locale;

			protected Locale getLocale() {
				return locale;
			}

			public ThemeLayout(StampTheme theme, String template, String sticker, Drawable drawableStampCustom) {
				locale = theme.locale;
			}

			public abstract Object[] apply(ViewGroup layoutCouponDetail);
		}
	}

}
