/*
 * Shows the member's stamp ID as text and a QR code built from "point//<current date-time>//<stamp
 * ID>", passed through EBookUtil.getAes256EncodedString with the uid from EBookAddData. The bitmap
 * is made in a Runnable posted to the ImageView, so layout has run and its width and height can
 * size the code. The date-time is read when the code is drawn, so each opening of the screen
 * produces a new code.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ポイントのマイページの「QRコード」ボタンで開く、会員(スタンプID)のQRコード。お店の方がこれを読み取る。
 * アプリ自身がお店のQRコードを読んでポイントを得る画面ではない: saving_point の kind は 1(ログイン) 2(スタンプ)
 * 3(紹介) だけで (EBookMainTop.savingPointProcess)、読み取ったQRを送る種類はない
 * (getParamSavingPoint の引数名 qr も kind として送られる)。一方、チケットのQRダイアログ
 * (EBookPointTicketDetailActivity) はお店が読む "ticket//日時//スタンプID//idx" を uid で暗号化して表示し、
 * スタンプIDを添えている。ここでも同じ形で、種類を "point" にした "point//日時//スタンプID" を表示する。
 */
public class EBookPointQrCodeActivity extends EBookBaseLayoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_point_qr_code);

		setViewsForTheme(R.string.point_qr_code_title);

		// Final so the posted Runnable can use it; the same ID is both shown and encoded.
		final String stampUserId = EBookMainTop.getStampUserId(this);

		((TextView) findViewById(R.id.textViewStampId)).setText(stampUserId);

		final ImageView imageViewQrCode = (ImageView) findViewById(R.id.imageViewQrCode);
		// レイアウト後に大きさが決まってから作る
		imageViewQrCode.post(new Runnable() {
			@Override
			public void run() {
				imageViewQrCode.setImageBitmap(EBookUtil.createQrCodeBitmap(
						EBookUtil.getAes256EncodedString("point" + "//"
								+ EBookUtil.getCurrentDateTimeString() + "//"
								+ stampUserId, EBookAddData.getIns().getUid()),
						imageViewQrCode.getWidth(), imageViewQrCode.getHeight()));
			}
		});
	}
}
