/*
 * Shows a book, held as a list of local HTML files, in a WebView and splits it into numbered
 * pages. Pages are turned with a seek bar, a flip animation, a table of contents, in-book links
 * and search, and the reading position is kept across repagination. Startup loads a stop page, and
 * its finished load starts pagination: either a cached page table comes from the database, or each
 * file is loaded in turn while injected JavaScript reports back through the jshandler bridge. The
 * field mJsMode decides what each finished page load does next, so callers set it before loading.
 * Page moves go through setPage, which reloads a file only when the target page lies in another
 * file and otherwise only scrolls; onDestroy saves position, favorites and text size, sends a
 * usage log and clears shared viewer state.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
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
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubVideoTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.epubview.EPubProDialog;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;
import jp.cybevel.ebookset.cloud.task.LogTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EPubImgViewer extends EBookBaseActivity implements EPubViewerInterface {
	static final String TAG = "EPubImgViewer";

	/**
	 * Page count across all files, set by the pagination pass or by the cached table; it is the
	 * upper bound that setPage accepts.
	 */
	int mTotalPage;
	/**
	 * Has two roles: during pagination it is the start page handed to the next file, and
	 * afterwards setSeekProgress stores the shown page here so the seek listeners can tell whether
	 * a drag ended on a new page.
	 */
	private int mPrePage;
	/**
	 * Index into mFileList of the file loaded in the WebView now; -1 forces the next setPage to
	 * reload even if the index matches.
	 */
	int mPreFilePage;

	 private WebView mWebView;
	 private LinearLayout mLayWebview;
	 final String SCRIPT = "var desiredHeight;var desiredWidth;var bodyID = document.getElementsByTagName('body')[0];totalHeight = bodyID.offsetHeight;pageCount = Math.floor(totalHeight/desiredHeight) + 1;bodyID.style.padding = 10; bodyID.style.width = desiredWidth * pageCount;bodyID.style.height = desiredHeight;bodyID.style.WebkitColumnCount = pageCount;";
	 /**
	  * Keyed by the file's index as a decimal string ("0", "1", ...); each entry holds that file's
	  * first page number and its page count.
	  */
	 private HashMap<String, EPubPageData> mFileDataList;
	 EPubProDialog ePubDialog;
	 private ProgressDialog mProgress;
	 String mCurFile;
	 private ArrayList<String> mFileList;

	 private ArrayList<EPubNavData> mContentList = null;
	 /**
	  * The same list object is handed to SearchAdapter, so clearing it here also empties what the
	  * adapter reports.
	  */
	 ArrayList<EPubSearchData> mSearchList = new ArrayList<EPubSearchData>();
	 private LinearLayout mBottomBtns;
	 private RelativeLayout mTopBtns, mLayoutBtnSet;
	 private RelativeLayout mContentsLayout;
	 private ContentsAdapter adapter;
	 private ListView mContentsListView;

	 int mWebHeight, mWebWidth;
	 private int mJsHeight, mJsWidth;
	 private int mColorTitle;

	 View mLayout;

	 private RelativeLayout mRellaySearch;
	 private ListView mSearchListView;
	 private SearchAdapter mSearchAdapter;
	 private Button mBtnSearchList;
	 private ImageButton mBtnSearchClose;
	 private ImageButton mImgBtnContent, mImgBtnBack, mImgBtnSetting;

	 private View mBookmarkLayout;
	 private TextView mTxtBookmarkTitle;

	 private ImgFlipper mFlipper;
	 int mSeekMaxValue;
	 private SeekBar mSeekPage;
	 private TextView mTextSeek;

	 boolean mIsFromBridge = false;
	 private MediaPlayer mMediaPlayer = null;
	 private int mBrightValue = 0;
	 /**
	  * Contents-list position opened last; tapping the same entry again skips the path comparison
	  * in loadUrlList.
	  */
	 private int mPreContentIdx = -1;
	 /**
	  * Step in font units for each text size change; the accepted sizes are the default, the
	  * default plus 2 and the default plus 4.
	  */
	 private final int TEXT_SIZE_LIMIT = 2;

	 /**
	  * Current and default WebView font sizes; their difference is the text gap that keys the
	  * paging cache and is saved on exit.
	  */
	 int mTxtSize, mDefSize;
	 private int mMinFontSize, mMaxFontSize;

	 /**
	  * Picks what onPageFinished does with the next finished load: PAGING runs the page-count
	  * script, NORMAL runs the display script, and SKIP only recalculates the current page.
	  */
	 JS_LOAD_TYPE mJsMode = JS_LOAD_TYPE.SKIP;
	 /**
	  * Sentinel passed as the contents position when a page link is followed, so it never matches
	  * a real list index.
	  */
	 final int FROM_LINK = -100;
	 /**
	  * When false, onDestroy sends no usage log; it is cleared by the viewernotlogkey extra and by
	  * forceFinish.
	  */
	 private boolean mIsLog = true;

	 /**
	  * Open time in yyyy-MM-dd HH:mm:ss, sent together with the close time in the usage log.
	  */
	 private String mStartTime = null;

	void setPageTotal(int p) {
	  mPageTotal = p;
	 }

	 int getPageTotal() {
	  return mPageTotal;
	 }

	 private int mPageTotal;

	 /**
	  * Set by forceFinish; it tells onCreate to stop after init and tells onDestroy to skip saving
	  * the position, favorites and text gap.
	  */
	 private boolean mIsForceFinish = false;
	 /**
	  * One-based page shown now; the seek bar listeners and link recalculation write it before the
	  * page is actually displayed.
	  */
	 int mCurPage = 1;
	 String mSearchedText = "";

	 public EPubImgViewer() {
	 }

	/**
	 * Builds the viewer in a fixed order: the layout must be set before init looks up views, and
	 * startViewer runs only when init did not close the activity, since it relies on the file list
	 * and the views that init prepared.
	 */
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.epub_img_viewer);
	  mWebView = (WebView)findViewById(R.id.webview);
	  mLayWebview = (LinearLayout)findViewById(R.id.lay_webview);

	  mIsForceFinish = false;

	  // The shared viewer state supplies sizes, view mode and favorites to everything below, so
	  // without it the activity closes at once.
	  if (EPubDataViewer.getIns() == null) {
	   forceFinish();
	   return;
	  }

	  init();
	  if (mIsForceFinish) {
	   return;
	  }
	  startViewer();

	 }

	/**
	 * Requests the orientation again on each resume: screen mode 10001 asks for landscape and any
	 * other value for portrait, the same rule used by init and startProcessPage.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EBookUtil.LogI(TAG, "onResume");

	  if (EPubDataViewer.getScreenMode() == 10001) {
	   EPubUtil.LogI(TAG, "onResume set screen mode land");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
	   EPubUtil.LogI(TAG, "onResume set screen mode port");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }
	 }

	/**
	 * The menu key toggles the button set; returning true marks the key as handled so the system
	 * does not act on it.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

	  if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

	   EPubUtil.LogI(TAG, "menukey");
	   if (mLayoutBtnSet.getVisibility() == View.VISIBLE) {
	    mLayoutBtnSet.setVisibility(View.GONE);

	   } else {
	    mLayoutBtnSet.setVisibility(View.VISIBLE);
	   }

	   return true;
	  }

	  else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	   // Both volume keys are consumed without any action, so they do not reach the default
	   // handling while the viewer is open.
	   return true;
	  } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	   return true;
	  } else {
	   return super.onKeyDown(keyCode, event);
	  }
	 }

	 /**
	  * Prepares everything that startViewer and pagination rely on: the logging flag, view mode,
	  * display size, bar and button sizes, adapters, the file and contents lists, font limits,
	  * orientation and theme. It returns early through forceFinish when no file list can be built,
	  * and the fields set after that point then stay unset.
	  */
	 private void init() {

	  mIsLog = true;

	  // A failure reading the extra is only logged, and logging stays on.
	  try {
	   if (getIntent().getBooleanExtra("viewernotlogkey", false)) {
	    mIsLog = false;
	   }
	  } catch (Exception e) {
	   EBookUtil.LogE(TAG, "exception not log extra : " + e.getMessage());
	  }

	  mStartTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

	  mFlipper = (ImgFlipper)findViewById(R.id.imgFliper);
	  mFlipper.setSingleViewer(this);

	  mBrightValue = 20;
	  mPrePagePosition = 0f;
	  isInit = false;

	  // Publishes this instance through EBookCommonData; onDestroy sets it back to null.
	  EBookCommonData.setEpubImgViewer(EPubImgViewer.this);

	  EPubDataViewer.getIns().initFavList(EPubDBManager.getInstance(this).getFavList(EPubTask.getCurCode()));

	  final String dir = EPubDBManager.getInstance(this).getMyLibDirValue(EPubTask.getCurCode());

	  // The stored direction string picks the view mode: null or "0" gives horizontal normal; text
	  // containing "vertical" gives vertical reverse, but horizontal normal unless the OS level is
	  // HIGH; text containing "rtl" gives horizontal reverse; any other text leaves the mode as it
	  // was.
	  if (dir == null || dir.equals("0")) {
	   EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
	  } else {
	   if (dir.indexOf("vertical") > -1) {
	    EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_VERTICAL_REVERS);
	    if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
	     EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
	    }
	   } else if (dir.indexOf("rtl") > -1) {
	    EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_REVERS);
	   }
	  }

	  mColorTitle = Color.rgb(156, 80, 7);

	  mContentsLayout = (RelativeLayout)findViewById(R.id.pageMenuContentsLayout);

	  mLayoutBtnSet = (RelativeLayout)findViewById(R.id.layout_btn_set);

	  // Stores the raw display size and density in the shared state; pageForward, pageCalc and
	  // pageAdjust use this width and height as the size of one page.
	  final Display def = getWindowManager().getDefaultDisplay();
	  EPubDataViewer.getIns().setWidth(def.getWidth());
	  EPubDataViewer.getIns().setHeight(def.getHeight());

	  final DisplayMetrics disp = getResources().getDisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(disp);
	  float xdpi = disp.xdpi;
	  float ydpi = disp.ydpi;
	  EPubDataViewer.getIns().setDensity(disp.densityDpi, xdpi, ydpi);

	  EPubUtil.LogI(TAG, "def width : " + EPubDataViewer.getIns().getWidth() + " height : " + EPubDataViewer.getIns().getHeight());
	  EPubUtil.LogI(TAG, "DisplayMetrics width : " + disp.widthPixels + " height : " + disp.heightPixels + " dpi " + disp.densityDpi);

	  mContentsLayout = (RelativeLayout)findViewById(R.id.pageMenuContentsLayout);

	  // Divisors of the screen height for the top buttons, the bottom buttons and both bars; large
	  // screens use larger divisors, which makes these items smaller.
	  int divTopMenu = 14;
	  int divBtnMenu = 20;
	  int divBottomMenu = 13;

	  if (EPubDataViewer.isLargeScreen()) {
	   divTopMenu = 18;
	   divBtnMenu = 25;
	   divBottomMenu = 17;
	  }

	  mBookmarkLayout = findViewById(R.id.pageMenuBookmarkLayout);
	  mContentsListView = (ListView)findViewById(R.id.pageMenuListContents);
	  mSearchListView = (ListView)findViewById(R.id.listview_search);

	  mLayoutBtnSet = (RelativeLayout)findViewById(R.id.layout_btn_set);

	  mBottomBtns = (LinearLayout)findViewById(R.id.layout_bottom_btns);

	  // Both bars get the same height, the screen height divided by divBottomMenu: on a 1920 pixel
	  // tall screen that is 1920 / 13 = 147 pixels, or 112 on a large screen.
	  int height = (int)(EPubDataViewer.getHeight() / divBottomMenu);

	  RelativeLayout.LayoutParams layoutBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
	  layoutBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  mBottomBtns.setLayoutParams(layoutBottom);

	  mTopBtns = (RelativeLayout)findViewById(R.id.layout_top_btns);

	  height = (int)(EPubDataViewer.getHeight() / divBottomMenu);

	  layoutBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
	  layoutBottom.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	  mTopBtns.setLayoutParams(layoutBottom);

	  mImgBtnContent = (ImageButton)findViewById(R.id.imgbtn_contents);
	  mImgBtnSetting = (ImageButton)findViewById(R.id.imgbtn_setting);
	  mTxtBookmarkTitle = (TextView)findViewById(R.id.txt_bookmark_title);
	  // Top buttons are baseSize tall and 1.591 times as wide, with half that width as the margin
	  // on each side; a 1920 pixel height gives 1920 / 14, about 137, so buttons about 218 wide
	  // with margins of about 109.
	  float baseSize = EPubDataViewer.getHeight() / divTopMenu;

	  int w = (int)(baseSize * 1.591f);

	  LinearLayout.LayoutParams layoutTopDef = new LinearLayout.LayoutParams(w, (int)baseSize);

	  layoutTopDef.rightMargin = layoutTopDef.leftMargin = w / 2;

	  mImgBtnContent.setLayoutParams(layoutTopDef);
	  mImgBtnSetting.setLayoutParams(layoutTopDef);

	  // Bottom buttons are the screen height / divBtnMenu tall and 1.333 times that wide, with a
	  // quarter of that width as side margin; the back button is 1.7666 times as wide as it is
	  // tall.
	  baseSize = EPubDataViewer.getHeight() / divBtnMenu;

	  w = (int)(1.333f * baseSize);
	  height = (int)baseSize;

	  layoutBottom = new RelativeLayout.LayoutParams(w, height);
	  layoutBottom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  layoutBottom.addRule(RelativeLayout.CENTER_VERTICAL);
	  final int margin = (int)(1.333f * baseSize / 4);
	  layoutBottom.rightMargin = layoutBottom.leftMargin = margin;

	  RelativeLayout.LayoutParams list_search = new RelativeLayout.LayoutParams(w, height);
	  list_search.addRule(RelativeLayout.LEFT_OF, R.id.imgbtn_set_bookmark);
	  list_search.addRule(RelativeLayout.CENTER_VERTICAL);

	  mImgBtnBack = (ImageButton)findViewById(R.id.imgbtn_viewer_back);
	  layoutBottom = new RelativeLayout.LayoutParams((int)(1.7666f * baseSize), height);
	  layoutBottom.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  layoutBottom.addRule(RelativeLayout.CENTER_VERTICAL);
	  layoutBottom.rightMargin = layoutBottom.leftMargin = margin;
	  mImgBtnBack.setLayoutParams(layoutBottom);

	  layoutBottom = new RelativeLayout.LayoutParams(w, height);
	  layoutBottom.addRule(RelativeLayout.CENTER_VERTICAL);
	  layoutBottom.addRule(RelativeLayout.RIGHT_OF, R.id.imgbtn_viewer_back);

	  mSearchAdapter = new SearchAdapter(this, mSearchList);
	  mSearchListView.setAdapter(mSearchAdapter);

	  mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	   @Override
	   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    EPubUtil.LogI(TAG, "searchList select page = " + position);
	    // Tapping a search result jumps to the page stored with that result.
	    setPage(mSearchList.get(position).getPage());
	   }
	  });

	  mBtnSearchList = (Button)findViewById(R.id.btn_search_list);
	  mBtnSearchList.setOnClickListener(mListener);
	  mBtnSearchClose = (ImageButton)findViewById(R.id.btn_search_close);
	  mBtnSearchClose.setOnClickListener(mListener);

	  // A book with a navigation list takes its contents from that list and its file list
	  // separately; an imported book derives both from its file list; any other book, or one whose
	  // list comes back null, hides the contents button.
	  if (EPubDBManager.getInstance(this).isNav(EPubTask.getCurCode())) {
	   mContentList = EPubDBManager.getInstance(this).getNavList(EPubTask.getCurCode());
	   if (mContentList != null) {

	    ArrayList<EPubFileData> mfList = EPubDBManager.getInstance(this).getFileList(EPubTask.getCurCode());
	    if (mfList != null) {
	     mFileList = EPubUtil.convertToFileData(mfList);
	     mfList.clear();
	    }

	    mImgBtnContent.setOnClickListener(mListener);

	    adapter = new ContentsAdapter(this, mContentList);
	    mContentsListView.setAdapter(adapter);

	    mContentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	     @Override
	     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	      EPubUtil.LogI(TAG, "ContentList select page = " + position);
	      // Hides the contents panel and opens the entry's href together with its position;
	      // entries with a null or empty href are ignored.
	      mContentsLayout.setVisibility(View.GONE);

	      String tmpUrl = mContentList.get(position).getHref();
	      if (tmpUrl != null && !tmpUrl.equals("")) {
	       loadUrlList(tmpUrl, position);
	      }
	     }

	    });
	   } else {
	    mImgBtnContent.setVisibility(View.GONE);
	   }
	  } else if (EPubDBManager.getInstance(this).isImport(EPubTask.getCurCode())) {
	   ArrayList<EPubFileData> mfList = EPubDBManager.getInstance(this).getFileList(EPubTask.getCurCode());

	   if (mfList != null) {
	    mContentList = EPubUtil.convertToNavData(mfList);
	    mFileList = EPubUtil.convertToFileData(mfList);
	    mfList.clear();
	   }

	   if (mContentList != null) {

	    mImgBtnContent.setOnClickListener(mListener);

	    adapter = new ContentsAdapter(this, mContentList);
	    mContentsListView.setAdapter(adapter);

	    mContentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	     @Override
	     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	      EPubUtil.LogI(TAG, "ContentList select page = " + position);
	      mContentsLayout.setVisibility(View.GONE);

	      String tmpUrl = mContentList.get(position).getHref();
	      if (tmpUrl != null && !tmpUrl.equals("")) {
	       loadUrlList(tmpUrl, position);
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
	  // Cached file count; setPage, pagination and link recalculation loop up to it, and
	  // startProcessPage refreshes it.
	  mFileLen = mFileList.size();
	  mImgBtnSetting.setOnClickListener(mListener);
	  mSeekPage = (SeekBar)findViewById(R.id.seek_page_selector);
	  mTextSeek = (TextView)findViewById(R.id.txt_seek_page);
	  TextView txt_title_top = (TextView)findViewById(R.id.txt_viewer_title);
	  txt_title_top.setText(EPubTask.getCurrentTitle());
	  txt_title_top.setSelected(true);

	     ImageButton imgBtnBack = (ImageButton)findViewById(R.id.imgbtn_viewer_back);
	     imgBtnBack.setOnClickListener(mListener);

	  mIsFromBridge = getIntent().getBooleanExtra("isFromBridge", false);

	  EPubDataViewer.setViewerStart(true);

	  mLayout = findViewById(R.id.layout);

	  mRellaySearch = (RelativeLayout)findViewById(R.id.rellay_search_list);
	  mRellaySearch.setVisibility(View.GONE);

	  // Both sizes start at the WebView default, so a text gap of zero means no enlargement.
	  mDefSize = mWebView.getSettings().getDefaultFontSize();
	  mTxtSize = mWebView.getSettings().getDefaultFontSize();

	  EPubUtil.LogI(TAG, "text size : " + mTxtSize);

	  // The maximum is the default plus two steps of TEXT_SIZE_LIMIT, and the minimum is the
	  // default but never below 5; with a default of 16 the reachable sizes are 16, 18 and 20.
	  mMaxFontSize = mTxtSize + 4;

	  mMinFontSize = mTxtSize;
	  if (mMinFontSize < 5) {
	   mMinFontSize = 5;
	  }

	  if (EPubDataViewer.getScreenMode() == 10001) {
	   EPubUtil.LogI(TAG, "init set screen mode land");
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  } else {
	   EPubUtil.LogI(TAG, "init set screen mode port");
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }

	  // Each known theme name recolors the bars and titles; an unknown name changes nothing here.
	  if (EBookEnterpr.themeColor != null) {

	   switch (EBookEnterpr.themeColor) {
	    case "orange":

	     mBottomBtns.setBackgroundColor(Color.parseColor("#ff7a1d"));
	     mTopBtns.setBackgroundColor(Color.parseColor("#ff7a1d"));
	     findViewById(R.id.pageMenuListtop).setBackgroundColor(Color.parseColor("#ff7a1d"));

	     txt_title_top.setTextColor(Color.WHITE);
	     TextView txtTitleContent = (TextView)findViewById(R.id.txt_title_content);
	     txtTitleContent.setTextColor(Color.WHITE);

	     break;

	    case "blue":

	     mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
	     mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
	     findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);

	     txt_title_top.setTextColor(Color.WHITE);
	     txtTitleContent = (TextView)findViewById(R.id.txt_title_content);
	     txtTitleContent.setTextColor(Color.WHITE);

	     break;

	    case "skyblue":

	     mBottomBtns.setBackgroundColor(Color.parseColor("#47C4F0"));
	     mTopBtns.setBackgroundColor(Color.parseColor("#47C4F0"));
	     txt_title_top.setTextColor(Color.WHITE);
	     txtTitleContent = (TextView)findViewById(R.id.txt_title_content);
	     txtTitleContent.setTextColor(Color.WHITE);

	     break;

	    case "black":

	     mBottomBtns.setBackgroundColor(Color.BLACK);
	     mTopBtns.setBackgroundColor(Color.BLACK);

	     txt_title_top.setTextColor(Color.WHITE);
	     txtTitleContent = (TextView)findViewById(R.id.txt_title_content);
	     txtTitleContent.setTextColor(Color.WHITE);

	     break;

	    case "white":

	     mBottomBtns.setBackgroundColor(Color.parseColor("#ffffff"));
	     mTopBtns.setBackgroundColor(Color.parseColor("#ffffff"));
	     findViewById(R.id.pageMenuListtop).setBackgroundColor(Color.parseColor("#ffffff"));

	     txt_title_top.setTextColor(Color.BLACK);
	     txtTitleContent = (TextView)findViewById(R.id.txt_title_content);
	     txtTitleContent.setTextColor(Color.BLACK);

	     break;

	    case "walnut":

	     mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
	     mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);

	     findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);

	     txt_title_top.setTextColor(Color.WHITE);
	     TextView txtTitle = (TextView)findViewById(R.id.txt_title_content);
	     txtTitle.setTextColor(Color.WHITE);
	     break;

	    case "green":

	     mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
	     mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);

	     findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);

	     txt_title_top.setTextColor(Color.WHITE);
	     txtTitle = (TextView)findViewById(R.id.txt_title_content);
	     txtTitle.setTextColor(Color.WHITE);
	     break;

	    case "pink":

	     mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
	     mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);

	     findViewById(R.id.pageMenuListtop).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);

	     txt_title_top.setTextColor(Color.WHITE);
	     txtTitle = (TextView)findViewById(R.id.txt_title_content);
	     txtTitle.setTextColor(Color.WHITE);
	     break;

	    case "ivory":

	     mBottomBtns.setBackgroundColor(Color.parseColor("#bf8b6c"));
	     mTopBtns.setBackgroundColor(Color.parseColor("#bf8b6c"));
	     findViewById(R.id.pageMenuListtop).setBackgroundColor(Color.parseColor("#bf8b6c"));

	     txt_title_top.setTextColor(Color.WHITE);
	     txtTitle = (TextView)findViewById(R.id.txt_title_content);
	     txtTitle.setTextColor(Color.WHITE);
	     break;

	   }

	   // Any theme other than base swaps the back, contents and setting icons: white uses the
	   // black set and every other theme uses the "other" set, with the pressed and focused states
	   // of the back button sharing one image.
	   if (EBookEnterpr.themeColor != null && !EBookEnterpr.themeColor.equals("base")) {
	    if (EBookEnterpr.themeColor.equals("white")) {

	     StateListDrawable stateListDrawableList = new StateListDrawable();
	     stateListDrawableList.addState(new int[] {
	      android.R.attr.state_pressed
	     }, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
	     stateListDrawableList.addState(new int[] {
	      android.R.attr.state_focused
	     }, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
	     stateListDrawableList.addState(new int[] {}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));
	     mImgBtnBack.setImageDrawable(stateListDrawableList);

	     stateListDrawableList = new StateListDrawable();
	     stateListDrawableList.addState(new int[] {}, getResources().getDrawable(R.drawable.lib_btn_list_sm_black));
	     mImgBtnContent.setImageDrawable(stateListDrawableList);

	     stateListDrawableList = new StateListDrawable();
	     stateListDrawableList.addState(new int[] {}, getResources().getDrawable(R.drawable.viewer_btn_setting_black));
	     mImgBtnSetting.setImageDrawable(stateListDrawableList);

	    }

	    else {

	     StateListDrawable stateListButton = new StateListDrawable();
	     stateListButton.addState(new int[] {
	      android.R.attr.state_pressed
	     }, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
	     stateListButton.addState(new int[] {
	      android.R.attr.state_focused
	     }, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
	     stateListButton.addState(new int[] {}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));
	     mImgBtnBack.setImageDrawable(stateListButton);

	     stateListButton = new StateListDrawable();
	     stateListButton.addState(new int[] {}, getResources().getDrawable(R.drawable.lib_btn_list_sm_other));
	     mImgBtnContent.setImageDrawable(stateListButton);

	     stateListButton = new StateListDrawable();
	     stateListButton.addState(new int[] {}, getResources().getDrawable(R.drawable.viewer_btn_setting_other));
	     mImgBtnSetting.setImageDrawable(stateListButton);
	    }
	   }
	  }

	 }

	 /**
	  * Reverse seek bar, whose progress runs backwards so the right end is page 1. Here
	  * mSeekMaxValue holds the total, while initSeekPage stores total minus 1; with 10 pages,
	  * progress 9 is page 1 and progress 0 is page 10.
	  */
	 void initSeekPageReverse(int total) {

	  mSeekMaxValue = total;
	  mSeekPage.setMax(mSeekMaxValue - 1);

	  mSeekPage.setProgress(mSeekMaxValue - 1);

	  mSeekPage.setOnSeekBarChangeListener(mSeekListenerReverse);
	  mTextSeek.setText("1 / " + mSeekMaxValue);
	 }

	 /**
	  * Moves the bar without changing the page: in reverse mode progress = total - page (page 3 of
	  * 10 gives 7), otherwise page - 1. It also records the page in mPrePage for the listeners'
	  * no-change check.
	  */
	 public void setSeekProgress(int page) {

	  mPrePage = page;

	  if (EPubDataViewer.isReverse()) {

	   mSeekPage.setProgress(mSeekMaxValue - page);
	  } else {
	   mSeekPage.setProgress(page - 1);
	  }
	 }

	 int mSeekPageValueReverse = 0;
	 SeekBar.OnSeekBarChangeListener mSeekListenerReverse = new SeekBar.OnSeekBarChangeListener() {

	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar) {

	   // Ends without loading when the drag finished on the page already shown; mCurPage was
	   // updated while dragging.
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

	   // Converts progress back to a page: with mSeekMaxValue 10, progress 7 gives page 3. The
	   // label and mCurPage follow each movement, but the page loads only when the touch ends.
	   mSeekPageValueReverse = mSeekMaxValue - progress;
	   mTextSeek.setText(mSeekPageValueReverse + " / " + mSeekMaxValue);

	   mCurPage = mSeekPageValueReverse;
	  }
	 };

	 /**
	  * Forward seek bar: progress 0 is page 1 and the maximum, total - 1, is the last page; the
	  * label shows the one-based page over the total.
	  */
	 void initSeekPage(int total) {

	  mSeekMaxValue = total - 1;
	  mSeekPage.setMax(mSeekMaxValue);

	  mSeekPage.setProgress(0);

	  mSeekPage.setOnSeekBarChangeListener(mSeekListener);

	  mTextSeek.setText("1 / " + (mSeekMaxValue + 1));
	 }

	 int mSeekPageValue = 0;
	 SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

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
	  public void onProgressChanged(SeekBar seekBar, int progress, final boolean fromUser) {

	   // Progress 4 shows page 5; the page itself loads only in onStopTrackingTouch.
	   mSeekPageValue = progress + 1;
	   mTextSeek.setText(mSeekPageValue + " / " + (mSeekMaxValue + 1));

	   mCurPage = mSeekPageValue;
	  }
	 };

	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		EPubUtil.LogI(TAG, "onConfigurationChanged()");

	 }

 @Override
 public void checkScreen() {
 }

 /**
  * True from the bitmap capture in pageFilp until pageForward shows the WebView again.
  */
 boolean mIsFlipping = false;

 /**
  * Turns one page forward or back with an animation: the visible WebView is copied into a bitmap
  * shown behind the flipper, the WebView is hidden, the animation direction is chosen and setPage
  * loads the target. Going past the last page or before the first only shows a message.
  */
 @Override
 public void pageFilp(boolean isNext, boolean isLeft) {

  int target;

  if (isNext) {

   target = mCurPage + 1;

   if (target > mTotalPage) {
    showAlertDialog(R.string.msg_last_page);
    return;
   }

  } else {
   target = mCurPage - 1;

   if (target < 1) {
    showAlertDialog(R.string.msg_first_page);
    return;
   }
  }

  // The previous capture is recycled before a new one replaces it, so only one flip bitmap is held
  // at a time.
  if (mFlipBitmap != null) {
   if (!mFlipBitmap.isRecycled())
    mFlipBitmap.recycle();
   mFlipBitmap = null;
  }

  mFlipBitmap = EPubUtil.getBitmapForVisibleRegion(mWebView);

  BitmapDrawable d = new BitmapDrawable(getResources(), mFlipBitmap);
  mFlipper.setBackgroundDrawable(d);

  // The WebView stays hidden until pageForward, after positioning the new page, makes it visible
  // and clears this flag.
  mIsFlipping = true;
  mWebView.setVisibility(View.INVISIBLE);

  if (isLeft) {
   mFlipper.setLeftAni();
  } else {
   mFlipper.setRightAni();
  }

  setPage(target);
 }

 Bitmap mFlipBitmap;

	 /**
	  * Refreshes the shared display size and density and reloads the WebView area size into
	  * mWebWidth and mWebHeight, which the split scripts receive.
	  */
	 void checkDisplaySize() {
	  DisplayMetrics disp;

	  final Display def = getWindowManager().getDefaultDisplay();
	  EPubDataViewer.getIns().setWidth(def.getWidth());
	  EPubDataViewer.getIns().setHeight(def.getHeight());

	  disp = getResources().getDisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(disp);
	  float xdpi = disp.xdpi;
	  float ydpi = disp.ydpi;
	  EPubDataViewer.getIns().setDensity(disp.densityDpi, xdpi, ydpi);

	  EPubUtil.LogI(TAG, "def width : " + EPubDataViewer.getIns().getWidth() + " height : " + EPubDataViewer.getIns().getHeight());
	  EPubUtil.LogI(TAG, "DisplayMetrics width : " + disp.widthPixels + " height : " + disp.heightPixels + " dpi " + disp.densityDpi);

	  mWebHeight = EPubDataViewer.getIns().getWHeight();
	  mWebWidth = EPubDataViewer.getIns().getWWidth();

	  EPubUtil.LogI(TAG, "check display width : " + mWebWidth + " height : " + mWebHeight);
	 }

	 /**
	  * Shows a one-based page; pages outside 1..mTotalPage are ignored, after any audio has been
	  * stopped. It finds the file whose page range holds the page and computes mPageGap, the page
	  * offset to scroll to inside that file. It then scrolls at once if that file is already
	  * loaded, or else loads the file in NORMAL mode, whose script ends in pageForward.
	  */
	 void setPage(int page) {
	  stopAudio();
	  if ((page < 1) || (page > mTotalPage)) {

	   return;
	  }

	  // Search-view navigation uses the spinner dialog and all other calls use the transparent
	  // dialog; either one sets mIsLoading, which blocks link taps and SKIP recalculation until it
	  // closes.
	  if (mJsMode != JS_LOAD_TYPE.SEARCH_VIEW) {
	   showTranDialog();
	  } else {
	   showProDialog();
	  }

	  int idx = 0;
	  boolean isFind = false;
	  mPageGap = 0;

	  for (; idx < mFileLen; idx++) {
	   EPubPageData data = mFileDataList.get(String.valueOf(idx));

	   // A file covers startPage to startPage + pages - 1; for a start of 5 and 4 pages that is
	   // pages 5 to 8.
	   if ((page >= data.getStartPage()) && page <= (data.getStartPage() + data.getPages() - 1)) {
	    isFind = true;
	    // Offset inside the file: page 6 in a file starting at 5 with 4 pages is 1 in vertical and
	    // normal modes, while reverse mode on a HIGH OS level counts from the far end, (4 - 1) - 1
	    // = 2.
	    if (EPubDataViewer.isVertical()) {
		     mPageGap = (page - data.getStartPage());
	    } else if (EPubDataViewer.isReverse() && EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH) {
		     int tmpPage = (page - data.getStartPage());
		     mPageGap = (data.getPages() - 1) - tmpPage;
	    } else {
		     mPageGap = (page - data.getStartPage());
	    }

	    break;
	   }
	  }

	  // With no matching file the first file is used.
	  if (!isFind) {
	   idx = 0;
	  }

	  mCurPage = page;

	  // The file is already loaded, so only the scroll position changes and nothing is reloaded.
	  if (mPreFilePage == idx) {
	   pageForward();
	   return;
	  }

	  // Has no effect when the dialog shown above is still up.
	  showTranDialog();

	  mPreFilePage = idx;

	  // Search-view mode is kept so the reloaded page gets the highlight script instead of the
	  // normal one.
	  if (mJsMode != JS_LOAD_TYPE.SEARCH_VIEW) {
	   mJsMode = JS_LOAD_TYPE.NORMAL;
	  }

	  mCurFile = mFileList.get(idx);
	  loadUrl(mCurFile);
	 }

	 /** Closes the viewer without logging the session or saving its state. */
	 private void forceFinish() {
	  // onCreate checks this flag right after init to skip startViewer.
	  mIsForceFinish = true;
	  mIsLog = false;
	  EPubUtil.LogE(TAG, "force finish()");
	  finish();
	 }

	 /**
	  * Closes while still letting onDestroy save the reading position, favorites and text gap.
	  */
	 public void finishFromTop() {
	  mIsForceFinish = false;
	  finish();
	 }

	 /**
	  * Tears down in separate try blocks so a failure in one step is logged or ignored and the
	  * later steps still run: dialogs, usage log, audio, saved state, shared data, database
	  * manager, WebView caches and finally the WebView databases.
	  */
	 @Override
	 protected void onDestroy() {
		EPubUtil.LogI(TAG, "onDestroy()");

	  try {
	   stopAllDialog();
	  } catch (Exception e) {
	  }

	  if (mIsLog) {
	   try {
	    final String stopTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

	    String param = EPubDataViewer.getIns().isLargeScreen() ? "device=android_tab&code=" : "device=android_phone&code=";
	    final String emailId = EBookDataViewer.getLoginEmId(getApplicationContext());
	    final String uId = EBookDataViewer.getLoginUId(getApplicationContext());

	    // The log is sent only when both the login email id and the user id are non-empty.
	    if (uId != null && !"".equals(uId) && emailId != null && !"".equals(emailId)) {

	     // Builds the query string for LogTask, for example device=android_phone&code=<book
	     // code>&id=...&uid=...&download_way=d&open_time=...&close_time=..., from the start time
	     // taken in init and the time now.
	     param = param + EPubTask.getCurCode() + "&" + "id=" + emailId + "&" + "uid=" + uId + "&" + "download_way=d" + "&" + "open_time=" + mStartTime + "&" + "close_time=" + stopTime;
	     EBookUtil.LogI(TAG, "log param : " + param);

	     new LogTask().execute(param);
	    }
	   } catch (Exception e) {
	    EBookUtil.LogE(TAG, "error destory log " + e.getMessage());
	   }
	  }

	  try {
	   stopAudio();
	  } catch (Exception e) {

	  }

	  if (!mIsForceFinish) {
	   try {
	    // The position is saved as a fraction of the total, so page 30 of 120 is stored as 0.25
	    // and can be mapped onto a different total later.
	    EPubDBManager.getInstance(this).insertLastpage(EPubTask.getCurCode(), (mCurPage / (float)mTotalPage));
	    EPubDBManager.getInstance(this).insertFave(EPubTask.getCurCode(), EPubDataViewer.getIns().getFavList());
	    // startViewer applies the text gap saved here the next time the book is opened.
	    EPubDBManager.getInstance(this).insertTextGap(EPubTask.getCurCode(), mTxtSize - mDefSize);
	   } catch (Exception e) {
	    EPubUtil.LogE(TAG, "destroy error 1 : " + e.getMessage());
	   }

	  }

	  try {
	   EPubDataViewer.getIns().clearData();
	  } catch (Exception e) {
	   EPubUtil.LogE(TAG, "destroy error 2 : " + e.getMessage());
	  }

	  try {
	   EBookCommonData.setEpubImgViewer(null);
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

	  // After this block the WebView field is null and the shared viewer instance is cleared, so
	  // nothing later in this method can use them.
	  try {
	   mWebView.clearHistory();
	   mWebView.clearCache(true);
	   mWebView.setWebViewClient(null);

	   trimCache(this);
	   mWebView = null;

	   EPubDataViewer.setInsNull();

	  } catch (Exception e) {
	   EPubUtil.LogE(TAG, "destroy error 5 : " + e.getMessage());
	  }

	  // Removes the WebView database files from app storage; failures are ignored.
	  try {
	   this.deleteDatabase("webview.db");
	   this.deleteDatabase("webviewCache.db");
	  } catch (Exception e) {

	  }

	  super.onDestroy();
	 }

	 /**
	  * Percentage that fits a page of the given CSS width to the display width: 1080 / 595 * 100 =
	  * 181.5, returned as 181.
	  */
	 private int getScale(int width) {
	  Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	  int dw = display.getWidth();
	  Double val = new Double(dw) / new Double(width);
	  val = val * 100d;
	  return val.intValue();
	 }

	 /**
	  * Configures the WebView (JavaScript, file access, no cache, UTF-8 and the jshandler bridge),
	  * sets the initial scale from mMetaWidth, adds top padding in screen mode 10002, applies the
	  * saved text gap again and then loads the stop page, whose finished load starts pagination.
	  */
	 private void startViewer() {

	  mWebHeight = EPubDataViewer.getIns().getWHeight();
	  mWebWidth = EPubDataViewer.getIns().getWWidth();

	  mWebView.setWebViewClient(new WebViewClientClass());

	  final WebSettings ws_set = mWebView.getSettings();
	  ws_set.setJavaScriptEnabled(true);
	  ws_set.setAllowFileAccess(true);

	  ws_set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

	  ws_set.setCacheMode(WebSettings.LOAD_NO_CACHE);

	  final String encode = "utf-8";
	  ws_set.setDefaultTextEncodingName(encode);

	  mWebView.setVerticalScrollBarEnabled(false);
	  mWebView.setHorizontalScrollBarEnabled(false);
	  // The injected scripts call back through the name jshandler, as in jsProcessPaging, so this
	  // name must match theirs.
	  mWebView.addJavascriptInterface(new JsHandler(), "jshandler");

	  int scale = getScale(mMetaWidth);

	  mWebView.setInitialScale(scale);

	  WindowManager wm = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
	  int height = wm.getDefaultDisplay().getHeight();
	  Double val = getPaddingTop(height, scale);

	  EBookUtil.LogI(TAG, "height " + height + " scale " + scale + " val " + val);

	  if (EPubDataViewer.getScreenMode() == 10002) {
	   mLayWebview.setPadding(0, val.intValue(), 0, 0);
	  } else {
	   mLayWebview.setPadding(0, 0, 0, 0);
	  }

	  // Only positive gaps are applied; a zero gap keeps the default font size.
	  final int textGap = EPubDBManager.getInstance(this).getTextGap(EPubTask.getCurCode());

	  if (textGap > 0) {
	   setTextSize(textGap);
	  }

	  // Must come after the settings above, since its PRE_START load leads to jsProcessStop and
	  // pagination.
	  stopWeb();
	  mFlipper.setDisplayedChild(0);
	  mFlipper.setDeltaGap(140.0f);
	 }

	 /**
	  * Top padding from the screen height and scale, with a divisor that depends on the display
	  * width. curScale is divided as an int before conversion: for a width above 800, scale 181
	  * gives 181 / 15 = 12, and a 1920 pixel height gives 160.
	  */
	 private Double getPaddingTop(int height, int curScale) {
	  Double val;

	  if (EPubDataViewer.getWidth() > 800) {
	   val = new Double(height) / new Double(curScale / 15);
	  } else if (EPubDataViewer.getWidth() > 720) {
	   val = new Double(height) / new Double(curScale / 7);
	  } else {
	   val = new Double(height) / new Double(curScale / 9);
	  }

	  return val;
	 }

	 /**
	  * Deletes the app cache directory recursively; any exception is swallowed.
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

	 /**
	  * Deletes children depth first and then the directory itself; the first child that cannot be
	  * deleted stops the walk and returns false, leaving the rest in place. A plain file is
	  * deleted directly.
	  */
	 public static boolean deleteDir(File dir) {

	  if (dir != null && dir.isDirectory()) {
	   String[] children = dir.list();
	   for (int i = 0; i < children.length; i++) {
	    boolean success = deleteDir(new File(dir, children[i]));
	    if (!success) {
	     return false;
	    }
	   }
	  }

	  return dir.delete();
	 }

	 /**
	  * Loads the stop page in PRE_START mode; when it finishes, onPageFinished calls
	  * jsProcessStop, which starts or restores pagination.
	  */
	 private void stopWeb() {

	  mJsMode = JS_LOAD_TYPE.PRE_START;
	  mWebView.loadUrl(EPubTask.getStopPath());
	 }

	 /**
	  * Records the path as the current view path, which pageCalc and pageCalcFromInnerLink use to
	  * find the file index, and then loads it; the path is not written again when it already
	  * equals the stored one.
	  */
	 void loadUrl(String fileName) {

	  String curViewPath = EPubDataViewer.getViewPath(this);
	  if (curViewPath == null) {
	   EPubDataViewer.putViewPath(this, fileName);
	  } else if (!curViewPath.equals(fileName)) {
	   EPubDataViewer.putViewPath(this, fileName);

	  }

	  mWebView.loadUrl("file:///" + fileName);
	 }

	 /**
	  * Opens a contents entry or link, with or without a #fragment, and picks the mode that
	  * decides how the page number is found afterwards. LIST_ONLY_PAGE only recalculates the page
	  * after a delay, while LIST first runs the list script, which reports back before the
	  * recalculation.
	  */
	 private void loadUrlList(String url, final int contentPage) {
	  showProDialog();

	  mJsMode = JS_LOAD_TYPE.LIST_ONLY_PAGE;

	  final int idx = url.lastIndexOf("#");
	  String newPath = EPubDataViewer.getViewPath(this);
	  boolean isNewFile = false;
	  String pathUrl = url;

	  if (idx > 0) {
	   pathUrl = url.substring(0, idx);

	  }

	  // Tapping the same contents entry again, when it is not a link, always runs the list script.
	  if (mPreContentIdx == contentPage && contentPage != FROM_LINK) {
	   mJsMode = JS_LOAD_TYPE.LIST;
	  } else {
	   // With a fragment, the list script runs only when the file differs from the stored view
	   // path; without a fragment, or with no stored path, the path is always stored and the list
	   // script runs. For "/b/ch2.xhtml#sec" the stored path is "/b/ch2.xhtml".
	   if (idx > 0) {
	    pathUrl = pathUrl.substring(0, idx);
	    isNewFile = true;
	   }

	   if (newPath != null && isNewFile) {
	    if (!newPath.equals(pathUrl)) {
	     EPubDataViewer.putViewPath(this, pathUrl);
	     mJsMode = JS_LOAD_TYPE.LIST;
	    }
	   } else {
	    EPubDataViewer.putViewPath(this, pathUrl);
	    mJsMode = JS_LOAD_TYPE.LIST;
	   }
	  }

	  // mPreListUrl keeps the full URL, because pageCalc checks it for a fragment in reverse mode.
	  mPreContentIdx = contentPage;
	  mPreListUrl = url;

	  // The URL keeps its fragment, so the page is loaded at its anchor and then recalculated from
	  // the scroll position.
	  mWebView.loadUrl("file:///" + url);
	 }

	 private void showQuesMsg() {

	  new AlertDialog.Builder(EPubImgViewer.this).setCancelable(false).setMessage(R.string.quit_question_msg).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

	   @Override
	   public void onClick(DialogInterface dialog, int which) {

	    // Calls the base onBackPressed directly, skipping this class's override so the question is
	    // not asked again.
	    EPubImgViewer.super.onBackPressed();

	   }
	  }).setNegativeButton(R.string.no, null).show();

	 }

	 /**
	  * Hides the search panel, clears the results and sets SKIP mode, leaving the page where it
	  * is.
	  */
	 private void closeSearch() {
	  mRellaySearch.setVisibility(View.GONE);
	  mJsMode = JS_LOAD_TYPE.SKIP;
	  mSearchList.clear();

	  mHandler.sendEmptyMessageDelayed(5001, 3000);
	 }

	 /**
	  * Back closes the search panel first, then the contents panel, and only then asks whether to
	  * quit.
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
	  * Routes link taps and finished loads; shouldOverrideUrlLoading returns true on each path, so
	  * the WebView never follows a link by itself.
	  */
	 private class WebViewClientClass extends WebViewClient {
	  @Override
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {

	   EPubUtil.LogI(TAG, "shouldOverrideUrlLoading : " + url);

	   // Taps made while a dialog-covered load is running are swallowed.
	   if (mIsLoading) {
	    EPubUtil.LogI(TAG, "loading... skip");
	    return true;
	   }

	   int idx = url.indexOf("file:///");

	   if (idx > -1) {
	    boolean isFind = false;
	    url = Uri.decode(url.substring(idx + 8));
	    if (!url.startsWith("/")) url = "/" + url;

	    String pathUrl = url;
	    int idxPage = url.lastIndexOf("#");
	    if (idxPage > 0) {
	     pathUrl = url.substring(0, idxPage);
	    }

	    final int size = mFileList.size();

	    EPubUtil.LogI(TAG, "uri : " + pathUrl);

	    for (int i = 0; i < size; i++) {
	     if (pathUrl.equals(mFileList.get(i))) {
	      isFind = true;
	      break;
	     }
	    }

	    // Only files of this book are opened, with the fragment kept; other local files are
	    // ignored.
	    if (isFind) {
	     EPubUtil.LogI(TAG, "contain file");
	     loadUrlList(url, FROM_LINK);
	     return true;
	    } else {
	     EPubUtil.LogI(TAG, "no file");
	     return true;
	    }
	   } else {
						EPubUtil.LogI(TAG, "no file path start browser");
	    // Other URLs go to an external app, and if none is available the error is only logged.
	    Uri uri = Uri.parse(url);
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(uri);
	    try {
	     startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	     EPubUtil.LogE(TAG, "no activity for url : " + e.getMessage());
	    }
	    return true;
	   }

	  }

	  /**
	   * Dispatches on mJsMode. LIST and NORMAL reset to SKIP after injecting their script, so a
	   * later finish only recalculates the page; PAGING, SEARCH, SEARCH_VIEW, PRE_START and
	   * LIST_ONLY_PAGE keep their mode.
	   */
	  @Override
	  public void onPageFinished(WebView view, String url) {
	   EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished");
	   // A finish in SKIP mode, unless a dialog is already up, shows the dialog and recalculates
	   // the current page from the scroll position 500 ms later.
	   if (mJsMode == JS_LOAD_TYPE.SKIP) {
	    EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished skip");

	    if (mIsLoading) {
	     EPubUtil.LogI(TAG, "loading... skip");
	     return;
	    }

	    showTranDialog();

	    mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE_FROM_LINK, 500);

	    return;
	   } else if (mJsMode == JS_LOAD_TYPE.LIST) {
	    EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished list");
	    jsProcessList(view);
	    mJsMode = JS_LOAD_TYPE.SKIP;
	   } else if (mJsMode == JS_LOAD_TYPE.LIST_ONLY_PAGE) {
	    EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished list only page");
	    mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);

	   } else if (mJsMode == JS_LOAD_TYPE.NORMAL) {
	    EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished normal");
	    jsProcessNormal(view);
	    mJsMode = JS_LOAD_TYPE.SKIP;
	   } else if (mJsMode == JS_LOAD_TYPE.PAGING) {
	    EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished paging");
	    jsProcessPaging(view);

	   } else if (mJsMode == JS_LOAD_TYPE.SEARCH) {
	    jsProcessSearch(view);
	    EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished search");
	   } else if (mJsMode == JS_LOAD_TYPE.SEARCH_VIEW) {
	    jsProcessSearchView(view);
	   } else if (mJsMode == JS_LOAD_TYPE.PRE_START) {
	    EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished stop");
	    jsProcessStop(view);
	   }
	  }
	 }

	 /**
	  * Injects the image, split and count scripts for the current direction, plus a startJs that
	  * reports jsPagingEnd(1), then calls startJs in a second load; the definitions must be
	  * injected first or the call has nothing to run.
	  */
	 private void jsProcessPaging(WebView view) {
	  if (EPubDataViewer.isVertical()) {
	   view.loadUrl("javascript:" + EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) + EPubData.getVertiPageCountJs() + "function startJs(){jshandler.jsPagingEnd(1)}");

	  } else {
	   view.loadUrl("javascript:" + EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) + EPubData.getHoriPageCountJs() + "function startJs(){jshandler.jsPagingEnd(1)}");
	  }

	  view.loadUrl("javascript:startJs()");
	 }

	 /**
	  * Injects the display scripts for a newly loaded file, with the horizontal split and the
	  * audio, meta and video checks, then runs startJs, which calls normalEnd.
	  */
	 private void jsProcessNormal(WebView view) {

	  view.loadUrl("javascript:function startJs(){normalEnd();}" + EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) + EPubData.getSearchJs() + EPubData.getCheckAudioJs() + EPubData.getCheckMetaJs() + EPubData.getNormalEnd() + EPubData.getCheckVideoJs());

	  view.loadUrl("javascript:startJs()");
	 }

	 /**
	  * Same two-step pattern for contents and link loads, built from the vertical split and
	  * vertical search scripts; startJs calls listEnd.
	  */
	 private void jsProcessList(WebView view) {

	  view.loadUrl("javascript:function startJs(){listEnd();}" + EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) + EPubData.getSearchVertiJs() + EPubData.getCheckAudioJs() + EPubData.getListEnd() + EPubData.getCheckVideoJs());

	  view.loadUrl("javascript:startJs()");
	 }

	 // Escapes backslashes and single quotes so the text can be placed inside a JS string literal.
	 private static String escapeJs(String text) {
	  if (text == null) {
	   return null;
	  }
	  // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
	  // not doubled again: O'Neil becomes O\'Neil and a\b becomes a\\b.
	  return text.replace("\\", "\\\\").replace("'", "\\'");
	 }

	 /**
	  * Search on a freshly loaded file: injects the split and search scripts for the current
	  * direction and a startJs that highlights all occurrences of the search text.
	  */
	 private void jsProcessSearch(WebView view) {

	  if (EPubDataViewer.isVertical()) {
	   final String func = "function startJs(){MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');}";
	   view.loadUrl("javascript:" + func + EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) + EPubData.getSearchVertiJs());
	  } else {
	   final String func = "function startJs(){MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchedText) + "');}";
	   view.loadUrl("javascript:" + func + EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) + EPubData.getSearchJs());
	  }

	  view.loadUrl("javascript:startJs()");
	 }

	 /**
	  * Same as jsProcessSearch, except that startJs calls startHighlight.
	  */
	 private void jsProcessSearchView(WebView view) {

	  if (EPubDataViewer.isVertical()) {
	   final String func = "function startJs(){startHighlight('" + escapeJs(mSearchedText) + "');}";
	   view.loadUrl("javascript:" + func + EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(mWebWidth, mWebHeight) + EPubData.getSearchVertiJs());
	  } else {
	   final String func = "function startJs(){startHighlight('" + escapeJs(mSearchedText) + "');}";
	   view.loadUrl("javascript:" + func + EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(mWebWidth, mWebHeight) + EPubData.getSearchJs());
	  }

	  view.loadUrl("javascript:startJs()");
	 }

	 /**
	  * Uses the text gap and whether the screen mode is 10001 as the key for the cached page
	  * table.
	  */
	 private void jsProcessStop(WebView view) {

	  final int type = mTxtSize - mDefSize;
	  checkPageProcess(type, EPubDataViewer.getScreenMode() == 10001);

	 }

	 /**
	  * Highlights in the page already loaded and keeps the text for later loads and for the
	  * highlighting in the result list.
	  */
	 void requestsearch(String txt) {

	  mSearchedText = txt;
	  mWebView.loadUrl("javascript:MyApp_HighlightAllOccurencesOfString('" + escapeJs(txt) + "')");
	 }

	 void requestsearchView(String txt) {

	  mSearchedText = txt;
	  mWebView.loadUrl("javascript:startHighlight('" + escapeJs(txt) + "')");
	 }

 /**
  * Bridge object exposed as jshandler. WebView calls these methods on a background thread, so each
  * one posts its work to mHandler and touches views and fields only on the main thread.
  */
 private class JsHandler {
  @JavascriptInterface
  public void checkMetaSize(final String viewport) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "checkMetaSize " + viewport);
	  checkSize(viewport);
	 }
	});
  }

  @JavascriptInterface
  public void playAudio(final String path) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "playAudio " + path + " file : " + mCurFile);
	  playMp3(path);
	 }
	});
  }

  @JavascriptInterface
  public void jsListEnd() {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "jsListEnd()");
	  mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);
	 }
	});
  }

  @JavascriptInterface
  public void playVideo(final String video) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EBookUtil.LogI(TAG, "playVideo " + video);
	  playVideoFromHtml(video);
	 }
	});
  }

  /**
   * Two-argument form: applies a non-empty viewport, plays a non-empty audio path and then
   * recalculates the page after 500 ms.
   */
  @JavascriptInterface
  public void jsListEnd(final String viewport, final String path) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {

	  EPubUtil.LogI(TAG, "jsListEnd() " + viewport + " " + path);

	  if (viewport != null && !"".equals(viewport)) {
	   checkSize(viewport);
	  }

	  if (path != null && !"".equals(path)) {
	   playMp3(path);
	  }

	  mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);

	 }
	});
  }

  /**
   * Called when the display scripts finish: applies the viewport width, plays any page audio and
   * then positions the page.
   */
  @JavascriptInterface
  public void jsNormalEnd(final String viewport, final String path) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {

	  EPubUtil.LogI(TAG, "jsNormalEnd() " + viewport + " " + path);

	  if (viewport != null && !"".equals(viewport)) {
	   checkSize(viewport);
	  }

	  if (path != null && !"".equals(path)) {
	   playMp3(path);
	  }

	  // During a flip, the scroll and the reveal of the WebView wait 270 ms; otherwise pageForward
	  // runs at once.
	  if (mIsFlipping) {

	   mHandler.sendEmptyMessageDelayed(MSG_PAGE_FORWARD, 270);
	  } else {
	   pageForward();
	  }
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

  /**
   * Records one page for the file just loaded and moves pagination on to the next file.
   */
  @JavascriptInterface
  public void jsPagingEnd(final String arg0) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "jsPagingEnd(" + arg0 + ")");
	  Float.parseFloat(arg0);
	  int forwardCount = 1;
	  forwardPageProcess(forwardCount);
	 }
	});
  }

  /**
   * Logs the reported count and then positions the page with pageForward.
   */
  @JavascriptInterface
  public void jsLoadingEnd(final String arg0) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "jsLoadingEnd(" + arg0 + ")");
	  int total = Integer.parseInt(arg0);

	  EPubUtil.LogI(TAG, "dev width : " + EPubDataViewer.getIns().getWidth() + "dev height : " + EPubDataViewer.getIns().getHeight() + " page : " + total);

	  pageForward();
	 }
	});
  }

  @JavascriptInterface
  public void jsLoadingEndList(final String arg0) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "jsLoadingEndList(" + arg0 + ")");

	  mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_CALC_PAGE, 500);

	 }
	});
  }

  @JavascriptInterface
  public void getHeight(final String arg0) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "getHeight() " + arg0);
	  mJsHeight = Integer.parseInt(arg0);
	 }
	});
  }

  @JavascriptInterface
  public void getWidth(final String arg0) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "getWidth() " + arg0);
	  mJsWidth = Integer.parseInt(arg0);
	 }
	});

  }

  @JavascriptInterface
  public void jsSearchProcessEnd(final String total) {
	mHandler.post(new Runnable() {
	 @Override
	 public void run() {
	  EPubUtil.LogI(TAG, "jsSearchProcessEnd() " + total);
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
	  startProcessPage();
	 }
	});
  }

 }

 /**
  * True while a loading or progress dialog is up; it blocks link taps and SKIP-mode recalculation.
  */
 boolean mIsLoading = false;

	 /**
	  * Reads the width from a viewport string such as "width=600, height=800", giving 600. A new
	  * width changes the initial scale and the top padding and sets mIsChangeSize, so the next
	  * pageForward reloads the file once at the new scale. A string without a comma after the
	  * width throws, and the error is only logged, leaving the scale as it was.
	  */
	 private void checkSize(String viewport) {

	  try {
	   int idx = viewport.indexOf("width=") + 6;
	   String temp = viewport.substring(idx, viewport.indexOf(",", idx));

	   EBookUtil.LogI(TAG, "width check : " + temp);

	   int width = Integer.parseInt(temp);

	   if (mMetaWidth != width) {
	    mMetaWidth = width;
	    int scale = getScale(width);

	    mWebView.setInitialScale(scale);

	    WindowManager wm = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
	    int height = wm.getDefaultDisplay().getHeight();

	    Double val = getPaddingTop(height, scale);
	    EBookUtil.LogI(TAG, "height " + height + " scale " + scale + " val " + val);

	    if (EPubDataViewer.getScreenMode() == 10002) {
	     mLayWebview.setPadding(0, val.intValue(), 0, 0);
	    } else {
	     mLayWebview.setPadding(0, 0, 0, 0);
	    }

	    mIsChangeSize = true;

	   }

	  } catch (Exception e) {
	   EBookUtil.LogE(TAG, "error meta " + e.getMessage());
	  }
	 }

	 /**
	  * Viewport width assumed until a page reports its own; startViewer computes the first scale
	  * from it.
	  */
	 int mMetaWidth = 595;

	 /**
	  * Shared click handler for the search list, contents, setting and back buttons.
	  */
	 View.OnClickListener mListener = new View.OnClickListener() {

	  @Override
	  public void onClick(View v) {
	   switch (v.getId()) {
	    case R.id.btn_search_list:
	     // Toggles the result list and switches the button label between show and hide.
	     if (mSearchListView.getVisibility() == View.VISIBLE) {
	      mSearchListView.setVisibility(View.INVISIBLE);
	      ((TextView)v).setText(R.string.show_search);
	     } else {
	      mSearchListView.setVisibility(View.VISIBLE);
	      ((TextView)v).setText(R.string.hide_search);
	     }
	     break;
	    case R.id.imgbtn_contents:
	     // Opening or closing the contents panel hides the button set first.
	     mLayoutBtnSet.setVisibility(View.GONE);
	     if (mContentsLayout.getVisibility() == View.GONE) {
	      mContentsLayout.setVisibility(View.VISIBLE);
	     } else {
	      mContentsLayout.setVisibility(View.GONE);
	     }
	     break;
	    case R.id.imgbtn_setting:
	     new EPubDialogSettingImg(EPubImgViewer.this).show();
	     break;
	    case R.id.imgbtn_viewer_back:
	     // The back button leaves through the base class directly, without the quit question.
	     EPubImgViewer.super.onBackPressed();
	     break;
	    default:
	     break;
	   }
	  }
	 };

	 /**
	  * Resolves the video path against the current file's folder. If the file from
	  * EBookUtil.getEpubVideoFile does not exist yet, EPubVideoTask is started with the source and
	  * that file; otherwise that file is opened in an app that handles video.
	  */
	 private void playVideoFromHtml(String relPath) {
	  stopAudio();

	  // A leading dot is dropped, so ./media/a.mp4 becomes /media/a.mp4 and is appended to the
	  // folder of mCurFile: /b/OEBPS/p1.xhtml gives /b/OEBPS/media/a.mp4.
	  relPath = relPath.substring(0, 1).equals(".") ? relPath.substring(1) : relPath;

	  String path = mCurFile.substring(0, mCurFile.lastIndexOf("/")) + relPath;

	  File file = new File(path);
	  File vFile = EBookUtil.getEpubVideoFile(relPath);
	  if (!vFile.exists()) {
	   new EPubVideoTask(this).execute(file, vFile);
	  } else {
	   Intent intent = new Intent(Intent.ACTION_VIEW);
	   intent.setDataAndType(Uri.fromFile(vFile), "video/*");
	   startActivity(intent);
	  }

	 }

	 /**
	  * Plays an audio file referenced by the page, after stopping any current audio. Nothing plays
	  * during the first-run load, since firstPage loads that file again; an unreadable file is
	  * logged and leaves no player.
	  */
	 private void playMp3(String relPath) {

	  if (mIsFirstRun) {
	   return;
	  }

	  relPath = relPath.substring(0, 1).equals(".") ? relPath.substring(1) : relPath;

	  String path = mCurFile.substring(0, mCurFile.lastIndexOf("/")) + relPath;

	  File file = new File(path);

	  FileInputStream fileInputStream = null;
	  try {
	   fileInputStream = new FileInputStream(file);
	  } catch (Exception e) {
	   EPubUtil.LogE(TAG, "playAudio file " + e.getMessage());
	  }

	  EPubUtil.LogI(TAG, "path " + path);
	  try {
	   stopAudio();

	   // Current audio is stopped even when the new file could not be opened.
	   if (fileInputStream == null) {
	    return;
	   }

	   mMediaPlayer = new MediaPlayer();
	   mMediaPlayer.setDataSource(fileInputStream.getFD());
	   mMediaPlayer.prepare();
	   mMediaPlayer.start();
	  } catch (IllegalArgumentException e) {
	   EPubUtil.LogE(TAG, "playAudio IllegalArgumentException " + e.getMessage());
	  } catch (IllegalStateException e) {
	   EPubUtil.LogE(TAG, "playAudio IllegalStateException " + e.getMessage());
	  } catch (IOException e) {
	   EPubUtil.LogE(TAG, "playAudio IOException " + e.getMessage());
	  }
	 }

	 /**
	  * Loads the stop page without changing mJsMode, so what follows depends on the mode already
	  * set.
	  */
	 void loadStopPage() {
	  mWebView.loadUrl(EPubTask.getStopPath());
	 }

	 /**
	  * Starts a full pagination pass: shows a progress bar with one step per file, keeps the
	  * position as a fraction, resets the totals and loads the first file in PAGING mode. Each
	  * PAGING finish reports through jsPagingEnd to forwardPageProcess, which loads the next file
	  * until all have been counted.
	  */
	 private void startProcessPage() {

	  if (EPubDataViewer.getScreenMode() == 10001) {
	   EPubUtil.LogI(TAG, "startProcessPage set screen mode land");
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  } else {
	   EPubUtil.LogI(TAG, "startProcessPage set screen mode port");
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }

	  showProgressDialog(mFileLen);

	  mFileDataList.clear();
	  mLayout.setVisibility(View.VISIBLE);

	  // Page 1 stores position 0, which means nothing to restore; page 30 of 120 stores 0.25.
	  if (mCurPage != 1) {
	   mPrePagePosition = (mCurPage / (float)mTotalPage);
	  } else {
	   mPrePagePosition = 0;
	  }

	  // Start page for file 0; forwardPageProcess advances it by each file's count.
	  mPrePage = 1;

	  mTotalPage = 0;

	  mFileLen = mFileList.size();
	  mCurrentFileIdx = 0;
	  loadWebForPage(mFileList.get(mCurrentFileIdx));

	  // Set after the load call, which returns before the page finishes loading.
	  mCurPage = 1;
	 }

	 private void loadWebForPage(String url) {
	  mJsMode = JS_LOAD_TYPE.PAGING;
	  mWebView.loadUrl("file:///" + url);
	 }

	 /**
	  * Records the file just counted as starting at mPrePage with the given page count, adds that
	  * count to the total and loads the next file; with one page per file, files 0, 1 and 2 start
	  * at pages 1, 2 and 3. After the last file it finishes the pass: seek bar, restored position,
	  * cached table, favorites and the first setPage.
	  */
	 private void forwardPageProcess(int page) {

	  mTotalPage += page;

	  mFileDataList.put(String.valueOf(mCurrentFileIdx), new EPubPageData(mPrePage, page));

	  EPubUtil.LogI(TAG, "cur idx : " + mCurrentFileIdx + " prePage " + mPrePage + " pagecount " + page);

	  mPrePage += page;
	  mCurrentFileIdx++;

	  setProgressV(mCurrentFileIdx);
	  if (mCurrentFileIdx < mFileLen) {
	   loadWebForPage(mFileList.get(mCurrentFileIdx));
	  } else {

	   mJsMode = JS_LOAD_TYPE.SKIP;
	   // -1 makes the next setPage load the file even when it is index 0.
	   mPreFilePage = -1;

	   stopAllDialog();
	   mLayout.setVisibility(View.GONE);

	   EPubUtil.LogI(TAG, "forwardPageProcess total page " + mTotalPage);

	   for (int i = 0; i < mFileLen; i++) {
	    EPubUtil.LogI(TAG, "file " + i + "start page : " + mFileDataList.get(String.valueOf(i)).getStartPage() + " pages : " + mFileDataList.get(String.valueOf(i)).getPages());
	   }

	   if (EPubDataViewer.isReverse()) {

	    initSeekPageReverse(mTotalPage);
	   } else {
	    initSeekPage(mTotalPage);
	   }

	   // Maps the saved fraction onto the new total and truncates: 0.25 of 150 pages gives page
	   // 37.
	   if (mPrePagePosition != 0) {
	    EPubUtil.LogI(TAG, "page position : " + mPrePagePosition);
	    mCurPage = (int)(mTotalPage * mPrePagePosition);
	    mPrePagePosition = 0;
	   }

	   // The table is stored only when none exists yet for this book, text gap and orientation.
	   if (EPubDBManager.getInstance(this).isPageingData(EPubTask.getCurCode(), mGap, mIsLand) < 1) {
	    EPubDBManager.getInstance(this).insertPagingData(EPubTask.getCurCode(), mGap, mIsLand, mFileDataList);
	   }

	   mHandler.sendEmptyMessageDelayed(5001, 5000);

	   EPubDataViewer.getIns().processFavPage(mTotalPage);
	   setPage(mCurPage);

	   // Only on the first pass, reads the saved last page and passes it to showLastpageDialog.
	   if (!isInit) {
	    isInit = true;
	    float lastpage = EPubDBManager.getInstance(this).getLastpage(EPubTask.getCurCode());
	    if (lastpage != 0) {
	     showLastpageDialog(lastpage);
	    }
	   }

	  }
	 }

	 /**
	  * Shows the transparent wait dialog and disables the WebView; it does nothing while either
	  * dialog is shown, so at most one is up.
	  */
	 private void showTranDialog() {
	  if ((mProgress == null) && (ePubDialog == null)) {

	   mWebView.setEnabled(false);
	   mWebView.setClickable(false);

	   mIsLoading = true;
	   EPubUtil.LogI(TAG, "showTranDialog");

	   ePubDialog = new EPubProDialog(this);
	   ePubDialog.setCancelable(false);
	   ePubDialog.show();
	  }
	 }

	 private void showLastpageDialog(final float page) {

	 }

	 @SuppressWarnings("unused")
	 private void stopTranDialog() {
	  if (ePubDialog != null) {
	   if (ePubDialog.isShowing()) {
	    ePubDialog.dismiss();
	   }

	   ePubDialog = null;
	   EPubUtil.LogI(TAG, "stopTranDialog");

	   mIsLoading = false;

	   mWebView.setEnabled(true);
	   mWebView.setClickable(true);

	  }
	 }

	 /**
	  * Spinner variant using the pro_trans style, under the same one-dialog rule as
	  * showTranDialog.
	  */
	 private void showProDialog() {
	  if ((mProgress == null) && (ePubDialog == null)) {
	   mWebView.setEnabled(false);
	   mWebView.setClickable(false);

	   mIsLoading = true;
	   EPubUtil.LogI(TAG, "showProDialog");
	   mProgress = new ProgressDialog(this, R.style.pro_trans);
	   mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	   mProgress.setCancelable(false);
	   mProgress.show();
	  }
	 }

	 @SuppressWarnings("unused")
	 private void showProgressDialog(int max) {
	  if ((mProgress == null) && (ePubDialog == null)) {
	   mWebView.setEnabled(false);
	   mWebView.setClickable(false);

	   mIsLoading = true;
	   EPubUtil.LogI(TAG, "showProDialog");
	   mProgress = new ProgressDialog(this);
	   mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	   mProgress.setMax(max);
	   mProgress.setCancelable(false);

	   mProgress.show();
	  }
	 }

	 @SuppressWarnings("unused")
	 private void forceProDialog() {
	  if (mProgress != null) {
	   return;
	  } else if (ePubDialog != null) {
	   stopTranDialog();
	  }

	  showProDialog();
	 }

	 private void setProgressV(int p) {
	  if (mProgress != null) {
	   if (mProgress.isShowing()) {
	    mProgress.setProgress(p);
	   }
	  }

	 }

	 private void stopProDialog() {
	  if (mProgress != null) {
	   if (mProgress.isShowing()) {
	    mProgress.dismiss();
	   }

	   mProgress = null;
	   EPubUtil.LogI(TAG, "stopProDialog");

			mIsLoading = false;

	   mWebView.setEnabled(true);
	   mWebView.setClickable(true);

	  }
	 }

	 /**
	  * Closes whichever dialog is up, re-enables the WebView and clears mIsLoading.
	  */
	 private void stopAllDialog() {
	  stopTranDialog();
	  stopProDialog();
	 }

 /**
  * Shows a non-cancelable message that only its yes button closes.
  */
 public void showAlertDialog(int msg) {

  new AlertDialog.Builder(EPubImgViewer.this).setCancelable(false).setMessage(msg).setNegativeButton(R.string.yes, null).show();

 }

 public void showAlertDialog(String msg) {

  new AlertDialog.Builder(EPubImgViewer.this).setCancelable(false).setMessage(msg).setNegativeButton(R.string.yes, null).show();

 }

	 /**
	  * Lists contents entries by name, reusing row views passed in as convertView.
	  */
	 class ContentsAdapter extends BaseAdapter {

	  private Context context;
	  private ArrayList<EPubNavData> contents;

	  private LayoutInflater inflater;

	  public ContentsAdapter(Context context, ArrayList<EPubNavData> cs) {

	   this.context = context;
	   this.contents = cs;
	   inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  @Override
	  public int getCount() {

	   return this.contents.size();
	  }

	  @Override
	  public Object getItem(int position) {

	   return this.contents.get(position);
	  }

	  @Override
	  public long getItemId(int position) {

	   return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

	   View view = convertView;

	   if (view == null) {
	    view = inflater.inflate(R.layout.contents_list_epub, parent, false);
	   }

	   ((TextView)view.findViewById(R.id.contentTitle)).setText(this.contents.get(position).getName());

	   return view;
	  }

	 }

	 /**
	  * Text gap and landscape flag of the current paging table, used as its cache key when it is
	  * stored.
	  */
	 int mGap;
	 boolean mIsLand;

	 @SuppressWarnings("unused")
	 private void checkPageProcess(int type, boolean isLand) {

	  mGap = type;
	  mIsLand = isLand;

	  mIsFirstRun = true;
	  HashMap<String, EPubPageData> dataList = EPubDBManager.getInstance(this).getEpubPagingData(EPubTask.getCurCode(), type, isLand);

	  if (dataList == null) {
	   if (mFileDataList != null) {
	    mFileDataList.clear();
	   } else {
	    mFileDataList = new HashMap<String, EPubPageData>();
	   }

	   startProcessPage();
	  } else {
	   showProDialog();

	   if (mCurPage != 1) {
	    mPrePagePosition = (mCurPage / (float)mTotalPage);
	   } else {
	    mPrePagePosition = 0;
	   }

	   if (mFileDataList != null) {
	    mFileDataList.clear();

	    mFileDataList = null;
	   }

	   mFileDataList = dataList;

	   // The total is the last file's start plus its count minus one: a start of 48 with 3 pages
	   // gives 50. The table must hold the keys "0" to mFileLen - 1.
	   mTotalPage = mFileDataList.get(String.valueOf(mFileLen - 1)).getStartPage() + mFileDataList.get(String.valueOf(mFileLen - 1)).getPages() - 1;

	   if (EPubDataViewer.isReverse()) {

	    initSeekPageReverse(mTotalPage);
	   } else {
	    initSeekPage(mTotalPage);
	   }

	   mLayout.setVisibility(View.GONE);

	   mCurPage = 1;
	   // -1 forces setPage to load the file.
	   mPreFilePage = -1;

	   if (mPrePagePosition != 0) {
	    EPubUtil.LogI(TAG, "page position : " + mPrePagePosition);
	    mCurPage = (int)(mTotalPage * mPrePagePosition);
	    mPrePagePosition = 0;
	   }

	   EPubDataViewer.getIns().processFavPage(mTotalPage);

	   setPage(mCurPage);
	   mHandler.sendEmptyMessageDelayed(5001, 5000);
	   if (!isInit) {
	    isInit = true;
	    float lastpage = EPubDBManager.getInstance(this).getLastpage(EPubTask.getCurCode());
	    if (lastpage != 0) {
	     showLastpageDialog(lastpage);
	    }
	   }
	  }
	 }

	 /**
	  * Applies a stored text gap at startup. Only a result of default + 2 or default + 4 is kept,
	  * and anything else resets to the default: with a default of 16, gap 2 gives 18 and zoom 130
	  * (LARGER below the HIGH OS level), gap 4 gives 20 and zoom 170, and gap 3 falls back to 16.
	  * Pagination is not restarted here.
	  */
	 void setTextSize(int type) {

	  mTxtSize += type;

	  if (mMaxFontSize < mTxtSize) {

	   mTxtSize = mMaxFontSize;
	  }

	  if (mTxtSize == mDefSize + TEXT_SIZE_LIMIT) {

	   if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
	    mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
	   } else {
	    mWebView.getSettings().setTextZoom(130);
	   }

	  } else if (mTxtSize == mDefSize + (TEXT_SIZE_LIMIT * 2)) {

	   if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
	    mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
	   } else {
	    mWebView.getSettings().setTextZoom(170);
	   }

	  } else {
	   mTxtSize = mDefSize;

	  }

	 }

	 /**
	  * Enlarges text one step and paginates again; past the maximum, or on a size other than
	  * default + 2 or default + 4, the change is undone and nothing else happens.
	  */
	 void setTextUp() {

	  mTxtSize += TEXT_SIZE_LIMIT;

	  if (mMaxFontSize < mTxtSize) {

	   mTxtSize -= TEXT_SIZE_LIMIT;
	   return;
	  }

	  if (mTxtSize == mDefSize + TEXT_SIZE_LIMIT) {

	   if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
	    mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
	   } else {
	    mWebView.getSettings().setTextZoom(130);
	   }

	  } else if (mTxtSize == mDefSize + TEXT_SIZE_LIMIT * 2) {

	   if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
	    mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
	   } else {
	    mWebView.getSettings().setTextZoom(170);
	   }

	  } else {
	   mTxtSize -= TEXT_SIZE_LIMIT;
	   return;
	  }

	  // Paginates with the new gap, using the cached table for that gap when one exists.
	  checkPageProcess(mTxtSize - mDefSize, EPubDataViewer.getScreenMode() == 10001);

	 }

	 /**
	  * Shrinks text one step, down to the default: with a default of 16 the sequence is 20, 18,
	  * 16, and a further step is undone because 14 is below the minimum.
	  */
	 void setTextDown() {

	  mTxtSize -= TEXT_SIZE_LIMIT;

	  if (mMinFontSize > mTxtSize) {

	   mTxtSize += TEXT_SIZE_LIMIT;
	   return;
	  }

	  if (mTxtSize == mDefSize + TEXT_SIZE_LIMIT) {

	   if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
	    mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
	   } else {
	    mWebView.getSettings().setTextZoom(130);
	   }

	  } else if (mTxtSize == mDefSize) {

	   if (EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
	    mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
	   } else {
	    mWebView.getSettings().setTextZoom(100);
	   }

	  } else {
	   mTxtSize += TEXT_SIZE_LIMIT;
	   return;
	  }

	  checkPageProcess(mTxtSize - mDefSize, EPubDataViewer.getScreenMode() == 10001);

	 }

	 /**
	  * Lists search results with their page numbers and highlights the first occurrence of the
	  * search text.
	  */
	 class SearchAdapter extends BaseAdapter {

	  private Context context;
	  private ArrayList<EPubSearchData> contents;

	  private LayoutInflater inflater;

	  public SearchAdapter(Context context, ArrayList<EPubSearchData> cs) {

	   this.context = context;
	   this.contents = cs;
	   inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  @Override
	  public int getCount() {

	   return this.contents.size();
	  }

	  @Override
	  public Object getItem(int position) {

	   return this.contents.get(position);
	  }

	  @Override
	  public long getItemId(int position) {

	   return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

	   View view = convertView;

	   if (view == null) {
	    view = inflater.inflate(R.layout.list_search, parent, false);
	   }

	   // Tabs are removed before matching: for data "abc cat" and search "cat", start 4 and end 7
	   // wrap the match in a colored font tag.
	   String data = contents.get(position).getData().replaceAll("\\t", "");

	   int start = data.indexOf(mSearchedText);
	   int end = start + mSearchedText.length();

	   // With no match the text is shown unchanged.
	   if (start < 0) {
	    ((TextView)view.findViewById(R.id.txt_list_search_data)).setText(data);
	   } else {
	    ((TextView)view.findViewById(R.id.txt_list_search_data)).setText(Html.fromHtml(data.substring(0, start) + "<font color=#8467d7>" + mSearchedText + "</font>" + data.substring(end)));
	   }

	   ((TextView)view.findViewById(R.id.txt_list_search_page)).setText(String.valueOf(contents.get(position).getPage()));

	   return view;
	  }

	 }

	 private String mPreListUrl = null;

	 /**
	  * Set by checkSize when the viewport width changes; pageForward then reloads the file once.
	  */
	 boolean mIsChangeSize = false;
	 final int MSG_PAGE_FORWARD = 1990;
	 final int MSG_FIRST_PAGE = 1991;
	 final int MSG_CHECK_SIZE = 10001;

	 /**
	  * Created on the main thread, so posted work and delayed messages run there; MSG_PAGE_FORWARD
	  * and MSG_FIRST_PAGE are this class's own codes and the others come from EPubDataViewer.
	  */
	 Handler mHandler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {

	   switch (msg.what) {
	    case MSG_PAGE_FORWARD:
	     pageForward();
	     break;
	    case MSG_FIRST_PAGE:
	     firstPage();
	     break;

	    case EPubDataViewer.MSG_FLIP_DELAYED:
	     stopAllDialog();
	     break;

	    case EPubDataViewer.MSG_CALC_PAGE_FROM_LINK:
	     pageCalcFromInnerLink();
	     break;

	    case EPubDataViewer.MSG_CALC_PAGE:
	     pageCalc();
	     break;

	    case EPubDataViewer.MSG_CALC_SCROLL_DELAYED:
	     EPubUtil.LogI(TAG, "scro x : " + mWebView.getScrollX());

	     break;

	   }
	  }
	 };

	 /**
	  * Reloads the current file in NORMAL mode after the first display, with mIsFirstRun cleared
	  * so page audio can play this time.
	  */
	 private void firstPage() {
	  EBookUtil.LogI(TAG, " first run refresh page");
	  mIsChangeSize = false;
	  mIsFirstRun = false;
	  mJsMode = JS_LOAD_TYPE.NORMAL;
	  loadUrl(mCurFile);

	 }

	 /**
	  * Last step of showing a page: scrolls to mPageGap times the page width, or the height in
	  * vertical mode, then updates the seek bar; an offset of 2 on a 1080 pixel wide screen
	  * scrolls to x = 2160.
	  */
	 private void pageForward() {
	  if (EPubDataViewer.isVertical()) {

	   mWebView.scrollTo(0, mPageGap * EPubDataViewer.getIns().getHeight());
	  } else {

	   mWebView.scrollTo(mPageGap * EPubDataViewer.getIns().getWidth(), 0);
	  }

	  setSeekProgress(mCurPage);

	  // The first display after paging schedules one reload 500 ms later, and a changed viewport
	  // reloads at once; otherwise the flip is completed or the dialog closed.
	  if (mIsFirstRun) {
	   mIsFirstRun = false;
	   mIsChangeSize = false;
	   mHandler.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 500);

	  } else if (mIsChangeSize) {
	   EBookUtil.LogI(TAG, "size change or first run refresh page");
	   mIsChangeSize = false;
	   mIsFirstRun = false;
	   mJsMode = JS_LOAD_TYPE.NORMAL;
	   loadUrl(mCurFile);
	  } else {
	   // After a flip the WebView reappears and the dialog closes 500 ms later.
	   if (mIsFlipping) {
	    mWebView.setVisibility(View.VISIBLE);
	    mFlipper.setDisplayedChild(0);
	    mIsFlipping = false;
	    mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_FLIP_DELAYED, 500);
	   } else {
	    stopAllDialog();
	   }
	  }
	 }

	 /**
	  * Runs the same page recalculation as pageCalc and is reached when a SKIP-mode load finishes.
	  */
	 private void pageCalcFromInnerLink() {
	  mPreFilePage = -1;

	  String curPath = EPubDataViewer.getViewPath(this);
	  int idx = 0;
	  // The file is found by the stored view path; an unknown path falls back to file 0.
	  for (int i = 0; i < mFileLen; i++) {
	   if (curPath.equals(mFileList.get(i))) {
	    idx = i;
	    break;
	   }
	  }

	  int startPage = mFileDataList.get(String.valueOf(idx)).getStartPage();
	  int pageCount = mFileDataList.get(String.valueOf(idx)).getPages();

	  EPubUtil.LogI(TAG, "file idx : " + idx + " startPage : " + startPage + ", pages" + pageCount);

	  int plusPage = 0;
	  if (EPubDataViewer.isVertical()) {
	   plusPage = mWebView.getScrollY();

	   plusPage += (int)(EPubDataViewer.getIns().getHeight() * 0.1f);

	   EPubUtil.LogI(TAG, "scroll y " + plusPage);

	   if (plusPage > 0) {
	    plusPage = (int)(plusPage / EPubDataViewer.getIns().getHeight());
	   } else {
	    plusPage = 0;
	   }

	   mCurPage = startPage + plusPage;

	  } else {

	   if (EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH) {

	    if (EPubDataViewer.isReverse() && mPreListUrl.lastIndexOf("#") < 0) {

	     plusPage = pageCount - 1;

	     mCurPage = startPage;
	    } else {
	     plusPage = mWebView.getScrollX();
	     plusPage += (int)(EPubDataViewer.getIns().getWidth() * 0.1f);
	     EPubUtil.LogI(TAG, "scroll x " + plusPage);
	     if (plusPage > 0) {
	      plusPage = (int)(plusPage / EPubDataViewer.getIns().getWidth());
	     } else {
	      plusPage = 0;
	     }

	     mCurPage = startPage + plusPage;
	    }
	   } else {
	    plusPage = mWebView.getScrollX();
	    plusPage += (int)(EPubDataViewer.getIns().getWidth() * 0.1f);
	    EPubUtil.LogI(TAG, "scroll x " + plusPage);
	    if (plusPage > 0) {
	     plusPage = (int)(plusPage / EPubDataViewer.getIns().getWidth());
	    } else {
	     plusPage = 0;
	    }

	    mCurPage = startPage + plusPage;
	   }
	  }

	  setSeekProgress(mCurPage);

	  pageAdjust(plusPage);

	  stopAllDialog();

	 }

	 /**
	  * Snaps the scroll to the start of the page plus pages into the current file.
	  */
	 private void pageAdjust(int plus) {
	  if (EPubDataViewer.isVertical()) {
	   mWebView.scrollTo(0, plus * EPubDataViewer.getIns().getHeight());
	  } else {
	   mWebView.scrollTo(plus * EPubDataViewer.getIns().getWidth(), 0);
	  }
	 }

	 /**
	  * Finds the current page after a contents or link load from where the WebView scrolled: the
	  * file index comes from the view path and the offset from the scroll position. The result
	  * goes to the seek bar, and the scroll is snapped to a whole page before the dialog closes.
	  */
	 private void pageCalc() {
	  mPreFilePage = -1;

	  String curPath = EPubDataViewer.getViewPath(this);
	  // The file is found by the stored view path; an unknown path falls back to file 0.
	  int idx = 0;
	  for (int i = 0; i < mFileLen; i++) {
	   if (curPath.equals(mFileList.get(i))) {
	    idx = i;
	    break;
	   }
	  }

	  int startPage = mFileDataList.get(String.valueOf(idx)).getStartPage();
	  int pageCount = mFileDataList.get(String.valueOf(idx)).getPages();

	  EPubUtil.LogI(TAG, "file idx : " + idx + " startPage : " + startPage + ", pages" + pageCount);

	  int plusPage = 0;
	  if (EPubDataViewer.isVertical()) {
	   plusPage = mWebView.getScrollY();

	   // Adds 10% of a page before dividing, so a scroll just short of a page boundary still
	   // counts as that page: scrollY 1900 on a 1920 pixel tall screen gives (1900 + 192) / 1920 =
	   // 1.
	   plusPage += (int)(EPubDataViewer.getIns().getHeight() * 0.1f);

	   EPubUtil.LogI(TAG, "scroll y " + plusPage);

	   if (plusPage > 0) {
	    plusPage = (int)(plusPage / EPubDataViewer.getIns().getHeight());
	   } else {
	    plusPage = 0;
	   }

	   mCurPage = startPage + plusPage;

	  } else {

	   if (EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH) {

	    // In reverse mode on a HIGH OS level, a URL without a fragment counts as startPage while
	    // the scroll goes to the last offset, pageCount - 1.
	    if (EPubDataViewer.isReverse() && mPreListUrl.lastIndexOf("#") < 0) {

	     plusPage = pageCount - 1;

	     mCurPage = startPage;
	    } else {
	     plusPage = mWebView.getScrollX();
	     // The same rounding horizontally: scrollX 2100 on a 1080 pixel wide screen gives (2100 +
	     // 108) / 1080 = 2, so the page is startPage + 2.
	     plusPage += (int)(EPubDataViewer.getIns().getWidth() * 0.1f);
	     EPubUtil.LogI(TAG, "scroll x " + plusPage);
	     if (plusPage > 0) {
	      plusPage = (int)(plusPage / EPubDataViewer.getIns().getWidth());
	     } else {
	      plusPage = 0;
	     }

	     mCurPage = startPage + plusPage;
	    }
	   } else {
	    plusPage = mWebView.getScrollX();
	    plusPage += (int)(EPubDataViewer.getIns().getWidth() * 0.1f);
	    EPubUtil.LogI(TAG, "scroll x " + plusPage);
	    if (plusPage > 0) {
	     plusPage = (int)(plusPage / EPubDataViewer.getIns().getWidth());
	    } else {
	     plusPage = 0;
	    }

	    mCurPage = startPage + plusPage;
	   }
	  }

	  EPubUtil.LogI(TAG, "pageCalc plus " + plusPage + " width " + EPubDataViewer.getIns().getWidth() + " curpage : " + mCurPage);

	  setSeekProgress(mCurPage);

	  pageAdjust(plusPage);

	  stopAllDialog();
	 }

	 int mX = 0;

	 /**
	  * Saved position as a fraction of the total, 0 when there is none; used to restore the page
	  * after pagination.
	  */
	 private float mPrePagePosition = 0;

	 boolean isInit = false;
	 int mPageGap;

	 private int mFileLen = 0;
	 private int mCurrentFileIdx = 0;
	 /**
	  * Set when paging starts; it makes playMp3 skip and makes pageForward schedule one reload
	  * through firstPage.
	  */
	 boolean mIsFirstRun = false;

	 /**
	  * Stops and releases the player; does nothing when there is none.
	  */
	 public void stopAudio() {
	  if (mMediaPlayer != null) {
	   if (mMediaPlayer.isPlaying()) {

	    mMediaPlayer.stop();
	   }

	   mMediaPlayer.release();
	   mMediaPlayer = null;
	  }

	 }

	 public int getBrightValue() {
	  return mBrightValue;
	 }

	 public void setBrightValue(int bright) {
	  mBrightValue = bright;
	 }

}
