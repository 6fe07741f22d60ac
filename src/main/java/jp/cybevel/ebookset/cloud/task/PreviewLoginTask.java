/*
 * Performs a preview login. It clears the stored uid and emid, then sends the preview login
 * request in the background, and a PreivewLoginHandler handles the reply. Afterwards it saves the
 * resulting uid and emid and tells the caller's Handler whether a uid was obtained. Unlike
 * LoginTask, the parameters are appended to the URL itself and the body string is empty.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.PreivewLoginHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * プレビューログインタスク
 */
public class PreviewLoginTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * プロパティ定義群
     */
    private String TAG = "LoginTask";
    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;

    /**
     * コンストラクタ
     */
    public PreviewLoginTask(Context context, Handler handler){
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
        // Clearing first keeps a uid from an earlier session from counting as a successful preview
        // login.
        EBookDataViewer.setLoginUid(null);
        EBookDataViewer.setLoginEmid(null);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        boolean bRet = false;

        // getParamPreview takes the execute arguments in reverse order, arg0[1] then arg0[0].
        // arg0[0] is also handed to the handler, so two arguments are required.
        bRet =
                EBookUtil.connectServer(
                        EBookAddData.getIns().getUrlLoginPreview()
                                + EBookAddData.getIns().getParamPreview(arg0[1], arg0[0])
                        , ""
                        , new PreivewLoginHandler(arg0[0]));

        // 認証情報を含むパラメーターはログに出さない
        Log.i(TAG, "\uc8fc\uc18c : " + EBookAddData.getIns().getUrlLoginPreview());
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        // The login is kept in the preferences too, where the reading log (EBookUtil.requestLog) reads it.
        EBookDataViewer.setLoginUId(mContext, EBookDataViewer.getLoginUid());
        EBookDataViewer.setLoginEmId(mContext, EBookDataViewer.getLoginEmid());
        // ログインに成功した場合
        if ( EBookDataViewer.getLoginUid() != null  ) {
            mHandler.sendEmptyMessage(EBookData.MSG_LOGIN_OK);
        } else {
            mHandler.sendEmptyMessage(EBookData.MSG_LOGIN_FAIL);
        }
        super.onPostExecute(result);
    }
}
