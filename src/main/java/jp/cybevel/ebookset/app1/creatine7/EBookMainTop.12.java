package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

    private enum LIB_TYPE {
        LIB_DEFAULT,
        LIB_LIGHT,
        LIB_MY
    }

    private enum LAYOUT_TYPE {
        TOP,
        LIBRARY,            // 書棚
        MYLIB,              // 試し読み
        MYLIB_EDIT,         // 試し読み(編集モード)
        LINEUP,             // 新着
        CATEGORY,           // カテゴリー
        SEARCH,             // 検索
        MOVIE,              // 動画
        BOARD,              // ボード
        COMPANYINFO,        // 企業情報
        REPRESENT,          // 代表取締役
        ENTERPRISE,         // カスタム企業メニュー
        QUICK,
    }
    private LayoutInflater mInflater;
    // 画像メニュー
    private ArrayList<HashMap<String, String>> mImageMenuList;
    // ボード
    private ListView mListViewBoard;
    private ArrayList<BoardData> mBoardList;
    private String previewTitle;
    // カテゴリ
    private HashMap<String,String> mCategoryAdapterList;
    private ArrayList<String> mCategoryAdapterOrder;

    private boolean isBoard = true;

    /**
     * Asks the user to open this app's settings screen. The toast is posted one second later so it
     * shows over the settings screen. Cancel only closes the dialog.
     */
    private void leadToGrantPermission(final int requestCode, int messageRes, final int toastRes) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // requestCode comes back in onActivityResult when the user returns from settings.
                startActivityForResult(new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName())), requestCode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastLong(toastRes);
                    }
                }, 1000);
            }
        };
        new AlertDialog.Builder(this).setMessage(messageRes)
                .setPositiveButton(R.string.permission_activate, listener)
                .setNegativeButton(R.string.permission_cancel, null).show();
    }

    // 権限許可された場合の処理
    private void onGrantedPermissionAccessFineLocation() {
    }

    // 権限拒否された場合の処理
    private void onDeniedPermissionAccessFineLocation() {
    }

    // =============================================================================================
    // 企業メニュー画面の多段階遷移の履歴管理
    // 通信を伴う場合は、リクエストして遷移待ち合わせ必要
    // 通信を伴わない(簡易画面表示)場合は、新たな画面の起動のみでよし
    public static class EnterpriseSceneList extends ArrayList<EnterpriseScene> {
        // ------------------------------------
        // 使用時に必要な変数
        // ------------------------------------
        private EBookMainTop context;
        private EnterpriseScene nextEnterpriseScene;
        private int backIndex;

        // ------------------------------------
        // コンストラクタ
        // ------------------------------------
        public EnterpriseSceneList(EBookMainTop context) {
            super();

            this.context = context;
        }

        // ------------------------------------
        // 連続構築画面登録・描画処理
        // ------------------------------------
        // 通信を伴う遷移
        public void performStart(DataManager.MENU_TYPE menuType, String title) {
            // Starting a new chain discards all earlier history before the first scene is queued.
            clear();

            performNext(menuType, title);
        }
        // 通信を伴わない遷移
        public void performStartNoConnect(DataManager.MENU_TYPE menuType, String title) {
            clear();

            performNextNoConnect(menuType, title);
        }
        // 通信を伴う遷移
        public void performNext(DataManager.MENU_TYPE menuType, String title) {
            // The scene is only held as pending here. It joins the history when applySuccess is
            // called, so a failed request leaves the history unchanged.
            nextEnterpriseScene = new EnterpriseScene(menuType, title, true);

            context.requestEnterprise(menuType, title);
        }
        // 通信を伴わない遷移
        public void performNextNoConnect(DataManager.MENU_TYPE menuType, String title) {
            nextEnterpriseScene = new EnterpriseScene(menuType, title, false);

            // The title must be set before showEnterprise, because that call runs at once without
            // waiting for a request.
            context.previewTitle = title;
            context.showEnterprise(menuType);
        }
        // リトライ処理(現在の画面を再表示)
        public void performRefresh() {
            // Re-runs the newest scene. For a connected scene this repeats the request, otherwise
            // it only redraws.
            performBack(0);
        }
        // 指定履歴へ戻る処理
        public void performBack(int backIndex) {
            // Clears any pending forward move, so applySuccess treats the next success as a return
            // to an earlier scene.
            nextEnterpriseScene = null;
            this.backIndex = backIndex;

            // backIndex counts scenes back from the newest entry: 0 is the current scene, 1 the
            // one before it. With 4 entries and backIndex 1, index 2 is redisplayed. backIndex
            // must be below size(), otherwise get throws.
            EnterpriseScene enterpriseScene = get(size() - 1 - backIndex);
            // Connected scenes are fetched again. Offline scenes are redrawn directly from the
            // stored title and menu type.
            if(enterpriseScene.connect) {
                context.requestEnterprise(enterpriseScene.menuType, enterpriseScene.title);
            } else {
                context.previewTitle = enterpriseScene.title;
                context.showEnterprise(enterpriseScene.menuType);
            }
        }

        // 遷移成功時に履歴を確定する(進む場合は追加、戻る場合は戻った分を削除)
        public void applySuccess() {
            // A pending forward scene takes priority. performBack clears it, so a success after
            // going back always trims instead of adding.
            if(nextEnterpriseScene != null) {
                add(nextEnterpriseScene);
            } else {
                int size = size();
                // Drops the last backIndex entries, so the scene that was redisplayed becomes the
                // newest. With 4 entries and backIndex 1, entry 3 is removed and 3 remain.
                // backIndex 0, as after a refresh, removes nothing.
                removeRange(size - backIndex, size);
            }
            nextEnterpriseScene = null;
            backIndex = 0;
        }
    }
    /**
     * One history entry. connect records whether showing this scene again needs a request.
     */
    private static class EnterpriseScene {
        public DataManager.MENU_TYPE menuType;
        public String title;
        boolean connect;
        public EnterpriseScene(DataManager.MENU_TYPE menuType, String title, boolean connect) {
            this.menuType = menuType;
            this.title = title;
            this.connect = connect;
        }
    }

    // ボード・画像メニュー用の共通アダプタ
    class BaseBoardAdapter extends BaseAdapter
    {
        public BaseBoardAdapter() {
        }

        @Override
        public int getCount() {
            // isBoard chooses the data source for every method. Changing it needs a
            // notifyDataSetChanged so the count and the views stay consistent.
            if(isBoard)
            {
                if(mBoardList == null) return 0;
                return mBoardList.size();
            }
            if(mImageMenuList == null) return 0;
            return mImageMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            if(isBoard)
            {
                if(mBoardList == null) return null;
                // Returns an entry from the category order list, not from mBoardList. Callers
                // therefore get a category key, and this throws when that list is shorter or null.
                return mCategoryAdapterOrder.get(position);
            }
            if(mImageMenuList == null) return null;
            return mCategoryAdapterOrder.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }


    // ボード一覧を表示するアダプタ
    class BoardAdapter extends BaseBoardAdapter
    {
        public BoardAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(isBoard)
            {
                if(mBoardList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_board, parent, false);
                ViewGroup vg = (ViewGroup)convertView;
                // Expects the list_board layout to hold the title as child 0 and the date as child
                // 1.
                TextView tvTitle = (TextView)vg.getChildAt(0);
                TextView tvDate = (TextView)vg.getChildAt(1);

                tvTitle.setText(mBoardList.get(position).getTitle());
                tvDate.setText(mBoardList.get(position).getDate());
            }
            else
            {
                if(mImageMenuList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_image, parent, false);
                ViewGroup vg = (ViewGroup)convertView;
                // In list_image the title is child 1. The subclass below looks it up by id
                // instead.
                TextView tvTitle = (TextView)vg.getChildAt(1);

                tvTitle.setText(mImageMenuList.get(position).get("single_title"));
            }
            return convertView;
        }
    }

    // ボード内容・画像メニューを表示するアダプタ
    class BoardContentAdapter extends BaseBoardAdapter
    {
        public BoardContentAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(isBoard)
            {
                if(mBoardList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_board, parent, false);
                ViewGroup vg = (ViewGroup)convertView;
                TextView tvTitle = (TextView)vg.getChildAt(0);
                TextView tvDate = (TextView)vg.getChildAt(1);
                tvTitle.setText(mBoardList.get(position).getTitle());
                tvDate.setText(mBoardList.get(position).getDate());
                // The board body is carried on the title view's tag so the click handler can read
                // it from the row.
                tvTitle.setTag(mBoardList.get(position).getContent());

                // Intentで指定された記事を自動で開く
                Intent intent = getIntent();
                String idx = intent.getStringExtra("idx");
                // Matches by text, because the extra is a string and getIdx is concatenated to a
                // string before comparing.
                if (idx != null && idx.equals("" + mBoardList.get(position).getIdx())) {
                    // Passes a null parent view. The click listener on mListViewBoard must
                    // therefore not read its first argument, and the listener must already be set
                    // or this throws.
                    mListViewBoard.getOnItemClickListener().onItemClick(null, convertView, position, 0);
                    intent.removeExtra("idx");
                }
            }
            else
            {
                if(mImageMenuList == null) return convertView;
                if (convertView == null) convertView = mInflater.inflate(R.layout.list_image, parent, false);
                TextView tvTitle = (TextView)convertView.findViewById(R.id.tvImageMenuTitle); //タイトル表示のテキスト
                ImageView ivImg = (ImageView)convertView.findViewById(R.id.ivImageMenuImg);

                HashMap<String, String> dataMap = mImageMenuList.get(position);
                tvTitle.setText(dataMap.get("single_title"));
                // A new loader is created for every row that is drawn.
                ImageLoader imgLoader = new ImageLoader( getApplicationContext() );
                imgLoader.DisplayImage(dataMap.get("single_img"), 0, ivImg);
            }
            return convertView;
        }
    }

    // カテゴリリストのアダプタ
    private class CategotyAdapter extends BaseAdapter
    {
        public CategotyAdapter() {
        }

        @Override
        public int getCount() {
            // A null order list is treated as an empty category list.
            if(mCategoryAdapterOrder==null) return 0;
            return mCategoryAdapterOrder.size();
        }

        @Override
        public Object getItem(int position) {
            if(mCategoryAdapterOrder==null)return null;
            return mCategoryAdapterOrder.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = mInflater.inflate(R.layout.category_list_content, parent, false);
            TextView tvTitle = (TextView)convertView.findViewById(R.id.txt_category_list_name);
            // The tag holds the category key. The label is then looked up by that key, so an order
            // entry with no mapping shows empty text.
            convertView.setTag(mCategoryAdapterOrder.get(position));
            tvTitle.setText(mCategoryAdapterList.get(((String)convertView.getTag())));
            return convertView;
        }

    }

}
