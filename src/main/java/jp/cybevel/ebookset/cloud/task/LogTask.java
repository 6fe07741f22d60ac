/*
 * Sends one viewing log in the background to the user log URL; the reply goes to a plain
 * BaseHandler and the result is only logged.
 */
package jp.cybevel.ebookset.cloud.task;

import android.os.AsyncTask;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 閲覧ログ送信処理
 * params[0] は呼び出し側で組み立てた送信パラメータ(device, code, id, uid, download_way, open_time[, close_time])。
 * 結果は誰も待たないので、送信するだけ。
 */
public class LogTask extends AsyncTask<String, Integer, Boolean> {

	private String TAG = "LogTask";

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is sent as the whole parameter string; only the first element is used.
		boolean bRet = EBookUtil.connectServer(EBookAddData.getIns().getUrlUserLog(), params[0], new BaseHandler());
		EBookUtil.LogI(TAG, "user log " + params[0] + " result : " + bRet);
		return bRet;
	}
}
