/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap. onPreExecute
 * shows a non-cancelable spinner with the book list loading message, and doInBackground reads the
 * target view and URL from its arguments, opens the stream and decodes it.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * クラス 画像のダウンロード<br>
 */
public class TopImageDownload extends AsyncTask<Object, Void, Bitmap> {

    /**
     * TAG
     */
    private String TAG = "TopImageDownload";

    /**
     * コンテキスト
     */
    private Context mContext = null;

    /**
     * 画像
     */
    private View mImage = null;

    /**
     * プログレス
     */
    private ProgressDialog mProgress = null;


    /**
     * コンストラクタ.<br>
     *
     * @param context コンテキスト
     * @param inView 画像
     */
    public TopImageDownload(final Context context, final View inView) {
        mContext = context;
        mImage = inView;
    }


    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");

        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
        mProgress.setCancelable(false);
        mProgress.show();

        super.onPreExecute();
    }


    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Bitmap doInBackground(Object... params) {
        // Arguments must be a View, then a URL string; these casts sit outside the try, so a wrong
        // type throws instead of yielding null. This view replaces the one given to the
        // constructor.
        mImage = (View) params[0];
        String urlStr = (String) params[1];
        Bitmap image = null;
        URL imageUrl;

        try {
            imageUrl = new URL(urlStr);
            InputStream is = imageUrl.openStream();

            // decodeStream returns null for data it cannot decode.
            image = BitmapFactory.decodeStream(is);
            is.close();

        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, is only printed, and the
            // method returns null.
            e.printStackTrace();
        }

        return image;
    }


    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Bitmap result) {
    }

}
