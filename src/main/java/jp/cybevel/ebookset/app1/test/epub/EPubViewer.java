package jp.cybevel.ebookset.app1.test.epub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubData.JS_LOAD_TYPE;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubdata.EPubPageData;
import jp.cybevel.ebookset.cloud.epubdata.EPubSearchData;
import jp.cybevel.ebookset.cloud.epubtask.EPubPagingTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.epubview.EPubProDialog;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;
import jp.cybevel.ebookset.cloud.task.LogTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EPubViewer extends EBookBaseActivity implements EPubViewerInterface {
	static final String TAG = "EPubViewer";
	/**
	 * Translucent loading overlay opened by showTranDialog. showTranDialog and showProDialog
	 * refuse to open while it or mProgress exists, so at most one of the two loading dialogs is
	 * shown at a time.
	 */
	EPubProDialog ePubDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.epub_viewer);
		mWebView = (WebView) findViewById(R.id.webview);
		mIsForceFinish = false;
		// init and everything after it read and write the shared EPubDataViewer instance, so
		// without one the activity closes at once. forceFinish marks the close so that onDestroy
		// skips both logging and saving.
		if (EPubDataViewer.getIns() == null) {
			forceFinish();
			return;
		}

		init();
		// init calls forceFinish when the book yields no file list. Returning here keeps
		// startViewer from setting up the WebView and starting pagination for an activity that is
		// already finishing.
		if (mIsForceFinish) {
			return;
		}
		startViewer();

		EPubUtil.LogI(TAG, "android version int : " + Build.VERSION.SDK_INT);

	}

	void setPageTotal(int pageTotal) {
		mPageTotal = pageTotal;
	}

	int getPageTotal() {
		return mPageTotal;
	}

	public int getBrightValue() {
		return mBrightValue;
	}

	public void setBrightValue(int bright) {
		mBrightValue = bright;
	}

	EPubDialogSetting mDiaSetting;
	/**
	 * Font size the WebView reported at startup. mTxtSize - mDefSize is the text gap: it keys the
	 * cached paging data, is saved in onDestroy and is handed back to setTextSize on the next
	 * start.
	 */
	int mDefSize;
	int mTxtSize;
	/**
	 * Bounds for setTextUp and setTextDown. init sets the maximum to the default plus 4 and the
	 * minimum to the default, raising the minimum to 5 if the default is smaller.
	 */
	private int mMinFontSize;
	private int mMaxFontSize;

	/**
	 * A new EPubDialogSetting is built on each call, so closeSettingDialog only works after
	 * showSettingDialog has run at least once.
	 */
	void showSettingDialog() {
		mDiaSetting = null;
		mDiaSetting = new EPubDialogSetting(this);
		mDiaSetting.show();
	}

	void closeSettingDialog() {
		mDiaSetting.dismiss();
	}

	/**
	 * Written and read only through setPageTotal and getPageTotal; the paging code keeps the
	 * global page count in mTotalPage instead.
	 */
	private int mPageTotal;

	/**
	 * Paging table. The key is a file index written as a decimal string ("0", "1", ...), and the
	 * value holds that file's first global page and its page count. It is rebuilt by a paging pass
	 * or replaced by cached data in checkPageProcess.
	 */
	private HashMap<String, EPubPageData> mFileDataList;

	private ArrayList<EPubNavData> mContentList = null;
	/**
	 * Content file paths in reading order. A position here is the same file index used as a key in
	 * mFileDataList and mSingleImgList, and entries are matched against link targets and the
	 * current view path.
	 */
	private ArrayList<String> mFileList;
	private WebView mWebView;
	private ContentsAdapter adapter;
	private ListView mContentsListView;
	private ListView mSearchListView;
	private ListView bookmarkList;
	private BookmarkAdapter mBookmarkAdapter;

	/**
	 * Holds a snapshot of the outgoing page as its background while the WebView is hidden and
	 * reloaded, then animates the flip; see pageFilp and afterFlip.
	 */
	private ImgFlipper mFlipper;
	private RelativeLayout mContentsLayout;
	private View mBookmarkLayout;
	/**
	 * Guards the resume-reading question so it is asked only after the first completed pagination,
	 * whether that pagination came from cache or from a fresh pass.
	 */
	boolean isInit = false;

	private LinearLayout mBottomBtns;

	private TextView mTxtBookmarkTitle;
	private RelativeLayout mTopBtns;

	private ImageButton mImgBtnContent;
	private ImageButton mImgBtnSetting;
	private ImageButton mImgBtnBookmark;
	private ImageButton mImgBtnSetBookmark;
	private ImageButton mImgBtnSetMemo;
	private ImageButton mImgBtnBack;
	private ImageButton mImgBtnSearch;

	private int mColorTitle;

	private RelativeLayout mLayoutBtnSet;
	private SeekBar mSeekPage;
	private TextView mTextSeek;

	private ProgressDialog mProgress;
	/**
	 * mPreListUrl is the last link or contents href requested, fragment included, and mCurListUrl
	 * is the one last loaded for it. When they match, loadUrlList reuses mCurContentPage instead
	 * of loading again.
	 */
	private String mCurListUrl;
	private String mPreListUrl;
	/**
	 * Last position passed to loadUrlList: either a contents row or FROM_LINK for a link followed
	 * inside the page.
	 */
	private int mPreContentIdx = -1;

	private int mBrightValue = 0;

	/**
	 * Font step for setTextUp and setTextDown. With a maximum of the default plus 4, only three
	 * sizes are reachable: the default, the default plus 2 and the default plus 4.
	 */
	private final int TEXT_SIZE_LIMIT = 2;

	final String SCRIPT = "var desiredHeight;" + "var desiredWidth;" + "var bodyID = document.getElementsByTagName('body')[0];"
			+ "totalHeight = bodyID.offsetHeight;" + "pageCount = Math.floor(totalHeight/desiredHeight) + 1;"
			+ "bodyID.style.padding = 10; bodyID.style.width = desiredWidth * pageCount;" + "bodyID.style.height = desiredHeight;"
			+ "bodyID.style.WebkitColumnCount = pageCount;";
	/**
	 * Decides what onPageFinished does with the next completed load. Code that starts a load sets
	 * it first; SKIP means the page is only recomputed from the scroll position.
	 */
	JS_LOAD_TYPE mJsMode = JS_LOAD_TYPE.SKIP;

	ArrayList<EPubSearchData> mSearchList = new ArrayList<EPubSearchData>();
	private SearchAdapter mSearchAdapter;

	/**
	 * Maps a file index to the path of a page shown as one fitted image instead of paginated text.
	 * Such files count as exactly one page, and the paging and search passes skip them.
	 */
	private HashMap<Integer, String> mSingleImgList = new HashMap<Integer, String>();

	/**
	 * Whether onDestroy sends the open and close times. It is cleared by the viewernotlogkey
	 * intent extra and by forceFinish.
	 */
	private boolean mIsLog = true;
	private String mStartTime;
	boolean mIsFromBridge = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			EPubUtil.LogI(TAG, "menukey");
			// The menu key toggles the button overlay instead of opening an options menu, and the
			// event is consumed.
			if (mLayoutBtnSet.getVisibility() == View.VISIBLE) {
				mLayoutBtnSet.setVisibility(View.GONE);
			} else {
				mLayoutBtnSet.setVisibility(View.VISIBLE);
			}
			return true;
		}

		// Returning true for both volume keys consumes them, so they neither change the volume nor
		// reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		mIsLog = true;
		try {
			// A failure while reading the extra is only logged, and logging stays on.
			if (getIntent().getBooleanExtra("viewernotlogkey", false)) {
				mIsLog = false;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "exception not log extra : " + e.getMessage());
		}
		// Session open time, sent together with the close time from onDestroy.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mDate = new Date();
		mStartTime = mSimpleDateFormat.format(mDate);
		mFlipper = (ImgFlipper) findViewById(R.id.imgFliper);
		mFlipper.setSingleViewer(this);
		// Resets per-session state. mIsFirstRun stays true until a fresh pagination path or the
		// first page display clears it.
		mBrightValue = 20;
		mPrePagePosition = 0.0f;
		isInit = false;
		mIsFirstRun = true;

		// Registers this activity as the shared viewer; onDestroy removes the registration again.
		EBookCommonData.setEpubViewer(this);

		// Loads the saved bookmarks for the current book into the shared viewer. The bookmark list
		// built below shows the page list taken from it.
		EPubDataViewer.getIns().initFavList(EPubDBManager.getInstance(this).getFavList(EPubTask.getCurCode()));

		String dirValue = EPubDBManager.getInstance(this).getMyLibDirValue(EPubTask.getCurCode());
		// The reading direction comes from the stored library value. Null or "0" gives normal
		// horizontal, a value containing "vertical" gives reversed vertical, one containing "rtl"
		// gives reversed horizontal, and any other value leaves the mode as it was.
		if (dirValue == null || dirValue.equals("0")) {
			EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
		} else {
			if (dirValue.indexOf("vertical") > -1) {
				EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_VERTICAL_REVERS);
				// Vertical mode is kept only when the OS level is HIGH; otherwise the book falls
				// back to the normal horizontal layout.
				if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
					EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
				}
			} else if (dirValue.indexOf("rtl") > -1) {
				EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_REVERS);
			}
		}

		mColorTitle = Color.rgb(156, 80, 7);
		mContentsLayout = (RelativeLayout) findViewById(R.id.pageMenuContentsLayout);
		mLayoutBtnSet = (RelativeLayout) findViewById(R.id.layout_btn_set);
		// Screen size in pixels. The button sizes below, and later the page scrolling, are derived
		// from this width and height.
		Display def_disp = getWindowManager().getDefaultDisplay();
		EPubDataViewer.getIns().setWidth(def_disp.getWidth());
		EPubDataViewer.getIns().setHeight(def_disp.getHeight());

		DisplayMetrics disp = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		float fx = disp.xdpi;
		float fy = disp.ydpi;
		EPubDataViewer.getIns().setDensity(disp.densityDpi, fx, fy);
		EPubUtil.LogI(TAG, "def width : " + EPubDataViewer.getIns().getWidth() + " height : " + EPubDataViewer.getIns().getHeight());
		EPubUtil.LogI(TAG, "DisplayMetrics width : " + disp.widthPixels + " height : " + disp.heightPixels + " dpi " + disp.densityDpi);
		// Divisors of the screen height for the menu buttons, the top buttons and the button bars.
		// Large screens use bigger divisors, so the buttons take a smaller share of the height.
		int offset = 14;
		int offset1 = 20;
		int offset2 = 13;
		mContentsLayout = (RelativeLayout) findViewById(R.id.pageMenuContentsLayout);

		if (EPubDataViewer.getIns().isLargeScreen()) {
			offset = 18;
			offset1 = 25;
			offset2 = 17;
		}

		mBookmarkLayout = findViewById(R.id.pageMenuBookmarkLayout);
		mContentsListView = (ListView) findViewById(R.id.pageMenuListContents);
		mSearchListView = (ListView) findViewById(R.id.listview_search);
		mLayoutBtnSet = (RelativeLayout) findViewById(R.id.layout_btn_set);
		mBottomBtns = (LinearLayout) findViewById(R.id.layout_bottom_btns);
		// Both button bars are one thirteenth of the screen height, or one seventeenth on large
		// screens; for example, a 1280 pixel height gives 98 pixel bars.
		int height = EPubDataViewer.getIns().getHeight() / offset2;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomBtns.setLayoutParams(param);
		mTopBtns = (RelativeLayout) findViewById(R.id.layout_top_btns);
		height = EPubDataViewer.getIns().getHeight() / offset2;
		param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBtns.setLayoutParams(param);

		mImgBtnContent = (ImageButton) findViewById(R.id.imgbtn_contents);
		mImgBtnBookmark = (ImageButton) findViewById(R.id.imgbtn_bookmark);
		mImgBtnSetting = (ImageButton) findViewById(R.id.imgbtn_setting);
		mTxtBookmarkTitle = (TextView) findViewById(R.id.txt_bookmark_title);
		mImgBtnBookmark.setOnClickListener(mListener);
		// Menu buttons keep a 1.591 width-to-height ratio. On a 1280 pixel screen the height is
		// 1280 / 14 = 91 and the width is 144, with half that width as a margin on each side.
		float safe = 1.591f;
		height = (int) (EPubDataViewer.getIns().getHeight() / offset);
		int width = (int) (height * safe);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(width, height);
		param1.leftMargin = width / 2;
		param1.rightMargin = width / 2;
		mImgBtnContent.setLayoutParams(param1);
		mImgBtnBookmark.setLayoutParams(param1);
		mImgBtnSetting.setLayoutParams(param1);
		// Top-bar buttons use height / 20 and a 1.333 ratio, so 1280 pixels gives 64 by 85. The
		// back button below is wider at 1.7666 times the height, which is 113 pixels in that
		// example.
		safe = 1.333f;
		height = (int) (EPubDataViewer.getIns().getHeight() / offset1);
		width = (int) (height * safe);
		mImgBtnSetBookmark = (ImageButton) findViewById(R.id.imgbtn_set_bookmark);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(width, height);
		param2.addRule(RelativeLayout.CENTER_VERTICAL);
		param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param2.leftMargin = (int) (width / 4);
		param2.rightMargin = (int) (width / 4);
		mImgBtnSetBookmark.setLayoutParams(param2);
		mImgBtnSetBookmark.setOnClickListener(mListener);

		mImgBtnSetMemo = (ImageButton) findViewById(R.id.imgbtn_set_memo);
		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(width, height);
		param3.addRule(RelativeLayout.LEFT_OF, R.id.imgbtn_set_bookmark);
		param3.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnSetMemo.setLayoutParams(param3);
		mImgBtnSetMemo.setVisibility(View.GONE);

		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_viewer_back);
		safe = 1.7666f;
		int backWidth = (int) (height * safe);
		RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(backWidth, height);
		param4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param4.addRule(RelativeLayout.CENTER_VERTICAL);
		param4.leftMargin = (int) (width / 4);
		param4.rightMargin = (int) (width / 4);
		mImgBtnBack.setLayoutParams(param4);

		mImgBtnSearch = (ImageButton) findViewById(R.id.imgbtn_viewer_search);
		RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams(width, height);
		param5.addRule(RelativeLayout.CENTER_VERTICAL);
		param5.addRule(RelativeLayout.RIGHT_OF, R.id.imgbtn_viewer_back);
		mImgBtnSearch.setLayoutParams(param5);
		mImgBtnSearch.setOnClickListener(mListener);

		mSearchAdapter = new SearchAdapter(this, mSearchList);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				EPubUtil.LogI(TAG, "searchList select page = " + position);
				// A search hit already carries its global page number, so a tap goes straight to
				// setPage.
				setPage(mSearchList.get(position).getPage());
			}
		});

		mBtnSearchList = (Button) findViewById(R.id.btn_search_list);
		mBtnSearchList.setOnClickListener(mListener);

		mBtnSearchClose = (ImageButton) findViewById(R.id.btn_search_close);
		mBtnSearchClose.setOnClickListener(mListener);

		bookmarkList = (ListView) findViewById(R.id.pageMenuListBookmark);
		ArrayList<Integer> pageList = EPubDataViewer.getIns().getFavPageList();
		mBookmarkAdapter = new BookmarkAdapter(this, pageList);
		bookmarkList.setAdapter(mBookmarkAdapter);
		bookmarkList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EPubUtil.LogI(TAG, "bookmarkList select page = " + position);
				// In delete mode a tap asks whether to remove the bookmark instead of opening it.
				if (mIsDeleteMode) {
					showDelDialog(position);
					return;
				}
				int p = EPubDataViewer.getIns().getFavPageList().get(position);
				EPubUtil.LogI(TAG, "bookmark page click : " + p);
				setPage(p);
				mBookmarkLayout.setVisibility(View.GONE);
			}
		});

		// The contents list and the file list come from stored navigation data when the book has
		// it; otherwise both are derived from the imported file list. With neither, the contents
		// button is hidden.
		if (EPubDBManager.getInstance(this).isNav(EPubTask.getCurCode())) {
			mContentList = EPubDBManager.getInstance(this).getNavList(EPubTask.getCurCode());
			if (mContentList != null) {
				ArrayList<EPubFileData> list = EPubDBManager.getInstance(this).getFileList(EPubTask.getCurCode());
				if (list != null) {
					mFileList = EPubUtil.convertToFileData(list);
					list.clear();
				}

				mImgBtnContent.setOnClickListener(mListener);
				adapter = new ContentsAdapter(this, mContentList);
				mContentsListView.setAdapter(adapter);
				mContentsListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						EPubUtil.LogI(TAG, "ContentList select page = " + position);
						mContentsLayout.setVisibility(View.GONE);
						String url = mContentList.get(position).getHref();
						// A row with an empty or missing href only closes the panel.
						if (url != null && !url.equals("")) {
							loadUrlList(url, position);
						}
					}
				});
			} else {
				mImgBtnContent.setVisibility(View.GONE);
			}
		} else if (EPubDBManager.getInstance(this).isImport(EPubTask.getCurCode())) {
			ArrayList<EPubFileData> list = EPubDBManager.getInstance(this).getFileList(EPubTask.getCurCode());
			if (list != null) {
				mContentList = EPubUtil.convertToNavData(list);
				mFileList = EPubUtil.convertToFileData(list);
				list.clear();
			}

			if (mContentList != null) {
				mImgBtnContent.setOnClickListener(mListener);
				adapter = new ContentsAdapter(this, mContentList);
				mContentsListView.setAdapter(adapter);
				mContentsListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						EPubUtil.LogI(TAG, "ContentList select page = " + position);
						mContentsLayout.setVisibility(View.GONE);
						String url = mContentList.get(position).getHref();
						if (url != null && !url.equals("")) {
							loadUrlList(url, position);
						}
					}
				});
			} else {
				mImgBtnContent.setVisibility(View.GONE);
			}

		} else {
			mImgBtnContent.setVisibility(View.GONE);
		}

		// Without a file list nothing can be shown, so the activity closes as in onCreate.
		if (mFileList == null) {
			forceFinish();
			return;
		}
		// mFileLen bounds the loops over mFileList and mFileDataList. startProcessPage and
		// startSearchProcess set it again before their passes.
		mFileLen = mFileList.size();

		mImgBtnSetting.setOnClickListener(mListener);

		// The header button flips delete mode, which is shown by the red title text. Opening the
		// panel through the bookmark button turns delete mode off again.
		Button btn = (Button) findViewById(R.id.btn_bookmark_header_delete);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDeleteMode) {
					mTxtBookmarkTitle.setText(R.string.bookmark);
					mTxtBookmarkTitle.setTextColor(mColorTitle);
					mIsDeleteMode = false;
				} else {
					mTxtBookmarkTitle.setText(R.string.edit_del);
					mTxtBookmarkTitle.setTextColor(Color.RED);
					mIsDeleteMode = true;
				}

			}
		});

		btn = (Button) findViewById(R.id.btn_bookmark_header_close);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBookmarkLayout.setVisibility(View.GONE);
				// Closing the panel refreshes the bookmark icon, because the bookmark for the
				// current page may have been deleted.
				EPubUtil.checkBookmarkPage(mImgBtnSetBookmark, mCurPage);
			}
		});

		mSeekPage = (SeekBar) findViewById(R.id.seek_page_selector);
		mTextSeek = (TextView) findViewById(R.id.txt_seek_page);

		TextView viewerTitle = (TextView) findViewById(R.id.txt_viewer_title);
		viewerTitle.setText(EPubTask.getCurrentTitle());
		viewerTitle.setSelected(true);
		ImageButton imgViewerBack = (ImageButton) findViewById(R.id.imgbtn_viewer_back);
		imgViewerBack.setOnClickListener(mListener);

		mIsFromBridge = getIntent().getBooleanExtra("isFromBridge", false);
		EPubDataViewer.setViewerStart(true);

		mLayout = findViewById(R.id.layout);
		mRellaySearch = (RelativeLayout) findViewById(R.id.rellay_search_list);
		mRellaySearch.setVisibility(View.GONE);

		// Both font values start at the WebView's default size. A saved gap is applied later, in
		// startViewer, through setTextSize.
		mDefSize = mWebView.getSettings().getDefaultFontSize();
		mTxtSize = mWebView.getSettings().getDefaultFontSize();
		EPubUtil.LogI(TAG, "text size : " + mTxtSize);
		mMaxFontSize = mTxtSize + 4;
		mMinFontSize = mTxtSize;
		if (mMinFontSize < 5) {
			mMinFontSize = 5;
		}
		EPubDataViewer.putViewPath(this, null);

		// Screen mode 10001 locks landscape and any other value locks portrait. The same check
		// runs again before the paging and search passes, and it is also the orientation flag for
		// cached paging data.
		if (EPubDataViewer.getScreenMode() == 10001) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// At start, neither a pagination check nor a single-image page load is pending.
		mIsRequestSingle = false;
		mIsReqPagingCheck = false;
		// Fills mSingleImgList from the database for this book. pagingEndProcess fills it again
		// after a pagination check.
		EPubDBManager.getInstance(this).processSingleImgList(EPubTask.getCurCode(), mSingleImgList);
	}

	/**
	 * Reversed books run the bar backwards. mSeekMaxValue is the page count, the bar goes from 0
	 * to count - 1, and it starts at the right end, which is page 1.
	 */
	void initSeekPageReverse(int max) {
		mSeekMaxValue = max;
		mSeekPage.setMax(mSeekMaxValue - 1);
		mSeekPage.setProgress(mSeekMaxValue - 1);
		mSeekPage.setOnSeekBarChangeListener(mSeekListenerReverse);
		mTextSeek.setText("1 / " + mSeekMaxValue);
	}

	/**
	 * Records the shown page in mPrePage and moves the bar without loading anything. In reversed
	 * mode page p sits at max - p (10 pages, page 3 gives 7); otherwise it sits at p - 1 (page 3
	 * gives 2).
	 */
	public void setSeekProgress(int idx) {
		mPrePage = idx;
		if (EPubDataViewer.isReverse()) {
			mSeekPage.setProgress(mSeekMaxValue - mPrePage);
		} else {
			mSeekPage.setProgress(mPrePage - 1);
		}
	}

	/**
	 * In forward mode mSeekMaxValue is the page count minus one, unlike reversed mode, where it is
	 * the full count. Progress p means page p + 1.
	 */
	void initSeekPage(int max) {
		mSeekMaxValue = max - 1;
		mSeekPage.setMax(mSeekMaxValue);
		mSeekPage.setProgress(0);
		mSeekPage.setOnSeekBarChangeListener(mSeekListener);
		mTextSeek.setText("1 / " + (mSeekMaxValue + 1));
	}

	/**
	 * Its meaning depends on direction: it is the page count in reversed mode and the page count
	 * minus one in forward mode, as set by the two init methods.
	 */
	int mSeekMaxValue;
	int mSeekPageValueReverse = 0;

	OnSeekBarChangeListener mSeekListenerReverse = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// mCurPage follows the thumb while dragging and mPrePage holds the page last shown, so
			// releasing the thumb on the same page loads nothing.
			if (mPrePage == mCurPage) {
				return;
			}
			setPage(mSeekPageValueReverse);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress maps back to a page as max - progress: with 10 pages, progress 7 is page 3
			// and progress 9 is page 1.
			mSeekPageValueReverse = mSeekMaxValue - progress;
			mTextSeek.setText(mSeekPageValueReverse + " / " + mSeekMaxValue);
			mCurPage = mSeekPageValueReverse;
			EPubUtil.checkBookmarkPage(mImgBtnSetBookmark, mCurPage);
		}
	};
	int mSeekPageValue = 0;

	OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mPrePage == mCurPage) {
				return;
			}
			setPage(mSeekPageValue);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0 is page 1. The label shows the page over mSeekMaxValue + 1, which is the
			// total page count.
			mSeekPageValue = progress + 1;
			mTextSeek.setText(mSeekPageValue + " / " + (mSeekMaxValue + 1));
			mCurPage = mSeekPageValue;
			EPubUtil.checkBookmarkPage(mImgBtnSetBookmark, mCurPage);
		}
	};

	@Override
	public void pageFilp(boolean isLeft, boolean isAni) {

		// isLeft advances one page and the other direction goes back one. Moving past either end
		// only shows a message and changes nothing.
		int page = mCurPage;
		if (isLeft) {
			page += 1;
			if (page > mTotalPage) {
				showAlertDialog(R.string.msg_last_page);
				return;
			}
		} else {
			page -= 1;
			if (page < 1) {
				showAlertDialog(R.string.msg_first_page);
				return;
			}
		}
		// Any earlier snapshot is recycled before the new one replaces it, so only one flip bitmap
		// is held at a time.
		if (mFlipBitmap != null) {
			if (!mFlipBitmap.isRecycled()) {
				mFlipBitmap.recycle();
			}
			mFlipBitmap = null;
		}
		// The visible WebView area becomes the flipper's background. If no bitmap can be made, the
		// flip is abandoned and the loading dialogs are closed.
		mFlipBitmap = EPubUtil.getBitmapForVisibleRegion(mWebView);
		if (mFlipBitmap == null) {
			mIsFlipping = false;
			stopAllDialog();
			return;
		}

		Drawable d = new BitmapDrawable(getResources(), mFlipBitmap);
		d.setAlpha(EPubData.ANI_TRNAS_VALUE);
		mFlipper.setBackgroundDrawable(d);
		mIsFlipping = true;
		// The WebView stays hidden until afterFlip shows it once the target page is in place.
		// isAni only picks the animation direction.
		mWebView.setVisibility(View.INVISIBLE);
		if (isAni) {
			mFlipper.setLeftAni();
		} else {
			mFlipper.setRightAni();
		}

		setPage(page);
	}

	/**
	 * Rereads the display size and density into the shared viewer and refreshes mWebWidth and
	 * mWebHeight, which the page-split scripts and the search-hit mapping use.
	 */
	void checkDisplaySize() {
		Display def_disp = getWindowManager().getDefaultDisplay();
		EPubDataViewer.getIns().setWidth(def_disp.getWidth());
		EPubDataViewer.getIns().setHeight(def_disp.getHeight());

		DisplayMetrics disp = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		float fx = disp.xdpi;
		float fy = disp.ydpi;
		EPubDataViewer.getIns().setDensity(disp.densityDpi, fx, fy);
		EPubUtil.LogI(TAG, "def width : " + EPubDataViewer.getIns().getWidth() + " height : " + EPubDataViewer.getIns().getHeight());
		EPubUtil.LogI(TAG, "DisplayMetrics width : " + disp.widthPixels + " height : " + disp.heightPixels + " dpi " + disp.densityDpi);

		mWebHeight = EPubDataViewer.getIns().getWHeight();
		mWebWidth = EPubDataViewer.getIns().getWWidth();
		EPubUtil.LogI(TAG, "check display width : " + mWebWidth + " height : " + mWebHeight);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		EPubUtil.LogI(TAG, "onConfigurationChanged()");
	}

	OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgbtn_bookmark:
				mLayoutBtnSet.setVisibility(View.GONE);
				// Opening the bookmark panel hides the button overlay, leaves delete mode and
				// refreshes the list, which may have changed since it was last shown.
				if (mBookmarkLayout.getVisibility() == View.VISIBLE) {
					mBookmarkLayout.setVisibility(View.GONE);
				} else {
					mTxtBookmarkTitle.setText(R.string.bookmark);
					mTxtBookmarkTitle.setTextColor(mColorTitle);
					mIsDeleteMode = false;
					mBookmarkAdapter.notifyDataSetChanged();
					mBookmarkLayout.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.imgbtn_contents:
				mLayoutBtnSet.setVisibility(View.GONE);
				if (mContentsLayout.getVisibility() == View.GONE) {
					mContentsLayout.setVisibility(View.VISIBLE);
				} else {
					mContentsLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.imgbtn_setting:
				showSettingDialog();
				break;
			case R.id.imgbtn_viewer_back:
				// Goes straight to the superclass back handling, skipping the quit question that
				// onBackPressed asks.
				EPubViewer.super.onBackPressed();
				break;
			case R.id.imgbtn_viewer_search:
				showSearchDialog();
				break;
			case R.id.imgbtn_set_bookmark:
				if (mFlipper == null) {
					return;
				}

				// Toggles the bookmark for the current page and swaps the button image to match.
				if (EPubDataViewer.getIns().isContainFavPage(mCurPage)) {
					((ImageButton) v).setBackgroundResource(R.drawable.viewer_btn_bookmark_normal);
					EPubDataViewer.getIns().removeFavPage(mCurPage);
				} else {
					// The button is disabled while the bookmark is added. addFavPage receives the
					// button along with the page and its position as a fraction of the book; page
					// 30 of 120, for example, is 0.25.
					mImgBtnSetBookmark.setClickable(false);
					((ImageButton) v).setBackgroundResource(R.drawable.viewer_btn_bookmark_marked);
					EPubDataViewer.getIns().addFavPage((float) mCurPage / mTotalPage, mCurPage, mImgBtnSetBookmark);
				}
				break;
			case R.id.btn_search_list:
				// Hides or shows the result list while the search panel stays open. INVISIBLE
				// keeps the list's space in the layout.
				if (mSearchListView.getVisibility() == View.VISIBLE) {
					mSearchListView.setVisibility(View.INVISIBLE);
					((TextView) v).setText(R.string.show_search);
				} else {
					mSearchListView.setVisibility(View.VISIBLE);
					((TextView) v).setText(R.string.hide_search);
				}
				break;
			case R.id.btn_search_close:
				closeSearch();
				break;
			}
		}
	};

	/**
	 * A new search dialog is built on each call, so closeSearchDialog needs showSearchDialog to
	 * have run first.
	 */
	void showSearchDialog() {
		mDialogSearch = null;
		mDialogSearch = new EPubDialogSearch(this);
		mDialogSearch.show();
	}

	EPubDialogSearch mDialogSearch;

	void closeSearchDialog() {
		mDialogSearch.dismiss();
	}

	/**
	 * Overview mode and a wide viewport make the WebView zoom out so a single image fits the
	 * screen. Text pages turn both off so the split scripts work against the real viewport size.
	 */
	private void setSingleImgMode(boolean isSingle) {
		mWebView.getSettings().setLoadWithOverviewMode(isSingle);
		mWebView.getSettings().setUseWideViewPort(isSingle);
	}

	/** Closes the viewer without logging the session or saving its state. */
	private void forceFinish() {
		mIsForceFinish = true;
		mIsLog = false;
		EPubUtil.LogE(TAG, "force finish()");
		finish();
	}

	/**
	 * Closes the viewer with mIsForceFinish clear, so onDestroy still saves the last page, the
	 * bookmarks and the text gap.
	 */
	public void finishFromTop() {
		mIsForceFinish = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		EPubUtil.LogI(TAG, "onDestroy()");
		// Sends the session open and close times with the book code through LogTask, but only when
		// both the login id and the user id are non-empty. Any exception is caught and logged, and
		// the teardown carries on.
		if (mIsLog) {
			try {
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date mDate = new Date();
				String endTime = mSimpleDateFormat.format(mDate);
				String device = "device=android_phone&code=";

				if (EPubDataViewer.getIns().isLargeScreen()) {
					device = "device=android_tab&code=";
				}

				String id = EBookDataViewer.getLoginEmId(this.getApplicationContext());
				String uid = EBookDataViewer.getLoginUId(this.getApplicationContext());
				if (uid != null && !"".equals(uid) && id != null && !"".equals(id)) {
					String params = device + EPubTask.getCurCode() + "&id=" + id + "&uid=" + uid + "&download_way=d&open_time=" + mStartTime
							+ "&close_time=" + endTime;
					EBookUtil.LogI(TAG, "log param : " + params);
					new LogTask().execute(params);
				}

			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error destory log " + e.getMessage());
			}
		}

		// forceFinish runs before any paging, so there is no reading position to save.
		if (!mIsForceFinish) {
			try {
				// The last page is stored as a fraction of the book, so it stays valid when a text
				// size or orientation change alters the page count; showLastpageDialog scales it
				// back by the new total.
				EPubDBManager.getInstance(this).insertLastpage(EPubTask.getCurCode(), (float) mCurPage / mTotalPage);
				EPubDBManager.getInstance(this).insertFave(EPubTask.getCurCode(), EPubDataViewer.getIns().getFavList());
				// Stored as the gap from the default font size, which startViewer hands back to
				// setTextSize on the next start.
				EPubDBManager.getInstance(this).insertTextGap(EPubTask.getCurCode(), mTxtSize - mDefSize);

			} catch (Exception e) {
				EPubUtil.LogE(TAG, "destroy error 1 : " + e.getMessage());
			}
		}

		// Each cleanup step has its own try, so a failure in one still lets the later steps run.
		try {
			EPubDataViewer.getIns().clearData();
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "destroy error 2 : " + e.getMessage());
		}

		try {
			EBookCommonData.setEpubViewer(null);
			EPubDataViewer.putViewPath(this, null);
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "destroy error 3 : " + e.getMessage());
		}

		try {
			EPubDBManager.destroy();
			mSearchList.clear();
			if (mContentList != null) {
				mContentList.clear();
			}
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "destroy error 4 : " + e.getMessage());
		}

		try {
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.setWebViewClient(null);
			trimCache(this);
			// The WebView field is nulled and the shared viewer instance dropped only after the
			// WebView has been detached from its client and its caches cleared.
			mWebView = null;
			EPubDataViewer.setInsNull();
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "destroy error 5 : " + e.getMessage());
		}

		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		}

		try {
			mSingleImgList.clear();
		} catch (Exception e) {
		}
		// Returns to portrait before the superclass teardown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroy();
	}

	/**
	 * Deletes the app's cache directory together with everything in it; failures are swallowed.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	public static boolean deleteDir(File dir) {

		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			// Children are deleted first, because a directory can only be deleted once it is
			// empty. The first child that fails stops the walk and returns false, leaving the
			// remaining entries in place.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// Plain files skip the loop and are deleted directly. A directory is deleted after its
		// contents, the cache directory itself included.
		return dir.delete();
	}

	/**
	 * Page area size taken from the shared viewer. It is passed to the split scripts and used by
	 * processSearch to turn hit offsets into pages.
	 */
	int mWebHeight;
	int mWebWidth;
	/**
	 * Current search text. It is used in the injected highlight calls and to mark the match in
	 * each result row.
	 */
	String mSearchedText = "";
	/**
	 * Overlay shown while a paging or search pass runs and hidden when the pass ends.
	 */
	View mLayout;
	private RelativeLayout mRellaySearch;
	private Button mBtnSearchList;
	private ImageButton mBtnSearchClose;

	private void startViewer() {
		// The flipper stays hidden until the first page is ready.
		mFlipper.setVisibility(View.INVISIBLE);
		mWebHeight = EPubDataViewer.getIns().getWHeight();
		mWebWidth = EPubDataViewer.getIns().getWWidth();
		mWebView.setWebViewClient(new WebViewClientClass());
		// Move events are consumed, so dragging does not scroll the WebView; pages change only
		// through scrollTo and new loads.
		mWebView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		// JavaScript is needed for the split, count and search scripts, and file access is needed
		// to load content files by file URL.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The injected scripts call back through this name, for example jshandler.jsNormalEnd.
		mWebView.addJavascriptInterface(new JsHandler(), "jshandler");
		// A saved positive gap is reapplied before the first load, so pagination uses the right
		// font size.
		int size = EPubDBManager.getInstance(this).getTextGap(EPubTask.getCurCode());
		if (size > 0) {
			setTextSize(size);
		}

		// Remote debugging of the WebView is turned on only for debuggable builds above API 18.
		if (Build.VERSION.SDK_INT > 18 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Loading the stop page in PRE_START mode starts pagination: its onPageFinished calls
		// jsProcessStop, which calls checkPageProcess.
		stopWeb();
		mFlipper.setDisplayedChild(0);
		mFlipper.setDeltaGap(140);
	}

	private void stopWeb() {
		setSingleImgMode(false);
		mJsMode = JS_LOAD_TYPE.PRE_START;
		mWebView.loadUrl(EPubTask.getStopPath());
	}

	/**
	 * Records the path as the current view path, which pageCalc and pageCalcFromInnerLink later
	 * match against mFileList, then loads it as a file URL. Callers set mJsMode beforehand.
	 */
	void loadUrl(String path) {
		setSingleImgMode(false);
		String curPath = EPubDataViewer.getViewPath(this);
		if (curPath == null) {
			EPubDataViewer.putViewPath(this, path);
		} else {
			if (!curPath.equals(path)) {
				EPubDataViewer.putViewPath(this, path);
			}

		}
		mWebView.loadUrl("file:///" + path);
	}

	private void loadUrlList(String url, int pos) {
		// The spinner stays up until the page has been worked out and stopAllDialog runs.
		showProDialog();
		mJsMode = JS_LOAD_TYPE.LIST_ONLY_PAGE;
		int ch = '#';
		// The fragment after the last '#' is stripped to find the file: "/a/ch2.xhtml#sec3" gives
		// the path "/a/ch2.xhtml". When there is no '#', or it is at position 0, the whole url is
		// treated as the path.
		int len = url.lastIndexOf(ch);
		boolean isUrlOnly = false;
		String preUrl = EPubDataViewer.getViewPath(this);
		String path = url;
		if (len > 0) {
			path = url.substring(0, len);
		} else {
			isUrlOnly = true;
		}
		mPreContentIdx = pos;
		mPreListUrl = url;
		mPageLoadTime = System.currentTimeMillis();
		int idx = -1;
		int fileSize = mFileList.size();
		for (int k = 0; k < fileSize; k++) {
			if (path.equals(mFileList.get(k))) {
				idx = k;
				break;
			}
		}

		// A target outside the book's files is dropped: the mode goes back to SKIP and the spinner
		// closes.
		if (idx == -1) {
			mJsMode = JS_LOAD_TYPE.SKIP;
			stopAllDialog();
			return;
		}

		// Without a fragment, the link means the start of the file. The paging table already knows
		// that page, so setPage handles it.
		if (isUrlOnly) {
			mJsMode = JS_LOAD_TYPE.SKIP;
			setPage(mFileDataList.get(String.valueOf(idx)).getStartPage());
			return;
		} else {
			// A different file needs a layout pass first: LIST mode splits the file into pages and
			// then reloads the url with its fragment.
			if (!path.equals(preUrl)) {
				mJsMode = JS_LOAD_TYPE.LIST;
				EPubDataViewer.putViewPath(this, path);
			}
		}
		// mPreFilePage and mCurPageCnt now describe the target file, which setPage uses to decide
		// whether the next page needs a reload.
		mPreFilePage = idx;
		mCurPageCnt = mFileDataList.get(String.valueOf(mPreFilePage)).getPages();

		// A file marked as a single image is shown as that image at the file's first page, instead
		// of loading its text.
		if (mSingleImgList.containsKey(mPreFilePage)) {
			int startPage = mFileDataList.get(String.valueOf(mPreFilePage)).getStartPage();
			EPubUtil.LogI(TAG, "loadUrlList is single img idx " + mPreFilePage + " start page " + startPage);
			requestSingleImg(mPreFilePage, startPage);
			return;
		}

		setSingleImgMode(false);
		if (mJsMode == JS_LOAD_TYPE.LIST_ONLY_PAGE) {
			// For a fragment in the file already shown, the same url as last time reuses the page
			// computed then. A new fragment reloads the url, so the WebView scrolls to the anchor
			// and onPageFinished recomputes the page.
			if (mPreListUrl.equals(mCurListUrl)) {
				setPage(mCurContentPage);
			} else {
				mWebView.loadUrl("file:///" + mPreListUrl);
				mCurListUrl = mPreListUrl;
			}
		} else {
			mCurListUrl = mPreListUrl;
			// Normal devices load the bare file and jump to the anchor in jsListEnd after
			// splitting; other devices load the url with its fragment at once.
			if (EPubUtil.isNormalDevice()) {
				mWebView.loadUrl("file:///" + path);
			} else {
				mWebView.loadUrl("file:///" + mPreListUrl);
			}
		}
	}

	private void showQuesMsg() {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.quit_question_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EPubViewer.super.onBackPressed();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	private void closeSearch() {
		mRellaySearch.setVisibility(View.GONE);
		mJsMode = JS_LOAD_TYPE.SKIP;
		mSearchList.clear();
		mHandler.sendEmptyMessageDelayed(5001, 3000);
	}

	/**
	 * Back closes the search panel first, then the contents panel, and only after that asks
	 * whether to leave.
	 */
	@Override
	public void onBackPressed() {
		if (mRellaySearch.getVisibility() == View.VISIBLE) {
			closeSearch();
		} else if (mContentsLayout.getVisibility() == View.VISIBLE) {
			mContentsLayout.setVisibility(View.GONE);
		} else {
			showQuesMsg();
		}
	}

	/**
	 * Defines functions that report, through jshandler, the window height less 20 pixels and the
	 * window width; the handler stores them in mJsHeight and mJsWidth.
	 */
	String getSizeJs() {
		StringBuilder sb = new StringBuilder();
		sb.append("function getHeight(){ jshandler.getHeight( window.innerHeight-20 );  }");
		sb.append("function getWidth(){ jshandler.getWidth( window.innerWidth );  }");
		return sb.toString();
	}

	String getPageSizeJs() {
		StringBuilder sb = new StringBuilder();
		sb.append("function getHeight(){ jshandler.getHeight( window.innerHeight-20 );  }");
		sb.append("function getWidth(){ jshandler.getWidth( window.innerWidth );  }");
		sb.append("function getJsSize(){");
		sb.append("getHeight();getWidth();");
		// getJsSize reports both sizes and then asks the viewer, through startPageProcess, to
		// begin a paging pass.
		sb.append("jshandler.startPageProcess();");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void checkScreen() {
	}

	String getDirJs() {
		StringBuilder sb = new StringBuilder();
		sb.append(" function getDirJs(){");
		sb.append(" var dir;");
		sb.append("dir = window.getComputedStyle(document.body).getPropertyValue('-webkit-writing-mode');");
		// The computed writing mode wins unless it is horizontal-tb, which becomes 0. After that
		// the direction style or dir attribute of the body, then of its parent, is tried in turn,
		// and the result goes to jshandler.getDir.
		sb.append("if(dir == 'horizontal-tb'){ dir=0; }");
		sb.append("if(dir){}");
		sb.append("else if(document.body.style.direction){ dir=document.body.style.direction;  }");
		sb.append("else if(document.body.dir){ dir=document.body.dir; }");
		sb.append("else if(document.body.parentNode.style.direction){ dir=document.body.parentNode.style.direction; }");
		sb.append("else if(document.body.parentNode.dir){ dir=document.body.parentNode.dir; }");
		sb.append(" jshandler.getDir( dir ); ");
		sb.append(" } ");
		return sb.toString();
	}

	/**
	 * Defines scrollX(x), which scrolls the window horizontally to x.
	 */
	String getScrollJs() {
		StringBuilder sb = new StringBuilder();
		sb.append("function scrollX(x){");
		sb.append("window.scrollTo(x,0)");
		sb.append("}");
		return sb.toString();
	}

	int mX = 0;

	private boolean mIsForceFinish = false;
	/**
	 * Global 1-based page being shown or targeted, from 1 to mTotalPage. setPage changes it only
	 * for pages inside that range.
	 */
	int mCurPage = 1;

	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			EPubUtil.LogI(TAG, "shouldOverrideUrlLoading : " + url);
			// While a loading dialog is up, link taps are swallowed so they cannot start a second
			// load.
			if (mIsLoading) {
				EPubUtil.LogI(TAG, "loading... skip");
				return true;
			}

			int len = url.indexOf("file:///");
			boolean isOwn = false;
			if (len > -1) {
				len += "file:///".length();
				String uri = Uri.decode(url.substring(len));
				if (!uri.startsWith("/")) {
					uri = "/" + uri;
				}

				len = uri.lastIndexOf("#");
				String path = uri;
				if (len > 0) {
					path = uri.substring(0, len);
				}
				int fileSize = mFileList.size();
				int k;
				EPubUtil.LogI(TAG, "uri : " + path);
				int find = -1;
				for (k = 0; k < fileSize; k++) {
					if (path.equals(mFileList.get(k))) {
						isOwn = true;
						find = k;
						break;
					}
				}

				if (!isOwn) {
					EPubUtil.LogI(TAG, "no file");
				} else {
					EPubUtil.LogI(TAG, "contain file");
					int idx = find;
					// A matched link makes that file's page count current before either path below
					// uses it.
					mCurPageCnt = mFileDataList.get(String.valueOf(idx)).getPages();
					if (mSingleImgList.containsKey(idx)) {
						int startPage = mFileDataList.get(String.valueOf(idx)).getStartPage();
						EPubUtil.LogI(TAG, "shouldOverrideUrlLoading is single img idx " + idx + " start page " + startPage);
						requestSingleImg(idx, startPage);
						return true;
					}

					setSingleImgMode(false);
					// Other book files go through loadUrlList, with FROM_LINK in place of a
					// contents row.
					loadUrlList(uri, FROM_LINK);
				}
			} else {
				// Any non-file link is handed to another app with ACTION_VIEW. When no app can
				// take it, only a log entry remains.
				EPubUtil.LogI(TAG, "no file path start browser");
				Uri uriForm = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uriForm);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					EPubUtil.LogE(TAG, "no activity for url : " + e.getMessage());
				}
			}

			// Every path returns true, so the WebView never follows a link by itself; each load is
			// started by this class.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished page cnt : " + mCurPageCnt);
			// Time the load finished, used by checkBadLoadDevAfterPageLoad to size its wait.
			mPageFinishedTime = System.currentTimeMillis();
			mIsCheckBadDevice = false;
			// A finished single-image load ends here. A pending flip completes, and outside a
			// search pass the dialogs close; in SEARCH mode it falls through to the search
			// handling below.
			if (mIsRequestSingle) {
				EPubUtil.LogI(TAG, "onPageFinished pre load single img !!");
				mIsRequestSingle = false;
				if (mIsFlipping) {
					afterFlip();
				}
				if (mJsMode == JS_LOAD_TYPE.SEARCH_VIEW) {
					stopAllDialog();
					return;
				}
				if (mJsMode != JS_LOAD_TYPE.SEARCH) {
					mJsMode = JS_LOAD_TYPE.SKIP;
					stopAllDialog();
					return;
				}
			}

			// A SKIP load comes from in-content navigation. After 500 ms, MSG_CALC_PAGE works out the
			// current page from the scroll position.
			if (mJsMode == JS_LOAD_TYPE.SKIP) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished skip");
				if (mIsLoading) {
					EPubUtil.LogI(TAG, "loading... skip");
					return;
				}
				showTranDialog();
				mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);
				return;
			}

			if (mJsMode == JS_LOAD_TYPE.LIST) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished list");
				if (EPubUtil.isNormalDevice()) {
					jsProcessList(view);
				} else {
					processListChr();
				}

				// The mode drops to SKIP right after the scripts are injected. jsListEnd later
				// switches it to LIST_ONLY_PAGE before reloading with the fragment.
				mJsMode = JS_LOAD_TYPE.SKIP;

			} else if (mJsMode == JS_LOAD_TYPE.LIST_ONLY_PAGE) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished list only page");
				// The anchor scroll needs time to settle, so the page is computed 500 ms later
				// from the scroll position.
				mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE_FROM_LINK, 500);
			} else if (mJsMode == JS_LOAD_TYPE.NORMAL) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished normal");
				// A NORMAL load arms the slow-device check that pageForward runs after the split.
				mIsCheckBadDevice = true;
				if (EPubUtil.isNormalDevice()) {
					jsProcessNormal(view);
				} else {
					processNormalChr();
				}
				mJsMode = JS_LOAD_TYPE.SKIP;
			} else if (mJsMode == JS_LOAD_TYPE.PAGING) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished paging");
				long timeLoad = EPubDataViewer.getPageLoadTime();
				// The counting script starts after half of the load time, clamped to 100..1300 ms.
				// A 600 ms load waits 300 ms, a 150 ms load waits 100 ms, and a 4000 ms load waits
				// 1300 ms.
				long timeGap = (System.currentTimeMillis() - timeLoad) / 2;
				if (timeGap < 100) {
					timeGap = 100;
				}

				if (timeGap > 1300) {
					timeGap = 1300;
				}

				EPubUtil.LogI(TAG, "epub page gap " + timeGap);
				mHandler.sendEmptyMessageDelayed(MSG_PAGE_CNT, timeGap);
			} else if (mJsMode == JS_LOAD_TYPE.PAGING_CHECK) {
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished paging check");
				long timeLoad = EPubDataViewer.getPageLoadTime();
				// The single-image check pass uses the same rule with a 500 ms floor, so a 600 ms
				// load also waits 500 ms there.
				long timeGap = (System.currentTimeMillis() - timeLoad) / 2;
				if (timeGap < 500) {
					timeGap = 500;
				}

				if (timeGap > 1300) {
					timeGap = 1300;
				}

				EPubUtil.LogI(TAG, "epub page gap " + timeGap);
				mHandler.sendEmptyMessageDelayed(MSG_PAGE_CNT_CHECK, timeGap);
			} else if (mJsMode == JS_LOAD_TYPE.SEARCH) {
				// Normal devices inject the search right away. Other devices wait 100 ms and run
				// it through evaluateJavascript via MSG_PAGE_SEARCH.
				if (EPubUtil.isNormalDevice()) {
					jsProcessSearch(mWebView);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_PAGE_SEARCH, 100);
				}

				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished search");
			} else if (mJsMode == JS_LOAD_TYPE.SEARCH_VIEW) {
				// A search containing a digit shows the page with the normal split and no
				// highlighting; any other search highlights the text after splitting.
				if (mIsSearchNum) {
					mIsCheckBadDevice = true;
					if (EPubUtil.isNormalDevice()) {
						jsProcessNormal(view);
					} else {
						processNormalChr();
					}
				} else {
					if (EPubUtil.isNormalDevice()) {
						jsProcessSearchView(view);
					} else {
						jsProcessSearchViewChr(view);
					}
				}

			} else if (mJsMode == JS_LOAD_TYPE.PRE_START) {
				// The finished stop page is the trigger that starts pagination.
				EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished stop");
				jsProcessStop(view);
			}
		}
	}

	/**
	 * For devices that are not normal, only the counting script is injected, with no image
	 * adjustment or split.
	 */
	private void jsProcessPagingChr(WebView view) {
		if (EPubDataViewer.isVertical()) {

			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getVertiPageCountJs());
			sb.append("function startJs(){");
			sb.append("vertiPageCountJs();");
			sb.append("}");

			view.loadUrl(sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getHoriPageCountJs());
			sb.append("function startJs(){");
			sb.append("horiPageCountJs();");
			sb.append("}");

			view.loadUrl(sb.toString());
		}
		// The first load defines startJs and its helpers; this second load runs it.
		view.loadUrl("javascript:startJs()");
	}

	/**
	 * Works like jsProcessPagingChr, but uses the count scripts that also check for single-image
	 * pages.
	 */
	private void jsProcessPagingChrCheck(WebView view) {
		if (EPubDataViewer.isVertical()) {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getVertiPageCountCheckImgJs());
			sb.append("function startJs(){");
			sb.append("vertCheckCount();");
			sb.append("}");

			view.loadUrl(sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getHoriPageCountCheckImgJs());
			sb.append("function startJs(){");
			sb.append("horiCheckCount();");
			sb.append("}");

			view.loadUrl(sb.toString());
		}
		view.loadUrl("javascript:startJs()");
	}

	/**
	 * Adjusts images, splits the page to the page area and counts the pages, in that order inside
	 * startJs, so the count runs on the split layout.
	 */
	private void jsProcessPaging(WebView view) {
		if (EPubDataViewer.isVertical()) {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getVertiPageCountJs());
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("vertiPageSplit();");
			sb.append("vertiPageCountJs();");
			sb.append("}");
			view.loadUrl(sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getHoriPageCountJs());
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("horiPageSplit();");
			sb.append("horiPageCountJs();");
			sb.append("}");
			view.loadUrl(sb.toString());
		}

		view.loadUrl("javascript:startJs()");
	}

	/**
	 * Paging-pass variant used by the single-image check; it also reports which files are single
	 * images.
	 */
	private void jsProcessPagingCheck(WebView view) {
		if (EPubDataViewer.isVertical()) {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getVertiPageCountCheckImgJs());
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("vertiPageSplit();");
			sb.append("vertCheckCount();");
			sb.append("}");
			view.loadUrl(sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getHoriPageCountCheckImgJs());
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("horiPageSplit();");
			sb.append("horiCheckCount();");
			sb.append("}");
			view.loadUrl(sb.toString());
		}

		view.loadUrl("javascript:startJs()");
	}

	int mCurPageCnt = 0;

	/**
	 * Defines and runs startJs in one load. The split ends with jshandler.jsNormalEnd, which
	 * scrolls to the target page in pageForward, and the search helpers are defined too so a later
	 * highlight call can use them.
	 */
	private void jsProcessNormal(WebView view) {
		if (EPubDataViewer.isVertical()) {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("vertiPageSplit();");
			sb.append("jshandler.jsNormalEnd();");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchVertiJs());
			sb.append("startJs()");
			view.loadUrl(sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("horiPageSplit();");
			sb.append("jshandler.jsNormalEnd();");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchJs());
			sb.append("startJs()");
			view.loadUrl(sb.toString());

		}
	}

	/**
	 * Non-normal devices: a one-page file is split here, while longer files only get the search
	 * helpers. The page is then computed from the scroll position after a delay, instead of
	 * waiting for a callback.
	 */
	private void processListChr() {
		EPubUtil.LogI(TAG, "processListChr");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCurPageCnt == 1) {
					EPubUtil.LogI(TAG, "processListChr one page process");
					if (EPubDataViewer.isVertical()) {
						StringBuilder sb = new StringBuilder();
						sb.append("function startJs(){");
						sb.append("vertiPageSplit();");
						sb.append("}");
						sb.append(EPubData.getVertiPageSplitJsOnePage(mWebWidth, mWebHeight));
						sb.append(EPubData.getSearchVertiJs());
						sb.append("startJs()");
						mWebView.evaluateJavascript(sb.toString(), mJsCallBackNormal);
					} else {
						StringBuilder sb = new StringBuilder();
						sb.append("function startJs(){");
						sb.append("horiPageSplit();");
						sb.append("}");
						sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
						sb.append(EPubData.getSearchJs());
						sb.append("startJs()");

						mWebView.evaluateJavascript(sb.toString(), mJsCallBackNormal);
					}
				} else {
					mWebView.evaluateJavascript(EPubData.getSearchJs(), mJsCallBackNormal);
				}
			}
		});

		// The delay follows the load time: above 1000 ms it adds 20 percent (1500 becomes 1800),
		// below 500 ms it becomes 500, and in between it stays as it is (700 stays 700).
		int timeLoad = (int) (System.currentTimeMillis() - mPageLoadTime);
		if (timeLoad > 1000) {
			timeLoad = (int) (timeLoad + timeLoad * 0.2f);
		} else if (timeLoad < 500) {
			timeLoad = 500;
		}
		mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE_FROM_LINK, timeLoad);
	}

	/**
	 * Splits the newly loaded file and ends with jshandler.jsListEnd, which reloads the url with
	 * its fragment now that the layout is final.
	 */
	private void jsProcessList(WebView view) {

		if (EPubDataViewer.isVertical()) {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("vertiPageSplit();");
			sb.append("jshandler.jsListEnd();");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchVertiJs());
			view.loadUrl(sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("horiPageSplit();");
			sb.append("jshandler.jsListEnd();");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchJs());
			view.loadUrl(sb.toString());
		}

		view.loadUrl("javascript:startJs()");
	}

	// Escapes text for use inside a single-quoted JavaScript string
	private static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again: it's becomes it\'s, and a line break becomes \n.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Search pass for non-normal devices. One-page files are split before highlighting and longer
	 * files are only highlighted; the callback only logs the result.
	 */
	private void jsProcessSearchChr(WebView view) {
		EPubUtil.LogI(TAG, "jsProcessSearchChr");
		if (mCurPageCnt == 1) {
			EPubUtil.LogI(TAG, "jsProcessSearchChr one page process");
			if (EPubDataViewer.isVertical()) {
				StringBuilder sb = new StringBuilder();
				sb.append("function startJs(){");
				sb.append("vertiPageSplit();");
				sb.append("MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(EPubData.getVertiPageSplitJsOnePage(mWebWidth, mWebHeight));
				sb.append(EPubData.getSearchVertiJs());
				sb.append("startJs()");
				mWebView.evaluateJavascript(sb.toString(), mJsCallBackSearch);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("function startJs(){");
				sb.append("horiPageSplit();");
				sb.append("MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
				sb.append(EPubData.getSearchJs());
				sb.append("startJs()");

				mWebView.evaluateJavascript(sb.toString(), mJsCallBackSearch);
			}
		} else {
			if (EPubDataViewer.isVertical()) {

				StringBuilder sb = new StringBuilder();
				sb.append(EPubData.getSearchVertiJs());
				sb.append("function startJs(){");
				sb.append("MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(" startJs()");

				mWebView.evaluateJavascript(sb.toString(), mJsCallBackSearch);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(EPubData.getSearchJs());
				sb.append("function startJs(){");
				sb.append("MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(" startJs()");

				mWebView.evaluateJavascript(sb.toString(), mJsCallBackSearch);
			}
		}

	}

	private void jsProcessSearch(WebView view) {
		if (EPubDataViewer.isVertical()) {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("vertiPageSplit();");
			// In vertical mode the highlight runs 350 ms after the split; horizontal mode calls it
			// at once.
			sb.append("window.setTimeout( function(){MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');},350);");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchVertiJs());

			view.loadUrl(sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("horiPageSplit();");
			sb.append("MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchJs());
			view.loadUrl(sb.toString());
		}
		view.loadUrl("javascript:startJs()");
	}

	/**
	 * Shows one result page with highlights on non-normal devices. One-page files are split first;
	 * longer files are only highlighted.
	 */
	private void jsProcessSearchViewChr(WebView view) {
		if (mCurPageCnt == 1) {
			EPubUtil.LogI(TAG, "jsProcessSearchViewChr one page process");
			if (EPubDataViewer.isVertical()) {
				StringBuilder sb = new StringBuilder();
				sb.append("function startJs(){");
				sb.append("vertiPageSplit();");
				sb.append("startHighlight('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(EPubData.getVertiPageSplitJsOnePage(mWebWidth, mWebHeight));
				sb.append(EPubData.getSearchVertiJs());
				view.loadUrl("javascript:" + sb.toString());
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("function startJs(){");
				sb.append("horiPageSplit();");
				sb.append("startHighlight('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
				sb.append(EPubData.getSearchJs());

				view.loadUrl("javascript:" + sb.toString());
			}
		} else {
			if (EPubDataViewer.isVertical()) {

				StringBuilder sb = new StringBuilder();
				sb.append("function startJs(){");
				sb.append("startHighlight('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(EPubData.getSearchVertiJs());
				view.loadUrl("javascript:" + sb.toString());
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("function startJs(){");
				sb.append("startHighlight('" + escapeJs(mSearchedText) + "');");
				sb.append("}");
				sb.append(EPubData.getSearchJs());
				view.loadUrl("javascript:" + sb.toString());
			}
		}
		view.loadUrl("javascript:startJs()");
	}

	/**
	 * Result page display on normal devices: images are adjusted, the page is split, then
	 * startHighlight runs with the escaped search text. endHighlight then scrolls to the page.
	 */
	private void jsProcessSearchView(WebView view) {
		if (EPubDataViewer.isVertical()) {
			StringBuilder sb = new StringBuilder();
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("vertiPageSplit();");
			sb.append("startHighlight('" + escapeJs(mSearchedText) + "');");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchVertiJs());
			view.loadUrl("javascript:" + sb.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("function startJs(){");
			sb.append("imgAdjust();");
			sb.append("horiPageSplit();");
			sb.append("startHighlight('" + escapeJs(mSearchedText) + "');");
			sb.append("}");
			sb.append(EPubData.getImgAdjustJs());
			sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
			sb.append(EPubData.getSearchJs());
			view.loadUrl("javascript:" + sb.toString());
		}
		view.loadUrl("javascript:startJs()");
	}

	/**
	 * Pagination is checked for the current text gap and screen orientation.
	 */
	private void jsProcessStop(WebView view) {
		checkPageProcess(mTxtSize - mDefSize, (EPubDataViewer.getScreenMode() == 10001));
	}

	/**
	 * Methods called from injected JavaScript run on a WebView background thread. Each one
	 * therefore posts its work to mHandler, so all view and state changes happen on the main
	 * thread.
	 */
	private class JsHandler {

		@JavascriptInterface
		public void jsListEnd() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsListEnd()");
					// Second step of a contents or link jump: LIST_ONLY_PAGE makes the next finish
					// compute the page from the anchor scroll.
					mJsMode = JS_LOAD_TYPE.LIST_ONLY_PAGE;
					mWebView.loadUrl("file:///" + mCurListUrl);
				}
			});
		}

		@JavascriptInterface
		public void jsNormalEnd() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsNormalEnd()");
					pageForward();
				}
			});
		}

		@JavascriptInterface
		public void jsPagingEndSingle(final String arg) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						EPubUtil.LogI(TAG, "jsPagingEndSingle(" + arg + ") file idx : " + mCurrentFileIdx + " name : "
								+ mFileList.get(mCurrentFileIdx));
						// Records the current file as a single image, counts it as one page and
						// moves the check pass on to the next file.
						EPubPagingTask.processImgSingle(EPubViewer.this, EPubTask.getCurCode(), mCurrentFileIdx, mFileList, arg);
						EPubViewer.this.forwardPageProcess(1, true);
					}
				});
			}

		}

		@JavascriptInterface
		public void jsPagingEnd(final String arg) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsPagingEnd(" + arg + ")");
					// The count may arrive as a float string, which is truncated: "3.0" gives 3
					// pages.
					int page = (int) Float.parseFloat(arg);
					// During the single-image check pass the next file is loaded in PAGING_CHECK
					// mode; otherwise it is loaded in PAGING mode.
					if (mIsReqPagingCheck) {
						EPubViewer.this.forwardPageProcess(page, true);
					} else {
						EPubViewer.this.forwardPageProcess(page, false);
					}

				}
			});
		}

		@JavascriptInterface
		public void jsSearchEnd(final String txt) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsSearchEnd() " + txt);
					forwardSearchProcess(txt);
				}
			});
		}

		@JavascriptInterface
		public void endHighlight() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "endHighlight() ");
					pageForward();
				}
			});
		}

		@JavascriptInterface
		public void jsLoadingEnd(final String txt) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsLoadingEnd(" + txt + ")");
					// Parsed only for logging; the page shown is still the one setPage chose.
					int page = Integer.parseInt(txt);
					EPubUtil.LogI(TAG, "dev width : " + EPubDataViewer.getIns().getWidth() + "dev height : "
							+ EPubDataViewer.getIns().getHeight() + " page : " + page);

					pageForward();
				}
			});
		}

		@JavascriptInterface
		public void jsLoadingEndList(final String txt) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsLoadingEndList(" + txt + ")");
					mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE_FROM_LINK, 500);
				}
			});
		}

		@JavascriptInterface
		public void getHeight(final String txt) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					EPubUtil.LogI(TAG, "getHeight() " + txt);
					mJsHeight = Integer.parseInt(txt);
				}
			});
		}

		@JavascriptInterface
		public void getWidth(final String txt) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					EPubUtil.LogI(TAG, "getWidth() " + txt);
					mJsWidth = Integer.parseInt(txt);
				}
			});
		}

		@JavascriptInterface
		public void jsSearchProcessEnd(final String txt) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "jsSearchProcessEnd() " + txt);
				}
			});

		}

		@JavascriptInterface
		public void getDir(final String dir) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "getDir() " + dir);
				}
			});
		}

		@JavascriptInterface
		public void startPageProcess() {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EPubUtil.LogI(TAG, "startPageProcess() ");
					startProcessPage(false);
				}
			});

		}
	}

	/**
	 * Text gap and orientation of the current paging data. pagingEndProcess stores the new table
	 * under this pair.
	 */
	int mGap;
	boolean mIsLand;
	private void checkPageProcess(int gap, boolean isLand) {
		// While the single-image check is pending or running, further requests are ignored.
		if (mIsReqPagingCheck) {
			return;
		}

		mGap = gap;
		mIsLand = isLand;
		// Cached paging data is looked up by book, text gap and orientation.
		HashMap<String, EPubPageData> hashMap = EPubDBManager.getInstance(this).getEpubPagingData(EPubTask.getCurCode(), mGap, mIsLand);
		if (hashMap == null) {
			if (mFileDataList != null) {
				mFileDataList.clear();
			} else {
				mFileDataList = new HashMap<String, EPubPageData>();
			}
			// With no cache at the default size on the first run, the single-image check pass
			// starts after 1500 ms instead of ordinary paging. That pass records which files are
			// single images and counts pages at the same time.
			if (gap == 0) {
				if (mIsFirstRun) {
					// On the first run the single image check runs before paging
					mIsFirstRun = false;
					if (!mIsReqPagingCheck) {
						mIsReqPagingCheck = true;
						showProDialog();
						mHandler.postDelayed(mRunPagingCheck, 1500);
					}
				} else {
					mIsFirstRun = false;
					startProcessPage(false);
				}
			} else {
				mIsFirstRun = false;
				startProcessPage(false);
			}
		} else {
			// Cached path: the reading position is kept as a fraction before the new table is
			// swapped in.
			showProDialog();
			if (mCurPage != 1) {
				mPrePagePosition = (float) mCurPage / mTotalPage;
			} else {
				mPrePagePosition = 0f;
			}

			if (mFileDataList != null) {
				mFileDataList.clear();
				mFileDataList = null;
			}

			mFileDataList = hashMap;
			// The total comes from the last file: its start page plus its page count minus one, so
			// a last file starting at 120 with 5 pages gives 124.
			mTotalPage = mFileDataList.get(String.valueOf(mFileLen - 1)).getStartPage() + mFileDataList.get(String.valueOf(mFileLen - 1)).getPages() - 1;

			if (EPubDataViewer.isReverse()) {
				initSeekPageReverse(mTotalPage);
			} else {
				initSeekPage(mTotalPage);
			}
			mLayout.setVisibility(View.GONE);
			mCurPage = 1;
			mPreFilePage = -1;
			if (mPrePagePosition != 0f) {
				EPubUtil.LogI(TAG, "page position : " + mPrePagePosition);
				// The old position is scaled to the new total: page 30 of 100 is 0.3, which
				// becomes page 45 of 150.
				mCurPage = Math.round(mTotalPage * mPrePagePosition);
				mPrePagePosition = 0f;
			}
			// Bookmarks are adjusted to the new total before the first page is shown.
			EPubDataViewer.getIns().processFavPage(mTotalPage);
			setPage(mCurPage);
			EPubUtil.checkBookmarkPage(mImgBtnSetBookmark, mCurPage);

			mHandler.sendEmptyMessageDelayed(5001, 5000);

			// The first completed pagination of this activity offers to resume from the saved
			// position.
			if (!isInit) {
				isInit = true;
				final float pos = EPubDBManager.getInstance(this).getLastpage(EPubTask.getCurCode());
				if (pos != 0) {
					showLastpageDialog(pos);
				}
			}

		}
	}

	private void showLastpageDialog(final float pos) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.msg_show_continue)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The saved fraction is scaled by the current total: 0.5 of 240 pages
						// opens page 120.
						setPage(Math.round(pos * mTotalPage));
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	void setTextSize(int size) {
		// Applies a gap, capping it at 4 first. A result on the default plus 2 or the default plus
		// 4 sets the matching zoom; anything else falls back to the default size.
		mTxtSize += size;
		if (mMaxFontSize < mTxtSize) {
			mTxtSize = mMaxFontSize;
		}

		// Below OS level HIGH the TextSize steps LARGER and LARGEST are used; at HIGH the text
		// zoom is set to 130 or 170 percent.
		if (mTxtSize == (mDefSize + TEXT_SIZE_LIMIT)) {
			if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
				mWebView.getSettings().setTextSize(TextSize.LARGER);
			} else {
				mWebView.getSettings().setTextZoom(130);
			}
		} else if (mTxtSize == (mDefSize + TEXT_SIZE_LIMIT + TEXT_SIZE_LIMIT)) {
			if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
				mWebView.getSettings().setTextSize(TextSize.LARGEST);
			} else {
				mWebView.getSettings().setTextZoom(170);
			}
		} else {
			mTxtSize = mDefSize;
		}
	}

	/**
	 * Steps the size up by 2, to at most the default plus 4. A step that lands anywhere but the
	 * two zoom levels is undone; a successful change repaginates through checkPageProcess with the
	 * new gap.
	 */
	void setTextUp() {
		mTxtSize += TEXT_SIZE_LIMIT;
		if (mMaxFontSize < mTxtSize) {
			mTxtSize -= TEXT_SIZE_LIMIT;
			return;
		}

		if (mTxtSize == (mDefSize + TEXT_SIZE_LIMIT)) {
			if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
				mWebView.getSettings().setTextSize(TextSize.LARGER);
			} else {
				mWebView.getSettings().setTextZoom(130);
			}
		} else if (mTxtSize == (mDefSize + TEXT_SIZE_LIMIT + TEXT_SIZE_LIMIT)) {
			if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
				mWebView.getSettings().setTextSize(TextSize.LARGEST);
			} else {
				mWebView.getSettings().setTextZoom(170);
			}
		} else {
			mTxtSize -= TEXT_SIZE_LIMIT;
			return;
		}

		checkPageProcess((mTxtSize - mDefSize), (EPubDataViewer.getScreenMode() == 10001));
	}

	/**
	 * Steps the size down by 2, to no less than mMinFontSize. It lands either back on the default
	 * plus 2 or on the default, which uses zoom 100 or NORMAL.
	 */
	void setTextDown() {
		mTxtSize -= TEXT_SIZE_LIMIT;
		if (mMinFontSize > mTxtSize) {
			mTxtSize += TEXT_SIZE_LIMIT;
			return;
		}

		if (mTxtSize == (mDefSize + TEXT_SIZE_LIMIT)) {
			if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
				mWebView.getSettings().setTextSize(TextSize.LARGER);
			} else {
				mWebView.getSettings().setTextZoom(130);
			}
		} else if (mTxtSize == (mDefSize)) {
			if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
				mWebView.getSettings().setTextSize(TextSize.NORMAL);
			} else {
				mWebView.getSettings().setTextZoom(100);
			}
		} else {
			mTxtSize += TEXT_SIZE_LIMIT;
			return;
		}

		checkPageProcess((mTxtSize - mDefSize), (EPubDataViewer.getScreenMode() == 10001));
	}

	/**
	 * Opens the translucent loading dialog unless a loading dialog is already up. It disables the
	 * WebView and sets mIsLoading, which makes link taps and SKIP finishes be ignored.
	 */
	private void showTranDialog() {
		if (mProgress != null) {
			return;
		}
		if (ePubDialog != null) {
			return;
		}

		mWebView.setEnabled(false);
		mWebView.setClickable(false);
		mIsLoading = true;
		EPubUtil.LogI(TAG, "showTranDialog");
		ePubDialog = new EPubProDialog(this);
		ePubDialog.setCancelable(false);
		ePubDialog.show();
	}

	/**
	 * Undoes showTranDialog. When no dialog exists, mIsLoading and the WebView are left as they
	 * are.
	 */
	private void stopTranDialog() {
		if (ePubDialog == null) {
			return;
		}
		if (ePubDialog.isShowing()) {
			ePubDialog.dismiss();
		}
		ePubDialog = null;
		EPubUtil.LogI(TAG, "stopTranDialog");
		mIsLoading = false;
		mWebView.setEnabled(true);
		mWebView.setClickable(true);
	}

	/**
	 * Spinner version of showTranDialog; it is also skipped when the WebView is already gone.
	 */
	private void showProDialog() {
		if (mProgress != null) {
			return;
		}

		if (ePubDialog != null) {
			return;
		}

		if (mWebView == null) {
			return;
		}

		mWebView.setEnabled(false);
		mWebView.setClickable(false);
		mIsLoading = true;
		EPubUtil.LogI(TAG, "showProDialog");
		mProgress = new ProgressDialog(this, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	/**
	 * Horizontal progress bar for the paging and search passes, with the file count as its
	 * maximum. setProgressV advances it once per file.
	 */
	private void showProgressDialog(int total) {
		if (mProgress != null) {
			return;
		}

		if (ePubDialog != null) {
			return;
		}

		mWebView.setEnabled(false);
		mWebView.setClickable(false);
		mIsLoading = true;
		EPubUtil.LogI(TAG, "showProDialog");
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMax(total);
		mProgress.setCancelable(false);

		mProgress.show();
	}

	/**
	 * Replaces a translucent dialog with the spinner; setPage uses this when it has to load a new
	 * file.
	 */
	private void forceProDialog() {
		if (mProgress != null) {
			return;
		}

		if (ePubDialog != null) {
			stopTranDialog();
		}

		showProDialog();
	}

	private void setProgressV(int value) {
		if (mProgress == null) {
			return;
		}
		if (mProgress.isShowing()) {
			mProgress.setProgress(value);
		}
	}

	private void stopProDialog() {
		if (mProgress == null) {
			return;
		}
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mProgress = null;
		EPubUtil.LogI(TAG, "stopProDialog");
		mIsLoading = false;
		mWebView.setEnabled(true);
		mWebView.setClickable(true);
	}

	/**
	 * Closes both kinds of dialog, which re-enables the WebView and clears mIsLoading.
	 */
	private void stopAllDialog() {
		stopTranDialog();
		stopProDialog();
	}

	public void showAlertDialog(int msg) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(msg)
				.setNegativeButton(R.string.yes, null).show();
	}

	/**
	 * Loads the stop page without changing mJsMode, so its finish runs whatever mode is current.
	 */
	void loadStopPage() {
		setSingleImgMode(false);
		mWebView.loadUrl(EPubTask.getStopPath());
	}

	/**
	 * Shows the bookmarked page numbers of the list passed in from init, each with the book title.
	 */
	class BookmarkAdapter extends BaseAdapter {

		private ArrayList<Integer> bookmarkList;
		private LayoutInflater inflater;
		private Context context;

		public BookmarkAdapter(Context context, ArrayList<Integer> bookmarkList) {
			this.context = context;
			this.bookmarkList = bookmarkList;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return bookmarkList.size();
		}

		@Override
		public Object getItem(int position) {
			return bookmarkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bookmark_list, parent, false);
			}
			// Page numbers are left-padded to three characters: 7 becomes two spaces and 7, and 42
			// becomes one space and 42.
			String page = String.valueOf(bookmarkList.get(position));
			int len = page.length();
			if (len == 1) {
				page = "  " + page;
			} else if (len == 2) {
				page = " " + page;
			}
			((TextView) convertView.findViewById(R.id.txt_page_bookmark_list)).setText(page);
			((TextView) convertView.findViewById(R.id.txt_page_bookmark_title)).setText(EPubTask.getCurrentTitle());

			return convertView;
		}

		/**
		 * Empties and drops the list it was given, so the adapter must not be shown afterwards.
		 */
		void clearList() {
			if (bookmarkList != null) {
				int size = bookmarkList.size();
				for (int k = size - 1; k > -1; k--) {
					bookmarkList.remove(k);
				}
				bookmarkList.clear();
				bookmarkList.trimToSize();
				bookmarkList = null;
			}
		}
	}

	/**
	 * Shared by the header toggle and the row click handler.
	 */
	boolean mIsDeleteMode = false;

	/**
	 * After a yes, removes the bookmark at the tapped row and refreshes the list.
	 */
	private void showDelDialog(final int idx) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.del_ques)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EPubUtil.LogI(TAG, "click " + idx);
						EPubDataViewer.getIns().removeFavPageIdx(idx);
						mBookmarkAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	class ContentsAdapter extends BaseAdapter {

		private ArrayList<EPubNavData> contents;
		private LayoutInflater inflater;
		private Context context;

		public ContentsAdapter(Context context, ArrayList<EPubNavData> contents) {
			this.context = context;
			this.contents = contents;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contents_list_epub, parent, false);
			}

			((TextView) convertView.findViewById(R.id.contentTitle)).setText(contents.get(position).getName());

			return convertView;
		}
	}

	/**
	 * File index being processed by a paging or search pass; each pass advances it one file at a
	 * time.
	 */
	private int mCurrentFileIdx = 0;
	private int mFileLen;

	void setPage(int page) {
		// Out-of-range pages are ignored, which includes every page while mTotalPage is still 0.
		if (page < 1 || page > mTotalPage) {
			return;
		}
		setSingleImgMode(false);
		// Viewing search results shows the spinner; ordinary navigation shows the translucent
		// dialog.
		if (mJsMode != JS_LOAD_TYPE.SEARCH_VIEW) {
			showTranDialog();
		} else {
			showProDialog();
		}
		mPageGap = 0;
		int idx = 0;
		EPubPageData data;
		boolean isVert = EPubDataViewer.isVertical();
		// Finds the file whose range holds the page, and the column offset inside it. A file
		// starting at 5 with 4 pages holds pages 5..8, and page 7 gives offset 2.
		for (int k = 0; k < mFileLen; k++) {
			data = mFileDataList.get(String.valueOf(k));
			if (page >= data.getStartPage() && page <= (data.getStartPage() + data.getPages() - 1)) {
				if (isVert) {
					mPageGap = page - data.getStartPage();
				} else {
					// Reversed horizontal books on OS level HIGH lay their columns right to left,
					// so the offset is counted from the end: page 7 in that file gives 4 - 1 - 2 =
					// 1.
					if (EPubDataViewer.isReverse() && EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH) {
						int offset = page - data.getStartPage();
						mPageGap = data.getPages() - 1 - offset;
					} else {
						mPageGap = page - data.getStartPage();
					}
				}
				idx = k;
				mPageSize = data.getPages() - 1;
				mCurPageCnt = data.getPages();
				break;
			}
		}

		mCurPage = page;
		// Same file as last time, so only a scroll is needed.
		if (mPreFilePage == idx) {
			pageForward();
			return;
		}

		forceProDialog();
		mPreFilePage = idx;
		// SEARCH_VIEW is kept so the finished load highlights the results. Otherwise NORMAL makes
		// the finish run the split, followed by jsNormalEnd.
		if (mJsMode != JS_LOAD_TYPE.SEARCH_VIEW) {
			mJsMode = JS_LOAD_TYPE.NORMAL;
		}
		mPageLoadTime = System.currentTimeMillis();

		// On the first run, single-image files are loaded as text here; MSG_FIRST_RUN later swaps
		// in the image.
		if (!mIsFirstRun && mSingleImgList.containsKey(idx)) {
			EPubUtil.LogI(TAG, "setpage() " + "is single img idx " + idx);
			requestSingleImg(idx, page);
			return;
		}
		loadUrl(mFileList.get(idx));

	}

	/**
	 * Shows the image of a single-image file at the given page and updates the position and the
	 * seek bar. mIsRequestSingle makes onPageFinished end the load without running a script.
	 */
	private void requestSingleImg(int idx, int page) {
		mCurPage = page;
		setSeekProgress(page);
		mIsRequestSingle = true;
		String singleImgPath = mSingleImgList.get(idx);
		setSingleImgMode(true);
		EPubDataViewer.putViewPath(this, singleImgPath);
		mWebView.loadUrl("file:///" + singleImgPath);
	}

	/**
	 * Column offset of mCurPage within its file; it is multiplied by the screen width or height
	 * for scrollTo.
	 */
	int mPageGap = 0;
	int mPageSize = 0;
	/**
	 * These message ids are case labels in mHandler, so they must stay distinct from each other
	 * and from the EPubDataViewer ids handled there.
	 */
	final int MSG_PAGE_CNT = 900123;

	final int MSG_PAGE_CNT_CHECK = 900124;

	private int mJsHeight;
	private int mJsWidth;
	final int MSG_BAD_LOAD_DEV = 5009;

	final int MSG_PAGE_SEARCH = 90012;

	private long mPageFinishedTime = -1;

	/**
	 * Marker passed to loadUrlList for links followed inside a page.
	 */
	final int FROM_LINK = -100;

	/**
	 * Set by NORMAL and numeric SEARCH_VIEW finishes, and cleared at the start of each finish and
	 * by the check itself. Only while it is set does pageForward wait on slow devices.
	 */
	boolean mIsCheckBadDevice = false;
	final int MSG_FIRST_RUN = 9001;
	final int MSG_LOAD_DELAY = 9002;
	private boolean mIsRequestSingle = false;

	/**
	 * Last step of the slow-device path: scrolls to the target column, closes the dialogs and
	 * shows the WebView.
	 */
	Runnable badLoadDevRun = new Runnable() {

		@Override
		public void run() {

			if (EPubDataViewer.isVertical()) {
				mWebView.scrollTo(0, mPageGap * EPubDataViewer.getIns().getHeight());
			} else {
				mWebView.scrollTo(mPageGap * EPubDataViewer.getIns().getWidth(), 0);
			}
			stopAllDialog();
			mWebView.setVisibility(View.VISIBLE);
		}
	};

	private long mPageLoadTime = -1;
	final int MSG_SEARCH_END = 90011;

	private void checkBadLoadDevAfterPageLoad() {
		if (EPubDataViewer.IsBadLoadDev() && mIsCheckBadDevice) {
			mIsCheckBadDevice = false;
			// Waits 42 percent of the time since onPageFinished. 1000 ms gives 420, which closes
			// the dialogs at once; 4000 ms gives 1680, which is raised to 2100 because values
			// between 1400 and 2100 are pushed up to 2100.
			int timeGap = (int) ((System.currentTimeMillis() - mPageFinishedTime) * 0.42f);
			EPubUtil.LogI(TAG, "checkBadLoadDevAfterPageLoad, delay time : " + timeGap);
			if (timeGap > 500) {
				if (timeGap > 1400 && timeGap < 2100) {
					timeGap = 2100;
				}
				// The WebView stays hidden until badLoadDevRun shows it again.
				mWebView.setVisibility(View.INVISIBLE);
				mHandler.sendEmptyMessageDelayed(MSG_BAD_LOAD_DEV, timeGap);
			} else {
				stopAllDialog();
			}
		} else {
			stopAllDialog();
		}
	}

	private void badLoadDevProcess() {
		// scrolls one page short first, badLoadDevRun then scrolls to the current gap
		int gap = mPageGap - 1;
		// At offset 0 there is no earlier column, so the first scroll already goes to the target.
		if (gap < 0) {
			gap = mPageGap;
		}
		if (EPubDataViewer.isVertical()) {
			mWebView.scrollTo(0, gap * EPubDataViewer.getIns().getHeight());
		} else {
			mWebView.scrollTo(gap * EPubDataViewer.getIns().getWidth(), 0);
		}
		mHandler.postDelayed(badLoadDevRun, 500);
	}

	/**
	 * Ends a flip: shows the new page, resets the flipper, and closes the dialogs 500 ms later.
	 */
	private void afterFlip() {
		mWebView.setVisibility(View.VISIBLE);
		mFlipper.setDisplayedChild(0);
		mIsFlipping = false;
		mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_FLIP_DELAYED, 500);
	}

	/**
	 * Final step of showing a page: scroll to the offset and sync the seek bar, then finish a
	 * flip, run the first-run reload, or go through the slow-device check.
	 */
	private void pageForward() {
		EPubUtil.LogI(TAG, "pageForward");
		if (EPubDataViewer.isVertical()) {
			mWebView.scrollTo(0, mPageGap * EPubDataViewer.getIns().getHeight());
		} else {
			mWebView.scrollTo(mPageGap * EPubDataViewer.getIns().getWidth(), 0);
		}

		setSeekProgress(mCurPage);
		if (mIsFlipping) {
			afterFlip();
		} else if (mIsFirstRun) {
			mIsFirstRun = false;

			mWebView.clearHistory();
			mWebView.clearCache(true);
			trimCache(this);
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
			mHandler.sendEmptyMessageDelayed(MSG_FIRST_RUN, 1300);
		} else {
			checkBadLoadDevAfterPageLoad();
		}
	}

	private void pageCalcFromInnerLink() {
		setSingleImgMode(false);
		String preUrl = EPubDataViewer.getViewPath(this);
		int idx = 0;
		int page = 0;
		// The current view path selects the file; if no entry matches, index 0 is used.
		for (int k = 0; k < mFileLen; k++) {
			if (preUrl.equals(mFileList.get(k))) {
				idx = k;
				break;
			}
		}
		int startPage = mFileDataList.get(String.valueOf(idx)).getStartPage();
		int pageCount = mFileDataList.get(String.valueOf(idx)).getPages();
		mCurPageCnt = pageCount;
		EPubUtil.LogI(TAG, "file idx : " + idx + " startPage : " + startPage + ", pages" + pageCount);
		if (mSingleImgList.containsKey(idx)) {
			EPubUtil.LogI(TAG, "pageCalcFromInnerLink is single img idx " + idx + " start page " + startPage);
			requestSingleImg(idx, startPage);
			return;
		}

		if (EPubDataViewer.isVertical()) {
			// A tenth of the screen is added before dividing, so a scroll just short of a page
			// boundary still counts as that page: height 1000 and scroll 950 give 1050 / 1000,
			// page offset 1.
			int height = (int) (EPubDataViewer.getIns().getHeight() * 0.1f);
			int y = mWebView.getScrollY() + height;
			EPubUtil.LogI(TAG, "scroll y " + y);
			if (y > 0) {
				page = y / EPubDataViewer.getIns().getHeight();
			}

			mCurPage = startPage + page;
		} else {
			// Reversed horizontal books on OS level HIGH whose url has no fragment show the file's
			// first page, which is its last column.
			if (EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH && EPubDataViewer.isReverse()
					&& mPreListUrl.lastIndexOf("#") < 0) {
				mCurPage = startPage;
				page = pageCount - 1;
			} else {
				int width = (int) (EPubDataViewer.getIns().getWidth() * 0.1f);
				int x = mWebView.getScrollX() + width;
				EPubUtil.LogI(TAG, "scroll x " + x);
				if (x > 0) {
					page = x / EPubDataViewer.getIns().getWidth();
				}

				mCurPage = startPage + page;
			}

		}

		// Kept so loadUrlList can reuse this page when the same url is requested again.
		mCurContentPage = mCurPage;
		setSeekProgress(mCurPage);
		// Snaps the WebView to the column boundary of the computed page.
		pageAdjust(page);
		stopAllDialog();
	}

	private void pageAdjust(int page) {
		if (EPubDataViewer.isVertical()) {
			mWebView.scrollTo(0, page * EPubDataViewer.getIns().getHeight());
		} else {
			mWebView.scrollTo(page * EPubDataViewer.getIns().getWidth(), 0);
		}
	}

	/**
	 * Same calculation as pageCalcFromInnerLink, used for SKIP finishes; it does not update
	 * mCurContentPage.
	 */
	private void pageCalc() {
		setSingleImgMode(false);
		String preUrl = EPubDataViewer.getViewPath(this);
		int idx = 0;
		int page = 0;
		for (int k = 0; k < mFileLen; k++) {
			if (preUrl.equals(mFileList.get(k))) {
				idx = k;
				break;
			}
		}
		int startPage = mFileDataList.get(String.valueOf(idx)).getStartPage();
		int pageCount = mFileDataList.get(String.valueOf(idx)).getPages();
		mCurPageCnt = pageCount;
		EPubUtil.LogI(TAG, "file idx : " + idx + " startPage : " + startPage + ", pages" + pageCount);
		if (mSingleImgList.containsKey(idx)) {
			EPubUtil.LogI(TAG, "pageCalc is single img idx " + idx + " start page " + startPage);
			requestSingleImg(idx, startPage);
			return;
		}

		if (EPubDataViewer.isVertical()) {
			int height = (int) (EPubDataViewer.getIns().getHeight() * 0.1f);
			int y = mWebView.getScrollY() + height;
			EPubUtil.LogI(TAG, "scroll y " + y);
			if (y > 0) {
				page = y / EPubDataViewer.getIns().getHeight();
			}

			mCurPage = startPage + page;
		} else {
			if (EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH && EPubDataViewer.isReverse()
					&& mPreListUrl.lastIndexOf("#") < 0) {
				mCurPage = startPage;
				page = pageCount - 1;
			} else {
				int width = (int) (EPubDataViewer.getIns().getWidth() * 0.1f);
				int x = mWebView.getScrollX() + width;
				EPubUtil.LogI(TAG, "scroll x " + x);
				if (x > 0) {
					page = x / EPubDataViewer.getIns().getWidth();
				}

				mCurPage = startPage + page;
			}

		}

		EPubUtil.LogI(TAG, "pageCalc plus " + page + " width " + EPubDataViewer.getIns().getWidth() + " curpage : " + mCurPage);
		setSeekProgress(mCurPage);
		pageAdjust(page);
		stopAllDialog();
	}

	/**
	 * Non-normal devices: splits one-page files or injects the search helpers, then calls
	 * pageForward after a delay instead of waiting for a script callback.
	 */
	private void processNormalChr() {
		EPubUtil.LogI(TAG, "processNormalChr");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCurPageCnt == 1) {
					EPubUtil.LogI(TAG, "processNormalChr one page process");
					if (EPubDataViewer.isVertical()) {
						StringBuilder sb = new StringBuilder();
						sb.append("function startJs(){");
						sb.append("vertiPageSplit();");
						sb.append("}");
						sb.append(EPubData.getVertiPageSplitJsOnePage(mWebWidth, mWebHeight));
						sb.append(EPubData.getSearchVertiJs());
						sb.append("startJs()");
						mWebView.evaluateJavascript(sb.toString(), mJsCallBackNormal);
					} else {
						StringBuilder sb = new StringBuilder();
						sb.append("function startJs(){");
						sb.append("horiPageSplit();");
						sb.append("}");
						sb.append(EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight));
						sb.append(EPubData.getSearchJs());
						sb.append("startJs()");
						mWebView.evaluateJavascript(sb.toString(), mJsCallBackNormal);
					}
				} else {
					mWebView.evaluateJavascript(EPubData.getSearchJs(), mJsCallBackNormal);
				}
			}
		});

		int timeLoad = (int) (System.currentTimeMillis() - mPageLoadTime);
		EPubUtil.LogI(TAG, "processNormalChr timeGap " + timeLoad);
		// The delay is 3000 ms for loads above 3000, 2500 above 2000 and 2300 above 500. Loads of
		// 500 ms or less wait their own length, so 800 ms waits 2300 and 400 ms waits 400.
		if (timeLoad > 3000) {
			EPubUtil.LogI(TAG, "processNormalChr timeGap Process " + timeLoad);
			timeLoad = 3000;
		} else if (timeLoad > 2000) {
			EPubUtil.LogI(TAG, "processNormalChr timeGap Process " + (timeLoad = 2500));
		} else if (timeLoad > 500) {
			EPubUtil.LogI(TAG, "processNormalChr timeGap Process " + (timeLoad = 2300));
		}
		mHandler.sendEmptyMessageDelayed(MSG_LOAD_DELAY, timeLoad);
	}

	private ValueCallback<String> mJsNormalCallBack = new ValueCallback<String>() {

		@Override
		public void onReceiveValue(String value) {
			EPubUtil.LogI(TAG, "mJsNormalCallBack onReceiveValue " + value);

			pageForward();
		}
	};

	/**
	 * These callbacks only log what evaluateJavascript returns; the flow continues through
	 * jshandler calls or delayed messages.
	 */
	ValueCallback<String> mJsCallBackList = new ValueCallback<String>() {

		@Override
		public void onReceiveValue(String value) {
			EPubUtil.LogI(TAG, "mJsCallBackList " + value);
		}
	};

	ValueCallback<String> mJsCallBackSearch = new ValueCallback<String>() {

		@Override
		public void onReceiveValue(String value) {
			EPubUtil.LogI(TAG, "mJsCallBackSearch " + value);
		}
	};
	/**
	 * True when the search text contains a digit; SEARCH_VIEW then runs the normal split instead
	 * of highlighting.
	 */
	private boolean mIsSearchNum = false;

	/**
	 * Highlights new text on the page already loaded, using the search helpers injected earlier.
	 */
	void requestsearchView(String searchTxt) {
		setSingleImgMode(false);
		mSearchedText = searchTxt;
		mWebView.loadUrl("javascript:startHighlight('" + escapeJs(searchTxt) + "')");
	}

	ValueCallback<String> mJsCallBackNormal = new ValueCallback<String>() {

		@Override
		public void onReceiveValue(String value) {
			EPubUtil.LogI(TAG, "mJsCallBackNormal " + value);
		}
	};

	void processSearch(String result, int idx) {
		EPubUtil.LogI(TAG, "idx : " + idx + " startPage : " + mFileDataList.get(String.valueOf(idx)).getStartPage());
		int startPage = mFileDataList.get(String.valueOf(idx)).getStartPage();
		// Each hit has the form x,y,text, and hits are separated by ';'. An entry without a comma
		// is skipped, and the text may itself contain commas, since it is everything after the
		// second comma.
		String[] pages = result.split(";");
		int len = pages.length;
		int len2;
		int y;
		int x;
		String value;
		int gap;
		String pageV;
		String xV;
		for (int k = 0; k < len; k++) {
			len2 = pages[k].indexOf(",");
			if (len2 < 0) {
				continue;
			}
			xV = pages[k].substring(0, len2);
			y = pages[k].indexOf(",", len2 + 1);
			pageV = pages[k].substring(len2 + 1, y);
			value = pages[k].substring(y + 1);
			if (EPubDataViewer.isVertical()) {
				y = Integer.parseInt(pageV);
				if (y < 0) {
					y = Math.abs(y) + mWebHeight;
				}
				gap = 0;
				if (y > mWebHeight) {
					// Example: y 2500 with height 1000 gives gap 2, so the hit lands on the file's
					// start page plus 2. Note that y equal to the height stays on gap 0.
					gap = (int) (y / mWebHeight);
				}

				EPubUtil.LogI(TAG, "y : " + y + " height : " + mWebHeight + " gap : " + gap);
				EPubUtil.LogI(TAG, "content : " + value);
				gap += startPage;
				EPubUtil.LogI(TAG, "file idx " + idx + " page : " + gap);
				mSearchList.add(new EPubSearchData(gap, value));
			} else {
				// Horizontal books use x. A negative x becomes its absolute value plus the width,
				// so -300 with width 720 gives 1020, which is page offset 1.
				x = Integer.parseInt(xV);
				if (x < 0) {
					x = Math.abs(x) + mWebWidth;
				}
				gap = 0;
				if (x > mWebWidth) {
					gap = (int) (x / mWebWidth);
				}

				EPubUtil.LogI(TAG, "x : " + x + " width : " + mWebWidth + " gap : " + gap);
				EPubUtil.LogI(TAG, "content : " + value);
				gap += startPage;
				EPubUtil.LogI(TAG, "file idx " + idx + " page : " + gap);
				mSearchList.add(new EPubSearchData(gap, value));
			}
		}
	}

	class SearchAdapter extends BaseAdapter {

		private ArrayList<EPubSearchData> contents;
		private LayoutInflater inflater;
		private Context context;

		public SearchAdapter(Context context, ArrayList<EPubSearchData> contents) {
			this.context = context;
			this.contents = contents;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_search, parent, false);
			}

			// Tabs are removed and the first occurrence of the search text gets a colored font
			// tag: "abcXYdef" searched for XY becomes abc, a tagged XY, then def. Rows without the
			// text are shown plain.
			String src = contents.get(position).getData().replaceAll("\\t", "");
			int len = src.indexOf(mSearchedText);
			int tLen = mSearchedText.length() + len;

			if (len < 0) {
				((TextView) convertView.findViewById(R.id.txt_list_search_data)).setText(src);
			} else {
				String text = src.substring(0, len) + "<font color=#8467d7>" + mSearchedText + "</font>" + src.substring(tLen);
				((TextView) convertView.findViewById(R.id.txt_list_search_data)).setText(Html.fromHtml(text));
			}
			((TextView) convertView.findViewById(R.id.txt_list_search_page)).setText(String.valueOf(contents.get(position).getPage()));
			return convertView;
		}
	}

	/**
	 * File index last loaded for display; -1 forces the next setPage to load its file.
	 */
	int mPreFilePage = -1;

	private int mCurContentPage = -1;

	/**
	 * Ends the search pass. Results are sorted by page, the mode switches to SEARCH_VIEW and the
	 * panel opens, or a toast reports that nothing was found; either way the current page is
	 * reloaded.
	 */
	private void endSearch() {
		// Resetting mPreFilePage makes setPage load the file again, so its finish can highlight
		// the results.
		mPreFilePage = -1;
		mLayout.setVisibility(View.GONE);
		EPubUtil.LogI(TAG, "forwardSearchProcess");
		mLayoutBtnSet.setVisibility(View.GONE);
		final int size = mSearchList.size();
		if (size > 0) {
			// Collections.sort is stable, so hits on the same page keep their file order.
			Collections.sort(mSearchList, new SearchComparator());
			mJsMode = JS_LOAD_TYPE.SEARCH_VIEW;
			mRellaySearch.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, R.string.msg_no_search, Toast.LENGTH_SHORT).show();
		}
		stopAllDialog();
		showProDialog();
		setPage(mCurPage);
		mSearchAdapter.notifyDataSetChanged();
	}

	/**
	 * Orders results by ascending page.
	 */
	class SearchComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return ((EPubSearchData) o1).getPage() - ((EPubSearchData) o2).getPage();
		}

	}

	/**
	 * Advances a search pass past a file without collecting results; it is used for single-image
	 * files.
	 */
	private void forwardSearchProcess() {
		mCurrentFileIdx++;
		setProgressV(mCurrentFileIdx);
		if (mCurrentFileIdx < mFileLen) {
			mCurPageCnt = mFileDataList.get(String.valueOf(mCurrentFileIdx)).getPages();
			if (!checkSingleForSearch()) {
				loadWebForSearch(mFileList.get(mCurrentFileIdx));
			}
		} else {
			endSearch();
		}
	}

	private void forwardSearchProcess(final String txt) {
		// Adds this file's hits before moving on; the pass ends after the last file.
		processSearch(txt, mCurrentFileIdx);
		mCurrentFileIdx++;
		setProgressV(mCurrentFileIdx);
		if (mCurrentFileIdx < mFileLen) {
			mCurPageCnt = mFileDataList.get(String.valueOf(mCurrentFileIdx)).getPages();
			if (!checkSingleForSearch()) {
				loadWebForSearch(mFileList.get(mCurrentFileIdx));
			}
		} else {
			endSearch();
		}
	}

	void loadWebForSearch(String path) {
		setSingleImgMode(false);
		mPageLoadTime = System.currentTimeMillis();
		mJsMode = JS_LOAD_TYPE.SEARCH;
		mWebView.loadUrl("file:///" + path);
	}

	/**
	 * Skips single-image files. Because forwardSearchProcess calls back into this check, several
	 * such files in a row are skipped in one go.
	 */
	private boolean checkSingleForSearch() {
		if (mSingleImgList.containsKey(mCurrentFileIdx)) {
			EPubUtil.LogI(TAG, "checkSingleForSearch is single img idx " + mCurrentFileIdx + " skip");
			forwardSearchProcess();
			return true;
		}
		return false;
	}

	void startSearchProcess(String txt) {
		if (EPubDataViewer.getScreenMode() == 10001) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mSearchedText = txt;
		// Any digit in the text switches result display to the normal split, without highlighting.
		if (mSearchedText.matches(".*[0-9].*")) {
			mIsSearchNum = true;
		} else {
			mIsSearchNum = false;
		}
		mPageLoadTime = System.currentTimeMillis();
		mJsMode = JS_LOAD_TYPE.SEARCH;
		mSearchList.clear();
		mLayout.setVisibility(View.VISIBLE);
		// The pass runs over every file in the paging table, with a progress bar counting files.
		mFileLen = mFileDataList.size();
		showProgressDialog(mFileLen);
		mCurrentFileIdx = 0;
		mCurPageCnt = mFileDataList.get(String.valueOf(mCurrentFileIdx)).getPages();
		if (!checkSingleForSearch()) {
			loadWebForSearch(mFileList.get(mCurrentFileIdx));
		}

	}

	/**
	 * Sum of all files' page counts. It is reset to zero at the start of a paging pass and grows
	 * as each file reports.
	 */
	int mTotalPage = 0;
	/**
	 * During a paging pass, the start page of the next file; otherwise, the page last shown on the
	 * seek bar.
	 */
	private int mPrePage = 0;
	/**
	 * Created on the main thread, so messages and runnables posted here, including those from
	 * JsHandler, run on it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BAD_LOAD_DEV:
				badLoadDevProcess();
				break;
			// Reload after the first-run cache clearing: the current file is loaded in NORMAL
			// mode, or its image is loaded for a single-image file.
			case MSG_FIRST_RUN:
				mFlipper.setVisibility(View.VISIBLE);
				stopAllDialog();
				showProDialog();
				mJsMode = JS_LOAD_TYPE.NORMAL;
				mPageLoadTime = System.currentTimeMillis();
				if (mSingleImgList.containsKey(mPreFilePage)) {
					EPubUtil.LogI(TAG, "MSG_FIRST_RUN is single img idx " + mPreFilePage);
					requestSingleImg(mPreFilePage, mCurPage);
					return;
				}

				loadUrl(mFileList.get(mPreFilePage));
				break;
			case MSG_LOAD_DELAY:
				pageForward();
				break;
			case EPubDataViewer.MSG_CALC_SCROLL_DELAYED:
				EPubUtil.LogI(TAG, "scro x : " + mWebView.getScrollX());
				break;
			case EPubDataViewer.MSG_CALC_PAGE:
				pageCalc();
				break;
			case EPubDataViewer.MSG_CALC_PAGE_FROM_LINK:
				pageCalcFromInnerLink();
				break;
			case EPubDataViewer.MSG_FLIP_DELAYED:
				stopAllDialog();
				break;
			case MSG_SEARCH_END:
				forwardSearchProcess((String) msg.obj);
				break;
			case MSG_PAGE_SEARCH:
				jsProcessSearchChr(mWebView);
				break;
			// Delayed start of the counting scripts, chosen by device kind.
			case MSG_PAGE_CNT:
				if (EPubUtil.isNormalDevice()) {
					jsProcessPaging(mWebView);
				} else {
					jsProcessPagingChr(mWebView);
				}
				break;
			case MSG_PAGE_CNT_CHECK:
				if (EPubUtil.isNormalDevice()) {
					jsProcessPagingCheck(mWebView);
				} else {
					jsProcessPagingChrCheck(mWebView);
				}
				break;
			}
		}
	};

	/**
	 * Runs the single-image check pass: the stored single-image records are deleted and each file
	 * is loaded in PAGING_CHECK mode.
	 */
	private void startPagingCheck() {
		mIsFirstRun = false;
		mFlipper.setVisibility(View.VISIBLE);
		mIsReqPagingCheck = true;
		EPubDBManager.getInstance(EPubViewer.this).deleteSingleImg(EPubTask.getCurCode());
		stopAllDialog();
		startProcessPage(true);
	}

	private Runnable mRunPagingCheck = new Runnable() {
		@Override
		public void run() {
			startPagingCheck();
		}
	};
	private float mPrePagePosition = 0.0f;

	boolean mIsLoading = false;
	private boolean mIsFirstRun;

	/**
	 * Starts a paging pass over all files: saves the position as a fraction, resets the counters
	 * and loads the first file.
	 */
	private void startProcessPage(boolean isCheckSingle) {
		if (EPubDataViewer.getScreenMode() == 10001) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		showProgressDialog(mFileLen);
		mFileDataList.clear();
		mLayout.setVisibility(View.VISIBLE);
		if (mCurPage != 1) {
			mPrePagePosition = (float) mCurPage / mTotalPage;
		} else {
			mPrePagePosition = 0f;
		}

		// mPrePage is the start page of the next file and mTotalPage the running sum.
		mPrePage = 1;
		mTotalPage = 0;
		mFileLen = mFileList.size();
		mCurrentFileIdx = 0;
		if (isCheckSingle) {
			loadWebForPageCheck(mFileList.get(mCurrentFileIdx));
		} else {
			if (!checkSingleForPaging()) {
				loadWebForPage(mFileList.get(mCurrentFileIdx));
			}
		}

		// mCurPage is set to 1 after the first load has started; pagingEndProcess restores the
		// saved position later.
		mCurPage = 1;
	}

	private void loadWebForPage(String path) {
		setSingleImgMode(false);
		EPubDataViewer.setPageLoadTime(System.currentTimeMillis());
		mJsMode = JS_LOAD_TYPE.PAGING;
		mWebView.loadUrl("file:///" + path);
	}

	private void loadWebForPageCheck(String path) {
		setSingleImgMode(false);
		EPubDataViewer.setPageLoadTime(System.currentTimeMillis());
		mJsMode = JS_LOAD_TYPE.PAGING_CHECK;
		mWebView.loadUrl("file:///" + path);
	}

	/**
	 * Finishes a paging pass: refreshes the single-image data after a check, stores the table if
	 * none is stored yet, restores the position and shows the page.
	 */
	private void pagingEndProcess() {

		if (mIsReqPagingCheck) {
			EPubDBManager.getInstance(this).processSingleImgList(EPubTask.getCurCode(), mSingleImgList);
		}
		mIsReqPagingCheck = false;
		mJsMode = JS_LOAD_TYPE.SKIP;
		// mPreFilePage -1 forces setPage to load the file.
		mPreFilePage = -1;
		stopAllDialog();
		showProDialog();
		mLayout.setVisibility(View.GONE);
		EPubUtil.LogI(TAG, "forwardPageProcess total page " + mTotalPage);
		for (int k = 0; k < mFileLen; ++k) {
			EPubUtil.LogI(TAG, "file " + k + "start page : " + mFileDataList.get(String.valueOf(k)).getStartPage() + " pages : "
					+ mFileDataList.get(String.valueOf(k)).getPages());
		}

		if (EPubDataViewer.isReverse()) {
			initSeekPageReverse(mTotalPage);
		} else {
			initSeekPage(mTotalPage);
		}

		if (mPrePagePosition != 0) {
			EPubUtil.LogI(TAG, "page position : " + mPrePagePosition);
			mCurPage = Math.round(mTotalPage * mPrePagePosition);
			mPrePagePosition = 0;
		}

		// The table is stored only when none exists yet for this book, gap and orientation.
		if (EPubDBManager.getInstance(this).isPageingData(EPubTask.getCurCode(), mGap, mIsLand) < 1) {
			EPubDBManager.getInstance(this).insertPagingData(EPubTask.getCurCode(), mGap, mIsLand, mFileDataList);
		}

		mHandler.sendEmptyMessageDelayed(5001, 5000);

		EPubDataViewer.getIns().processFavPage(mTotalPage);
		setPage(mCurPage);
		EPubUtil.checkBookmarkPage(mImgBtnSetBookmark, mCurPage);
		if (!isInit) {
			isInit = true;
			final float pos = EPubDBManager.getInstance(this).getLastpage(EPubTask.getCurCode());
			if (pos != 0) {
				showLastpageDialog(pos);
			}
		}
	}

	boolean mIsFlipping = false;
	Bitmap mFlipBitmap;
	private boolean mIsReqPagingCheck;

	/**
	 * A single-image file counts as one page without being loaded.
	 */
	private boolean checkSingleForPaging() {
		if (mSingleImgList.containsKey(mCurrentFileIdx)) {
			EPubUtil.LogI(TAG, "checkSingleForPaging is single img idx " + mCurrentFileIdx + " skip");
			forwardPageProcess();
			return true;
		}
		return false;
	}

	private void forwardPageProcess() {
		mTotalPage++;
		// The file gets one page, starting at mPrePage.
		mFileDataList.put(String.valueOf(mCurrentFileIdx), new EPubPageData(mPrePage, 1));
		EPubUtil.LogI(TAG, "cur idx : " + mCurrentFileIdx + " prePage " + mPrePage + " pagecount " + 1);

		mPrePage += 1;
		mCurrentFileIdx++;
		setProgressV(mCurrentFileIdx);
		if (mCurrentFileIdx < mFileLen) {
			if (!checkSingleForPaging()) {
				loadWebForPage(mFileList.get(mCurrentFileIdx));
			}
		} else {
			pagingEndProcess();
		}
	}

	private void forwardPageProcess(int pageCnt, boolean isAfterSplash) {
		mTotalPage += pageCnt;
		// Appends this file to the paging table: page counts of 3, 1 and 4 give start pages 1, 4
		// and 5 and a total of 8.
		mFileDataList.put(String.valueOf(mCurrentFileIdx), new EPubPageData(mPrePage, pageCnt));
		EPubUtil.LogI(TAG, "cur idx : " + mCurrentFileIdx + " prePage " + mPrePage + " pagecount " + pageCnt);

		mPrePage += pageCnt;
		mCurrentFileIdx++;
		setProgressV(mCurrentFileIdx);
		if (mCurrentFileIdx < mFileLen) {
			// The check pass does not skip single-image files, because that pass is what detects
			// them.
			if (isAfterSplash) {
				loadWebForPageCheck(mFileList.get(mCurrentFileIdx));
			} else {

				if (!checkSingleForPaging()) {
					loadWebForPage(mFileList.get(mCurrentFileIdx));
				}
			}
		} else {
			pagingEndProcess();
		}
	}
}
