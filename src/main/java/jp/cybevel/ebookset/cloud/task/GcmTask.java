/*
 * Sends a GCM registration request in the background behind a non-cancelable spinner, then tells
 * the caller's Handler that registration ended. The first execute argument and the context go to
 * EBookAddData.getParamGcm to build the request parameters. The request goes to the registration
 * URL, and a plain BaseHandler handles the reply.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class GcmTask extends AsyncTask<String, Integer, Boolean> {

    private String TAG = "GcmTask";
    // コンテキストクラス
    private Context mContext;
    // ハンドラ
    private Handler mHandler;
    // プログレスダイアログ
    private ProgressDialog mProgress;

    // コンストラクタ
    public GcmTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        // execute needs at least one argument, or arg0[0] throws ArrayIndexOutOfBoundsException on
        // the worker thread.
        String param = EBookAddData.getIns().getParamGcm(mContext, arg0[0]);
        EBookUtil.LogI(TAG, "address " + EBookAddData.getIns().getUrlRegiGcm() + " " + param);
        boolean bRet = EBookUtil.connectServer(
                EBookAddData.getIns().getUrlRegiGcm(), param, new BaseHandler());
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        // MSG_GCM_REGI_END is sent whatever the result, so this message does not tell the caller
        // whether registration succeeded.
        mHandler.sendEmptyMessage(EBookData.MSG_GCM_REGI_END);
        super.onPostExecute(result);
    }
}
