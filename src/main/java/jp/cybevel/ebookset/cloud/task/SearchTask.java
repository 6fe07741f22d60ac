/*
 * Runs a keyword search in the background, then turns the per-page results held by the
 * EBookDataViewer singleton into highlight data for the viewer. doInBackground records the keyword
 * and its length and posts the request through EBookUtil.connectServer with a SearchHandler.
 * onPostExecute then works on the UI thread in a fixed order: build the flat text list, merge each
 * page's character rectangles into one per hit, then flip and scale the rectangles to the viewer's
 * page size. Finally it notifies the UI handler and closes the spinner shown in onPreExecute.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.SearchPageInfo;
import jp.cybevel.ebookset.cloud.data.SearchRect;
import jp.cybevel.ebookset.cloud.data.SearchText;
import jp.cybevel.ebookset.cloud.parser.SearchHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * [機能]   検索クラス
 */
public class SearchTask extends AsyncTask<String, Integer, Boolean> {
    private String TAG = "SearchTask";

    private Context mContext; // コンテキスト
    private Handler mHandler; // UIハンドラー
    private ProgressDialog mProgress; // プログレスダイアログ
    /**
     * Keyword length in UTF-16 units, set in doInBackground; processRect treats this many
     * consecutive rectangles as one hit.
     */
    private int mWordLength;
    private String mKeyWord;


    /**
     * [機能] コンストラクタ
     * [引数] context:コンテキスト
     * [引数] handler:UIハンドラー
     */
    public SearchTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mWordLength = 0;
    }


    /**
     * [機能] タスク開始前に呼ばれる
     */
    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");

        // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();

        super.onPreExecute();
    }


    /**
     * [機能] 検索処理
     * [引数] word:検索ワード
     */
    @Override
    protected Boolean doInBackground(String... word) {
        // 検索処理
        mWordLength = word[0].length();
        // Only the first argument is used, so execute needs at least one string; AsyncTask makes
        // these field writes visible to onPostExecute.
        mKeyWord = word[0];

        return EBookUtil.connectServer(EBookAddData.getIns().getUrlSearch(), EBookAddData.getIns()
                .getParamSearch(word[0]), new SearchHandler(mWordLength, word[0]));
    }


    /**
     * [機能] タスク完了後に呼ばれる
     * [引数] result 完了ステータス
     */
    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");

        // processSearch compares raw X and Y values for equality, so it runs before adjustRect
        // flips and rescales the same rectangles.
        processTextList();
        processSearch();
        adjustRect();

        // UIハンドラーに通知
        if (EBookDataViewer.getIns().getSearchTextList().size() > 0) {
            // The message depends only on whether the text list is non-empty; result is not
            // consulted.
            mHandler.sendEmptyMessage(7001);
        } else {
            mHandler.sendEmptyMessage(7002);
        }

        // ダイアログ終了(リソースを消費するのでnullへ)
        mProgress.dismiss();
        mProgress = null;

        super.onPostExecute(result);
    }


    /**
     * [機能] テキストリスト処理
     */
    private void processTextList() {

        // テキストリストクリア
        EBookDataViewer.getIns().getSearchTextList().clear();

        int nPageSize = EBookDataViewer.getIns().getSearchPageList().size();
        for (int i = 0; i < nPageSize; i++) {

            // ページ取得
            Integer nPage = (Integer) EBookDataViewer.getIns().getSearchPageList().get(i);

            // ページごとの検索ワード数を取得
            SearchPageInfo searchPageInfo = EBookDataViewer.getIns().getSearchPageInfoMap().get(nPage);
            // Every listed page needs an entry in the page info map, since its result count is
            // read without a null check.
            int nTextSize = searchPageInfo.getResultCnt();

            // ページごとの検索文字リストを取得
            ArrayList<String> textList = EBookDataViewer.getIns().getSearchTextMap().get(nPage);
            if (textList == null) {
                EBookDataViewer.getIns().getSearchTextMap().put(nPage, new ArrayList<String>());
                textList = EBookDataViewer.getIns().getSearchTextMap().get(nPage);
            }

            // 矩形リストと同じ数に補正する
            int nTextListSize = textList.size();
            if (nTextSize > nTextListSize) {
                // Missing entries are filled with the keyword; e.g. a result count of 3 with one
                // stored text adds two copies of mKeyWord. A longer list is kept, not trimmed.
                int nDif = nTextSize - nTextListSize;
                for (int j = 0; j < nDif; j++) {
                    textList.add(mKeyWord);
                }
            }

            // テキストリストに設定
            nTextSize = textList.size();
            for (int j = 0; j < nTextSize; j++) {
                // The flat list follows page-list order, then stored order within a page.
                EBookDataViewer.getIns().getSearchTextList().add(new SearchText(nPage.intValue(), textList.get(j)));
            }
        }

        // テキストマップクリア
        EBookDataViewer.getIns().clearSearchTextMap();
    }


    /**
     * [機能] 矩形補正処理
     */
    private void adjustRect() {

        int nPageSize = EBookDataViewer.getIns().getSearchPageList().size();
        for (int i = 0; i < nPageSize; i++) {
            // ページ取得
            Integer nPage = (Integer) EBookDataViewer.getIns().getSearchPageList().get(i);

            // ページサイズ取得
            SearchPageInfo searchPageInfo = EBookDataViewer.getIns().getSearchPageInfoMap().get(nPage);
            // These sizes are the page size the result coordinates refer to and must be non-zero
            // for the ratios below; each listed page also needs a rectangle list.
            float width = searchPageInfo.getWidth();
            float height = searchPageInfo.getHeight();

            // 矩形リスト取得
            ArrayList<SearchRect> rectList = EBookDataViewer.getIns().getSearchRectMap().get(nPage);

            // 補正
            int nSize = rectList.size();
            for (int j = 0; j < nSize; j++) {
                SearchRect searchRect = rectList.get(j);

                // Y軸反転
                float y = height - searchRect.getY() - searchRect.getHeight();
                // Converts a bottom-origin Y to a top-origin Y; e.g. with height 800, a rectangle
                // at y 100 of height 20 moves to y 680.
                searchRect.setY(y);

                // 倍率
                float xRatio = EBookDataViewer.getIns().getPageWidth(nPage) / width;
                // Viewer page size over result page size; e.g. a viewer width of 1600 against 800
                // gives 2, doubling x and width.
                float yRatio = EBookDataViewer.getIns().getPageHeight(nPage) / height;

                // 座標、サイズを拡縮
                float x = searchRect.getX();
                x *= xRatio;
                searchRect.setX(x);

                float w = searchRect.getWidth();
                w *= xRatio;
                searchRect.setWidth(w);

                float yy = searchRect.getY();
                yy *= yRatio;
                // Scales the already flipped y, so the flip must stay first.
                searchRect.setY(yy);

                float h = searchRect.getHeight();
                h *= yRatio;
                searchRect.setHeight(h);

                // サイズを補正
                searchRect.processRect();
            }
        }
    }


    /**
     * [機能] 検索結果矩形リスト統合処理
     * [引数] searchList 検索結果の矩形リスト
     */
    private void processRect(ArrayList<SearchRect> searchList) {
        // Lists come straight from the map, so a page without rectangles is skipped.
        if (searchList == null) {
            return;
        }

        // 同一行の文字があれば統合する
        // 行間での同じx軸、y軸があれば除外する
        int nSize = searchList.size();
        if (nSize < 2) {
            return;
        }

        SearchRect prevRect = searchList.get(0);
        SearchRect curRect = searchList.get(1);

        boolean bChange = false;
        boolean bExist = false;
        // Vertical gap of the last column merge, used later to shift the merged rectangle's Y.
        float Y = 0;
        // When this reaches mWordLength a hit is complete and the next rectangle starts a new one,
        // so rectangles of different hits are never merged.
        int nCount = 1; // 文字数カウント
        // Index of the later rectangle of the pair; a merge removes the entry at nIndex - 1 and
        // keeps the later one as the result.
        int nIndex = 1; // リスト上の位置

        while (true) {
            if (curRect == null) {
                // 最後の矩形を終了時の補正対象にする
                curRect = prevRect;
                break;
            }

            // 文字数チェック
            if (nCount == mWordLength) {
                nCount = 0;
                bExist = true;
            } else {
                bExist = false;
            }

            if (bExist) {
                // 統合した先頭
                if (bChange) {
                    // A finished column merge moves its Y up by the gap and its X left by half its
                    // width.
                    prevRect.setY(prevRect.getY() - Y);
                    prevRect.setX(prevRect.getX() - prevRect.getWidth() / 2);
                    bChange = false;
                }
                nIndex++;
                nCount++;

                // prevRect moves to the rectangle after curRect, so the comparison below pairs the
                // first two rectangles of the new hit.
                if (nIndex < nSize) {
                    // 次へ
                    prevRect = searchList.get(nIndex);
                } else {
                    // 全終了
                    break;
                }

            } else {
                // 参照入替
                SearchRect temp = prevRect;
                // The later rectangle becomes prevRect, which is the one the merges grow.
                prevRect = curRect;
                curRect = temp;
            }

            // 前の矩形情報と比較
            if (mWordLength != 1 && prevRect.getY() == curRect.getY()) {
                // Y軸が同じならば直前に追加
                float addX = prevRect.getX() - curRect.getX();
                // Same row: widen to span both; e.g. earlier x 10 and later x 15 with width 5 give
                // x 10 and width 10.
                prevRect.setWidth(prevRect.getWidth() + Math.abs(addX));
                prevRect.setX(curRect.getX());
                searchList.remove(nIndex - 1);
                nSize--;
                bChange = false;
            } else if (mWordLength != 1 && prevRect.getX() == curRect.getX()) {
                // X軸が同じならば前方へ
                Y = Math.abs(prevRect.getY() - curRect.getY());
                // Same column: the height becomes the earlier height plus the gap, and bChange
                // records the shift still to apply.
                prevRect.setHeight(curRect.getHeight() + Y);
                searchList.remove(nIndex - 1);
                nSize--;
                bChange = true;
            } else {
                if (bChange) {
                    curRect.setY(curRect.getY() - Y);
                    curRect.setX(curRect.getX() - curRect.getWidth() / 2);
                }
                // No merge: any pending column shift is applied to curRect before moving on.
                nIndex++;
            }

            // 次へ
            if (nIndex < nSize) {
                curRect = searchList.get(nIndex);
            } else {
                curRect = null;
            }
            nCount++;
        }

        // ループで終了したときに統合しているとき
        if (bChange) {
            // The loop can end mid-merge; curRect then holds the last rectangle, which gets the
            // same shift.
            curRect.setY(curRect.getY() - Y);
            curRect.setX(curRect.getX() - curRect.getWidth() / 2);
        }
    }


    /**
     * [機能] ページごとの検索結果矩形を統合する
     */
    private void processSearch() {
        // ページリストを走査
        int nPageSize = EBookDataViewer.getIns().getSearchPageList().size();
        // Each page's list is merged in place in the map, so adjustRect later sees the merged
        // rectangles.
        for (int i = 0; i < nPageSize; i++) {
            // ページ取得
            Integer nPage = (Integer) EBookDataViewer.getIns().getSearchPageList().get(i);
            SearchPageInfo pageInfo = EBookDataViewer.getIns().getSearchPageInfoMap().get(nPage);

            ArrayList<SearchRect> rectList = EBookDataViewer.getIns().getSearchRectMap().get(nPage);
            // 結果取得
            processRect(rectList);
        }
    }

}
