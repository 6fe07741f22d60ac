/*
 * Shows the reading settings dialog for an EPubViewer. Two buttons raise or lower the text size
 * and then close the dialog. A check box's state is saved as the screen mode whenever the dialog
 * is dismissed. Brightness edits are stored in the viewer while the bar is dragged and applied to
 * the viewer's window when the drag ends. Closing on back is left to the viewer's
 * closeSettingDialog.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDialogSetting extends Dialog {
	final String TAG = "EPubDialogSetting";

	EPubViewer mViewer;
	
	// 設定画面
	CheckBox mChkPort ;
	SeekBar mSeekBar;
	Window mWin;
	WindowManager.LayoutParams mIp ;

	public EPubDialogSetting(EPubViewer viewer) {
		super(viewer);
		
		mViewer = viewer;

		// メニュータイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウト設定
		setContentView(R.layout.epub_dialog_setting);
		
		mChkPort = (CheckBox) findViewById(R.id.check_port);
		
		// 明るさ設定
		mSeekBar = (SeekBar)findViewById(R.id.seek_setting_bright);
		mSeekBar.setMax(20);
		// The listener is attached after setProgress, so loading the initial value from the viewer
		// does not trigger onProgressChanged.
		mSeekBar.setProgress(mViewer.getBrightValue());
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		
		// The box starts checked only when the stored screen mode equals 10002. The dismiss
		// listener below writes 10002 or 10003 back, depending on the box state.
		if(EPubDataViewer.getSetScreenMode(mViewer) == 10002){
			mChkPort.setChecked(true);
		}else{
			mChkPort.setChecked(false);
		}
		
		mWin = mViewer.getWindow();
		mIp = mWin.getAttributes();	
		
		// リスナー設定
		findViewById(R.id.imgbtn_textsize_up).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_textsize_down).setOnClickListener(mListener);
		
		// ダイアログ閉じる時の永続データの保存
		OnDismissListener listener = new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				EPubUtil.LogI(TAG, "dismiss");
				if(mChkPort.isChecked()){
					EPubDataViewer.setSetScreenMode(mViewer, 10002);
				}else{
					EPubDataViewer.setSetScreenMode(mViewer, 10003);
				}
			}
		};
		setOnDismissListener(listener);
		
	}
	
	@Override
	public void onBackPressed() {
		mViewer.closeSettingDialog();
	}
	
	// =======================================================================
	// リスナー
	// =======================================================================
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.imgbtn_textsize_down:
				mViewer.setTextDown();
				break;
			case R.id.imgbtn_textsize_up:
				mViewer.setTextUp();
				break;
			}
			
			mViewer.closeSettingDialog();
			
		}
	};
	
	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int value = mViewer.getBrightValue();
			// Maps the 0 to 20 bar range onto a window brightness of 0.30 to 1.0; for example, a
			// value of 10 gives 0.30 + 10 × 0.035 = 0.65. It reads the value that
			// onProgressChanged has already stored in the viewer.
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
