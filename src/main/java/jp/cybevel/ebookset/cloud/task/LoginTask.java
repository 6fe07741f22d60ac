/*
 * Logs a user in on a background thread and tells the caller's Handler whether a user id came
 * back. onPreExecute clears the stored uid and emid. doInBackground posts the credentials plus
 * this device's login key to the login URL, and a LoginHandler handles the reply. onPostExecute
 * saves whatever uid and emid are then held and picks the message from the uid.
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
import jp.cybevel.ebookset.cloud.parser.LoginHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ログインタスク
 */
public class LoginTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * プロパティ定義群
     */
    private String TAG = "LoginTask";
    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;
    private boolean mIsNew;

    /**
     * コンストラクタ
     */
    public LoginTask(Context context, Handler handler, boolean isnew){
        this.mContext = context;
        this.mHandler = handler;
        this.mIsNew = isnew;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        // Clearing first means a uid left over from an earlier login cannot make this attempt look
        // successful.
        EBookDataViewer.setLoginUid(null);
        EBookDataViewer.setLoginEmid(null);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        boolean bRet = false;
        // arg0[0] and arg0[1] go to getParamLogin in that order, and arg0[0] also goes to the
        // LoginHandler. execute therefore needs at least two arguments.
        String paramLogin = EBookAddData.getIns().getParamLogin(arg0[0], arg0[1]);
        paramLogin += ("&login_key=" + EBookUtil.getDeviceSn(mContext));

        bRet = EBookUtil.connectServer(
                EBookAddData.getIns().getUrlLoginNew(), paramLogin, new LoginHandler(arg0[0]));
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
