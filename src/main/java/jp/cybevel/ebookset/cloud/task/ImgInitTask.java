/*
 * Prepares the viewer's images before pages are shown. It loads button bitmaps into the shared
 * EBookDataViewer, then clears and refills the page bitmap cache. For streamed books it also
 * builds plain white portrait and double-width landscape placeholder bitmaps. All of this runs in
 * doInBackground behind a non-cancelable spinner. processImgInit yields 1 or -1, and onPostExecute
 * maps these to MSG_IMG_INIT_SUCCESS or MSG_IMG_INIT_FAIL for the caller's Handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 画像の初期化バックグランド処理(キャッシュの構成、白色サムネイルの作成)
 */
public class ImgInitTask extends AsyncTask<Integer, Integer, Integer> {

    Context mContext;
    Handler mHandler;
    ProgressDialog mProgress;

    final String TAG = "ImgInitTask";

    public ImgInitTask(Context context, Handler handler) {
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
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... index) {
        int iRet = processImgInit();

        // The white placeholders are built only after the cache fill succeeded, and only when
        // EBookTask reports a stream source.
        if (iRet == 1 && EBookTask.isStream()) {
            // 小さい画像を取得して白色のサムネイルを作成
            Bitmap bmp = EBookTask.getThumbNail(1, EBookDataViewer.getIns().getBitmapOptLand());
            Bitmap targetBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBmp);
            Bitmap targetWLandBmp = Bitmap.createBitmap(bmp.getWidth() * 2, bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasLand = new Canvas(targetWLandBmp);

            canvas.drawColor(Color.WHITE);
            canvasLand.drawColor(Color.WHITE);

            // 指定のサムネイルが既に設定されている場合はクリア
            if (EBookDataViewer.getThumbWhite() != null) {
                if (!EBookDataViewer.getThumbWhite().isRecycled()) {
                    EBookDataViewer.getThumbWhite().recycle();
                }
                EBookDataViewer.setThumbWhite(null);
            }
            // 白色サムネイルを設定
            EBookDataViewer.setThumbWhite(targetBmp);

            // 指定のサムネイルが既に設定されている場合はクリア
            if (EBookDataViewer.getThumbWhiteLand() != null) {
                if (!EBookDataViewer.getThumbWhiteLand().isRecycled()) {
                    EBookDataViewer.getThumbWhiteLand().recycle();
                }
                EBookDataViewer.setThumbWhiteLand(null);
            }
            // 横向き用の白色サムネイルを設定
            EBookDataViewer.setThumbWhiteLand(targetWLandBmp);

            // サムネイル画像をリサイクル
            bmp.recycle();
        }


        return iRet;
    }

    /**
     * Decodes the play, audio play/pause and map button bitmaps into EBookDataViewer, then refills
     * the page cache. Returns 1 on success, including a fill cut short by OutOfMemoryError after
     * page 1. Returns -1 when putBitmapCache returns false or throws, or when memory runs out on
     * page 1.
     */
    private int processImgInit() {
        // 再生/停止ボタン複数表示設定
        EBookDataViewer.getIns().setPlayBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.play_m));

        //Audio再生/停止ボタン複数表示設定
        EBookDataViewer.getIns().setAudioBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.btn_play));
        EBookDataViewer.getIns().setAudioPauseBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.btn_pause));

        //mapボタン表示設定
        EBookDataViewer.getIns().setMapBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.map_m));

        int max = EBookDataViewer.getIns().getPageCount();

        // The fill is capped at the smaller of page count and cacheMax: 40 pages with cacheMax 10
        // gives max 10, and the loop then caches pages 1 to 9.
        if (max > EBookDataViewer.getIns().getCacheMax()) {
            max = EBookDataViewer.getIns().getCacheMax();
        }

        // キャッシュをクリア
        EBookDataViewer.getIns().getCache().clear();

        // 指定した数キャッシュをためる
        for (int i = 1; i < max; i++) {
            try {
                if (!EBookTask.putBitmapCache(mContext, i)) return -1;
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "index : " + i + " error : " + e.getMessage());
                return -1;
            } catch (OutOfMemoryError e) {
                // メモリーが足りない場合はキャッシュ数を減らす
                EBookUtil.LogE(TAG, "index : " + i + " OutOfMemoryError : " + e.getMessage());
                // cacheMax drops by 2 with a floor of 2, and the lower value stays for later runs:
                // 10 becomes 8, and 3 becomes 2.
                int imax = EBookDataViewer.getIns().getCacheMax() - 2;
                if (imax < 2) {
                    imax = 2;
                }
                EBookDataViewer.getIns().setCacheMax(imax);
                // If at least one page was cached before memory ran out, the partial cache is kept
                // and the task succeeds. Failing on page 1 leaves nothing, so it returns -1.
                if(i > 1) {
                    break;
                } else {
                    return -1;
                }
            }
        }

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        EBookUtil.LogI(TAG, "onPostExecute()");

        mProgress.dismiss();
        mProgress = null;

        if (result == 1) {
            mHandler.sendEmptyMessage(EBookDataViewer.MSG_IMG_INIT_SUCCESS);
        } else {
            mHandler.sendEmptyMessage(EBookDataViewer.MSG_IMG_INIT_FAIL);
        }

        super.onPostExecute(result);
    }
}
