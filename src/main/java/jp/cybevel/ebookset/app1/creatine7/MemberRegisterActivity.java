/*
 * Shows the member registration form. Tapping the register button reads every field and checks
 * them in a fixed order, showing a toast for the first one that fails and stopping there. The back
 * button in the title bar closes the screen. Picking a gender stores its code and restyles the two
 * radio buttons so that only the chosen one is bold.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;

public class MemberRegisterActivity extends EBookBaseLayoutActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Gender code: 1 for the male button and 2 for the female one. onCreate sets it to 1 before
	 * any selection is made.
	 */
	int mb_gender;
	EditText et_id;
	EditText et_pw1;
	EditText et_pw2;
	EditText et_name;
	EditText et_email;
	EditText et_comp;
	EditText et_addr;
	EditText et_tel;
	EditText et_memo;
	RadioGroup rg_gender;
	RadioButton rb_female ;
	RadioButton rb_male ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_register);

		// 初期化
		mb_gender = 1;

		et_id = (EditText) findViewById(R.id.et_id);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pw1 = (EditText) findViewById(R.id.et_pw1);
		et_pw2 = (EditText) findViewById(R.id.et_pw2);
		et_email = (EditText) findViewById(R.id.et_email);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_comp = (EditText) findViewById(R.id.et_comp);
		et_memo = (EditText) findViewById(R.id.et_memo);
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rg_gender.setOnCheckedChangeListener(this);
		View view = findViewById(R.id.btn_title_01_back);
		view.setOnClickListener(this);
		view = findViewById(R.id.btn_register);
		view.setOnClickListener(this);
	}

	private void register() {
		String p_id = et_id.getText().toString();
		String p_nm = et_name.getText().toString();
		String p_pw1 = et_pw1.getText().toString();
		String p_pw2 = et_pw2.getText().toString();
		int p_gender_id = mb_gender;
		String p_email = et_email.getText().toString();
		String p_addr = et_addr.getText().toString();
		String p_comp = et_comp.getText().toString();
		String p_tel = et_tel.getText().toString();
		String p_memo = et_memo.getText().toString();
	
		// Checks run in this order: id, password, password confirmation, name, email, company,
		// address, phone, memo. For example, a password of abc confirmed as abd passes the first
		// two checks and stops at the match check with the password message.
		if (p_id.equals("") || p_id.isEmpty()) {
			showToast("idを確認してください。");
			return;
		}
		if (p_pw1.equals("") || p_pw1.isEmpty()) {
			showToast("パスワードを確認してください。");
			return;
		}
		if (!p_pw1.equals(p_pw2)) {
			showToast("パスワードを確認してください。");
			return;
		}
		if (p_nm.equals("") || p_nm.isEmpty()) {
			showToast("名前を確認してください。");
			return;
		}
		if (p_email.equals("") || p_email.isEmpty()) {
			showToast("メールを確認してください。");
			return;
		}
		if (p_comp.equals("") || p_comp.isEmpty()) {
			showToast("会社名を確認してください。");
			return;
		}
		if (p_addr.equals("") || p_addr.isEmpty()) {
			showToast("住所を確認してください。");
			return;
		}
		if (p_tel.equals("") || p_tel.isEmpty()) {
			showToast("電話番号を確認してください。");
			return;
		}
		if (p_memo.equals("") || p_memo.isEmpty()) {
			showToast("備考を確認してください。");
			return;
		}

	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_title_01_back:
			finish();
			break;
		case R.id.btn_register:
			register();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton checkedRadioButton = null;
		// If checkedId matches neither button, such as when the group is cleared, mb_gender keeps
		// its previous value and the styling below leaves both buttons plain.
		switch (checkedId) {
		case R.id.rb_female:
			checkedRadioButton = rb_female ;
			mb_gender = 2;
			break;
		case R.id.rb_male:
			checkedRadioButton = rb_male;
			mb_gender = 1;
			break;
		}
		// すべてラジオボタンの色を黒、フォントを標準にする
		rb_male.setTextColor(getResources().getColor(R.color.black));
		rb_female.setTextColor(getResources().getColor(R.color.black));
		rb_male.setTypeface(null, Typeface.NORMAL);
		rb_female.setTypeface(null, Typeface.NORMAL);

		// 選択されたラジオボタンはフォントを太字にする
		if (checkedRadioButton != null) {
			checkedRadioButton.setTextColor(getResources().getColor(R.color.black));
			// Bold is applied on top of the typeface that was just reset to normal, so only the
			// selected button ends up bold.
			checkedRadioButton.setTypeface(checkedRadioButton.getTypeface(), Typeface.BOLD);
		}

	}

}
