/*
 * Runs a QR scanner on a camera preview surface and returns the first decoded text to the caller.
 * When the surface is created, it computes a centered square scan area as fractions of the surface
 * and starts the camera; if that fails, it shows a toast and leaves. Decoded text arrives through
 * run, which records only the first result, sets RESULT_OK with the text as an extra and leaves.
 * Leaving always goes through onBackPressed, including on pause and on cancel, and the camera is
 * stopped when the surface is destroyed.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil.RunnableWithQrCodeText;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

public class EBookQrCodeReadActivity extends
    EBookBaseActivity implements Callback, RunnableWithQrCodeText {

  public static final String EXTRA_TITLE = "title";

  public static final String EXTRA_QR_CODE_TEXT = "qrCodeText";

  private SurfaceView surfaceViewCamera;

  /**
   * Null until the first scan; once it is set, later callbacks are ignored, so the result is set
   * only once.
   */
  private String qrCodeText;

  protected void onCreate(final Bundle SAVED_INSTANCE_STATE) {
    super.onCreate(SAVED_INSTANCE_STATE);

    setContentView(R.layout.activity_qr_code_read);

    final String TITLE = getIntent().getStringExtra(EXTRA_TITLE);

    ((TextView) findViewById(R.id.textViewTitle)).setText(TITLE);
    ((TextView) findViewById(R.id.buttonCancel)).setText(EnterpriseUtil.stampTheme
        .getResId("stamp_cancel", "string"));

    EBookUtil.createNewDefaultResources(this);

    surfaceViewCamera = (SurfaceView) findViewById(R.id.surfaceViewCamera);

    surfaceViewCamera.getHolder().addCallback(this);
  }

	/**
	 * Any pause closes the scanner, so getting back to it needs a new launch.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		onBackPressed();
	}


  /**
   * The button's own label holds the state: while it reads the light-on text, a tap turns the
   * flash on and switches to the light-off text, and any other label turns the flash off.
   */
  public void onClickButtonLight(final View BUTTON_LIGHT) {
    final Button BUTTON = (Button) BUTTON_LIGHT;

    if (BUTTON.getText().equals(getString(R.string.stamp_light_on))) {
      EBookUtil.turnOnFlash();

      BUTTON.setText(R.string.stamp_light_off);
    } else {
      EBookUtil.turnOffFlash();

      BUTTON.setText(R.string.stamp_light_on);
    }
  }

  public void onClickButtonCancel(final View BUTTON_CANCEL) {
    onBackPressed();
  }

  /**
   * Worked example for a 1080 by 1920 surface: 1920 * 4 / 10 = 768 px and half of that is 384, so
   * the ratios are 384/1080 ≈ 0.356 and 384/1920 = 0.2. That gives left 0.144, right 0.856, top
   * 0.3 and bottom 0.7, a 768 px square at the center.
   */
  public void surfaceCreated(final SurfaceHolder SURFACE_HOLDER) {
    final Rect SURFACE_FRAME = SURFACE_HOLDER.getSurfaceFrame();

    // The multiply and divide happen in int before the float conversion, so a 1001 px side gives
    // 400 rather than 400.4.
    final float QR_CODE_VALID_FRAME_PX =
        Math.max(SURFACE_FRAME.width(), SURFACE_FRAME.height()) * 4 / 10;
    final float QR_CODE_VALID_FRAME_RATIO = QR_CODE_VALID_FRAME_PX / 2;
    final float QR_CODE_VALID_FRAME_RATIO_WIDTH =
        QR_CODE_VALID_FRAME_RATIO / SURFACE_FRAME.width();
    final float QR_CODE_VALID_FRAME_RATIO_HEIGHT =
        QR_CODE_VALID_FRAME_RATIO / SURFACE_FRAME.height();

    final RectF QR_CODE_VALID_FRAME_RECT_F = new RectF();

    QR_CODE_VALID_FRAME_RECT_F.left = .5f - QR_CODE_VALID_FRAME_RATIO_WIDTH;
    QR_CODE_VALID_FRAME_RECT_F.top = .5f - QR_CODE_VALID_FRAME_RATIO_HEIGHT;
    QR_CODE_VALID_FRAME_RECT_F.right = .5f + QR_CODE_VALID_FRAME_RATIO_WIDTH;
    QR_CODE_VALID_FRAME_RECT_F.bottom = .5f + QR_CODE_VALID_FRAME_RATIO_HEIGHT;

    // This activity is passed as the callback, so decoded text comes back through run.
    final boolean START_QR_CODE_CAMERA =
        EBookUtil.startQrCodeCamera(this, surfaceViewCamera, QR_CODE_VALID_FRAME_RECT_F, this);

    if (!START_QR_CODE_CAMERA) {
      Toast.makeText(this, getString(EnterpriseUtil.stampTheme.getResId("stamp_fail", "string")),
          Toast.LENGTH_SHORT).show();

      EBookUtil.createNewDefaultResources(this);

      onBackPressed();
    }
  }

  /**
   * The scan area is computed once in surfaceCreated and is not recomputed when the size changes.
   */
  public void surfaceChanged(final SurfaceHolder SURFACE_HOLDER, final int FORMAT, final int WIDTH,
      final int HEIGHT) {

  }

  public void surfaceDestroyed(final SurfaceHolder SURFACE_HOLDER) {
    EBookUtil.stopQrCodeCamera();
  }

  public void run(final String QR_CODE_TEXT) {
    if (qrCodeText != null) {
      return;
    }

    qrCodeText = QR_CODE_TEXT;

    // The text is added to this activity's own launching intent, which is returned as the result
    // data.
    setResult(Activity.RESULT_OK, getIntent().putExtra(EXTRA_QR_CODE_TEXT, qrCodeText));

    onBackPressed();
  }
}
