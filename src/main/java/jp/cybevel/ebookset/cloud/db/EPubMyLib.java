/*
 * Holds one EPUB bookshelf row, filled by the constructor; the fields have package access and no
 * getters, so only this package reads them.
 */
package jp.cybevel.ebookset.cloud.db;

/**
 * EPUB本棚(epubmylibrary)の1行: the first six columns, in their order.
 */
public class EPubMyLib {
    String mBookCode;
    String mLibName;
    /**
     * Flags are ints, like the download flag in EBookMyLib.
     */
    int mIsImport;
    int mIsNav;
    int mIsDown;
    String mDirValue;

    public EPubMyLib(String bookCode, String libName, int isImport, int isNav, int isDown, String dirValue) {
        mBookCode = bookCode;
        mLibName = libName;
        mIsImport = isImport;
        mIsNav = isNav;
        mIsDown = isDown;
        mDirValue = dirValue;
    }
}
