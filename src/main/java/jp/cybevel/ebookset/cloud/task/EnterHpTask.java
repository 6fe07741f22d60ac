/*
 * Fetches the page address for a menu item and opens it in the activity with the given title.
 * doInBackground picks the request style by menu type. WebView-type menus, and the default case,
 * parse the reply through EnterHpHandler. The html menus read a JSON string and store the link
 * directly. onPostExecute applies any valid http(s) address from the handler, then shows the link
 * or a failure toast, and dismisses the spinner started in onPreExecute.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.EnterHpHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各分配先WEBサービスApiのhtmlかWebViewのＵＲＬを取得するクラス
 *
 */
public class EnterHpTask extends AsyncTask<String, Integer, Boolean> {

	/** アクティビティ */
	private EBookMainTop mAct;

	/**タイトル*/
	private String mTitle;

	/** プログレスダイアログ */
	private ProgressDialog mProgress;

	/** EnterHpHandler */
	private EnterHpHandler mHandler;

	/**表示種別*/
	private String mMenu;

	/**メニュータイプ*/
	private DataManager.MENU mType;

	private String TAG = "EnterHpTask";

	public EnterHpTask(EBookMainTop act, String title) {
		this.mAct = act;
		this.mTitle = title;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");

		mProgress = new ProgressDialog(mAct, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		mHandler = new EnterHpHandler();

		// params[0] must name a DataManager.MENU constant; otherwise valueOf throws.
		DataManager.MENU type = DataManager.MENU.valueOf(params[0]);
		// Kept for onPostExecute, which checks for webView2.
		mType = type;
		final EBookAddData ebook = EBookAddData.getIns();
		String url = ebook.getUrlHp(type);
		String param = ebook.getParamHp(type);
		// Set to "webview" only for the first group of cases below; onPostExecute reads it to
		// choose the second argument of showLink.
		mMenu = "";

		boolean ret = false;
		// The previous link is cleared first, so a failed reply leaves it null and the toast path
		// runs.
		DataManager.setLinkHp(null);
		switch(type){
		case webView1:
		case webView2:
		case webView3:
		case webView4:
		case webView5:
		case webView6:
		case shopping_mall:		//ショッピングモール
		case hp:				//HP
			mMenu = "webview";
			ret = EBookUtil.connectServer(url, param, mHandler);
			break;

		case html1:
		case html2:
		case html3:
		case html4:
		case html5:
		case html6:
		case html7:
		case html8:
		case html9:
		case html10:
			// The reply must be JSON. For example, {"result":"success","url":"a"} stores
			// getUrlHtml("a") as the link with the inside-webview type and returns true. Any other
			// result value returns false, and a missing key is logged as a JSONException and also
			// returns false.
			ret = EBookUtil.connectServerForStringResponse(url, param, null, new EBookUtil.RunnableWithStringResponse(){
				@Override
				public boolean run(String response) {
					try {
						JSONObject json = new JSONObject(response);
						String res = json.getString("result");
						if (res.equals("success")){									// 成功
							String linkHp = json.getString("url");
							//HTMLそのものを表示
							DataManager.setLinkHp(EBookAddData.getIns().getUrlHtml(linkHp));
							DataManager.setWebType(DataManager.WEB_TYPE_INSIDE_WEBVIEW);
							return true;
						}
					} catch (JSONException e1) {
						EBookUtil.LogE(TAG, "error " + e1.getMessage());
					}
					return false;
				}
			});
			break;

		default:
			// Unlisted menus use the handler like the webview group but leave mMenu empty, so
			// showLink is later called with false.
			ret = EBookUtil.connectServer(url, param, mHandler);
			break;
		}
		return ret;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");

		if (result) {
			String address = mHandler.getAddress();
			if (address != null  && !"".equals(address) && (address.startsWith("http://") || address.startsWith("https://")) ) {
				// For webView2 and this one user id, the device serial is appended to the address.
				if (mType == DataManager.MENU.webView2 && EBookCommonData.getIns().getuserId().equals("gbptest0407")) {
					address += EBookUtil.getDeviceSn(mAct);
				}
				DataManager.setLinkHp(address);
				DataManager.setWebType(mHandler.getWebType());
				// A missing web type from the handler defaults to "0".
				if (DataManager.getWebType() == null) {
					DataManager.setWebType("0");
				}
			}
		}

		if (DataManager.getLinkHp() != null && !"".equals(DataManager.getLinkHp())) {
			if (mMenu.equals("webview")) {
				mAct.showLink(mTitle, true);
			} else {
				mAct.showLink(mTitle, false);
			}
		} else {
			mAct.showToast(R.string.msg_get_company_fail);
		}

		mProgress.dismiss();
		mProgress = null;

		super.onPostExecute(result);
	}
}
