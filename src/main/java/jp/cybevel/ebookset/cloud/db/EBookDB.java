package jp.cybevel.ebookset.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * EBookDBManager と EPubDBManager が共用するデータベース。
 * The EPUB tables keep the column order of EPubDBManager's positional inserts; its *idx columns
 * are INTEGER so that "order by" sorts them as numbers.
 */
public class EBookDB extends SQLiteOpenHelper {
    final static String DB_NAME = "ebook.db";
    /**
     * Raising this runs onUpgrade, which only sets the EPUB deletion flag; no table is altered or
     * recreated.
     */
    final static int DB_VERSION = 1;

    /**
     * Set by onUpgrade: the EPUB books of the old database must be deleted once
     * (EPubDBManager.delAllEpubForUpgrade). EBookEnterpr resets it at every launch.
     */
    private static boolean mShouldDelEpub = false;

    public EBookDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void setShouldDelEpub(boolean shouldDelEpub) {
        mShouldDelEpub = shouldDelEpub;
    }

    /**
     * Runs only when ebook.db does not exist yet; a table change here does not reach installed
     * databases.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 本棚 / ブックマーク / 最終ページ / PDF / メモ / Office / ダウンロード時のuptime
        db.execSQL("create table mylibrary(mylibbookcode text primary key, mylibname text, mylibtitle text, mylibisdown integer, mylibagent text);");
        // No key: one row per bookmarked page, so a book can have many rows.
        db.execSQL("create table ebookfav(favbookcode text, favpage text);");
        db.execSQL("create table ebooklastpg(lastpgbookcode text primary key, lastpgpage integer);");
        db.execSQL("create table pdf(pdfbookcode text primary key, pdfisdown integer);");
        // No key either; EBookDBManager.insertMemo deletes the page's row before inserting,
        // keeping one memo per page.
        db.execSQL("create table memo(memocode text, memopage integer, memotext text);");
        db.execSQL("create table msoffice(msbookcode text primary key, msisdown integer, msfilename text);");
        db.execSQL("create table uptime(uptimecode text primary key, uptime text);");
        // メモリ不足コード / 開いた本(newマーク除外) / 企業メニューのキャッシュ
        db.execSQL("create table memissue(memissuecode text primary key, memissueval integer);");
        db.execSQL("create table newexc(newexccode text primary key);");
        // enteridx keeps the list order and enterkind the record class; see EBookDBManager's
        // KIND_* values.
        db.execSQL("create table enterprise(entermenu text, enteridx integer, enterkind integer, entertype text, enterdata text, entersub text);");

        // EPUB
        db.execSQL("create table epubmylibrary(epubmylibbookcode text primary key, epubmylibname text, epubmylibisimport text, epubmylibisnav text, epubmylibisdown integer, epubmylibdirvalue text, epubmylibfixedlay text, epubmylibland text);");
        db.execSQL("create table epubnavlist(navlistidx integer, navlistcode text, navlistname text, navlistpath text);");
        db.execSQL("create table epubnavfile(navfileidx integer, navfilecode text, navfilepath text);");
        db.execSQL("create table epubfilelist(filelistidx integer, filelistcode text, filelisttitle text, filelistdir text, filelistfile text);");
        db.execSQL("create table epubdefpaging(pagingidx integer, pagingcode text, paginggap integer, pagingisland integer, pagingfileidx integer, pagingstartpage integer, pagingcount integer);");
        db.execSQL("create table epubfav(epubfavbookcode text, epubfavpage text);");
        // epublastpgpage is text, unlike the integer page of ebooklastpg.
        db.execSQL("create table epublastpg(epublastpgcode text, epublastpgpage text);");
        db.execSQL("create table epubtextsize(textsizcode text, textsizgap integer);");
        db.execSQL("create table singleimg(singlecode text, singleidx integer, singlefile text);");
    }

    /**
     * oldVersion and newVersion are ignored: an upgrade from any version sets the flag.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The deletion itself needs the opened database, so it cannot run here.
        mShouldDelEpub = true;
    }
}
