package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	private boolean mIsMesure;

	private ImageView mLayTop;

	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	private LinearLayout mLinearLayLibraryMovie;

	private ImageButton mImgBtnPageLeft;
	private ImageButton mImgBtnPageRight;
	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPageDown;

	// select page of list mode
	private int mTotalPageList = 1;
	private int mTotalPageListLight = 1;
	private int mCurPageList = 1;

	// select page of normal and light mode
	private int mTotalPage = 1;
	private int mTotalPageLight = 1;
	private int mCurPage = 1;

	// select page of my book.
	private int mTotalPageMyBook = 1;
	private int mCurPageMyBook = 1;

	private Bitmap mMovieBitmap;

	private String filename = null;

	/**
	 * For TopImage
	 * 
	 * @param type top image size type (10 to 13)
	 */
	@SuppressWarnings("deprecation")
	private void getTopImg(int type) {
		// Types 10 to 13 each request one top image size. Any other type requests nothing, but the
		// default top drawable below is still set.
		switch (type) {
		case 10:
			EBookCommonData.getEBookMain().requestEnterprise(
					DataManager.MENU_TYPE.top_480, "");
			break;
		case 11:
			EBookCommonData.getEBookMain().requestEnterprise(
					DataManager.MENU_TYPE.top_600, "");
			break;
		case 12:
			EBookCommonData.getEBookMain().requestEnterprise(
					DataManager.MENU_TYPE.top_720, "");
			break;
		case 13:
			EBookCommonData.getEBookMain().requestEnterprise(
					DataManager.MENU_TYPE.top_800, "");
			break;
		}

		EBookData.getIns().setEnterTopDraw(R.drawable.top);
	}

	public void drawTopImage() {
		Bitmap bitmap = EnterpriseUtil.getImageBitmap(EBookMainTop.this,
				filename);

		try {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			mLayTop.setBackgroundDrawable(bd);
		} catch (Exception e) {
			// If wrapping or applying the bitmap throws, the bitmap is freed here so it is not
			// leaked. A null bitmap is skipped.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
            }
		}
	}

	/**
	 * Move to Member Login
	 */
	private void showMemberLogin() {
		EBookUtil.LogI("EBookMainTop", "member login!!!");

		Intent intent = new Intent(this, MemberLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The result comes back to onActivityResult under request code 1090.
		startActivityForResult(intent, 1090);

	}

	/**
	 * Handle the back button (exit application)
	 */
	@Override
	public void onBackPressed() {
		showQuesMsg();
	}

	/**
	 * exit application
	 */
	private void showQuesMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog cannot be cancelled, so the user must pick yes or no. No just closes the
		// dialog.
		builder.setCancelable(false).setMessage(R.string.quit_question_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Secret mode is turned off before finishing, so it does not carry into
						// the next launch.
						EBookDataViewer.setSecretMode(false);
						EBookMainTop.this.finish();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	private void recycleMovie() {
		ImageView imageView;
		Bitmap bitmap;
		ScrollView oScrollView = (ScrollView) mLinearLayLibraryMovie
				.getChildAt(0);
		LinearLayout linearLayout = (LinearLayout) oScrollView.getChildAt(0);
		int childCount = linearLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// This assumes each row is a LinearLayout whose first child LinearLayout holds the
			// ImageView first, inside the ScrollView's single LinearLayout.
			imageView = (ImageView) ((LinearLayout) ((LinearLayout) linearLayout
					.getChildAt(i)).getChildAt(0)).getChildAt(0);
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					// mMovieBitmap is kept because it is held in a field for reuse. Recycling it
					// here would leave later views drawing a recycled bitmap.
					if (!bitmap.isRecycled() && bitmap != mMovieBitmap) {
						bitmap.recycle();
						EBookUtil.LogI("EBookMainTop", "bitmap recycle " + i);
					}
				}
			}
			stripImageView(imageView);
		}

		System.gc();
	}

	/**
	 * Frees every cover bitmap in the grid and hides overlay children 2 to 4 of each cover frame.
	 * This uses the row, item and frame structure that initCover also relies on.
	 */
	private void recycleCover() {
		LinearLayout linearLayout;
		ImageView imageView;
		FrameLayout frameLayout;
		Bitmap bitmap;
		int childCount = mLinearLayLibrary.getChildCount();
		for (int j = 0; j < childCount; j++) {
			LinearLayout oLinearLayout = (LinearLayout) mLinearLayLibrary
					.getChildAt(j);

			int childCount2 = oLinearLayout.getChildCount();

			for (int i = 0; i < childCount2; i++) {
				linearLayout = (LinearLayout) oLinearLayout.getChildAt(i);

				frameLayout = (FrameLayout) linearLayout.getChildAt(1);
				imageView = (ImageView) frameLayout.getChildAt(0);
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();

                        EBookUtil.LogI("EBookMainTop", "bitmap recycle " + i);
                    }
				}

				stripImageView(imageView);

				frameLayout.getChildAt(2).setVisibility(View.GONE);
				frameLayout.getChildAt(3).setVisibility(View.GONE);
				frameLayout.getChildAt(4).setVisibility(View.GONE);
			}
		}

		System.gc();
	}

	/**
	 * List rows nest a FrameLayout two LinearLayouts deep. Its child 0 is the cover and children 1
	 * to 3 are overlays, which are hidden along with the bitmap being freed.
	 */
	private void recycleListCover() {
		FrameLayout frameLayout;
		ImageView imageView;
		Bitmap bitmap;

		ScrollView oScrollView = (ScrollView) mLinearLayLibraryList
				.getChildAt(0);
		LinearLayout linearLayout = (LinearLayout) oScrollView.getChildAt(0);
		int childCount = linearLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			frameLayout = (FrameLayout) ((LinearLayout) ((LinearLayout) linearLayout
					.getChildAt(i)).getChildAt(0)).getChildAt(0);
			imageView = (ImageView) frameLayout.getChildAt(0);
			frameLayout.getChildAt(1).setVisibility(View.GONE);
			frameLayout.getChildAt(2).setVisibility(View.GONE);
			frameLayout.getChildAt(3).setVisibility(View.GONE);
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
						EBookUtil.LogI("EBookMainTop", "bitmap recycle " + i);
					}
				}
			}
			stripImageView(imageView);
		}

		System.gc();
	}

	/**
	 * Returns at once for a null view or a view with no drawable, so it is harmless to call twice.
	 */
	void stripImageView(ImageView iv) {
		if (iv == null) {
			return;
		}
		if (iv.getDrawable() == null) {
			return;
		}
		// The callback is cleared before the drawable is detached, so it keeps no reference back
		// to this view.
		iv.getDrawable().setCallback(null);
		iv.setImageDrawable(null);
		iv.getResources().flushLayoutCache();
		iv.destroyDrawingCache();
	}

	private void initCover() {
		// Layout is sized only once. The flag is set only at the end, so an early return below
		// leaves it false and a later call tries again.
		if (mIsMesure) {
                    return;
                }
		int childCount = mLinearLayLibrary.getChildCount();
		LinearLayout oLinearLayout = (LinearLayout) ((LinearLayout) mLinearLayLibrary
				.getChildAt(0)).getChildAt(0);
		EBookUtil.LogI("EBookMainTop", "width : " + oLinearLayout.getWidth());
		// A width under 1 means the first item has not been measured yet. All sizes below derive
		// from it, so the method returns and waits for a measured pass.
		if (oLinearLayout.getWidth() < 1) {
                    return;
                }
		int linearHeight = oLinearLayout.getHeight();
		int linearWidth = oLinearLayout.getWidth();
		int layHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		int layWidth = LinearLayout.LayoutParams.MATCH_PARENT;

		// define parameters
		int paddingImage;
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				layWidth, layHeight);

		LinearLayout.LayoutParams frameParams;
		int paddingBottom;
		int paddingLeft;
		if (EBookDataViewer.isLargeScreen()) { // Tablet
			// On a tablet the cover is the item width less width / 2.5, at a 1.33 aspect. For
			// example, 400 px gives 400 - 160 = 240 wide and 319 high.
			int width = linearWidth - (int) (linearWidth / 2.5f);
			int height = (int) (width * 1.33f);
			frameParams = new LinearLayout.LayoutParams(width, height);
			paddingBottom = (int) (linearHeight / 8.5f);
			paddingLeft = (int) (linearWidth / 7.0f);
			paddingImage = (int) (width / 12.5f);
			tvParams.setMargins((int) (width * 0.1f), 0, (int) (width * 0.12f),
					0);
		} else { // Smart
			// On a phone the cover is the item width less width / 3.5, at a 1.37 aspect. For
			// example, 350 px gives 350 - 100 = 250 wide and 342 high.
			int width = linearWidth - (int) (linearWidth / 3.5f);
			int height = (int) (width * 1.37f);
			frameParams = new LinearLayout.LayoutParams(width, height);
			paddingBottom = (int) (linearHeight / 9.0f);
			paddingLeft = (int) (linearWidth / 7.5f);
			paddingImage = (int) (width / 13.0f);
			int s = (int) (width * 0.05f);
			tvParams.setMargins(s, s, (int) (width * 0.06f), 0);
		}

		LinearLayout linearLayout;
		LinearLayout itemLayout;
		FrameLayout frameLayout;
		int childCount2;
		ImageView image;

		for (int i = 0; i < childCount; i++) {
			// set padding
			linearLayout = (LinearLayout) mLinearLayLibrary.getChildAt(i);
			linearLayout.setPadding(paddingLeft, 0, paddingLeft, paddingBottom);
			childCount2 = linearLayout.getChildCount();

			for (int j = 0; j < childCount2; j++) {
				itemLayout = (LinearLayout) linearLayout.getChildAt(j);

				// set title parameters
				((TextView) itemLayout.getChildAt(0)).setLayoutParams(tvParams);

				// set cover image parameters
				frameLayout = (FrameLayout) itemLayout.getChildAt(1);
				frameLayout.setLayoutParams(frameParams);
				image = (ImageView) frameLayout.getChildAt(0);
				image.setPadding(paddingImage, paddingImage, paddingImage,
						paddingImage);
			}
		}

		// The left and right page buttons are square, a quarter of the item width: 400 px gives
		// 100 px.
		int imgSize = (int) (linearWidth / 4.0f);

		RelativeLayout.LayoutParams imgParamsLeft = new RelativeLayout.LayoutParams(
				imgSize, imgSize);
		imgParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgParamsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageLeft.setLayoutParams(imgParamsLeft);

		RelativeLayout.LayoutParams imgParamsRight = new RelativeLayout.LayoutParams(
				imgSize, imgSize);
		imgParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgParamsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageRight.setLayoutParams(imgParamsRight);

		mIsMesure = true;
	}

	private void processPageLight() {

		int bookCount = EBookDataViewer.isSecretMode() ? EBookData.getIns()
				.getBookListLightSecretCodeTable().size() : EBookData.getIns()
				.getBookListLightCodeTable().size();
		int childCount = mLinearLayLibrary.getChildCount();

		// Pages hold a square grid, rows times rows covers per page. With 3 rows and 20 books the
		// result is ceil(20 / 9) = 3 pages. An empty table gives 0 pages.
		mTotalPageLight = (int) Math.ceil((double) bookCount
				/ (childCount * childCount));
	}

	private void checkPage() {
		// Page arrows show only where a neighbouring page exists. On page 1 of a single page, or
		// with 0 pages, both arrows are hidden.
		if (mCurPage > 1 && mCurPage < mTotalPage) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else {
			if (mCurPage == 1 && mTotalPage > 1) {
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.VISIBLE);
			} else if (mCurPage == 1) {
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.GONE);
			} else if (mCurPage == mTotalPage) {
				mImgBtnPageLeft.setVisibility(View.VISIBLE);
				mImgBtnPageRight.setVisibility(View.GONE);
			}
		}
	}

	private void checkPageLight() {
		// The light page total is recomputed first, so the arrows match the current light book
		// count.
		processPageLight();

		if (mCurPage > 1 && mCurPage < mTotalPageLight) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else {
			if (mCurPage == 1 && mTotalPageLight > 1) {
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.VISIBLE);
			} else if (mCurPage == 1) {
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.GONE);
			} else if (mCurPage == mTotalPageLight) {
				mImgBtnPageLeft.setVisibility(View.VISIBLE);
				mImgBtnPageRight.setVisibility(View.GONE);
			}
		}
	}

	private void processPageList() {

		int bookCount = EBookDataViewer.isSecretMode() ? EBookData.getIns()
				.getBookListSecretCodeTable().size() : EBookData.getIns()
				.getBookListCodeTable().size();
		int childCount = 5;

		// Five rows per list page. For example, 12 books give ceil(12 / 5) = 3 pages and 0 books
		// give 0 pages. The secret-mode table is counted when secret mode is on.
		mTotalPageList = (int) Math.ceil((double) bookCount / childCount);
	}

	private void processPageListLight() {

		int bookCount = EBookDataViewer.isSecretMode() ? EBookData.getIns()
				.getBookListLightSecretCodeTable().size() : EBookData.getIns()
				.getBookListLightCodeTable().size();
		int childCount = 5;

		// Same five-per-page rule as processPageList, but counted over the light code tables.
		mTotalPageListLight = (int) Math.ceil((double) bookCount / childCount);
	}

	/**
	 * Same arrow rule as checkPage, applied to the up and down buttons of list mode.
	 */
	private void checkPageList() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageList) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else {
			if (mCurPageList == 1 && mTotalPageList > 1) {
				mImgBtnPageUp.setVisibility(View.GONE);
				mImgBtnPageDown.setVisibility(View.VISIBLE);
			} else if (mCurPageList == 1) {
				mImgBtnPageUp.setVisibility(View.GONE);
				mImgBtnPageDown.setVisibility(View.GONE);
			} else if (mCurPageList == mTotalPageList) {
				mImgBtnPageUp.setVisibility(View.VISIBLE);
				mImgBtnPageDown.setVisibility(View.GONE);
			}
		}
	}

	private void checkPageListLight() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageListLight) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else {
			if (mCurPageList == 1 && mTotalPageListLight > 1) {
				mImgBtnPageUp.setVisibility(View.GONE);
				mImgBtnPageDown.setVisibility(View.VISIBLE);
			} else if (mCurPageList == 1) {
				mImgBtnPageUp.setVisibility(View.GONE);
				mImgBtnPageDown.setVisibility(View.GONE);
			} else if (mCurPageList == mTotalPageListLight) {
				mImgBtnPageUp.setVisibility(View.VISIBLE);
				mImgBtnPageDown.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same arrow rule as checkPage, applied to the my-book page counters.
	 */
	private void checkPageMyBook() {
		if (mCurPageMyBook > 1 && mCurPageMyBook < mTotalPageMyBook) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else {
			if (mCurPageMyBook == 1 && mTotalPageMyBook > 1) {
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.VISIBLE);
			} else if (mCurPageMyBook == 1) {
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.GONE);
			} else if (mCurPageMyBook == mTotalPageMyBook) {
				mImgBtnPageLeft.setVisibility(View.VISIBLE);
				mImgBtnPageRight.setVisibility(View.GONE);
			}
		}
	}

	private void startEpubViewer(String boocode, String libcode) {
		Intent intent = new Intent(EBookMainTop.this, EBookBridge.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// EBookBridge reads these extra keys, and the "EPUB" type selects the viewer.
		intent.putExtra("bookcodekey", boocode);
		intent.putExtra("libnamekey", libcode);
		intent.putExtra("bookType", "EPUB");
		startActivity(intent);
	}

	private void showPdfViewer(String boocode) {

		File file = EBookUtil.getPdfFile(boocode);
		// A missing PDF is treated as a failed download. It is marked as not downloaded and
		// removed from my library, so the book can be fetched again.
		if (file.exists()) {
			Uri path = Uri.fromFile(file);
			Intent intPDF = new Intent(Intent.ACTION_VIEW);
			intPDF.setDataAndType(path, "application/pdf");
			intPDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intPDF);
			} catch (ActivityNotFoundException e) {
				showAlertDialog(R.string.msg_no_pdf_app);

			}
		} else {

			EBookDBManager.getInstance(EBookMainTop.this).insertPdf(boocode,
					false);
			EBookDBManager.getInstance(EBookMainTop.this)
					.deleteMyLib(boocode);
			showAlertDialog(R.string.msg_download_error);

		}
	}

	public String getExtension(String uri) {
		// Returns the text after the last dot. A path with no dot gives back the whole string,
		// because lastIndexOf returns -1.
		String filename = uri.substring(uri.lastIndexOf(".") + 1, uri.length());

		return filename;
	}

	private void showMsViewer(String boocode) {
		File file = null;
		String filename = EBookDBManager.getInstance(EBookMainTop.this)
				.getFileMs(boocode);

		// A null or empty stored name counts as a missing file, so no File is built for it.
		boolean exists = filename != null && !"".equals(filename);
		if (exists) {
			file = EBookUtil.getMsFileOriginal(boocode, filename);
			exists = file.exists();
		}

		if (exists) {
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
			myIntent.addCategory(Intent.CATEGORY_DEFAULT);

			String extension = getExtension(file.getAbsolutePath());
			// The MIME type is chosen by extension, ignoring case. Any other extension leaves the
			// intent with no data or type.
			if (extension.equalsIgnoreCase("doc")
					|| extension.equalsIgnoreCase("docx")) {
				myIntent.setDataAndType(Uri.fromFile(file),
						"application/msword");
			} else if (extension.equalsIgnoreCase("xls")
					|| extension.equalsIgnoreCase("xlsx")) {
				myIntent.setDataAndType(Uri.fromFile(file),
						"application/vnd.ms-excel");
			} else if (extension.equalsIgnoreCase("ppt")
					|| extension.equalsIgnoreCase("pptx")) {
				myIntent.setDataAndType(Uri.fromFile(file),
						"application/vnd.ms-powerpoint");
			} else if (extension.equalsIgnoreCase("pdf")) {
				myIntent.setDataAndType(Uri.fromFile(file),
						"application/pdf");
			} else if (extension.equalsIgnoreCase("hwp")) {
				myIntent.setDataAndType(Uri.fromFile(file),
						"application/haansofthwp");
			}

			PackageManager manager = getPackageManager();
			List<ResolveInfo> infos = manager.queryIntentActivities(myIntent,
					PackageManager.GET_META_DATA);

			// Handlers are queried before starting, so a missing app shows a toast instead of
			// throwing ActivityNotFoundException.
			if (infos.size() == 0) {
				Toast.makeText(
						this,
						" could not file Application in this device for this file, "
								+ filename
								+ " please install Application for this file",
						Toast.LENGTH_SHORT).show();
			} else {
				startActivity(myIntent);
			}
		} else {
			// As with PDFs, a missing file is marked as not downloaded and removed from my library
			// before the error is shown.
			EBookDBManager.getInstance(EBookMainTop.this)
					.insertMs(boocode, false);
			EBookDBManager.getInstance(EBookMainTop.this)
					.deleteMyLib(boocode);
			showAlertDialog(R.string.msg_download_error);

		}
	}

}
