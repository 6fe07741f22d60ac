/*
 * Loads a book's viewer data in the background behind a non-cancelable spinner, first reporting a
 * view to the hit-count URL in one case. The first execute argument is the book code, and
 * EBookDataViewer.processViewer does the loading. onPostExecute sends the viewer type given to the
 * constructor on success, or 8003 on failure.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Json読み込み処理
 */
public class JsonTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * プロパティ定義群
     */
    private Context mContext;
    private String TAG = "JsonTask";
    private Handler mHandler;
    private ProgressDialog mProgress;
    private int mViewerType;

    /**
     * コンストラクタ
     */
    public JsonTask(Context context, Handler handler, int type){
        this.mContext = context;
        this.mHandler = handler;
        this.mViewerType = type;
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
    protected Boolean doInBackground(String... code) {
        // 閲覧回数リクエスト
        if ( EBookDataViewer.getIns() != null ) {
            if ( mViewerType == 8001 ) {
                // タブレットなら
                if( EBookDataViewer.isLargeScreen() ) {
                    // タブレットのリクエスト
                    EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_tab&code=" + code[0], new BaseHandler());
                    EBookUtil.LogI(TAG, "hit count tab");
                } else {
                    // スマホのリクエスト
                    EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_phone&code=" + code[0], new BaseHandler());
                    // リクエストURL・パラメーター確認用
                    EBookUtil.LogI(TAG, "hit url " + EBookAddData.getIns().getUrlCount() + " device=android_phone&code=" + code[0]);
                    EBookUtil.LogI(TAG, "hit count phone");
                }
            }
        }


        // ビューアデータが無い場合はここで再生成する
        if(EBookDataViewer.getIns() == null) {
            EBookDataViewer.initIns();
        }

        boolean bRet = EBookDataViewer.getIns().processViewer(code[0]);
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;

        // JSONファイルの取得に成功した場合
        if( result ) {
            // The viewer type doubles as the success message code, so a run started with type 8001
            // sends 8001.
            mHandler.sendEmptyMessage(mViewerType);
        }
        // 何らかの理由で取得に失敗した場合
        else {
            mHandler.sendEmptyMessage(8003);
        }

        super.onPostExecute(result);
    }
}
