/*
 * Keeps the app's shared in-memory catalogue (book records, category tree, movie list, board
 * entries and footer menu) in one lazily created instance, and keeps a per-item cache under the
 * app's private files directory in step with the server. Records are string maps keyed by the
 * element enum names and stored by book code or movie idx, while separate ordered code lists
 * decide the order items are walked. The processMovie and processCache methods compare a small
 * marker file stored beside each item with the server's value, and re-download images, main data
 * and contents files only when the marker is missing or differs. The other process methods
 * reconcile the local database with the book list already loaded, so they must run after it is
 * filled. clearAllData and initBookList reset state between loads.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookData {
	/**
	 * Log tag passed to every EBookUtil logging call in this class.
	 */
	final String TAG="EBookData";
	
	/**
	 * Shared instance. getIns() creates it on first use and setInsNull() drops it so the next
	 * getIns() builds a fresh one.
	 */
	private static EBookData mIns = null;

	/**
	 * Static, so these values survive setInsNull() and carry over to a rebuilt instance.
	 */
	private static String mUptimeNews = null;
	private static String mUptimeMovie = null;

	/**
	 * Set by init() from the SDK level, so each newly initialised instance writes it again.
	 */
	private static boolean mIsLowerDevice;
	/**
	 * Process-wide flag, written only by setDialogStart() and read only by isDialogStart() in this
	 * class.
	 */
	private static boolean mIsGlobalDialogStart = false;

	public static boolean IS_BOARD_CONTENT = true;

	public static final String ID_EXC = "sample";
	public static final String ACT_ID_LIB="Library";
	public static final String ACT_ID_MYBOOK="MyBooks";
	public static final int ACT_IDX_LIB=0;
	public static final int ACT_IDX_MYBOOK=1;
	
	
	//common name
	public static final String DIR_IMG="image";
	/**
	 * Cover images live at filesDir/<code>/cover/cover.jpg. Both getCoverImage overloads and the
	 * cache builders build that same path.
	 */
	public static final String DIR_COVER="cover";
	public static final String FILE_COVER="cover.jpg";
	public static final String FILE_TITLE="title.txt";
	/**
	 * Holds the decimal ordinal of an EBookTask.VIEWER_MODE constant. processCache writes it for
	 * books whose type is not EPUB.
	 */
	public static final String FILE_VIEWER_MODE="viewmode.txt";
	/**
	 * Thumbnail image and its marker live directly in filesDir/<movieIdx>. The marker text is the
	 * last path part of the thumb URL, slash included.
	 */
	public static final String FILE_THUMB_IMG="thumb.jpg";
	public static final String FILE_THUMB_INFO="thumb.txt";
	public static final String DIR_SLIDE="slide";
	public static final String DIR_AUDIO="mp3";
	public static final String FILE_DBL="double";
	
	/**
	 * Per-book marker holding the server uptime last cached. processCache compares it with the
	 * record's uptime to decide whether to refetch.
	 */
	public static final String FILE_UPTIME="uptime.txt";
	/**
	 * JPEG quality passed to Bitmap.compress. The scale runs 0 to 100, so re-encoded covers and
	 * thumbnails use the top value.
	 */
	public static final int DOWN_QUAL = 100;

	/**
	 * Only ever grows; see setCategoryDepth().
	 */
	private int mCategoryDepth = 0;

	/**
	 * Plain int result codes grouped by feature. None of them is read inside this class.
	 */
	public static final int MSG_GET_BOOKLIST_SUCESS                 = 10001;
	public static final int MSG_GET_BOOKLIST_LIGHT__SUCESS			= 10002;

	public static final int MSG_GET_BOOKLIST_FAIL                   = 10003;
	public static final int MSG_GET_IMAGE_MENU_LIST_SUCESS          = 20001;

	public static final int MSG_GET_IMAGE_MENU_LIST_FAIL            = 20002;
	public static final int MSG_LOGIN_OK                                                = 21000000;
	public static final int MSG_LOGIN_FAIL                                              = 21000001;

	public static final int MSG_INIT_COVER														  = 31000000;
	public static final int MSG_INIT_COVER_LAND										    = 31000001;

	public static final int MSG_GET_BOOKSINGLE_SUCESS						= 310001;

	public static final int MSG_GET_BOOKSINGLE_FAIL							= 310003;

	public static final int MSG_GET_FOOTER_MENU_SUCESS				= 410001;
	public static final int MSG_GET_FOOTER_MENU_FAIL				  = 410003;
	
	public static final int MSG_GET_MENU_COLOR_SUCESS				= 410004;
	public static final int MSG_GET_MENU_COLOR_FAIL				  = 410005;
	
	public static final int MSG_DOWNLOAD_SUCCESS 						= 7001;	
	public static final int MSG_DOWNLOAD_FAIL 							= 7002;
	public static final int MSG_DOWNLOAD_PDF_SUCCESS 				= 7003;
	public static final int MSG_DOWNLOAD_PDF_FAIL 					= 7004;
	public static final int MSG_AUDIO_DOWNLOAD_FAIL         = 7009;

	public static final int MSG_DOWNLOAD_MS_SUCCESS 				= 8009;
	public static final int MSG_DOWNLOAD_MS_FAIL 					  = 8010;

	public static final int MSG_SHOW_MYLIB                  = 8001;
	public static final int MSG_APPEND_DIALOG                  = 9001;

	public static final int MSG_SCREEN_SENSOR                  = 51000001;

	public static final int MSG_GCM_REGI_END                   = 88000000;

	public static final int MSG_END_SECRET_TASK                   = 11000;

	public static final int PUSH_NOTI_ID                          = 1234;

	public static final int MSG_BOARD_GET_SUCCESS                   = 50008;
	public static final int MSG_BOARD_GET_FAIL                      = 50009;

	
	/**
	 * Theme colour names. setMenuColor() falls back to THEME_COLOR_BASE when given an empty
	 * string.
	 */
	public static final String THEME_COLOR_BASE="base";
	public static final String THEME_COLOR_WHITE="white";
	public static final String THEME_COLOR_BLACK="black";
	public static final String THEME_COLOR_IVORY="ivory";
	public static final String THEME_COLOR_WALNUT="walnut";
	public static final String THEME_COLOR_PINK="pink";
	public static final String THEME_COLOR_ORANGE="orange";
	public static final String THEME_COLOR_SKYBLUE="skyblue";
	public static final String THEME_COLOR_BLUE="blue";
	public static final String THEME_COLOR_GREEN="green";
	
	public static final String EXTRA_BOOK_CODE="extraBookCode";
	public static final String EXTRA_GCM="extragcm";

	/**
	 * Each constant's toString() is the key used to read and write a book record's map, so
	 * renaming a constant changes the key it reads and writes. The trailing counts start at 1,
	 * while ordinal() starts at 0.
	 */
	public enum BookListElement {
		response,                 //1
		category_flag,            //2
		page_inpo,                //3
		total_recorde,            //4
		total_page,               //5
		list,                     //6
		book,                     //7
		agent,                    //8
		code,                     //9
		title,                    //10
		publisher,                //11
		author,                   //12
		summary,                  //13
		date,                     //14
		link,                     //15
		cover,                    //16
		mainData,                 //17
		contants_flag,            //18
		pdfLink,                  //19
		costType,                 //20
		pageTotal,                //21
		bookType,                 //22
		islandhold,               //23
		landpagecount,            //24
		downloadWay,              //25
		order,                    //26
		price,                    //27
		per,                       //28
		is_price_set,             //29
		preview_use_flag,       //30
		preview_start,          //31
		preview_end,            //32
		secret,                 //33
		uptime,                 //34
		purchase,               //35
		random_end,             //36
		uid_secret,             //37
		upfiletime,             //38
		updowntime,
		isnew,
		isdown
	}
	
	/**
	 * The position comments on the first five constants start at 0, which matches ordinal().
	 */
	public enum  FooterMenu{
			home,                  //0
	    tel,                   //1
	    make,                 //2 
	    mybook,              //3
	    email,                  //4 
		news,
		hp,
		shop,
		reser,
		registration,
		company,
		inquiry,
		bookmark,
		coupon,
		stamp,
		categoryView,
		cart,
		rakutenM,
		rakutenC,
		facebook,
		twitter,
		instagram,
		store
	}
	
	public enum MenuColorElement{
		template_key
	}
	
	public enum FooterMenuElement{
		list,
		key_name,
		name,
		icon
	}

	public enum BoardElement {
		total_page,
		total_count,
		board,
		idx,
		title,
		date,
		content,
		img_src,
		uptime,
		img_url,
		view_type
	}

	/**
	 * Keys for the per-category maps in mCategoryList. The category helpers below read parent_idx
	 * and name from those maps.
	 */
	public enum CategoryElement {
		response,        //1
		category,        //2
		idx,             //3
		name,            //4
		parent_idx,      //5
		depth            //6
	}
	

	/**
	 * Book code to record map, keyed inside by BookListElement names. A HashMap keeps no order, so
	 * order comes from the code tables below.
	 */
	private HashMap<String, HashMap<String, String>> mBookList;
	/**
	 * Ordered codes walked by processCache. getCoverImage(Context,int) also indexes into this
	 * list.
	 */
	private ArrayList<String>                        mBookListCodeTable;
	private ArrayList<String>                        mBookListLightCodeTable;
	/**
	 * Category idx to its field map. mCategoryDepTable maps a depth to the ordered idx list at
	 * that depth.
	 */
	private HashMap<String, HashMap<String, String>> mCategoryList;
	private HashMap<Integer, ArrayList<String>>      mCategoryDepTable;
	/**
	 * Buffer map reused by both getCategoryAdapterListDept methods. Each call clears and refills
	 * it, so an earlier result held by a caller changes too.
	 */
	private HashMap<String, String>                  mCategoryAdapterList;
	/**
	 * Codes walked by processCacheSecret. Their records are still looked up in mBookList.
	 */
	private ArrayList<String>                        mBookListSecretCodeTable;
	private ArrayList<String>                        mBookListLightSecretCodeTable;
	private ArrayList<String>                        mNewExcCodeTable;
	/**
	 * List reused by getCategoryOrderList(). It is cleared on every call.
	 */
	private ArrayList<String>                        mCateOrderList;

	/**
	 * Movie idx to its field map, keyed by MovieElement names. processMovie walks mMovieIdxList in
	 * order.
	 */
	private HashMap<String, HashMap<String, String>> mMovieList;
	private ArrayList<String>                        mMovieIdxList;

	private ArrayList<BoardData> mBoardList;

	private ArrayList<DataBase> mEnterDataList;


	/**
	 * Board paging counters are static. init(), clearAllData() and initBookList() all set both
	 * back to 1.
	 */
	private static int mTotalBoardPage = 1;
	private static int mCurBoardPage = 1;

	/**
	 * Static, although it is written through the instance method setEnterTopDraw().
	 */
	private static int mTopDraw;

	private int mDpisize = 0;

	/**
	 * Empties every collection before dropping the reference, so other code still holding the same
	 * list or map objects sees them empty. Once the fields are null, init() must run again before
	 * any getter's result is used or this method is called again.
	 */
	public void clearAllData() {
		mBookList.clear();
		mBookListCodeTable.clear();
		mBookListLightCodeTable.clear();
		mCategoryList.clear();
		mCategoryDepTable.clear();
		mCategoryAdapterList.clear();
		mBookListSecretCodeTable.clear();
		mBookListLightSecretCodeTable.clear();
		mNewExcCodeTable.clear();
		mCateOrderList.clear();

		mMovieList.clear();
		mMovieIdxList.clear();

		mBoardList.clear();

		mEnterDataList.clear();

		mBookList = null;
		mBookListCodeTable = null;
		mBookListLightCodeTable = null;
		mCategoryList = null;
		mCategoryDepTable = null;
		mCategoryAdapterList = null;
		mBookListSecretCodeTable = null;
		mBookListLightSecretCodeTable = null;
		mNewExcCodeTable = null;
		mCateOrderList = null;

		mMovieList = null;
		mMovieIdxList = null;

		mBoardList = null;

		mEnterDataList = null;

		// The page counters are static and are not part of the collections above, so they are
		// reset explicitly.
		setCurBoardPage(1);
		setTotalBoardPage(1);
	}

	public static String getUptimeNews() {
		return mUptimeNews;
	}

	public static void setUptimeNews(String uptimeNews) {
		mUptimeNews = uptimeNews;
	}

	public static String getUptimeMovie() {
		return mUptimeMovie;
	}

	public static void setUptimeMovie(String uptimeMovie) {
		mUptimeMovie = uptimeMovie;
	}

	public static void setDialogStart(boolean isStart) {
		mIsGlobalDialogStart = isStart;
	}

	public static boolean isDialogStart() {
		return mIsGlobalDialogStart;
	}

	//for singleton class
	private EBookData(){}

	/**
	 * On first use this builds the instance and fills its collections through init(). Later calls
	 * return the same object until setInsNull().
	 */
	public static EBookData getIns(){
		if(mIns == null) {
			initIns();
			mIns.init();
		}
		return mIns;
	}

	/**
	 * Always returns null. The static uptime, flag and board-page fields are left as they are.
	 */
	public static EBookData setInsNull() {
		mIns = null;
		return mIns;
	}

	/**
	 * Creates a bare instance whose collections stay null until init() runs. getIns() calls the
	 * two in that order.
	 */
	public static void initIns(){
		mIns = new EBookData();
	}

	/**
	 * Allocates every collection, including the footer menu list, and resets both board page
	 * counters. It also records whether the SDK is below ICE_CREAM_SANDWICH (API level 14).
	 */
	public void init() {
		mBookList = new HashMap();
		mBookListCodeTable = new ArrayList();
		mBookListLightCodeTable = new ArrayList();
		mCategoryList = new HashMap<String, HashMap<String, String>>();
		mCategoryDepTable = new HashMap<Integer, ArrayList<String>>();
		mCategoryAdapterList = new HashMap<String, String>();
		mBookListSecretCodeTable = new ArrayList();
		mBookListLightSecretCodeTable = new ArrayList();
		mNewExcCodeTable = new ArrayList();
		mCateOrderList = new ArrayList<String>();

		mMovieList = new HashMap();
		mMovieIdxList = new ArrayList();

		mBoardList = new ArrayList<BoardData>();

		mEnterDataList = new ArrayList<DataBase>();

		mFooterMenu = new ArrayList<HashMap<String,String>>();
		
		setCurBoardPage(1);
		setTotalBoardPage(1);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mIsLowerDevice = true;
		} else {
			mIsLowerDevice = false;
		}
	}

	public static boolean isLowerDevice() {
		return mIsLowerDevice;
	}


	public HashMap<String, String> getCategoryAdapterList() {
		return this.mCategoryAdapterList;
	}

	/**
	 * Returns the live depth-1 idx list, or null when no depth-1 entry has been stored.
	 */
	public ArrayList<String> getCategoryOderList1(){
		return mCategoryDepTable.get(1);
	}

	/**
	 * Filters the idx list for one depth down to the entries whose parent_idx equals parentIdx,
	 * keeping depth-list order. For example, depth 2 holds [a, b, c] with parents 1, 2 and 1, so
	 * parentIdx "1" gives [a, c]. The depth must have an entry, and each idx in it must exist in
	 * mCategoryList. The returned list is the shared mCateOrderList.
	 */
	public ArrayList<String> getCategoryOrderList(int dep, String parentIdx) {
		ArrayList<String> list = mCategoryDepTable.get(dep);
		mCateOrderList.clear();

		String idx;
		for(int i = 0, size = list.size(); i < size; i++) {
			idx = list.get(i);
			// parentIdx is the receiver, so it must be non-null. A category whose parent_idx is
			// missing never matches.
			if(parentIdx.equals(mCategoryList.get(idx).get(CategoryElement.parent_idx.toString()))) {
				mCateOrderList.add(idx);
			}
		}


		return mCateOrderList;
	}

	/**
	 * Rebuilds the shared adapter map as idx to name for depth 1. It stays empty when depth 1 has
	 * no entry. The map keeps no order, so callers needing order use getCategoryOderList1().
	 */
	public HashMap<String, String> getCategoryAdapterListDept1() {
		mCategoryAdapterList.clear();
		ArrayList<String> list = mCategoryDepTable.get(1);
		if(list != null) {
			for(int i = 0, size = list.size(); i < size; i++) {
				String key = list.get(i);
				mCategoryAdapterList.put(key, mCategoryList.get(key).get(CategoryElement.name.toString()));
			}
		}
		return this.mCategoryAdapterList;
	}

	/**
	 * Same as the depth-1 version, but for any depth and keeping only children of parentIdx. Each
	 * matching idx is stored against its name.
	 */
	public HashMap<String, String> getCategoryAdapterListDept(int dep, String parentIdx) {
		mCategoryAdapterList.clear();
		ArrayList<String> list = mCategoryDepTable.get(dep);
		if(list != null) {
			String key;
			for(int i = 0, size = list.size(); i < size; i++) {
				key = list.get(i);
				if(parentIdx.equals(mCategoryList.get(key).get(CategoryElement.parent_idx.toString())))
					mCategoryAdapterList.put(key, mCategoryList.get(key).get(CategoryElement.name.toString()));
			}
		}
		return this.mCategoryAdapterList;
	}

	public HashMap<String, HashMap<String, String>> getCategoryList() {
		return mCategoryList;
	}

	public HashMap<Integer, ArrayList<String>> getCategoryDepTable() {
		return mCategoryDepTable;
	}

	/**
	 * Keeps the largest depth seen. Calls with 2 then 1 leave it at 2. Neither init() nor
	 * initBookList() lowers it; only a new instance starts it at 0.
	 */
	public void setCategoryDepth(int depth) {
		if(depth > mCategoryDepth) {
			mCategoryDepth = depth;
		}
	}

	public int getCategoryDepth() {
		return mCategoryDepth;
	}

	/**
	 * Allocated in init(). Callers fill and read it through getFooterList().
	 */
	private ArrayList<HashMap<String,String>> mFooterMenu;
	public HashMap<String, HashMap<String, String>> getBookList() {
		return mBookList;
	}

	public ArrayList<String> getBookListCodeTable() {
		return mBookListCodeTable;
	}

	public ArrayList<HashMap<String,String>> getFooterList(){
		return mFooterMenu;
	}
	
	private String mMenuColor;
	/**
	 * menuColor must be non-null because isEmpty() is called on it. An empty string maps to the
	 * base theme.
	 */
	public void setMenuColor(String menuColor){
		if(menuColor.isEmpty())
			mMenuColor = THEME_COLOR_BASE;
		else
			mMenuColor = menuColor;
	}
	
	public String getmMenuColor(){
		return mMenuColor;
	}

	public ArrayList<String> getBookListLightCodeTable() {
		return mBookListLightCodeTable;
	}

	public ArrayList<String> getNewExcCodeTable() {
		return mNewExcCodeTable;
	}
	public ArrayList<String> getBookListSecretCodeTable() {
		return mBookListSecretCodeTable;
	}

	public ArrayList<String> getBookListLightSecretCodeTable() {
		return mBookListLightSecretCodeTable;
	}

	public HashMap<String, HashMap<String, String>> getMovieList() {
		return mMovieList;
	}

	public ArrayList<String> getMovieIdxList() {
		return mMovieIdxList;
	}

	public ArrayList<BoardData> getBoardList() {
		return mBoardList;
	}

	//data base class
	public ArrayList<DataBase> getEnterDataList() {
		return mEnterDataList;
	}

	/**
	 * Resolves position idx to a code through mBookListCodeTable and the record's code field, then
	 * decodes filesDir/<code>/cover/cover.jpg. A bad index, a missing record, a missing file or a
	 * read error is logged and gives null. decodeStream itself returns null for data it cannot
	 * decode.
	 */
	public Bitmap getCoverImage(Context context, int idx) {
		Bitmap bmp = null;
		try {
			File file = new File(context.getFilesDir().getAbsolutePath() 
					+ "/" + mBookList.get(mBookListCodeTable.get(idx)).get(BookListElement.code.toString()) 
					+ "/" + EBookData.DIR_COVER + "/" + EBookData.FILE_COVER);
			InputStream stream = new FileInputStream(file);
			BitmapFactory.Options o = new BitmapFactory.Options();
			bmp = BitmapFactory.decodeStream(stream, null, o);			
			stream.close();
		}catch(Exception e) {
			EBookUtil.LogE(TAG, "error getCoverImage() " + e.getMessage());
		}
		
		return bmp;
	}
	
	/**
	 * Same cover path as the index overload, but taking the book code directly, so it does not
	 * depend on the loaded book list.
	 */
	public Bitmap getCoverImage(Context context, String code) {
		Bitmap bmp = null;
		try {
			File file = new File(context.getFilesDir().getAbsolutePath() 
					+ "/" + code
					+ "/" + EBookData.DIR_COVER + "/" + EBookData.FILE_COVER);
			InputStream stream = new FileInputStream(file);
			BitmapFactory.Options o = new BitmapFactory.Options();
			bmp = BitmapFactory.decodeStream(stream, null, o);			
			stream.close();
		}catch(Exception e) {
			EBookUtil.LogE(TAG, "error getCoverImage() " + e.getMessage());
		}
		
		return bmp;
	}

	/**
	 * Reads the thumbnail that processMovie writes into filesDir/<idx>. Failures are logged and
	 * give null.
	 */
	public Bitmap getMovieThumb(Context context, String idx) {
		Bitmap bmp = null;
		try {
			File file = new File(context.getFilesDir().getAbsolutePath() 
					+ "/" + idx
					+ "/" + FILE_THUMB_IMG);
			InputStream stream = new FileInputStream(file);
			BitmapFactory.Options o = new BitmapFactory.Options();
			bmp = BitmapFactory.decodeStream(stream, null, o);			
			stream.close();
		}catch(Exception e) {
			EBookUtil.LogE(TAG, "error getMovieThumb() " + e.getMessage());
		}
		
		return bmp;
	}
	
	/**
	 * POSTs to the mainData URL of the book's record through EBookDataViewer.makeConnection and
	 * returns the whole body as a String. It returns null when no connection is made, the status
	 * is not HTTP OK, or any step throws. The code must already be in the book list.
	 */
	public String getJsonDataFromServer(String code) {
		//get main data
		HttpURLConnection conn = (HttpURLConnection)EBookDataViewer.getIns().makeConnection(
				(String)(getIns().getBookList().get(code).get(BookListElement.mainData.toString())),
				"POST");
		if(conn == null) {
			EBookUtil.LogE(TAG, "getJsonDataFromServer conn is null ");
			return null;
		}
		try {
			String jsonData = null;
			conn.connect();
			
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				//get data
				InputStream is = conn.getInputStream();					
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				byte[] byteArray = new byte[4096];
				int byteRead = 0;
				
				while( (byteRead = is.read(byteArray)) != -1 ) {
					// Chunks are collected as bytes and turned into a String once, using the
					// platform default charset.
					bao.write(byteArray, 0, byteRead);
				}
				jsonData = new String(bao.toByteArray());
				
				//disconnect
				conn.disconnect();
				EBookUtil.LogI(TAG, "getJsonDataFromServer get main file");
				return jsonData;
				
			}else {
				EBookUtil.LogE(TAG, "getJsonDataFromServer result is not ok");
				return null;
			}
				
		}catch(Exception e) {
			EBookUtil.LogE(TAG, "getJsonDataFromServer error " + e.getMessage());
		}

		return null;
	}

	/**
	 * Sizes the buffer from File.length() and reads once. For an empty file the buffer has length
	 * 0; read then returns 0 rather than -1, so no exception is thrown and an empty array comes
	 * back.
	 */
	private byte[] readFileText(File file) throws IOException {
		byte[] data = new byte[(int)file.length()];
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			if(is.read(data) == -1) {
				throw new IOException("EOF reached while trying to read the whole file");
			}
		}finally {
			// Close failures are ignored so they cannot replace the read's own result or
			// exception.
			try {
				if(is != null) is.close();
			}catch(IOException e) {	}
		}
		return data;
	}

	/**
	 * For the logged-in uid, takes the codes stored in the local library database and removes
	 * everything kept for each code missing from the current book list: image dir, EPUB dir, PDF,
	 * ms file and database rows. With no login, nothing happens. It must run after the book list
	 * is loaded, or every stored book would count as missing and be deleted.
	 */
	public void processMylibRemove(Context context) {
		ArrayList<String> list = null;
		if(EBookDataViewer.getLoginUid() != null) {
			list = EBookDBManager.getInstance(context).getMyLibFromAgent(EBookDataViewer.getLoginUid());
		}

		if(list != null) {
			String code;
			for(int i = 0, size = list.size(); i < size; i++) {
				code = list.get(i);
				if(code != null && !"".equals(code)) {
					try {
						HashMap<String, String> data = (HashMap<String,String>)(getIns().getBookList().get(code));
						// A code still present in the book list keeps its local files.
						if(data != null) continue;
						EBookUtil.LogI(TAG, "remoce mylib " + code);
						//디렉토리 삭제
						EBookUtil.delDir(EBookTask.getImgDir(context, code));
						EBookUtil.delDir(EPubTask.getEpubDir(context, code));
						EBookUtil.delPdf(code);
						EBookUtil.delMs(code);

						//해당 코드를 가지는 모든 데이터 삭제
						EBookDBManager.getInstance(context).deleteMyLibAll(code);
						EPubDBManager.getInstance(context).deleteMyLib(code);
					}catch(Exception e) {
						EBookUtil.LogE(TAG, "error processMylibRemove " + code + " " + e.getMessage());
					}
				}
			}
			// Empties the list returned by the database manager once the loop is done.
			list.clear();
		}
	}

	/**
	 * Marks isdown as "Y" on each loaded record whose code appears in the database's download list
	 * for the logged-in user. Codes absent from the book list are skipped, so this must run after
	 * the list is loaded.
	 */
	public void processDownList(Context context) {
		ArrayList<String> list = null;
		if(EBookDataViewer.getLoginUid() != null) {
			list = EBookDBManager.getInstance(context).getDownList(EBookDataViewer.getLoginUid());
		}

		if(list != null) {
			String code;
			for(int i = 0, size = list.size(); i < size; i++) {
				code = list.get(i);
				if(code != null && !"".equals(code)) {
					try {
						HashMap<String, String> data = (HashMap<String,String>)(getIns().getBookList().get(code));
						if(data != null) {							
							data.put(EBookData.BookListElement.isdown.toString(), "Y");
						}
					}catch(Exception e) {
						EBookUtil.LogE(TAG, "error processDownList " + code + " " + e.getMessage());
					}
				}
			}
			list.clear();
		}
	}
	
	/**
	 * Copies each uptime stored in the database into the updowntime field of the matching loaded
	 * record. Unlike the two methods above, it does not depend on a login. A failing entry is
	 * logged and the loop moves on.
	 */
	public void processUptime(Context context) {
		ArrayList<UptimeData> list = EBookDBManager.getInstance(context).getUptimeList();

		if(list != null) {
			UptimeData data;
			for(int i = 0, size = list.size(); i < size; i++) {
				try {
					data = list.get(i);
					String code = data.getCode();
					String uptime = data.getUptime();
					HashMap<String, String> map = (HashMap<String,String>)(EBookData.getIns().getBookList().get(code));					
					EBookUtil.LogI(TAG, "code : " + code + " uptime : " + uptime + " is info " + (map != null));
					
					if(map != null) {
						map.put(EBookData.BookListElement.updowntime.toString(), uptime);
					}					
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "error processUptime " + i + " " + e.getMessage());
				}
				
			}
			list.clear();
		}
	}

	/**
	 * For each movie idx in list order, makes sure filesDir/<idx> exists and compares the stored
	 * thumb.txt with the last path part of the thumb URL. For a URL ending in /img/t1.jpg the
	 * marker is "/t1.jpg". It downloads a new thumbnail when the marker is new or differs, and
	 * deletes both files when the server value is empty. Returns false if any connection is null
	 * or any response is not HTTP OK; exceptions are only logged.
	 */
	public boolean processMovie(Context context) {
		boolean       isReady = true;
		FileOutputStream fos = null; //최신 정보 기록
		InputStream     is = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		// A sample size of 2 halves width and height, so the decoded bitmap holds a quarter of the
		// pixels.
		option.inSampleSize = 2; //크기 줄여서 메모리에 저장(oom 방어)

		String movieIdx;
		int size = mMovieIdxList.size();
		for(int i = 0; i < size; i++) {
			// Reset for each movie; it decides whether the download block at the end runs.
			boolean isMakeImg = false;
			movieIdx = mMovieIdxList.get(i);

			File subDir = new File(context.getFilesDir().getAbsolutePath() + "/" + movieIdx);
			if(!subDir.exists()) {
				subDir.mkdir();
			} 
			
			//first check it. thumb is exist or more up? get thumbinfo file uptime compare server uptime
			File uptimeFile = new File(subDir, EBookData.FILE_THUMB_INFO);
			String serverUptime = null;
			String saveUptime = null;
			if(uptimeFile.exists()) {
				try {
					byte[] uptimeData = readFileText(uptimeFile);
					// Trimmed so a trailing newline in the file does not break the equality check
					// below.
					saveUptime = new String(uptimeData, "UTF-8").trim();					
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "read uptime error : " + e.getMessage());
				}
			}else {
				//make file
				try {
					String value = getIns().getMovieList().get(movieIdx).get(MovieElement.thumb.toString());
					int pos = value.lastIndexOf("/");
					// substring(pos) keeps the slash. Both the written and the compared markers go
					// through the same step, so they stay comparable. A value with no slash is
					// used whole.
					if(pos > -1) {
						value = value.substring(pos);
					}
					EBookUtil.LogI(TAG, "processMovie " + movieIdx + " server value " + value);
					if(value != null && !value.equals("")) {
						uptimeFile.createNewFile();   

						fos = new FileOutputStream(uptimeFile);
						fos.write(value.trim().getBytes());
						fos.flush();
						fos.close();
					}										
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "make uptime file error : " + e.getMessage());
				}
				// A freshly created marker has no trusted image behind it, so the thumbnail is
				// always fetched in this case.
				isMakeImg = true;
			}
			
			//파일 정보는 있지만 서버 값이 없는 경우 해당 이미지가 없는 것
			//이미지와 정보 파일 제거
			if(saveUptime != null && !saveUptime.equals("")) {			
				// Only reached when a non-empty marker was read. A null thumb value throws here
				// and is logged, which leaves isMakeImg false.
				try {
					serverUptime = getIns().getMovieList().get(movieIdx).get(MovieElement.thumb.toString());
					int pos = serverUptime.lastIndexOf("/");
					if(pos > -1) {
						serverUptime = serverUptime.substring(pos);
					}
					EBookUtil.LogI(TAG, "processMovie check " + movieIdx + " server value " + serverUptime);
					if(serverUptime != null && !serverUptime.equals("")) {
						// The marker is rewritten before the download. A later run therefore
						// compares against the new value whether or not this download succeeds.
						if(!saveUptime.equals(serverUptime)) {
							isMakeImg = true;							
							
							uptimeFile.delete();   
							
							fos = new FileOutputStream(uptimeFile);
							fos.write(serverUptime.trim().getBytes());
							fos.flush();
							fos.close();
						}
					}else { //del info and img file							
						File imgFile  = new File(subDir, FILE_THUMB_IMG);
						if(imgFile.exists()) {
							imgFile.delete();
							EBookUtil.LogI(TAG, "del thumb " + i + " " + movieIdx);
						}
						if(uptimeFile.exists()) {
							uptimeFile.delete();
						}					
					}
					
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "error change uptime file content !! " + e.getMessage());
				}
			}else {
				isMakeImg = true;
			}
						
			// Downloads the image with GET, decodes it with the sample size above, and re-encodes
			// it as JPEG into thumb.jpg. A null or empty thumb URL skips the download.
			if(isMakeImg) {
				//download image
				try {
					String imgDir = mMovieList.get(movieIdx).get(MovieElement.thumb.toString());
					if(imgDir != null && !"".equals(imgDir)) {
						File imgFile  = new File(subDir, FILE_THUMB_IMG);
						if(imgFile.exists()) {
							imgFile.delete();
							EBookUtil.LogI(TAG, "Change thumb " + i + " " + movieIdx);
						}						
						
						HttpURLConnection conn = (HttpURLConnection)EBookDataViewer.getIns().makeConnection(imgDir, "GET");
						if(conn == null) {
							EBookUtil.LogE(TAG, "book num " + i + " conn is null ");
							isReady = false;
						}
						conn.connect();
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
							//writing img
							ByteArrayOutputStream bao = new ByteArrayOutputStream();
							byte[] buf = new byte[2048]; //java heap size
							int byteRead = 0;
							Bitmap bmpLocal = null;
							while( (byteRead = is.read(buf)) != -1 ) {
								bao.write(buf, 0, byteRead);
							}
							is.close();
							byte[] byteArray = bao.toByteArray();
							bao.close();

							// The file saved is the subsampled bitmap, so it is half the server
							// image's width and height.
							bmpLocal = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, option);
							fos = new FileOutputStream(imgFile);
							bmpLocal.compress(Bitmap.CompressFormat.JPEG, DOWN_QUAL, fos);
							fos.close();

							//release connection
							conn.disconnect();

							//release bitmap
							bmpLocal.recycle();

							EBookUtil.LogI(TAG, "book num " + i + " make cover file");

						}else {
							EBookUtil.LogE(TAG, "book num " + i + " result is not ok");
							isReady = false;
						}

						EBookUtil.LogI(TAG, "put img file " + i);
					}
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "book num " + i + " processCache make image error : " + e.getMessage());
				}
			}
		}

		// Stays true unless a connection was null or a response was not HTTP OK.
		return isReady;
	}
	
	/**
	 * Walks mBookListCodeTable and refreshes a book's cache only when uptime.txt is missing,
	 * unreadable or empty, or differs from the record's uptime. A refresh writes viewmode.txt
	 * (non-EPUB) or title.txt (EPUB), the cover, maindata/maindata.json for non-EPUB books, and
	 * contants.xml when contants_flag is "Y". Each code in the table must have a record in
	 * mBookList. Returns false if any connection is null or any response is not HTTP OK.
	 */
	public boolean processCache(Context context) {
		boolean       isReady = true;
		FileOutputStream fos = null; //최신 정보 기록
		InputStream     is = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 2; //크기 줄여서 메모리에 저장(oom 방어)

		String code;
		int size = mBookListCodeTable.size();
		for(int i = 0; i < size; i++) {
			code = mBookListCodeTable.get(i);
			File subDir = new File(context.getFilesDir().getAbsolutePath() + "/" + code);
			//파일로 저장
			if(!subDir.exists()) {
				subDir.mkdir();
			} 
			
			//first check it. cover is exist or more up? get uptime file uptime compare server uptime
			File uptimeFile = new File(subDir, EBookData.FILE_UPTIME);
			// Used both to build the marker and to read bookType below, outside any try block.
			HashMap<String, String> data = (HashMap<String,String>)(getIns().getBookList().get(code));
			boolean isUpdate;
			String serverUptime = null;
			String saveUptime = null;
			if(uptimeFile.exists()) {
				try {
					byte[] uptimeData = readFileText(uptimeFile);
					saveUptime = new String(uptimeData, "UTF-8").trim();					
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "read uptime error : " + e.getMessage());
				}
				// An existing marker means no refresh unless the comparison below finds a
				// different server value.
				isUpdate = false;
			}else {
				//make file
				try {
					String value = data.get(BookListElement.uptime.toString());
					if(value != null && !value.equals("")) {
						uptimeFile.createNewFile();   

						fos = new FileOutputStream(uptimeFile);
						fos.write(value.trim().getBytes());
						fos.flush();
						fos.close();
					}										
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "make uptime file error : " + e.getMessage());
				}
				isUpdate = true;
			}
						
			// A marker that could not be read, or was empty, forces a refresh.
			if(saveUptime == null || saveUptime.equals("")) {
				isUpdate = true;
			}else {				
				try {
					serverUptime = data.get(BookListElement.uptime.toString());
					// An empty or missing server uptime leaves the cache as it is when a marker
					// already exists.
					if(serverUptime != null && !serverUptime.equals("")) {
						if(!saveUptime.equals(serverUptime)) {
							isUpdate = true;
							
							uptimeFile.delete();   
							
							fos = new FileOutputStream(uptimeFile);
							fos.write(serverUptime.trim().getBytes());
							fos.flush();
							fos.close();
						}
					}
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "error change uptime file content !! " + e.getMessage());
				}
			}
			
			String value;
			
			if(isUpdate) {				
				if(!"EPUB".equals(data.get(BookListElement.bookType.toString()))) {
					File viewModeInfoFile  = new File(subDir, FILE_VIEWER_MODE);
					if(viewModeInfoFile.exists()) {
						viewModeInfoFile.delete();
					}
					try {
						viewModeInfoFile.createNewFile();     
					} catch (Exception e) {
						EBookUtil.LogE(TAG, "processCache createNewFile mode error " + e.getMessage());	
					}

					// Portrait by default. islandhold "Y" with landpagecount "1" gives LAND_1, and
					// any other landpagecount gives LAND_2. Missing fields throw inside the try
					// and fall back to PORT.
					int mode = EBookTask.VIEWER_MODE.PORT.ordinal();

					try{
						if(data.get(BookListElement.islandhold.toString()).equals("Y")) {
							if(data.get(BookListElement.landpagecount.toString()).equals("1")) {
								mode = EBookTask.VIEWER_MODE.LAND_1.ordinal();
							}else {
								mode = EBookTask.VIEWER_MODE.LAND_2.ordinal();
							}
						}						
					}catch(Exception e) {
						EBookUtil.LogE(TAG, "error view mode set " + e.getMessage());
						mode = EBookTask.VIEWER_MODE.PORT.ordinal();
					}
					
					// The ordinal is stored as decimal text, so reordering VIEWER_MODE constants
					// would change the meaning of files already written.
					value = String.valueOf(mode);
					try {
						fos = new FileOutputStream(viewModeInfoFile);
						fos.write(value.trim().getBytes());
						fos.flush();
						fos.close(); 
						
					} catch (Exception e) {
						EBookUtil.LogE(TAG, "processCache viewer mode put error " + e.getMessage());
					}			

				}else {
					//save title
					File titleInfoFile  = new File(subDir, FILE_TITLE);
					// Any old title file is replaced, so a title removed on the server leaves an
					// empty file.
					if(titleInfoFile.exists()) {
						titleInfoFile.delete();
					}
					try {
						titleInfoFile.createNewFile();     
					} catch (Exception e) {
						EBookUtil.LogE(TAG, "processCache createNewFile error " + e.getMessage());	
					}

					value = data.get(BookListElement.title.toString());
					if(value != null && !"".equals(value)) {
						try {
							fos = new FileOutputStream(titleInfoFile);
							fos.write(value.trim().getBytes());
							fos.flush();
							fos.close(); 
						} catch (Exception e) {
							EBookUtil.LogE(TAG, "processCache title put error " + e.getMessage());
						}			

					}
				}
				// Records whether a cover was written. Without one, the uptime marker is removed
				// below.
				boolean isMakeImg = false;
				
				//get img
				subDir = new File(context.getFilesDir().getAbsolutePath() + "/" + code + "/" + EBookData.DIR_COVER);
				//파일로 저장
				if(!subDir.exists()) {
					subDir.mkdir();
				} 
	
				//get cover img
				try {				
					File imgFile  = new File(subDir, EBookData.FILE_COVER);
					if(imgFile.exists()) {
						imgFile.delete();
						EBookUtil.LogI(TAG, "Change cover " + i + " " + code);
					}						

					value = mBookList.get(code).get(BookListElement.cover.toString());
					// A null cover URL skips the download and leaves isMakeImg false, so the
					// marker is deleted and the next run tries again.
					if(value != null) {
						HttpURLConnection conn = (HttpURLConnection)EBookDataViewer.getIns().makeConnection(value, "GET");
						if(conn == null) {
							EBookUtil.LogE(TAG, "book num " + i + " conn is null ");
							isReady = false;
						}
						conn.connect();
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
							//writing img
							ByteArrayOutputStream bao = new ByteArrayOutputStream();
							byte[] buf = new byte[2048]; //java heap size
							int byteRead = 0;
							Bitmap bmpLocal = null;
							while( (byteRead = is.read(buf)) != -1 ) {
								bao.write(buf, 0, byteRead);
							}
							is.close();
							byte[] byteArray = bao.toByteArray();
							bao.close();

							bmpLocal = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, option);
							fos = new FileOutputStream(imgFile);
							bmpLocal.compress(Bitmap.CompressFormat.JPEG, DOWN_QUAL, fos);
							fos.close();

							//release connection
							conn.disconnect();

							//release bitmap
							bmpLocal.recycle();

							EBookUtil.LogI(TAG, "book num " + i + " make cover file");
							isMakeImg = true;

						}else {
							EBookUtil.LogE(TAG, "book num " + i + " result is not ok");
							isReady = false;
							isMakeImg = false;
						}

						EBookUtil.LogI(TAG, "put img file " + i);
					}

				}catch(Exception e) {
					EBookUtil.LogE(TAG, "book num " + i + " processCache make image error : " + e.getMessage());
					isMakeImg = false; 
				}
				// Removing the marker makes the next run treat this book as never cached and
				// refetch all its parts.
				if(!isMakeImg) uptimeFile.delete();
	
				//3 get comic main
				if(!"EPUB".equals(mBookList.get(code).get(BookListElement.bookType.toString()))) {

					// Main data is streamed to disk as raw bytes, with no decoding in between.
					subDir = new File(context.getFilesDir().getAbsolutePath() + "/" + code + "/maindata");
					//파일로 저장
					if(!subDir.exists()) {
						EBookUtil.LogI(TAG, "book num " + i + " is main make dir : " + subDir.mkdir());
					} 

					try {
						File mainFile  = new File(subDir, "maindata.json");
						if(mainFile.exists()) {
							mainFile.delete();
							EBookUtil.LogI(TAG, "change main data " + i + " " + code);
						}

						HttpURLConnection conn = (HttpURLConnection)EBookDataViewer.getIns().makeConnection(
								(String)(mBookList.get(code).get(BookListElement.mainData.toString())),
								"GET");
						if(conn == null) {
							EBookUtil.LogE(TAG, "book num " + i + "main conn is null ");
							isReady = false;
						}
						conn.connect();
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							//get data
							is = conn.getInputStream();
							fos = new FileOutputStream(mainFile);

							byte[] buf = new byte[2048]; //java heap size
							int byteRead = 0;
							while( (byteRead = is.read(buf)) != -1 ) {
								fos.write(buf, 0, byteRead);
							}
							fos.flush();
							is.close();
							fos.close();

							//disconnect
							conn.disconnect();

							EBookUtil.LogI(TAG, "book num " + i + " make main file");

						}else {
							EBookUtil.LogE(TAG, "book num " + i + " make main result is not ok");
							isReady = false;
						}

					}catch(Exception e) {
						EBookUtil.LogE(TAG, "book num " + i + " processCache make main file error : " + e.getMessage());
					}
				}

				//4. hyper_link
				if(mBookList.get(code).get(BookListElement.contants_flag.toString()).equals("Y")) {
					//contents.xml
					try {
						// The link field is a plain prefix; "contants.xml" is appended with no
						// separator added.
						File contantsFile  = new File(context.getFilesDir().getAbsolutePath() + "/" + code, "contants.xml");
						if(contantsFile.exists()) {
							contantsFile.delete();
							EBookUtil.LogI(TAG, "change content file " + i + " " + code);
						}


						HttpURLConnection conn =(HttpURLConnection)EBookDataViewer.getIns().makeConnection(
								(String)(mBookList.get(code).get(BookListElement.link.toString()) + "contants.xml"), 
								"GET");
						if(conn == null) {
							EBookUtil.LogE(TAG, "book content num " + i + " content conn is null ");
							isReady = false;
						}else {
							conn.connect();
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								//get data
								is = conn.getInputStream();
								fos = new FileOutputStream(contantsFile);

								byte[] buf = new byte[2048]; //java heap size
								int byteRead = 0;
								while( (byteRead = is.read(buf)) != -1 ) {
									fos.write(buf, 0, byteRead);			
								}
								fos.flush();
								is.close();
								fos.close();

								//disconnect
								conn.disconnect();

								EBookUtil.LogI(TAG, "book num " + i + " make content file");

							}else {
								EBookUtil.LogE(TAG, "book num " + i + " make content result is not ok");
								isReady = false;
							}
						}
					}catch(Exception e) {
						EBookUtil.LogE(TAG, "book num " + i + " processCache make content file error : " + e.getMessage());
					}
				}
			}			
		}
		return isReady;
	}
		
	/**
	 * Same refresh logic as processCache, but over mBookListSecretCodeTable, and it writes no
	 * viewmode.txt or title.txt. It covers the cover, main data and contents files only. Records
	 * are still looked up in mBookList, and each code must have one.
	 */
	public boolean processCacheSecret(Context context) {
		boolean       isReady = true;
		FileOutputStream fos = null; //최신 정보 기록
		InputStream     is = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 2; //크기 줄여서 메모리에 저장(oom 방어)

		String code;
		int size = mBookListSecretCodeTable.size();
		for(int i = 0; i < size; i++) {
			code = mBookListSecretCodeTable.get(i);
			File subDir = new File(context.getFilesDir().getAbsolutePath() + "/" + code);
			//파일로 저장
			if(!subDir.exists()) {
				subDir.mkdir();
			} 
			
			//first check it. cover is exist or more up? get uptime file uptime compare server uptime
			File uptimeFile = new File(subDir, EBookData.FILE_UPTIME);
			HashMap<String, String> data = (HashMap<String,String>)(getIns().getBookList().get(code));
			boolean isUpdate;
			String serverUptime = null;
			String saveUptime = null;
			if(uptimeFile.exists()) {
				try {
					byte[] uptimeData = readFileText(uptimeFile);
					saveUptime = new String(uptimeData, "UTF-8").trim();					
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "read uptime error : " + e.getMessage());
				}
				// An existing marker starts as up to date; the comparison below can still turn
				// this on.
				isUpdate = false;
			}else {
				//make file
				try {
					String value = data.get(BookListElement.uptime.toString());
					if(value != null && !value.equals("")) {
						uptimeFile.createNewFile();   

						fos = new FileOutputStream(uptimeFile);
						fos.write(value.trim().getBytes());
						fos.flush();
						fos.close();
					}										
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "make uptime file error : " + e.getMessage());
				}
				isUpdate = true;
			}
			
			// A non-empty marker is compared with the record's uptime. An empty or unreadable one
			// forces a refresh through the else branch.
			if(saveUptime != null && !saveUptime.equals("")) {			
				try {
					serverUptime = data.get(BookListElement.uptime.toString());
					if(serverUptime != null && !serverUptime.equals("")) {
						if(!saveUptime.equals(serverUptime)) {
							isUpdate = true;
							
							uptimeFile.delete();   
							
							fos = new FileOutputStream(uptimeFile);
							fos.write(serverUptime.trim().getBytes());
							fos.flush();
							fos.close();
						}
					}
				}catch(Exception e) {
					EBookUtil.LogE(TAG, "error change uptime file content !! " + e.getMessage());
				}
			}else {
				isUpdate = true;
			}
			
			String value;
			
			if(isUpdate) {				
				// As in processCache, a failed or skipped cover deletes uptime.txt so the book is
				// retried on the next run.
				boolean isMakeImg = false;
				
				//get img
				subDir = new File(context.getFilesDir().getAbsolutePath() + "/" + code + "/" + EBookData.DIR_COVER);
				//파일로 저장
				if(!subDir.exists()) {
					subDir.mkdir();
				} 
	
				//get cover img
				try {				
					File imgFile  = new File(subDir, EBookData.FILE_COVER);
					if(imgFile.exists()) {
						imgFile.delete();
						EBookUtil.LogI(TAG, "Change cover " + i + " " + code);
					}						

					value = mBookList.get(code).get(BookListElement.cover.toString());
					if(value != null) {
						HttpURLConnection conn = (HttpURLConnection)EBookDataViewer.getIns().makeConnection(value, "GET");
						if(conn == null) {
							EBookUtil.LogE(TAG, "book num " + i + " conn is null ");
							isReady = false;
						}
						conn.connect();
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
							//writing img
							ByteArrayOutputStream bao = new ByteArrayOutputStream();
							byte[] buf = new byte[2048]; //java heap size
							int byteRead = 0;
							Bitmap bmpLocal = null;
							while( (byteRead = is.read(buf)) != -1 ) {
								bao.write(buf, 0, byteRead);
							}
							is.close();
							byte[] byteArray = bao.toByteArray();
							bao.close();

							bmpLocal = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, option);
							fos = new FileOutputStream(imgFile);
							bmpLocal.compress(Bitmap.CompressFormat.JPEG, DOWN_QUAL, fos);
							fos.close();

							//release connection
							conn.disconnect();

							//release bitmap
							bmpLocal.recycle();

							EBookUtil.LogI(TAG, "book num " + i + " make cover file");
							isMakeImg = true;

						}else {
							EBookUtil.LogE(TAG, "book num " + i + " result is not ok");
							isReady = false;
							isMakeImg = false;
						}

						EBookUtil.LogI(TAG, "put img file " + i);
					}

				}catch(Exception e) {
					EBookUtil.LogE(TAG, "book num " + i + " processCache make image error : " + e.getMessage());
					isMakeImg = false; 
				}
				// Without a cover the marker goes, so the next pass refetches every part of this
				// book.
				if(!isMakeImg) uptimeFile.delete();
	
				//3 get comic main
				if(!"EPUB".equals(mBookList.get(code).get(BookListElement.bookType.toString()))) {

					subDir = new File(context.getFilesDir().getAbsolutePath() + "/" + code + "/maindata");
					//파일로 저장
					if(!subDir.exists()) {
						EBookUtil.LogI(TAG, "book num " + i + " is main make dir : " + subDir.mkdir());
					} 

					try {
						File mainFile  = new File(subDir, "maindata.json");
						if(mainFile.exists()) {
							mainFile.delete();
							EBookUtil.LogI(TAG, "change main data " + i + " " + code);
						}

						HttpURLConnection conn = (HttpURLConnection)EBookDataViewer.getIns().makeConnection(
								(String)(mBookList.get(code).get(BookListElement.mainData.toString())),
								"GET");
						if(conn == null) {
							EBookUtil.LogE(TAG, "book num " + i + "main conn is null ");
							isReady = false;
						}
						conn.connect();
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							//get data
							is = conn.getInputStream();
							fos = new FileOutputStream(mainFile);

							byte[] buf = new byte[2048]; //java heap size
							int byteRead = 0;
							while( (byteRead = is.read(buf)) != -1 ) {
								fos.write(buf, 0, byteRead);
							}
							fos.flush();
							is.close();
							fos.close();

							//disconnect
							conn.disconnect();

							EBookUtil.LogI(TAG, "book num " + i + " make main file");

						}else {
							EBookUtil.LogE(TAG, "book num " + i + " make main result is not ok");
							isReady = false;
						}

					}catch(Exception e) {
						EBookUtil.LogE(TAG, "book num " + i + " processCache make main file error : " + e.getMessage());
					}
				}

				//4. hyper_link
				if(mBookList.get(code).get(BookListElement.contants_flag.toString()).equals("Y")) {
					//contents.xml
					try {
						File contantsFile  = new File(context.getFilesDir().getAbsolutePath() + "/" + code, "contants.xml");
						if(contantsFile.exists()) {
							contantsFile.delete();
							EBookUtil.LogI(TAG, "change content file " + i + " " + code);
						}


						HttpURLConnection conn =(HttpURLConnection)EBookDataViewer.getIns().makeConnection(
								(String)(mBookList.get(code).get(BookListElement.link.toString()) + "contants.xml"), 
								"GET");
						if(conn == null) {
							EBookUtil.LogE(TAG, "book content num " + i + " content conn is null ");
							isReady = false;
						}else {
							conn.connect();
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								//get data
								is = conn.getInputStream();
								fos = new FileOutputStream(contantsFile);

								byte[] buf = new byte[2048]; //java heap size
								int byteRead = 0;
								while( (byteRead = is.read(buf)) != -1 ) {
									fos.write(buf, 0, byteRead);			
								}
								fos.flush();
								is.close();
								fos.close();

								//disconnect
								conn.disconnect();

								EBookUtil.LogI(TAG, "book num " + i + " make content file");

							}else {
								EBookUtil.LogE(TAG, "book num " + i + " make content result is not ok");
								isReady = false;
							}
						}
					}catch(Exception e) {
						EBookUtil.LogE(TAG, "book num " + i + " processCache make content file error : " + e.getMessage());
					}
				}
			}			
		}
		return isReady;
	}

	/**
	 * Returns true whenever the ConnectivityManager reports an active network. The connection
	 * state in that NetworkInfo is not examined.
	 */
	public boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null){  
			return true;
		}else{  
			return false;
		}
	}
	
	/**
	 * Clears the book, code-table, category and movie collections of the shared instance reached
	 * through getIns(), and resets board paging. Unlike clearAllData(), the collections stay
	 * allocated, so the getters remain usable. The new-exception table, board list, adapter map
	 * and enterprise list are left as they are.
	 */
	public void initBookList() {
		getIns().getBookList().clear();;
		getIns().getBookListCodeTable().clear();;
		getIns().getBookListSecretCodeTable().clear();;
		getIns().getBookListLightCodeTable().clear();;
		getIns().getBookListLightSecretCodeTable().clear();;
		getIns().getCategoryList().clear();;
		getIns().getCategoryDepTable().clear();

		getIns().getMovieList().clear();
		getIns().getMovieIdxList().clear();

		setCurBoardPage(1);
		setTotalBoardPage(1);
	}

	public static int getCurBoardPage() {
		return mCurBoardPage;
	}

	public static void setCurBoardPage(int mCurBoardPage) {
		EBookData.mCurBoardPage = mCurBoardPage;
	}

	public static int getTotalBoardPage() {
		return mTotalBoardPage;
	}

	public static void setTotalBoardPage(int mTotalBoardPage) {
		EBookData.mTotalBoardPage = mTotalBoardPage;
	}

	/**
	 * An instance method that writes a static field, so the value is shared by every instance and
	 * survives setInsNull().
	 */
	public void setEnterTopDraw(int drawTop) {
		mTopDraw = drawTop;
	}

	public static int getEnterTopDraw() {
		return mTopDraw;
	}

	/**
	 * An instance field, so a new instance from getIns() after setInsNull() starts again at 0.
	 */
	public void setEnterDPI(int size) {
		mDpisize = size;
	}

	public int getEnterDPI() {
		return mDpisize;
	}
	
	/**
	 * Keys for the per-movie maps in mMovieList. processMovie reads thumb both as the download URL
	 * and as the source of its marker value.
	 */
	public enum MovieElement {
		idx,
		title,
		thumb,
		url,
		date,
		movie,
		uptime
	}
}
