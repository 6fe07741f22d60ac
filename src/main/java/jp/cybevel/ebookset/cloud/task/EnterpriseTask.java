/*
 * Fetches one enterprise menu's data for the given menu type from the server on a background
 * thread, then updates the main screen from that data or from the local database. A spinner dialog
 * is shown in onPreExecute and dismissed at the end of onPostExecute. doInBackground picks a URL
 * and parameter by menu type and lets an EnterpriseHandler take the response. When the handler's
 * uptime differs from the stored one, it downloads each listed image to a local file.
 * onPostExecute then saves the shared EBookData enterprise list to the database with the new
 * uptime, shows it directly, or reloads it from the database, depending on menu type and outcome.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.parser.EnterpriseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

public class EnterpriseTask extends AsyncTask<String, Integer, Boolean> {
	
	private String TAG = "EnterpriseTask";
	private ProgressDialog	mProgress;
	private EBookMainTop mAct;
	
	/**
	 * Created in doInBackground and read again in onPostExecute for the uptime checks, so it is
	 * null until the background step has run.
	 */
	private EnterpriseHandler mHandler;
	private DataManager.MENU_TYPE mMenuType;
	
	/**
	 * Static and shared by every instance; only getParam reads it, for photogallery_1, so it has
	 * to be set before such a task runs.
	 */
	public static String paramData;

	//コンストラクタ
	//constructor
	public EnterpriseTask(EBookMainTop act, DataManager.MENU_TYPE menuType, Boolean showdialog) {
		super();
		mAct = act;
		mMenuType = menuType;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
		mProgress = new ProgressDialog(mAct, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		
		super.onPreExecute();
	}

	/**
	 * All five access types share one URL and are told apart by getParam; the top types pass their
	 * width, e.g. top_720 asks for getUrlTopImg(720); the test-page type appends the place index
	 * to the test URL.
	 */
	private String getUrl(){
		if(DataManager.MENU_TYPE.company_info == mMenuType){
			return EBookAddData.getIns().getUrlCompanyInfo();
		}else if(DataManager.MENU_TYPE.store == mMenuType){
			return EBookAddData.getIns().getUrlStoreInfo();
		}else if(DataManager.MENU_TYPE.coupon == mMenuType){
			return EBookAddData.getIns().getUrlCoupon();
		}else if(DataManager.MENU_TYPE.represent == mMenuType){
			return EBookAddData.getIns().getUrlRepresent();
		}else if(DataManager.MENU_TYPE.company_think == mMenuType){
			return EBookAddData.getIns().getUrlComThink();
		}else if(DataManager.MENU_TYPE.business_info == mMenuType){
			return EBookAddData.getIns().getUrlBusinessInfo();
		}else if(DataManager.MENU_TYPE.fee == mMenuType){
			return EBookAddData.getIns().getUrlFeeInfo();
		}else if(DataManager.MENU_TYPE.menu1 == mMenuType){
			return EBookAddData.getIns().getUrlMenu1Info();
		}else if(DataManager.MENU_TYPE.menu2 == mMenuType){
			return EBookAddData.getIns().getUrlMenu2Info();
		}else if(DataManager.MENU_TYPE.menu3 == mMenuType){
			return EBookAddData.getIns().getUrlMenu3Info();
		}else if(DataManager.MENU_TYPE.access == mMenuType || DataManager.MENU_TYPE.access2 == mMenuType || DataManager.MENU_TYPE.access3 == mMenuType || DataManager.MENU_TYPE.access4 == mMenuType || DataManager.MENU_TYPE.access5 == mMenuType){
			return EBookAddData.getIns().getUrlAccess();
		}else if(DataManager.MENU_TYPE.company_history == mMenuType){
			return EBookAddData.getIns().getUrlComHistory();
		}else if(DataManager.MENU_TYPE.place_of_business == mMenuType){
			return EBookAddData.getIns().getUrlPlaceOfBusiness();
		}else if(DataManager.MENU_TYPE.place_of_business_test == mMenuType){
			return EBookAddData.getIns().getUrlPlaceOfBusinessTest();
		}else if(DataManager.MENU_TYPE.place_of_business_testPage == mMenuType){
			return EBookAddData.getIns().getUrlPlaceOfBusinessTest() + EBookAddData.getIns().getUrlPlaceIndex();
		}else if(DataManager.MENU_TYPE.staff == mMenuType){
			return EBookAddData.getIns().getUrlStaff();
		}else if(DataManager.MENU_TYPE.menu_list == mMenuType){
			return EBookAddData.getIns().getMenuList();
		}else if(DataManager.MENU_TYPE.reservation == mMenuType){
			return EBookAddData.getIns().getUrlReservation();
		}else if(DataManager.MENU_TYPE.top_480 == mMenuType){
			return EBookAddData.getIns().getUrlTopImg(480);
		}else if(DataManager.MENU_TYPE.top_600 == mMenuType){
			return EBookAddData.getIns().getUrlTopImg(600);
		}else if(DataManager.MENU_TYPE.top_720 == mMenuType){
			return EBookAddData.getIns().getUrlTopImg(720);
		}else if(DataManager.MENU_TYPE.top_800 == mMenuType){
			return EBookAddData.getIns().getUrlTopImg(800);
		}else if(DataManager.MENU_TYPE.photogallery_0 == mMenuType){
			return EBookAddData.getIns().getUrlPhotogallery();
		}else if(DataManager.MENU_TYPE.photogallery_1 == mMenuType){
			return EBookAddData.getIns().getUrlPhotogallerylist();
		}
		return "";
	}
	
	/**
	 * Only the photogallery and access types send a parameter, e.g. access3 sends "3"; every other
	 * type sends an empty string.
	 */
	private String getParam(){
		EBookAddData data = EBookAddData.getIns();
		switch(mMenuType){
		case photogallery_0:
			return data.getParamPhotogallery();
		case photogallery_1:
			return data.getParamPhotogallerylist(paramData);
		case access:
			return data.getParamAccess("1");
		case access2:
			return data.getParamAccess("2");
		case access3:
			return data.getParamAccess("3");
		case access4:
			return data.getParamAccess("4");
		case access5:
			return data.getParamAccess("5");
		default:
			return "";
		}
	}

	/**
	 * params[0] must be present. The handler given to connectServer is what the rest of this
	 * method and onPostExecute read for the uptime and the image list; the result is false when
	 * the connection fails.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		boolean ret = true;
		
		mHandler = new EnterpriseHandler(params[0], mMenuType);
		ret = EBookUtil.connectServer(getUrl(), getParam(), mHandler);
		if(ret){
			// 内容が更新されていれば 画像URLを取得してダウンロードする
			if(!mHandler.isSameUptime()){
				// Reached only when the uptime changed; with an empty image pool imgRet stays true
				// and the uptime is kept.
				boolean imgRet = true;
				String strPool = mHandler.getImgPool();
				int len = strPool.length();
				if(len > 0){
					// The pool holds URLs joined by ";;;", so "a.jpg;;;b.jpg" yields two
					// downloads; the loop stops at the first failure, leaving later images
					// unfetched.
					String[] imgUrlArray = strPool.split(";;;");
					
					for (int i = 0; i < imgUrlArray.length; i++) {
						imgRet = processGetImg(imgUrlArray[i]);
						if(!imgRet){
							break;
						}
					}
				}
				if(imgRet == false){ // imgRet falseは異常終了 uptimeを変更して次回確認処理で再取得を行う 
					mHandler.setUptimeNewRandom();
				}
			}
		}
		
		if(ret){
			// The menu list is built here, still off the UI thread, so onPostExecute has nothing
			// further to do for menu_list.
			if(DataManager.MENU_TYPE.menu_list == mMenuType){
				EnterpriseUtil.getMenuList(mAct, EBookData.getIns().getEnterDataList());
			}
		}
				
		return ret;
	}
	
	/**
	 * 画像ダウンロード処理
	 */
	private boolean processGetImg(String url){
		// Returns true only when connect, HTTP 200, read, decode and file write all succeed; an
		// empty file name returns false at once, and later failures remove the local copy below.
		boolean ret = false;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Sample size 1 decodes at full resolution without downscaling.
		opt.inSampleSize = 1;
		
		String fname = EnterpriseUtil.getOnlyFileName(url);		
		if("".equals(fname)){
			return false;
		}
		
		HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(url, "GET");
		
		try{
			if(conn == null){
				EBookUtil.LogE(TAG, url + " conn is null ");
			}
			conn.connect();
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int read = 0;
				byte[] buf = new byte[2048];
				// The whole body is buffered in memory in 2048-byte reads before decoding.
				while ((read = in.read(buf)) != -1) {
					out.write(buf, 0, read);
				}
				in.close();
				buf = out.toByteArray();
				out.close();

				Bitmap bp = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
				File dstImgFile = EnterpriseUtil.getImgFile(mAct, fname);
				
				FileOutputStream fout = new FileOutputStream(dstImgFile);
				// Re-encoded as JPEG at quality 100, whatever format the server sent.
				bp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				
				fout.close();
				conn.disconnect();
				bp.recycle();
				ret = true;	
				EBookUtil.LogI(TAG, "processGetImg make img file " + url );
			}else{
				EBookUtil.LogE(TAG, "processGetImg make img file conn is null" );
				ret = false;
			}
		}catch(Exception e){
			EBookUtil.LogI(TAG, "processGetImg make img file " + url + " error " + e.getMessage() );
			ret = false;
		}
		
		// Cleanup goes through removeImgFile and a direct delete of the getImgFile path; errors
		// here are ignored.
		if(ret == false){	
			try{
				if(fname != null){
					EnterpriseUtil.removeImgFile(fname);
				}
				File dstImgFile = EnterpriseUtil.getImgFile(mAct, fname);
				if(dstImgFile.exists()){
					dstImgFile.delete();
				}
			}catch(Exception err){
				
			}
		}		
		return ret;
	}

	/**
	 * Top image types save data and uptime and redraw only when the uptime changed. Test page,
	 * staff, represent and photogallery types are shown at once without the database. Other types
	 * reload from the database on an equal uptime and otherwise save and show. On failure, top
	 * types draw the local image and the rest reload from the database with a toast.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		if(result){ // 取得に異常がない場合
			if(DataManager.MENU_TYPE.menu_list != mMenuType){
				if(DataManager.MENU_TYPE.top_480 == mMenuType || 
					DataManager.MENU_TYPE.top_600 == mMenuType || 
					DataManager.MENU_TYPE.top_720 == mMenuType || 
					DataManager.MENU_TYPE.top_800 == mMenuType ){
					if(!mHandler.isSameUptime()){
						// Data is inserted before the uptime is stored, so the uptime is recorded
						// only after its data is written.
						EBookDBManager.getInstance(mAct).insertEnterpriseData(mAct, mMenuType, EBookData.getIns().getEnterDataList());
						EBookDataViewer.putEnterpriseUptime(mAct, mMenuType, mHandler.getUptimeNew());
						mAct.drawTopImage();
					}
				}else if((DataManager.MENU_TYPE.place_of_business_testPage == mMenuType ||
						DataManager.MENU_TYPE.staff == mMenuType) ||
						DataManager.MENU_TYPE.represent == mMenuType){
					mAct.showEnterprise(mMenuType);
					
				}else if(DataManager.MENU_TYPE.photogallery_0 == mMenuType ||
						DataManager.MENU_TYPE.photogallery_1 == mMenuType){
					mAct.showEnterprise(mMenuType);
				}else{ // 取得したimgURLデータからアップタイムを比較
					if(mHandler.isSameUptime()){ // 前回と比較アップタイムが同じ場合 DBからデータを取得して再表示
						processShowDB();
						
					}else{ // アップタイムが上がっていた場合（中身がかわっていた場合） 新マスタにする
						// A changed uptime with an empty list is treated like a failed fetch: old
						// data is shown from the database with an error toast.
						if(EBookData.getIns().getEnterDataList().size() < 1){
							processShowDB();
							mAct.showToast(R.string.msg_get_company_fail);
						}else{
							EBookUtil.LogI(TAG, "show enter  new insert!!");
							EBookDBManager.getInstance(mAct).insertEnterpriseData(mAct, mMenuType, EBookData.getIns().getEnterDataList());
							EBookDataViewer.putEnterpriseUptime(mAct, mMenuType, mHandler.getUptimeNew());
							mAct.showEnterprise(mMenuType);
						}
					}
				}
			}
		}else{ // 取得に異常があった場合 前回同様DBからデータを取得表示
			if(DataManager.MENU_TYPE.top_480 == mMenuType || 
					DataManager.MENU_TYPE.top_600 == mMenuType || 
					DataManager.MENU_TYPE.top_720 == mMenuType || 
					DataManager.MENU_TYPE.top_800 == mMenuType ){
				mAct.DrawLocalTopimage(EBookData.getEnterTopDraw());
			}else{
				processShowDB();
				mAct.showToast(R.string.msg_get_company_fail);
			}
		}
		// Runs after both result branches, so the dialog is dismissed whatever happened.
		mProgress.dismiss();	
		mProgress = null;
		super.onPostExecute(result);
	}
	
	/**
	 * 会社情報を表示
	 */
	private void processShowDB(){
		// Hands the shared enterprise list to the database manager for this menu type, then shows
		// the menu.
		EBookUtil.LogI(TAG, "show enter show from db!!");
		EBookDBManager.getInstance(mAct).processGetEnterpriseList(mMenuType, EBookData.getIns().getEnterDataList());
		mAct.showEnterprise(mMenuType);
	}
	
}
