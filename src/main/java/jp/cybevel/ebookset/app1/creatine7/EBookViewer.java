/*
 * Page viewer for an image book. onCreate reads the page count from EBookDataViewer and finishes
 * at once if that fails; otherwise it resets the shared viewer state, sets orientation from the
 * viewer mode, builds the views and opens the requested or last page. Each page change goes
 * through setPage, which passes a PageFlipData to a flip task, and the EBookViewerInterface
 * callbacks setCurImageView and setSeekProgress report the shown page back. mHandler takes search,
 * slide, link, tap and memory messages, and mCommentHandler takes comment results. onDestroy saves
 * the page and bookmarks, sends the view log, and releases the shared state.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.InfoContents;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.data.SearchText;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.task.CommentFuncTask;
import jp.cybevel.ebookset.cloud.task.CommentTask;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.FlipTask;
import jp.cybevel.ebookset.cloud.task.FlipTaskLand;
import jp.cybevel.ebookset.cloud.task.LogTask;
import jp.cybevel.ebookset.cloud.task.MapViewTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.MultiFlipTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipTaskLand;
import jp.cybevel.ebookset.cloud.task.SearchTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**************************************************
*	画像ブックのビューア
*	EBookBridge / EBookBridgeSingleが本の準備を済ませてから起動する:
*	EBookTask.checkDir, checkMemIssue, setStream, setViewerMode, setPlusMode、
*	JsonTask(processViewer)またはprocessStreamViewでmaindata、ImgInitTaskでキャッシュと白色サムネイル。
*	extras: pageNum 開くページ(無い場合は前回のページ、1から) / viewernotlogkey trueなら閲覧ログを送らない
*/
public class EBookViewer extends EBookBaseActivity implements EBookViewerInterface {

	static final String TAG = "EBookViewer";

	private ImgFlipper mFlipper;
	private ViewTouchImage mCurImage;
	private ViewGroup mMapHolder;
	private ImageButton mBtnBookmark;
	private ImageButton mBtnMemo;
	private Button mBtnPen;
	private SeekBar mSeekPage;
	private TextView mTextPage;
	/**
	 * Only one of the three panels is visible at a time; showPanel hides the other two.
	 */
	private View mTopBar, mBottomBar, mLayList, mLaySearch, mLayComment;
	private TextView mTxtListTitle;
	private ListView mListSearch;
	private EditText mEditSearch, mEditName, mEditPw, mEditComment;
	/**
	 * One adapter for the contents or bookmark list, one for search results and one for comments.
	 */
	private RowAdapter mListAdapter, mSearchAdapter, mCommentAdapter;

	private String mCode;
	/**maindataのページ数(0はダミーなので表示するのは1〜mPageCount-1)*/
	private int mPageCount;
	/**
	 * Page shown, counted from 1; it is set only in setSeekProgress and saved as the last page in
	 * onDestroy.
	 */
	private int mCurPage = 1;
	/**
	 * True only for LAND_2 spreads; LAND_1 is landscape too but shows one page, so it stays false.
	 */
	private boolean mIsLand;
	/**
	 * Records what mLayList holds, so the same button closes it and the other button switches its
	 * content.
	 */
	private boolean mIsContentsList;
	/**
	 * Handed out by reference through getMemoPageList, so changes made here are seen by its
	 * callers.
	 */
	private ArrayList<Integer> mMemoPageList;
	private ArrayList<InfoContents> mContents;
	/**
	 * A single instance, refilled on each setPage call.
	 */
	private PageFlipData mFlipData = new PageFlipData();

	private boolean mIsLog = true;
	private String mStartTime;
	/**
	 * Set when the page count cannot be read, so onDestroy skips cleanup of state that was never
	 * set up.
	 */
	private boolean mIsForceFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_viewer);

		EBookDataViewer dv = EBookDataViewer.getIns();
		mCode = EBookDataViewer.getCurCode();
		try {
			// Throws when maindata has not been loaded.
			mPageCount = dv.getPageCount();
		} catch (Exception e) {
			// maindataが読まれていない
			EBookUtil.LogE(TAG, "force finish()");
			mIsForceFinish = true;
			finish();
			// Returns straight after finish so none of the setup below runs.
			return;
		}

		// Logging is on unless the extra is true; a missing extra counts as false.
		mIsLog = !getIntent().getBooleanExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, false);
		mStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		// Each registration and init call below is undone in onDestroy.
		EBookCommonData.setViewer(this);
		EBookDataViewer.setViewerStart(true);
		// The same handler gets both viewer and image messages.
		dv.setViewerHandler(mHandler);
		dv.setImghandler(mHandler);

		// コメント、検索、分割取得、ページ内リンク、地図、先読みの初期化
		dv.initViewerInfo();
		dv.initSearchInfo();
		dv.setSearchMode(false);
		EBookDataViewer.initMultiList();
		EBookDataViewer.initPageIdxMap();
		dv.processPageMap();
		dv.initMapInfo();
		EBookTask.initNextThumb();

		EBookDBManager db = EBookDBManager.getInstance(this);
		// The bookmarks go into the shared state here and are written back with insertFave in
		// onDestroy.
		dv.setFavList(db.getFavList(mCode));
		mMemoPageList = db.getMemoPageList(mCode);

		// 見開き(LAND_2)は横画面で2ページずつ、LAND_1は横画面で1ページずつ
		mIsLand = EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.LAND_2;
		if (mIsLand) {
			dv.setScreenMode(EBookDataViewer.SCREEN_MODE_LAND);
			// キャッシュには縦画面用の1ページずつの画像が入っているので見開き用に取り直す
			dv.clearCache();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			dv.setScreenMode(EBookDataViewer.SCREEN_MODE_PORT);
			// LAND_1 gets landscape; every other mode except LAND_2 gets portrait.
			setRequestedOrientation(EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.LAND_1
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Must run before setSeekProgress and setPage, which use mSeekPage, mTextPage and
		// mFlipper.
		init();

		EBookAudioManager.getIns().startBgm();

		int page = getIntent().getIntExtra(EBookDataViewer.EXTRA_PAGE_NUM_KEY, db.getLastpage(mCode));
		// With mPageCount 11 the shown pages are 1 to 10, so a requested 0 or 11 falls back to 1.
		if (page < 1 || page > mPageCount - 1) {
			page = 1;
		}
		// Sets mCurPage and the slider before the flip starts.
		setSeekProgress(page);
		setPage(page);
	}

	private void init() {
		mFlipper = (ImgFlipper) findViewById(R.id.viewer_flipper);
		mFlipper.setViewer(this);
		mFlipper.setDeltaGap(mIsLand ? EBookDataViewer.DELTA_GAP_LAND : EBookDataViewer.DELTA_GAP);
		mMapHolder = (ViewGroup) findViewById(R.id.viewer_map_holder);

		mTopBar = findViewById(R.id.viewer_top_bar);
		mBottomBar = findViewById(R.id.viewer_bottom_bar);
		mLayList = findViewById(R.id.viewer_lay_list);
		mLaySearch = findViewById(R.id.viewer_lay_search);
		mLayComment = findViewById(R.id.viewer_lay_comment);
		mTxtListTitle = (TextView) findViewById(R.id.viewer_txt_list_title);

		TextView title = (TextView) findViewById(R.id.viewer_txt_title);
		title.setText(EBookDataViewer.getIns().getCurrentTitle());
		title.setSelected(true);

		mBtnBookmark = (ImageButton) findViewById(R.id.viewer_btn_set_bookmark);
		mBtnMemo = (ImageButton) findViewById(R.id.viewer_btn_set_memo);
		mBtnPen = (Button) findViewById(R.id.viewer_btn_pen);
		// mListener dispatches all of these buttons by id.
		int[] ids = { R.id.viewer_btn_back, R.id.viewer_btn_contents, R.id.viewer_btn_search, R.id.viewer_btn_comment,
				R.id.viewer_btn_pen, R.id.viewer_btn_bookmark_list, R.id.viewer_btn_set_bookmark, R.id.viewer_btn_set_memo,
				R.id.viewer_btn_search_go, R.id.viewer_btn_comment_send };
		for (int id : ids) {
			findViewById(id).setOnClickListener(mListener);
		}

		// 目次(contants.xml)がある本だけ目次ボタンを出す
		if (EBookDataViewer.getIns().isContant()) {
			String xml = EBookDataViewer.getIns().getContentString(this, mCode);
			if (xml != null) {
				mContents = EBookUtil.getContentsList(xml);
			}
		}
		// After this, the contents button can only be pressed when mContents holds at least one
		// entry.
		if (mContents == null || mContents.size() == 0) {
			findViewById(R.id.viewer_btn_contents).setVisibility(View.GONE);
		}

		mSeekPage = (SeekBar) findViewById(R.id.viewer_seek_page);
		mTextPage = (TextView) findViewById(R.id.viewer_txt_page);
		// Progress 0 to mPageCount−2 covers pages 1 to mPageCount−1; with 11 the maximum is 9,
		// giving 10 pages.
		mSeekPage.setMax(mPageCount - 2);
		mSeekPage.setOnSeekBarChangeListener(mSeekListener);

		ListView list = (ListView) findViewById(R.id.viewer_list);
		mListAdapter = new RowAdapter(this);
		list.setAdapter(mListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLayList.setVisibility(View.GONE);
				// The row position indexes mContents or the bookmark list, in the order showList
				// added the rows.
				if (mIsContentsList) {
					setPage(mContents.get(position).getPage());
				} else {
					// Bookmarks are stored as page-number strings.
					setPage(Integer.parseInt(EBookDataViewer.getIns().getFavList().get(position)));
				}
			}
		});

		mEditSearch = (EditText) findViewById(R.id.viewer_edit_search);
		mListSearch = (ListView) findViewById(R.id.viewer_list_search);
		mSearchAdapter = new RowAdapter(this);
		mListSearch.setAdapter(mSearchAdapter);
		mListSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLaySearch.setVisibility(View.GONE);
				// Rows are filled from getSearchTextList in order, so the position indexes that
				// list.
				setPage(EBookDataViewer.getIns().getSearchTextList().get(position).getPage());
			}
		});

		mEditName = (EditText) findViewById(R.id.viewer_edit_comment_name);
		mEditPw = (EditText) findViewById(R.id.viewer_edit_comment_pw);
		mEditComment = (EditText) findViewById(R.id.viewer_edit_comment);
		ListView commentList = (ListView) findViewById(R.id.viewer_list_comment);
		mCommentAdapter = new RowAdapter(this);
		commentList.setAdapter(mCommentAdapter);
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows follow getCommentList in order, as filled by showComments.
				showCommentMenu(EBookDataViewer.getIns().getCommentList().get(position));
			}
		});
	}

	/**
	 * 指定ページを表示する(シークバー、目次、しおり、検索結果、ページ内リンク、起動時)。
	 * めくり処理に1つ前(見開きは2つ前)のページから進める形で渡す。
	 */
	void setPage(int page) {
		// Requests out of range, or made during a running flip, are dropped.
		if (page < 1 || page > mPageCount - 1 || mFlipper.isFlipping()) {
			return;
		}
		// Stops a multi-part load still running for the previous request.
		EBookDataViewer.getIns().interruptCurMultiBitmap();
		// XOR with 1 picks the child not on screen (0 gives 1, 1 gives 0), which receives the new
		// page.
		int which = mFlipper.getDisplayedChild() ^ 1;
		// Animations are cleared so a jump switches pages without the flip animation.
		mFlipper.setInAnimation(null);
		mFlipper.setOutAnimation(null);
		// For page 5 the start index is 4 in portrait and 3 in spreads.
		mFlipData.setPageFlipData(this, (ViewTouchImage) mFlipper.getChildAt(which), true, mIsLand ? page - 2 : page - 1, mFlipper, which);

		if (EBookTask.isStream()) {
			// Stream books load in parts; the task is registered with EBookDataViewer so the next
			// setPage or onDestroy can interrupt it.
			MultiFlipInterface multi = mIsLand ? new MultiFlipTaskLand(mFlipData, true) : new MultiFlipTask(mFlipData, true);
			EBookDataViewer.getIns().setCurMultiBitmap(multi);
			multi.preFlip();
			multi.startFlip(multi.checkFlip());
		} else if (mIsLand) {
			new FlipTaskLand(mFlipData).execute(0);
		} else {
			new FlipTask(mFlipData).execute(0);
		}
	}

	private int toPage(int progress) {
		// With mPageCount 11, progress 0 gives page 1 and 9 gives 10; when isCurReverse is true,
		// progress 0 gives page 10 and 9 gives 1, the inverse of setSeekProgress.
		return EBookDataViewer.getIns().isCurReverse() ? mPageCount - 1 - progress : progress + 1;
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only the label follows the drag; the page loads when the thumb is released.
			mTextPage.setText(getString(R.string.viewer_page, toPage(progress), mPageCount - 1));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int page = toPage(seekBar.getProgress());
			// Releasing on the current page does not reload it.
			if (page != mCurPage) {
				setPage(page);
			}
		}
	};

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.viewer_btn_back:
				finish();
				break;
			case R.id.viewer_btn_contents:
				showList(true);
				break;
			case R.id.viewer_btn_bookmark_list:
				showList(false);
				break;
			case R.id.viewer_btn_search:
				// Closing through closeSearch also clears the results and the highlight.
				if (mLaySearch.getVisibility() == View.VISIBLE) {
					closeSearch();
				} else {
					showPanel(mLaySearch);
				}
				break;
			case R.id.viewer_btn_search_go:
				String word = mEditSearch.getText().toString().trim();
				// An empty word does nothing; old results are cleared before a new search starts.
				if (word.length() > 0) {
					EBookDataViewer.getIns().clearSearchInfo();
					new SearchTask(EBookViewer.this, mHandler).execute(word);
				}
				break;
			case R.id.viewer_btn_comment:
				if (mLayComment.getVisibility() == View.VISIBLE) {
					mLayComment.setVisibility(View.GONE);
				} else {
					showPanel(mLayComment);
					// The comments are fetched again each time the panel opens.
					new CommentTask(EBookViewer.this, mCommentHandler, false).execute();
				}
				break;
			case R.id.viewer_btn_comment_send:
				sendComment();
				break;
			case R.id.viewer_btn_pen:
				// The pen flag is static in EBookDataViewer, and the button label names the next
				// action.
				EBookDataViewer.setIsPen(!EBookDataViewer.isPen());
				mBtnPen.setText(EBookDataViewer.isPen() ? R.string.viewer_pen_off : R.string.viewer_pen);
				break;
			case R.id.viewer_btn_set_bookmark:
				String page = String.valueOf(mCurPage);
				if (EBookDataViewer.getIns().isContainFav(page)) {
					EBookDataViewer.getIns().removeFavList(page);
				} else {
					EBookDataViewer.getIns().addFavList(page, mBtnBookmark);
				}
				// Refreshes the bookmark icon for the current page after adding or removing it.
				EBookUtil.checkBookmarkPage(mBtnBookmark, mCurPage);
				break;
			case R.id.viewer_btn_set_memo:
				showMemoDialog();
				break;
			}
		}
	};

	/**目次(true)またはしおり一覧(false)*/
	private void showList(boolean isContents) {
		// Pressing the same list button again closes the panel; the other button switches its
		// content instead.
		if (mLayList.getVisibility() == View.VISIBLE && mIsContentsList == isContents) {
			mLayList.setVisibility(View.GONE);
			return;
		}
		mIsContentsList = isContents;
		mListAdapter.clear();
		if (isContents) {
			mTxtListTitle.setText(R.string.viewer_contents);
			for (InfoContents c : mContents) {
				mListAdapter.add(c.getTitle(), getString(R.string.viewer_page_no, c.getPage()));
			}
		} else {
			ArrayList<String> favs = EBookDataViewer.getIns().getFavList();
			// An empty bookmark list still opens the panel, with the no-bookmark title.
			mTxtListTitle.setText(favs.size() > 0 ? R.string.viewer_bookmark : R.string.viewer_bookmark_none);
			for (String p : favs) {
				// A null second value hides the row's sub line in RowAdapter.
				mListAdapter.add(getString(R.string.viewer_page_no, Integer.parseInt(p)), null);
			}
		}
		showPanel(mLayList);
	}

	private void showPanel(View panel) {
		mLayList.setVisibility(View.GONE);
		mLaySearch.setVisibility(View.GONE);
		mLayComment.setVisibility(View.GONE);
		panel.setVisibility(View.VISIBLE);
	}

	private void closeSearch() {
		mLaySearch.setVisibility(View.GONE);
		EBookDataViewer.getIns().setSearchMode(false);
		EBookDataViewer.getIns().clearSearchInfo();
		mSearchAdapter.clear();
		// Redraws the current page without highlights; mCurImage is null until the first page has
		// been shown.
		if (mCurImage != null) {
			mCurImage.checkSearch(mCurPage);
		}
	}

	private void showMemoDialog() {
		// The page is captured when the dialog opens, and the memo is saved for that page.
		final int page = mCurPage;
		final EditText edit = new EditText(this);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit.setText(EBookDBManager.getInstance(this).getMemo(mCode, page));
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.viewer_memo) + " " + getString(R.string.viewer_page_no, page))
				.setView(edit)
				.setPositiveButton(R.string.viewer_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 空にするとメモを削除
						String text = edit.getText().toString().trim();
						EBookDBManager.getInstance(EBookViewer.this).insertMemo(mCode, page, text);
						// Integer.valueOf makes this remove(Object), deleting the page number
						// itself; remove(int) would delete by position.
						mMemoPageList.remove(Integer.valueOf(page));
						// Re-added only when the text is non-empty, so a page appears at most once
						// and an empty memo drops it.
						if (text.length() > 0) {
							mMemoPageList.add(page);
						}
						EBookUtil.checkMemoPage(mBtnMemo, mCurPage, mMemoPageList);
					}
				})
				.setNegativeButton(R.string.viewer_cancel, null)
				.show();
	}

	/**コメント送信のパラメータ(param=JSON)*/
	private String getCommentParam(CommentInfo info, String pw, String name, String content) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", mCode);
			// idx is sent only for an existing comment, that is, for modify or delete.
			if (info != null) {
				obj.put(EBookDataViewer.CommentElement.idx.toString(), info.getIdx());
			}
			obj.put(EBookDataViewer.CommentElement.user_id.toString(), EBookAddData.getIns().getUid());
			obj.put(EBookDataViewer.CommentElement.user_pw.toString(), pw);
			// The name is sent only on insert, and content is null on delete.
			if (name != null) {
				obj.put(EBookDataViewer.CommentElement.user_name.toString(), name);
			}
			if (content != null) {
				obj.put(EBookDataViewer.CommentElement.content.toString(), content);
			}
		} catch (Exception e) {
			// The JSON built up to the error is still sent.
			EBookUtil.LogE(TAG, "comment param error " + e.getMessage());
		}
		return EBookAddData.getIns().getParamCommentFunc(obj.toString());
	}

	private void sendComment() {
		String name = mEditName.getText().toString().trim();
		String pw = mEditPw.getText().toString().trim();
		String content = mEditComment.getText().toString().trim();
		// Name, password and comment are all required.
		if (name.length() == 0 || pw.length() == 0 || content.length() == 0) {
			Toast.makeText(this, R.string.viewer_comment_input, Toast.LENGTH_SHORT).show();
			return;
		}
		new CommentFuncTask(this, mCommentHandler, EBookDataViewer.CommentMode.Insert).execute(getCommentParam(null, pw, name, content));
	}

	/**コメントの編集・削除(投稿時のパスワードを入力)*/
	private void showCommentMenu(final CommentInfo info) {
		String[] items = { getString(R.string.viewer_comment_mod), getString(R.string.viewer_comment_del) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 modifies, item 1 deletes.
				final boolean isMod = which == 0;
				LinearLayout lay = new LinearLayout(EBookViewer.this);
				lay.setOrientation(LinearLayout.VERTICAL);
				final EditText pw = new EditText(EBookViewer.this);
				pw.setHint(R.string.viewer_comment_pw);
				pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				lay.addView(pw);
				final EditText content = new EditText(EBookViewer.this);
				// The text field is shown, filled with the current text, only for modify.
				if (isMod) {
					content.setText(info.getContent());
					lay.addView(content);
				}
				new AlertDialog.Builder(EBookViewer.this)
						.setTitle(isMod ? R.string.viewer_comment_mod : R.string.viewer_comment_del)
						.setView(lay)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int w) {
								// The password entered here is sent with the comment's idx; no
								// name is sent.
								String param = getCommentParam(info, pw.getText().toString().trim(), null, isMod ? content.getText().toString().trim() : null);
								new CommentFuncTask(EBookViewer.this, mCommentHandler,
										isMod ? EBookDataViewer.CommentMode.Mod : EBookDataViewer.CommentMode.Del).execute(param);
							}
						})
						.setNegativeButton(R.string.viewer_cancel, null)
						.show();
			}
		}).show();
	}

	private void showComments() {
		mCommentAdapter.clear();
		for (CommentInfo c : EBookDataViewer.getIns().getCommentList()) {
			// The comment text is the main line; the poster and date form the sub line.
			mCommentAdapter.add(c.getContent(), c.getUserName() + "  " + c.getDate());
		}
	}

	/**メモリ不足の記録(EBookTask.processMemIssueの "コード,画面,画像,取得方法") をDBに保存する*/
	static void saveMemIssue(Context context, String info) {
		// Fields are code, screen, image and method, in that order.
		String[] v = info.split(EBookDataViewer.SPLIT_INFO);
		// For example, v[1] equal to SHARED_VALUE_MEM_PORT with v[2] equal to
		// SHARED_VALUE_MEM_XIMG gives MEM_ISSUE_CODE_PORT_XIMG.
		boolean isXimg = EBookDataViewer.SHARED_VALUE_MEM_XIMG.equals(v[2]);
		int code;
		if (EBookDataViewer.SHARED_VALUE_MEM_DOWNLOAD.equals(v[1])) {
			code = isXimg ? EBookDataViewer.MEM_ISSUE_CODE_XIMG_DOWNLOAD : EBookDataViewer.MEM_ISSUE_CODE_MIMG_DOWNLOAD;
		} else if (EBookDataViewer.SHARED_VALUE_MEM_PORT.equals(v[1])) {
			code = isXimg ? EBookDataViewer.MEM_ISSUE_CODE_PORT_XIMG : EBookDataViewer.MEM_ISSUE_CODE_PORT_MIMG;
		} else if (!isXimg) {
			code = EBookDataViewer.MEM_ISSUE_CODE_LAND_MIMG;
		} else if (EBookDataViewer.SHARED_VALUE_MEM_STREAM.equals(v[3])) {
			code = EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_STREAM;
		} else {
			code = EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_DOWN;
		}
		EBookDBManager.getInstance(context).insertMemIssue(v[0], code);
	}

	/**地図リンクのプレビュー作成(checkLinkでリンクが設定された後に実行)*/
	private Runnable mStartMap = new Runnable() {
		@Override
		public void run() {
			int[] mapIdx = EBookDataViewer.getIns().getMapIdx();
			// Nothing runs before a page is shown, when the page has no map links, or once the
			// task list is closed.
			if (mCurImage == null || mapIdx == null || mCurImage.getRects() == null || EBookDataViewer.getIns().getMapTaskList() == null) {
				return;
			}
			for (int j = 0; j < mapIdx.length; j++) {
				// Each map index points into the page's link rects; a link without a rect is
				// skipped.
				RectF r = mCurImage.getRects()[mapIdx[j]];
				if (r == null) {
					continue;
				}
				// j is the position within mapIdx, and the rect size becomes the preview size.
				MapViewTask task = new MapViewTask(mMapHolder, mCurImage, j, mCurImage.getRectLink()[mapIdx[j]], (int) r.width(), (int) r.height());
				EBookDataViewer.getIns().getMapTaskList().add(task);
				task.begin();
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EBookDataViewer.MSG_SEARCH_SUCCESS:
				// Highlights are drawn only in portrait; in spreads only the result list is
				// filled.
				EBookDataViewer.getIns().setSearchMode(true);
				mSearchAdapter.clear();
				for (SearchText t : EBookDataViewer.getIns().getSearchTextList()) {
					mSearchAdapter.add(getString(R.string.viewer_page_no, t.getPage()), t.getText());
				}
				if (mCurImage != null && !mIsLand) {
					mCurImage.checkSearch(mCurPage);
				}
				break;
			case EBookDataViewer.MSG_SEARCH_FAIL:
				EBookDataViewer.getIns().setSearchMode(false);
				mSearchAdapter.clear();
				Toast.makeText(EBookViewer.this, R.string.viewer_search_none, Toast.LENGTH_SHORT).show();
				break;
			case EBookDataViewer.MSG_IMG_INVAL:
				// 検索中にページが替わったら、そのページの検索結果を一覧で選択
				ArrayList<SearchText> texts = EBookDataViewer.getIns().getSearchTextList();
				// Selects the first result on the current page; a null list is skipped.
				for (int i = 0; texts != null && i < texts.size(); i++) {
					if (texts.get(i).getPage() == mCurPage) {
						mListSearch.setSelection(i);
						break;
					}
				}
				break;
			case EBookDataViewer.MSG_REQUEST_SAVE_MEM_ISSUE:
				// The memory issue is stored before the viewer closes.
				saveMemIssue(EBookViewer.this, (String) msg.obj);
				Toast.makeText(EBookViewer.this, R.string.viewer_mem_issue, Toast.LENGTH_LONG).show();
				finish();
				break;
			case EBookDataViewer.MSG_SLIDE_FIRST_SUCCESS:
			case EBookDataViewer.MSG_SLIDE_SECOND_SUCCESS:
				// Captured when the message arrives, so the delayed showSlide acts on that view.
				final ViewTouchImage img = mCurImage;
				final boolean isFirst = msg.what == EBookDataViewer.MSG_SLIDE_FIRST_SUCCESS;
				if (img != null) {
					// The delay is posted on this same handler, so the removeCallbacksAndMessages
					// call in onDestroy also cancels it.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							img.showSlide(isFirst);
						}
					}, mIsLand ? EBookDataViewer.getIns().getSlideDelayLand() : EBookDataViewer.getIns().getSlideDelay());
				}
				break;
			case EBookDataViewer.MSG_SLIDE_GET_FAIL:
				EBookUtil.LogE(TAG, "slide get fail");
				break;
			case ViewTouchImage.MSG_LINK_PAGE:
				// arg1 carries the page number the link points to.
				setPage(msg.arg1);
				break;
			case ViewTouchImage.MSG_TOUCH_TAP:
				// Both bars follow the top bar's state, so they always show or hide together.
				int v = mTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
				mTopBar.setVisibility(v);
				mBottomBar.setVisibility(v);
				break;
			}
		}
	};

	/**コメントの通知(スライドの140001/140003と重なるので別のハンドラ)*/
	private Handler mCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EBookDataViewer.MSG_COMMENT_SUCCESS:
			case EBookDataViewer.MSG_COMMENT_LASTONE_SUCCESS:
				showComments();
				break;
			case EBookDataViewer.MSG_COMMENT_FAIL:
				Toast.makeText(EBookViewer.this, R.string.viewer_comment_get_fail, Toast.LENGTH_SHORT).show();
				break;
			case EBookDataViewer.MSG_COMMENT_INSERT_SUCCESS:
				mEditComment.setText("");
				// After an insert the box is cleared and the list is reloaded with the true flag,
				// using this same handler.
				new CommentTask(EBookViewer.this, this, true).execute();
				break;
			case EBookDataViewer.MSG_COMMENT_MOD_SUCCESS:
			case EBookDataViewer.MSG_COMMENT_DEL_SUCCESS:
				new CommentTask(EBookViewer.this, this, false).execute();
				break;
			case EBookDataViewer.MSG_COMMENT_INSERT_FAIL:
			case EBookDataViewer.MSG_COMMENT_MOD_FAIL:
			case EBookDataViewer.MSG_COMMENT_DEL_FAIL:
				Toast.makeText(EBookViewer.this, R.string.viewer_comment_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// EBookViewerInterface -------------------------------------------------

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void setCurImageView(ViewTouchImage view) {
		mCurImage = view;
		// Map tasks and bitmaps of the previous page are dropped before the new page's maps start.
		EBookDataViewer.getIns().clearMapTask();
		EBookDataViewer.getIns().clearMapBitmapTable();
		// Posted, so mStartMap runs later on the main thread rather than inside this call.
		mHandler.post(mStartMap);
		// ページの表示が済んだらフリックを許可
		mFlipper.getHandler().sendEmptyMessage(EBookDataViewer.MSG_FLIP_HOLD_OFF);
	}

	@Override
	public void showAlertDialog(int resId) {
		new AlertDialog.Builder(this).setMessage(resId).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void setSeekProgress(int progress) {
		mCurPage = progress;
		// Inverse of toPage: with mPageCount 11, page 3 sets progress 2, or 7 when the book is
		// reversed.
		mSeekPage.setProgress(EBookDataViewer.getIns().isCurReverse() ? mPageCount - 1 - progress : progress - 1);
		mTextPage.setText(getString(R.string.viewer_page, progress, mPageCount - 1));
	}

	@Override
	public void finishFromTop() {
		finish();
	}

	@Override
	public ImageButton getBookmarkBtn() {
		return mBtnBookmark;
	}

	@Override
	public ImageButton getMemoBtn() {
		return mBtnMemo;
	}

	@Override
	public ArrayList<Integer> getMemoPageList() {
		return mMemoPageList;
	}

	@Override
	protected void onDestroy() {
		// After a forced finish none of the setup in onCreate ran, so only the super call is made.
		if (!mIsForceFinish) {
			if (mIsLog) {
				// 閲覧ログ(ログインしている場合)
				String uId = EBookDataViewer.getLoginUId(getApplicationContext());
				String emId = EBookDataViewer.getLoginEmId(getApplicationContext());
				// The log is sent only when both ids are non-empty.
				if (uId != null && !"".equals(uId) && emId != null && !"".equals(emId)) {
					// The device type follows isLargeScreen, and the open and close times use the
					// same format.
					String param = (EBookDataViewer.isLargeScreen() ? "device=android_tab&code=" : "device=android_phone&code=") + mCode
							+ "&id=" + emId + "&uid=" + uId + "&download_way=d&open_time=" + mStartTime
							+ "&close_time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					new LogTask().execute(param);
				}
			}
			EBookDataViewer dv = EBookDataViewer.getIns();
			EBookDBManager db = EBookDBManager.getInstance(this);
			// The last page and the bookmarks are written before the shared state is cleared
			// below.
			db.insertLastpage(mCode, mCurPage);
			db.insertFave(mCode, dv.getFavList());

			// The running multi-part load is stopped before its lists are closed.
			dv.interruptCurMultiBitmap();
			dv.setCurMultiBitmap(null);
			EBookTask.checkPreMulti();
			EBookDataViewer.closeMultiList();
			dv.clearMapTask();
			dv.closeMapInfo();
			// Drops pending messages and delayed slide Runnables so none reach this destroyed
			// viewer.
			mHandler.removeCallbacksAndMessages(null);
			EBookAudioManager.getIns().close();
			EBookAudioManager.getIns().closeBgm();
			EBookTask.closeNextThumb();
			dv.setSearchMode(false);
			dv.closeSearchInfo();
			dv.closeViewerInfo();
			EBookDataViewer.closePageIdxMap();
			// Resets the static pen state so the next viewer starts without the pen.
			EBookDataViewer.setIsPen(false);
			ViewTouchImage.closePen();
			dv.setViewerHandler(null);
			dv.setImghandler(null);
			// キャッシュの画像は解放するので表示から外す
			for (int i = 0; i < mFlipper.getChildCount(); i++) {
				((ViewTouchImage) mFlipper.getChildAt(i)).setImageBitmap(null);
			}
			dv.clearCache();
			EBookDataViewer.setViewerStart(false);
			// The shared viewer is cleared only if it still points to this one, so a viewer
			// registered later keeps its entry.
			if (EBookCommonData.getViewer() == this) {
				EBookCommonData.setViewer(null);
			}
		}
		super.onDestroy();
	}

	/**一覧の行(タイトル、補足)*/
	static class RowAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String[]> mRows = new ArrayList<String[]>();

		RowAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Each add notifies the list, so rows appear as they are added.
		 */
		void add(String title, String sub) {
			mRows.add(new String[] { title, sub });
			notifyDataSetChanged();
		}

		void clear() {
			mRows.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; both texts and the sub line's visibility are set on every
			// call so no old values remain.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.act_viewer_row, parent, false);
			}
			((TextView) convertView.findViewById(R.id.viewer_row_title)).setText(mRows.get(position)[0]);
			TextView sub = (TextView) convertView.findViewById(R.id.viewer_row_sub);
			sub.setText(mRows.get(position)[1]);
			sub.setVisibility(mRows.get(position)[1] == null ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
