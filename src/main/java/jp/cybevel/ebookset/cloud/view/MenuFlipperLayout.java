/*
 * Builds the enterprise menu panel: it inflates the menu layout, tints its top bar and rows from
 * the enterprise theme colour, and adds one touchable row per menu record in the enterprise data
 * list. init applies the theme before showMenu runs, because showMenu reads the two theme colour
 * fields. showMenu finds each record's start, and showMenuItem inflates that row and leaves it in
 * addLinear so showMenu can restyle it straight away. Each row's view id holds the menu kind's
 * ordinal and its tag holds the title; the touch listener reads both to open the chosen menu.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 企業利用用のメニュー部
 */
public class MenuFlipperLayout extends FrameLayout {

	//メニューのNomalスタイルカラー
	private String themeMenuNormal;
	//メニューのOverスタイルカラー
	private String themeMenuOver;
	
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * Holds the int stored under "Status_size" in the "pref" preferences, read in init only when
	 * the menu request succeeds.
	 */
	int mSize;
	
	/**
	 * The menu row most recently built by showMenuItem; showMenu restyles it right after each
	 * call.
	 */
	LinearLayout addLinear=null;
	/**
	 * The submenu container that every menu row is appended to.
	 */
	LinearLayout parent=null;

    private View mThisView;								//自分自身のView
    private ViewFlipper mFlipperMenu;					//アニメーションさせるView
    private Animation mAniMenuIn, mAniMenuOut;
	private static final String TAG = "MenuFlipperLayout";

	private Context mContext;

	LayoutInflater inflater = null;
	ImageView iv = null;
	TextView tv = null;

	RelativeLayout mLayPreMenu = null;

	/**
     * コンストラクタ
     *
     * @param context Context
     */
    public MenuFlipperLayout(Context context) {
        super(context);

        mContext = context;
        init();
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs 属性
     */
    public MenuFlipperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }
    
    /**
     * 初期化処理
     */
    private void init() {

    	EBookUtil.LogI(TAG, "init()");

    	inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// XMLデータを取得(LayoutInflaterインスタンスの取得)
		mThisView = inflater.inflate(R.layout.lay_menu, this, true);

		parent = (LinearLayout) findViewById(R.id.submenu);

    	mAniMenuIn = AnimationUtils.loadAnimation(mContext,	R.anim.menu_in);
        mAniMenuOut = AnimationUtils.loadAnimation(mContext, R.anim.menu_out);

        mFlipperMenu = (ViewFlipper) mThisView.findViewById(R.id.flip_menu);

        RelativeLayout topLay = (RelativeLayout)findViewById(R.id.lay_menu_flipper_top);
        
        //カラー設定
        switch(EBookEnterpr.themeColor == null ? "" : EBookEnterpr.themeColor){
        case "base":
        	break;
        	
        case "orange":
        	topLay.setBackgroundColor(Color.parseColor("#ff7a1d"));
        	themeMenuNormal="#fff0e0";
        	themeMenuOver="#ffd5ab";
        	break;
        	
        case "walnut":
        	topLay.setBackgroundColor(Color.parseColor("#8c523b"));
        	themeMenuNormal="#f6ded2";
        	themeMenuOver="#f6ded2";
        	break;
        	
        case "white" :
        	topLay.setBackgroundColor(Color.parseColor("#a5a5a5"));
        	
        	themeMenuNormal="#ffffff";
        	themeMenuOver="#e7e8ec";
        	break;

        case "black":
        	topLay.setBackgroundColor(Color.parseColor("#3b3b3b"));
        	themeMenuNormal="#bcc2c9";
        	themeMenuOver="#99a0a8";
        	break;

        case "ivory":
        	topLay.setBackgroundColor(Color.parseColor("#c59273"));
        	themeMenuNormal="#fbe6db";
        	themeMenuOver="#efc0a4";
        	break;
        	
        case "green":
        	topLay.setBackgroundColor(Color.parseColor("#01b77e"));
        	themeMenuNormal="#E6FFF7";
        	themeMenuOver="#8fe2c8";
        	
        	break;

        case "blue":
        	topLay.setBackgroundColor(Color.parseColor("#004ea1"));
        	themeMenuNormal="#EBF8FF";
        	themeMenuOver="#A6D9F6";
        	break;

        case "skyblue":
        	topLay.setBackgroundColor(Color.parseColor("#47c4f0"));
        	themeMenuNormal="#ffffff";
        	themeMenuOver="#d3f3ff";
        	break;
        	
        case "pink":
        	topLay.setBackgroundColor(Color.parseColor("#de407a"));
        	themeMenuNormal="#fff0f7";
        	themeMenuOver="#ffd1e3";
        	break;

        }
        
    	//戻るボタン  メニューを閉じる
        findViewById(R.id.btn_menu_item_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EBookCommonData.getCurMenuInterface().closeMenuDialogAni();
			}
		});
        
        // The data list is fetched whatever the result, but rows are built only when the request
        // reports success; otherwise the panel keeps only its static layout.
        boolean isSuccessStart = EBookCommonData.getEBookMain().requestEnterpriseMenu(DataManager.MENU_TYPE.menu_list);
        ArrayList<DataBase> dataList =EBookData.getIns().getEnterDataList();
        
        if(isSuccessStart){
        	
        	pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        	mSize = pref.getInt("Status_size", 0);
        	
        	showMenu(dataList);        	
         }
     }
       
    /**
     * Flipperで個々のメニュー項目を表示
     * @param menuInfoList メニュー情報リスト
     */
    public void showMenu(ArrayList<DataBase> menuInfoList)
    {
        int i, max;
        DataManager.MENU menuKind;

        // The list is flat: a key_name entry starts a record, the entry after it holds the title
        // and the next one holds the image value, so a record begins at index i and uses i+1 and
        // i+2.
        max = menuInfoList.size();
        for (i=0; i<max; i++) {

	    	//メニュー識別を取得
	        DataManager.DATA_TYPE dataType =menuInfoList.get(i).getType();
	        if (dataType == DataManager.DATA_TYPE.key_name) {
	        	menuKind = EBookUtil.getMenuValueOf(menuInfoList.get(i).getData());
	        	// Key names with no matching menu kind are skipped and produce no row.
	        	if (menuKind != null) {
	        		EBookMainTop.setHomeTemplateNumber(menuKind);
		        	showMenuItem(menuInfoList, i, menuKind);
		        	
		    		if(EBookEnterpr.themeColor != null && !EBookEnterpr.themeColor.equals("base") && !EBookEnterpr.themeColor.isEmpty() ) {
		
		    			// The row's background is set only when a non-base theme set both colours
		    			// in init.
		    			if( addLinear != null && themeMenuNormal != null && themeMenuOver != null ){
								   
			    			RelativeLayout LinOne= (RelativeLayout) addLinear.findViewById(R.id.top_menu);
			    			
							StateListDrawable drawable = new StateListDrawable();
							
							// Pressed and focused states are added before the empty state set
							// because a StateListDrawable uses the first matching entry, and the
							// empty set matches every state.
							drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(themeMenuOver)));
							drawable.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(Color.parseColor(themeMenuOver)));
							drawable.addState(new int[] {}, new ColorDrawable(Color.parseColor(themeMenuNormal)));
							LinOne.setBackgroundDrawable(drawable);
							
		    			}
			        }
	        	}

	        }
        }

    }

    /**
     * 個々のメニュー項目を作成
     * @param menuInfoList メニュー情報リスト
     * @param propNo メニュー識別の位置
     * @param menuKind メニュー種別
     */
    private void showMenuItem(ArrayList<DataBase> menuInfoList, int propNo, DataManager.MENU menuKind)
    {
    	int menuId;
    	String menuTitle;
    	
        // The ordinal is stored as the row's view id so the touch listener can map it back with
        // DataManager.MENU.values()[id].
        menuId = menuKind.ordinal();

        //メニューレイアウトを設定
        addLinear = (LinearLayout) inflater.inflate(R.layout.dynamin_menu, null);
        
        iv = (ImageView) addLinear.findViewById(R.id.img_menu_image);
		Bitmap bitmap = null;
		int imgIdx = 0;
		String uploadImg = null;
		boolean selectImageFlag = false;
		boolean uploadImageFlag = false;

		// Captured as a final local so each background callback updates its own row, since the iv
		// field is overwritten for every row.
		final ImageView imageView = iv;

		// Precondition: propNo+2 must be a valid index, or get throws IndexOutOfBoundsException. A
		// value such as "3" parses as a select-image index, a non-numeric value such as "a.png" is
		// treated as an uploaded image name, and null or empty leaves both flags false, so only
		// the basic image is used.
		uploadImg =menuInfoList.get(propNo+2).getData();
		
		if (uploadImg != null && !uploadImg.isEmpty()) {
			try {
				imgIdx = Integer.parseInt(uploadImg);
				selectImageFlag = true;
			} catch (NumberFormatException e) {
				uploadImageFlag = true;
			}
		}

		EBookUtil.RunnableWithBitmapResponse callback = new EBookUtil.RunnableWithBitmapResponse() {
			@Override
			public boolean run(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
			}
		};

		// Tells the image loaders whether the matching content is flagged as updated.
		boolean updated = isUpdatedContent(menuKind);

		// メニュー選択画像取得
		if (selectImageFlag) {
			bitmap = EBookMenuImageData.getMenuSelectImageBitmap(imgIdx,
					EBookMenuImageData.Purpose.VERTICAL, updated);
		}

		// メニュー基本画像取得
		if (bitmap == null) {
			bitmap = EBookMenuImageData.getMenuBasicImageBitmap(menuKind,
					EBookMenuImageData.Purpose.VERTICAL, updated);
			// メニュー選択画像スレッド開始
			if (selectImageFlag) {
				EBookMenuImageData.startThreadForMenuSelectImage(imgIdx,
						EBookMenuImageData.Purpose.VERTICAL, updated, callback);
			}
		}

		// メニュー表示用の画像以外のアップロード画像 スレッド開始
		if (uploadImageFlag) {
			EBookMenuImageData.startThreadForMenuUploadImage(uploadImg,
					EBookMenuImageData.Purpose.VERTICAL, updated, callback);
		}
        
        iv.setImageBitmap(bitmap);

        tv = (TextView) addLinear.findViewById(R.id.menu_text);
        menuTitle =menuInfoList.get(propNo+1).getData();
        tv.setText(menuTitle);
        
        addLinear.setId(menuId);
		// The title travels in the tag and is passed to goMenu on touch.
		addLinear.setTag(menuTitle);
        
        parent.addView(addLinear);
        
        //メニュー選択処理
        addLinear.setOnTouchListener(mTouchMenuListener);

    }    

	/**
	 * メニュー用画像が更新されるか
	 *
	 * @param menuKind メニュー種別
	 * @return 更新される場合true
	 */
	private boolean isUpdatedContent(DataManager.MENU menuKind) {
		// Maps the menu kinds that have updatable content to the main screen's update flags; every
		// other kind reports false.
		switch (menuKind) {
		case news:
			return EBookCommonData.getEBookMain().isUpdatedNewsContent();
		case news2:
			return EBookCommonData.getEBookMain().isUpdatedNews2Content();
		case coupon:
			return EBookCommonData.getEBookMain().isUpdatedCouponContent();
		case coupon1:
			return EBookCommonData.getEBookMain().isUpdatedNewCouponContent();
		case make:
			return EBookCommonData.getEBookMain()
					.isUpdatedCatalogueContent();
		case stamp:
			return EBookCommonData.getEBookMain().isUpdatedStampContent();
		default:
			return false;
		}
	}
	
    /**
     * メニュー項目選択処理
     */
    OnTouchListener mTouchMenuListener = new OnTouchListener() {

		// Shared by all rows; set from the touched row's tag on each ACTION_UP.
		String title;

		
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			
            int id = v.getId();

			//早いタイミングで選択/非選択の色を変える
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 押したとき
				
				v.setPressed(true);
				
				break;
			case MotionEvent.ACTION_UP:
				// 指を離したとき
				
				EBookMainTop.isMenuFlipper = true;
				// The menu is closed before goMenu runs the item, and the pressed state is cleared
				// afterwards.
				title = (String) v.getTag();
				
				// メニューを閉じる
	        	EBookCommonData.getCurMenuInterface().closeMenuDialog();
	        	
                // メニュー実行
                EBookCommonData.getEBookMain().goMenu(DataManager.MENU.values()[id], title, false);
				
                // 選択色を元に戻す.
	  		    v.setPressed(false);
				
				break;
			// ACTION_UP (1) OR ACTION_CANCEL (3) evaluates to 3, so this case matches
			// ACTION_CANCEL and clears the pressed colour when the gesture is cancelled.
			case MotionEvent.ACTION_UP | MotionEvent.ACTION_CANCEL:
				// キャンセルされたとき
			    v.setPressed(false);
				
				break;
			}
			
			// Returning true consumes every event, so the row keeps receiving the rest of the
			// gesture after ACTION_DOWN.
			return true;
        }
    };

	/**
	 * メニュー表示切替
	 */

	public void setMenuDisplay(boolean hide) {

		// True shows child 1 with the menu_in animation; false shows child 0 with menu_out. Each
		// branch clears the other animation so only one view animates.
		if (hide) {
			mFlipperMenu.setInAnimation(mAniMenuIn);
			mFlipperMenu.setOutAnimation(null);
			mFlipperMenu.setDisplayedChild(1);
		} else {
			mFlipperMenu.setInAnimation(null);
			mFlipperMenu.setOutAnimation(mAniMenuOut);
			mFlipperMenu.setDisplayedChild(0);
		}

	}
    
	
}
