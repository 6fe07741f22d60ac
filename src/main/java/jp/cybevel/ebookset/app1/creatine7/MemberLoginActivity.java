/*
 * Provides the member login screen. A tap on the login button checks that the id and password
 * fields are non-empty, then runs PreviewMemberLoginTask in the background to post them to the
 * member login URL. The task shows a blocking spinner and counts the server reply as success only
 * when its JSON field result equals ok. It reports back by sending MSG_LOGIN_OK or MSG_LOGIN_FAIL
 * to mHandler, which closes the screen or shows a password mismatch toast. A join link opens the
 * registration screen, and back must be pressed twice within two seconds to leave.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLoginActivity extends EBookBaseLayoutActivity implements
		View.OnClickListener {

	private static final String TAG = "MemberLoginActivity";

	public static JSONObject jsonObjectInfo;

	private Button mLoginBtn;
	private EditText mID, mPassword;

	// 二回押すと終了
	boolean mFlag = false;
	
	//--------------------------
	//	override method
	//--------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_login);

		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mID = (EditText) findViewById(R.id.ed_id);
		mPassword = (EditText) findViewById(R.id.ed_pw);
		// Both fields start empty each time the screen is created.
		mID.setText("");
		mPassword.setText("");

		mLoginBtn.setOnClickListener(this);
		View view = findViewById(R.id.tv_join);
		view.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The first press only sets the flag, and a delayed message clears it after 2000 ms. A
		// second press inside that window calls finishAffinity, which closes this activity
		// together with those below it in the same task.
		if (!mFlag) {
			mFlag = true;
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mFlag = false;
				}
			};
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			ActivityCompat.finishAffinity(this);
		}
	}

	//--------------------------
	//	private,protected method
	//--------------------------
	private void requestLogin(String id, String pw) {
		// Validation stops at the first empty field and shows a toast, so the task starts only
		// when both values are non-empty.
		if (id.equals("") || id.isEmpty()) {
			Toast.makeText(this, "idを確認してください。", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pw.equals("") || pw.isEmpty()) {
			Toast.makeText(this, "パスワードを確認してください。", Toast.LENGTH_SHORT).show();
			return;
		}

		new PreviewMemberLoginTask(this, mHandler).execute(id, pw);
	}

	private void showToast(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	//--------------------------
	//	listener
	//--------------------------
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_login:
			requestLogin(mID.getText().toString(), mPassword.getText()
					.toString());
			break;

		case R.id.tv_join:
			Intent intent = new Intent(this, MemberRegisterActivity.class);
			// With these flags, an existing registration activity in the task is brought back and
			// the activities above it are cleared, instead of a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;

		}
	}

	//--------------------------
	//	handler
	//--------------------------
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what value other than MSG_LOGIN_OK, including unknown ones, falls through to the
			// failure branch and its toast.
			switch (msg.what) {
			case EBookData.MSG_LOGIN_OK:
				finish();
				break;
			case EBookData.MSG_LOGIN_FAIL:
			default:
				EBookUtil.LogI(TAG, "login fail");
				showToast("パスワードが一致しません。");
				break;
			}
		}
	};
	
	//--------------------------
	//	class
	//--------------------------
	public class PreviewMemberLoginTask extends AsyncTask<String, Integer, Boolean> {
		private String TAG = "LoginTask";

		private Context mContext;
		private Handler mHandler;

		private ProgressDialog progress;

		public PreviewMemberLoginTask(Context context, Handler mHandler) {
			this.mContext = context;
			this.mHandler = mHandler;
		}

		@Override
		protected void onPreExecute() {
			EBookUtil.LogI(TAG, "onPreExecute()");
			// The spinner cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			progress = new ProgressDialog(mContext, R.style.pro_trans);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCancelable(false);
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String url = EBookAddData.getIns().getUrlMemberLogin();
			String id = params[0];
			String pw = params[1];

			// The cast requires that the context given to the constructor is a
			// MemberLoginActivity. The callback returns true when result equals ok, and false for
			// any other value, a missing field or invalid JSON.
			boolean isSuccess = EBookUtil.connectServerForStringResponse(url,
					EBookAddData.getIns().getMemberLoginParams((MemberLoginActivity) mContext, id, pw), "",
					new EBookUtil.RunnableWithStringResponse() {
						@Override
						public boolean run(String message) {
							JSONObject json;
							try {
								json = new JSONObject(message);
								String result = json.getString("result");
								if (result.equals("ok")) {
									return true;
								}
							} catch (JSONException e) {
							}
							return false;
						}
					});
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			EBookUtil.LogI(TAG, "onPostExecute()");
			progress.dismiss();
			progress = null;
			// This runs on the UI thread and only queues a message, so mHandler reacts after this
			// method returns; on success it finishes the activity.
			if (isSuccess) {
				mHandler.sendEmptyMessage(EBookData.MSG_LOGIN_OK);
			} else {
				mHandler.sendEmptyMessage(EBookData.MSG_LOGIN_FAIL);
			}
			super.onPostExecute(isSuccess);
		}
	}
}
