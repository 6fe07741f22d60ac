package jp.cybevel.ebookset.app1.creatine7;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Map;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.InfoDisplay;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {
    
    /**
     * Shared by every instance and only overwritten by a menu whose name starts with "home"; stays
     * -1 until such a footer menu has been read.
     */
    private static int  homeTemplateNumber				 = -1;
    
    FooterMenuData footerMenuData1;
    FooterMenuData footerMenuData2;
    FooterMenuData footerMenuData3;
    FooterMenuData footerMenuData4;
    
    private ImageView imgMenu1;
    private ImageView imgMenu2;
    private ImageView imgMenu3;
    private ImageView imgMenu4;
    
    ArrayList<ImageView> mCheckList = null;
    
    private boolean      mShouldTop = true;
    boolean mIsFromDetail = false;
    private int     mCurPageList              = 1;
    private int     mCurPage                  = 1;
    private int     mCurPageMyBook            = 1;
    private String  mMyLibName;
    private String  mLibMode;
    
    private boolean mIsMesure;
    
    /**
     * Creates the data singletons before any reader uses them, then resets paging and library
     * state to the first page of "MyBook1".
     */
    private void initData() {
        //EBookDataのシングルトンを設定
        EBookData.initIns();
        EBookData.getIns().init();
        EPubDataViewer.initIns();
        
        //画面情報取得
        Display disp = getWindowManager().getDefaultDisplay();
        EPubDataViewer.setWidth(disp.getWidth());
        EPubDataViewer.setHeight(disp.getHeight());
        
        //画面情報取得（横幅高さを取得）
        DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
        // Fills the resources' own metrics object in place with the current display size before
        // density is read.
        getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
        
        float xdpi = dispMetrics.xdpi;
        float ydpi = dispMetrics.ydpi;
        EPubDataViewer.setDensity(dispMetrics.densityDpi, xdpi, ydpi);
        
        EPubUtil.LogI("EBookMainTop", "def width : " + EPubDataViewer.getWidth() + " height : " + EPubDataViewer.getHeight());
        EPubUtil.LogI("EBookMainTop", "DisplayMetrics width : " + dispMetrics.widthPixels + " height : " + dispMetrics.heightPixels + " dpi " + dispMetrics.densityDpi);
        
        EBookCommonData.setEBookMain(this);
        EBookDataViewer.initIns();
        EBookDataViewer.getIns().setFileDir(this);
        final EBookDBManager eBookDB = EBookDBManager.getInstance(this);
        eBookDB.initNewExcList();
        // API 11 and below is LOW, 12 to 13 is MEDIUM, anything newer is HIGH.
        if (android.os.Build.VERSION.SDK_INT <= 11) {
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.LOW);
        } else if (android.os.Build.VERSION.SDK_INT <= 13) {
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.MEDIUM);
        } else {
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.HIGH);
        }
        
        if (InfoDisplay.getIns().getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            EBookDataViewer.setLargeScreen(true);
            EPubDataViewer.setLargeScreen(true);
            EBookUtil.LogI("EBookMainTop", "large screen");
        } else {
            EBookDataViewer.setLargeScreen(false);
            EPubDataViewer.setLargeScreen(false);
            EBookUtil.LogI("EBookMainTop", "normal screen");
        }
        
        EBookCommonData.setCurMenuInterface(this);
        
        final String CHANNEL = Context.NOTIFICATION_SERVICE;
        final NotificationManager notificationManager = (NotificationManager)this.getSystemService(CHANNEL);
        
        // ID 1234 の通知をキャンセルする
        notificationManager.cancel(1234);
        
        //設定を初期化
        mCurPage = 1;
        mCurPageList = 1;
        mCurPageMyBook = 1;
        mMyLibName = "MyBook1";
        mLibMode = "lib_normal";
        mIsFromDetail = false;
        
        mCheckList = new ArrayList<ImageView>();
        // The top screen is shown only when the launching intent asks for it with "should_top";
        // without an intent or the extra it stays false.
        mShouldTop = false;
        
        final Intent intent = getIntent();
        if (intent != null) {
            mShouldTop = intent.getBooleanExtra("should_top", false);
        }
        
        EBookData.setUptimeNews(null);
        EBookData.setUptimeMovie(null);
        
        mIsMesure = false;
        
    }
    
    /**
     * Builds one footer entry from its key, title and icon values; a null key_name makes the
     * lookups below depend on how getMenuValueOf treats null.
     */
    private FooterMenuData getFooterMenu(Map<String, String> data) {
        
        final String keyName = data.get(EBookData.FooterMenuElement.key_name.toString());
        final String title = data.get(EBookData.FooterMenuElement.name.toString());
        final String icon = data.get(EBookData.FooterMenuElement.icon.toString());
        DataManager.MENU overlayMenu = EBookUtil.getMenuValueOf(keyName);
        
        Bitmap bitmapN = null;
        Bitmap bitmapOv = null;
        if (icon != null && !icon.isEmpty()) {
            
            boolean isSelectedMenu = false;
            int selectedMenu = 0;
            try {
                // A numeric icon value picks a built-in selectable image by number; anything else
                // is treated as the name of an uploaded image.
                selectedMenu = Integer.parseInt(icon);
                isSelectedMenu = true;
            } catch (final NumberFormatException e) {
                // 番号に変換できない場合
            }
            
            // Runs when a background image load finishes, so it looks the footer slot up again by
            // key instead of using the object built below, which may not be stored in a field yet.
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
                    for (FooterMenuData fm : footerMenuArr) {
                        footerMenu = fm;
                        // Assumes all four footer entries are already set and have a non-null key;
                        // if none matches, footerMenu ends as the last entry and imgMenu stays
                        // null, so setImageDrawable throws.
                        if (fm.getKey().equals(keyName)) {
                            imgMenu = imgMenuArr[count];
                            break;
                        }
                        count++;
                    }
                    
                    final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    
                    // The loaded bitmap replaces both the normal and the highlighted image, so a
                    // downloaded icon shows no selected-state difference.
                    footerMenu.setNomalDrawble(bitmapDrawable);
                    footerMenu.setOvDrawble(bitmapDrawable);
                    
                    imgMenu.setImageDrawable(bitmapDrawable);
                    
                    return true;
                }
            };
            if (isSelectedMenu) {
                bitmapN = EBookMenuImageData.getMenuSelectImageBitmap(selectedMenu, EBookMenuImageData.Purpose.LOWER, false);
                bitmapOv = EBookMenuImageData.getMenuSelectImageBitmap(selectedMenu, EBookMenuImageData.Purpose.LOWER_OV, false);
                // Only the normal image triggers a background load; if it is missing, both images
                // fall back to the basic set below until the callback replaces them.
                if (bitmapN == null) {
                    EBookMenuImageData.startThreadForMenuSelectImage(selectedMenu, EBookMenuImageData.Purpose.LOWER, false, response);
                }
            } else {
                EBookMenuImageData.startThreadForMenuUploadImage(icon, EBookMenuImageData.Purpose.LOWER, false, response);
            }
        }
        
        // Covers an empty icon, a failed numeric lookup and the uploaded-image case, which always
        // starts with the basic images and swaps them in when loading finishes.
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
            // valueOf throws for unknown names, so it is only called after getMenuValueOf has
            // confirmed that the key maps to a menu.
            setHomeTemplateNumber(DataManager.MENU.valueOf(keyName));
        }
        
        return menuData;
    }
    
    /**
     * @return フッタの「ホーム」のメニュー番号取得
     */
    public static int getHomeTemplateNumber() {
        return homeTemplateNumber;
    }
    
    /**
     * フッタの「ホーム」のメニュー番号セット
     * @param menu フッタメニュー
     */
    public static void setHomeTemplateNumber(final DataManager.MENU menu) {
        
        String homeTemplate = menu.toString();
        // The length guard keeps substring(0, 4) from throwing on names shorter than four
        // characters; names not starting with "home" leave the stored number unchanged.
        if (4 <= homeTemplate.length()) {
            if (homeTemplate.substring(0, 4).equals("home")) {
                try {
                    // Skips five characters, so a constant "homeN" gives N (e.g. "home3" → 3); a
                    // constant exactly "home" makes substring(5) throw and the number becomes 0,
                    // as does any non-numeric suffix.
                    homeTemplateNumber = Integer.parseInt(homeTemplate.substring(5));
                } catch (final Exception e) {
                    homeTemplateNumber = 0;
                }
            }
        }
    }
    
}
