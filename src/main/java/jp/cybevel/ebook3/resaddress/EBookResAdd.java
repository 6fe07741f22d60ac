/*
 * Fixed numeric Android resource IDs for drawables, strings, animations and a dialog style, kept
 * as plain int constants that callers pass where a resource ID is expected. The numbers must match
 * the built resource table, since nothing here resolves them by name.
 */
package jp.cybevel.ebook3.resaddress;

public class EBookResAdd {

/**************************************************
 * DRAWABLE系
 */
	public static final int DRAW_BTN_LIB_PRIMARY_N = 2131165409;
	public static final int DRAW_BTN_LIB_PRIMARY_p = 2131165410;

	public static final int DRAW_BTN_LIB_OTHER_N = 2131165407;
	public static final int DRAW_BTN_LIB_OTHER_P = 2131165408;

	public static final int DRAW_BTN_LOG_IN         = 2131166257;
	public static final int DRAW_BTN_LOG_OUT        = 2131166258;

	//ブックマークステータス
    public static int DRAW_BOOKMARKED = 2131167192;
    /**
     * Unlike the other constants, this pair and the memo pair below are not final, so code can
     * reassign them at run time and every later reader sees the new value.
     */
    public static int DRAW_BOOKNORMAL = 2131167193;

    public static int DRAW_MEMO_SET = 2131165456;
    public static int DRAW_MEMO = 2131165455;

	public static final int DRAW_AUDIO = 2131165492;
	public static final int DRAW_AUDIO_PAUSE = 2131165472;
	public static final int DRAW_PLAY_M = 2131166850;
	public static final int DRAW_MAP_M = 2131166311;


/**************************************************
 * STRING系
 */
	public static final int STRING_DOWNLOAD = 2131558537;

	public static final int STRING_LOAD_BOOK_LIST = 2131558607;
	public static final int STRING_WAIT = 2131558857;
	/**
	 * Holds the same value as STRING_MSG_VIDEO_INIT, so both names show the same text.
	 */
	public static final int STRING_INIT_WAIT = 2131558574;
	public static final int STRING_MSG_DEL_ALL_EPUB = 2131558594;

	//特定のstring
	public static final int STRING_MSG_VIDEO_INIT = 2131558574;

	public static final int STRING_FIRST_PAGE = 2131558604;
	public static final int STRING_LAST_PAGE = 2131558606;


/**************************************************
 * ANIM系
 */
	public final static int ANI_RIGHT_IN = 2130771987;
	public final static int ANI_RIGHT_OUT = 2130771988;
	/**
	 * Separate EPUB variants of the out animations, with their own IDs.
	 */
	public final static int ANI_RIGHT_OUT_EPUB = 2130771989;

	public final static int ANI_LEFT_IN = 2130771984;
	public final static int ANI_LEFT_OUT = 2130771985;
	public final static int ANI_LEFT_OUT_EPUB = 2130771986;

	public final static int ANI_STOP_IN = 2130771991;
	public final static int ANI_STOP_OUT = 2130771992;

/**************************************************
 * STYLE系
 */
	//ダイアログテーマ用
	public static final int STYLE_DIALOG = 2131624324;

}
