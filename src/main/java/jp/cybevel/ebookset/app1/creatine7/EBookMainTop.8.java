package jp.cybevel.ebookset.app1.creatine7;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.BookListElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {
	private enum LIB_TYPE{ LIB_DEFAULT,LIB_LIGHT,LIB_MY }
	
	private LinearLayout mLinearLayLibrary=null;

	private LinearLayout mLinearLayLibraryList=null;
	// 100: grid view, 101: list view, otherwise movie view
	private int mViewMode = 100;
	private boolean mIsLibList = false;

	private EBookMenuDialog mMenuDialog;
	
	private LIB_TYPE mLibType=LIB_TYPE.LIB_DEFAULT;
	private String mLibMode;
	
	private int mTotalPageList = 1;
	private int mTotalPageListLight = 1;
	private int mCurPageList = 1;
	
	private int mTotalPage = 1;
	private int mTotalPageLight = 1;
	private int mCurPage = 1;
	
	private LinearLayout mLinLayEnterContent=null;
	private Bitmap mMovieBitmap=null;
	
	ArrayList<ImageView> mCheckList = null;
	private View.OnClickListener mListListener;
	
	private ImageButton mImgBtnPageDown = null;
	private ImageButton mImgBtnPageUp = null;
	private ImageButton mImgBtnPageLeft = null;
	private ImageButton mImgBtnPageRight = null;
	
	/**
	 * menu execute
	 */
	@Override
	public void openMenuDialog() {
		closeMenuDialog();
   		if ( mMenuDialog == null ) {
   			mMenuDialog = new EBookMenuDialog(EBookMainTop.this, false );
   		}
   		mMenuDialog.show();
   		mMenuDialog.showMenu(false);
	}
	
	private SharedPreferences pref;
	private  boolean guide;
	/**
	 * menu execute
	 */
	private void checkShowMenu() {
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
		EBookUtil.LogI("EBookMainTop","onDestroy()");
		EBookCommonData.setCurMenuInterface(null);
		EBookCommonData.setEBookMain(null);
		// Which cover set is released depends on the last view drawn, so mViewMode has to reflect
		// what is actually on screen at this point.
		if ( mViewMode == 101 ) {
			recycleListCover();
		}
		else if ( mViewMode == 100 ) {
			recycleCover();
		}
		else {
			recycleMovie();
		}
		if ( EBookData.getIns() != null ){
			EBookData.getIns().clearAllData();
			EBookData.setInsNull();
		}
		
		clearEnterprise();
		EnterpriseUtil.recycleImgChild(mLinLayEnterContent);
		
		// mCheckList and mMovieBitmap are dereferenced without a null check, so both must have
		// been set before the activity is destroyed.
		mCheckList.clear();
		mCheckList.trimToSize();
		mCheckList=null;
		EPubDBManager.destroy();
		EBookDBManager.destroy();
		
		mMovieBitmap.recycle();
		
		// DataManager is closed after the database managers and before super.onDestroy, once the
		// per-screen data has been cleared.
		DataManager.closeIns();
		super.onDestroy();
	}
	
	
	private void setListListener(View v,String cmd) {
		v.setTag(cmd);
		v.setOnClickListener(mListListener);
	}
	
	
	/**
	 * set grid book list
	 * @param curPage
	 */
	private void drawLibGrid(int curPage) {
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);
		// The old covers are released using the previous mViewMode, so this has to run before
		// mViewMode is set to 100 below.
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
		// Secret mode switches to a separate code table, and every index on this page refers to
		// that table.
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
		// The page size is rows squared, not rows times columns, so the grid is taken to be
		// square; a row holding more children than rowCount would overlap the next row's indices.
		numShow =  rowCount * rowCount;
		// Pages are rounded up: with a 3x3 grid (9 cells per page) and 20 books, 20/9 = 2.2 gives
		// 3 pages. An empty list gives 0, which the next check lifts to 1 so a blank first page is
		// still shown.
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
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;
		mCurPage = curPage;
		// checkPage runs after mCurPage and mTotalPage are updated, so the paging buttons are set
		// from the new values.
		checkPage();
	
		index = ( mCurPage - 1 ) * numShow;
		ArrayList<String> newCode = EBookData.getIns().getNewExcCodeTable();
		for (int row = 0; row < rowCount; row++) {
			LinearLayout lineTr = (LinearLayout) mLinearLayLibrary.getChildAt(row);
			colCount = lineTr.getChildCount();
			for (int col = 0; col < colCount; col++) {
				// Index of this cell in the whole code list: rows before it times rowCount, plus
				// the column, plus the offset of the current page. On page 2 of a 3x3 grid, cell
				// (1,2) gives 1*3+2+9 = 14.
				int curIndex = row * rowCount + col + index;
				LinearLayout linTd = (LinearLayout)lineTr.getChildAt(col);
				TextView txtTitle = (TextView)linTd.getChildAt(0);
				FrameLayout frameLayout = (FrameLayout)linTd.getChildAt(1);
				ImageView imgV = (ImageView)frameLayout.getChildAt(0);
				
				//----- 本棚に表紙イメージを設定します。
				EBookUtil.LogI("EBookMainTop","drawGrid " + row + " "+ col);
				// Cells past the end of the list are hidden rather than removed, which keeps the
				// grid layout stable on the last page.
				if ( curIndex < listSize ) {
					code = null;
					bookData = null;
					// A failure on one cell hides only that cell, so one bad entry does not stop
					// the rest of the page from drawing.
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
						EBookUtil.LogE("EBookMainTop","ERROR set image drawGrid " + row + " "+ col);
						imgV.setVisibility(View.INVISIBLE);
						txtTitle.setVisibility(View.INVISIBLE);
					}
					
					// bookData stays null when the lookup above fails, and the empty catch then
					// skips the badge. Each badge has its own try so one missing field does not
					// hide the others.
					try {
						String downTime = bookData.get(BookListElement.updowntime.toString());
						if ( downTime != null ) {
							EBookUtil.LogI("EBookMainTop","downTime " + downTime + " code " + code);
							// The update badge appears when the download time and the upload file
							// time differ. The "!@update" tag replaces the book code that
							// setListListener put on the view, so a click can tell this case
							// apart.
							if ( !downTime.equals(bookData.get(BookListElement.upfiletime.toString())) ) {
								// Frame children are read by position: 0 cover, 2 update badge, 3
								// new badge, 4 downloaded badge. The layout must keep this order.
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
							// A book marked new shows the new badge only if its code is not in the
							// exception table from getNewExcCodeTable.
							if ( ! newCode.contains(code) ) {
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
		// Same ceiling paging as the normal grid, counted separately in mTotalPageLight; mCurPage
		// is shared between the two grids.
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
						// Unlike the normal grid, the light grid removes the title with GONE
						// instead of leaving its space.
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
		// processPageList has to run first, because it computes the mTotalPageList used to clamp
		// curPage.
		processPageList();
		// Out-of-range pages are clamped to 1 through mTotalPageList, with both checks applied in
		// turn.
		if ( curPage > mTotalPageList ) {
			curPage = mTotalPageList;
		}
		if ( curPage < 1 ) {
			curPage = 1;
		}
		mCurPageList = curPage;
		// checkPageList is called before and after the mode switch; the second call runs once
		// mViewMode is 101.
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
		checkPageList();
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);
		ScrollView sclSC = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout linrTbl = (LinearLayout) sclSC.getChildAt(0);
			
		HashMap<String,String>bookData = null;
		ArrayList<String> bkListCode  = null;
		String code;
		int start = 0;
		// The list view shows a fixed 5 rows per page, matching the 5 used to compute start below:
		// page 3 starts at (3-1)*5 = 10.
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
		
		// Scroll back to the top so a new page is not shown partway down the previous scroll
		// position.
		sclSC.fullScroll(ScrollView.FOCUS_UP);
		start = (mCurPageList - 1) * 5;
		ArrayList<String> newCode = EBookData.getIns().getNewExcCodeTable();
		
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
				
				// The lookup sits outside the try blocks, so a code missing from the book list
				// fails at the text setters below.
				code = bkListCode.get(d);
				bookData = EBookData.getIns().getBookList().get(code);
				
				try {
					imgV.setImageBitmap(EBookData.getIns().getCoverImage(this,code));
					
					setListListener(imgV,code);
					
					String downTime = bookData.get(BookListElement.updowntime.toString());
					if ( downTime != null ) {
						EBookUtil.LogI("EBookMainTop","downTime " + downTime + " code " + code);
						if ( !downTime.equals(bookData.get(BookListElement.upfiletime.toString())) ) {
							// In list rows the badges sit one position lower than in the grid: 1
							// update, 2 new, 3 downloaded.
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
				// INVISIBLE keeps the empty row's height, so the table size stays the same on a
				// short last page.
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
		// The light list uses its own total, mTotalPageListLight, but shares mCurPageList with the
		// normal list.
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
				
				// The light list sets no new badge, only the update and downloaded badges.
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
}
