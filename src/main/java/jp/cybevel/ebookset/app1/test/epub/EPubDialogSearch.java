/*
 * Shows a small untitled dialog for the EPubViewer with a text field and a search button. A
 * non-blank search term is passed to the viewer's startSearchProcess, and then the viewer is asked
 * to close the dialog. Back also closes the dialog through the viewer rather than dismissing it
 * directly.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import jp.ac.nodai.application.R;

public class EPubDialogSearch extends Dialog {
	final String TAG = "EBookDialogSetting";

	EPubViewer mViewer;

	ImageButton mBtnSearch;
	EditText mEditSearch;

	public EPubDialogSearch(EPubViewer viewer) {
		super(viewer);

		// The window feature requested next has to come before setContentView, because Android
		// rejects feature requests once content is set.
		mViewer = viewer;

		// メニュータイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウト設定
		setContentView(R.layout.dialog_search);

		mEditSearch = (EditText) findViewById(R.id.edit_search);
		mBtnSearch = (ImageButton) findViewById(R.id.imgbtn_dia_search);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String word = mEditSearch.getText().toString();
				// Leading and trailing spaces are removed, so input made only of spaces is ignored
				// and the dialog stays open.
				word = word.trim();
				if (word.length() > 0) {
					mViewer.startSearchProcess(word);
					mViewer.closeSearchDialog();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		mViewer.closeSearchDialog();
	}

	// =======================================================================
	// private
	// =======================================================================
	
	void showKeypad() {
	}

	// =======================================================================
	// ハンドラ
	// =======================================================================
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

}
