package jp.cybevel.ebookset.app1.creatine7;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;

public class EBookMainTop extends EBookBaseFragmentActivity
		implements EBookMenuInterface {

	private ScrollView layEnterScv;
	private LinearLayout layWebview;
	private RelativeLayout layTopLogo;

	private LayoutInflater mInflater;

	private boolean isBoard = true;
    private ImageView mImageViewLogo;

	private View mBtnBottomHome;
	private View mBtnBottomCompanyInfo;
	private View mBtnBottomLib;
	private View mBtnBottomMyBook;
	private View mBtnBottomMenu;

	FooterMenuData footerMenuData1;
	FooterMenuData footerMenuData2;
	FooterMenuData footerMenuData3;
	FooterMenuData footerMenuData4;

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

	TextView mTxtMainTitle;

	private LinearLayout mLaySubTop;
	private LinearLayout mLaySubBottom;
	private TextView mTxtEnterTitle;
	TextView mTxtCateTitle;
	TextView mTxtMyLibTitle;

	private View mRelMyLibTopMenuEdit;
	private View mRelMyLibTopMenu;
	private View mRelLibTopMenu;

	private Button mBtnCategory;
	private ImageButton mImgBtnDisplay;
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

	private EditText mEditPageSearch;

	private ImageView imgMenu1;
	private ImageView imgMenu2;
	private ImageView imgMenu3;
	private ImageView imgMenu4;
	private ImageView imgMenu5;

	private BaseBoardAdapter mBoardAdapter;
	private ArrayList<BoardData> mBoardList;

	private ImageView btnBussiness;
	private ImageView btnQuestion;
	private ImageView btnCategory;
	private ImageView btnNews;
	private ImageView btnMail;
	private ImageView btnOverView;
	private ImageView btnOkaBussiness;
	private ImageView btnOkaLineUp;
	private ImageView btnOkaQuestion;
	private ImageView btnOkaNews;
	private ImageView btnOkaCustomer;
	private ImageView btnOkaHomepage;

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


	private HashMap<String,Object> mapThemeColor;

	private View.OnClickListener mListener;
	private View.OnClickListener mListenerSnd ;
	AdapterView.OnItemClickListener mCategoryItemListener;

	private ArrayList<HashMap<String, String>> mImageMenuList;

	/**
	 * Finds every view, attaches the shared click listeners and applies the theme. mListener,
	 * mListenerSnd and mCategoryItemListener must already be assigned before this runs, because
	 * they are handed to the views here and are not re-attached later.
	 */
	private void initView(){
		layEnterScv=(ScrollView)findViewById(R.id.layEnterScv);
		layWebview=(LinearLayout)findViewById(R.id.layWebview);
        layTopLogo=(RelativeLayout)findViewById(R.id.layTopLogo);
        mImageViewLogo=(ImageView)findViewById(R.id.imageViewLogo);

		mapThemeColor=new HashMap<String, Object>();

		ArrayList<HashMap<String, String>> footerList = null;
		// The footer definitions come from the static EBookEnterpr.footerList, not from the
		// intent; the intent only gates whether the list is read.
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

		// When the footer list is present it must hold at least four entries, or get(0)..get(3)
		// throws. When it is absent, imgMenu1-5 and tvMenu1-4 stay null, and the "white" theme
		// below dereferences them.
		if (footerList != null) {
			footerMenuData1 = getFooterMenu(footerList.get(0));
			footerMenuData2 = getFooterMenu(footerList.get(1));
			footerMenuData3 = getFooterMenu(footerList.get(2));
			footerMenuData4 = getFooterMenu(footerList.get(3));

			// The tag is read back by the touch listener, so each footer view must carry its
			// FooterMenuData before any touch arrives.
			mBtnBottomHome.setTag(footerMenuData1);
			mBtnBottomCompanyInfo.setTag(footerMenuData2);
			mBtnBottomLib.setTag(footerMenuData3);
			mBtnBottomMyBook.setTag(footerMenuData4);

			// swap the footer icon while the button is pressed
			View.OnTouchListener listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Each footer view must be a ViewGroup whose first child is the icon
					// ImageView.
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
					// Returning false leaves the event unconsumed, so the click listener on the
					// same view still fires.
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
		// Decoded once here and kept for the lifetime of the activity.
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

		initBoardBtn();

		// 掲示板コンテンツ用アダプタ
		if (EBookData.IS_BOARD_CONTENT) {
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
						// isBoard selects between the text board detail and the single-image menu
						// detail, which use different data sources: mBoardList here and
						// mImageMenuList in the else branch.
						if (isBoard) {
							LinearLayout linParent = (LinearLayout) view;
							// The row layout must be a LinearLayout whose first two children are
							// the title and date TextViews. The title's tag carries the full body
							// text.
							TextView txt = (TextView) linParent.getChildAt(0);
							TextView date = (TextView) linParent.getChildAt(1);

							mTxtBoardTitle.setText(txt.getText());
							mTxtBoardDate.setText(date.getText());

							// plain text unless the content is HTML
							String mark = EBookUtil.getHtmlText((String) txt.getTag());
							// A null result means the body is not HTML, so it is shown as plain
							// text and the scroll position is reset to the top. HTML bodies get
							// link handling instead.
							if (mark == null) {

								mTxtBoardContent.setText((String) txt.getTag());
								mSvBoardContent.scrollTo(0, 0);
							} else {

								mTxtBoardContent.setText(Html.fromHtml(mark));
								mTxtBoardContent.setMovementMethod(LinkMovementMethod.getInstance());
							}

							// The same mTxtBoardContent view is detached and re-added first, so
							// that images from a previously opened item are cleared and the text
							// always stays above the new images.
							layBoardContent.removeAllViews();
							layBoardContent.addView(mTxtBoardContent);

							// ボーダデータをdynamic　で追加
							for (int i = 0; i < mBoardList.get(position)
									.getImage().size(); i++) {
								ImageView img = new ImageView(layBoardContent.getContext());

								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								// Margins are in raw pixels, not dp.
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
                                // getImageUrl() is matched to getImage() by index. If it is
                                // shorter, the extra images get no click action.
                                if(connectlist.size()>i) {
                                    String link = connectlist.get(i);

                                    if (!link.isEmpty()) {
                                        String[] strl = link.split("://");

                                        // The link is skipped when there is no "://" or nothing
                                        // follows it.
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

							setBoardDetail(true);

						} else {
							// The image detail replaces both the list and the board detail. The
							// back button is made visible so that it can return to the list.
							mLinBoardDetail.setVisibility(View.GONE);
							mLinImageDetail.setVisibility(View.VISIBLE);
							mLinBoardList.setVisibility(View.GONE);
							mBtnBoardBack.setVisibility(View.VISIBLE);

							HashMap<String, String> map = mImageMenuList
									.get(position);
							// The map keys "single_data", "single_img" and "single_title" must be
							// present, or null is shown.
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

			mTxtMainTitle.setVisibility(View.VISIBLE);
			// The title is visible but empty on large screens; callers are expected to set its
			// text later.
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
		// This is the default title color. Every named theme below except "base" overrides it.
		movie_title.setTextColor(Color.parseColor("#FF9C5007"));

		// A null theme skips all theme styling, including the drawable swaps further down.
		if (EBookEnterpr.themeColor != null) {

			switch (EBookEnterpr.themeColor) {

				case "skyblue":
					backed.setBackgroundColor(Color.parseColor("#47C4F0"));
					headered_lineup.setBackgroundColor(Color.parseColor("#47C4F0"));
					mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#47C4F0"));
					mybook_top.setBackgroundColor(Color.parseColor("#47C4F0"));
                    movie_top.setBackgroundColor(Color.parseColor("#47C4F0"));
					// mapThemeColor "color" holds the theme's accent, a darker shade that matches
					// the selected Home footer background. Only the Home button is highlighted;
					// the other footer buttons are cleared to transparent.
					mapThemeColor.put("color","#3BC2E6");
					headered.setBackgroundColor(Color.parseColor("#47C4F0"));
                    headered_search.setBackgroundColor(Color.parseColor("#47C4F0"));
					// backed is assigned twice in each theme. The later assignment is the one that
					// shows.
					backed.setBackgroundColor(Color.parseColor("#47C4F0"));
					board_top.setBackgroundColor(Color.parseColor("#47C4F0"));
					layEnterprTop.setBackgroundColor(Color.parseColor("#47C4F0"));
					mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
					board_title.setTextColor(Color.WHITE);
					movie_title.setTextColor(Color.WHITE);
					mBtnBottomHome.setBackgroundColor(Color.parseColor("#3BC2E6"));
					mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
					// This overrides the theme color given to mBtnBottomMyBook earlier in the same
					// case. The same order applies in every theme case.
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
                    // Image themes use 9-patch style drawables instead of flat colors. Headers
                    // take the "top" variant, and the later call makes backed use "top" as well.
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
				// On the white theme, text and footer icons switch to black so they stay readable.
				// This needs the footer views assigned above, which means footerList must not be
				// null.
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

				// "base" sets only the footer and bottom bar. Other views keep their layout
				// defaults, and the button drawables below are left as they are.
				case "base":
					mapThemeColor.put("color","#ffba6711");
					mBtnBottomHome.setBackgroundColor(Color.parseColor("#ffba6711"));
					mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
					mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
					backed.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
					break;

				// An unknown theme name changes no colors here, but because it is not "base" it
				// still receives the "_other" button drawables below.
				default:
					break;
			}

			// Button images come in two sets: "_black" for the light white theme and "_other" for
			// every other non-base theme.
			if(!EBookEnterpr.themeColor.equals("base")){
				if(EBookEnterpr.themeColor.equals("white")){

                    // library page top change
                    StateListDrawable catelistdraw = new StateListDrawable();
                    // A StateListDrawable uses the first state that matches, so pressed and
                    // focused must be added before the empty catch-all state. Otherwise the normal
                    // image would always be shown.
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
                    // The display toggle shows the grid icon while selected and the list icon
                    // otherwise.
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

                    // Titles turn black on the white header; the "_other" branch turns them white.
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

                    mTxtCateTitle.setTextColor(Color.WHITE);
                    mTxtMainTitle.setTextColor(Color.WHITE);
                    mTxtMyLibTitle.setTextColor(Color.WHITE);

					((TextView) findViewById(R.id.txt_lib_line_title))
							.setTextColor(Color.WHITE);
				}
			}
		}
	}

}
