/*
 * Asks the server for a book's image zip URL. When one comes back it starts DownloadZipTask for
 * the same code; otherwise it sends 7002 to the caller's Handler. The spinner is prepared in the
 * constructor and shown in onPreExecute, and the code is kept in mCode for onPostExecute.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.ImgZipHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class RequestDownloadZipTask extends AsyncTask<String, Integer, Boolean> {

    private String TAG = "RequestDownloadZipTask";

    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;

    String mCode;


    public RequestDownloadZipTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;

        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(mContext.getString(R.string.wait_msg));
        mProgress.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        mProgress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... code) {
        try {
            mCode = code[0];
            EBookTask.checkDir(mContext, code[0]);
            // The boolean from connectServer is not used; success is decided by the image zip URL
            // left in EBookTask.
            EBookUtil.connectServer(EBookAddData.getIns().getUrlImgZip(), EBookAddData.getIns().getParamImgZip() + code[0], new ImgZipHandler());
            // Only a null or empty URL counts as failure; unlike the audio request, "N" gets no
            // special handling.
            if (EBookTask.getImgZipUrl() != null && !EBookTask.getImgZipUrl().equals("")){
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;

        EBookUtil.LogI(TAG, "IMG ZIP URL : " + EBookTask.getImgZipUrl());

        if( result ) {
            // The follow-up task gets the same context and Handler and runs with the saved code.
            new DownloadZipTask(mContext, mHandler).execute(mCode);
        }
        else {
            mHandler.sendEmptyMessage(7002);
        }

        super.onPostExecute(result);
    }
}
