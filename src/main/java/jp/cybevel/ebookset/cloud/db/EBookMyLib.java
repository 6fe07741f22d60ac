/*
 * Holds one bookshelf row as values set once by the constructor: a book code, a title and a
 * download flag, each read back through a getter.
 */
package jp.cybevel.ebookset.cloud.db;

/**
 * 本棚(mylibrary)の1行
 */
public class EBookMyLib {
    private String mBookCode;
    private String mTitle;
    /**
     * Kept as an int, not a boolean, so callers compare it with a number.
     */
    private int mIsDown;

    public EBookMyLib(String bookCode, String title, int isDown) {
        mBookCode = bookCode;
        mTitle = title;
        mIsDown = isDown;
    }

    public String getBookCode() {
        return mBookCode;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * 1 when the book is downloaded.
     */
    public int isDown() {
        return mIsDown;
    }
}
