/*
 * Keeps the EPUB bookshelf and reading state in a local SQLite database through one shared
 * manager, and the same manager removes stored books. Each public method opens a readable or
 * writable handle from the helper, keeps it in the shared mSqlDB field, runs its queries and
 * closes the handle before returning. Lookups return null, zero, false or "0" when no row matches,
 * and list builders bind a 1-based or 0-based position as the row index. Callers get the instance
 * through getInstance and call destroy to close it, after which getInstance builds a fresh one.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubdata.EPubPageData;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Singleton wrapper: the static instance survives between callers until destroy runs, so all
 * callers share one helper and one handle field.
 */
public class EPubDBManager {
    final String TAG = "EPubDBManager";

    private Context mContext;
    /**
     * Helper that hands out database handles; close() releases it and sets it to null, so the
     * instance can't be used after destroy.
     */
    EBookDB mEpubDB;
    /**
     * Handle shared by every method: each public method overwrites it with a new handle and closes
     * it before returning, so one method's handle replaces whatever an earlier call left here.
     */
    SQLiteDatabase mSqlDB;
    /**
     * Instance returned by getInstance; destroy sets it back to null so the next getInstance call
     * builds a new manager.
     */
    public static EPubDBManager mIns;

    /**
     * Private so instances are created only through getInstance, which passes the application
     * context.
     */
    private EPubDBManager(Context con) {
        mEpubDB = new EBookDB(con);
        mContext = con;
    }

    /**
     * Returns the existing instance when there is one, ignoring the passed context; otherwise
     * builds one from the application context so an Activity passed in is not kept.
     */
    public static EPubDBManager getInstance(Context con) {
        if (mIns != null) return mIns;
        mIns = new EPubDBManager(con.getApplicationContext());
        return mIns;
    }

    /**
     * Closes the open handle if any, then the helper, and clears the context; methods that use
     * mEpubDB or mContext fail after this runs.
     */
    private void close() {
        EBookUtil.LogI(TAG, "close !!");
        if (mSqlDB != null) {
            mSqlDB.close();
        }
        mSqlDB = null;
        mEpubDB.close();
        mEpubDB = null;
        mContext = null;
    }

    public static void destroy() {
        if (mIns != null) {
            mIns.close();
        }

        // Cleared even when there was no instance, so destroy can be called more than once.
        mIns = null;
    }

    /**
     * Returns the nav file paths stored under a code, ordered by their stored index; insertNavFile
     * writes them in list order with indexes starting at 1.
     */
    public ArrayList<String> getNavFile(String navfilecode) {
        mSqlDB = mEpubDB.getReadableDatabase();
        String[] wheres = { navfilecode };
        Cursor c = mSqlDB
                .rawQuery("select navfilepath from epubnavfile where navfilecode=? order by navfileidx;", wheres);

        // No rows gives null rather than an empty list, so callers must check for null.
        if (c == null) {
            mSqlDB.close();
            return null;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return null;
        }

        ArrayList<String> items = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                items.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    /**
     * Same query as getNavFile, but sized to the row count and returned as an array.
     */
    public String[] getNavFileArray(String navfilecode) {
        mSqlDB = mEpubDB.getReadableDatabase();
        String[] wheres = { navfilecode };
        Cursor c = mSqlDB
                .rawQuery("select navfilepath from epubnavfile where navfilecode=? order by navfileidx;", wheres);

        if (c == null) {
            mSqlDB.close();
            return null;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return null;
        }

        // The array length comes from getCount, so the do/while loop fills each slot exactly once.
        String[] items = new String[c.getCount()];
        if (c.moveToFirst()) {
            int i = 0;
            do {
                items[i++] = c.getString(0);
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    /**
     * Inserts one nav file row with execSQL; any error is logged and swallowed, and mSqlDB must
     * already be open for writing.
     */
    private void insertNavFileDB(int i, String navfilecode, String navfilepath) {
        try {
            String[] args = { String.valueOf(i), navfilecode, navfilepath };
            mSqlDB.execSQL("insert into epubnavfile values(?,?,?);", args);
            EPubUtil.LogI(TAG, "insertNavFileDB code : " + navfilecode + " file : " + navfilepath);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "insertNavFileDB error code : " + navfilecode + " : " + e.getMessage());
        }

    }

    /**
     * Writes one row per path under one code in a single transaction, so a failure on any row
     * leaves none of them stored.
     */
    public void insertNavFile(String navfilecode, ArrayList<String> files) {
        mSqlDB = mEpubDB.getWritableDatabase();

        int size = files.size();
        // The statement is compiled once and rebound for each row, cheaper than building a new SQL
        // string per path.
        SQLiteStatement sql_state = mSqlDB.compileStatement("insert into epubnavfile values(?,?,?);");

        mSqlDB.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                sql_state.clearBindings();
                // Index starts at 1: for files ["a.xhtml","b.xhtml"] the rows get indexes "1" and
                // "2".
                sql_state.bindString(1, String.valueOf(i + 1));
                sql_state.bindString(2, navfilecode);
                sql_state.bindString(3, files.get(i));
                sql_state.execute();
            }
            // Marks the transaction for commit only if every execute succeeded; endTransaction in
            // finally rolls back otherwise.
            mSqlDB.setTransactionSuccessful();
        } finally {
            // endTransaction runs even after an exception, which then propagates and skips the
            // close below.
            mSqlDB.endTransaction();
        }

        mSqlDB.close();
    }

    /**
     * Inserts one nav list row, catching and logging any error; needs mSqlDB already open for
     * writing.
     */
    private void insertNavlistDB(int i, String navlistcode, String navlistname, String navlistpath) {
        try {
            String[] args = { String.valueOf(i), navlistcode, navlistname, navlistpath };
            mSqlDB.execSQL("insert into epubnavlist values(?,?,?,?);", args);
            EPubUtil.LogI(TAG, "insertNavlist code : " + navlistcode + " name : " + navlistname + " path : "
                    + navlistpath);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "insertNavlist error code : " + navlistcode + " : " + e.getMessage());
        }
    }

    /**
     * Stores each entry's name and href under one code inside one transaction, using the same
     * compile-once, rebind-per-row pattern as insertNavFile.
     */
    public void insertNavlist(String navlistcode, ArrayList<EPubNavData> navis) {
        mSqlDB = mEpubDB.getWritableDatabase();

        int size = navis.size();
        SQLiteStatement sql_state = mSqlDB.compileStatement("insert into epubnavlist values(?,?,?,?);");

        mSqlDB.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                sql_state.clearBindings();
                // Positions start at 1, matching the order getNavList reads back by navlistidx.
                sql_state.bindString(1, String.valueOf(i + 1));
                sql_state.bindString(2, navlistcode);
                sql_state.bindString(3, navis.get(i).getName());
                sql_state.bindString(4, navis.get(i).getHref());
                sql_state.execute();
            }
            mSqlDB.setTransactionSuccessful();
        } finally {
            mSqlDB.endTransaction();
        }

        mSqlDB.close();
    }

    /**
     * Rebuilds the nav entries for a code in stored order; returns null when the code has none.
     */
    public ArrayList<EPubNavData> getNavList(String navlistcode) {
        mSqlDB = mEpubDB.getReadableDatabase();
        String[] wheres = { navlistcode };
        Cursor c = mSqlDB
                .rawQuery("select navlistname, navlistpath from epubnavlist where navlistcode=? order by navlistidx;",
                        wheres);

        if (c == null) {
            mSqlDB.close();
            return null;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return null;
        }

        ArrayList<EPubNavData> items = new ArrayList<EPubNavData>();
        if (c.moveToFirst()) {
            do {
                // Column 0 is the name and column 1 the href, in the order of the select list.
                items.add(new EPubNavData(c.getString(0), c.getString(1)));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    /**
     * Inserts one file list row with error logging only; needs mSqlDB already open for writing.
     */
    private void insertFilelistDB(int i, String filelistcode, String filelisttitle, String filelistdir, String filelistfile) {
        try {
            String[] args = { String.valueOf(i), filelistcode, filelisttitle, filelistdir, filelistfile };
            mSqlDB.execSQL("insert into epubfilelist values(?,?,?,?,?);", args);
            EPubUtil.LogI(TAG, "insertFilelistDB code : " + filelistcode + " dir : " + filelistdir + " file : "
                    + filelistfile);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "insertFilelistDB error code : " + filelistcode + " : " + e.getMessage());
        }

    }

    /**
     * Stores title, directory and file for each entry under one code in a single transaction,
     * indexed from 1 in list order.
     */
    public void insertFilelist(String filelistcode, ArrayList<EPubFileData> filelists) {
        mSqlDB = mEpubDB.getWritableDatabase();

        int size = filelists.size();
        SQLiteStatement sql_state = mSqlDB.compileStatement("insert into epubfilelist values(?,?,?,?,?);");

        mSqlDB.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                sql_state.clearBindings();
                sql_state.bindString(1, String.valueOf(i + 1));
                sql_state.bindString(2, filelistcode);
                sql_state.bindString(3, filelists.get(i).getTitle());
                sql_state.bindString(4, filelists.get(i).getDir());
                sql_state.bindString(5, filelists.get(i).getFile());
                sql_state.execute();
            }
            mSqlDB.setTransactionSuccessful();
        } finally {
            mSqlDB.endTransaction();
        }

        mSqlDB.close();
    }

    /**
     * Reads back title, directory and file in index order as EPubFileData; returns null when no
     * rows match.
     */
    public ArrayList<EPubFileData> getFileList(String filelistcode) {
        mSqlDB = mEpubDB.getReadableDatabase();
        String[] wheres = { filelistcode };
        Cursor c = mSqlDB.rawQuery(
                "select filelisttitle, filelistdir, filelistfile from epubfilelist where filelistcode=? order by filelistidx;", wheres);

        if (c == null) {
            mSqlDB.close();
            return null;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return null;
        }

        ArrayList<EPubFileData> items = new ArrayList<EPubFileData>();
        if (c.moveToFirst()) {
            do {
                items.add(new EPubFileData(c.getString(0), c.getString(1), c.getString(2)));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    // builds a "(?,?,...)" placeholder list with one "?" per code
    private String getInWhere(String[] epubcodes) {
        // With n codes the loop adds n-1 "?," pieces and the final "?)" the last one: 3 codes give
        // "(?,?,?)". An empty array still yields "(?)" because the loop is skipped.
        int size = epubcodes.length;
        int last = size - 1;
        String wheres = "(";
        for (int i = 0; i < last; ++i) {
            wheres += "?,";
        }
        wheres += "?)";

        return wheres;
    }

    /**
     * Moves all listed books into the named library with one IN statement.
     */
    public void updateMyLib(String[] epubcodes, String epubmylibname) {
        mSqlDB = mEpubDB.getWritableDatabase();

        String wheres = getInWhere(epubcodes);
        // The name goes first because its placeholder comes first in the SQL: codes {"a","b"} give
        // args {name,"a","b"} against "in (?,?)".
        String[] args = new String[epubcodes.length + 1];
        args[0] = epubmylibname;
        for (int i = 0; i < epubcodes.length; i++) {
            args[i + 1] = epubcodes[i];
        }

        mSqlDB.execSQL("update epubmylibrary set epubmylibname=? where epubmylibbookcode in " + wheres + ";", args);

        mSqlDB.close();
    }

    /**
     * Sets only the import and nav flags of an existing row, stored as "1" or "0"; also serves as
     * the fallback when insertMyLib fails.
     */
    public void updateMyLib(String epubcode, boolean epubmylibisimport, boolean epubmylibisnav) {
        String epubmylibimport = "1";
        if (!epubmylibisimport) {
            epubmylibimport = "0";
        }
        String epubmylibnav = "1";
        if (!epubmylibisnav) {
            epubmylibnav = "0";
        }

        // Errors are logged, not thrown, and the finally block closes the handle whichever way the
        // update ends.
        try {
            mSqlDB = mEpubDB.getWritableDatabase();
            String[] args = { epubmylibimport, epubmylibnav, epubcode };
            mSqlDB.execSQL("update epubmylibrary set epubmylibisimport=?, epubmylibisnav=? where epubmylibbookcode=?;",
                    args);
            EPubUtil.LogI(TAG, "updateMyLib code : " + epubcode);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "updateMyLib error code : " + epubcode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Writes the direction value for one book; getMyLibDirValue reads it back and turns null or
     * empty into "0".
     */
    public void updateMyLibDir(String epubcode, String epubmylibdirvalue) {
        try {
            mSqlDB = mEpubDB.getWritableDatabase();
            String[] args = { epubmylibdirvalue, epubcode };
            mSqlDB.execSQL("update epubmylibrary set epubmylibdirvalue=? where epubmylibbookcode=?;", args);
            EPubUtil.LogI(TAG, "updateMyLibDir code : " + epubcode + " " + epubmylibdirvalue);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "updateMyLibDir error code : " + epubcode + " " + epubmylibdirvalue + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Adds one book row with its four flags converted to "1" or "0"; if the insert throws, for
     * example because the row already exists, it falls back to updating the import and nav flags.
     */
    public void insertMyLib(String epubcode, boolean epubmylibisimport, boolean epubmylibisnav, boolean epubmylibfixedlay, boolean epubmylibisland) {
        try {
            mSqlDB = mEpubDB.getWritableDatabase();

            String epubmylibimport = "1";
            if (!epubmylibisimport) {
                epubmylibimport = "0";
            }
            String epubmylibnav = "1";
            if (!epubmylibisnav) {
                epubmylibnav = "0";
            }
            String epubmylibflay = "1";
            if (!epubmylibfixedlay) {
                epubmylibflay = "0";
            }
            String epubmylibland = "1";
            if (!epubmylibisland) {
                epubmylibland = "0";
            }

            // Library name is fixed to "MyBook1", the fifth value to 1, and the sixth column is
            // the literal '0' in the SQL, so the array holds seven values for eight columns.
            String[] epubmylib_arg = { epubcode, "MyBook1",
                    epubmylibimport,
                    epubmylibnav,
                    String.valueOf(1),
                    epubmylibflay,
                    epubmylibland
            };

            mSqlDB.execSQL("insert into epubmylibrary values(?,?,?,?,?,'0',?,?);", epubmylib_arg);

            EPubUtil.LogI(TAG, "mylibinsert code : " + epubcode);
            mSqlDB.close();
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "mylibinsert error code : " + epubcode + " : " + e.getMessage());
            // The handle may already be closed or never opened, so it is closed only when still
            // open before updateMyLib opens its own.
            if (mSqlDB != null && mSqlDB.isOpen()) {
                mSqlDB.close();
            }
            // On this path the fixed-layout and landscape flags are not written, since updateMyLib
            // only takes import and nav.
            updateMyLib(epubcode, epubmylibisimport, epubmylibisnav);
        }

    }

    /**
     * Removes every book listed in the EPUB library: its image, EPUB, PDF and office files and its
     * rows in both the general and the EPUB tables.
     */
    public void delAllEpubForUpgrade() {
        EPubUtil.LogI(TAG, "delAllEpubForUpgrade");
        mSqlDB = mEpubDB.getWritableDatabase();
        Cursor c = mSqlDB.rawQuery("select epubmylibbookcode from epubmylibrary;", null);

        if (c == null) {
            mSqlDB.close();
            return;
        }

        // When the library is empty it returns before the toast, so the message shows only when
        // there is something to delete.
        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return;
        }

        // A failure to show the toast is logged and does not stop the deletion.
        try {
            Toast.makeText(mContext, R.string.msg_del_epub_for_up, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "error show toast STRING_MSG_DEL_ALL_EPUB " + e.getMessage());
        }

        // Each code is handled in its own try, so an error on one book is logged and the loop
        // moves on to the next.
        if (c.moveToFirst()) {
            do {
                String cde = c.getString(0);

                try {
                    java.io.File imgdir = EBookTask.getImgDir(mContext, cde);
                    EBookUtil.delDir(imgdir);
                    java.io.File epubdir = EPubTask.getEpubDir(mContext, cde);
                    EBookUtil.delDir(epubdir);
                    EBookUtil.delPdf(cde);
                    EBookUtil.delMs(cde);

                    // mylibrary
                    mSqlDB.execSQL("delete from mylibrary where mylibbookcode=?;", new String[] { cde });
                    // These statements run one by one without a transaction; an exception stops
                    // the remaining deletes for this code but not for later codes.
                    mSqlDB.execSQL("delete from ebookfav where favbookcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from ebooklastpg where lastpgbookcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from pdf where pdfbookcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from memo where memocode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from msoffice where msbookcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from uptime where uptimecode=?;", new String[] { cde });
                    // epubmylibrary
                    mSqlDB.execSQL("delete from epubmylibrary where epubmylibbookcode=?;", new String[] { cde });
                    // The EPUB tables are keyed by the same book code under different column
                    // names, so each delete names its own column.
                    mSqlDB.execSQL("delete from epubnavlist where navlistcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from epubnavfile where navfilecode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from epubfilelist where filelistcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from epubdefpaging where pagingcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from epubfav where epubfavbookcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from epublastpg where epublastpgcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from epubtextsize where textsizcode=?;", new String[] { cde });
                    mSqlDB.execSQL("delete from singleimg where singlecode=?;", new String[] { cde });

                    EPubUtil.LogI(TAG, "delAllEpubForUpgrade del : " + cde);
                } catch (Exception e) {
                    EPubUtil.LogE(TAG, "delAllEpubForUpgrade error " + cde + " " + e.getMessage());
                }
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();

    }

    /**
     * Builds the entries of one named library; returns null rather than an empty list when the
     * library has no books.
     */
    public ArrayList<EPubMyLib> getMyLibList(String epubmylibname) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] names = { epubmylibname };
        // select * returns columns by table position, which the constructor call below reads by
        // index.
        Cursor c = mSqlDB.rawQuery("select * from epubmylibrary where epubmylibname=?;", names);

        if (c == null) {
            mSqlDB.close();
            return null;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return null;
        }

        ArrayList<EPubMyLib> items = new ArrayList<EPubMyLib>();

        if (c.moveToFirst()) {
            do {
                // Positions 0 and 1 are read as text, 2 to 4 as ints and 5 as text; columns after
                // position 5 are not read.
                items.add(new EPubMyLib(
                        c.getString(0),
                        c.getString(1),
                        c.getInt(2),
                        c.getInt(3),
                        c.getInt(4),
                        c.getString(5)
                ));
            } while (c.moveToNext());
        }
        c.close();

        mSqlDB.close();

        EPubUtil.LogI(TAG, "getMyLibs size : " + items.size());
        return items;
    }

    /**
     * count(*) yields one row even for an unknown name, so the usual result is the count itself, 0
     * when nothing matches.
     */
    public int getMyLibCount(String epubmylibname) {
        mSqlDB = mEpubDB.getReadableDatabase();

        int count = 0;

        String[] names = { epubmylibname };
        Cursor c = mSqlDB.rawQuery("select count(*) from epubmylibrary where epubmylibname=?;", names);

        if (c == null) {
            mSqlDB.close();
            return 0;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return 0;
        }

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();

        mSqlDB.close();

        return count;
    }

    /**
     * Counts books across all libraries.
     */
    public int getMyLibCount() {
        mSqlDB = mEpubDB.getReadableDatabase();

        int count = 0;

        Cursor c = mSqlDB.rawQuery("select count(*) from epubmylibrary;", null);

        if (c == null) {
            mSqlDB.close();
            return 0;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return 0;
        }

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();

        mSqlDB.close();

        return count;
    }

    /**
     * Returns the row for one code built like getMyLibList's entries, or null when the code is not
     * stored.
     */
    public EPubMyLib getMyLib(String epubcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        EPubMyLib myLibItem = null;

        String[] codes = { epubcode };
        Cursor c = mSqlDB.rawQuery("select * from epubmylibrary where epubmylibbookcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return null;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return null;
        }

        // Only the first row is read if the code appears more than once.
        if (c.moveToFirst()) {
            myLibItem = new EPubMyLib(
                    c.getString(0),
                    c.getString(1),
                    c.getInt(2),
                    c.getInt(3),
                    c.getInt(4),
                    c.getString(5)
            );
        }
        c.close();

        mSqlDB.close();

        return myLibItem;
    }

    /**
     * Empties the library table only; nav, file, paging and other per-book rows stay.
     */
    public void deleteMyLib() {
        try {
            mSqlDB = mEpubDB.getWritableDatabase();
            mSqlDB.execSQL("delete from epubmylibrary;");
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "mylibinsert error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Removes one book's library row only; its related EPUB rows are kept.
     */
    public void deleteMyLib(String epubcode) {
        try {
            mSqlDB = mEpubDB.getWritableDatabase();
            mSqlDB.execSQL("delete from epubmylibrary where epubmylibbookcode=?;", new String[] { epubcode });
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "mylibinsert error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Deletes the listed books from the library and from every EPUB table, but touches no files
     * and none of the general tables that delAllEpubForUpgrade clears.
     */
    public void deleteMyLib(String[] epubcodes) {

        try {
            mSqlDB = mEpubDB.getWritableDatabase();
            // One placeholder list serves all statements because each binds the same codes in the
            // same order.
            String wheres = getInWhere(epubcodes);
            // No transaction: if a statement throws, the later tables keep their rows and the
            // error is only logged.
            mSqlDB.execSQL("delete from epubmylibrary where epubmylibbookcode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from epubnavlist where navlistcode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from epubnavfile where navfilecode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from epubfilelist where filelistcode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from epubdefpaging where pagingcode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from epubfav where epubfavbookcode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from epublastpg where epublastpgcode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from epubtextsize where textsizcode in " + wheres + ";", epubcodes);
            mSqlDB.execSQL("delete from singleimg where singlecode in " + wheres + ";", epubcodes);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "deleteMyLib error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * True only when the stored nav flag reads back as "1"; a missing row, a null value or "0"
     * give false.
     */
    public boolean isNav(String epubcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] codes = { epubcode };
        Cursor c = mSqlDB.rawQuery("select epubmylibisnav from epubmylibrary where epubmylibbookcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return false;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return false;
        }

        String isNav = null;
        if (c.moveToFirst()) {
            isNav = c.getString(0);
        }
        c.close();

        mSqlDB.close();

        // insertMyLib and updateMyLib store the flag as "1" or "0", so a string compare is enough.
        if ((isNav != null) && isNav.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same lookup as isNav for the import flag; a missing book counts as not imported.
     */
    public boolean isImport(String epubcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] codes = { epubcode };
        Cursor c = mSqlDB.rawQuery("select epubmylibisimport from epubmylibrary where epubmylibbookcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return false;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return false;
        }

        String isImport = null;
        if (c.moveToFirst()) {
            isImport = c.getString(0);
        }
        c.close();

        mSqlDB.close();

        if ((isImport != null) && isImport.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the fixed-layout flag that only insertMyLib writes; false when no row matches.
     */
    public boolean isFixedLay(String epubcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] codes = { epubcode };
        Cursor c = mSqlDB.rawQuery("select epubmylibfixedlay from epubmylibrary where epubmylibbookcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return false;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return false;
        }

        String isImport = null;
        if (c.moveToFirst()) {
            isImport = c.getString(0);
        }
        c.close();

        mSqlDB.close();

        return ((isImport != null) && isImport.equals("1"));
    }

    /**
     * Reads the landscape flag set only by insertMyLib; false when the book is not stored.
     */
    public boolean isLand(String epubcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] codes = { epubcode };
        Cursor c = mSqlDB.rawQuery("select epubmylibland from epubmylibrary where epubmylibbookcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return false;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return false;
        }

        String isImport = null;
        if (c.moveToFirst()) {
            isImport = c.getString(0);
        }
        c.close();

        mSqlDB.close();

        return ((isImport != null) && isImport.equals("1"));
    }

    /**
     * Always hands back a string: "0" when the book is missing or its value is null or empty.
     */
    public String getMyLibDirValue(String epubcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] codes = { epubcode };
        Cursor c = mSqlDB.rawQuery("select epubmylibdirvalue from epubmylibrary where epubmylibbookcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return "0";
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return "0";
        }

        String gotVal = null;
        if (c.moveToFirst()) {
            gotVal = c.getString(0);
        }
        c.close();

        mSqlDB.close();

        if ((gotVal == null) || gotVal.equals("")) {
            gotVal = "0";
        }
        return gotVal;
    }

    /**
     * Returns the paging rows for one book at one gap and orientation, keyed by their file index
     * as text; returns null when none are stored.
     */
    public HashMap<String, EPubPageData> getEpubPagingData(String pagingcode, int pagingtgap, boolean pagingisland) {
        mSqlDB = mEpubDB.getReadableDatabase();
        // The boolean is stored as "1"/"0", matching insertPagingData, so both sides must use the
        // same encoding to find the rows.
        String[] wheres = { pagingcode, String.valueOf(pagingtgap), pagingisland ? "1" : "0" };
        Cursor c = mSqlDB
                .rawQuery("select pagingfileidx, pagingstartpage, pagingcount from epubdefpaging where pagingcode=? and paginggap=? and pagingisland=? order by pagingidx;",
                        wheres);

        if (c == null) {
            mSqlDB.close();
            return null;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return null;
        }

        HashMap<String, EPubPageData> items = new HashMap<String, EPubPageData>();
        if (c.moveToFirst()) {
            do {
                // Keyed by pagingfileidx: rows sharing a file index leave only the last one read
                // in the map.
                items.put(c.getString(0),
                        new EPubPageData(c.getInt(1), c.getInt(2)));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();
        return items;
    }

    /**
     * Inserts one paging row from separate values, logging and swallowing errors; mSqlDB must
     * already be open for writing.
     */
    private void insertPagingDataDB(int i, String pagingcode, int pagingtgap, boolean pagingisland, int pagingfileidx, int pagingstartpage, int pagingcount) {
        try {
            String[] args = { String.valueOf(i),
                    pagingcode,
                    String.valueOf(pagingtgap),
                    pagingisland ? "1" : "0",
                    String.valueOf(pagingfileidx),
                    String.valueOf(pagingstartpage),
                    String.valueOf(pagingcount) };
            mSqlDB.execSQL("insert into epubdefpaging values(?,?,?,?,?,?,?);", args);
            EPubUtil.LogI(TAG, "insertPagingDataDB code : " + pagingcode + " start " + pagingstartpage + " fileCount : " + pagingcount);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "insertPagingDataDB error code : " + pagingcode + " : " + e.getMessage());
        }
    }

    /**
     * Stores paging for a book from a map that expects keys "0" to size-1; a missing key gives
     * null data and the execute is not reached.
     */
    public void insertPagingData(String pagingcode, int pagingtgap, boolean pagingisland,
                                 HashMap<String, EPubPageData> pages) {
        mSqlDB = mEpubDB.getWritableDatabase();

        int size = pages.size();
        SQLiteStatement sql_state = mSqlDB.compileStatement("insert into epubdefpaging values(?,?,?,?,?,?,?);");

        mSqlDB.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                // Looked up by position text: for i=2 the key is "2", so a map with keys
                // "1","2","3" would miss key "0".
                EPubPageData data = pages.get(String.valueOf(i));
                sql_state.clearBindings();
                sql_state.bindString(1, String.valueOf(i)); // ID
                sql_state.bindString(2, pagingcode);
                sql_state.bindString(3, String.valueOf(pagingtgap));
                sql_state.bindString(4, pagingisland ? "1" : "0");
                // Both the row id and the file index are the 0-based position, so
                // getEpubPagingData returns the same keys "0".."n-1".
                sql_state.bindString(5, String.valueOf(i)); // pagingfileidx
                sql_state.bindString(6, String.valueOf(data.getStartPage()));
                sql_state.bindString(7, String.valueOf(data.getPages()));
                sql_state.execute();
            }
            mSqlDB.setTransactionSuccessful();
        } finally {
            mSqlDB.endTransaction();
        }

        mSqlDB.close();
    }

    /**
     * Same rows as the map version, but taken in list order and using getPageCount for the count
     * column.
     */
    public void insertPagingData(String pagingcode, int pagingtgap, boolean pagingisland,
                                 ArrayList<EPubPagingData> pages) {
        mSqlDB = mEpubDB.getWritableDatabase();

        // Nothing is deleted first, so calling this twice for the same code, gap and orientation
        // stores duplicate rows; deletePagingData clears a code first.
        int size = pages.size();
        SQLiteStatement sql_state = mSqlDB.compileStatement("insert into epubdefpaging values(?,?,?,?,?,?,?);");

        mSqlDB.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                EPubPagingData data = pages.get(i);
                sql_state.clearBindings();
                sql_state.bindString(1, String.valueOf(i)); // ID
                sql_state.bindString(2, pagingcode);
                sql_state.bindString(3, String.valueOf(pagingtgap));
                sql_state.bindString(4, pagingisland ? "1" : "0");
                sql_state.bindString(5, String.valueOf(i)); // pagingfileidx
                sql_state.bindString(6, String.valueOf(data.getStartPage()));
                sql_state.bindString(7, String.valueOf(data.getPageCount()));
                sql_state.execute();
            }
            mSqlDB.setTransactionSuccessful();
        } finally {
            mSqlDB.endTransaction();
        }

        mSqlDB.close();
    }

    /**
     * Removes all paging rows for a book across every gap and orientation.
     */
    public void deletePagingData(String pagingcode) {
        try {
            mSqlDB = mEpubDB.getWritableDatabase();
            mSqlDB.execSQL("delete from epubdefpaging where pagingcode=?;", new String[] { pagingcode });
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "delPagingData error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Returns how many paging rows exist for the code, gap and orientation; 0 means paging has to
     * be built and stored.
     */
    public int isPageingData(String pagingcode, int pagingtgap, boolean pagingisland) {
        mSqlDB = mEpubDB.getReadableDatabase();
        String[] wheres = { pagingcode, String.valueOf(pagingtgap), pagingisland ? "1" : "0" };
        Cursor c = mSqlDB
                .rawQuery("select count(*) from epubdefpaging where pagingcode=? and paginggap=? and pagingisland=?;",
                        wheres);

        if (c == null) {
            mSqlDB.close();
            return 0;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return 0;
        }

        int count = 0;
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        c.close();
        mSqlDB.close();
        return count;
    }

    /**
     * Replaces the book's whole favourite set: the old rows are deleted, then each page in the
     * list is inserted.
     */
    public void insertFave(String epubfavbookcode, ArrayList<String> epubfavs) {
        mSqlDB = mEpubDB.getWritableDatabase();

        // Deleting first means an empty list clears all favourites for the book.
        mSqlDB.execSQL("delete from epubfav where epubfavbookcode=?;", new String[] { epubfavbookcode });

        int size = epubfavs.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mSqlDB.execSQL("insert into epubfav values(?,?);", new String[] { epubfavbookcode, epubfavs.get(i) });
                EBookUtil.LogI(TAG, "fav insert code :" + epubfavbookcode + ", page : " + epubfavs.get(i));
            }
        }

        mSqlDB.close();
    }

    /**
     * Unlike the other list readers, returns an empty list rather than null when there are no
     * favourites.
     */
    public ArrayList<String> getFavList(String epubfavbookcode) {
        mSqlDB = mEpubDB.getReadableDatabase();
        String[] wheres = { epubfavbookcode };
        Cursor c = mSqlDB.rawQuery("select epubfavpage from epubfav where epubfavbookcode=?;", wheres);

        ArrayList<String> items = new ArrayList<String>();
        if (c == null) {
            mSqlDB.close();
            return items;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return items;
        }

        if (c.moveToFirst()) {
            do {
                items.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();

        EBookUtil.LogI(TAG, "fav size : " + items.size());
        return items;
    }

    /**
     * Reads the stored last position and parses it back to a float; 0.0 when the book has none.
     */
    public float getLastpage(String epublastpgcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] codes = { epublastpgcode };
        Cursor c = mSqlDB.rawQuery("select epublastpgpage from epublastpg where epublastpgcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return 0.0f;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return 0.0f;
        }

        float f = 0.0f;

        if (c.moveToFirst()) {
            // The value is stored as text by insertLastpage, so 12.5f is saved as "12.5" and
            // parsed back to 12.5.
            f = Float.parseFloat(c.getString(0));
        }
        c.close();

        mSqlDB.close();

        return f;
    }

    /**
     * Keeps one position per book by deleting any existing row before inserting the new one.
     */
    public void insertLastpage(String epublastpgcode, float epublastpgpage) {
        mSqlDB = mEpubDB.getWritableDatabase();

        mSqlDB.execSQL("delete from epublastpg where epublastpgcode=?;", new String[] { epublastpgcode });

        mSqlDB.execSQL("insert into epublastpg values(?,?);", new String[] { epublastpgcode, String.valueOf(epublastpgpage) });

        mSqlDB.close();
    }

    /**
     * Returns the stored text gap for a book, 0 when none is stored.
     */
    public int getTextGap(String textsizcode) {
        mSqlDB = mEpubDB.getReadableDatabase();

        String[] codes = { textsizcode };
        Cursor c = mSqlDB.rawQuery("select textsizgap from epubtextsize where textsizcode=?;", codes);

        if (c == null) {
            mSqlDB.close();
            return 0;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return 0;
        }

        int f = 0;

        if (c.moveToFirst()) {
            // Stored via String.valueOf(int) in insertTextGap, so the text parses back to the same
            // int; any other text would throw here.
            f = Integer.parseInt(c.getString(0));
        }
        c.close();

        mSqlDB.close();

        return f;
    }

    /**
     * Replaces the book's gap: delete then insert, leaving one row per code.
     */
    public void insertTextGap(String textsizcode, int textsizgap) {
        mSqlDB = mEpubDB.getWritableDatabase();

        mSqlDB.execSQL("delete from epubtextsize where textsizcode=?;", new String[] { textsizcode });

        mSqlDB.execSQL("insert into epubtextsize values(?,?);", new String[] { textsizcode, String.valueOf(textsizgap) });

        mSqlDB.close();
    }

    /**
     * Clears all single-image rows for a book so a new set can be inserted with insertSingleImg.
     */
    public void deleteSingleImg(String singlecode) {
        mSqlDB = mEpubDB.getWritableDatabase();

        mSqlDB.execSQL("delete from singleimg where singlecode=?;", new String[] { singlecode });

        EPubUtil.LogI(TAG, "deleteSingleImg code :" + singlecode);

        mSqlDB.close();
    }

    /**
     * Adds one index-to-file row with no delete first; repeat calls with the same index add more
     * rows.
     */
    public void insertSingleImg(String singlecode, int singleidx, String singlefile) {
        mSqlDB = mEpubDB.getWritableDatabase();

        mSqlDB.execSQL("insert into singleimg values(?,?,?);", new String[] {
                singlecode, String.valueOf(singleidx), singlefile
        });

        mSqlDB.close();
    }

    /**
     * Fills the caller's map with index-to-file pairs for a book instead of returning a new one.
     */
    public void processSingleImgList(String singlecode, HashMap<Integer, String> listsets) {
        mSqlDB = mEpubDB.getReadableDatabase();
        String[] wheres = { singlecode };
        Cursor c = mSqlDB.rawQuery("select singleidx, singlefile from singleimg where singlecode=?;", wheres);

        // Cleared before the null and empty checks, so a book with no rows leaves the map empty
        // rather than holding stale entries.
        listsets.clear();

        if (c == null) {
            mSqlDB.close();
            return;
        }

        if (c.getCount() < 1) {
            c.close();
            mSqlDB.close();
            return;
        }

        if (c.moveToFirst()) {
            do {
                // Later rows with the same index overwrite earlier ones in the map.
                listsets.put(c.getInt(0), c.getString(1));
            } while (c.moveToNext());
        }

        c.close();
        mSqlDB.close();

        EPubUtil.LogI(TAG, "single img size : " + listsets.size());
    }
}
