package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity
		implements EBookMenuInterface {

	public static String paramData;
	private String previewTitle;

	ArrayList<ImageView> mCheckList = null;

	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	// 100: grid view, 101: list view
	private int mViewMode = 100;

	private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
	private String mMyLibName;
	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPageDown;
	private int mTotalPageMyBook = 1;
	private int mCurPageMyBook = 1;

	private enum LAYOUT_TYPE {
		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
	}

	private enum LIB_TYPE {
		LIB_DEFAULT, LIB_LIGHT, LIB_MY
	}

	private View.OnClickListener mMyLibListener;
	private EBookDialogMoveList mDialogMoveList;
	public boolean ranOnActivityResult;
	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

	TextView mTxtMyLibTitle;

	/**
	 * Redraws the grid of the current personal library on the given page. Layout is hidden while
	 * cells are filled and shown again at the end.
	 */
	void drawMyBooks(int tartgetPage) {
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		mLibType = LIB_TYPE.LIB_MY;

		// The old covers are released according to the previous mode before the mode is forced
		// back to grid, so the right recycler runs exactly once.
		if (mViewMode == 101) recycleListCover();
		else if (mViewMode == 100) recycleCover();
		else recycleMovie();

		mViewMode = 100;

		mTxtMyLibTitle.setText(mMyLibName);
		// Selections from the previous page are dropped because their views are about to be reused
		// for other books.
		mCheckList.clear();

		ImageView imgView;
		FrameLayout fLayout;
		TextView txtName;
		LinearLayout linearLayGrid;
		LinearLayout linearLayRow;

		int gridLen = mLinearLayLibrary.getChildCount();

		ArrayList<EBookMyLib> list = EBookDBManager
				.getInstance(EBookMainTop.this).getMyLibList(mMyLibName);
		int listLen = 0;
		if (list != null) listLen = list.size() ;

		// one page holds gridLen rows of gridLen books
		int grid1pageEBookCount = gridLen * gridLen;
		// Page count rounds up and is then floored at 1, so an empty list still shows one empty
		// page. For example, a 3-row grid holds 9 books per page, and 10 books give ceil(10/9) = 2
		// pages.
		mTotalPageMyBook = (int) Math.ceil((double) listLen / grid1pageEBookCount);
		if (mTotalPageMyBook < 1) mTotalPageMyBook = 1;
		// The requested page is clamped into 1..mTotalPageMyBook, so callers may pass 1 or any
		// out-of-range value without overrunning the list.
		if (tartgetPage < 1) tartgetPage = 1;
		else if (tartgetPage > mTotalPageMyBook) tartgetPage = mTotalPageMyBook;
		mCurPageMyBook = tartgetPage ;

		checkPageMyBook();

		int inc = 0;
		int no = grid1pageEBookCount * (mCurPageMyBook -1); // index of the first book on this page

		for (int j = 0; j < gridLen; j++) {
			linearLayRow = (LinearLayout) mLinearLayLibrary.getChildAt(j);
			int rowINum = linearLayRow.getChildCount();

			// cells of one row
			for (int i = 0; i < rowINum; i++) {

				// The absolute list index is the row offset plus the column plus the page offset.
				// This assumes each row has gridLen cells. With gridLen 3 on page 2, row 1, cell
				// 2, the index is 3*1 + 2 + 9 = 14.
				inc = (gridLen * j) + i + no;
				linearLayGrid = (LinearLayout) linearLayRow.getChildAt(i);
				fLayout = (FrameLayout) linearLayGrid.getChildAt(1);

				txtName = (TextView) linearLayGrid.getChildAt(0);

				EBookUtil.LogI("EBookMainTop", "drawGrid " + j + " " + i);

				imgView = (ImageView) fLayout.getChildAt(0);
				ImageView imgSelect = (ImageView) fLayout.getChildAt(1);

				if (inc < listLen) {
					String id = null;
					try {
						EBookMyLib lib = list.get(inc);

						id = lib.getBookCode();
						imgSelect.setTag(id);
						fLayout.setTag(id);

						Bitmap bm = EBookData.getIns().getCoverImage(EBookMainTop.this, id);
						imgView.setImageBitmap(bm);

						imgView.setTag(imgSelect);
						imgView.setVisibility(View.VISIBLE);

						txtName.setText(lib.getTitle());
						txtName.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						e.printStackTrace();
						imgView.setVisibility(View.INVISIBLE);
						txtName.setVisibility(View.GONE);
					}

					// mark books whose file was updated after the download
					HashMap<String, String> map = (HashMap<String, String>) EBookData
							.getIns().getBookList().get(id);
					try {
						String downTime = map.get(EBookData.BookListElement.updowntime
								.toString());
						if (downTime != null) {
							EBookUtil.LogI("EBookMainTop", "downTime " + downTime
									+ " code " + id);
							if (!downTime.equals(map
									.get(EBookData.BookListElement.upfiletime.toString()))) {

								fLayout.getChildAt(2).setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop",
										"refresh down file " + id);

								// The tag is replaced by a marker string instead of the book code,
								// so click handling can tell an outdated book apart from a normal
								// one.
								fLayout.setTag("!@update");
							}
						}
					} catch (Exception ex) {
					}

					// This reads the list outside the try, so a missing entry here is not caught
					// the way the cover lookup is.
					EBookMyLib info = list.get(inc);
					if (info.isDown() == 1) {
						fLayout.getChildAt(4).setVisibility(View.VISIBLE);
					}

					imgView.setOnClickListener(mMyLibListener);
				} else {
					imgView.setVisibility(View.INVISIBLE);
					txtName.setVisibility(View.GONE);
				}
			}
		}

		// The list is discarded after drawing. Views keep only the book codes in their tags.
		if (list != null) {
			list.clear();
			list.trimToSize();
		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001) {

			if (resultCode == RESULT_OK) {
				String prevTitle = mMyLibName;
				// The library is redrawn only when a different, non-null name comes back, which
				// avoids a needless rebuild.
				mMyLibName = data.getStringExtra("libname");

				if (mMyLibName != null && !mMyLibName.equals(prevTitle)) {
					drawMyBooks(1);
				}
			}
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				String address = data
						.getStringExtra("qrCodeText");
				// The scanned QR text is passed to execute, while paramData travels as the request
				// parameter. The result decides between showing the coupon detail, a refusal
				// message, or the usage limit dialog.
				new JsonEnterpriseTask(this, DataManager.MENU_TYPE.stamp_coupon_detail,
						paramData, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failure) {
						if (failure == null) {
							showEnterprise(DataManager.MENU_TYPE.stamp_coupon_detail);
						} else {
							switch (failure) {
								case WRONG_ACCESS:
									showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_access_refusal", "string"));
									EBookUtil.createNewDefaultResources(EBookMainTop.this);
									break;
								case ALREADY_PROCESSED_DATA:
									showStampLimitDialog();
									break;
								default:
									showToast(R.string.msg_get_company_fail);
									break;
							}
						}
					}
				}).execute(address);
			}

		} else if (requestCode == 1010) {
			// After returning from the permission screen, the scanner starts only if the camera
			// permission is now granted. Otherwise nothing happens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED) {
					startQrCodeReadActivity();
				}
			}
		} else if (requestCode == 1020) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.canWrite(this);
			}
		} else if (requestCode == 1030) {
			goMenu(DataManager.MENU.reser2, previewTitle, true);
		}
		// This is set for every request code, including unknown ones, so other code can see that a
		// result was delivered.
		ranOnActivityResult = true;

	}

	public void startQrCodeReadActivity() {
		startActivityForResult(new Intent(this, EBookQrCodeReadActivity.class)
				.putExtra("title", getString(EnterpriseUtil.stampTheme.getResId("stamp_scan_stamp_qr_code", "string"))),
				1002);
		EBookUtil.createNewDefaultResources(this);
	}

	/**
	 * Falls back to 0 for the usage count when paramData cannot be parsed or lacks the key, so the
	 * dialog is still shown.
	 */
	public void showStampLimitDialog() {
		int stampNumofuse = 0;
		try {
			JSONObject object = new JSONObject(paramData);
			stampNumofuse = object.getInt("stamp_numofuse");
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
		new AlertDialog.Builder(this)
				.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
				.setMessage(getString(EnterpriseUtil.stampTheme.getResId("stamp_limit", "string"), stampNumofuse))
				.show();
		EBookUtil.createNewDefaultResources(this);
	}

	public void onCouponIssue() {
		new AlertDialog.Builder(this)
				.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_coupon_issue", "string"))
				.show();
		EBookUtil.createNewDefaultResources(this);
	}


	public void setMyLibName(String title) {
		mMyLibName = title;
	}

	void setDefaultMode() {
		setLayout(LAYOUT_TYPE.MYLIB);
		hideCheck();
	}

	void hideCheck() {
		// hide
		int len = mCheckList.size();
		for (int i = 0; i < len; i++) {
			mCheckList.get(i).setVisibility(View.GONE);
		}

		mCheckList.clear();
	}

	/**
	 * mDialogMoveList is reset first so it is null whenever nothing is selected. closeMoveList
	 * must therefore only be reached after a dialog was shown.
	 */
	private void processMoveList() {
		mDialogMoveList = null;
		int cnt = mCheckList.size();
		if (cnt < 1) {
			return;
		}

		String[] codes = new String[cnt];
		for (int i = 0; i < cnt; i++) {
			// Each check view's tag holds the book code set in drawMyBooks.
			codes[i] = (String) mCheckList.get(i).getTag();
		}

		mDialogMoveList = new EBookDialogMoveList(EBookMainTop.this, codes);
		mDialogMoveList.show();
	}

	void closeMoveList() {
		mDialogMoveList.dismiss();

		setDefaultMode();
		drawMyBooks(1);
	}

	private void showDelDialog() {
		// The count is captured before the dialog opens. The click handler assumes mCheckList is
		// unchanged until the user confirms.
		final int len = mCheckList.size();
		if (len < 1) {
			return;
		}

		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.del_mybook)
				.setPositiveButton(R.string.answer_y,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The files are removed first, then the in-memory download flags
								// are cleared, and only then are the database rows deleted and the
								// grid redrawn. Redrawing last ensures the removed books no longer
								// appear.
								String id = null;
								String[] codes = new String[len];

								for (int i = 0; i < len; i++) {
									id = (String) mCheckList.get(i).getTag();

									codes[i] = id;
									EBookUtil.delDir(EBookTask.getImgDir(EBookMainTop.this, id));

									EBookUtil.delDir(EPubTask.getEpubDir(EBookMainTop.this, id));
									EBookUtil.delPdf(id);
									EBookUtil.delMs(id);

									// reset the download state of the book
									HashMap<String, String> map = (HashMap<String, String>) EBookData
											.getIns().getBookList().get(id);

									// Each put is guarded separately because map is null for codes
									// absent from the book list. One failure is logged without
									// stopping deletion of the rest.
									try {
										map.put(EBookData.BookListElement.updowntime
														.toString(),
												null);
									} catch (Exception e) {
										EBookUtil.LogE("EBookMainTop",
												"error updown put null " + id
														+ " "
														+ e.getMessage());
									}

									try {
										map.put(EBookData.BookListElement.isdown
														.toString(),
												null);
									} catch (Exception e) {
										EBookUtil.LogE("EBookMainTop",
												"error put isdown null " + id
														+ " "
														+ e.getMessage());
									}
								}

								// setDefaultMode already clears mCheckList. The codes were copied
								// beforehand so the DB deletes still receive them.
								setDefaultMode();

								mCheckList.clear();

								EBookDBManager.getInstance(EBookMainTop.this)
										.deleteMyLib(codes);
								EBookCaseList.afterDeleteOrUpdateEBook(EBookMainTop.this, mMyLibName);

								EPubDBManager.getInstance(EBookMainTop.this).deleteMyLib(codes);

								drawMyBooks(1);
							}
						}).setNegativeButton(R.string.answer_n, null).show();
	}

	private void goMenu(String menuName, String title) {
		goMenu(EBookUtil.getMenuValueOf(menuName), title, true);
	}

	/**
	 * Dispatches a menu entry to its screen. A null menu is ignored, and an entry without a case
	 * throws IllegalArgumentException. Most enterprise screens clear the previous enterprise state
	 * first, while link, contact and sns entries do not.
	 */
	public void goMenu(DataManager.MENU menu, String previewTitle, boolean addHistory) {
		if (menu == null) return;
		switch (menu) {
			case mybook:
			case make:
				// On API 23 and later, if the app cannot write system settings and auto-rotation
				// is off, the user is asked for the permission before the book screens open.
				// Navigation still continues below either way.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.System.canWrite(this)) {
						try {
							int orientationSetting = Settings.System.getInt(getContentResolver(),
									Settings.System.ACCELEROMETER_ROTATION);
							if (orientationSetting == 0) {
								showDialogNeedPermissionActivateForBook();
							}
						} catch (Settings.SettingNotFoundException e) {
							EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
						}
					}
				}
				break;
			default:
				break;
		}
		switch (menu) {
			case access:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access, previewTitle);
				break;
			case access2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access2, previewTitle);
				break;
			case access3:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access3, previewTitle);
				break;
			case access4:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access4, previewTitle);
				break;
			case access5:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.access5, previewTitle);
				break;
			case bookmark:
				requestLink(menu, previewTitle, addHistory);
				break;
			case business:
				clearEnterprise();
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.place_of_business_test,
						previewTitle);
				break;
			case cart:
				requestLink(menu, previewTitle, addHistory);
				break;
			case catalogue_cloud:
				startCatalogCloudApplication();
				break;
			case categoryView:
				requestLink(menu, previewTitle, addHistory);
				break;
			case coupon:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.coupon, previewTitle);
				break;
			case coupon1:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.coupon1_0, previewTitle);
				break;
			case ceo:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.represent, previewTitle);
				break;
			case ceo1:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.ceo1, previewTitle);
				break;
			case company:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.company_info, previewTitle);
				break;
			case email:
				requestContact(menu);
				break;
			case employee:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.staff, previewTitle);
				break;
			case facebook:
				requestLink(menu, previewTitle, addHistory);
				break;
			case fee:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.fee, previewTitle);
				break;
			case galleryphoto:
				clearEnterprise();
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.photogallery_0,
						previewTitle);
				break;
			case home:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_0:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_1:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_2:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_3:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_4:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_5:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_6:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_7:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_8:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_9:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case home_10:
				clearEnterprise();
				setLayout(LAYOUT_TYPE.TOP);
				break;
			case hp:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html1:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html2:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html3:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html4:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html5:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html6:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html7:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html8:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html9:
				requestLink(menu, previewTitle, addHistory);
				break;
			case html10:
				requestLink(menu, previewTitle, addHistory);
				break;
			case imgMenu:
				clearEnterprise();
				imageMenuList(previewTitle);
				break;
			case inquiry:
				requestLink(menu, previewTitle, addHistory);
				break;
			case instagram:
				requestLink(menu, previewTitle, addHistory);
				break;
			case intro:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.business_info, previewTitle);
				break;
			case membership:
				clearEnterprise();
				drawEnterpriseTemp(previewTitle, R.drawable.bg_em_card_temp);
				break;
			case make:
				clearEnterprise();
				processLibBtn();
				break;
			case menu1:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.menu1, previewTitle);
				break;
			case menu2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.menu2, previewTitle);
				break;
			case menu3:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.menu3, previewTitle);
				break;
			case movie:
				clearEnterprise();
				checkUptimeMovie();
				break;
			case mybook:
				clearEnterprise();
				goMenuMybook();
				break;
			case news:
				clearEnterprise();
				checkUptimeBoard(previewTitle, 1);
				break;
			case news2:
				clearEnterprise();
				checkUptimeBoard(previewTitle, 2);
				break;
			case pedi:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.company_history, previewTitle);
				break;
			case philo:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.company_think, previewTitle);
				break;
			case point:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.point_my_point, previewTitle);
				break;
			case qna:
				clearEnterprise();
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.qna_content,
						previewTitle);
				break;
			case rakutenC:
				requestLink(menu, previewTitle, addHistory);
				break;
			case rakutenM:
				requestLink(menu, previewTitle, addHistory);
				break;
			case registration:
				requestLink(menu, previewTitle, addHistory);
				break;
			case reser:
				requestLink(menu, previewTitle, addHistory);
				break;
			case reser2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.reser2_0and1, previewTitle);
				break;
			case survey:
				startSurveyActivity(true);
				break;
			case shop:
				requestLink(menu, previewTitle, addHistory);
				break;
			case shopping_mall:
				requestLink(menu, previewTitle, addHistory);
				break;
			case sns:
				requestEnterprise(DataManager.MENU_TYPE.sns, previewTitle);
				break;
			case staff:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.staff, previewTitle);
				break;
			case stamp:
				clearEnterprise();
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.stamp_coupon,
						previewTitle);
				break;
			case store:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.store, previewTitle);
				break;
			case store2:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.store2_content, previewTitle);
				break;
			case tel:
				requestContact(menu);
				break;
			case tel1:
				requestContact(menu);
				break;
			case twitter:
				requestLink(menu, previewTitle, addHistory);
				break;
			case webView1:
				clearEnterprise();
				startAR();
				break;
			case webView2:
				requestLink(menu, previewTitle, addHistory);
				break;
			case webView3:
				requestLink(menu, previewTitle, addHistory);
				break;
			case webView4:
				requestLink(menu, previewTitle, addHistory);
				break;
			case webView5:
				requestLink(menu, previewTitle, addHistory);
				break;
			case webView6:
				requestLink(menu, previewTitle, addHistory);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

}
