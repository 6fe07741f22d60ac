package jp.cybevel.ebookset.app1.creatine7;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.BoardListTask;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface{
	private ImageButton mImgBtnDisplay;				// リスト・グリッド切替
	// TOP画面のボタン
	private ImageView btnNews, btnMail, btnCategory, btnQuestion;
	private ImageView btnOkaNews, btnOkaHomepage, btnOkaLineUp, btnOkaCustomer;
	private LinearLayout layOka, layYasu;
	private BaseBoardAdapter mBoardAdapter;
	private ArrayList<BoardData> mBoardList;
	private EditText mEditPageSearch;
	private ArrayList<HashMap<String, String>> mImageMenuList;
	private int mViewMode = 100;
	private String mSearchText = "";

	private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;	// 画面表示モード
	private int mCurPageList = 1;
	private int mCurPage = 1;								// 進行中ページ
	private int mCurPageMyBook = 1;
 	private enum LAYOUT_TYPE {
 		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
	}
	// MyBook
	private View.OnClickListener mMyLibListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			ImageView img = (ImageView) v.getTag();
			if (mLayoutMode == LAYOUT_TYPE.MYLIB) {
				EBookDataViewer.setIsOffline(false); // オフライン表示を解除
				// The book code is held in the tag of the parent of the check image, while the
				// clicked view's own tag holds the check image itself.
				final String curCode = (String) ((ViewGroup)img.getParent()).getTag();
				// The update placeholder code stands for a shelf slot with no real book, so only a
				// toast is shown and no viewer is opened.
				if (UPDATE_CODE.equals(curCode)) {
					showToast(R.string.msg_update_down);
					return;
				}
				String libName;
				// Shelf numbers below 10 get a leading zero, so the prefix is always at least two
				// digits: shelf 3 with name "X" gives "03X", shelf 12 gives "12X".
				if (mCurPageMyBook > 9) {
					libName = "" + mCurPageMyBook + mMyLibName;
				} else {
					libName = "0" + mCurPageMyBook + mMyLibName;
				}
				EBookUtil.LogI("EBookMainTop", " code :  " + curCode);
				// The order of checks matters: imported EPUB first, then PDF, then MS, then full
				// download, and only then the online paths. A book that passes more than one check
				// opens in the first viewer that matches.
				if (EPubDBManager.getInstance(EBookMainTop.this).isImport(curCode)) {
					startEpubViewer(curCode, libName);
				} else {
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
						
						Intent i = new Intent(EBookMainTop.this, EBookBridge.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("bookcodekey", curCode);
						i.putExtra("libnamekey", libName);
						i.putExtra("libisdownkey", true);
						startActivity(i);
					} else {
						// Every branch from here on needs the server, so with no network the only
						// result is an alert, whatever the book type.
						if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
							showAlertDialog(R.string.msg_no_network);
							
						} else {
							// A code that is on the shelf but missing from the current book list
							// cannot be opened online, because the type and links come from that
							// list.
							if (detailData == null) {
								showAlertDialog(R.string.msg_no_book_login);
								
								
							} else if ("EPUB".equals(detailData.get(EBookData.BookListElement.bookType.toString()))) {
								EPubUtil.LogI("EBookMainTop", "epub type");
								showAlertDialog(R.string.msg_error_downinfo);
								
								
							} else if (detailData.get(EBookData.BookListElement.bookType.toString()).equals("HTML")) {
								// ネットワーク確認
								if (EBookData.getIns().isNetwork(EBookMainTop.this)) {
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
								// A PDF book is never streamed. With a link the user is told to
								// download it first, and with a null or empty link it is treated
								// as bad download info.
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

	/**
	 * The sentinel code marks a book slot that is still updating. Both the shelf and the library
	 * list check for it before opening anything.
	 */
	final String UPDATE_CODE = "!@update";
	// チェックマーク
	ArrayList<ImageView> mCheckList = null;
	// LineUpキー
	private String mLineUpOrder = null;
	// カテゴリーID
	private String mCategoryId = null;
	public boolean ranOnActivityResult = false;

	// メイン画面のボタン
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The footer state is reset on every click, and only the four footer tabs set it
			// again, so any other button leaves footerIndex at -1 and isVeticalMenu at false.
			isVeticalMenu = false;
			footerIndex = -1;
			// menuData is read from the tag of every clicked view, but only the footer cases and
			// btnNews use it. Those views must carry a FooterMenuData tag, or getKey and getTitle
			// fail on null.
			FooterMenuData menuData = (FooterMenuData) v.getTag();
			switch(v.getId()) {
			case R.id.lay_bottom_menu:
				checkShowMenu();
				break;
			case R.id.lay_bottom_home:		// HOME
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
			case R.id.imageButtonConfirm:
				onClickListenerImageButtonConfirm.onClick(v);
				break;
			case R.id.btnBusiness:		// アトリエコラボの家づくり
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
			case R.id.btnNews:
				EBookCommonData.getEBookMain().checkUptimeBoard(menuData.getTitle(), 1);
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

			case R.id.place_back_btn:
				ENTERPRISE_SCENE_LIST.performBack(1);
		        EBookUtil.hideSoftKeyboard(EBookMainTop.this);
				break;
			// 本棚
			case R.id.imgbtn_mybook_act_confirm:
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
				Intent i01 = new Intent(EBookMainTop.this, EBookCaseList.class);
				EBookMainTop.this.startActivityForResult(i01, 1001);
				break;
			case R.id.pageLibMenuBtnDisplay:
				processBtnDisplay();
				break;
			case R.id.pageLibMenuBtnCategory:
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
				break;

			// 次へボタン
			case R.id.btn_right_webview:

				break;

			default:
				
				break;
				}			
		}
	};

	private View.OnClickListener mListenerSnd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// カテゴリーをクリック
			case R.id.linlay_category_all:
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
			// mLineUpOrder is stored so the detail screen can be given the same order that was
			// requested here.
			case R.id.pageLineupBtnDate:	//掲載順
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
				mSearchText = mEditPageSearch.getText().toString().trim();
				// An empty or blank query is ignored. A query that is sent gets the normal search
				// mode prefix, and paging restarts at 1.
				if(mSearchText.length() < 1)
					return;
				mSearchText = EBookDataViewer.SEARCH_MODE_NORMAL + mSearchText;
				new BookListTask(EBookMainTop.this, mHandler).execute("search", mSearchText);
				mCurPage = 1;
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(mEditPageSearch.getWindowToken(), 0);

				break;
				
			case R.id.pageCategoryBtnBack:	//カテゴリー戻る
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
			if (UPDATE_CODE.equals((String) v.getTag())) {
				showToast(R.string.msg_update_down);
				return;
			}
			Intent intent = new Intent(EBookMainTop.this, EBookDetail.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This assumes the tapped code is in the current book list. A code that is missing
			// gives a null map and throws before the detail screen opens.
			intent.putExtra("bookType",
					(String) ((HashMap<String, String>)
				 EBookData.getIns().getBookList().get((String) v.getTag())).get(EBookData.BookListElement.bookType.toString()));
			intent.putExtra("extraBookCode", (String) v.getTag());
			intent.putExtra("extra_lib", mLibMode);

			// View mode 101 is the list display, and it keeps its own page counter. Any other
			// value, including the default 100, sends the grid page instead.
			if (mViewMode == 101) {
				intent.putExtra("pageNum", mCurPageList);
				intent.putExtra("extra_lib_is_list", true);
			}
			else {
				intent.putExtra("pageNum", mCurPage);
				intent.putExtra("extra_lib_is_list", false);
			}

			// mLibMode must be set before a list item can be tapped, because the equals calls here
			// fail on null. Only the extra that matches the current mode is added.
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
	private String mMyLibName;
	/**
	 * LIST_CNT is the number of rows shown on each page of the list view.
	 */
	final int LIST_CNT = 5;
	private boolean mIsMesure = false;

	// カテゴリー検索タイプ
	final String CATEGORY_DEPTH_1 = "category_depth1";
	final String CATEGORY_DEPTH_2 = "category_depth2";
	public View.OnClickListener onClickListenerImageButtonConfirm;
	private int footerIndex = -1;
	private boolean isVeticalMenu = false;

	// カテゴリークリック
	AdapterView.OnItemClickListener mCategoryItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EBookUtil.LogI("EBookMainTop", "on click : " + position);
			processCategory((String) view.getTag());
		}
	};

	// 動画リスト
	private View.OnClickListener mMovieListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "code : " + (String) v.getTag());
			HashMap<String, String> hashMap;
			hashMap = (HashMap<String, String>) EBookData.getIns().getMovieList().get((String) v.getTag());
			String url = hashMap.get(EBookData.MovieElement.url.toString());
			// Movies with no URL do nothing on tap instead of starting a view intent with an empty
			// Uri.
			if (url == null || "".equals(url)) {
				return;
			}

			//ブラウザで開く
	        Intent i = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url));
	        startActivity(i);
		}
	};
	private int mCurMoviePage = 1;
	private int mMovieTotalPage = 1;


	//バナー画像：
	private Handler mImageMenuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 20001 rebuilds the image menu from the enterprise data list. Title, data and
			// image entries are collected in separate lists and then paired by index.
			case 20001:
				setLayout(LAYOUT_TYPE.BOARD);
				int size;
				size = EBookData.getIns().getEnterDataList().size();
				ArrayList<String> title_text = new ArrayList<String>();
				ArrayList<String> data_text = new ArrayList<String>();
				ArrayList<String> img_text = new ArrayList<String>();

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
				// The loop runs over the titles, so the data and image lists need at least as many
				// entries as titles, or get throws IndexOutOfBoundsException. Extra data or image
				// entries are dropped.
				for (int i = 0; i < title_text.size(); i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("single_title", title_text.get(i));
					hm.put("single_img", img_text.get(i));

					hm.put("single_data", data_text.get(i));

					mImageMenuList.add(hm);
				}

				mBoardAdapter.notifyDataSetChanged();
				break;

			case 50009:
				showAlertDialog(R.string.msg_bad_network_board);
				break;
			}
		}
	};

	// BoardList
	private Handler mBoardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 50008 :
				mBoardList = EBookData.getIns().getBoardList();
				checkBoardBtn();
				mBoardAdapter.notifyDataSetChanged();
				break;

			case 50009:
				//取れなかった場合、共通1ページ目に戻す
				mBoardList = EBookData.getIns().getBoardList();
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
	TextView mTxtMainTitle;
	private String mLibMode;
	RelativeLayout mLayBoardHeader;
	RelativeLayout mLayBoardBottom;
	private View.OnClickListener mBoardUpListener = new View.OnClickListener() {
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardUpListener");
			// The previous page is requested only above page 1 and only with a network. The
			// handler updates the list when the task reports back.
			if (EBookData.getCurBoardPage() > 1 && EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() - 1);
			}
		}
	};

	private View.OnClickListener mBoardDownListener = new View.OnClickListener() {
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardDownListener");
			// The next page is requested only while the current page is below the total. After a
			// failure the state is 0 of 1, so this request goes to page 1.
			if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()  && EBookData.getIns().isNetwork(EBookMainTop.this)) {
					 new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() + 1);
			}
		}
	};

	/**
	 * The scene list is built while the fields are initialised and is given the activity before
	 * onCreate has run, so its constructor must not touch any views.
	 */
	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST = new EnterpriseSceneList(this);
	private boolean mustInsideWebview = false;

}
