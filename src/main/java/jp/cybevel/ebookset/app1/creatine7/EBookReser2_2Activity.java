/*
 * Reservation form for a date-time and person chosen on the previous screen. onCreate reads both
 * extras into fields and shows them. The button handler trims the three inputs, requires name and
 * phone, and runs JsonEnterpriseTask "addReservation" with name, phone, date-time, person and
 * request in that order. On success every open EBookReser2_1Activity and this screen are finished;
 * on failure a toast is shown and the form stays open with its input kept.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 予約フォーム。EBookReser2_1Activity で選んだ日時(extra "selectedDateTime", "yyyy-MM-dd HH:mm:00")と
 * 担当者(extra "selectedPerson")に、お名前・電話番号・ご要望を添えて予約を登録する。
 * 担当者は受け取ったまま送る(ALL_PERSON への置き換えは予約時間の取得だけ)。
 * 登録できたら EBookReser2_1Activity と一緒に閉じ、EBookMainTop がその結果(1030)で予約カレンダーを読み直す。
 */
public class EBookReser2_2Activity extends EBookBaseLayoutActivity {

	/**
	 * Kept from the intent for the button handler, which sends both unchanged.
	 */
	private String selectedDateTime;
	private String selectedPerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reser2_2);

		setViewsForTheme(R.string.reser2_reservation_form);

		selectedDateTime = getIntent().getStringExtra("selectedDateTime");
		selectedPerson = getIntent().getStringExtra("selectedPerson");

		((TextView) findViewById(R.id.textViewSelectedDateTime)).setText(selectedDateTime);
		((TextView) findViewById(R.id.textViewSelectedPerson)).setText(selectedPerson);
	}

	public void onClickButtonReservation(View view) {
		EBookUtil.hideSoftKeyboard(this);
		// Trimmed, so input of only spaces becomes "" and is rejected below.
		String name = ((EditText) findViewById(R.id.editTextName)).getText().toString().trim();
		String tel = ((EditText) findViewById(R.id.editTextTel)).getText().toString().trim();
		String content = ((EditText) findViewById(R.id.editTextContent)).getText().toString().trim();
		// お名前と電話番号は必須、ご要望は空でもよい
		if (name.isEmpty() || tel.isEmpty()) {
			Toast.makeText(this, R.string.reser2_please_enter_name_and_tel, Toast.LENGTH_SHORT).show();
			return;
		}

		// The five values are passed by position; keep this order in step with how the task
		// handles addReservation.
		new JsonEnterpriseTask(this, null, "addReservation", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					Toast.makeText(EBookReser2_2Activity.this, R.string.reser2_reservation_completed, Toast.LENGTH_SHORT).show();
					// 予約時間の選択画面も閉じて、予約カレンダー(EBookMainTop)に戻る
					for (Activity activity : EBookApplication.getActivities()) {
						if (activity instanceof EBookReser2_1Activity) {
							activity.finish();
						}
					}
					finish();
				} else {
					// The form is left open with its text, so the user can press the button again.
					Toast.makeText(EBookReser2_2Activity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(name, tel, selectedDateTime, selectedPerson, content);
	}
}
