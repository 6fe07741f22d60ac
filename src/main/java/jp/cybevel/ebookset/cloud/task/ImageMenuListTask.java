/*
 * Downloads the image menu list in the background and reports success or failure to the caller's
 * Handler, with a non-cancelable spinner shown meanwhile. The EBookMainTop activity passed in
 * serves only as the dialog's context. The request goes to EBookAddData's image-list URL with an
 * empty parameter string, and an ImageMenuListHandler parses the reply.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.ImageMenuListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 画像メニュー一覧取得タスク
 */
public class ImageMenuListTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * プロパティ定義群
     */
    private String TAG = "ImageMenuListTask";
    private EBookMainTop mAct;
    private Handler mHandler;
    private ProgressDialog mProgress;

    /**
     * コンストラクタ
     */
    public ImageMenuListTask(EBookMainTop act, Handler handler){
        this.mAct = act;
        this.mHandler = handler;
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
    protected Boolean doInBackground(String... arg0) {
        // Execute arguments are ignored; only the URL held in the shared EBookAddData is used.
        boolean bRet =
                EBookUtil.connectServer(
                        EBookAddData.getIns().getImageList(), ""
                        , new ImageMenuListHandler());
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");

        if ( result ) {
            // 20001 means connectServer returned true and 20002 means false. If the Handler runs
            // on the main looper, the message is handled only after this method returns, so the
            // dialog dismissed below is already gone by then.
            mHandler.sendEmptyMessage(20001);
        } else {
            mHandler.sendEmptyMessage(20002);
        }

        mProgress.dismiss();
        mProgress = null;
        super.onPostExecute(result);
    }
}
