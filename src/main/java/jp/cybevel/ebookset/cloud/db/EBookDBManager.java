/*
 * Keeps per-book state in the shared EBookDB: shelf membership, PDF and Office download flags,
 * download uptimes, memory issue codes, the set of opened books, cached company menu records,
 * bookmarks, last pages and memos. Every public method gets the database from the helper, runs its
 * statements and closes it before returning, so mSqlDB is only a per-call handle. Reads go through
 * getStringList, getInt or a cursor loop of their own, and most single-statement writes go through
 * exec, which logs SQL errors instead of throwing them. After destroy() the helper is closed and
 * the singleton is dropped, so getInstance must be called again.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.UptimeData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 本棚、PDF・Officeのダウンロード状態、uptime、メモリ不足コード、開いた本、企業メニューのキャッシュ。
 * Same singleton and open/close per call as EPubDBManager, on the same EBookDB.
 */
public class EBookDBManager {
    final String TAG = "EBookDBManager";

    EBookDB mEBookDB;
    SQLiteDatabase mSqlDB;
    /**
     * getInstance builds this from the application context, so the singleton does not hold on to
     * an Activity.
     */
    public static EBookDBManager mIns;

    // enterprise.enterkind: which record class the row was
    private static final int KIND_BASE = 0;
    /**
     * These numbers are stored in enterprise.enterkind. Changing one changes how rows that are
     * already cached are read back, and processGetEnterpriseList reads an unknown number as a
     * plain DataBase.
     */
    private static final int KIND_SET = 1;
    private static final int KIND_IMG_FIRST = 2;
    private static final int KIND_LABEL_DATE = 3;
    private static final int KIND_LAT_LONG = 4;

    private EBookDBManager(Context con) {
        mEBookDB = new EBookDB(con);
    }

    /**
     * Once an instance exists, con is not used, so the context from the first call is the one
     * kept.
     */
    public static EBookDBManager getInstance(Context con) {
        if (mIns != null) return mIns;
        mIns = new EBookDBManager(con.getApplicationContext());
        return mIns;
    }

    /**
     * This leaves mEBookDB null and the instance unusable, which is why destroy() also clears
     * mIns.
     */
    private void close() {
        EBookUtil.LogI(TAG, "close !!");
        if (mSqlDB != null) mSqlDB.close();
        mSqlDB = null;
        mEBookDB.close();
        mEBookDB = null;
    }

    public static void destroy() {
        if (mIns != null) {
            mIns.close();
        }

        mIns = null;
    }

    // "(?,?,...)" with one "?" per code
    private String getInWhere(String[] codes) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < codes.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * The first column of every row, or null when there is none.
     */
    private ArrayList<String> getStringList(String sql, String[] args) {
        mSqlDB = mEBookDB.getReadableDatabase();
        Cursor c = mSqlDB.rawQuery(sql, args);

        ArrayList<String> items = null;
        if (c.moveToFirst()) {
            items = new ArrayList<String>();
            do {
                items.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    /**
     * The int in the first column of the first row, or defValue when there is no row.
     */
    private int getInt(String sql, String code, int defValue) {
        mSqlDB = mEBookDB.getReadableDatabase();
        Cursor c = mSqlDB.rawQuery(sql, new String[] { code });

        int value = defValue;
        if (c.moveToFirst() && !c.isNull(0)) {
            value = c.getInt(0);
        }

        c.close();
        mSqlDB.close();
        return value;
    }

    /**
     * Callers cannot tell whether the write failed, because errors end here as a log line. The
     * database is closed in finally on both paths.
     */
    private void exec(String sql, Object[] args) {
        try {
            mSqlDB = mEBookDB.getWritableDatabase();
            mSqlDB.execSQL(sql, args);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "exec error " + sql + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    // 本棚 ------------------------------------------------------------------

    /**
     * A book already on a shelf stays on it; its title, download flag and owner are updated.
     */
    public void insertMyLib(String code, String title, String libName, String agent, boolean isDown) {
        try {
            mSqlDB = mEBookDB.getWritableDatabase();
            mSqlDB.execSQL("insert or ignore into mylibrary values(?,?,?,?,?);",
                    new Object[] { code, libName, title, isDown ? 1 : 0, agent });
            mSqlDB.execSQL("update mylibrary set mylibtitle=?, mylibisdown=?, mylibagent=? where mylibbookcode=?;",
                    new Object[] { title, isDown ? 1 : 0, agent, code });
            EBookUtil.LogI(TAG, "insertMyLib code : " + code + " lib : " + libName + " down : " + isDown);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertMyLib error code : " + code + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Moves the books to the shelf libName.
     */
    public void updateMyLib(String[] codes, String libName) {
        Object[] args = new Object[codes.length + 1];
        args[0] = libName;
        System.arraycopy(codes, 0, args, 1, codes.length);
        exec("update mylibrary set mylibname=? where mylibbookcode in " + getInWhere(codes) + ";", args);
    }

    /**
     * Rows of one shelf in the order they were added, or null when the shelf is empty.
     */
    public ArrayList<EBookMyLib> getMyLibList(String libName) {
        mSqlDB = mEBookDB.getReadableDatabase();
        Cursor c = mSqlDB.rawQuery(
                "select mylibbookcode, mylibtitle, mylibisdown from mylibrary where mylibname=? order by rowid;",
                new String[] { libName });

        ArrayList<EBookMyLib> items = null;
        if (c.moveToFirst()) {
            items = new ArrayList<EBookMyLib>();
            do {
                items.add(new EBookMyLib(c.getString(0), c.getString(1), c.getInt(2)));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    /**
     * Codes of the shelf books that the login uid got, or null.
     */
    public ArrayList<String> getMyLibFromAgent(String loginUid) {
        // A book added with another agent by a later insertMyLib call moves to that agent, because
        // the update overwrites mylibagent.
        return getStringList("select mylibbookcode from mylibrary where mylibagent=?;", new String[] { loginUid });
    }

    /**
     * Codes of the books that the login uid downloaded, or null.
     */
    public ArrayList<String> getDownList(String loginUid) {
        return getStringList("select mylibbookcode from mylibrary where mylibagent=? and mylibisdown=1;",
                new String[] { loginUid });
    }

    /**
     * True when the book is on a shelf as downloaded.
     */
    public boolean isDownload(String code) {
        // A code that is on no shelf also gives false.
        return getInt("select mylibisdown from mylibrary where mylibbookcode=?;", code, 0) == 1;
    }

    public void deleteMyLib(String code) {
        exec("delete from mylibrary where mylibbookcode=?;", new Object[] { code });
    }

    /**
     * Deletes the books from the shelves together with their download states, bookmarks, last
     * pages, memos, uptimes and memory issue codes.
     */
    public void deleteMyLib(String[] codes) {
        // All eight deletes share one connection but no transaction. If one statement throws, the
        // later ones are skipped, while the earlier ones stay done. The newexc table is not
        // touched here.
        try {
            mSqlDB = mEBookDB.getWritableDatabase();
            String wheres = getInWhere(codes);
            mSqlDB.execSQL("delete from mylibrary where mylibbookcode in " + wheres + ";", codes);
            mSqlDB.execSQL("delete from ebookfav where favbookcode in " + wheres + ";", codes);
            mSqlDB.execSQL("delete from ebooklastpg where lastpgbookcode in " + wheres + ";", codes);
            mSqlDB.execSQL("delete from pdf where pdfbookcode in " + wheres + ";", codes);
            mSqlDB.execSQL("delete from memo where memocode in " + wheres + ";", codes);
            mSqlDB.execSQL("delete from msoffice where msbookcode in " + wheres + ";", codes);
            mSqlDB.execSQL("delete from uptime where uptimecode in " + wheres + ";", codes);
            mSqlDB.execSQL("delete from memissue where memissuecode in " + wheres + ";", codes);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "deleteMyLib error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Everything stored for the code, as for a book the server no longer lists.
     */
    public void deleteMyLibAll(String code) {
        // Only this full delete also forgets that the book was opened, because deleteMyLib leaves
        // newexc alone.
        deleteMyLib(new String[] { code });
        exec("delete from newexc where newexccode=?;", new Object[] { code });
    }

    // PDF / Office ------------------------------------------------------------

    public void insertPdf(String code, boolean isDown) {
        // insert or replace on the primary key keeps one row per code, so the latest flag wins.
        exec("insert or replace into pdf values(?,?);", new Object[] { code, isDown ? 1 : 0 });
    }

    public boolean isPdfDownload(String code) {
        return getInt("select pdfisdown from pdf where pdfbookcode=?;", code, 0) == 1;
    }

    /**
     * fileName is the original file name (the last segment of the link).
     */
    public void insertMs(String code, boolean isDown, String fileName) {
        exec("insert or replace into msoffice values(?,?,?);", new Object[] { code, isDown ? 1 : 0, fileName });
    }

    /**
     * This replaces the whole row, so it also sets a previously stored file name back to NULL.
     */
    public void insertMs(String code, boolean isDown) {
        insertMs(code, isDown, null);
    }

    public boolean isMsDownload(String code) {
        return getInt("select msisdown from msoffice where msbookcode=?;", code, 0) == 1;
    }

    /**
     * The stored file name, or null.
     */
    public String getFileMs(String code) {
        ArrayList<String> list = getStringList("select msfilename from msoffice where msbookcode=?;",
                new String[] { code });
        // A row whose msfilename is NULL, as written by the two-argument insertMs, also yields
        // null.
        return list == null ? null : list.get(0);
    }

    // uptime ------------------------------------------------------------------

    /**
     * The book's upfiletime at its download.
     */
    public void insertUptime(String code, String uptime) {
        // The primary key on uptimecode means a later download's uptime overwrites the earlier
        // one.
        exec("insert or replace into uptime values(?,?);", new Object[] { code, uptime });
    }

    /**
     * Every stored uptime, or null when there is none.
     */
    public ArrayList<UptimeData> getUptimeList() {
        // This reads the same way as getStringList but keeps two columns per row.
        mSqlDB = mEBookDB.getReadableDatabase();
        Cursor c = mSqlDB.rawQuery("select uptimecode, uptime from uptime;", null);

        ArrayList<UptimeData> items = null;
        if (c.moveToFirst()) {
            items = new ArrayList<UptimeData>();
            do {
                items.add(new UptimeData(c.getString(0), c.getString(1)));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    // メモリ不足 --------------------------------------------------------------

    /**
     * issueCode is one of EBookDataViewer.MEM_ISSUE_CODE_*.
     */
    public void insertMemIssue(String code, int issueCode) {
        exec("insert or replace into memissue values(?,?);", new Object[] { code, issueCode });
    }

    /**
     * -1 when the book has none.
     */
    public int getMemIssueCode(String code) {
        // -1 is distinct from every MEM_ISSUE_CODE_* value only if none of them is -1.
        return getInt("select memissueval from memissue where memissuecode=?;", code, -1);
    }

    // 開いた本 (newマークを出さない) --------------------------------------------

    public void insertNewExc(String code) {
        // This updates the in-memory table as well, so callers see the change without calling
        // initNewExcList again. The contains check mirrors the primary key that makes the database
        // insert a no-op for a known code.
        exec("insert or ignore into newexc values(?);", new Object[] { code });
        ArrayList<String> table = EBookData.getIns().getNewExcCodeTable();
        if (!table.contains(code)) table.add(code);
    }

    /**
     * Loads the opened books into EBookData's new-badge exception table.
     */
    public void initNewExcList() {
        ArrayList<String> table = EBookData.getIns().getNewExcCodeTable();
        // Clearing first lets the method be called again without duplicating codes.
        table.clear();
        ArrayList<String> list = getStringList("select newexccode from newexc;", null);
        if (list != null) table.addAll(list);
    }

    // 企業メニュー ------------------------------------------------------------

    /**
     * Replaces the cached records of the menu with list.
     */
    public void insertEnterpriseData(Context con, DataManager.MENU_TYPE menuType, ArrayList<DataBase> list) {
        // The delete and every insert run in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back, so the
        // menu keeps its previous cache.
        mSqlDB = mEBookDB.getWritableDatabase();
        mSqlDB.beginTransaction();
        try {
            mSqlDB.execSQL("delete from enterprise where entermenu=?;", new Object[] { menuType.toString() });
            // i goes into enteridx so that processGetEnterpriseList can restore the list order
            // with "order by enteridx".
            for (int i = 0, size = list.size(); i < size; i++) {
                DataBase data = list.get(i);
                // data.getData() and the record's second value
                int kind = KIND_BASE;
                String sub = null;
                if (data instanceof DataSet) {
                    kind = KIND_SET;
                    sub = ((DataSet) data).getSecondData();
                } else if (data instanceof ImgFirstSet) {
                    kind = KIND_IMG_FIRST;
                    sub = ((ImgFirstSet) data).getImgLabel();
                } else if (data instanceof LabelDate) {
                    kind = KIND_LABEL_DATE;
                    sub = ((LabelDate) data).getDate();
                } else if (data instanceof LatLong) {
                    kind = KIND_LAT_LONG;
                    sub = ((LatLong) data).getLongi();
                }
                // A null type is stored as NULL and read back as null. Any other type is stored as
                // its toString() text, which processGetEnterpriseList passes to valueOf.
                String type = data.getType() == null ? null : data.getType().toString();
                mSqlDB.execSQL("insert into enterprise values(?,?,?,?,?,?);",
                        new Object[] { menuType.toString(), i, kind, type, data.getData(), sub });
            }
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertEnterpriseData error " + menuType + " : " + e.getMessage());
        } finally {
            mSqlDB.endTransaction();
            mSqlDB.close();
        }
    }

    /**
     * Refills list with the cached records of the menu, in their order.
     */
    public void processGetEnterpriseList(DataManager.MENU_TYPE menuType, ArrayList<DataBase> list) {
        // The list is cleared even when nothing is cached, so a menu with no rows leaves it empty
        // rather than stale.
        list.clear();
        mSqlDB = mEBookDB.getReadableDatabase();
        Cursor c = mSqlDB.rawQuery(
                "select enterkind, entertype, enterdata, entersub from enterprise where entermenu=? order by enteridx;",
                new String[] { menuType.toString() });

        if (c.moveToFirst()) {
            do {
                DataManager.DATA_TYPE type = c.isNull(1) ? null : DataManager.DATA_TYPE.valueOf(c.getString(1));
                // enterkind picks the class to rebuild. KIND_BASE and any unknown value give a
                // DataBase, and entersub is then ignored.
                switch (c.getInt(0)) {
                case KIND_SET:
                    list.add(new DataSet(type, c.getString(2), c.getString(3)));
                    break;
                case KIND_IMG_FIRST:
                    list.add(new ImgFirstSet(type, c.getString(2), c.getString(3)));
                    break;
                case KIND_LABEL_DATE:
                    list.add(new LabelDate(type, c.getString(2), c.getString(3)));
                    break;
                case KIND_LAT_LONG:
                    list.add(new LatLong(type, c.getString(2), c.getString(3)));
                    break;
                default:
                    list.add(new DataBase(type, c.getString(2)));
                    break;
                }
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "processGetEnterpriseList " + menuType + " size : " + list.size());
    }

    // しおり・最後のページ・メモ (EBookViewer) ------------------------------

    /**
     * The bookmarked pages; an empty list when there is none.
     */
    public ArrayList<String> getFavList(String code) {
        ArrayList<String> list = getStringList("select favpage from ebookfav where favbookcode=?;", new String[] { code });
        // Unlike most reads here, this returns an empty list instead of null, so callers can
        // iterate without a check.
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Replaces the book's bookmarks with favs.
     */
    public void insertFave(String code, ArrayList<String> favs) {
        // Each delete and insert opens and closes the database separately, with no transaction. A
        // failed insert is only logged, and the bookmarks written before it remain.
        exec("delete from ebookfav where favbookcode=?;", new Object[] { code });
        for (String page : favs) {
            exec("insert into ebookfav values(?,?);", new Object[] { code, page });
        }
    }

    /**
     * 0 when the book was never opened.
     */
    public int getLastpage(String code) {
        // 0 is also returned when lastpgpage is NULL.
        return getInt("select lastpgpage from ebooklastpg where lastpgbookcode=?;", code, 0);
    }

    public void insertLastpage(String code, int page) {
        exec("insert or replace into ebooklastpg values(?,?);", new Object[] { code, page });
    }

    /**
     * The pages that have a memo; an empty list when there is none.
     */
    public ArrayList<Integer> getMemoPageList(String code) {
        // memopage is INTEGER. getStringList reads it as text such as "12", and Integer.valueOf
        // turns that back into 12.
        ArrayList<String> list = getStringList("select memopage from memo where memocode=?;", new String[] { code });
        ArrayList<Integer> pages = new ArrayList<Integer>();
        if (list != null) {
            for (String page : list) {
                pages.add(Integer.valueOf(page));
            }
        }
        return pages;
    }

    /**
     * "" when the page has no memo.
     */
    public String getMemo(String code, int page) {
        ArrayList<String> list = getStringList("select memotext from memo where memocode=? and memopage=?;",
                new String[] { code, String.valueOf(page) });
        // If several rows matched, only the first would be returned. insertMemo deletes before
        // inserting, so it leaves at most one row per page.
        return list == null ? "" : list.get(0);
    }

    /**
     * An empty text deletes the page's memo.
     */
    public void insertMemo(String code, int page, String text) {
        // Deleting first keeps one memo per page, and an empty text stops after the delete. text
        // must not be null, because length() is called on it.
        exec("delete from memo where memocode=? and memopage=?;", new Object[] { code, page });
        if (text.length() > 0) {
            exec("insert into memo values(?,?,?);", new Object[] { code, page, text });
        }
    }
}
