/*
 * Fetches the footer menu from the server on a background thread, behind a non-cancelable spinner
 * and while a wake lock keeps the device awake. onPreExecute shows the dialog and acquires the
 * lock. doInBackground sends the footer-menu URL and parameters from the shared EBookAddData
 * instance through connectServer, and a FooterMenuHandler built with the context handles the
 * reply. onPostExecute dismisses the dialog, releases the lock and reports the outcome to the
 * caller's Handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.FooterMenuHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * フッターメニューを取得するタスク
 */
public class FooterMenuTask extends AsyncTask<String, Integer, Boolean> {

    private String TAG = "BookSingleTask";
    // コンテキストクラス
    private Context mContext;
    // ハンドラ
    private Handler mHandler;
    // プログレスダイアログ
    private ProgressDialog mProgress;

    // コンストラクタ
    public FooterMenuTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
        mProgress.setCancelable(false);
        mProgress.show();
        // 処理中はウェイクロックを取得する
        EBookDataViewer.acquireWake(mContext);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        Log.d(TAG, EBookAddData.getIns().getUrlFooterMenu());
        Log.d(TAG, EBookAddData.getIns().getParamFooterMenu());
        // connectServer's boolean is returned unchanged, so the branch in onPostExecute depends
        // only on it.
        boolean bRet = EBookUtil.connectServer(
                EBookAddData.getIns().getUrlFooterMenu(),
                EBookAddData.getIns().getParamFooterMenu(), new FooterMenuHandler(mContext));
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        // The dialog is dismissed and the lock released before the Handler is messaged, on success
        // and failure alike.
        mProgress.dismiss();
        mProgress = null;
        // 終了時にウェイクロックを解放する
        EBookDataViewer.releaseWake();
        if (result) {
            // 410001 means connectServer returned true and 410003 means it returned false.
            mHandler.sendEmptyMessage(410001);
        } else {
            mHandler.sendEmptyMessage(410003);
        }
        super.onPostExecute(result);
    }
}
