/*
 * Shows a brightness-only settings dialog for an EPubImgViewer. Moving the bar stores the value in
 * the viewer, and releasing it applies the matching brightness to the viewer's window. Back
 * dismisses the dialog directly.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDialogSettingImg extends Dialog {
	final String TAG = "EPubDialogSettingImg";

	EPubImgViewer mViewer;
	
	// 設定画面
	SeekBar mSeekBar;
	Window mWin;
	WindowManager.LayoutParams mIp ;

	public EPubDialogSettingImg(EPubImgViewer viewer) {
		super(viewer);
		
		mViewer = viewer;

		// メニュータイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウト設定
		setContentView(R.layout.epub_dialog_setting_img);
		
		// 明るさ設定
		mSeekBar = (SeekBar)findViewById(R.id.seek_setting_bright);
		mSeekBar.setMax(20);
		// This is set before the listener is attached, so loading the stored value does not call
		// onProgressChanged.
		mSeekBar.setProgress(mViewer.getBrightValue());
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		
		mWin = mViewer.getWindow();
		mIp = mWin.getAttributes();
		
	}
	
	@Override
	public void onBackPressed() {
		this.dismiss();
	}

	// =======================================================================
	// リスナー
	// =======================================================================
	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int value = mViewer.getBrightValue();
			// Bar values 0 to 20 map to a brightness of 0.30 to 1.0; for example, 4 gives 0.30 + 4
			// × 0.035 = 0.44.
			mIp.screenBrightness = 0.30f + value*0.035f;
			mWin.setAttributes(mIp);
			EPubUtil.LogI(TAG, "bright : "+mIp.screenBrightness);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			mViewer.setBrightValue(progress);
		}
	};

}
