/*
 * Sends a value to the server on a background thread and reports completion to the UI handler.
 * doInBackground appends the first argument to the secret request parameters and posts them
 * through EBookUtil.connectServer with a SecretHandler. onPostExecute closes the spinner, clears
 * the secret login flag on failure, and sends MSG_END_SECRET_TASK in both outcomes.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.SecretHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * [機能]   秘密情報更新クラス
 */
public class SecretTask extends AsyncTask<String, Integer, Boolean> {
    private String TAG = "SecretTask";

    private Context mContext; // コンテキスト
    private Handler mHandler; // UIハンドラー
    private ProgressDialog mProgress; // プログレスダイアログ


    /**
     * [機能] コンストラクタ
     * [引数] context:コンテキスト
     * [引数] handler:UIハンドラー
     */
    public SecretTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }


    /**
     * [機能] タスク開始前に呼ばれる
     */
    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");

        // Not cancelable, so the spinner blocks input until onPostExecute dismisses it.
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();

        super.onPreExecute();
    }


    /**
     * [機能] 通信処理
     * [引数] secret:リクエストパラメータに付加する値
     */
    @Override
    protected Boolean doInBackground(String... secret) {
        // The value is appended as given to the base parameters; execute needs at least one
        // string.
        return EBookUtil.connectServer(
                EBookAddData.getIns().getUrlSecret(),
                EBookAddData.getIns().getParamSecret() + secret[0],
                new SecretHandler());
    }


    /**
     * [機能] タスク完了後に呼ばれる
     * [引数] result 完了ステータス
     */
    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");

        // ダイアログ終了(リソースを消費するのでnullへ)
        mProgress.dismiss();
        mProgress = null;

        // Only failure changes the flag here; on success it is left unchanged.
        if (!result) {
            // 失敗したのでログインしてないことへ
            EBookDataViewer.setSecretLogin(false);
        }

        // UIハンドラーに通知
        mHandler.sendEmptyMessage(EBookData.MSG_END_SECRET_TASK);

        super.onPostExecute(result);
    }
}
