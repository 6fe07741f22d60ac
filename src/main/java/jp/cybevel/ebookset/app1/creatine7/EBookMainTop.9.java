package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.concurrent.ExecutionException;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;
import jp.cybevel.ebookset.cloud.task.ImageMenuListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {
	private ListView mListViewCategory;
	private CategotyAdapter mCategoryAdapter;
	private ListView mListViewBoard;
	private BaseBoardAdapter mBoardAdapter;
	private ImageButton mImgBtnPageLeft;
	private ImageButton mImgBtnPageRight;
	private Bitmap mMovieBitmap;
	private boolean isBoard = true;

	/**
	 * LIBRARY 	: all Book
	 * MYLIB 	: MyLibrary select option
	 * CATEGORY	: search by category
	 * SEARCH	: search by keyword
	 */
	private enum LAYOUT_TYPE{TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK}

	private LayoutInflater mInflater;
	private HashMap<String, String> mCategoryAdapterList;
	private ArrayList<String> mCategoryAdapterOrder;

	private int mViewMode = 100;
	private int mCurMoviePage;
	private int mMovieTotalPage;

	private String mCategoryId = null;

	String mCateState;
	private LinearLayout mLinCateAll;

	private View mBtnBoardBack;
	
	TextView mTxtMainTitle;
	TextView mTxtCateTitle;


	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	private LinearLayout mLinearLayLibraryMovie;

	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPageDown;

	RelativeLayout mLayBoardBottom;
	RelativeLayout mLayBoardHeader;

	public static String paramData;
	public static String newStampUserId;

	private String previewTitle;
	private Handler mImageMenuHandler;

	public void showAlertDialog(int resId)
	{
		// Shows a message with a single button that only closes the dialog; setCancelable(false)
		// means back or an outside touch cannot dismiss it, so the user must press that button.
		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(resId)
			.setNegativeButton(R.string.yes, null)
			.show();
	}
	
	private void processCategoryBack()
	{
		// mCateState is either the marker "category_depth1", the marker "category_depth2", or a
		// parent category index, so going back depends on which of the three it holds; a null
		// value throws here.
		if (mCateState.equals("category_depth1")) 
		{
			// Backing out of the top category level returns to the library, restoring whichever
			// view mode was active: the list layout for 101 and the cover layout otherwise.
			setLayout(LAYOUT_TYPE.LIBRARY);
			mTxtMainTitle.setText("");

			mLinearLayLibrary.setVisibility(View.GONE);
			mLinearLayLibraryList.setVisibility(View.GONE);
			if(mViewMode == 101) {
				mLinearLayLibraryList.setVisibility(View.VISIBLE);
				// The list layout has no left and right paging, so those buttons stay hidden in
				// mode 101.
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
			// Here mCateState holds the parent index that processCategory(String) stored, so this
			// shows the parent's children again.
			processCategory(mCateState);
		}
		
	}

	private void processCategory()
	{
		mTxtCateTitle.setText(R.string.title_cate);
		mLinCateAll.setVisibility(View.VISIBLE);
		mCateState = "category_depth1";
		mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept1();
		mCategoryAdapterOrder = EBookData.getIns().getCategoryOderList1();

		if(mListViewCategory.getAdapter() == null)
			mListViewCategory.setAdapter(mCategoryAdapter);
		mCategoryAdapter.notifyDataSetChanged();
	}
	private void processCategory(String p_idx)
	{
		// The depth value is stored as a string and parsed here; an unknown p_idx gives a null map
		// and a NullPointerException, and a non-numeric depth throws NumberFormatException.
		int depth = Integer.parseInt(EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.depth.toString()));
		
		// Children of a first-level category sit at depth 2, and backing out of them must return
		// to the top list, so the marker is stored rather than a parent index.
		if(depth + 1 == 2)
		{
			mCateState = "category_depth2";
		}
		else
		{
			mCateState = EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.parent_idx.toString());
		}

		// The adapter map is replaced before the adapter is notified, so the category list always
		// shows the level just chosen.
		mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept(depth + 1, p_idx);

		if(mCategoryAdapterList == null || mCategoryAdapterList.size() <= 0)
		{
			// no sub categories: load the books of this category
			BookListTask task = new BookListTask(EBookMainTop.this, mHandler);
			task.execute("category", p_idx);

			// Remembered so later steps know which category the book list was loaded for.
			mCategoryId = p_idx;

			if (EBookDataViewer.isLargeScreen()) {
				mTxtMainTitle.setText(EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.name.toString()));		
			}
		}
		else
		{
			// The "all" entry belongs only on the top level, so it is hidden once a sub level is
			// shown.
			mLinCateAll.setVisibility(View.GONE);

			mTxtCateTitle.setText(EBookData.getIns().getCategoryList().get(p_idx).get(EBookData.CategoryElement.name.toString()));

			mCategoryAdapterOrder = EBookData.getIns().getCategoryOrderList(depth + 1, p_idx);


            // The adapter is attached once; later calls only refresh it.
            if(mListViewCategory.getAdapter() == null) {
                mListViewCategory.setAdapter(mCategoryAdapter);
            }
            mCategoryAdapter.notifyDataSetChanged();
		}
		
		
	}

	private void processMovieList()
	{
		// 5 movies per page
		mMovieTotalPage = (int) Math.ceil( (double) EBookData.getIns().getMovieList().size() / 5);
	}
	private void checkMovieList()
	{
		// Middle pages show both buttons. Page 1 shows only "down" when more pages exist, and a
		// single page shows neither. The last page shows only "up". With 0 pages none of these
		// cases match and the buttons keep their previous state.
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
		// Out-of-range pages are ignored, so with 0 total pages nothing is drawn, even for page 1.
		if(page < 1 || page > mMovieTotalPage)
		{
			return;
		}

		// All three library layouts are hidden first, and only the movie layout is shown again at
		// the end.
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

		// Movie paging uses the up and down buttons, so the left and right ones are hidden.
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		mCurMoviePage = page;

		// Must run after mCurMoviePage is set, because the button state depends on the new page.
		checkMovieList();
		// Relies on a fixed layout: a ScrollView whose single child holds at least 5 row layouts,
		// each row's first child holding the cover image and an info layout with title and date.
		ScrollView scroll = (ScrollView)mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout layRows = (LinearLayout)scroll.getChildAt(0);
		scroll.scrollTo(0, 0);	
		ArrayList<String> keyList = EBookData.getIns().getMovieIdxList();
		int len = keyList.size();
		// Example: page 3 starts at index 10 and fills the slots for items 10 to 14.
		int startPos = 5*(mCurMoviePage-1);
		for(int i=0; i< 5; i++)
		{
			LinearLayout layRow1 = (LinearLayout)layRows.getChildAt(i);

			LinearLayout lay1 = (LinearLayout)layRow1.getChildAt(0);

			// Unused slots on the last page become INVISIBLE, not GONE, so the remaining rows keep
			// their positions.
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
					Bitmap movieBit = EBookData.getIns().getMovieThumb(EBookMainTop.this, key);
					if(movieBit != null)
					{
						movie_cover.setImageBitmap(movieBit);
					}
					else
					{
						// Falls back to the shared default bitmap when no thumbnail is available.
						movie_cover.setImageBitmap(mMovieBitmap);
					}
					// The movie key is kept in the tag so mMovieListener can tell which movie was
					// tapped.
					movie_cover.setTag(key);
					movie_cover.setOnClickListener(mMovieListener);

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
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

	private View.OnClickListener mMovieListener;

	public void showMovieList()
	{
		setLayout(LAYOUT_TYPE.MOVIE);
		drawMovieList(1);
	}

	public void checkUptimeMovie() {
		CheckUptimeTask taskNews = new CheckUptimeTask(this, CheckUptimeTask.CheckType.MOVIE, EBookData.getUptimeMovie());
		taskNews.execute("");
	}

	public void checkUptimeBoard(String title, int number) {
		// Switches the board to list mode before loading, so any detail view is hidden.
		setBoardDetail(false);
		((TextView)findViewById(R.id.board_title)).setText(title);

		CheckUptimeTask taskNews = new CheckUptimeTask(this, CheckUptimeTask.CheckType.NEWS.setNumber(number), EBookData.getUptimeNews());
		taskNews.execute("");
	}

	public void imageMenuList(String title) {
		setBoardDetail(false);
		boardTitle = title;
		if (EBookData.IS_BOARD_CONTENT) {
			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}

		mListViewBoard.setAdapter(mBoardAdapter);
		// Marks the board as showing the image menu, so setBoardDetail restores boardTitle rather
		// than keeping the news title.
		isBoard = false;
		((TextView)findViewById(R.id.board_title)).setText(title);
		ImageMenuListTask taskImage = new ImageMenuListTask(this, mImageMenuHandler);
		taskImage.execute(title);
	}

	private View mLinBoardList;
	private View mLinImageDetail;
	private View.OnClickListener mBoardUpListener;

	private View.OnClickListener mBoardDownListener;

	private String boardTitle;
	/**
	 * isText = true shows the text detail with its back button; false shows the list. The image
	 * detail is hidden in both cases.
	 */
	private void setBoardDetail(boolean isText) {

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
	private View mLinBoardDetail;
	private void initBoardBtn() {
		FrameLayout bottom = (FrameLayout)mInflater.inflate(R.layout.list_board_bottom, null, false);
		mLayBoardBottom = (RelativeLayout) bottom.getChildAt(0);
		mLayBoardBottom.getChildAt(0).setOnClickListener(mBoardDownListener);
		mLayBoardHeader = (RelativeLayout)findViewById(R.id.lay_board_top_btn);
		mLayBoardHeader.getChildAt(0).setOnClickListener(mBoardUpListener);
		// The footer must be added before the list's adapter is set on platform versions that
		// require that order.
		mListViewBoard.addFooterView(bottom);
		
	}

	private void checkBoardBtn(){
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);
		// Each paging button appears only when there is a page in its direction; with a single
		// page both stay hidden.
		if(EBookData.getCurBoardPage() < EBookData.getTotalBoardPage())
			mLayBoardBottom.setVisibility(View.VISIBLE);
		if(EBookData.getCurBoardPage() > 1)
			mLayBoardHeader.setVisibility(View.VISIBLE);
	}

	public void showBoard(int type) {

		switch (type) {
		case 1:
			setNewsContent();
			break;
		case 2:
			setNews2Content();
			break;
		default:
			// Only board types 1 and 2 exist; any other value throws.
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
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no ID is stored; callers test for this with
		// isEmpty().
		return pref.getString("stamp_user_id", "");
	}

	public static void setStampUserId(Context context, String stampUserId) {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		pref.edit().putString("stamp_user_id", stampUserId).apply();
	}

	/**
	 * On success the entered ID is saved only after the server accepts it.
	 * needIdChangedToastWhenSuccess marks a manual ID entry: it adds a confirmation toast, and on
	 * an invalid ID it skips reopening the start dialog, because the input dialog is what the user
	 * is already working with.
	 */
	private void runJsonEnterpriseTaskStampCoupon(final DataManager.MENU_TYPE menuType, final boolean needIdChangedToastWhenSuccess) {
		new JsonEnterpriseTask(EBookMainTop.this, menuType, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					// Saves the static newStampUserId, which callers must set before starting this
					// task.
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
			// These access menus need the network and stop early with an alert when it is
			// unavailable.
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
			// With no stored ID the start dialog opens instead; the menu is shown only after an ID
			// is created or entered.
			if (getStampUserId(EBookMainTop.this).isEmpty()) {
				showDialogNoStampUserId(menuType);
				return;
			}

			// Copies the stored ID into newStampUserId so the success path saves the same value
			// again.
			newStampUserId = getStampUserId(EBookMainTop.this);
			runJsonEnterpriseTaskStampCoupon(menuType, false);
			return;
		}

		switch (menuType) {
		case stamp_coupon_detail:
			// Sends the static paramData, which must be set before this menu is requested.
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
			// These menus pass the stored update time to EnterpriseTask.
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
				// Only point_my_point and stamp_coupon have button text; any other menu type
				// needing a stamp ID throws here.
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
							// The created ID is saved through runJsonEnterpriseTaskStampCoupon,
							// which reads newStampUserId; this relies on the create task filling
							// it.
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
		// Only digits can be typed; the field is trimmed when OK is pressed.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		EBookUtil.showSoftKeyboard(editText);

		DialogInterface.OnClickListener onClickLogin = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				newStampUserId = editText.getText().toString().trim();

				// Entering the ID that is already stored sends no request.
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
		// Must follow show(), because getButton returns the button only after the dialog is
		// created.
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
			// get() blocks the calling thread until the task finishes; if the call is interrupted
			// or fails, the method returns false.
			Boolean flag =  task.execute(uptime).get();
			// Unboxing throws if the task returns null.
			isSuccess = flag;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public void showEnterprise(final DataManager.MENU_TYPE menuType) {
		// Marks the scene list as successful before drawing, whichever menu type is passed.
		ENTERPRISE_SCENE_LIST.applySuccess();
		
		// A null menuType skips the content setup and goes directly to drawEnterprise.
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

	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;
}
