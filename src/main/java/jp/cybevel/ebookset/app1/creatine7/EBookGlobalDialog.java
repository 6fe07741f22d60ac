/*
 * Shows a pushed message as a non-cancelable dialog over an otherwise empty screen, and turns the
 * screen on if it is off. onCreate registers the dialog as started in EBookData and
 * EBookCommonData. It takes the text from the intent or the stored message and builds the dialog.
 * Later text comes in through the handler and is appended. Each button ends in quitProcess, and
 * onDestroy undoes the registration and cancels the fixed-id notification.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookGlobalDialog extends EBookBaseActivity{
	final String TAG = "EBookGlobalDialog";

	/////////////////////////////////
	// GCMメッセージ表示
	private View layout;
	/////////////////////////////////


	AlertDialog mAlertDialod = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBookUtil.LogI(TAG, "onCreate()");
		setContentView(R.layout.act_global);

		////////////////////////////////////////
		// スクリーンが消えている場合に画面を点灯する
		layout = findViewById(R.id.layout);

		EBookData.setDialogStart(true);
		EBookCommonData.setGlobalDialog(this);
		// Only a default: showQuesMsg replaces it when the stored message is non-empty.
		mMsg = getIntent().getStringExtra("extragcm");
		showQuesMsg();

        ////////////////////////////////////////
        // スクリーンが消えている場合に画面を点灯する
        onUpdate();
	}

	/////////////////////////////////
	// GCMメッセージ表示
	String mMsg;
	/**
	 * Static pairs of extra name and value, with each key at an even index and its value right
	 * after it. startLib needs an even length. A non-null value at index 1 adds the open-app
	 * button, and startLib sets the field back to null after use.
	 */
	public static String[] keysAndValues;
	/////////////////////////////////

	@Override
	protected void onDestroy() {
		EBookUtil.LogI(TAG, "onDestroy()");
		if( mAlertDialod != null ) {
    	 	mAlertDialod.dismiss();
    	 	mAlertDialod = null;
        }

		NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Runs on every destroy, so the notification is removed however the screen closes.
		notifManager.cancel(1234);

		EBookData.setDialogStart(false);
		EBookCommonData.setGlobalDialog(null);
		super.onDestroy();
	}

	private void quitProcess(){
		// Undoes the black background that onUpdate sets when the screen was off.
		layout.setBackgroundColor(Color.TRANSPARENT);
		//GCMの保存されたメッセージを消す
		EBookDataViewer.clearGcmMsg(this);
		finish();
	}


	private void startLib(){
		Intent intent = new Intent(this, EBookUtil.getLauncherClass(this));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		///////////////////////////////////////////////
		// GCMメッセージ表示
		if(keysAndValues != null){
	        for (int i = 0, length = keysAndValues.length; i < length; i+=2) {
	        	// For example, {"a","1","b","2"} becomes extras a=1 and b=2 on the launcher
	        	// intent.
	        	intent.putExtra(keysAndValues[i], keysAndValues[i+1]);
			}

	        keysAndValues = null;
		}
		//////////////////////////////////////////////

		startActivity(intent);
	}

	///////////////////////////////////
	// GCMメッセージ表示
	//ＧＣＭメッセージを受けて情報を加える。
	public void appendMsg(String info){
		// Joins with a blank line, so "A" followed by "B" shows "A\n\nB". The dialog must already
		// exist, so this only works after showQuesMsg.
		mMsg = mMsg + "\n\n" + info;
		mAlertDialod.setMessage(mMsg);
	}
	///////////////////////////////////

    private void showQuesMsg(){
        // The earlier dialog is dismissed first, so only one is ever open.
        if( mAlertDialod != null ) {
    	 	mAlertDialod.dismiss();
    	 	mAlertDialod = null;
        }

        //GCMの保存されたメッセージを得る
        String strTmpMsg = EBookDataViewer.getGcmMsg(this);
        if( ! strTmpMsg.equals("") ) {
        	mMsg = strTmpMsg;
        	EBookUtil.LogI(TAG, "GET message : " + mMsg);
        }
        //GCMの保存されたメッセージを消す
        EBookDataViewer.clearGcmMsg(this);

        // Neither dialog can be cancelled, so the buttons are the only way out.
        if( (keysAndValues != null) && (keysAndValues[1] != null))
        	mAlertDialod = (new AlertDialog.Builder( this ))
	        	.setCancelable(false)
	        	.setIcon(EBookUtil.getLauncherIconResourceId(this))
	            .setTitle( R.string.app_name )
	            .setMessage( mMsg )
	            .setPositiveButton(
	                R.string.label_open_app,
	                new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						startLib();
						quitProcess();
					}
				})
				.setNegativeButton(
                    R.string.label_close,
                    new DialogInterface.OnClickListener() {
                		public void onClick( DialogInterface dialog, int which ) {
                			quitProcess();
                		}
                	})
	            .show();
        else
        	mAlertDialod = (new AlertDialog.Builder( this ))
    			.setCancelable(false)
        		.setIcon(EBookUtil.getLauncherIconResourceId(this))
        		.setTitle( R.string.app_name )
        		.setMessage( mMsg )
        		.setPositiveButton(
        				R.string.label_close,
        				new DialogInterface.OnClickListener(){
        					public void onClick( DialogInterface dialog, int which ){
        						quitProcess();
        				}
        	}).show();
    }

    ////////////////////////////////////////
    // スクリーンが消えている場合に画面を点灯する
    public Handler getHandler() {
		return mHandler;
	}
    /**
     * Every message, whatever its code, reruns onUpdate. Only MSG_APPEND_DIALOG carries a String
     * in obj to append.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if( msg.what == EBookData.MSG_APPEND_DIALOG ) {
				String message = (String) msg.obj;
				appendMsg( message );
			}
			onUpdate();
		}
	};

	private void onUpdate(){
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// If the screen is already on, nothing changes. Otherwise the background turns black, and
		// 200 ms later a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on.
		if (pm.isScreenOn()) {
			return;
        }
		layout.setBackgroundColor(Color.BLACK);
		//画面を点灯させ少し間をあけて暗くせずにスリープに入らないようにする。
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
				wl.acquire(0);
			}
		},200);

    }
    ////////////////////////////////////////
}
