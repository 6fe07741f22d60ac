/*
 * Fetches the menu colour settings in the background, behind a non-cancelable spinner and a wake
 * lock, then reports the outcome to the caller's Handler. The colour-menu URL from EBookAddData is
 * requested with an empty parameter string. A MenuColorHandler built with the context parses the
 * reply, and execute arguments are ignored.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.MenuColorHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * メニューカラー取得タスク
 */
public class MenuColorTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * プロパティ定義群
     */
    private String TAG = "MenuColorTask";
    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;

    /**
     * コンストラクタ
     */
    public MenuColorTask(Context context, Handler handler){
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
        boolean bRet = EBookUtil.connectServer(
                EBookAddData.getIns().getUrlColorMenu(),
                "", new MenuColorHandler(mContext));
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        // 終了時にウェイクロックを解放する
        EBookDataViewer.releaseWake();
        if ( result ) {
            // 410004 means connectServer returned true and 410005 means it returned false.
            mHandler.sendEmptyMessage(410004);
        } else {
            mHandler.sendEmptyMessage(410005);
        }
        super.onPostExecute(result);
    }
}
