/*
 * Asks the server for a book's audio zip URL. On a usable answer it starts DownloadAudioTask for
 * the same code; otherwise it sends 7001 to the caller's Handler. The spinner is built in the
 * constructor and only shown in onPreExecute. The book code is kept in mCode so onPostExecute can
 * pass it on.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.AudioZipHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class RequestDownloadAudioTask extends AsyncTask<String, Integer, Boolean> {

    private String TAG = "RequestDownloadAudioTask";

    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;

    String mCode;


    public RequestDownloadAudioTask(Context context, Handler handler) {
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
            // connectServer's return value is ignored; the outcome is read from the audio zip URL
            // that is left in EBookTask. The parameters are getParamImgZip followed by the code.
            EBookUtil.connectServer(EBookAddData.getIns().getUrlAudioZip(), EBookAddData.getIns().getParamImgZip() + code[0], new AudioZipHandler());
            // A null, empty or "N" URL counts as no audio, and any other value leads to the
            // download.
            if (EBookTask.getAudioZipUrl() != null && !EBookTask.getAudioZipUrl().equals("") && !EBookTask.getAudioZipUrl().equals("N")){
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

        EBookUtil.LogI(TAG, "IMG ZIP URL : " + EBookTask.getAudioZipUrl());

        if( result ) {
            // The follow-up task gets the same context and Handler and runs with the saved code.
            new DownloadAudioTask(mContext, mHandler).execute(mCode);
        }
        else {
            mHandler.sendEmptyMessage(7001);
        }

        super.onPostExecute(result);
    }
}
