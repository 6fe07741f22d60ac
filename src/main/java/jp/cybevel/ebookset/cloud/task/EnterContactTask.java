/*
 * Asks the web service for the contact address of a chosen menu and opens mail or a phone call on
 * the activity. A spinner is shown while the request runs in the background, and the handler's
 * parsed address is stored in DataManager. The action is then chosen from that stored value.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.EnterContactHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * エンタープライズCONTACTメニューのWEBサービスへ連携要求するクラス
 *
 */
public class EnterContactTask extends AsyncTask<String, Integer, Boolean> {

	/** アクティビティ */
	private EBookMainTop mAct;

	/** プログレスダイアログ */
	private ProgressDialog mProgress;

	/** EnterContactHandler */
	private EnterContactHandler mHandler;

	private String TAG = "EnterContactTask";

	public EnterContactTask(EBookMainTop act) {
		this.mAct = act;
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
		String url = "";
		String param = "";
		mHandler = new EnterContactHandler();

		// params[0] must be the exact name of a DataManager.MENU constant; otherwise valueOf
		// throws IllegalArgumentException.
		DataManager.MENU menu = DataManager.MENU.valueOf(params[0]);
		url = EBookAddData.getIns().getContactUrl(menu);

		// リクエスト
		return EBookUtil.connectServer(url, param, mHandler);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");

		if (result) {
			String address = mHandler.getContact();
			// Only a non-empty address overwrites the stored contact, so a previously stored
			// contact stays in use after a failed or empty reply.
			if (address != null && !"".equals(address)) {
				DataManager.setContact(address);
			}
		}

		if (DataManager.getContact() != null && !"".equals(DataManager.getContact())) {
			// The contact result flag selects mail when true and phone when false.
			if (EBookAddData.getIns().getContactResult()) {
				mAct.exeContactMail();
			} else {
				mAct.exeContactTel();
			}
		} else {
			mAct.showToast(R.string.msg_get_company_fail);
		}

		mProgress.dismiss();
		mProgress = null;

		super.onPostExecute(result);
	}
}
