/*
 * Runs the app's main screen by toggling pre-inflated panels: top page, book library as grid or
 * list, user shelf with edit, move and delete, category, lineup, search, movie and board pages,
 * and server-driven enterprise pages. Background tasks report through the three Handlers or
 * RunnableOnPostExecute callbacks, which call setLayout and then a draw method that fills fixed
 * view trees from EBookData. mViewMode, mLibType and the page counters decide which bitmaps are
 * released and what the buttons act on. initData must run before TopImageGet and initView, because
 * it registers this activity in EBookCommonData.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.BookListElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.BoardListTask;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.EnterContactTask;
import jp.cybevel.ebookset.cloud.task.EnterHpTask;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;
import jp.cybevel.ebookset.cloud.task.ImageMenuListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;
import jp.cybevel.ebookset.cloud.utils.InfoDisplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the EBookMenuInterface: openMenuDialog, closeMenuDialog and
 * closeMenuDialogAni manage the single EBookMenuDialog it owns. Screens are not created on demand
 * but are sibling layouts from act_main_top whose visibility setLayout switches, so every draw
 * method assumes those layouts and their fixed child order already exist.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface{
	private ImageButton mImgBtnDisplay;				// リスト・グリッド切替
	// TOP画面のボタン
	private ImageView btnNews, btnMail, btnCategory, btnQuestion;
	private ImageView btnOkaNews, btnOkaHomepage, btnOkaLineUp, btnOkaCustomer;
	/**
	 * Extra top-page button panels, made visible only for specific user IDs; onCreate and
	 * setLayout(TOP) each decide this with their own ID checks, and the other layouts hide them.
	 */
	private LinearLayout layOka, layYasu;
	/**
	 * One adapter instance backs both the news board and the image menu; showBoard and
	 * imageMenuList replace it and set isBoard, which every adapter method checks to choose
	 * between mBoardList and mImageMenuList.
	 */
	private BaseBoardAdapter mBoardAdapter;
	private ArrayList<BoardData> mBoardList;
	private EditText mEditPageSearch;
	/**
	 * Filled by mImageMenuHandler with one map per image menu item under the keys single_title,
	 * single_img and single_data, read by the adapters and by the board list's item click.
	 */
	private ArrayList<HashMap<String, String>> mImageMenuList;
	// 100: grid view, 101: list view, otherwise movie view
	private int mViewMode = 100;
	/**
	 * After a search it holds EBookDataViewer.SEARCH_MODE_NORMAL followed by the trimmed query,
	 * the same string sent to BookListTask, and is handed to EBookDetail as search_text.
	 */
	private String mSearchText = "";

	private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;	// 画面表示モード
	/**
	 * Page counters are 1-based: mCurPageList is the list-mode page (five books a page), mCurPage
	 * the library grid page, mCurPageMyBook the shelf grid page. The draw methods clamp them into
	 * 1..total before drawing.
	 */
	private int mCurPageList = 1;
	private int mCurPage = 1;								// 進行中ページ
	private int mCurPageMyBook = 1;
	// MyBook
	private View.OnClickListener mMyLibListener = new View.OnClickListener() {
		// Click handler for shelf covers. The clicked view's tag is the check-mark ImageView of
		// the same cell, and that check mark's parent FrameLayout carries the book code, or
		// UPDATE_CODE when the server file is newer than the download. MYLIB mode opens the book,
		// MYLIB_EDIT toggles the check mark, and other modes do nothing.
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			ImageView img = (ImageView) v.getTag();
			if (mLayoutMode == LAYOUT_TYPE.MYLIB) {
				EBookDataViewer.setIsOffline(false); // オフライン表示を解除
				// drawMyBooks sets fLayout's tag to the book code and overwrites it with
				// "!@update" when updowntime differs from upfiletime, so such a book only shows a
				// toast.
				final String curCode = (String) ((ViewGroup)img.getParent()).getTag();
				if (UPDATE_CODE.equals(curCode)) {
					showToast(R.string.msg_update_down);
					return;
				}
				String libName;
				// The shelf name handed on is the page padded to two digits plus mMyLibName: page
				// 3 of "MyBook1" gives "03MyBook1", page 12 gives "12MyBook1".
				if (mCurPageMyBook > 9) {
					libName = "" + mCurPageMyBook + mMyLibName;
				} else {
					libName = "0" + mCurPageMyBook + mMyLibName;
				}
				EBookUtil.LogI("EBookMainTop", " code :  " + curCode);
				// The checks run in a fixed order: imported EPUB, downloaded PDF, downloaded
				// office file, then a downloaded book for EBookBridge. Only when none of these is
				// stored locally does the code look at the network and the server book list.
				if (EPubDBManager.getInstance(EBookMainTop.this).isImport(curCode)) {
					startEpubViewer(curCode, libName);
				} else {
					// detailData is null when the code is on the shelf but not in the current
					// server book list; the request log is skipped then, but a locally stored PDF
					// or office file still opens.
					HashMap<String, String> detailData = (HashMap<String, String>) EBookData.getIns().getBookList().get(curCode);
					if (EBookDBManager.getInstance(EBookMainTop.this).isPdfDownload(curCode)) {
						if (detailData != null) {
							// pdf リクエストログ
							EBookUtil.requestLog(EBookMainTop.this, curCode);
						}
						showPdfViewer(curCode);
					} else if (EBookDBManager.getInstance(EBookMainTop.this).isMsDownload(curCode)) {
						if (detailData != null) {
							// ms リクエストログ
							EBookUtil.requestLog(EBookMainTop.this, curCode);
						}

						showMsViewer(curCode);
					} else if (EBookDBManager.getInstance(EBookMainTop.this).isDownload(curCode)) {
						
						// A downloaded book opens in EBookBridge with libisdownkey true;
						// FLAG_ACTIVITY_CLEAR_TOP reuses an EBookBridge already in the task,
						// closing whatever is above it.
						Intent i = new Intent(EBookMainTop.this, EBookBridge.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("bookcodekey", curCode);
						i.putExtra("libnamekey", libName);
						i.putExtra("libisdownkey", true);
						startActivity(i);
					} else {
						// Nothing for this book is stored locally, so every branch below needs the
						// network; without it the user only sees msg_no_network.
						if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
							showAlertDialog(R.string.msg_no_network);
							
						} else {
							// Without a server entry there is no book type or link to act on.
							if (detailData == null) {
								showAlertDialog(R.string.msg_no_book_login);
								
								
							} else if ("EPUB".equals(detailData.get(EBookData.BookListElement.bookType.toString()))) {
								// An EPUB that has not been imported cannot be opened from the
								// shelf, so the download-info error is shown.
								EPubUtil.LogI("EBookMainTop", "epub type");
								showAlertDialog(R.string.msg_error_downinfo);
								
								
							} else if (detailData.get(EBookData.BookListElement.bookType.toString()).equals("HTML")) {
								// ネットワーク確認
								if (EBookData.getIns().isNetwork(EBookMainTop.this)) {
									// HTML books open in EBookBridge with libisdownkey false, so
									// they are read from the server rather than from a download.
									Intent i = new Intent(EBookMainTop.this, EBookBridge.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.putExtra("bookcodekey", curCode);
									i.putExtra("libnamekey", libName);
									i.putExtra("libisdownkey", false);
									startActivity(i);
								} else {
									showAlertDialog(R.string.msg_error_downinfo);
								}
							} else {
								// ｐｄｆタイプ
								String pdfLink = detailData.get(EBookData.BookListElement.pdfLink.toString());
								// Any other type is handled as a PDF: with a pdfLink the user is
								// told to download first, without one the download info is treated
								// as broken.
								if (pdfLink == null || pdfLink.equals("")) {
									showAlertDialog(R.string.msg_error_downinfo);
								} else {
									showAlertDialog(R.string.msg_need_download);
								}
							}
						}
					}
				}
			}
			else if (mLayoutMode == LAYOUT_TYPE.MYLIB_EDIT) {
				// In edit mode each tap flips the check mark. mCheckList holds exactly the visible
				// check marks, whose tags are the book codes that processMoveList and
				// showDelDialog act on; a second tap removes the mark, so no code is collected
				// twice.
				if (!img.isShown()) {
					img.setVisibility(View.VISIBLE);
					mCheckList.add(img);
				}
				else {
					img.setVisibility(View.GONE);
					mCheckList.remove(img);
				}
			}
		}
	};

	final String UPDATE_CODE = "!@update";
	// チェックマーク
	ArrayList<ImageView> mCheckList = null;
	// LineUpキー
	private String mLineUpOrder = null;
	// カテゴリーID
	private String mCategoryId = null;
	/**
	 * Set at the end of every onActivityResult so the onResume that follows skips
	 * checkUpdatedContent once; onResume clears it again.
	 */
	public boolean ranOnActivityResult = false;

	// メイン画面のボタン
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		// Handles footer, top-page, shelf and library buttons. footerIndex and isVeticalMenu are
		// reset first, so setLayout highlights a footer button only when one of the footer cases
		// sets them again just before goMenu.
		@Override
		public void onClick(View v) {
			isVeticalMenu = false;
			footerIndex = -1;
			// menuData is read from the tag of every clicked view, but only the footer cases use
			// it. Those views must carry a FooterMenuData tag, or getKey and getTitle fail on null.
			FooterMenuData menuData = (FooterMenuData) v.getTag();
			switch(v.getId()) {
			// The "more" footer item opens the menu dialog unless it is already showing.
			case R.id.lay_bottom_menu:
				checkShowMenu();
				break;
			case R.id.lay_bottom_home:		// HOME
				// footerIndex 0 to 3 tells setLayout which footer button to disable and tint with
				// the theme color; isVeticalMenu must also be true or the tint is skipped.
				footerIndex = 0;
				isVeticalMenu = true;
				goMenu(menuData.getKey(), menuData.getTitle());
				break;
			case R.id.lay_bottom_company_info:	// 会社概要
				footerIndex = 1;
				isVeticalMenu = true;
				goMenu(menuData.getKey(), menuData.getTitle());
				break;
			case R.id.lay_bottom_catalog:	// カタログ
				footerIndex = 2;
				isVeticalMenu = true;
				goMenu(menuData.getKey(), menuData.getTitle());
				break;
			case R.id.lay_bottom_mybook:	// マイブック
				footerIndex = 3;
				isVeticalMenu = true;
				goMenu(menuData.getKey(), menuData.getTitle());
				break;
			// Delegates to the listener drawEnterprise assigns for the qna_question screen;
			// drawEnterprise makes this button visible only there, right after assigning that
			// listener.
			case R.id.imageButtonConfirm:
				onClickListenerImageButtonConfirm.onClick(v);
				break;
			case R.id.btnBusiness:		// アトリエコラボの家づくり
				// The top-page buttons reach this activity through EBookCommonData.getEBookMain(),
				// start a server request and switch to the ENTERPRISE layout at once, so the panel
				// shows while the request is still running.
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.business_info, "アトリエコラボの家づくり");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnOverview:		// 会社概要
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.company_info, "会社概要");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnCategory:		// RC造／木造
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.menu1, "ＲＣ造／木造");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnQuestion:		// お問い合わせ
				EBookCommonData.getEBookMain().requestLink(DataManager.MENU.shopping_mall, "お問い合わせ", true);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			// News goes through checkUptimeBoard with board number 1; the extra panel is hidden
			// explicitly before the layout switch.
			case R.id.btnNews:
				EBookCommonData.getEBookMain().checkUptimeBoard("ニュース", 1);
				layYasu.setVisibility(View.INVISIBLE);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnMail:		// メール問い合わせ
				EBookCommonData.getEBookMain().requestContact(DataManager.MENU.email);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnOkaLineUp:		// 住宅ラインナップ
				EBookCommonData.getEBookMain().imageMenuList("住宅ラインナップ");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnokaBusiness:		// どんな会社？
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.company_think, "どんな会社？");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnOkaCustomer:		// お客様の声
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.business_info, "お客様の声");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnOkaQna:			// 住まいのQ＆A
				EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.menu2, "住まいのQ＆A");
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnOkaNews:		// ニュース
				EBookCommonData.getEBookMain().checkUptimeBoard("ニュース", 1);
				layOka.setVisibility(View.INVISIBLE);
				layYasu.setVisibility(View.INVISIBLE);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;
			case R.id.btnOkaHomepage:	// HP
				EBookCommonData.getEBookMain().requestLink(DataManager.MENU.hp, "HP", true);
				setLayout(LAYOUT_TYPE.ENTERPRISE);
				break;

			// Goes one scene back in ENTERPRISE_SCENE_LIST, which re-requests or redraws the
			// previous enterprise screen; the keyboard is hidden in case the question form had
			// focus.
			case R.id.place_back_btn:
				ENTERPRISE_SCENE_LIST.performBack(1);
		        EBookUtil.hideSoftKeyboard(EBookMainTop.this);
				break;
			// 本棚
			case R.id.imgbtn_mybook_act_confirm:
				// Leaving edit mode clears every check mark before MYLIB returns, so no selection
				// survives into the next edit.
				hideCheck();
				setLayout(LAYOUT_TYPE.MYLIB);
				break;
			case R.id.imgbtn_mybook_act_del:
				showDelDialog();
				break;

			case R.id.imgbtn_mybook_act_move:
				processMoveList();
				break;

			case R.id.pageMyBooksBtnEdit:
				setLayout(LAYOUT_TYPE.MYLIB_EDIT);
				break;
			case R.id.pageMyBooksBtnCollection:	//collection
				// The shelf list is opened for result 1001; onActivityResult redraws the shelf
				// when it returns a different "libname".
				Intent i01 = new Intent(EBookMainTop.this, EBookCaseList.class);
				EBookMainTop.this.startActivityForResult(i01, 1001);
				break;
			case R.id.pageLibMenuBtnDisplay:
				processBtnDisplay();
				break;
			case R.id.pageLibMenuBtnCategory:
				// setLayout(CATEGORY) sets mLibMode to "lib_category" before processCategory loads
				// the first-level categories.
				setLayout(LAYOUT_TYPE.CATEGORY);
				processCategory();
				break;
			case R.id.pageLibMenuBtnLineup:
				setLayout(LAYOUT_TYPE.LINEUP);
				break;
			case R.id.pageLibMenuBtnSearch:
				setLayout(LAYOUT_TYPE.SEARCH);
				break;
			case R.id.pageLibBtnMoveUp:
				processBtnMoveUp();
				break;
			case R.id.pageLibBtnMoveDown:
				processBtnMoveDown();
				break;
			case R.id.pageLibBtnMoveLeft:
				processBtnMoveLeft();
				break;
			case R.id.pageLibBtnMoveRight:
				processBtnMoveRight();
				break;

			// 戻るボタン
			case R.id.btn_left_webview:
				// Empty here; showLink attaches the WebView back and forward actions to these
				// buttons directly.
				break;

			// 次へボタン
			case R.id.btn_right_webview:

				break;

			default:
				
				break;
				}			
		}
	};

	/**
	 * Handles the buttons of the category, lineup, search and board pages.
	 */
	private View.OnClickListener mListenerSnd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// カテゴリーをクリック
			case R.id.linlay_category_all:
				// The base theme swaps the image resource; other themes use the StateListDrawable
				// from initView, whose selected state shows the grid icon, so clearing the
				// selection shows the list icon.
				if (EBookEnterpr.themeColor.equals("base")) {
					mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
				} else {
					mImgBtnDisplay.setSelected(false);
				}
				setLayout(LAYOUT_TYPE.LIBRARY);
				drawLibGrid(1);
				mTxtMainTitle.setText("");
				break;
			case R.id.btn_board_back:
				setBoardDetail(false);
				break;
			case R.id.pageLineupBtnBack:	//ライン・アップ
				setLayout(LAYOUT_TYPE.LIBRARY);
				break;
			case R.id.pageLineupBtnDate:	//掲載順
				// Each sort order starts a BookListTask on mHandler, and the key is kept in
				// mLineUpOrder so EBookDetail can rebuild the same order; the redraw happens when
				// the task reports back.
				new BookListTask(EBookMainTop.this, mHandler).execute("date");
				mTxtMainTitle.setText("");
				mLineUpOrder = "date";
				break;
			case R.id.pageLineupBtnTitle:	//タイトル順
				new BookListTask(EBookMainTop.this, mHandler).execute("title");
				mTxtMainTitle.setText("");
				mLineUpOrder = "title";
				break;
			case R.id.pageLineupBtnView:	//閲覧順
				new BookListTask(EBookMainTop.this, mHandler).execute("pop");
				mTxtMainTitle.setText("");
				mLineUpOrder = "pop";
				break;
			case R.id.pageSearchBtnBack:	//SEARCH戻る
				setLayout(LAYOUT_TYPE.LIBRARY);
				break;
			case R.id.pageSearchBtnSearch:	//SEARCH
				// A blank or whitespace-only query does nothing and leaves the search page open.
				mSearchText = mEditPageSearch.getText().toString().trim();
				if(mSearchText.length() < 1)
					return;
				// The search mode prefix is prepended before sending, and this prefixed string is
				// also what EBookDetail later receives.
				mSearchText = EBookDataViewer.SEARCH_MODE_NORMAL + mSearchText;
				new BookListTask(EBookMainTop.this, mHandler).execute("search", mSearchText);
				mCurPage = 1;
				// The keyboard is hidden explicitly because setLayout(SEARCH) forced it open with
				// SHOW_FORCED.
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(mEditPageSearch.getWindowToken(), 0);

				break;
				
			case R.id.pageCategoryBtnBack:	//カテゴリー戻る
				// Where back leads depends on mCateState: the library, the top category list or a
				// parent category.
				processCategoryBack();
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	private View.OnClickListener mListListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "code : " + (String) v.getTag());
			// Books whose server file is newer than their download cannot be opened until the
			// update is fetched.
			if (UPDATE_CODE.equals((String) v.getTag())) {
				showToast(R.string.msg_update_down);
				return;
			}
			Intent intent = new Intent(EBookMainTop.this, EBookDetail.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The book type is looked up by code in the server book list, so the code must be
			// present there or the lookup on the cast map throws.
			intent.putExtra("bookType",
					(String) ((HashMap<String, String>)
				 EBookData.getIns().getBookList().get((String) v.getTag())).get(EBookData.BookListElement.bookType.toString()));
			intent.putExtra("extraBookCode", (String) v.getTag());
			intent.putExtra("extra_lib", mLibMode);

			// mViewMode 101 is list mode, which pages by mCurPageList; every other mode uses the
			// grid page mCurPage.
			if (mViewMode == 101) {
				intent.putExtra("pageNum", mCurPageList);
				intent.putExtra("extra_lib_is_list", true);
			}
			else {
				intent.putExtra("pageNum", mCurPage);
				intent.putExtra("extra_lib_is_list", false);
			}

			// Only the key of the current mode is sent: category id, lineup order or search text;
			// "lib_normal" sends none.
			if (mLibMode.equals("lib_category")) {
				intent.putExtra("category_id", mCategoryId);
			}
			else if (mLibMode.equals("lib_lineup")) {
				intent.putExtra("lineup_order", mLineUpOrder);
			}
			else if (mLibMode.equals("lib_search")) {
				intent.putExtra("search_text", mSearchText);
			}
			EBookMainTop.this.startActivity(intent);
		}
	};
	/**
	 * Name of the shelf shown on the user shelf page: "MyBook1" after initData, replaced by the
	 * EBookCaseList result or setMyLibName, and used both for the database query and for the name
	 * passed to the viewers.
	 */
	private String mMyLibName;
	final int LIST_CNT = 5;
	/**
	 * True once initCover has sized the grid cells, so later calls return at once; initData resets
	 * it to false.
	 */
	private boolean mIsMesure = false;

	// カテゴリー検索タイプ
	final String CATEGORY_DEPTH_1 = "category_depth1";
	/**
	 * mCateState holds one of these two values, or a parent category index when a deeper level is
	 * shown; processCategory and processCategoryBack compare against the same literal strings.
	 */
	final String CATEGORY_DEPTH_2 = "category_depth2";
	/**
	 * Assigned by drawEnterprise for the qna_question screen and invoked by mListener when
	 * imageButtonConfirm is clicked.
	 */
	public View.OnClickListener onClickListenerImageButtonConfirm;
	/**
	 * Index of the footer button a click came from, -1 for none, and whether it gets highlighted;
	 * both are set just before goMenu and consumed and reset by the next setLayout.
	 */
	private int footerIndex = -1;
	private boolean isVeticalMenu = false;

	// カテゴリークリック
	AdapterView.OnItemClickListener mCategoryItemListener = new AdapterView.OnItemClickListener() {
		// Each row's tag is the category index set by CategotyAdapter.getView; a click opens that
		// category's children or, if it has none, its books.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EBookUtil.LogI("EBookMainTop", "on click : " + position);
			processCategory((String) view.getTag());
		}
	};

	// 動画リスト
	private View.OnClickListener mMovieListener = new View.OnClickListener() {
		// Click handler for movie thumbnails: the tag is the movie key set by drawMovieList, and
		// the movie URL opens in an external app through ACTION_VIEW; a missing or empty URL does
		// nothing.
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "code : " + (String) v.getTag());
			HashMap<String, String> hashMap;
			hashMap = (HashMap<String, String>) EBookData.getIns().getMovieList().get((String) v.getTag());
			// The movie must be in getMovieList under that key, since its map is read without a
			// null check.
			String url = hashMap.get(EBookData.MovieElement.url.toString());
			if (url == null || "".equals(url)) {
				return;
			}

			//ブラウザで開く
	        Intent i = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url));
	        startActivity(i);
		}
	};
	/**
	 * Movie paging, 1-based with five movies a page; processMovieList sets the total and
	 * drawMovieList the current page.
	 */
	private int mCurMoviePage = 1;
	private int mMovieTotalPage = 1;


	//バナー画像：
	private Handler mImageMenuHandler = new Handler() {
		// Receives ImageMenuListTask results from imageMenuList: 20001 builds mImageMenuList from
		// the enterprise data list and refreshes the list, 20002 only shows a network error.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 20001:
				// The BOARD layout is shown first so the list is visible when the adapter
				// refreshes.
				setLayout(LAYOUT_TYPE.BOARD);
				int size;
				size = EBookData.getIns().getEnterDataList().size();
				ArrayList<String> title_text = new ArrayList<String>();
				ArrayList<String> data_text = new ArrayList<String>();
				ArrayList<String> img_text = new ArrayList<String>();

				// The enterprise data list is one flat sequence; its items are split by type into
				// titles, image URLs and texts, keeping their order.
				for (int i = 0; i < size; i++) {
					DataBase base = (DataBase) EBookData.getIns().getEnterDataList().get(i);
					DataManager.DATA_TYPE td = base.getType();
					if (td == DataManager.DATA_TYPE.single_title) {
						title_text.add((String) base.getData());
					}else if (td == DataManager.DATA_TYPE.single_data) {
						data_text.add((String) base.getData());
					}else if (td == DataManager.DATA_TYPE.single_img) {
						img_text.add((String) base.getData());
					}
				}

				mImageMenuList = new ArrayList<HashMap<String,String>>();
				// The i-th title is paired with the i-th image and text: titles [A, B], images [a,
				// b], texts [x, y] give {A, a, x} and {B, b, y}. The item count follows the
				// titles, so each title needs a matching image and text or get(i) throws
				// IndexOutOfBoundsException.
				for (int i = 0; i < title_text.size(); i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("single_title", title_text.get(i));
					hm.put("single_img", img_text.get(i));

					hm.put("single_data", data_text.get(i));

					mImageMenuList.add(hm);
				}

				// imageMenuList already set isBoard to false and attached mBoardAdapter, so this
				// refresh makes the adapter read mImageMenuList.
				mBoardAdapter.notifyDataSetChanged();
				break;

			case 20002:
				showAlertDialog(R.string.msg_bad_network_board);
				break;
			}
		}
	};

	// BoardList
	private Handler mBoardHandler = new Handler() {
		// Receives BoardListTask results; getBoardHandler hands it out so board loads started
		// elsewhere land here too.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case EBookData.MSG_BOARD_GET_SUCCESS :
				// The new page replaces the list, and checkBoardBtn shows only the previous and
				// next rows that fit the current page.
				mBoardList = EBookData.getIns().getBoardList();
				checkBoardBtn();
				mBoardAdapter.notifyDataSetChanged();
				break;

			case EBookData.MSG_BOARD_GET_FAIL:
				//取れなかった場合、共通1ページ目に戻す
				mBoardList = EBookData.getIns().getBoardList();
				// On failure paging falls back to page 0 of 1: since 0 < 1 the next row is shown,
				// so mBoardDownListener can retry with page 0 + 1 = 1, while the previous row
				// stays hidden.
				EBookData.setCurBoardPage(0);
				EBookData.setTotalBoardPage(1);
				mLayBoardBottom.setVisibility(View.GONE);
				mLayBoardHeader.setVisibility(View.GONE);
				if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()) {
					mLayBoardBottom.setVisibility(View.VISIBLE);
				}
				mBoardAdapter.notifyDataSetChanged();
				showAlertDialog(R.string.msg_bad_network_board);
				break;
			}
		}
	};

	// BookList (BookListTask)
	private Handler mHandler = new Handler() {
		// Given to every BookListTask started here; it also receives 31000000, which onCreate
		// posts to itself with a delay.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// 表紙のサイズを合わせてから書籍リストを取得
			case 31000000:
				// Posted 500 ms after onCreate so the grid has been laid out and initCover can
				// measure it before the first book list request.
				initCover();
				new BookListTask(EBookMainTop.this, mHandler).execute("normal");
				break;

			// 書籍リスト取得成功：最初の画面を表示
			case 10001:
				// initCover is repeated here for the path where onCreate started the task without
				// the delay, and returns at once if already done; processMovieList sets the page
				// count from the current movie list.
				initCover();
				processMovieList();
				// プッシュのリンク、MENU_KEY、フッターの先頭メニュー(should_top)の順。どれもなければ書棚
				Intent intent = getIntent();
				// The first screen comes from the launching intent: a "link" extra with
				// link_title, then MENU_KEY without a title, then the first footer menu when
				// should_top was set.
				DataManager.MENU menu = null;
				String title = null;
				if (intent.getStringExtra("link") != null) {
					menu = EBookUtil.getMenuValueOf(intent.getStringExtra("link"));
					title = intent.getStringExtra("link_title");
				}
				if (menu == null && intent.getStringExtra("MENU_KEY") != null) {
					menu = EBookUtil.getMenuValueOf(intent.getStringExtra("MENU_KEY"));
				}
				// With should_top, footerIndex 0 and isVeticalMenu make setLayout highlight and
				// disable the first footer button.
				if (menu == null && mShouldTop) {
					footerIndex = 0;
					isVeticalMenu = true;
					menu = EBookUtil.getMenuValueOf(footerMenuData1.getKey());
					title = footerMenuData1.getTitle();
				}
				// goMenu is called with addHistory true; when nothing matched, page 1 of the
				// library grid is shown.
				if (menu != null) {
					goMenu(menu, title, true);
				} else {
					setLayout(LAYOUT_TYPE.LIBRARY);
					drawLibGrid(1);
				}
				break;

			// 並べ替え・検索・カテゴリーの書籍リスト取得成功
			case 10002:
				// After a sort, search or category load the library is redrawn from page 1 from
				// the light code lists, keeping the grid or list shape recorded in mIsLibList.
				setLayout(LAYOUT_TYPE.LIBRARY);
				if (!mIsLibList)
					drawLibGridLight(1);
				else
					drawLibListLight(1);
				break;

			case 10003:
				// Server failure only shows an alert; the current screen stays.
				showAlertDialog(R.string.msg_server_fail);
				break;
			}
		}
	};
	TextView mTxtMainTitle;
	private String mLibMode;
	RelativeLayout mLayBoardHeader;
	RelativeLayout mLayBoardBottom;
	/**
	 * Loads the previous board page only when the current page is above 1 and the network is up;
	 * the result arrives on mBoardHandler.
	 */
	private View.OnClickListener mBoardUpListener = new View.OnClickListener() {
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardUpListener");
			if (EBookData.getCurBoardPage() > 1 && EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() - 1);
			}
		}
	};

	/**
	 * Loads the next page while the current page is below the total.
	 */
	private View.OnClickListener mBoardDownListener = new View.OnClickListener() {
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardDownListener");
			if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()  && EBookData.getIns().isNetwork(EBookMainTop.this)) {
					 new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() + 1);
			}
		}
	};

	/**
	 * History of enterprise screens for back navigation; each entry is one screen that was shown.
	 */
	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST = new EnterpriseSceneList(this);
	/**
	 * Set by requestLink and read by showLink: true keeps the link in the embedded WebView even
	 * when the server marks it for the browser.
	 */
	private boolean mustInsideWebview = false;
	// MenuFlipperLayoutのメニューから選択
	public static boolean isMenuFlipper = false;
	// FCMトークン更新済み (EBookSurveyActivity)
	public static boolean isRefreshdFirebaseToken = false;

	/**
	 * True whenever onCreate sees a launching intent; it delays the first book list load and makes
	 * TopImageGet and setLayout(TOP) draw the top image.
	 */
	private boolean isIntro = false;

	// インスタンスメンバー変数
	private ImageView mLayTop;
	private ViewAnimator mLayHome;
	/**
	 * Screen width from EPubDataViewer, which initData stores before TopImageGet reads it.
	 */
	private int mTopimgWidth;

	// インスタンスメンバー変数(フッターメニューアイコン用)
	private ImageView imgMenu1, imgMenu2, imgMenu3, imgMenu4;

	// インスタンスメンバー変数(フッターメニューデータ用)
	FooterMenuData footerMenuData1, footerMenuData2, footerMenuData3,
			footerMenuData4;

	/**
	 * Top image file name chosen by TopImageGet and read by drawTopImage.
	 */
	private String filename = null;

	// onResumeでの更新確認の制御に利用
	public boolean ranOnCreate = false;

	// 企業情報
	private static JSONArray jsonArrayStampContent;
	private static JSONArray jsonArrayNewsContent;
	private static JSONArray jsonArrayNews2Content;
	private static JSONArray jsonArrayCatalogueContent;
	private static JSONArray jsonArrayCouponContent;
	private static JSONArray jsonArrayNewCouponContent;

	// ポイント付与の有効有無とポイント数
	public static boolean areEnableSavingPoint[] = new boolean[4];
	/**
	 * Point settings filled by setPointValuesForGetContent: index 1 is the daily point, 2 the
	 * stamp point, 3 the fri_point setting; index 0 is not written in this class. The same index
	 * is the kind passed to savingPointProcess and the child shown in the point dialog.
	 */
	public static CharSequence[] savingPoints = new CharSequence[4];

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Formats the string resource with the arguments before showing it; the one-argument overloads
	 * show the resource as is.
	 */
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
		// Returns false without asking when the device is below API 23 or below sdk, or the
		// permission is already held (checkSelfPermission returns 0, PERMISSION_GRANTED).
		// Otherwise it starts the request and returns true so the caller can stop and wait for
		// onRequestPermissionsResult. Example: showLink passes Android O and READ_CONTACTS, so on
		// Android 8 without it showLink returns early.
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
			// After an earlier refusal a dialog explains the need first and the request goes out
			// when it is dismissed; otherwise the dismiss listener is called directly with null to
			// request at once.
			if (shouldShowRequestPermissionRationale(permission)) {
				// 一度棄却された権限の場合、必要性を説明するアラート表示
				(new AlertDialog.Builder(this)).setMessage(rationaleMsg)
						.setOnDismissListener(requestPermission).show();
			} else {
				// 権限付与の確認
				requestPermission.onDismiss(null);
			}
			// Runs immediately, before the user has answered, so callers use it for work that must
			// not wait for the answer.
			if (noticeDialogParam != null)
				noticeDialogParam.run();
			return true;
		}
		return false;
	}

	/**
	 * Startup order: content view, badge cleared, location permission, top views, initData,
	 * account panels, top image, initView, then the first book list load. initData must come
	 * before TopImageGet because getTopImg reaches this activity through
	 * EBookCommonData.getEBookMain(), which initData sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_top);

		EBookUtil.LogI("EBookMainTop", "onCreate");

		// バッジのクリア
		EBookUtil.setBadge(this, 0);

		// Requests fine location with code 7000; both result handlers for 7000 are empty, so the
		// answer has no effect in this class.
		processForPermissionIfDenied(23,
				Manifest.permission.ACCESS_FINE_LOCATION, 7000, null,
				R.string.permission_gps_0, null);
		
		mLayTop = (ImageView) findViewById(R.id.lay_top);
		mLayHome = (ViewAnimator) findViewById(R.id.page_home);

		Intent intent = getIntent();
		if (intent != null) {
			// The first footer entry's key_name goes through MENU.valueOf and the result is
			// dropped, so that key must be a MENU constant name or onCreate throws
			// IllegalArgumentException; MENU_KEY read next is also dropped and read again by
			// mHandler.
			DataManager.MENU.valueOf(EBookEnterpr.footerList.get(0)
					.get(EBookData.FooterMenuElement.key_name.toString()));
			intent.getStringExtra("MENU_KEY");
			// Any non-null launching intent counts as the intro path.
			isIntro = true;
		}
		initData();

		layYasu = (LinearLayout) findViewById(R.id.lay_yasu);
		layOka = (LinearLayout) findViewById(R.id.lay_oka);
		// The two panels show only for specific account IDs; setLayout(TOP) decides this again
		// with its own checks whenever the top page is shown.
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
		// TopImageGet needs mLayTop found above and the width initData stored; initView follows
		// because it binds the remaining views and builds the footer menus.
		TopImageGet();
		initView();

		// On the intro path the list request waits for the delayed 31000000 message so the grid
		// can be measured first; otherwise it starts at once and initCover runs when the result
		// arrives.
		if (isIntro)
			mHandler.sendEmptyMessageDelayed(31000000, 500);
		else
			new BookListTask(this, mHandler).execute("normal");

		// Tells the first onResume not to check updated content, since onCreate has just loaded
		// everything.
		ranOnCreate = true;
	}

	// トップ画像の取得
	public void TopImageGet() {

		// Chooses the top background file and enterprise DPI code from the screen width: up to 400
		// px gives HomeBG_480x700.png and code 10, up to 600 code 11, up to 720 code 12, anything
		// wider HomeBG_800x1170.png and code 13. A 720 px screen therefore uses
		// HomeBG_720x1157.png and requests top_720.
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
		// The image is looked for in the app's files directory under enterimages.
		String file = getFilesDir().getAbsolutePath() + "/enterimages/"
				+ filename;
		File myFile = new File(file);
		// The current top image is requested every time, whether or not a file is already stored.
		getTopImg(EBookData.getIns().getEnterDPI());

		// Only the intro path draws now: the stored file if present, otherwise the bundled
		// R.drawable.top.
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

		// Reports whether the server list holds an item whose jsonKey value is not in the saved
		// set spKey, that is, one the user has not seen. Example: saved idx {"3","5"} and a list
		// with idx 3, 5 and 7 give true; a list with only 3 gives false. A null list gives false,
		// a JSON error null.
		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);

		// A key never saved reads as an empty set, so on first use any non-empty list counts as
		// updated.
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
			// The loop stops at the first unseen value; the list's order does not change the
			// result.
			if (set.contains(codeValue) == false) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Marks the current server list as seen by replacing the saved set with all its jsonKey
	 * values. A null list saves an empty set; after a JSON error the values read so far are saved.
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
		// apply() writes to disk asynchronously but changes the in-memory preferences at once, so
		// an isUpdatedContent call right after already sees the new set.
		editor.putStringSet(spKey, set).apply();

	}

	/**
	 * Returns the saved access list; a missing entry or text that does not parse gives an empty
	 * array.
	 */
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

	/**
	 * Stores the array as its JSON text under jsonArrayAccessContent.
	 */
	public static void setJsonArrayAccessContent(Context context,
			JSONArray jsonArrayStatus) {

		SharedPreferences savedPoint = context.getSharedPreferences("pref",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPoint.edit();
		editor.putString("jsonArrayAccessContent", jsonArrayStatus.toString())
				.apply();

	}

	/**
	 * Same pattern for the top logo settings, kept as one JSON object; showLink reads its enable
	 * and arrow_color fields.
	 */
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
	 * Each of these pairs one static server list with its saved key and the field that identifies
	 * an item, for the footer badges.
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
		// Coupons are compared by uptime rather than idx, so a changed uptime also counts as new.
		return isUpdatedContent(this, jsonArrayCouponContent, "coupon_contents",
				"uptime");
	}

	public Boolean isUpdatedNewCouponContent() {
		return isUpdatedContent(this, jsonArrayNewCouponContent,
				"new_coupon_contents", "idx");
	}

	/**
	 * Each setter marks its list as seen and redraws the footer icons so the badge goes away.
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

	/**
	 * Asks the server for the updated-content summary using the application context, so no
	 * activity is held. This callback only reports failure with a toast; nothing happens here on
	 * success.
	 */
	public static void checkUpdatedContent() {

		new JsonEnterpriseTask(EBookApplication.getInstance(), null,
				"getUpdatedContent", null,
				new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
						// Every failure kind gets the same toast.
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
	 * Parses the summary: for each section the list is used when result is "Y", otherwise an empty
	 * array. All section objects are fetched before any field is assigned, so a missing section
	 * throws first and leaves every stored list as it was.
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

			// An empty array makes isUpdatedContent false for that section and makes setContent
			// store an empty set.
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

			// The top logo section's list is a single object, saved to preferences rather than
			// kept in a field.
			JSONObject logoJsonObj = topLogoJsonObject.getString("result").equals("Y") ?
					topLogoJsonObject.getJSONObject("list") : new JSONObject();
			setJsonArrayTopLogoContent(EBookApplication.getInstance(),
					logoJsonObj);

			// The access list is also saved to preferences instead of a field.
			JSONArray accessJsonArray = accessJsonObject.getString("result")
					.equals("Y") ? accessJsonObject.getJSONArray("list")
					: new JSONArray();

			setJsonArrayAccessContent(EBookApplication.getInstance(),
					accessJsonArray);

			// The footer icons are refreshed on the UI thread only if the main screen is
			// registered; runOnUiThread runs the Runnable at once when already on that thread.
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
		// Redraws the four footer icons with or without the update mark. The icon string decides
		// the source: a number picks a preset icon, other non-empty text an uploaded image, none
		// the basic image for the menu kind. Kinds without update tracking hit the default case
		// and keep their icons; a key that maps to no MENU is still redrawn, with updated false.
		FooterMenuData[] aFooterMenuData = { footerMenuData1, footerMenuData2,
				footerMenuData3, footerMenuData4 };
		ImageView[] aImgMenu = { imgMenu1, imgMenu2, imgMenu3, imgMenu4 };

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

			// Example: icon "12" parses as preset 12, while "logo.png" fails parsing and is
			// treated as an uploaded file name.
			menuIconFileName = footerMenuData.getIcon();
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
			// Only stamp, news, news2, make, coupon and coupon1 have saved key sets to compare
			// against.
			boolean updated = false;
			if (kindOfMenu != null) {
				switch (kindOfMenu) {
				case stamp:
					updated = isUpdatedStampContent();
					break;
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

			// Callbacks for the background loads: the normal image replaces what is shown, the
			// pressed image is only stored for the touch listener set in initView.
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

			// A preset icon is taken from the cache when present, in both normal and pressed
			// versions.
			if (isIconId) {
				// 選択画像を取得
				menuImageBitmap = EBookMenuImageData
						.getMenuSelectImageBitmap(intIconId,
								EBookMenuImageData.Purpose.LOWER, updated);
				menuImageBitmapOverCallback = EBookMenuImageData
						.getMenuSelectImageBitmap(intIconId,
								EBookMenuImageData.Purpose.LOWER_OV, updated);

			}
			// Without a cached preset image the basic image for the menu kind is shown meanwhile,
			// and for a preset icon background loads start whose callbacks replace it.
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
			// Uploaded icons are always fetched in the background; until then the basic image
			// chosen just above is shown.
			if (isUploadIcon) {
				// アップロード画像をスレッドで取得
				EBookMenuImageData.startThreadForMenuUploadImage(
						menuIconFileName, EBookMenuImageData.Purpose.LOWER,
						updated, runnableWhenSuccess);
				EBookMenuImageData.startThreadForMenuUploadImage(
						menuIconFileName, EBookMenuImageData.Purpose.LOWER_OV,
						updated, runnableWhenSuccessOverCallback);
			}
			// These drawables are what the item shows until a background callback replaces them.
			footerMenuData.setNomalDrawble(new BitmapDrawable(getResources(),
					menuImageBitmap));
			footerMenuData.setOvDrawble(new BitmapDrawable(getResources(),
					menuImageBitmapOverCallback));
			imgMenu.setImageDrawable(footerMenuData.getNomalDrawble());
		}
	}

	/**
	 * Parses the point settings from a server result, then runs savingPointProcess for kind 1. A
	 * result other than "Y" or a null list returns before awarding anything. A missing section or
	 * other JSON error is only logged, and execution still reaches savingPointProcess(1), which
	 * then uses whatever flag index 1 already held.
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

			// A flag is enabled only when the field is the string "1"; the point count is kept as
			// text for the dialog.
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
	 * Awards one kind of point through the server when that kind is enabled; kind is both the
	 * request argument and the array index, so only 1 to 3 carry settings. On success the notice
	 * dialog shows if the main screen is still registered.
	 */
	public static void savingPointProcess(final int kind) {
		if (areEnableSavingPoint[kind] == false) {
			return;
		}

		// Runs on the application context so static code can start it; the stamp user ID saved in
		// preferences identifies the user.
		new JsonEnterpriseTask(EBookApplication.getInstance(), null,
				"savingPoint", null,
				new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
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
	 * Shows the point notice; dialog_point_notice's ViewAnimator needs a child at index kind, so
	 * kind 3 needs four children.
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

	/**
	 * Checks for updated content when returning to the screen, except right after onCreate or
	 * onActivityResult; both flags are cleared so the next plain resume checks again. Example:
	 * launch runs onCreate then onResume with no check; returning from the detail screen without a
	 * result checks.
	 */
	@Override
	public void onResume() {

		super.onResume();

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
    
    /**
     * Home template number from the footer: -1 until a footer key starting with "home" is seen;
     * setLayout(TOP) shows the template ViewAnimator only when it is above 0.
     */
    private static int  homeTemplateNumber				 = -1;
    
    /**
     * Read from the "should_top" extra in initData; when true, the first footer menu opens after
     * the first book list load.
     */
    private boolean      mShouldTop = true;
    boolean mIsFromDetail = false;
    
    /**
     * Resets per-session state: calls initIns on the EBookData, EPubDataViewer and EBookDataViewer
     * singletons, records screen size and density, registers this activity in EBookCommonData,
     * sets the OS level and large-screen flags, cancels notification 1234 and resets page counters
     * and the shelf name.
     */
    private void initData() {
        //EBookDataのシングルトンを設定
        EBookData.initIns();
        EBookData.getIns().init();
        EPubDataViewer.initIns();
        
        //画面情報取得
        Display disp = getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight are the deprecated size accessors; the stored width
        // drives TopImageGet.
        EPubDataViewer.setWidth(disp.getWidth());
        EPubDataViewer.setHeight(disp.getHeight());
        
        //画面情報取得（横幅高さを取得）
        DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
        
        float xdpi = dispMetrics.xdpi;
        float ydpi = dispMetrics.ydpi;
        // densityDpi and the exact x and y dpi are handed over together.
        EPubDataViewer.setDensity(dispMetrics.densityDpi, xdpi, ydpi);
        
        EPubUtil.LogI("EBookMainTop", "def width : " + EPubDataViewer.getWidth() + " height : " + EPubDataViewer.getHeight());
        EPubUtil.LogI("EBookMainTop", "DisplayMetrics width : " + dispMetrics.widthPixels + " height : " + dispMetrics.heightPixels + " dpi " + dispMetrics.densityDpi);
        
        // From here EBookCommonData.getEBookMain() returns this activity; onDestroy sets it back
        // to null.
        EBookCommonData.setEBookMain(this);
        EBookDataViewer.initIns();
        EBookDataViewer.getIns().setFileDir(this);
        final EBookDBManager eBookDB = EBookDBManager.getInstance(this);
        eBookDB.initNewExcList();
        // API 11 and below count as LOW, 12 and 13 as MEDIUM, anything newer as HIGH.
        if (android.os.Build.VERSION.SDK_INT <= 11) {
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.LOW);
        } else if (android.os.Build.VERSION.SDK_INT <= 13) {
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.MEDIUM);
        } else {
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.HIGH);
        }
        
        // XLARGE screens set the large-screen flag in both viewers; initView and initCover use it
        // for title visibility and tablet sizing.
        if (InfoDisplay.getIns().getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            EBookDataViewer.setLargeScreen(true);
            EPubDataViewer.setLargeScreen(true);
            EBookUtil.LogI("EBookMainTop", "large screen");
        } else {
            EBookDataViewer.setLargeScreen(false);
            EPubDataViewer.setLargeScreen(false);
            EBookUtil.LogI("EBookMainTop", "normal screen");
        }
        
        // Registered as the current menu interface; onDestroy unregisters it.
        EBookCommonData.setCurMenuInterface(this);
        
        final String CHANNEL = Context.NOTIFICATION_SERVICE;
        final NotificationManager notificationManager = (NotificationManager)this.getSystemService(CHANNEL);
        
        // ID 1234 の通知をキャンセルする
        notificationManager.cancel(1234);
        
        //設定を初期化
        mCurPage = 1;
        mCurPageList = 1;
        mCurPageMyBook = 1;
        // Every create starts with shelf "MyBook1" and library mode "lib_normal".
        mMyLibName = "MyBook1";
        mLibMode = "lib_normal";
        mIsFromDetail = false;
        
        // The check list lives for the whole activity and is emptied by hideCheck and drawMyBooks.
        mCheckList = new ArrayList<ImageView>();
        mShouldTop = false;
        
        final Intent intent = getIntent();
        if (intent != null) {
            // should_top defaults to false when the extra is missing.
            mShouldTop = intent.getBooleanExtra("should_top", false);
        }
        
        // With no stored uptimes the first news and movie checks pass null.
        EBookData.setUptimeNews(null);
        EBookData.setUptimeMovie(null);
        
        mIsMesure = false;
        
    }
    
    /**
     * Builds one footer item from a footerList map: key, title, icon and the normal and pressed
     * drawables. It also updates homeTemplateNumber, so among the four footer keys the last one
     * naming a home template decides it.
     */
    private FooterMenuData getFooterMenu(Map<String, String> data) {
        
        final String keyName = data.get(EBookData.FooterMenuElement.key_name.toString());
        final String title = data.get(EBookData.FooterMenuElement.name.toString());
        final String icon = data.get(EBookData.FooterMenuElement.icon.toString());
        DataManager.MENU overlayMenu = EBookUtil.getMenuValueOf(keyName);
        
        Bitmap bitmapN = null;
        Bitmap bitmapOv = null;
        // Without an icon the basic image for the menu kind is used; a numeric icon is a preset
        // id, other text an uploaded image name.
        if (icon != null && !icon.isEmpty()) {
            
            boolean isSelectedMenu = false;
            int selectedMenu = 0;
            try {
                selectedMenu = Integer.parseInt(icon);
                isSelectedMenu = true;
            } catch (final NumberFormatException e) {
                // 番号に変換できない場合
            }
            
            // Background callback: finds the footer entry with this key among footerMenuData1 to 4
            // and uses the downloaded bitmap as both its normal and pressed image. It relies on
            // initView having assigned those fields and the footer ImageViews by the time it runs.
            final EBookUtil.RunnableWithBitmapResponse response = new EBookUtil.RunnableWithBitmapResponse() {
                @Override
                public boolean run(final Bitmap bitmap) {
                    FooterMenuData[] footerMenuArr = new FooterMenuData[4];
                    footerMenuArr[0] = footerMenuData1;
                    footerMenuArr[1] = footerMenuData2;
                    footerMenuArr[2] = footerMenuData3;
                    footerMenuArr[3] = footerMenuData4;
                    ImageView[] imgMenuArr = new ImageView[4];
                    imgMenuArr[0] = imgMenu1;
                    imgMenuArr[1] = imgMenu2;
                    imgMenuArr[2] = imgMenu3;
                    imgMenuArr[3] = imgMenu4;
                    
                    FooterMenuData footerMenu = null;
                    ImageView imgMenu = null;
                    int count = 0;
                    // The loop stops at the first entry with the same key; count then indexes the
                    // matching ImageView.
                    for (FooterMenuData fm : footerMenuArr) {
                        footerMenu = fm;
                        if (fm.getKey().equals(keyName)) {
                            imgMenu = imgMenuArr[count];
                            break;
                        }
                        count++;
                    }
                    
                    final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    
                    footerMenu.setNomalDrawble(bitmapDrawable);
                    footerMenu.setOvDrawble(bitmapDrawable);
                    
                    imgMenu.setImageDrawable(bitmapDrawable);
                    
                    return true;
                }
            };
            // A preset icon uses the cached bitmaps; if the normal one is missing it is loaded in
            // the background and the basic image below is used meanwhile.
            if (isSelectedMenu) {
                bitmapN = EBookMenuImageData.getMenuSelectImageBitmap(selectedMenu, EBookMenuImageData.Purpose.LOWER, false);
                bitmapOv = EBookMenuImageData.getMenuSelectImageBitmap(selectedMenu, EBookMenuImageData.Purpose.LOWER_OV, false);
                if (bitmapN == null) {
                    EBookMenuImageData.startThreadForMenuSelectImage(selectedMenu, EBookMenuImageData.Purpose.LOWER, false, response);
                }
            } else {
                EBookMenuImageData.startThreadForMenuUploadImage(icon, EBookMenuImageData.Purpose.LOWER, false, response);
            }
        }
        
        // Fallback whenever no preset bitmap is cached, which includes every uploaded icon until
        // its background load replaces it.
        if (bitmapN == null) {
            bitmapN = EBookMenuImageData.getMenuBasicImageBitmap(overlayMenu, EBookMenuImageData.Purpose.LOWER, false);
            bitmapOv = EBookMenuImageData.getMenuBasicImageBitmap(overlayMenu, EBookMenuImageData.Purpose.LOWER_OV, false);
        }
        
        FooterMenuData menuData = new FooterMenuData();
        menuData.setKey(keyName);
        menuData.setTitle(title);
        menuData.setIcon(icon);
        
        menuData.setNomalDrawble(new BitmapDrawable(getResources(), bitmapN));
        menuData.setOvDrawble(new BitmapDrawable(getResources(), bitmapOv));
        
        // mainメニュー設定用の番号を保持する
        if (EBookUtil.getMenuValueOf(keyName) != null) {
            // Only keys that map to a MENU constant are passed on; setHomeTemplateNumber ignores
            // those not starting with "home".
            setHomeTemplateNumber(DataManager.MENU.valueOf(keyName));
        }
        
        return menuData;
    }
    
    /**
     * @return フッタの「ホーム」のメニュー番号取得
     */
    public static int getHomeTemplateNumber() {
        // Read by setLayout(TOP) to pick the ViewAnimator child.
        return homeTemplateNumber;
    }
    
    /**
     * フッタの「ホーム」のメニュー番号セット
     * @param menu フッタメニュー
     */
    public static void setHomeTemplateNumber(final DataManager.MENU menu) {
        
        // Takes the number after the fifth character of a name starting with "home": "home_3"
        // gives 3, "home_10" gives 10, and "home" alone makes substring(5) throw, which is caught
        // and gives 0. Names not starting with "home" leave the number unchanged.
        String homeTemplate = menu.toString();
        if (4 <= homeTemplate.length()) {
            if (homeTemplate.substring(0, 4).equals("home")) {
                try {
                    homeTemplateNumber = Integer.parseInt(homeTemplate.substring(5));
                } catch (final Exception e) {
                    homeTemplateNumber = 0;
                }
            }
        }
    }

	private ScrollView layEnterScv;
	private LinearLayout layWebview;
	private RelativeLayout layTopLogo;

	private LayoutInflater mInflater;

	/**
	 * True while the board shows news, false while it shows the image menu; showBoard and
	 * imageMenuList switch it.
	 */
	private boolean isBoard = true;
    private ImageView mImageViewLogo;

	private View mBtnBottomHome;
	private View mBtnBottomCompanyInfo;
	private View mBtnBottomLib;
	private View mBtnBottomMyBook;
	private View mBtnBottomMenu;

	private View mLinBoardList;
	private ListView mListViewBoard;

	private TextView tvMenu1;
	private TextView tvMenu2;
	private TextView tvMenu3;
	private TextView tvMenu4;
	private View mLayLib;
	private View mLayLineUp;
	private View mLayCate;
	private View mLaySearch;
    private View mLayMove;
	private View mLayMovie;

	private View mLayBoard;

	private View mLayEnterprise;
	private View mLayBack;
	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	private LinearLayout mLinearLayLibraryMovie;
	private Bitmap mMovieBitmap;

	private LinearLayout mLinLayEnterContent;

	private LinearLayout mLaySubTop;
	private LinearLayout mLaySubBottom;
	private TextView mTxtEnterTitle;
	TextView mTxtCateTitle;
	TextView mTxtMyLibTitle;

	private View mRelMyLibTopMenuEdit;
	private View mRelMyLibTopMenu;
	private View mRelLibTopMenu;

	private Button mBtnCategory;
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnPageLeft;
	private ImageButton mImgBtnPageRight;
	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPageDown;
	private ImageButton mImgBtnPlaceBack;
	private ImageButton mImgBtnConfirm;

	private ListView mListViewCategory;
	private CategotyAdapter mCategoryAdapter;
	private LinearLayout mLinCateAll;
	private ImageView imgMenu5;

	private ImageView btnBussiness;
	private ImageView btnOverView;
	private ImageView btnOkaBussiness;
	private ImageView btnOkaQuestion;

	private View mLinBoardDetail;
	private TextView mTxtBoardTitle;
	private TextView mTxtBoardDate;
	private TextView mTxtBoardContent;
	private ScrollView mSvBoardContent;
	private LinearLayout layBoardContent;

	private View mBtnBoardBack;

	private View mLinImageDetail;
	private TextView mTxtImageContent;
	private ImageView mImgImage;

	RelativeLayout layEnterprTop;


	/**
	 * "color" holds the theme's highlight color for the selected footer button, set in initView;
	 * setLayout reads it first and the "image" entry only as a fallback.
	 */
	private HashMap<String,Object> mapThemeColor;

	/**
	 * Binds the views, builds the four footer items from EBookEnterpr.footerList, wires the
	 * listeners, sets up the board list and applies the theme. The footer list needs at least four
	 * entries, since entries 0 to 3 are read without a size check.
	 */
	private void initView(){
		layEnterScv=(ScrollView)findViewById(R.id.layEnterScv);
		layWebview=(LinearLayout)findViewById(R.id.layWebview);
        layTopLogo=(RelativeLayout)findViewById(R.id.layTopLogo);
        mImageViewLogo=(ImageView)findViewById(R.id.imageViewLogo);

		mapThemeColor=new HashMap<String, Object>();

		ArrayList<HashMap<String, String>> footerList = null;
		if (getIntent() != null) {
			footerList = EBookEnterpr.footerList;
		}

		mInflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mBtnBottomHome = findViewById(R.id.lay_bottom_home);
		mBtnBottomHome.setOnClickListener(mListener);

		mBtnBottomCompanyInfo = findViewById(R.id.lay_bottom_company_info);
		mBtnBottomCompanyInfo.setOnClickListener(mListener);

		mBtnBottomLib = findViewById(R.id.lay_bottom_catalog);
		mBtnBottomLib.setOnClickListener(mListener);

		mBtnBottomMyBook = findViewById(R.id.lay_bottom_mybook);
		mBtnBottomMyBook.setOnClickListener(mListener);

		mBtnBottomMenu = findViewById(R.id.lay_bottom_menu);
		mBtnBottomMenu.setOnClickListener(mListener);

		// Footer items are built only when a footer list is available; the tags set below are what
		// mListener's footer cases read.
		if (footerList != null) {
			footerMenuData1 = getFooterMenu(footerList.get(0));
			footerMenuData2 = getFooterMenu(footerList.get(1));
			footerMenuData3 = getFooterMenu(footerList.get(2));
			footerMenuData4 = getFooterMenu(footerList.get(3));

			mBtnBottomHome.setTag(footerMenuData1);
			mBtnBottomCompanyInfo.setTag(footerMenuData2);
			mBtnBottomLib.setTag(footerMenuData3);
			mBtnBottomMyBook.setTag(footerMenuData4);

			// swap the footer icon while the button is pressed
			View.OnTouchListener listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Shows the pressed image while a footer button is held and the normal one on
					// release; returning false lets the click still reach mListener. The button's
					// first child must be its ImageView.
					ImageView img = (ImageView) ((ViewGroup) v).getChildAt(0);
					FooterMenuData menu = (FooterMenuData) v.getTag();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							img.setImageDrawable(menu.getOvDrawble());
							break;
						case MotionEvent.ACTION_UP:
							img.setImageDrawable(menu.getNomalDrawble());
							break;
					}
					return false;
				}
			};

			mBtnBottomHome.setOnTouchListener(listener);
			mBtnBottomCompanyInfo.setOnTouchListener(listener);
			mBtnBottomLib.setOnTouchListener(listener);
			mBtnBottomMyBook.setOnTouchListener(listener);

			imgMenu1 = (ImageView) findViewById(R.id.img_bottom_menu1);
			imgMenu1.setImageDrawable(footerMenuData1.getNomalDrawble());
			imgMenu2 = (ImageView) findViewById(R.id.img_bottom_menu2);
			imgMenu2.setImageDrawable(footerMenuData2.getNomalDrawble());
			imgMenu3 = (ImageView) findViewById(R.id.img_bottom_menu3);
			imgMenu3.setImageDrawable(footerMenuData3.getNomalDrawble());
			imgMenu4 = (ImageView) findViewById(R.id.img_bottom_menu4);
			imgMenu4.setImageDrawable(footerMenuData4.getNomalDrawble());
			// imgMenu5 is the "more" item's icon; only the white theme replaces it.
			imgMenu5 = (ImageView) findViewById(R.id.img_bottom_menu5);

			tvMenu1 = (TextView) findViewById(R.id.tv_bottom_menu1);
			tvMenu1.setText(footerMenuData1.getTitle());
			tvMenu2 = (TextView) findViewById(R.id.tv_bottom_menu2);
			tvMenu2.setText(footerMenuData2.getTitle());
			tvMenu3 = (TextView) findViewById(R.id.tv_bottom_menu3);
			tvMenu3.setText(footerMenuData3.getTitle());
			tvMenu4 = (TextView) findViewById(R.id.tv_bottom_menu4);
			tvMenu4.setText(footerMenuData4.getTitle());
		}
		mLayLib = findViewById(R.id.lay_lib);
		mLayLineUp = findViewById(R.id.lay_lineup);
		mLayCate = findViewById(R.id.lay_category);
		mLaySearch = findViewById(R.id.lay_search);
        mLayMove = findViewById(R.id.lay_move);

		mLayMovie = findViewById(R.id.page_movie);
		mLayBoard = findViewById(R.id.page_board);

		mLayEnterprise = findViewById(R.id.page_enterprise);
		mLayBack = findViewById(R.id.lay_back);

		// book shelf menu
		mLinearLayLibrary = (LinearLayout) findViewById(R.id.linear_library);
		mLinearLayLibraryList = (LinearLayout) findViewById(R.id.linear_library_list);
		mLinearLayLibraryMovie = (LinearLayout) findViewById(R.id.linear_library_movie);
		// Shared placeholder for movies without a thumbnail; recycleMovie skips it and onDestroy
		// recycles it.
		mMovieBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.movie_cover);

		mLinLayEnterContent = (LinearLayout) findViewById(R.id.lay_enterprise_content);
		mLaySubTop = (LinearLayout) findViewById(R.id.lay_sub_top);
		mLaySubBottom = (LinearLayout) findViewById(R.id.lay_sub_bottom);
		mTxtEnterTitle = (TextView) findViewById(R.id.txt_enterprise_title);
		mTxtCateTitle = (TextView) findViewById(R.id.txt_cate_title);
		mTxtMainTitle = (TextView) findViewById(R.id.txt_main_title);
		mTxtMyLibTitle = (TextView) findViewById(R.id.txt_title_mybook);

		// my library
		mRelMyLibTopMenuEdit = findViewById(R.id.rellay_mybook_act_menu_edit);
		mRelMyLibTopMenu = findViewById(R.id.rellay_mybook_act_menu_default);
		mRelLibTopMenu=findViewById(R.id.rel_Lib_top_menu);
		findViewById(R.id.pageMyBooksBtnEdit).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_confirm).setOnClickListener(
				mListener);
		findViewById(R.id.imgbtn_mybook_act_move).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_mybook_act_del).setOnClickListener(mListener);
		findViewById(R.id.pageMyBooksBtnCollection).setOnClickListener(
				mListener);

		// lib menu here...
		mBtnCategory = (Button) findViewById(R.id.pageLibMenuBtnCategory);
		mBtnCategory.setOnClickListener(mListener);
		findViewById(R.id.pageLibMenuBtnLineup).setOnClickListener(mListener);

		mImgBtnDisplay = (ImageButton) findViewById(R.id.pageLibMenuBtnDisplay);
		mImgBtnDisplay.setOnClickListener(mListener);
		mImgBtnSearch = (ImageButton) findViewById(R.id.pageLibMenuBtnSearch);
		mImgBtnSearch.setOnClickListener(mListener);
		mImgBtnPageLeft = (ImageButton) findViewById(R.id.pageLibBtnMoveLeft);
		mImgBtnPageRight = (ImageButton) findViewById(R.id.pageLibBtnMoveRight);
		mImgBtnPageUp = (ImageButton) findViewById(R.id.pageLibBtnMoveUp);
		mImgBtnPageDown = (ImageButton) findViewById(R.id.pageLibBtnMoveDown);
		mImgBtnPlaceBack = (ImageButton) findViewById(R.id.place_back_btn);
		mImgBtnConfirm = (ImageButton) findViewById(R.id.imageButtonConfirm);
		mImgBtnPageLeft.setOnClickListener(mListener);
		mImgBtnPageRight.setOnClickListener(mListener);
		mImgBtnPageUp.setOnClickListener(mListener);
		mImgBtnPageDown.setOnClickListener(mListener);
		mImgBtnPlaceBack.setOnClickListener(mListener);
		mImgBtnConfirm.setOnClickListener(mListener);

		// lineup page buttons
		findViewById(R.id.pageLineupBtnBack).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnView).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnDate).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageLineupBtnTitle).setOnClickListener(mListenerSnd);

		// Category List
		mListViewCategory = (ListView) findViewById(R.id.list_category);
		findViewById(R.id.pageCategoryBtnBack).setOnClickListener(mListenerSnd);
		mLinCateAll = (LinearLayout) findViewById(R.id.linlay_category_all);
		mLinCateAll.setOnClickListener(mListenerSnd);
		// The category adapter is attached to its list lazily in processCategory.
		mCategoryAdapter = new CategotyAdapter();
		mListViewCategory.setOnItemClickListener(mCategoryItemListener);

		// Search page
		mEditPageSearch = (EditText) findViewById(R.id.pageSearchTxtSearch);
		findViewById(R.id.pageSearchBtnSearch).setOnClickListener(mListenerSnd);
		findViewById(R.id.pageSearchBtnBack).setOnClickListener(mListenerSnd);

		mTxtBoardTitle = (TextView) findViewById(R.id.txt_board_detail_title);
		mTxtBoardDate = (TextView) findViewById(R.id.txt_board_detail_date);
		mTxtBoardContent = (TextView) findViewById(R.id.txt_board_content);
		mSvBoardContent = (ScrollView) findViewById(R.id.sv_board_content);
		mTxtImageContent = (TextView) findViewById(R.id.txt_image_content);
		mImgImage = (ImageView) findViewById(R.id.img_image_img);


		mLinBoardDetail = findViewById(R.id.lin_board_detail);
		mLinImageDetail = findViewById(R.id.lin_image_detail);
		mLinBoardList = findViewById(R.id.lay_board_list);
		mBtnBoardBack = findViewById(R.id.btn_board_back);
		mBtnBoardBack.setOnClickListener(mListenerSnd);

		mListViewBoard = (ListView) findViewById(R.id.list_board);
		layBoardContent = (LinearLayout) findViewById(R.id.lay_board_content);

		btnBussiness = (ImageView) findViewById(R.id.btnBusiness);
		btnQuestion = (ImageView) findViewById(R.id.btnQuestion);
		btnCategory = (ImageView) findViewById(R.id.btnCategory);
		btnNews = (ImageView) findViewById(R.id.btnNews);
		btnMail = (ImageView) findViewById(R.id.btnMail);
		btnOverView = (ImageView) findViewById(R.id.btnOverview);

		btnOkaBussiness = (ImageView) findViewById(R.id.btnokaBusiness);
		btnOkaLineUp = (ImageView) findViewById(R.id.btnOkaLineUp);
		btnOkaQuestion = (ImageView) findViewById(R.id.btnOkaQna);
		btnOkaNews = (ImageView) findViewById(R.id.btnOkaNews);
		btnOkaCustomer = (ImageView) findViewById(R.id.btnOkaCustomer);
		btnOkaHomepage = (ImageView) findViewById(R.id.btnOkaHomepage);

		// end Menu Here

		btnBussiness.setOnClickListener(mListener);
		btnQuestion.setOnClickListener(mListener);
		btnCategory.setOnClickListener(mListener);
		btnNews.setOnClickListener(mListener);
		btnMail.setOnClickListener(mListener);
		btnOverView.setOnClickListener(mListener);

		btnOkaBussiness.setOnClickListener(mListener);
		btnOkaLineUp.setOnClickListener(mListener);
		btnOkaQuestion.setOnClickListener(mListener);
		btnOkaNews.setOnClickListener(mListener);
		btnOkaCustomer.setOnClickListener(mListener);
		btnOkaHomepage.setOnClickListener(mListener);

		// Needs mInflater and mListViewBoard, both set above; it adds the paging rows to the board
		// list.
		initBoardBtn();

		// 掲示板コンテンツ用アダプタ
		if (EBookData.IS_BOARD_CONTENT) {
			// IS_BOARD_CONTENT picks the adapter; BoardContentAdapter also stores each article's
			// body in the title's tag, which the item click below reads.
			mBoardAdapter = new BoardContentAdapter();

		} else {
			///　お知らせ用アダプタ
			mBoardAdapter = new BoardAdapter();
		}

		mListViewBoard
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
											int position, long arg3) {
						// Board branch: the detail view takes title and date from the clicked row
						// and the body from the title's tag.
						if (isBoard) {
							LinearLayout linParent = (LinearLayout) view;
							TextView txt = (TextView) linParent.getChildAt(0);
							TextView date = (TextView) linParent.getChildAt(1);

							mTxtBoardTitle.setText(txt.getText());
							mTxtBoardDate.setText(date.getText());

							// plain text unless the content is HTML
							String mark = EBookUtil.getHtmlText((String) txt.getTag());
							// getHtmlText returns null for plain text; otherwise the body is
							// rendered from HTML with clickable links.
							if (mark == null) {

								mTxtBoardContent.setText((String) txt.getTag());
								mSvBoardContent.scrollTo(0, 0);
							} else {

								mTxtBoardContent.setText(Html.fromHtml(mark));
								mTxtBoardContent.setMovementMethod(LinkMovementMethod.getInstance());
							}

							// The content panel is rebuilt on every click: the body text first,
							// then one ImageView per article image.
							layBoardContent.removeAllViews();
							layBoardContent.addView(mTxtBoardContent);

							// ボーダデータをdynamic　で追加
							for (int i = 0; i < mBoardList.get(position)
									.getImage().size(); i++) {
								// Each image fills the width with small margins and is loaded by
								// ImageLoader; the link at the same position in getImageUrl, if
								// there is one, makes it clickable.
								ImageView img = new ImageView(layBoardContent.getContext());

								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								params.leftMargin = 10;
								params.rightMargin = 10;
								params.topMargin = 5;
								params.bottomMargin = 5;

								img.setLayoutParams(params);

								ImageLoader imgLd=new ImageLoader(getApplicationContext());
								imgLd.DisplayImage(mBoardList.get(position).getImage().get(i),0,img);

								layBoardContent.addView(img);

                                // 連絡追加する
								List<String> connectlist= mBoardList.get(position).getImageUrl();
                                if(connectlist.size()>i) {
                                    String link = connectlist.get(i);

                                    if (!link.isEmpty()) {
                                        String[] strl = link.split("://");

                                        if (strl.length >= 2) {
                                            if (!strl[1].isEmpty()) {
												Intent intent=new Intent();
                                                switch (strl[0]) {
                                                    case "tel":
														intent.setAction("android.intent.action.DIAL").setData(Uri.parse("tel:"+strl[1]));
                                                        break;
                                                    case "http":
                                                    case "https":
														intent.setAction("android.intent.action.VIEW").setData(Uri.parse(link));
                                                        break;
													case "sms":
														intent.setAction("android.intent.action.VIEW").setType("vnd.android-dir/mms-sms").putExtra("address",strl[1]);
														break;
                                                    default :
                                                        break;
                                                }
												img.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														startActivity(intent);
													}
												});
                                            }
                                        }
                                    }
                                }
							}

							// Shows the text detail and the back button and hides the list.
							setBoardDetail(true);

						} else {
							// Image menu branch: shows the image detail with the item's text,
							// image and title; setBoardDetail later restores boardTitle.
							mLinBoardDetail.setVisibility(View.GONE);
							mLinImageDetail.setVisibility(View.VISIBLE);
							mLinBoardList.setVisibility(View.GONE);
							mBtnBoardBack.setVisibility(View.VISIBLE);

							HashMap<String, String> map = mImageMenuList
									.get(position);
							mTxtImageContent.setText(map.get("single_data"));

							ImageLoader imgLoader = new ImageLoader(
									getApplicationContext());
							imgLoader.DisplayImage(map.get("single_img"),
									0, mImgImage);

							((TextView) findViewById(R.id.board_title))
									.setText(map.get("single_title"));
						}
					}
				});



		// show the main title only on large screens
		if (EBookDataViewer.isLargeScreen()) {

			// Only large screens show the main title; the draw methods still set its text on every
			// screen.
			mTxtMainTitle.setVisibility(View.VISIBLE);
			mTxtMainTitle.setText("");
		} else {
			mTxtMainTitle.setVisibility(View.GONE);
		}


		RelativeLayout headered = (RelativeLayout) findViewById(R.id.lay_cate_top);
		RelativeLayout headered_search = (RelativeLayout) findViewById(R.id.lay_search_top);
		RelativeLayout headered_lineup = (RelativeLayout) findViewById(R.id.lay_lineup_top);
		LinearLayout backed = (LinearLayout) findViewById(R.id.lay_main_bottom);
		RelativeLayout board_top=(RelativeLayout)findViewById(R.id.lay_board_top);
		layEnterprTop=(RelativeLayout)findViewById(R.id.lay_enterpr_top);
		RelativeLayout movie_top=(RelativeLayout)findViewById(R.id.lay_movie_top);

        FrameLayout mybook_top=(FrameLayout)findViewById(R.id.lay_mybook_top);

		TextView board_title = (TextView) findViewById(R.id.board_title);
		TextView movie_title = (TextView) findViewById(R.id.movie_title);
		// Default movie title color; every theme except base sets its own.
		movie_title.setTextColor(Color.parseColor("#FF9C5007"));

		// Each named theme colors the header and bottom bars, stores the footer highlight color in
		// mapThemeColor and highlights the home footer button. setLayout resets all footer
		// backgrounds to transparent before applying its own highlight, so that initial highlight
		// lasts only until the first layout switch. Unknown names keep the layout defaults and
		// store no color.
		if (EBookEnterpr.themeColor != null) {

			switch (EBookEnterpr.themeColor) {

				case "skyblue":
					backed.setBackgroundColor(Color.parseColor("#47C4F0"));
					headered_lineup.setBackgroundColor(Color.parseColor("#47C4F0"));
					mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#47C4F0"));
					mybook_top.setBackgroundColor(Color.parseColor("#47C4F0"));
                    movie_top.setBackgroundColor(Color.parseColor("#47C4F0"));
					mapThemeColor.put("color","#3BC2E6");
					headered.setBackgroundColor(Color.parseColor("#47C4F0"));
                    headered_search.setBackgroundColor(Color.parseColor("#47C4F0"));
					backed.setBackgroundColor(Color.parseColor("#47C4F0"));
					board_top.setBackgroundColor(Color.parseColor("#47C4F0"));
					layEnterprTop.setBackgroundColor(Color.parseColor("#47C4F0"));
					mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
					board_title.setTextColor(Color.WHITE);
					movie_title.setTextColor(Color.WHITE);
					mBtnBottomHome.setBackgroundColor(Color.parseColor("#3BC2E6"));
					mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
                    mRelLibTopMenu.setBackgroundColor(Color.parseColor("#47C4F0"));

					break;
                case "orange":
                    backed.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    headered_lineup.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    mybook_top.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    movie_top.setBackgroundColor(Color.parseColor("#ff7a1d"));
					mapThemeColor.put("color","#DF7028");
                    headered.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    headered_search.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    backed.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    board_top.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    layEnterprTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
					 board_title.setTextColor(Color.WHITE);
                    movie_title.setTextColor(Color.WHITE);
					mBtnBottomHome.setBackgroundColor(Color.parseColor("#DF7028"));
					mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
                    mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    break;
                case "ivory":
                    backed.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    headered_lineup.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    mybook_top.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    movie_top.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    headered.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    headered_search.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    backed.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    board_top.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    layEnterprTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
					mapThemeColor.put("color","#B87A55");
                    mRelLibTopMenu.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
                    board_title.setTextColor(Color.WHITE);
                    movie_title.setTextColor(Color.WHITE);
                    mBtnBottomHome.setBackgroundColor(Color.parseColor("#B67854"));
                    mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

                    break;

                case "pink":
                    backed.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    headered_lineup.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    mybook_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    movie_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    mapThemeColor.put("color","#D37499");
					headered.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
					headered_search.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
					backed.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
					board_top.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
					layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
                    mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
                    board_title.setTextColor(Color.WHITE);
                    movie_title.setTextColor(Color.WHITE);
                    mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
                    mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    break;

                case "blue":
                    backed.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    headered_lineup.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    mybook_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    movie_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    mapThemeColor.put("color","#0F83BF");
                    headered.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
                    headered_search.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
                    backed.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
                    board_top.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
                    layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
                    mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
                    board_title.setTextColor(Color.WHITE);
                    movie_title.setTextColor(Color.WHITE);
                    mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
                    mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    break;

                case "green":
                    backed.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    headered_lineup.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    mybook_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    movie_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    mapThemeColor.put("color","#439F75");
                    headered.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
                    headered_search.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
                    backed.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
                    board_top.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
                    layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
                    mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
                    board_title.setTextColor(Color.WHITE);
                    movie_title.setTextColor(Color.WHITE);
                    mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
                    mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    break;
                case "black":
                    backed.setBackgroundColor(Color.BLACK);
                    headered_lineup.setBackgroundColor(Color.BLACK);
                    mBtnBottomMyBook.setBackgroundColor(Color.BLACK);
                    mybook_top.setBackgroundColor(Color.BLACK);
					mapThemeColor.put("color","#4C4D4F");
					headered.setBackgroundColor(Color.parseColor("#000000"));
					headered_search.setBackgroundColor(Color.parseColor("#000000"));
					backed.setBackgroundColor(Color.parseColor("#000000"));
					board_top.setBackgroundColor(Color.parseColor("#000000"));
					layEnterprTop.setBackgroundColor(Color.parseColor("#000000"));
					movie_top.setBackgroundColor(Color.parseColor("#000000"));
                    mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
                     board_title.setTextColor(Color.WHITE);
                    movie_title.setTextColor(Color.WHITE);
                    mBtnBottomHome.setBackgroundColor(Color.parseColor("#4C4D4F"));
                    mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
                    mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
                    mRelLibTopMenu.setBackgroundColor(Color.parseColor("#000000"));
                    break;
				case "white":
					backed.setBackgroundColor(Color.WHITE);
					headered_lineup.setBackgroundColor(Color.WHITE);
					mBtnBottomMyBook.setBackgroundColor(Color.WHITE);
					mybook_top.setBackgroundColor(Color.WHITE);
					movie_top.setBackgroundColor(Color.WHITE);
					mapThemeColor.put("color","#E2E3E7");
					headered.setBackgroundColor(Color.parseColor("#ffffff"));
					headered_search.setBackgroundColor(Color.parseColor("#ffffff"));
					backed.setBackgroundColor(Color.parseColor("#ffffff"));
					board_top.setBackgroundColor(Color.parseColor("#ffffff"));
					layEnterprTop.setBackgroundColor(Color.parseColor("#ffffff"));
					mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ffffff"));
					mTxtEnterTitle.setTextColor(Color.parseColor("#000000"));
					board_title.setTextColor(Color.BLACK);
					movie_title.setTextColor(Color.BLACK);
					mBtnBottomHome.setBackgroundColor(Color.parseColor("#E2E3E7"));
					mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
					imgMenu5.setImageResource(R.drawable.more_black);
					tvMenu1.setTextColor(Color.BLACK);
					tvMenu2.setTextColor(Color.BLACK);
					tvMenu3.setTextColor(Color.BLACK);
					tvMenu4.setTextColor(Color.BLACK);
					((TextView) findViewById(R.id.tv_bottom_menu5)).setTextColor(Color.BLACK);

					break;

                case "walnut":
					backed.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					headered_lineup.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					mybook_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					movie_top.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					mapThemeColor.put("color","#623520");
					headered.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
					headered_search.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
					backed.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
					board_top.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
					layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
					mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
					board_title.setTextColor(Color.WHITE);
					movie_title.setTextColor(Color.WHITE);
					mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
					mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
					break;

				// The base theme only colors the footer and bottom bar; the headers keep the
				// layout's look and the icon swap below is skipped.
				case "base":
					mapThemeColor.put("color","#ffba6711");
					mBtnBottomHome.setBackgroundColor(Color.parseColor("#ffba6711"));
					mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
					backed.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
					break;

				default:
					break;
			}

			// Non-base themes get matching icon sets: white uses the black drawables and black
			// titles, every other theme the "other" drawables and white titles.
			if(!EBookEnterpr.themeColor.equals("base")){
				if(EBookEnterpr.themeColor.equals("white")){

                    // library page top change
                    StateListDrawable catelistdraw = new StateListDrawable();
                    // In each StateListDrawable the pressed and focused states come first and the
                    // empty state set last, because the first matching entry wins and an empty set
                    // matches every state.
                    catelistdraw.addState(new int[]{android.R.attr.state_pressed},
                            getResources().getDrawable(R.drawable.lib_btn_category_press_black));
                    catelistdraw.addState(new int[]{android.R.attr.state_focused},
                            getResources().getDrawable(R.drawable.lib_btn_category_press_black));
                    catelistdraw.addState(new int[]{}, getResources().getDrawable(R.drawable.lib_btn_category_normal_black));
                    mBtnCategory.setBackgroundDrawable(catelistdraw);

                    StateListDrawable lineupBtn = new StateListDrawable();
                    lineupBtn.addState(new int[]{android.R.attr.state_pressed},
                            getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
                    lineupBtn.addState(new int[]{android.R.attr.state_focused},
                            getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
                    lineupBtn.addState(new int[]{}, getResources().getDrawable(R.drawable.lib_btn_lineup_normal_black));
                    findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(lineupBtn);

                    StateListDrawable display = new StateListDrawable();
                    // The display button shows the grid icon while selected, which
                    // processBtnDisplay sets in list mode, and the list icon otherwise.
                    display.addState(new int[]{android.R.attr.state_selected},
                            getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_black));
                    display.addState(new int[] {}, getResources().getDrawable(R.drawable.lib_btn_display_list_normal_black));
                    mImgBtnDisplay.setImageDrawable(display);

                    StateListDrawable search = new StateListDrawable();
                    search.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.lib_btn_search_press_black));
                    search.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.lib_btn_search_press_black));
                    search.addState(new int[] {}, getResources().getDrawable(R.drawable.lib_btn_search_normal_black));
                    mImgBtnSearch.setImageDrawable(search);

                    ((ImageButton) findViewById(R.id.pageSearchBtnSearch))
                            .setImageDrawable(search);

                    // all back button
                    StateListDrawable drawBack = new StateListDrawable();
                    drawBack.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
                    drawBack.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
                    drawBack.addState(new int[] {}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));

                    ((ImageButton) findViewById(R.id.pageSearchBtnBack))
                            .setImageDrawable(drawBack);
                    ((ImageButton) findViewById(R.id.pageCategoryBtnBack))
                            .setImageDrawable(drawBack);
                    ((ImageButton) findViewById(R.id.pageLineupBtnBack))
                            .setImageDrawable(drawBack);
                    ((ImageButton) mBtnBoardBack).setImageDrawable(drawBack);
                    mImgBtnPlaceBack.setImageDrawable(drawBack);

                    // Titles are black on the white headers.
                    mTxtCateTitle.setTextColor(Color.BLACK);
                    mTxtMainTitle.setTextColor(Color.BLACK);
                    mTxtMyLibTitle.setTextColor(Color.BLACK);

                    ((TextView) findViewById(R.id.txt_lib_line_title))
                            .setTextColor(Color.BLACK);

                    // My Books
                    StateListDrawable mybookConfirmbtnd = new StateListDrawable();
                    mybookConfirmbtnd.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
                    mybookConfirmbtnd.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
                    mybookConfirmbtnd.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
                    ((ImageButton) findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(mybookConfirmbtnd);

                    StateListDrawable mybookdeletebtnd = new StateListDrawable();
                    mybookdeletebtnd.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
                    mybookdeletebtnd.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
                    mybookdeletebtnd.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_delete_normal_black));

                    ((ImageButton) findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(mybookdeletebtnd);

                    StateListDrawable mybookmoveddrw = new StateListDrawable();
                    mybookmoveddrw.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
                    mybookmoveddrw.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
                    mybookmoveddrw.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_black));

                    ((ImageButton) findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(mybookmoveddrw);

                    StateListDrawable mybookcollectiondrw = new StateListDrawable();
                    mybookcollectiondrw.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_collection_press_black));
                    mybookcollectiondrw.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
                    mybookcollectiondrw.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));

                    ((ImageButton) findViewById(R.id.pageMyBooksBtnCollection))
                            .setImageDrawable(mybookcollectiondrw);

                    StateListDrawable mybookeditdrw = new StateListDrawable();
                    mybookeditdrw.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
                    mybookeditdrw.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
                    mybookeditdrw.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_edit_normal_black));

                    ((ImageButton) findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(mybookeditdrw);

                    StateListDrawable mybookconfirbtnd = new StateListDrawable();
                    mybookconfirbtnd.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
                    mybookconfirbtnd.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
                    mybookconfirbtnd.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));

                    mImgBtnConfirm.setImageDrawable(mybookconfirbtnd);


				}else {
                    // library page top change
                    StateListDrawable catelistdraw = new StateListDrawable();
                    catelistdraw.addState(new int[]{android.R.attr.state_pressed},
                            getResources().getDrawable(R.drawable.lib_btn_category_press_other));
                    catelistdraw.addState(new int[]{android.R.attr.state_focused},
                            getResources().getDrawable(R.drawable.lib_btn_category_press_other));
                    catelistdraw.addState(new int[]{}, getResources().getDrawable(R.drawable.lib_btn_category_normal_other));
                    mBtnCategory.setBackgroundDrawable(catelistdraw);

                    StateListDrawable lineupBtn = new StateListDrawable();
                    lineupBtn.addState(new int[]{android.R.attr.state_pressed},
                            getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
                    lineupBtn.addState(new int[]{android.R.attr.state_focused},
                            getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
                    lineupBtn.addState(new int[]{}, getResources().getDrawable(R.drawable.lib_btn_lineup_normal_other));
                    findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(lineupBtn);

                    StateListDrawable display = new StateListDrawable();
                    display.addState(new int[]{android.R.attr.state_selected},
                            getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_other));
                    display.addState(new int[] {}, getResources().getDrawable(R.drawable.lib_btn_display_list_normal_other));
                    mImgBtnDisplay.setImageDrawable(display);

                    StateListDrawable search = new StateListDrawable();
                    search.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.lib_btn_search_press_other));
                    search.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.lib_btn_search_press_other));
                    search.addState(new int[] {}, getResources().getDrawable(R.drawable.lib_btn_search_normal_other));
                    mImgBtnSearch.setImageDrawable(search);

                    ((ImageButton) findViewById(R.id.pageSearchBtnSearch))
                            .setImageDrawable(search);

                    // all back button
                    StateListDrawable drawBack = new StateListDrawable();
                    drawBack.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
                    drawBack.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
                    drawBack.addState(new int[] {}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));

                    ((ImageButton) findViewById(R.id.pageSearchBtnBack))
                            .setImageDrawable(drawBack);
                    ((ImageButton) findViewById(R.id.pageCategoryBtnBack))
                            .setImageDrawable(drawBack);
                    ((ImageButton) findViewById(R.id.pageLineupBtnBack))
                            .setImageDrawable(drawBack);
                    ((ImageButton) mBtnBoardBack).setImageDrawable(drawBack);
                    mImgBtnPlaceBack.setImageDrawable(drawBack);


                    // My Books
                    StateListDrawable mybookConfirmbtnd = new StateListDrawable();
                    mybookConfirmbtnd.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
                    mybookConfirmbtnd.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
                    mybookConfirmbtnd.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
                    ((ImageButton) findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(mybookConfirmbtnd);

                    StateListDrawable mybookdeletebtnd = new StateListDrawable();
                    mybookdeletebtnd.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
                    mybookdeletebtnd.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
                    mybookdeletebtnd.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_delete_normal_other));

                    ((ImageButton) findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(mybookdeletebtnd);

                    StateListDrawable mybookmoveddrw = new StateListDrawable();
                    mybookmoveddrw.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
                    mybookmoveddrw.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
                    mybookmoveddrw.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_other));

                    ((ImageButton) findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(mybookmoveddrw);

                    StateListDrawable mybookcollectiondrw = new StateListDrawable();
                    mybookcollectiondrw.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
                    mybookcollectiondrw.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
                    mybookcollectiondrw.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_collection_normal_other));

                    ((ImageButton) findViewById(R.id.pageMyBooksBtnCollection))
                            .setImageDrawable(mybookcollectiondrw);

                    StateListDrawable mybookeditdrw = new StateListDrawable();
                    mybookeditdrw.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
                    mybookeditdrw.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
                    mybookeditdrw.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_edit_normal_other));

                    ((ImageButton) findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(mybookeditdrw);

                    StateListDrawable mybookconfirbtnd = new StateListDrawable();
                    mybookconfirbtnd.addState(new int[] { android.R.attr.state_pressed },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
                    mybookconfirbtnd.addState(new int[] { android.R.attr.state_focused },
                            getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
                    mybookconfirbtnd.addState(new int[] {}, getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));

                    mImgBtnConfirm.setImageDrawable(mybookconfirbtnd);

                    // Titles are white on the colored headers.
                    mTxtCateTitle.setTextColor(Color.WHITE);
                    mTxtMainTitle.setTextColor(Color.WHITE);
                    mTxtMyLibTitle.setTextColor(Color.WHITE);

					((TextView) findViewById(R.id.txt_lib_line_title))
							.setTextColor(Color.WHITE);
				}
			}
		}
	}

	// select page of list mode
	private int mTotalPageList = 1;
	/**
	 * Page totals, each at least 1 once the draw methods have clamped them; the light totals apply
	 * while mLibType is LIB_LIGHT.
	 */
	private int mTotalPageListLight = 1;

	// select page of normal and light mode
	private int mTotalPage = 1;
	private int mTotalPageLight = 1;

	// select page of my book.
	private int mTotalPageMyBook = 1;

	/**
	 * For TopImage
	 * 
	 * @param type top image size type (10 to 13)
	 */
	@SuppressWarnings("deprecation")
	private void getTopImg(int type) {
		// Maps TopImageGet's code to the top image request for that size: 10 to top_480, 11 to
		// top_600, 12 to top_720, 13 to top_800; any other code sends no request.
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

		// The bundled top drawable is recorded as the enterprise top drawable after every call.
		EBookData.getIns().setEnterTopDraw(R.drawable.top);
	}

	public void drawTopImage() {
		// Sets the stored top image as mLayTop's background; if that throws, the loaded bitmap is
		// recycled instead of being kept.
		Bitmap bitmap = EnterpriseUtil.getImageBitmap(EBookMainTop.this,
				filename);

		try {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			mLayTop.setBackgroundDrawable(bd);
		} catch (Exception e) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
            }
		}
	}

	/**
	 * Move to Member Login
	 */
	private void showMemberLogin() {
		// Opens member login for result 1090; onActivityResult has no branch for that code beyond
		// setting ranOnActivityResult.
		EBookUtil.LogI("EBookMainTop", "member login!!!");

		Intent intent = new Intent(this, MemberLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 1090);

	}

	/**
	 * Handle the back button (exit application)
	 */
	@Override
	public void onBackPressed() {
		// Back on the main screen always asks before closing instead of finishing at once.
		showQuesMsg();
	}

	/**
	 * exit application
	 */
	private void showQuesMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false).setMessage(R.string.quit_question_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EBookDataViewer.setSecretMode(false);
						EBookMainTop.this.finish();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	private void recycleMovie() {
		// Releases the movie thumbnails before that tree is reused: in each row the image is child
		// 0 of the row's first child. The shared placeholder is skipped so it can be shown again;
		// System.gc() only asks the VM to collect.
		ImageView imageView;
		Bitmap bitmap;
		ScrollView oScrollView = (ScrollView) mLinearLayLibraryMovie
				.getChildAt(0);
		LinearLayout linearLayout = (LinearLayout) oScrollView.getChildAt(0);
		int childCount = linearLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			imageView = (ImageView) ((LinearLayout) ((LinearLayout) linearLayout
					.getChildAt(i)).getChildAt(0)).getChildAt(0);
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					// Bitmaps already recycled are skipped, since recycling twice is not allowed
					// for drawing afterwards.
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

	private void recycleCover() {
		// Releases the grid covers: each cell's child 1 is a FrameLayout whose child 0 is the
		// cover and children 2, 3 and 4 the update, new and downloaded badges. Hiding the badges
		// lets the next draw start from clean cells.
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

	private void recycleListCover() {
		// List-mode counterpart: in each row's FrameLayout child 0 is the cover and children 1, 2
		// and 3 the update, new and downloaded badges.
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

	void stripImageView(ImageView iv) {
		// Detaches the drawable's callback and clears it from the view so the view no longer holds
		// the bitmap; null views and views without a drawable are left alone.
		if (iv == null) {
			return;
		}
		if (iv.getDrawable() == null) {
			return;
		}
		iv.getDrawable().setCallback(null);
		iv.setImageDrawable(null);
		iv.getResources().flushLayoutCache();
		iv.destroyDrawingCache();
	}

	private void initCover() {
		// Sizes the grid once from the measured size of the first cell. A width below 1 means
		// layout has not happened yet; it returns without setting mIsMesure so a later call
		// retries.
		if (mIsMesure) {
                    return;
                }
		int childCount = mLinearLayLibrary.getChildCount();
		LinearLayout oLinearLayout = (LinearLayout) ((LinearLayout) mLinearLayLibrary
				.getChildAt(0)).getChildAt(0);
		EBookUtil.LogI("EBookMainTop", "width : " + oLinearLayout.getWidth());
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
		// Tablet example: a first cell 400 px wide gives a cover frame 400 - 160 = 240 px wide and
		// 319 px tall, row side padding 57 px and cover padding 19 px.
		if (EBookDataViewer.isLargeScreen()) { // Tablet
			int width = linearWidth - (int) (linearWidth / 2.5f);
			int height = (int) (width * 1.33f);
			frameParams = new LinearLayout.LayoutParams(width, height);
			paddingBottom = (int) (linearHeight / 8.5f);
			paddingLeft = (int) (linearWidth / 7.0f);
			paddingImage = (int) (width / 12.5f);
			tvParams.setMargins((int) (width * 0.1f), 0, (int) (width * 0.12f),
					0);
		} else { // Smart
			// Phone example: a first cell 300 px wide gives a frame 300 - 85 = 215 px wide and 294
			// px tall, side padding 40 px, cover padding 16 px, title margins 10 px left and top
			// and 12 px right.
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

		// The same parameters go to every row and cell, so every cell takes the first cell's size.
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

		// The left and right page arrows are squares a quarter of the cell width, 75 px for a 300
		// px cell, centred vertically at each edge.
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

		// Set only after the sizes are applied, so an early return leaves the next call free to
		// retry.
		mIsMesure = true;
	}

	private void processPageLight() {

		// Total pages of the light grid, assuming a square grid of rows × rows cells: 3 rows and
		// 20 books give ceil(20 / 9) = 3 pages; an empty list gives 0.
		int bookCount = EBookDataViewer.isSecretMode() ? EBookData.getIns()
				.getBookListLightSecretCodeTable().size() : EBookData.getIns()
				.getBookListLightCodeTable().size();
		int childCount = mLinearLayLibrary.getChildCount();

		mTotalPageLight = (int) Math.ceil((double) bookCount
				/ (childCount * childCount));
	}

	private void checkPage() {
		// Shows only arrows that lead to another page: page 1 of 3 shows right, 2 of 3 both, 3 of
		// 3 left, 1 of 1 neither.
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
		// Recomputes the light total first, then applies the same arrow rules as checkPage.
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

		// List mode shows five books a page: 12 books give 3 pages, and an empty list gives 0,
		// which drawLibList then clamps to page 1.
		int bookCount = EBookDataViewer.isSecretMode() ? EBookData.getIns()
				.getBookListSecretCodeTable().size() : EBookData.getIns()
				.getBookListCodeTable().size();
		int childCount = 5;

		mTotalPageList = (int) Math.ceil((double) bookCount / childCount);
	}

	private void processPageListLight() {

		int bookCount = EBookDataViewer.isSecretMode() ? EBookData.getIns()
				.getBookListLightSecretCodeTable().size() : EBookData.getIns()
				.getBookListLightCodeTable().size();
		int childCount = 5;

		mTotalPageListLight = (int) Math.ceil((double) bookCount / childCount);
	}

	private void checkPageList() {
		// Same arrow rules as checkPage, on the up and down buttons of list mode.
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
		// Light-list counterpart of checkPageList.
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

	private void checkPageMyBook() {
		// Shelf counterpart of checkPage on the left and right arrows.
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
		// EPUB books open in EBookBridge with bookType "EPUB" and the shelf name.
		Intent intent = new Intent(EBookMainTop.this, EBookBridge.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bookcodekey", boocode);
		intent.putExtra("libnamekey", libcode);
		intent.putExtra("bookType", "EPUB");
		startActivity(intent);
	}

	private void showPdfViewer(String boocode) {

		// Opens a downloaded PDF in an external viewer by file URI, with an alert when no viewer
		// is installed. A missing file is recorded as not downloaded, removed from the shelf and
		// reported as a download error.
		File file = EBookUtil.getPdfFile(boocode);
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
		// Returns the text after the last dot: "/a/report.DOCX" gives "DOCX"; a path without a dot
		// returns the whole string, since lastIndexOf gives -1 and substring starts at 0.
		String filename = uri.substring(uri.lastIndexOf(".") + 1, uri.length());

		return filename;
	}

	private void showMsViewer(String boocode) {
		File file = null;
		// Opens a downloaded office file in an external app chosen by extension; a missing record
		// or file is recorded as not downloaded, removed from the shelf and reported, as for PDFs.
		String filename = EBookDBManager.getInstance(EBookMainTop.this)
				.getFileMs(boocode);

		boolean exists = filename != null && !"".equals(filename);
		if (exists) {
			file = EBookUtil.getMsFileOriginal(boocode, filename);
			exists = file.exists();
		}

		if (exists) {
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
			myIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Word, Excel and PowerPoint extensions in both forms, pdf and hwp map to their MIME
			// types case-insensitively; any other extension leaves the intent without data.
			String extension = getExtension(file.getAbsolutePath());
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

			// Asking the package manager first avoids ActivityNotFoundException; with no matching
			// app a toast names the file.
			PackageManager manager = getPackageManager();
			List<ResolveInfo> infos = manager.queryIntentActivities(myIntent,
					PackageManager.GET_META_DATA);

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
			EBookDBManager.getInstance(EBookMainTop.this)
					.insertMs(boocode, false);
			EBookDBManager.getInstance(EBookMainTop.this)
					.deleteMyLib(boocode);
			showAlertDialog(R.string.msg_download_error);

		}
	}

	/**
	 * JSON text sent with stamp coupon detail requests; showStampLimitDialog reads stamp_numofuse
	 * from it.
	 */
	public static String paramData;
	/**
	 * Title of the enterprise screen being requested or shown; requestEnterprise stores it and
	 * drawEnterprise and showLink display it.
	 */
	private String previewTitle;

	/**
	 * Which list the page buttons act on: the default library, the light library or the user
	 * shelf.
	 */
	private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
	/**
	 * Created by processMoveList and dismissed by closeMoveList.
	 */
	private EBookDialogMoveList mDialogMoveList;

	void drawMyBooks(int tartgetPage) {
		// Draws one page of the user shelf from the database list for mMyLibName, on the same
		// square grid as the library. Example: 3 rows and 20 books give 3 pages; page 3 starts at
		// index 18 and shows two books. The page is clamped, so 0 shows page 1 and 99 page 3.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		mLibType = LIB_TYPE.LIB_MY;

		// The previous view's bitmaps are released before the grid is reused, then the view mode
		// becomes grid.
		if (mViewMode == 101) recycleListCover();
		else if (mViewMode == 100) recycleCover();
		else recycleMovie();

		mViewMode = 100;

		mTxtMyLibTitle.setText(mMyLibName);
		mCheckList.clear();

		ImageView imgView;
		FrameLayout fLayout;
		TextView txtName;
		LinearLayout linearLayGrid;
		LinearLayout linearLayRow;

		int gridLen = mLinearLayLibrary.getChildCount();

		// A null list counts as empty and gives one empty page.
		ArrayList<EBookMyLib> list = EBookDBManager
				.getInstance(EBookMainTop.this).getMyLibList(mMyLibName);
		int listLen = 0;
		if (list != null) listLen = list.size() ;

		// one page holds gridLen rows of gridLen books
		int grid1pageEBookCount = gridLen * gridLen;
		mTotalPageMyBook = (int) Math.ceil((double) listLen / grid1pageEBookCount);
		if (mTotalPageMyBook < 1) mTotalPageMyBook = 1;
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

				// Book index of this cell: row j of gridLen cells, column i, after all books of
				// earlier pages.
				inc = (gridLen * j) + i + no;
				linearLayGrid = (LinearLayout) linearLayRow.getChildAt(i);
				fLayout = (FrameLayout) linearLayGrid.getChildAt(1);

				txtName = (TextView) linearLayGrid.getChildAt(0);

				EBookUtil.LogI("EBookMainTop", "drawGrid " + j + " " + i);

				imgView = (ImageView) fLayout.getChildAt(0);
				ImageView imgSelect = (ImageView) fLayout.getChildAt(1);

				// Cells past the list end lose their cover and title.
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
						// On failure only this cell is hidden; the checks below still run for it.
						e.printStackTrace();
						imgView.setVisibility(View.INVISIBLE);
						txtName.setVisibility(View.GONE);
					}

					// mark books whose file was updated after the download
					HashMap<String, String> map = (HashMap<String, String>) EBookData
							.getIns().getBookList().get(id);
					// Update badge for a downloaded book whose updowntime differs from the
					// server's upfiletime. Books missing from the server list throw inside this
					// try and get no badge.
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

								// Replaces the book code in fLayout's tag with the marker, so
								// mMyLibListener refuses to open the book.
								fLayout.setTag("!@update");
							}
						}
					} catch (Exception ex) {
					}

					// isDown() == 1 shows the downloaded badge at child 4.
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

		// The list is a fresh result of the database query and is emptied after drawing.
		if (list != null) {
			list.clear();
			list.trimToSize();
		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1001 shelf list, 1002 QR scan, 1010 return from app settings after the
		// camera was refused, 1020 return from the write-settings screen, 1030 go to the
		// reservation menu. Every path ends by setting ranOnActivityResult.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001) {

			if (resultCode == RESULT_OK) {
				String prevTitle = mMyLibName;
				// Page 1 is redrawn only when a different shelf name came back; the same name
				// keeps the current page.
				mMyLibName = data.getStringExtra("libname");

				if (mMyLibName != null && !mMyLibName.equals(prevTitle)) {
					drawMyBooks(1);
				}
			}
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				String address = data
						.getStringExtra("qrCodeText");
				// The scanned text is the execute argument and paramData goes along; on success
				// the coupon detail screen is drawn, while WRONG_ACCESS and ALREADY_PROCESSED_DATA
				// each get their own message.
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
			// The camera may have been allowed in the settings screen; the scan starts only if it
			// was.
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
			// Always opens the reser2 menu with the stored title, whatever the result code.
			goMenu(DataManager.MENU.reser2, previewTitle, true);
		}
		// Tells the following onResume to skip the update check.
		ranOnActivityResult = true;

	}

	public void startQrCodeReadActivity() {
		// The title comes from the stamp theme resources and, as elsewhere in this class, that use
		// is followed by createNewDefaultResources.
		startActivityForResult(new Intent(this, EBookQrCodeReadActivity.class)
				.putExtra("title", getString(EnterpriseUtil.stampTheme.getResId("stamp_scan_stamp_qr_code", "string"))),
				1002);
		EBookUtil.createNewDefaultResources(this);
	}

	public void showStampLimitDialog() {
		// Shows how many times a stamp may be used, read from stamp_numofuse in paramData; a parse
		// failure shows 0.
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
		// Tells the user a coupon was issued, using stamp theme strings.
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
		// Back to the normal shelf layout with no check marks.
		setLayout(LAYOUT_TYPE.MYLIB);
		hideCheck();
	}

	void hideCheck() {
		// hide
		int len = mCheckList.size();
		// Hides each check mark, then forgets them all.
		for (int i = 0; i < len; i++) {
			mCheckList.get(i).setVisibility(View.GONE);
		}

		mCheckList.clear();
	}

	private void processMoveList() {
		// Collects the book codes of the checked covers and opens the move dialog for them;
		// without a selection nothing happens.
		mDialogMoveList = null;
		int cnt = mCheckList.size();
		if (cnt < 1) {
			return;
		}

		// Each check mark's tag is the code drawMyBooks set on it.
		String[] codes = new String[cnt];
		for (int i = 0; i < cnt; i++) {
			codes[i] = (String) mCheckList.get(i).getTag();
		}

		mDialogMoveList = new EBookDialogMoveList(EBookMainTop.this, codes);
		mDialogMoveList.show();
	}

	void closeMoveList() {
		// Expects processMoveList to have created the dialog; afterwards the shelf returns to
		// normal mode on page 1.
		mDialogMoveList.dismiss();

		setDefaultMode();
		drawMyBooks(1);
	}

	private void showDelDialog() {
		// Deletes the checked books after confirmation: their files, their download state in the
		// server book list and their shelf and EPUB records, then redraws page 1. The count is
		// taken when the dialog is built, and the codes are read when the user confirms.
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
								String id = null;
								String[] codes = new String[len];

								for (int i = 0; i < len; i++) {
									id = (String) mCheckList.get(i).getTag();

									codes[i] = id;
									// Image, EPUB, PDF and office files are all removed whatever
									// the book's type.
									EBookUtil.delDir(EBookTask.getImgDir(EBookMainTop.this, id));

									EBookUtil.delDir(EPubTask.getEpubDir(EBookMainTop.this, id));
									EBookUtil.delPdf(id);
									EBookUtil.delMs(id);

									// reset the download state of the book
									HashMap<String, String> map = (HashMap<String, String>) EBookData
											.getIns().getBookList().get(id);

									// Clearing updowntime and isdown in memory removes the update
									// and downloaded badges from the library without reloading;
									// books missing from the server list throw here and are only
									// logged.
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

								// Must come after the loop, since setDefaultMode calls hideCheck,
								// which empties mCheckList.
								setDefaultMode();

								mCheckList.clear();

								// Shelf records go in one call, then the shelf list and the EPUB
								// database are told about the same codes.
								EBookDBManager.getInstance(EBookMainTop.this)
										.deleteMyLib(codes);
								EBookCaseList.afterDeleteOrUpdateEBook(EBookMainTop.this, mMyLibName);

								EPubDBManager.getInstance(EBookMainTop.this).deleteMyLib(codes);

								drawMyBooks(1);
							}
						}).setNegativeButton(R.string.answer_n, null).show();
	}

	private void goMenu(String menuName, String title) {
		// String form used by footer clicks: the key is mapped to a MENU, an unknown key gives
		// null and does nothing, and addHistory is true.
		goMenu(EBookUtil.getMenuValueOf(menuName), title, true);
	}

	public void goMenu(DataManager.MENU menu, String previewTitle, boolean addHistory) {
		// Opens one menu; a null menu returns. For the shelf and catalogue on Android 6 and later,
		// when the app cannot write system settings and auto-rotate is off, the permission dialog
		// appears but navigation continues. The second switch dispatches, and any MENU constant it
		// does not list throws IllegalArgumentException.
		if (menu == null) return;
		switch (menu) {
			case mybook:
			case make:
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
				// Most enterprise menus clear the old content first and then request the new
				// screen; drawEnterprise clears again when the data arrives.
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
				// Link menus go through requestLink, with addHistory passed on as its
				// insideWebview flag; showLink clears the content itself.
				requestLink(menu, previewTitle, addHistory);
				break;
			case business:
				clearEnterprise();
				// Multi-step menus start a fresh scene history, so back navigation stays inside
				// that menu.
				ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.place_of_business_test,
						previewTitle);
				break;
			case cart:
				requestLink(menu, previewTitle, addHistory);
				break;
			case catalogue_cloud:
				// Opens another app by package name, or offers its store page.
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
				// Every home variant shows the TOP layout; setLayout picks the home template from
				// homeTemplateNumber, not from the variant clicked.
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
				// Image menus load through imageMenuList into the board panel.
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
				// Draws a bundled card screen; no request is made.
				drawEnterpriseTemp(previewTitle, R.drawable.bg_em_card_temp);
				break;
			case make:
				clearEnterprise();
				// The catalogue menu returns to the library and marks the catalogue as seen.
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
				// Movies load through an uptime check; the movie panel itself is drawn by
				// showMovieList.
				checkUptimeMovie();
				break;
			case mybook:
				clearEnterprise();
				// The shelf remembers which library was showing so the catalogue menu can restore
				// it.
				goMenuMybook();
				break;
			case news:
				clearEnterprise();
				// News and news2 share the board panel and differ only in the board number.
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
				// Point, like stamp, needs a stamp user ID, which requestEnterprise asks for when
				// none is stored.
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
				// The survey activity opens with isOnly true.
				startSurveyActivity(true);
				break;
			case shop:
				requestLink(menu, previewTitle, addHistory);
				break;
			case shopping_mall:
				requestLink(menu, previewTitle, addHistory);
				break;
			case sns:
				// Unlike the others, sns does not clear the current content first; its callback
				// draws the screen only on success.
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
				// Phone and mail menus fetch the contact through EnterContactTask.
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
				// webView1 starts the AR activity instead of a web page.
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
				// Reached by any MENU constant this switch does not list.
				throw new IllegalArgumentException();
		}
	}
    /**
     * True while the library shows as a list; processLibBtn and the 10002 result use it to keep
     * the shape.
     */
    private boolean mIsLibList = false;
    /**
     * Library type to return to when leaving the shelf; goMenuMybook saves it and processLibBtn
     * restores it.
     */
    private LIB_TYPE mPreLibType = LIB_TYPE.LIB_DEFAULT;
    /**
     * The single menu dialog, set by openMenuDialog and cleared when it closes.
     */
    private EBookMenuDialog mMenuDialog;
    /**
     * False until the first setLayout call without a footer index.
     */
    private boolean isFirst;
    /**
     * "Guide" flag from preferences, read in checkShowMenu and passed to closeMenuAni.
     */
    private boolean guide;

    private void showDialogNeedPermissionActivateForBook() {
        // Explains that the shelf needs the write-settings permission; the positive button opens
        // the system screen for result 1020 and shows a guide toast over it.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // The action string is the value of Settings.ACTION_MANAGE_WRITE_SETTINGS
                    // written out.
                    startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS"), 1020);
                }
                showWriteSettingGuideToast();
            }
        };
        new AlertDialog.Builder(this).setMessage(R.string.permission_book_0)
                .setPositiveButton(R.string.permission_activate, listener)
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }

    private void showWriteSettingGuideToast() {
        // Shows a custom long toast carrying the app's launcher icon.
        View view = getLayoutInflater().inflate(R.layout.toast_write_settings, new LinearLayout(this));
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(EBookUtil.getLauncherIconResourceId(this));
        final Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        // Delay so the guide appears over the opened settings screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 1000L);
    }

    private void goMenuMybook() {
        // Saves the library type unless the shelf is already showing, so two shelf visits in a row
        // keep the original type.
        if (mLibType != LIB_TYPE.LIB_MY) {
            mPreLibType = mLibType;
        }
        setLayout(LAYOUT_TYPE.MYLIB);
        drawMyBooks(1);
    }

    private void processLibBtn() {
        // Returns from the shelf to the library: marks the catalogue seen, restores the saved
        // library type and redraws its current page in the current grid or list shape, then clears
        // check marks.
        this.setCatalogueContent();
        setLayout(LAYOUT_TYPE.LIBRARY);

        // mPreLibType is never LIB_MY, so one of the two branches always draws.
        mLibType = mPreLibType;
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (!mIsLibList)
                drawLibGridLight(mCurPage);
            else
                drawLibListLight(mCurPageList);
        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (!mIsLibList)
                drawLibGrid(mCurPage);
            else
                drawLibList(mCurPageList);
        }
        hideCheck();
    }

    private void processBtnMoveLeft() {
        // Previous grid page of the list mLibType names, staying at 1 on the first page; the last
        // branch pages the shelf.
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (mCurPage <= 1)
                mCurPage = 1;
            else
                mCurPage--;
            drawLibGridLight(mCurPage);
        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (mCurPage <= 1)
                mCurPage = 1;
            else
                mCurPage--;
            drawLibGrid(mCurPage);
        } else {
            if (mCurPageMyBook <= 1)
                mCurPageMyBook = 1;
            else
                mCurPageMyBook--;
            drawMyBooks(mCurPageMyBook);
        }
    }

    private void processBtnMoveRight() {
        // Next grid page, stopping at the matching total.
        if (mLibType == LIB_TYPE.LIB_LIGHT) {
            if (mCurPage >= mTotalPageLight)
                mCurPage = mTotalPageLight;
            else
                mCurPage++;
            drawLibGridLight(mCurPage);
        } else if (mLibType == LIB_TYPE.LIB_DEFAULT) {
            if (mCurPage >= mTotalPage)
                mCurPage = mTotalPage;
            else
                mCurPage++;
            drawLibGrid(mCurPage);
        } else {
            if (mCurPageMyBook >= mTotalPageMyBook)
                mCurPageMyBook = mTotalPageMyBook;
            else
                mCurPageMyBook++;
            drawMyBooks(mCurPageMyBook);
        }
    }

    private void processBtnMoveUp() {
        // In list mode the page is decremented without a lower bound and the draw method clamps
        // it, so page 1 → 0 is drawn as page 1. Other modes page the movie list, only within
        // 1..mMovieTotalPage.
        if (mViewMode == 101) {
            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                mCurPageList--;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList--;
                drawLibList(mCurPageList);
            }
        } else {
            int page = mCurMoviePage - 1;
            if (page >= 1 && page <= mMovieTotalPage)
                drawMovieList(page);
        }
    }

    private void processBtnMoveDown() {
        // List mode increments without an upper bound and relies on the same clamping; the movie
        // list pages only within range.
        if (mViewMode == 101) {

            if (mLibType == LIB_TYPE.LIB_LIGHT) {
                mCurPageList++;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList++;
                drawLibList(mCurPageList);
            }
        } else {
            int page = mCurMoviePage + 1;
            if (page >= 1 && page <= mMovieTotalPage)
                drawMovieList(page);
        }
    }

    // Toggles the library between grid (100) and list (101) display
    private void processBtnDisplay() {
        // In movie mode (102) nothing changes except that the main title is cleared.
        if (mViewMode == 100) {
            if (EBookEnterpr.themeColor.equals("base")) {
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
            } else {
                mImgBtnDisplay.setSelected(true);
            }
            mViewMode = 101;
            if (mLibType == LIB_TYPE.LIB_LIGHT)
                drawLibListLight(1);
            else
                drawLibList(1);
        } else if (mViewMode == 101) {
            if (EBookEnterpr.themeColor.equals("base")) {
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
            } else {
                mImgBtnDisplay.setSelected(false);
            }
            mViewMode = 100;
            if (mLibType == LIB_TYPE.LIB_LIGHT)
                drawLibGridLight(1);
            else
                drawLibGrid(1);
        }
        mTxtMainTitle.setText("");
    }

    private void setLayout(LAYOUT_TYPE pType) {
        // Shows one screen's panels and hides the rest, then resets the footer buttons and
        // highlights the one in footerIndex. The mode is stored last in mLayoutMode, which
        // mMyLibListener reads.
        switch (pType) {
            case TOP:
                // The plain top image is drawn only on the intro path.
                if (isIntro) {
                    mLayTop.setVisibility(View.VISIBLE);
                    drawTopImage();
                }
                // Extra panels shown only for specific accounts
                if(EBookCommonData.getIns().getuserId().equals("devuser01")){
                    layYasu.setVisibility(View.VISIBLE);
                }else{
                    layYasu.setVisibility(View.INVISIBLE);
                }
                if(EBookCommonData.getIns().getuserId().equals("devuser02")){
                    layOka.setVisibility(View.VISIBLE);
                }else{
                    layOka.setVisibility(View.INVISIBLE);
                }

                mLayHome.setVisibility(View.GONE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);
                // With a template number above 0 the plain top image gives way to the template
                // ViewAnimator; once home_tp data arrives, child number N is shown and
                // HomeTemplateUtil fills it, so home_3 shows child 3 and the animator needs more
                // children than N.
                if (getHomeTemplateNumber() > 0) {
                    mLayTop.setVisibility(View.GONE);
                    mLayHome.setVisibility(View.VISIBLE);
                    new JsonEnterpriseTask(this, DataManager.MENU_TYPE.home_tp, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
                        @Override
                        public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
                            if (content == null) {
                                mLayHome.setDisplayedChild(getHomeTemplateNumber());
                                HomeTemplateUtil.apply(mLayHome.getCurrentView());
                            }
                            else {
                                switch (content) {
                                    default:
                                        EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                                        break;
                                }
                            }
                        }
                    }).execute();
                }
                break;
            case LIBRARY:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.VISIBLE);
                // LIBRARY and MYLIB differ only in which top menu bar is visible.
                mRelMyLibTopMenuEdit.setVisibility(View.GONE);
                mRelMyLibTopMenu.setVisibility(View.GONE);
                mRelLibTopMenu.setVisibility(View.VISIBLE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case MYLIB:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.VISIBLE);
                mRelMyLibTopMenuEdit.setVisibility(View.GONE);
                mRelMyLibTopMenu.setVisibility(View.VISIBLE);
                mRelLibTopMenu.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case MYLIB_EDIT:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.VISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                // Edit mode hides the page-arrow row and shows the edit bar.
                mLayMove.setVisibility(View.GONE);
                mRelMyLibTopMenuEdit.setVisibility(View.VISIBLE);
                mRelMyLibTopMenu.setVisibility(View.GONE);
                mRelLibTopMenu.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case LINEUP:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.VISIBLE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                // Lineup, category and search set mLibMode for EBookDetail; drawLibGrid resets it
                // to "lib_normal".
                mLibMode = "lib_lineup";

                break;
            case CATEGORY:

                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.VISIBLE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                mLibMode = "lib_category";

                break;
            case SEARCH:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                // Search and board set the library panel INVISIBLE rather than GONE and leave
                // layOka as it was.
                mLayLib.setVisibility(View.INVISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.VISIBLE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                // Each visit starts with an empty field and forces the keyboard open.
                mEditPageSearch.setText("");
                mEditPageSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditPageSearch, InputMethodManager.SHOW_FORCED);
                mLibMode = "lib_search";

                break;
            case MOVIE:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.VISIBLE);
                mLayMovie.setVisibility(View.VISIBLE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case BOARD:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.INVISIBLE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.VISIBLE);
                mLayEnterprise.setVisibility(View.GONE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
            case COMPANYINFO:

                // COMPANYINFO changes no panels; only the footer reset below applies.
                break;
            case ENTERPRISE:
                mLayTop.setVisibility(View.GONE);
                mLayHome.setVisibility(View.GONE);
                layYasu.setVisibility(View.INVISIBLE);
                layOka.setVisibility(View.INVISIBLE);
                mLayLib.setVisibility(View.GONE);
                mLayLineUp.setVisibility(View.GONE);
                mLayCate.setVisibility(View.GONE);
                mLaySearch.setVisibility(View.GONE);
                mLayMove.setVisibility(View.GONE);
                mLayMovie.setVisibility(View.GONE);
                mLayBoard.setVisibility(View.GONE);
                mLayEnterprise.setVisibility(View.VISIBLE);
                mLayBack.setVisibility(View.GONE);
                mImgBtnPlaceBack.setVisibility(View.GONE);
                mImgBtnConfirm.setVisibility(View.GONE);

                break;
        }

        // Every footer button is enabled and cleared first, so at most one is highlighted
        // afterwards.
        mBtnBottomHome.setEnabled(true);
        mBtnBottomCompanyInfo.setEnabled(true);
        mBtnBottomLib.setEnabled(true);
        mBtnBottomMyBook.setEnabled(true);

        mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib .setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);

        // A recorded footer click disables its button while its screen shows and tints it with the
        // theme color; the index is then reset so later setLayout calls do not repeat the
        // highlight.
        if (footerIndex != -1) {
            if (isVeticalMenu) {
                if (footerIndex == 0) {
                    mBtnBottomHome.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomHome.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomHome.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }

                } else if (footerIndex == 1) {
                    mBtnBottomCompanyInfo.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomCompanyInfo.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomCompanyInfo.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                } else if (footerIndex == 2) {
                    mBtnBottomLib.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomLib.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomLib.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                } else if (footerIndex == 3) {
                    mBtnBottomMyBook.setEnabled(false);
                    if (mapThemeColor.get("color") != null) {
                        mBtnBottomMyBook.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
                    } else if (mapThemeColor.get("image") != null) {
                        mBtnBottomMyBook.setBackgroundResource((Integer) mapThemeColor.get("image"));
                    }
                }
            }

            footerIndex = -1;
            isVeticalMenu = false;
        } else {
            // The first call without a footer index only records isFirst; later calls repeat the
            // same enable-and-clear already done above.
            if (!isFirst) {
                isFirst = true;
            } else {
                mBtnBottomHome.setEnabled(true);
                mBtnBottomCompanyInfo.setEnabled(true);
                mBtnBottomLib.setEnabled(true);
                mBtnBottomMyBook.setEnabled(true);

                mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomLib .setBackgroundColor(Color.TRANSPARENT);
                mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        this.mLayoutMode = pType;
    }
    @Override
    public void closeMenuDialogAni() {
        // Closes with the animation, passing the guide flag, and drops the reference so
        // openMenuDialog builds a new one.
        if (mMenuDialog != null) {
            mMenuDialog.closeMenuAni(guide);
            mMenuDialog = null;
        }
    }

    @Override
    public void closeMenuDialog() {

        // Closes without animation and drops the reference.
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    /**
     * Which book list the page buttons and processLibBtn work on.
     */
    private enum LIB_TYPE {
        LIB_DEFAULT, LIB_LIGHT, LIB_MY
    }
	
	/**
	 * menu execute
	 */
	@Override
	public void openMenuDialog() {
		// A new dialog is built on every open, because closeMenuDialog clears the old reference
		// first.
		closeMenuDialog();
   		if ( mMenuDialog == null ) {
   			mMenuDialog = new EBookMenuDialog(EBookMainTop.this, false );
   		}
   		mMenuDialog.show();
   		mMenuDialog.showMenu(false);
	}
	
	private SharedPreferences pref;
	/**
	 * menu execute
	 */
	private void checkShowMenu() {
		// Reads the "Guide" flag, default true, every time, then opens the menu only if it is not
		// already showing.
		pref = getSharedPreferences("pref", Context.MODE_PRIVATE );
		guide = pref.getBoolean("Guide", true );

		if ( mMenuDialog == null || ! mMenuDialog.isShowing() ) {
			openMenuDialog();
		}
	}
	
	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		// Unregisters from EBookCommonData, releases the current view mode's bitmaps, clears and
		// drops the EBookData singleton, empties the enterprise views, calls destroy on both
		// database managers and closes DataManager. mCheckList becomes null, so no shelf method
		// may run after this.
		EBookUtil.LogI("EBookMainTop","onDestroy()");
		EBookCommonData.setCurMenuInterface(null);
		EBookCommonData.setEBookMain(null);
		if ( mViewMode == 101 ) {
			recycleListCover();
		}
		else if ( mViewMode == 100 ) {
			recycleCover();
		}
		else {
			recycleMovie();
		}
		// getIns() returns null after an earlier setInsNull.
		if ( EBookData.getIns() != null ){
			EBookData.getIns().clearAllData();
			EBookData.setInsNull();
		}
		
		clearEnterprise();
		EnterpriseUtil.recycleImgChild(mLinLayEnterContent);
		
		mCheckList.clear();
		mCheckList.trimToSize();
		mCheckList=null;
		EPubDBManager.destroy();
		EBookDBManager.destroy();
		
		// The movie placeholder is recycled here, so no movie list may be drawn after this.
		mMovieBitmap.recycle();
		
		DataManager.closeIns();
		super.onDestroy();
	}
	
	
	private void setListListener(View v,String cmd) {
		// The tag is the book code mListListener reads; a draw method may later replace it with
		// "!@update".
		v.setTag(cmd);
		v.setOnClickListener(mListListener);
	}
	
	
	/**
	 * set grid book list
	 * @param curPage
	 */
	private void drawLibGrid(int curPage) {
		// Draws one page of the default library grid, or of the secret list in secret mode.
		// Example: 3 rows give 9 books a page; page 2 starts at index 9, and the cell at row 1,
		// column 2 shows book 1 × 3 + 2 + 9 = 14. Cells past the end are hidden.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);
		if ( mViewMode == 101 ) {
			recycleListCover();
		}
		else if ( mViewMode == 100 ) {
			recycleCover();
		}
		else {
			recycleMovie();
		}
		String code;
		ArrayList<String> bkListCode = null;
		// Secret mode switches to a separate code list; paging and drawing are otherwise the same.
		if ( EBookDataViewer.isSecretMode() ) {
			bkListCode = EBookData.getIns().getBookListSecretCodeTable();
		}
		else {
			bkListCode = EBookData.getIns().getBookListCodeTable();
		}
		
		mViewMode = 100;
		mIsLibList  = false;
		HashMap<String,String>bookData = null;
		int rowCount = mLinearLayLibrary.getChildCount();
		int colCount,index,listSize,numShow;
		listSize = bkListCode.size();
		numShow =  rowCount * rowCount;
		// The total is at least 1 and the requested page is clamped, so 0 draws page 1 and too
		// large a page the last one.
		mTotalPage = (int)Math.ceil((double) listSize / numShow );
		if ( mTotalPage < 1 ) {
			mTotalPage = 1;
		}
		if ( curPage > mTotalPage ) {
			curPage = mTotalPage;
		}
		else if ( curPage < 1 ){
			curPage = 1;
		}
		// Drawing the default grid resets the library mode, so EBookDetail gets no category,
		// lineup or search key.
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;
		mCurPage = curPage;
		checkPage();
	
		index = ( mCurPage - 1 ) * numShow;
		ArrayList<String> newCode = EBookData.getIns().getNewExcCodeTable();
		for (int row = 0; row < rowCount; row++) {
			LinearLayout lineTr = (LinearLayout) mLinearLayLibrary.getChildAt(row);
			colCount = lineTr.getChildCount();
			for (int col = 0; col < colCount; col++) {
				int curIndex = row * rowCount + col + index;
				LinearLayout linTd = (LinearLayout)lineTr.getChildAt(col);
				TextView txtTitle = (TextView)linTd.getChildAt(0);
				FrameLayout frameLayout = (FrameLayout)linTd.getChildAt(1);
				ImageView imgV = (ImageView)frameLayout.getChildAt(0);
				
				//----- 本棚に表紙イメージを設定します。
				EBookUtil.LogI("EBookMainTop","drawGrid " + row + " "+ col);
				// Cells past the end of the list are hidden but keep their space (INVISIBLE).
				if ( curIndex < listSize ) {
					code = null;
					bookData = null;
					try {
						code = bkListCode.get(curIndex);
						bookData = EBookData.getIns().getBookList().get(code);
						Bitmap bitmap = EBookData.getIns().getCoverImage(this,code);
						imgV.setImageBitmap(bitmap);
						setListListener(imgV,code);
						imgV.setVisibility(View.VISIBLE);
						txtTitle.setText(bookData.get(BookListElement.title.toString()));
						txtTitle.setVisibility(View.VISIBLE);
						EBookUtil.LogI("EBookMainTop","set image drawGrid " + row + " "+ col + " " + (bitmap == null ? "null" : "not null"));
					}
					catch( Exception e ) {
						// A failed lookup hides the cell; the badge checks below then fail on
						// bookData and are skipped by their catches.
						EBookUtil.LogE("EBookMainTop","ERROR set image drawGrid " + row + " "+ col);
						imgV.setVisibility(View.INVISIBLE);
						txtTitle.setVisibility(View.INVISIBLE);
					}
					
					// Update badge for downloaded books whose download time differs from the
					// server file time; the tag change makes mListListener refuse to open them.
					try {
						String downTime = bookData.get(BookListElement.updowntime.toString());
						if ( downTime != null ) {
							EBookUtil.LogI("EBookMainTop","downTime " + downTime + " code " + code);
							if ( !downTime.equals(bookData.get(BookListElement.upfiletime.toString())) ) {
								View v = frameLayout.getChildAt(2);
								v.setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop","refresh down file " + code);
								imgV.setTag("!@update");
							}
						}
					}
					catch( Exception e ) {
					}
					
					// The new badge shows for books flagged isnew "Y" unless the code is listed in
					// getNewExcCodeTable.
					try {
						if ( "Y".equals(bookData.get(BookListElement.isnew.toString())) ) {
							if ( ! newCode.contains(code) ) {
								View v = frameLayout.getChildAt(3);
								v.setVisibility(View.VISIBLE);
							}
						}
					}
					catch( Exception e ) {
					}
					
					// Downloaded badge when isdown is "Y".
					try {
						String isDown = bookData.get(BookListElement.isdown.toString());
						if ( "Y".equals(isDown)) {
							View v = frameLayout.getChildAt(4);
							v.setVisibility(View.VISIBLE);
						}
					}
					catch( Exception e ) {
					}
				}
				else {
					imgV.setVisibility(View.INVISIBLE);
					txtTitle.setVisibility(View.INVISIBLE);
				}
			}
			
		}
		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}
	
	/**
	 * set grid book list light
	 * @param curPage
	 */
	private void drawLibGridLight(int curPage) {
		// Same as drawLibGrid but over the light code lists. mLibMode is kept, so EBookDetail
		// still receives the lineup, category or search key of the list being shown.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);
		if ( mViewMode == 101 ) {
			recycleListCover();
		}
		else if ( mViewMode == 100 ) {
			recycleCover();
		}
		else {
			recycleMovie();
		}
		String code;
		mLibType = LIB_TYPE.LIB_LIGHT;
		mViewMode = 100;
		mIsLibList  = false;
		HashMap<String,String> bookData = null;
		ArrayList<String> bkLightListCode = null;
		if ( EBookDataViewer.isSecretMode() ) {
			bkLightListCode = EBookData.getIns().getBookListLightSecretCodeTable();
		}
		else {
			bkLightListCode = EBookData.getIns().getBookListLightCodeTable();
		}
		int listSize = bkLightListCode.size();
		int rowCount = mLinearLayLibrary.getChildCount();
		int colCount, index, numShow;
		numShow =  rowCount * rowCount;
		mTotalPageLight = (int)Math.ceil((double) listSize / numShow );
		if ( mTotalPageLight < 1 ) {
			mTotalPageLight = 1;
		}
		if ( curPage > mTotalPageLight ) {
			curPage = mTotalPageLight;
		}
		else if ( curPage < 1 ){
			curPage = 1;
		}
		mCurPage = curPage;
		// checkPageLight recomputes the light total with processPageLight before setting the
		// arrows.
		checkPageLight();
		index = ( mCurPage - 1 ) * numShow;
		ArrayList<String> newCode = EBookData.getIns().getNewExcCodeTable();
		for (int row = 0; row < rowCount; row++) {
			LinearLayout lineTr = (LinearLayout) mLinearLayLibrary.getChildAt(row);
			colCount = lineTr.getChildCount();
			for (int col = 0; col < colCount; col++) {
				int curIndex = row * rowCount + col + index;
				LinearLayout linTd = (LinearLayout)lineTr.getChildAt(col);
				FrameLayout frameLayout = (FrameLayout)linTd.getChildAt(1);
				TextView txtTitle = (TextView)linTd.getChildAt(0);
				ImageView imgV = (ImageView)frameLayout.getChildAt(0);
				//----- 本棚に表紙イメージを設定します。
				EBookUtil.LogI("EBookMainTop","drawGrid " + row + " "+ col);
				if ( curIndex < listSize ) {
					code = null;
					bookData = null;
					try {
						code = bkLightListCode.get(curIndex);
						bookData = EBookData.getIns().getBookList().get(code);
						Bitmap bitmap = EBookData.getIns().getCoverImage(this,code);
						imgV.setImageBitmap(bitmap);
						setListListener(imgV,code);
						imgV.setVisibility(View.VISIBLE);
						txtTitle.setText(bookData.get(BookListElement.title.toString()));
						txtTitle.setVisibility(View.VISIBLE);
						EBookUtil.LogI("EBookMainTop","set image drawGrid " + row + " "+ col + " " + (bitmap == null ? "null" : "not null"));
					}
					catch( Exception e ) {
						EBookUtil.LogE("EBookMainTop","ERROR set image drawGrid " + row + " "+ col);
						imgV.setVisibility(View.INVISIBLE);
						// The light grid hides titles with GONE, where drawLibGrid uses INVISIBLE.
						txtTitle.setVisibility(View.GONE);
					}
					
					try {
						String downTime = bookData.get(BookListElement.updowntime.toString());
						if ( downTime != null ) {
							EBookUtil.LogI("EBookMainTop","downTime " + downTime + " code " + code);
							if ( !downTime.equals(bookData.get(BookListElement.upfiletime.toString())) ) {
								View v = frameLayout.getChildAt(2);
								v.setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop","refresh down file " + code);
								imgV.setTag("!@update");
							}
						}
					}
					catch( Exception e ) {
					}
					
					try {
						if ( "Y".equals(bookData.get(BookListElement.isnew.toString())) ) {
							if ( !newCode.contains(code) ) {
								View v = frameLayout.getChildAt(3);
								v.setVisibility(View.VISIBLE);
							}
						}
					}
					catch( Exception e ) {
					}
					
					try {
						String isDown = bookData.get(BookListElement.isdown.toString());
						if ( "Y".equals(isDown)) {
							View v = frameLayout.getChildAt(4);
							v.setVisibility(View.VISIBLE);
						}
					}
					catch( Exception e ) {
					}
				}
				else {
					imgV.setVisibility(View.INVISIBLE);
					txtTitle.setVisibility(View.GONE);
				}
			}
			
		}
		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}
	
	/**
	 * set list book list
	 * @param curPage
	 */
	private void drawLibList(int curPage) {
		// Draws one page of the library as a list of five rows with cover, title, publisher and
		// author. The page count is computed and the page clamped first: 12 books give 3 pages,
		// and page 5 is drawn as page 3.
		processPageList();
		if ( curPage > mTotalPageList ) {
			curPage = mTotalPageList;
		}
		if ( curPage < 1 ) {
			curPage = 1;
		}
		mCurPageList = curPage;
		checkPageList();
		if ( mViewMode == 101 ) {
			recycleListCover();
		}
		else if ( mViewMode == 100 ) {
			recycleCover();
		}
		else {
			recycleMovie();
		}
		mIsLibList  = true;
		mViewMode = 101;
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;
		// List mode pages with the up and down buttons, so left and right are hidden.
		checkPageList();
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);
		// The list tree is a ScrollView holding a LinearLayout of rows; each row's child 0 holds
		// the cover frame and the text column.
		ScrollView sclSC = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout linrTbl = (LinearLayout) sclSC.getChildAt(0);
			
		HashMap<String,String>bookData = null;
		ArrayList<String> bkListCode  = null;
		String code;
		int start = 0;
		int row = 5;
		int d = 0;
		int listSize = 0;
		if ( EBookDataViewer.isSecretMode() ) {
			bkListCode = EBookData.getIns().getBookListSecretCodeTable();
		}
		else {
			bkListCode = EBookData.getIns().getBookListCodeTable();
		}
		listSize = bkListCode.size();
		
		// Each page starts scrolled to the top.
		sclSC.fullScroll(ScrollView.FOCUS_UP);
		// Index of the first book on this page: page 3 starts at 10.
		start = (mCurPageList - 1) * 5;
		ArrayList<String> newCode = EBookData.getIns().getNewExcCodeTable();
		
		for ( int idx = 0; idx < row; idx++ ) {
			d = idx + start;

			LinearLayout linL = (LinearLayout)linrTbl.getChildAt(idx);
			
			LinearLayout lineLc = (LinearLayout)linL.getChildAt(0);
			
			// Rows past the end of the list are hidden but keep their space.
			if ( d < listSize ) {
				FrameLayout fraImg = (FrameLayout)lineLc.getChildAt(0);
				
				ImageView imgV = (ImageView)fraImg.getChildAt(0);
				
				LinearLayout linVtxt = (LinearLayout)lineLc.getChildAt(1);
				
				TextView txtTitle = (TextView)linVtxt.getChildAt(0);
				
				LinearLayout linPub = (LinearLayout)linVtxt.getChildAt(1);
				
				LinearLayout linAut = (LinearLayout)linVtxt.getChildAt(2);
				
				TextView txtPub = (TextView)linPub.getChildAt(1);
				
				TextView txtAut = (TextView)linAut.getChildAt(1);
				
				code = bkListCode.get(d);
				bookData = EBookData.getIns().getBookList().get(code);
				
				try {
					imgV.setImageBitmap(EBookData.getIns().getCoverImage(this,code));
					
					setListListener(imgV,code);
					
					String downTime = bookData.get(BookListElement.updowntime.toString());
					if ( downTime != null ) {
						EBookUtil.LogI("EBookMainTop","downTime " + downTime + " code " + code);
						if ( !downTime.equals(bookData.get(BookListElement.upfiletime.toString())) ) {
							// In list rows the badges are children 1, 2 and 3 of the cover frame.
							View v = fraImg.getChildAt(1);
							v.setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop","refresh down file " + code);
							imgV.setTag("!@update");
						}
					}
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				
				try {
					if ( "Y".equals(bookData.get(BookListElement.isnew.toString())) ) {
						if ( !newCode.contains(code) ) {
							View v = fraImg.getChildAt(2);
							v.setVisibility(View.VISIBLE);
						}
					}
				}
				catch( Exception e ) {
				}
				
				try {
					String down = bookData.get(BookListElement.isdown.toString());
					if ( "Y".equals(down)) {
						View v = fraImg.getChildAt(3);
						v.setVisibility(View.VISIBLE);
					}
				}
				catch( Exception e ) {
				}
				txtTitle.setText(bookData.get(BookListElement.title.toString()));
				txtPub.setText(bookData.get(BookListElement.publisher.toString()));
				txtAut.setText(bookData.get(BookListElement.author.toString()));
				lineLc.setVisibility(View.VISIBLE);
			}
			else {
				lineLc.setVisibility(View.INVISIBLE);
			}
		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * set list book list light
	 * @param curPage
	 */
	private void drawLibListLight(int curPage) {
		// Light-list counterpart of drawLibList; it shows update and downloaded badges but no new
		// badge, and keeps mLibMode.
		processPageListLight();
		if ( curPage > mTotalPageListLight ) {
			curPage = mTotalPageListLight;
		}
		if ( curPage < 1 ) {
			curPage = 1;
		}
		mCurPageList = curPage;
		checkPageListLight();
		if ( mViewMode == 101 ) {
			recycleListCover();
		}
		else if ( mViewMode == 100 ) {
			recycleCover();
		}
		else {
			recycleMovie();
		}
		mIsLibList  = true;
		mViewMode = 101;
		mLibType = LIB_TYPE.LIB_LIGHT;
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);
		
		ScrollView sclSC = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout linrTbl = (LinearLayout) sclSC.getChildAt(0);
		
		HashMap<String,String>bookData = null;
		ArrayList<String> bkLightListCode = null;
		String code;
		int start = 0;
		int row = 5;
		int d = 0;
		int listSize = 0;
		if ( EBookDataViewer.isSecretMode() ) {
			bkLightListCode = EBookData.getIns().getBookListLightSecretCodeTable();
		}
		else {
			bkLightListCode = EBookData.getIns().getBookListLightCodeTable();
		}
		listSize = bkLightListCode.size();
		
		sclSC.fullScroll(ScrollView.FOCUS_UP);
		start = (mCurPageList - 1) * 5;
		
		for ( int idx = 0; idx < row; idx++ ) {
			d = idx + start;
			LinearLayout linL = (LinearLayout)linrTbl.getChildAt(idx);
			LinearLayout lineLc = (LinearLayout)linL.getChildAt(0);
			if ( d < listSize ) {
				FrameLayout fraImg = (FrameLayout)lineLc.getChildAt(0);
				ImageView imgV = (ImageView)fraImg.getChildAt(0);
				LinearLayout linVtxt = (LinearLayout)lineLc.getChildAt(1);
				TextView txtTitle = (TextView)linVtxt.getChildAt(0);
				LinearLayout linPub = (LinearLayout)linVtxt.getChildAt(1);
				LinearLayout linAut = (LinearLayout)linVtxt.getChildAt(2);
				TextView txtPub = (TextView)linPub.getChildAt(1);
				TextView txtAut = (TextView)linAut.getChildAt(1);
				code = bkLightListCode.get(d);
				bookData = EBookData.getIns().getBookList().get(code);
				try {
					imgV.setImageBitmap(EBookData.getIns().getCoverImage(this,code));
					setListListener(imgV,code);
					String downTime = bookData.get(BookListElement.updowntime.toString());
					if ( downTime != null ) {
						EBookUtil.LogI("EBookMainTop","downTime " + downTime + " code " + code);
						if ( !downTime.equals(bookData.get(BookListElement.upfiletime.toString())) ) {
							View v = fraImg.getChildAt(1);
							v.setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop","refresh down file " + code);
							imgV.setTag("!@update");
						}
					}
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				
				try {
					String down = bookData.get(BookListElement.isdown.toString());
					if ( "Y".equals(down)) {
						View v = fraImg.getChildAt(3);
						v.setVisibility(View.VISIBLE);
					}
				}
				catch( Exception e ) {
				}
				txtTitle.setText(bookData.get(BookListElement.title.toString()));
				txtPub.setText(bookData.get(BookListElement.publisher.toString()));
				txtAut.setText(bookData.get(BookListElement.author.toString()));
				lineLc.setVisibility(View.VISIBLE);
			}
			else {
				lineLc.setVisibility(View.INVISIBLE);
			}
		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);
	}
	/**
	 * Rows the category list shows now: category index to name, and the display order of the
	 * indexes.
	 */
	private HashMap<String, String> mCategoryAdapterList;
	private ArrayList<String> mCategoryAdapterOrder;

	/**
	 * "category_depth1", "category_depth2" or a parent category index; decides where the category
	 * back button leads.
	 */
	String mCateState;
	/**
	 * Stamp user ID waiting for the server; runJsonEnterpriseTaskStampCoupon saves it as the
	 * current ID only after success.
	 */
	public static String newStampUserId;

	public void showAlertDialog(int resId)
	{
		// Non-cancelable alert with one button that only closes it.
		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(resId)
			.setNegativeButton(R.string.yes, null)
			.show();
	}
	
	private void processCategoryBack()
	{
		// From the top categories back returns to the library in its previous grid or list shape;
		// from the second level it shows the top categories; deeper, mCateState is the parent
		// index, so back from a third-level list under "12" calls processCategory("12").
		if (mCateState.equals("category_depth1")) 
		{
			setLayout(LAYOUT_TYPE.LIBRARY);
			mTxtMainTitle.setText("");

			mLinearLayLibrary.setVisibility(View.GONE);
			mLinearLayLibraryList.setVisibility(View.GONE);
			// List mode hides the left and right arrows since it pages up and down.
			if(mViewMode == 101) {
				mLinearLayLibraryList.setVisibility(View.VISIBLE);
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.GONE);				
			} else {
				mLinearLayLibrary.setVisibility(View.VISIBLE);
			}
		}
		else if (mCateState.equals("category_depth2"))
		{
			processCategory();
		}
		else
		{
			processCategory(mCateState);
		}
		
	}

	private void processCategory()
	{
		// Shows the top-level categories together with the "all" row.
		mTxtCateTitle.setText(R.string.title_cate);
		mLinCateAll.setVisibility(View.VISIBLE);
		mCateState = "category_depth1";
		mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept1();
		mCategoryAdapterOrder = EBookData.getIns().getCategoryOderList1();

		// The adapter is attached once; later calls only refresh it.
		if(mListViewCategory.getAdapter() == null)
			mListViewCategory.setAdapter(mCategoryAdapter);
		mCategoryAdapter.notifyDataSetChanged();
	}
	private void processCategory(String p_idx)
	{
		// Opens a category: its children at depth + 1 or, if it has none, its books. The index
		// must be in the category list and its depth must parse as an int.
		int depth = Integer.parseInt(EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.depth.toString()));
		
		// A first-level category sets the state so back returns to the top list; a deeper one
		// stores its parent index for back.
		if(depth + 1 == 2)
		{
			mCateState = "category_depth2";
		}
		else
		{
			mCateState = EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.parent_idx.toString());
		}

		mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept(depth + 1, p_idx);

		// A category without children is a leaf: its books are requested and drawn when
		// BookListTask reports to mHandler.
		if(mCategoryAdapterList == null || mCategoryAdapterList.size() <= 0)
		{
			// no sub categories: load the books of this category
			BookListTask task = new BookListTask(EBookMainTop.this, mHandler);
			task.execute("category", p_idx);

			// Kept for EBookDetail as category_id.
			mCategoryId = p_idx;

			if (EBookDataViewer.isLargeScreen()) {
				mTxtMainTitle.setText(EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.name.toString()));		
			}
		}
		else
		{
			// The "all" row belongs only to the top level.
			mLinCateAll.setVisibility(View.GONE);

			mTxtCateTitle.setText(EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.name.toString()));

			mCategoryAdapterOrder = EBookData.getIns().getCategoryOrderList(depth + 1, p_idx);


            if(mListViewCategory.getAdapter() == null) {
                mListViewCategory.setAdapter(mCategoryAdapter);
            }
            mCategoryAdapter.notifyDataSetChanged();
		}
		
		
	}

	/**
	 * Five movies a page: 12 movies give 3 pages, none give 0, in which case drawMovieList(1)
	 * draws nothing.
	 */
	private void processMovieList()
	{
		// 5 movies per page
		mMovieTotalPage = (int) Math.ceil( (double) EBookData.getIns().getMovieList().size() / 5);
	}
	private void checkMovieList()
	{
		// Same arrow rules as checkPage, on the up and down buttons.
		if(mCurMoviePage > 1 && mCurMoviePage < mMovieTotalPage)
		{
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}
		else if(mCurMoviePage == 1 && mMovieTotalPage > 1)
		{
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);	
		}
		else if(mCurMoviePage == 1)
		{
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);

		}
		else if(mCurMoviePage == mMovieTotalPage)
		{
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);

		}
	}

	private void drawMovieList(int page)
	{
		// Pages outside 1..mMovieTotalPage are ignored and the current view stays as it is.
		if(page < 1 || page > mMovieTotalPage)
		{
			return;
		}

		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mLinearLayLibraryMovie.setVisibility(View.GONE);

		//최대한 메모리 가용성을 확보하기 위하여 메모리제거를 하는 함수를 불러준다.
		if(mViewMode == 101)
			recycleListCover();
		else if(mViewMode == 100)		
			recycleCover();
		else
			recycleMovie();

		// movie view mode
		mViewMode = 102;

		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		mCurMoviePage = page;

		// mCurMoviePage is set before the arrows are decided.
		checkMovieList();
		ScrollView scroll = (ScrollView)mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout layRows = (LinearLayout)scroll.getChildAt(0);
		scroll.scrollTo(0, 0);	
		ArrayList<String> keyList = EBookData.getIns().getMovieIdxList();
		int len = keyList.size();
		// Page 2 starts at key 5 and shows keys 5 to 9 of getMovieIdxList.
		int startPos = 5*(mCurMoviePage-1);
		for(int i=0; i< 5; i++)
		{
			LinearLayout layRow1 = (LinearLayout)layRows.getChildAt(i);

			LinearLayout lay1 = (LinearLayout)layRow1.getChildAt(0);

			if((i+startPos) < len)
			{
				EBookUtil.LogI("EBookMainTop", "set movie list " + i);
				lay1.setVisibility(View.VISIBLE);

				ImageView movie_cover = (ImageView)lay1.getChildAt(0);
				LinearLayout info = (LinearLayout)lay1.getChildAt(1);
				TextView movie_title = (TextView)info.getChildAt(0);
				TextView movie_date = (TextView)info.getChildAt(1);
				
				String key = keyList.get(i+startPos);
				
				try 
				{
					// Movies without a thumbnail get the shared placeholder.
					Bitmap movieBit = EBookData.getIns().getMovieThumb(EBookMainTop.this, key);
					if(movieBit != null)
					{
						movie_cover.setImageBitmap(movieBit);
					}
					else
					{
						movie_cover.setImageBitmap(mMovieBitmap);
					}
					movie_cover.setTag(key);
					movie_cover.setOnClickListener(mMovieListener);

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Title and date are read from the movie list by key.
				movie_title.setText(EBookData.getIns().getMovieList().get(key).get(EBookData.MovieElement.title.toString()));	
				movie_date.setText(EBookData.getIns().getMovieList().get(key).get(EBookData.MovieElement.date.toString()));	
			}
			else
			{
				EBookUtil.LogI("EBookMainTop", "disable movie list " + i);
				lay1.setVisibility(View.INVISIBLE);
			}
		}

		
		mLinearLayLibraryMovie.setVisibility(View.VISIBLE);
		
	}

	public void showMovieList()
	{
		// Shows the movie panel and draws page 1, recomputing the page count first since the movie
		// list may have changed since the last count.
		setLayout(LAYOUT_TYPE.MOVIE);
		// CheckUptimeTask may have loaded a new movie list: its pages
		processMovieList();
		drawMovieList(1);
	}

	public void checkUptimeMovie() {
		// Checks whether movies changed since the stored movie uptime.
		CheckUptimeTask taskNews = new CheckUptimeTask(this, CheckUptimeTask.CheckType.MOVIE, EBookData.getUptimeMovie());
		taskNews.execute("");
	}

	public void checkUptimeBoard(String title, int number) {
		// Returns the board to its list view, sets its title and checks whether board number 1 or
		// 2 changed since the stored news uptime.
		setBoardDetail(false);
		((TextView)findViewById(R.id.board_title)).setText(title);

		CheckUptimeTask taskNews = new CheckUptimeTask(this, CheckUptimeTask.CheckType.NEWS.setNumber(number), EBookData.getUptimeNews());
		taskNews.execute("");
	}

	public void imageMenuList(String title) {
		// Loads an image menu into the board panel. The paging rows are hidden since an image menu
		// has one page, and a new adapter is set with isBoard false so the list reads
		// mImageMenuList, which mImageMenuHandler fills when ImageMenuListTask reports back.
		setBoardDetail(false);
		// the image menu has one page: no board paging rows
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);
		// Kept so setBoardDetail can restore the menu title after the image detail replaced it.
		boardTitle = title;
		if (EBookData.IS_BOARD_CONTENT) {
			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}

		mListViewBoard.setAdapter(mBoardAdapter);
		isBoard = false;
		((TextView)findViewById(R.id.board_title)).setText(title);
		ImageMenuListTask taskImage = new ImageMenuListTask(this, mImageMenuHandler);
		taskImage.execute(title);
	}

	private String boardTitle;
	private void setBoardDetail(boolean isText) {

		// Switches the board panel between its list and the text detail; the image detail is
		// always hidden.
		if(!isBoard)
			((TextView)findViewById(R.id.board_title)).setText(boardTitle);
		mLinImageDetail.setVisibility(View.GONE);
		if(isText) {
			mLinBoardDetail.setVisibility(View.VISIBLE);
			mLinBoardList.setVisibility(View.GONE);
			mBtnBoardBack.setVisibility(View.VISIBLE);
		} else {
			mLinBoardDetail.setVisibility(View.GONE);
			mLinBoardList.setVisibility(View.VISIBLE);
			mBtnBoardBack.setVisibility(View.GONE);
		}

	}
	private void initBoardBtn() {
		// The next-page row is inflated as a non-selectable list footer, while the previous-page
		// row comes from the layout header.
		FrameLayout bottom = (FrameLayout)mInflater.inflate(R.layout.list_board_bottom, null, false);
		mLayBoardBottom = (RelativeLayout) bottom.getChildAt(0);
		mLayBoardBottom.getChildAt(0).setOnClickListener(mBoardDownListener);
		mLayBoardHeader = (RelativeLayout)findViewById(R.id.lay_board_top_btn);
		mLayBoardHeader.getChildAt(0).setOnClickListener(mBoardUpListener);
		mListViewBoard.addFooterView(bottom, null, false);
		
	}

	private void checkBoardBtn(){
		// Page 2 of 3 shows both rows, page 1 of 3 only next, page 3 of 3 only previous, page 1 of
		// 1 neither.
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);
		if(EBookData.getCurBoardPage() < EBookData.getTotalBoardPage())
			mLayBoardBottom.setVisibility(View.VISIBLE);
		if(EBookData.getCurBoardPage() > 1)
			mLayBoardHeader.setVisibility(View.VISIBLE);
	}

	public void showBoard(int type) {

		// Marks the chosen news list as seen, then shows the board with a fresh adapter in board
		// mode; numbers other than 1 or 2 throw IllegalArgumentException.
		switch (type) {
		case 1:
			setNewsContent();
			break;
		case 2:
			setNews2Content();
			break;
		default:
			throw new IllegalArgumentException();
		}
		isBoard = true;
		if (EBookData.IS_BOARD_CONTENT) {
			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}

		mListViewBoard.setAdapter(mBoardAdapter);
		setLayout(LAYOUT_TYPE.BOARD);
	}

	public static String getStampUserId(Context context) {
		// Stamp user ID from preferences, "" when none was saved.
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getString("stamp_user_id", "");
	}

	public static void setStampUserId(Context context, String stampUserId) {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		pref.edit().putString("stamp_user_id", stampUserId).apply();
	}

	private void runJsonEnterpriseTaskStampCoupon(final DataManager.MENU_TYPE menuType, final boolean needIdChangedToastWhenSuccess) {
		// Loads a stamp-ID screen. On success newStampUserId becomes the saved ID and the screen
		// is drawn. INVALID_PARAMETER gets the stamp_no_exist_id toast and, unless this was an ID
		// change, the start dialog again.
		new JsonEnterpriseTask(EBookMainTop.this, menuType, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					setStampUserId(EBookMainTop.this, newStampUserId);
					showEnterprise(menuType);
					if (needIdChangedToastWhenSuccess) {
						showToastLong(R.string.stamp_success_id_change);
					}
				} else {
					switch (failureContent) {
						case INVALID_PARAMETER:
							showToast(R.string.stamp_no_exist_id);
							if (!needIdChangedToastWhenSuccess) {
								showDialogNoStampUserId(menuType);
							}
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				}
			}
		}).execute();
	}

	public void requestEnterprise(final DataManager.MENU_TYPE menuType, String title) {
		switch (menuType) {
			case access:
			case access2:
			case access3:
			case access4:
			case access5:
				if (!EBookData.getIns().isNetwork(this)) {
					showAlertDialog(R.string.msg_no_network);
					return;
				}
				break;
		}
		previewTitle = title;

		// menus that need a stamp user ID ask for one first when none is stored
		if (menuType.START_NEED_STAMP_USER_ID) {
			if (getStampUserId(EBookMainTop.this).isEmpty()) {
				showDialogNoStampUserId(menuType);
				return;
			}

			newStampUserId = getStampUserId(EBookMainTop.this);
			runJsonEnterpriseTaskStampCoupon(menuType, false);
			return;
		}

		switch (menuType) {
		case stamp_coupon_detail:
			new JsonEnterpriseTask(EBookMainTop.this, menuType, paramData, null, null).execute();
			break;
		case stamp_show_history:
		case stamp_my_coupon:
		case coupon1_0:
		case qna_content:
		case ceo1:
		case reser2_0and1:
		case store2_content:
			new JsonEnterpriseTask(EBookMainTop.this, menuType, null, null, null).execute();
			break;
		case sns:
		{
			new JsonEnterpriseTask(EBookMainTop.this, menuType, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
				@Override
				public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
					if (failureContent == null) {
						showEnterprise(menuType);
					} else {
						switch (failureContent) {
							case INVALID_PARAMETER:
								showToastLong(R.string.sns_preparing_for_service);
								break;
							default:
								showToast(R.string.msg_get_company_fail);
								break;
						}
					}
				}
			}).execute();
			break;
		}
		default:
		{
			String uptime;
			uptime = EBookDataViewer.getEnterpriseUptime(EBookMainTop.this, menuType);
			EnterpriseTask task = new EnterpriseTask(EBookMainTop.this, menuType, null);
			task.execute(uptime);
			break;
		}
		}
	}

	private void showDialogNoStampUserId(final DataManager.MENU_TYPE menuType) {
		LinearLayout root = new LinearLayout(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_stamp_start, root);
		final Dialog dialog = new AlertDialog.Builder(this, R.style.pro_trans).setView(view).show();

		TextView buttonCreateId = (TextView)view.findViewById(R.id.buttonCreateId);

		int stringResId;
		switch (menuType) {
			case point_my_point:
				stringResId = R.string.point_button_text_for_create_id;
				break;
			case stamp_coupon:
				stringResId = R.string.stamp_button_text_for_create_id;
				break;
			default:
				throw new IllegalArgumentException("need dialog_stamp_start buttonCreateId setText. - " + menuType);
		}
		buttonCreateId.setText(stringResId);

		View.OnClickListener onClickLogin = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogInputStampUserId(menuType, R.string.stamp_login, getString(R.string.stamp_input_id));
				dialog.cancel();
			}
		};

		View.OnClickListener onClickCreateId = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new JsonEnterpriseTask(EBookMainTop.this, null, "createStampId", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
						if (failureContent == null) {
							runJsonEnterpriseTaskStampCoupon(menuType, false);
						} else {
							switch (failureContent) {
								default:
									showToast(R.string.msg_get_company_fail);
									break;
							}
						}
					}
				}).execute();
				dialog.cancel();
			}
		};

		view.findViewById(R.id.buttonCreateId).setOnClickListener(onClickCreateId);
		view.findViewById(R.id.buttonIdLogin).setOnClickListener(onClickLogin);
	}

	private void showDialogInputStampUserId(final DataManager.MENU_TYPE menuType, int titleRes, CharSequence message) {
		final EditText editText = new EditText(this);
		editText.setGravity(Gravity.CENTER_HORIZONTAL);
		editText.setHint(R.string.stamp_input_id_6_or_more);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		EBookUtil.showSoftKeyboard(editText);

		DialogInterface.OnClickListener onClickLogin = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				newStampUserId = editText.getText().toString().trim();

				if (getStampUserId(EBookMainTop.this).equals(newStampUserId)) {
					showToast(R.string.stamp_same_current_id);
				} else {
					runJsonEnterpriseTaskStampCoupon(menuType, true);
				}
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(titleRes)
		.setMessage(message)
		.setView(editText)
		.setPositiveButton(R.string.stamp_ok, onClickLogin)
		.setNegativeButton(R.string.stamp_cancel, null)
		.show();

		// OK is enabled only once at least 6 characters are entered
		final Button buttonPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
		buttonPositive.setEnabled(false);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				buttonPositive.setEnabled(6 <= s.length());
			}
		});
	}
	
	public boolean requestEnterpriseMenu(DataManager.MENU_TYPE menuType){
		boolean isSuccess = false;
		boolean isNetwork = EBookData.getIns().isNetwork(EBookMainTop.this);

		if (!isNetwork) {
			showAlertDialog(R.string.msg_no_network);
			return false;
		}
		
		String uptime = EBookDataViewer.getEnterpriseUptime(EBookMainTop.this, menuType);
		EnterpriseTask task = new EnterpriseTask(EBookMainTop.this, menuType, false);
		try {
			Boolean flag =  task.execute(uptime).get();
			isSuccess = flag;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public void showEnterprise(final DataManager.MENU_TYPE menuType) {
		ENTERPRISE_SCENE_LIST.applySuccess();
		
		if (menuType != null) {
			switch (menuType) {
			case coupon:
				setCouponContent();  break;
			case coupon1_0:
				setNewCouponContent(); break;
			case stamp_coupon:
				setStampContent(); break;
			}
		}
		
		drawEnterprise(menuType);
	}	
	public String userName;

	public void clearEnterprise(){
		layWebview.setVisibility(View.GONE);
		layEnterScv.setVisibility(View.VISIBLE);
		layEnterScv.setScrollY(0);
		mLinLayEnterContent.removeAllViews();
		mLaySubTop.removeAllViews();
		mLaySubBottom.removeAllViews();
	}

	public void drawEnterpriseTemp(String title, int size){
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(title);

		EnterpriseUtil.drawEnterpriseChildTemp(this
				, mInflater, mLinLayEnterContent, size);
	}

	private void drawEnterprise(DataManager.MENU_TYPE interfaceMenu) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);

		clearEnterprise();
		mTxtEnterTitle.setText(previewTitle);
        if (interfaceMenu != null) {
            if (interfaceMenu == DataManager.MENU_TYPE.place_of_business_testPage) {
                mImgBtnPlaceBack.setVisibility(View.VISIBLE);

            } else if (interfaceMenu == DataManager.MENU_TYPE.stamp_coupon) {
                mInflater.inflate(R.layout.lay_stamp_coupon_list_bottom, mLaySubBottom);
                ViewGroup child = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
                ((TextView) child.findViewById(R.id.textViewId)).setText(getStampUserId(this));
                child.findViewById(R.id.buttonIdChange).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialogInputStampUserId(interfaceMenu, R.string.stamp_id_change, getString(R.string.stamp_current_id_is_s_input_id_to_change, getStampUserId(EBookMainTop.this)));
                    }
                });
            } else if (interfaceMenu == DataManager.MENU_TYPE.qna_content) {
                mInflater.inflate(R.layout.lay_qna_button, mLaySubBottom);
                ViewGroup child = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
                child.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EBookData.getIns().getEnterDataList().add(new DataBase(null, null));
                        ENTERPRISE_SCENE_LIST.performNextNoConnect(DataManager.MENU_TYPE.qna_question, previewTitle);
                    }
                });
            } else if (interfaceMenu == DataManager.MENU_TYPE.qna_question) {
                mImgBtnPlaceBack.setVisibility(View.VISIBLE);
                mImgBtnConfirm.setVisibility(View.VISIBLE);
				onClickListenerImageButtonConfirm = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EBookUtil.hideSoftKeyboard(EBookMainTop.this);
						final String strTitle = ((EditText) findViewById(R.id.editTextTitle)).getText().toString().trim();
						final String strContent = ((EditText) findViewById(R.id.editTextContent)).getText().toString().trim();
						insertQuestion(strTitle, strContent);
					}
				};
            } else if (interfaceMenu == DataManager.MENU_TYPE.ceo1) {
                final List<DataBase> mList = EBookData.getIns().getEnterDataList();
                View layParagraph = EnterpriseUtil.getImgSetFirstParLay(mList.get(0), mInflater, this);
                layParagraph.setMinimumWidth(mLaySubTop.getWidth());
                mList.remove(0);
                mLaySubTop.addView(layParagraph);
            } else if (interfaceMenu == DataManager.MENU_TYPE.reser2_0and1) {
				addReser2_0CalendarView(mLaySubTop);

			} else if (interfaceMenu == DataManager.MENU_TYPE.store2_content) {
                mInflater.inflate(R.layout.lay_store2_content_bottom, mLaySubBottom);
                ViewGroup child = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
                child.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						startActivity(new Intent(EBookMainTop.this, EBookStore2MapActivity.class));
                    }
                });
            } else {
                switch (interfaceMenu) {
                    case stamp_coupon_detail:
                    case stamp_show_history:
                    case stamp_my_coupon:
                    case photogallery_1:
                        mImgBtnPlaceBack.setVisibility(View.VISIBLE);
                        break;
                }
            }

		}// if(interfaceMenu!=null)

        EnterpriseUtil.drawEnterpriseChild(this, mInflater, mLinLayEnterContent, EBookData.getIns().getEnterDataList(), interfaceMenu, previewTitle);
		
		if (interfaceMenu != null && interfaceMenu.START_NEED_STAMP_USER_ID) {
			processAboutName();
		}
	}

	public void processAboutName() {
		if (userName.isEmpty()) {
			showDialogNoUserName();
		}
	}

    private void showDialogNoUserName() {
        View layRoot = getLayoutInflater().inflate(R.layout.dialog_stamp_insert_user_name, new LinearLayout(EBookMainTop.this));
        final Dialog DIALOG = new AlertDialog.Builder(EBookMainTop.this, R.style.pro_trans).setView(layRoot).show();

        final EditText EDIT_TEXT_NAME = (EditText) layRoot.findViewById(R.id.editTextName);
        EBookUtil.showSoftKeyboard(EDIT_TEXT_NAME);
        layRoot.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runJsonEnterpriseTaskInsertUserName(EDIT_TEXT_NAME.getText().toString().trim(), DIALOG);
            }
        });
        layRoot.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DIALOG.cancel();
            }
        });
    }

    private void runJsonEnterpriseTaskInsertUserName(String getUserName, final Dialog dialog) {
        new JsonEnterpriseTask(EBookMainTop.this, null, "insertUserName", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent != null) {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                        default:
                            showToast(R.string.msg_get_company_fail);
                            break;
                    }
                } else {
                    dialog.cancel();
                }
            }

        }).execute(getUserName, EBookMainTop.getStampUserId(this));

    }

    private void insertQuestion(String strTitle, String strContent) {
        if (strTitle == null || strTitle.isEmpty() || strContent == null || strContent.isEmpty()) {
            return;
        }
        JSONObject JsonUserInfo = new JSONObject();
        try {
            JsonUserInfo = new JSONObject();
            JsonUserInfo.put("b_title", strTitle);
            JsonUserInfo.put("b_content", strContent);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        final String infoJSon = JsonUserInfo.toString();
        new JsonEnterpriseTask(EBookMainTop.this, null, "qnaInsert", infoJSon, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent != null) {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                        default:
                            EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                            break;
                    }
                } else {
                    onSuccessInsertQuestion();
                }
            }
        }).execute();
    }

    private void onSuccessInsertQuestion() {
        ENTERPRISE_SCENE_LIST.performBack(1);
		showDialogQnaSuccessful();
    }

	private void showDialogQnaSuccessful() {
		new AlertDialog.Builder(this).setTitle(R.string.qna_notice).setMessage(R.string.qna_successful).show();
    }

    public void showDeleteQuestionConfirmDialog(final String idx) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteQuestion(idx);
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.qna_delete)
				.setMessage(R.string.qna_do_you_want_to_delete)
                .setPositiveButton(R.string.qna_ok, clickListener).setNegativeButton(R.string.qna_cancel, null).show();
    }

    private void deleteQuestion(String idx) {
        new JsonEnterpriseTask(EBookMainTop.this, null, "qnaDelete", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent != null) {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                        default:
                            showToast(R.string.msg_get_company_fail);
                            break;
                    }
                } else {
                    ENTERPRISE_SCENE_LIST.performRefresh();
					showDialogQnaSuccessful();
                }
            }

        }).execute(idx);
    }

	public void showUseStampCouponConfirmDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showUseStampCouponConfirmAgainDialog();
			}
		};
		new AlertDialog.Builder(this).setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice","string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon","string"))
				.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok","string"), clickListener)
				.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel","string"), null).show();
		EBookUtil.createNewDefaultResources(this);
	}

	private void showUseStampCouponConfirmAgainDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				useStampCoupon();
			}
		};
		new AlertDialog.Builder(this).setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice","string"))
				.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon","string"))
				.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again","string"), clickListener)
				.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again","string"), null).show();
		EBookUtil.createNewDefaultResources(this);
	}

	private void useStampCoupon() {
		new JsonEnterpriseTask(EBookMainTop.this, null, "useCoupon", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent != null) {
					switch (failureContent) {
						case ALREADY_PROCESSED_DATA:
							showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon","string"));
							break;
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				} else {
					new AlertDialog.Builder(EBookMainTop.this).setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice","string"))
							.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon","string")).show();
					ENTERPRISE_SCENE_LIST.performRefresh();
				}
				EBookUtil.createNewDefaultResources(EBookMainTop.this);
			}
		}).execute();
	}

	private void addReser2_0CalendarView(ViewGroup viewGroup) {
		final MaterialCalendarView CALENDAR_VIEW = new MaterialCalendarView(this);
		viewGroup.addView(CALENDAR_VIEW);
		CALENDAR_VIEW.setDateSelected(CalendarDay.today(), true);
		CALENDAR_VIEW.setSelectionColor(0x66FF0000);
		CALENDAR_VIEW.post(new Runnable() {
			@Override
			public void run() {
				CALENDAR_VIEW.setTileHeight(CALENDAR_VIEW.getHeight()*2/21);
			}
		});
		CALENDAR_VIEW.addDecorators(
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return true;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new RelativeSizeSpan( 1.4f));
					}
				},
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(Color.RED));
					}
				},
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(Color.BLUE));
					}
				},
				new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return CalendarDay.today().equals(day);
					}

					@Override
					public void decorate(DayViewFacade view) {
						final Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
						final Canvas canvas = new Canvas(bitmap);
						final Paint paint = new Paint();
						paint.setColor(0x330000FF);
						canvas.drawOval(new RectF(0,0, bitmap.getWidth(), bitmap.getHeight()), paint);
						view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					}
				},
				new DayViewDecorator() {
					private CalendarDay[] myDays;

					{
						final List<DataBase> mList = EBookData.getIns().getEnterDataList();
						int mListSize = mList.size();
						myDays = new CalendarDay[mListSize - 3];
						try {
							for(int i=3; i<mListSize; i++)
								myDays[i-3] = CalendarDay.from(EBookUtil.parseFromDateTimeString(new JSONObject(mList.get(i).getData()).getString("start")));
						} catch (JSONException e) {
							EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
						}
					}

					@Override
					public boolean shouldDecorate(CalendarDay day) {
						for(CalendarDay myDay:myDays){
							if(myDay.equals(day)) return true;
						}
						return false;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new DotSpan(10,Color.BLUE));
					}
				},
				new DayViewDecorator() {
                    private CalendarDay[] impossibleDays;

					{
                        try {
                            JSONArray JsonArr = new JSONArray(EBookData.getIns().getEnterDataList().get(0).getData());
                            impossibleDays = new CalendarDay[JsonArr.length()];
                            for(int i=0, size=JsonArr.length(); i<size; i++)
                                impossibleDays[i] = CalendarDay.from(EBookUtil.parseFromDateString(JsonArr.getString(i)));
                        } catch (JSONException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
					}

					@Override
					public boolean shouldDecorate(CalendarDay day) {
                        for(CalendarDay impossibleDay:impossibleDays){
                            if(impossibleDay.equals(day)) return true;
						}
						return false;
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new DotSpan(10,Color.RED));
					}
				}
		);
		CALENDAR_VIEW.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
				EnterpriseUtil.selectedReser2_0CalendarDateString
						= EBookUtil.getDateString(date.getDate());
				EnterpriseUtil.drawEnterpriseChild(EBookMainTop.this, mInflater, mLinLayEnterContent,
						EBookData.getIns().getEnterDataList(), DataManager.MENU_TYPE.reser2_0and1, previewTitle);
			}
		});
		EnterpriseUtil.selectedReser2_0CalendarDateString
				= EBookUtil.getDateString(CALENDAR_VIEW.getSelectedDate().getDate());
	}

	public void onClickStore2Content(String strShopId) {
		new JsonEnterpriseTask(EBookMainTop.this, null, "getStore2Info", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent != null) {
					switch (failureContent) {
						case ALREADY_PROCESSED_DATA:
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				} else {
					startActivity(new Intent(EBookMainTop.this, EBookStore2DetailActivity.class));
				}
			}
		}).execute(strShopId);
	}

	public void startAR() {
		startActivity(new Intent(this, ARActivity.class));
	}

	public void requestLink(final DataManager.MENU Type, String URL, boolean insideWebview) {
		new EnterHpTask(EBookMainTop.this, URL).execute(Type.toString());
		mustInsideWebview = insideWebview;
	}

    public void showLink(String previewTitle, boolean mustInsideWebview1) {
        Log.d("url ", DataManager.getLinkHp());

        if(DataManager.getLinkHp().startsWith("http://line.me/ti/p/") || DataManager.getLinkHp().startsWith("https://line.me/ti/p/")){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(DataManager.getLinkHp())).setPackage("jp.naver.line.android"));
            } catch (ActivityNotFoundException ex) {
                EBookUtil.startApplicationMarket(this,"jp.naver.line.android");
            }
            return;
        }

        if (!mustInsideWebview && DataManager.getWebType().equals("1")) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(DataManager.getLinkHp())));
            return;
        }
        mustInsideWebview=false;

        clearEnterprise();
        setLayout(LAYOUT_TYPE.ENTERPRISE);

        mTxtEnterTitle.setText(previewTitle);

        layWebview.setVisibility(View.VISIBLE);
        layEnterScv.setVisibility(View.GONE);
        layEnterprTop.setVisibility(View.VISIBLE);


        final Button btnLeftWebview=(Button)findViewById(R.id.btn_left_webview);
        final Button btnLeftWebview1=(Button)findViewById(R.id.btn_left_webview1);
        final Button btnRightWebview=(Button)findViewById(R.id.btn_right_webview);
        final Button btnReloadWebview=(Button)findViewById(R.id.btn_reload_webview);

        btnLeftWebview.setVisibility(View.VISIBLE);
        btnRightWebview.setVisibility(View.VISIBLE);
        btnReloadWebview.setVisibility(View.VISIBLE);
        btnLeftWebview1.setVisibility(View.VISIBLE);

        mImageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        if(mustInsideWebview1)
        {
            try
            {
                JSONObject ob=getJsonArrayTopLogoContent(getApplicationContext());
                if (ob.getString("enable").equals("1"))
                {
                    layEnterprTop.setVisibility(View.GONE);
                    layTopLogo.setVisibility(View.VISIBLE);

                    EBookAddData obj = EBookAddData.getIns();
                    EBookUtil.startThreadForBitmapResponse(obj.getUrlImage("top_logo2"), obj.getParamImage(), null
                            , new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    mImageViewLogo.setImageBitmap(bitmap);
                                    return true;
                                }
                            }, true);

                    if (ob.getString("arrow_color").equals("1")) {
                        btnLeftWebview1.setTextColor(Color.parseColor("#ffffff"));

                    } else {
                        btnLeftWebview1.setTextColor(Color.parseColor("#000000"));
                    }
                }
                else if (ob.getString("enable").equals("2"))
                {
                    layTopLogo.setVisibility(View.VISIBLE);
                    btnLeftWebview1.setVisibility(View.GONE);

                    EBookAddData obj = EBookAddData.getIns();
                    EBookUtil.startThreadForBitmapResponse(obj.getUrlImage("top_logo"), obj.getParamImage(), null
                            , new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    mImageViewLogo.setImageBitmap(bitmap);
                                    return true;
                                }
                            }, true);
                }
                else {
                    layTopLogo.setVisibility(View.GONE);
                }
            }
            catch (JSONException ex)
            {
                layTopLogo.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }
        else
        {
            layTopLogo.setVisibility(View.GONE);
        }


        String COLOR_ENABLE="#000000";
        String COLOR_DISABLE="#818181";

        switch(EBookEnterpr.themeColor)
        {
            case "black":
            case "walnut":
                COLOR_ENABLE="#ffffff";
                break;
        }


        this.layWebview.setBackgroundColor(Color.parseColor("#ffffff"));


        final String COLOR_ENABLE_TEMP=COLOR_ENABLE;
        final String COLOR_DISABLE_TEMP=COLOR_DISABLE;
        final String previewTitleTemp=previewTitle;

        layWebview.removeAllViews();


        if(processForPermissionIfDenied(Build.VERSION_CODES.O,
                Manifest.permission.READ_CONTACTS, 7002,new Runnable() {
                    @Override
                    public void run() {

                        EBookMainTop.this.previewTitle=previewTitleTemp;
                    }
                },R.string.permission_web_view_0,new Runnable() {
                    @Override
                    public void run() {

                        final WebView webview=new WebView(EBookMainTop.this);
                        layWebview.addView(webview);

                        WebSettings websetting=webview.getSettings();
                        websetting.setJavaScriptEnabled(true);// enable javascript
                        websetting.setUseWideViewPort(true);
                        websetting.setLoadWithOverviewMode(true);
                        websetting.setBuiltInZoomControls(true);
                        websetting.setDisplayZoomControls(false);

                        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
                        webview.setWebChromeClient(new WebChromeClient(){
                            public boolean onJsAlert(WebView view,String url,String message,final JsResult result)
                            {
                                return super.onJsAlert(view, url, message, result);
                            }
                        });
                        webview.getSettings().setDomStorageEnabled(true);


                        final String COLOR_ENABLE=COLOR_ENABLE_TEMP;
                        final String COLOR_DISABLE=COLOR_DISABLE_TEMP;

                        webview.setWebViewClient(new WebViewClient() {
                            ProgressDialog prDialog;
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                Log.e("EBookMainTop","onPageStarted + "+url);
                                //Show loader on url load
                                if (prDialog == null) {
                                    prDialog = new ProgressDialog(EBookMainTop.this,R.style.pro_trans);
                                }
                                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                prDialog.show();
                                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
                            }

                            public void onPageFinished(WebView view, String url) {
                                // Hide the loader after page has loaded
                                prDialog.dismiss();
                                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
                            }
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                            {

                                // The decision uses the target URL carried by the request.
                                Uri url=request.getUrl();
                                String urlTemp=url.toString();

                                Log.e("EBookMainTop","shouldOverrideUrlLoading + "+urlTemp);

                                if(urlTemp!=null && urlTemp.startsWith("intent://"))
                                {
                                    try
                                    {
                                        Intent intent1 = Intent.parseUri
                                                (urlTemp,Intent.URI_INTENT_SCHEME);
                                        intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent1.setComponent(null);
                                        intent1.setSelector(null);

                                        if (getPackageManager().
                                                getLaunchIntentForPackage(intent1.getPackage()) != null)
                                        {
                                            startActivity(intent1);
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(
                                                    "market://details?id="+ intent1.getPackage()));
                                            startActivity(intent);
                                        }
                                        return true;
                                    }
                                    catch (Exception e1)
                                    {
                                        e1.printStackTrace();
                                        return super.shouldOverrideUrlLoading(view, request);
                                    }
                                }

                                if(urlTemp.endsWith(".mp3"))
                                {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(urlTemp), "audio/*");
                                    view.getContext().startActivity(intent);
                                    return true;
                                }
                                else if(urlTemp.endsWith(".mp4") || urlTemp.endsWith(".3gp"))
                                {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(urlTemp), "video/*");
                                    view.getContext().startActivity(intent);
                                    return true;
                                }
                                return super.shouldOverrideUrlLoading(view, urlTemp);
                            }
                        });

                        webview.loadUrl(DataManager.getLinkHp());
                        if (Build.VERSION.SDK_INT >= 19)
                        {
                            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                            {
                                WebView.setWebContentsDebuggingEnabled(true);
                            }
                        }
                        // ボタンアクション
                        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
                        btnLeftWebview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.goBack();
                            }
                        });
                        btnLeftWebview1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.goBack();
                            }
                        });
                        btnRightWebview.setTextColor(Color.parseColor("#818181"));
                        btnRightWebview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.goForward();
                            }
                        });
                        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.reload();

                            }
                        });
                    }
                }))
        {

            return;
        }


        final WebView webview=new WebView(this);
        webview.setBackgroundColor(Color.parseColor("#ffffff"));
        webview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layWebview.addView(webview);

        WebSettings websetting=webview.getSettings();
        websetting.setJavaScriptEnabled(true);// enable javascript
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setBuiltInZoomControls(true);
        websetting.setDisplayZoomControls(false);

        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.setWebChromeClient(new WebChromeClient(){
            public boolean onJsAlert(WebView view,String url,String message,final JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });
        beforeTelUrl="";

        webview.setWebViewClient(new WebViewClient() {
            ProgressDialog prDialog;
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("EBookMainTop","onPageStarted + "+url);
                //Show loader on url load
                if (prDialog == null) {
                    prDialog = new ProgressDialog(EBookMainTop.this,R.style.pro_trans);
                }
                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                prDialog.show();
                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE_TEMP, COLOR_DISABLE_TEMP);

                if(url !=null && url.startsWith("intent://"))
                {
                    try
                    {
                        Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null)
                        {
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                            intent1.setData(Uri.parse("market://details?id="+ intent.getPackage()));
                            startActivity(intent1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(url !=null && url.contains("tel:") && url !=null)
                {
                    try
                    {
                        if(url !=null && !"".equals(url))
                        {
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(it);
                            // return to the page shown before the tel: link
                            webview.loadUrl(beforeTelUrl);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {

                Uri url = request.getUrl();
                String urlTemp = url.toString();
                Log.e("EBookMainTop", "shouldOverrideUrlLoading + " + urlTemp);


                if (urlTemp != null && urlTemp.startsWith("intent://")) {
                    try {
                        Intent intent1 = Intent.parseUri
                                (urlTemp, Intent.URI_INTENT_SCHEME);
                        intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent1.setComponent(null);
                        intent1.setSelector(null);

                        if (getPackageManager().
                                getLaunchIntentForPackage(intent1.getPackage()) != null) {
                            startActivity(intent1);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(
                                    "market://details?id=" + intent1.getPackage()));
                            startActivity(intent);
                        }
                        return true;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                }

                if(urlTemp.endsWith(".mp3"))
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlTemp), "audio/*");
                    view.getContext().startActivity(intent);
                    return true;
                }
                else if(urlTemp.endsWith(".mp4") || urlTemp.endsWith(".3gp"))
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlTemp), "video/*");
                    view.getContext().startActivity(intent);
                    return true;
                }

                beforeTelUrl=urlTemp;

                return super.shouldOverrideUrlLoading(view, urlTemp);
            }

            public void onPageFinished(WebView view, String url) {
                // Hide the loader after page has loaded
                prDialog.dismiss();
                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE_TEMP, COLOR_DISABLE_TEMP);

            }
        });


        webview.loadUrl(DataManager.getLinkHp());
        if (Build.VERSION.SDK_INT >= 19)
        {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // ボタンアクション

        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
        btnRightWebview.setTextColor(Color.parseColor("#818181"));
        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
        btnLeftWebview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.goBack();
            }
        });
        btnLeftWebview1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.goBack();
            }
        });
        btnRightWebview.setTextColor(Color.parseColor("#818181"));
        btnRightWebview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.goForward();
            }
        });
        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.reload();

            }
        });

    }

    private void startSurveyActivity(boolean isOnly) {
        startActivity(new Intent(this, EBookSurveyActivity.class).putExtra("isOnly", isOnly));
    }


    private void setBtnLeftRightWebViewColor(ViewGroup view,Button btnLeftWebview,Button btnRightWebview
            , String COLOR_ENABLE,String COLOR_DISABLE)
    {
        if (view instanceof WebView) {
            WebView webview=(WebView)view;
            final boolean canGoBack=webview.canGoBack();
            final boolean canGoForward=webview.canGoForward();


            int blodNomal=Typeface.BOLD;
            int blodBold=Typeface.NORMAL;

            btnLeftWebview.setTextColor(Color.parseColor(canGoBack?COLOR_ENABLE:COLOR_DISABLE));
            btnLeftWebview.setTypeface(Typeface.defaultFromStyle(canGoBack?blodNomal:blodBold));

            btnRightWebview.setTextColor(Color.parseColor(canGoForward?COLOR_ENABLE:COLOR_DISABLE));
            btnRightWebview.setTypeface(Typeface.defaultFromStyle(canGoForward?blodNomal:blodBold));

        }
        else
        {
            EBookUtil.LogE("EBookMainTop","error setBtnLeftRightWebViewColor "+view);

        }
    }


    // 電話を発信
    public void exeContactTel(){
        try {
            String telNo = DataManager.getContact();
            if (telNo != null && !"".equals(telNo)) {
                telNo = "tel:" + telNo;
                Uri uri = Uri.parse(telNo);
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
            }
        } catch (Exception e) {
        }
    }

    // メールを発信
    public void exeContactMail(){
        try {
            String mailNo = DataManager.getContact();
            if (mailNo != null && !"".equals(mailNo)) {
                mailNo = "mailto:"+mailNo;
                Uri uri = Uri.parse(mailNo);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            }
        } catch (Exception e) {
        }
    }


    public void finishFromTop() {
        finish();
    }

    public Handler getBoardHandler(){
        return mBoardHandler;
    }

    public void DrawLocalTopimage(int id){
        mLayTop.setBackgroundResource(id);
    }

    public void requestContact(DataManager.MENU menu) {
        new EnterContactTask(this).execute(menu.toString());
    }

    public void startCatalogCloudApplication() {
        final String PACKAGE_NAME = "kr.global.ebookset.cloud";
        PackageManager packageManager = getPackageManager();
        Intent startAppIntent;
        if ((startAppIntent = packageManager.getLaunchIntentForPackage(PACKAGE_NAME)) != null)
            startActivity(startAppIntent);
        else {
            DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    EBookUtil.startApplicationMarket(EBookMainTop.this, PACKAGE_NAME);
                }
            };
            new AlertDialog.Builder(this)
                    .setMessage(R.string.need_install_catalog_cloud_do_you_install)
                    .setPositiveButton(R.string.yes,o)
                    .setNegativeButton(R.string.no,null)
                    .show();
        }
    }

    public void showUseCoupon1ConfirmDialog(final String idx) {
        DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                useCoupon1(idx);
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.coupon1_use_of_coupon)
                .setMessage(R.string.coupon1_use_description_before)
                .setPositiveButton(R.string.coupon1_use,o)
                .setNegativeButton(R.string.coupon1_cancel,null)
                .show();
    }

    public void useCoupon1(String idx) {
        new JsonEnterpriseTask(this, null, "useCoupon1",null,
                new JsonEnterpriseTask.RunnableOnPostExecute() {
                    @Override
                    public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
                        if (failure_content == null) {
                            // 成功
                            new AlertDialog.Builder(EBookMainTop.this)
                                    .setTitle(R.string.coupon1_notice)
                                    .setMessage(R.string.coupon1_thanks)
                                    .show();
                            goMenu(DataManager.MENU.coupon1, previewTitle, false);
                        } else {
                            showToast(R.string.msg_get_company_fail);
                        }

                    }
                }).execute(idx);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            // キャンセルされたか不明、何もしない
        } else {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode){
                    case 7000:onGrantedPermissionAccessFineLocation();break;
                    case 7001:onGrantedPermissionCamera();break;
                    case 7002:onGrantedPermissionReadContacts();break;
                    default:throw new IllegalArgumentException();
                }
            } else { // 拒否された
                switch (requestCode){
                    case 7000:onDeniedPermissionAccessFineLocation();break;
                    case 7001:onDeniedPermissionCamera();break;
                    case 7002:onDeniedPermissionReadContacts();break;
                    default:throw new IllegalArgumentException();
                }
            }
        }
    }

    private void onGrantedPermissionCamera() {
        startQrCodeReadActivity();
    }

    private void onGrantedPermissionReadContacts() {
        showLink(previewTitle, false);
    }

    private void onDeniedPermissionCamera() {
        leadToGrantPermission(1010,R.string.permission_stamp_0,R.string.permission_stamp_1);
    }

    private void onDeniedPermissionReadContacts() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)){
                showToastLong(R.string.permission_web_view_2);
            }
        }
    }
    String beforeTelUrl;

	/**
	 * LIBRARY 	: all Book
	 * MYLIB 	: MyLibrary select option
	 * CATEGORY	: search by category
	 * SEARCH	: search by keyword
	 */
    private enum LAYOUT_TYPE {
        TOP,
        LIBRARY,            // 書棚
        MYLIB,              // 試し読み
        MYLIB_EDIT,         // 試し読み(編集モード)
        LINEUP,             // 新着
        CATEGORY,           // カテゴリー
        SEARCH,             // 検索
        MOVIE,              // 動画
        BOARD,              // ボード
        COMPANYINFO,        // 企業情報
        REPRESENT,          // 代表取締役
        ENTERPRISE,         // カスタム企業メニュー
        QUICK,
    }

    private void leadToGrantPermission(final int requestCode, int messageRes, final int toastRes) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName())), requestCode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastLong(toastRes);
                    }
                }, 1000);
            }
        };
        new AlertDialog.Builder(this).setMessage(messageRes)
                .setPositiveButton(R.string.permission_activate, listener)
                .setNegativeButton(R.string.permission_cancel, null).show();
    }

    // 権限許可された場合の処理
    private void onGrantedPermissionAccessFineLocation() {
    }

    // 権限拒否された場合の処理
    private void onDeniedPermissionAccessFineLocation() {
    }

    // =============================================================================================
    // 企業メニュー画面の多段階遷移の履歴管理
    // 通信を伴う場合は、リクエストして遷移待ち合わせ必要
    // 通信を伴わない(簡易画面表示)場合は、新たな画面の起動のみでよし
    public static class EnterpriseSceneList extends ArrayList<EnterpriseScene> {
        // ------------------------------------
        // 使用時に必要な変数
        // ------------------------------------
        private EBookMainTop context;
        private EnterpriseScene nextEnterpriseScene;
        private int backIndex;

        // ------------------------------------
        // コンストラクタ
        // ------------------------------------
        public EnterpriseSceneList(EBookMainTop context) {
            super();

            this.context = context;
        }

        // ------------------------------------
        // 連続構築画面登録・描画処理
        // ------------------------------------
        // 通信を伴う遷移
        public void performStart(DataManager.MENU_TYPE menuType, String title) {
            clear();

            performNext(menuType, title);
        }
        // 通信を伴わない遷移
        public void performStartNoConnect(DataManager.MENU_TYPE menuType, String title) {
            clear();

            performNextNoConnect(menuType, title);
        }
        // 通信を伴う遷移
        public void performNext(DataManager.MENU_TYPE menuType, String title) {
            nextEnterpriseScene = new EnterpriseScene(menuType, title, true);

            context.requestEnterprise(menuType, title);
        }
        // 通信を伴わない遷移
        public void performNextNoConnect(DataManager.MENU_TYPE menuType, String title) {
            nextEnterpriseScene = new EnterpriseScene(menuType, title, false);

            context.previewTitle = title;
            context.showEnterprise(menuType);
        }
        // リトライ処理(現在の画面を再表示)
        public void performRefresh() {
            performBack(0);
        }
        // 指定履歴へ戻る処理
        public void performBack(int backIndex) {
            nextEnterpriseScene = null;
            this.backIndex = backIndex;

            EnterpriseScene enterpriseScene = get(size() - 1 - backIndex);
            if(enterpriseScene.connect) {
                context.requestEnterprise(enterpriseScene.menuType, enterpriseScene.title);
            } else {
                context.previewTitle = enterpriseScene.title;
                context.showEnterprise(enterpriseScene.menuType);
            }
        }

        // 遷移成功時に履歴を確定する(進む場合は追加、戻る場合は戻った分を削除)
        public void applySuccess() {
            if(nextEnterpriseScene != null) {
                add(nextEnterpriseScene);
            } else {
                int size = size();
                removeRange(size - backIndex, size);
            }
            nextEnterpriseScene = null;
            backIndex = 0;
        }
    }
    private static class EnterpriseScene {
        public DataManager.MENU_TYPE menuType;
        public String title;
        boolean connect;
        public EnterpriseScene(DataManager.MENU_TYPE menuType, String title, boolean connect) {
            this.menuType = menuType;
            this.title = title;
            this.connect = connect;
        }
    }

    // ボード・画像メニュー用の共通アダプタ
    class BaseBoardAdapter extends BaseAdapter
    {
        public BaseBoardAdapter() {
        }

        @Override
        public int getCount() {
            if(isBoard)
            {
                if(mBoardList == null) return 0;
                return mBoardList.size();
            }
            if(mImageMenuList == null) return 0;
            return mImageMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            if(isBoard)
            {
                if(mBoardList == null) return null;
                return mCategoryAdapterOrder.get(position);
            }
            if(mImageMenuList == null) return null;
            return mCategoryAdapterOrder.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }


    // ボード一覧を表示するアダプタ
    class BoardAdapter extends BaseBoardAdapter
    {
        public BoardAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(isBoard)
            {
                if(mBoardList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_board, parent, false);
                ViewGroup vg = (ViewGroup)convertView;
                TextView tvTitle = (TextView)vg.getChildAt(0);
                TextView tvDate = (TextView)vg.getChildAt(1);

                tvTitle.setText(mBoardList.get(position).getTitle());
                tvDate.setText(mBoardList.get(position).getDate());
            }
            else
            {
                if(mImageMenuList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_image, parent, false);
                ViewGroup vg = (ViewGroup)convertView;
                TextView tvTitle = (TextView)vg.getChildAt(1);

                tvTitle.setText(mImageMenuList.get(position).get("single_title"));
            }
            return convertView;
        }
    }

    // ボード内容・画像メニューを表示するアダプタ
    class BoardContentAdapter extends BaseBoardAdapter
    {
        public BoardContentAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(isBoard)
            {
                if(mBoardList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_board, parent, false);
                ViewGroup vg = (ViewGroup)convertView;
                TextView tvTitle = (TextView)vg.getChildAt(0);
                TextView tvDate = (TextView)vg.getChildAt(1);
                tvTitle.setText(mBoardList.get(position).getTitle());
                tvDate.setText(mBoardList.get(position).getDate());
                tvTitle.setTag(mBoardList.get(position).getContent());

                // Intentで指定された記事を自動で開く
                Intent intent = getIntent();
                String idx = intent.getStringExtra("idx");
                if (idx != null && idx.equals("" + mBoardList.get(position).getIdx())) {
                    mListViewBoard.getOnItemClickListener().onItemClick(null, convertView, position, 0);
                    intent.removeExtra("idx");
                }
            }
            else
            {
                if(mImageMenuList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_image, parent, false);
                TextView tvTitle = (TextView)convertView.findViewById(R.id.tvImageMenuTitle); //タイトル表示のテキスト
                ImageView ivImg = (ImageView)convertView.findViewById(R.id.ivImageMenuImg);

                HashMap<String, String> dataMap = mImageMenuList.get(position);
                tvTitle.setText(dataMap.get("single_title"));
                ImageLoader imgLoader = new ImageLoader( getApplicationContext() );
                imgLoader.DisplayImage(dataMap.get("single_img"), 0, ivImg);
            }
            return convertView;
        }
    }

    // カテゴリリストのアダプタ
    private class CategotyAdapter extends BaseAdapter
    {
        public CategotyAdapter() {
        }

        @Override
        public int getCount() {
            if(mCategoryAdapterOrder==null) return 0;
            return mCategoryAdapterOrder.size();
        }

        @Override
        public Object getItem(int position) {
            if(mCategoryAdapterOrder==null)return null;
            return mCategoryAdapterOrder.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = mInflater.inflate(R.layout.category_list_content, parent, false);
            TextView tvTitle = (TextView)convertView.findViewById(R.id.txt_category_list_name);
            convertView.setTag(mCategoryAdapterOrder.get(position));
            tvTitle.setText(mCategoryAdapterList.get(((String)convertView.getTag())));
            return convertView;
        }

    }

}
