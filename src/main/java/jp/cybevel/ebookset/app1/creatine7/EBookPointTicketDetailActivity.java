/*
 * Fills a ticket detail screen from the JSON text passed in the EXTRA_RESPONSE extra: title,
 * validity period, an image fetched by ticket idx, HTML contents, the user's current points and
 * the ticket's point cost. The ticket counts as available when its cost is at most the user's
 * points. That flag decides whether the QR button opens a dialog or only shows a shortage toast.
 * The dialog shows a QR code built from the ticket idx, the stamp user id and the current time,
 * plus the stamp user id as text.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil.RunnableWithBitmapResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookPointTicketDetailActivity extends EBookBaseActivity {

  /**
   * Callers put the detail response text under this key; setViews parses it as a JSON object
   * holding a "list" object and a "user_point" value.
   */
  public static final String EXTRA_RESPONSE = "response";

  private static final String TAG = "EBookPointTicketDetailActivity";

  /**
   * Read from the response in setViews and embedded in the QR payload.
   */
  private String idx;

  /**
   * Stays false unless parsing reaches the point comparison, so a failed parse keeps the QR dialog
   * from opening.
   */
  private boolean ticketAvailable;

  protected void onCreate(final Bundle SAVED_INSTANCE_STATE) {
    super.onCreate(SAVED_INSTANCE_STATE);

    setContentView(R.layout.activity_point_ticket_detail);

    setViews();
  }

  private void setViews() {
    final String RESPONSE = getIntent().getStringExtra(EXTRA_RESPONSE);

    try {
      final JSONObject GET_DETAIL_TICKET = new JSONObject(RESPONSE);

      // isNull is true both for a missing key and for JSON null; in either case the screen shows a
      // toast and closes instead of filling in.
      if (GET_DETAIL_TICKET.isNull("list")) {
        EBookUtil.LogE(TAG, "get_detail_ticket response list is null; " + RESPONSE);

        Toast.makeText(this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();

        onBackPressed();

        return;
      }

      final JSONObject LIST = GET_DETAIL_TICKET.getJSONObject("list");

      idx = LIST.getString("idx");

      final String TITLE = LIST.getString("title");

      ((TextView) findViewById(R.id.textViewTitle)).setText(TITLE);

      final String VALIDITY_PERIOD;

      // Only "1" marks a dated ticket, shown as start date, a tilde and end date; any other value
      // shows the no-valid-period text.
      switch (LIST.getString("is_date")) {
        case "1":
          VALIDITY_PERIOD = LIST.getString("start_date") + " ~ " + LIST.getString("end_date");
          break;
        default:
          VALIDITY_PERIOD = getString(R.string.point_no_valid_period);
          break;
      }

      ((TextView) findViewById(R.id.textViewValidityPeriod)).setText(VALIDITY_PERIOD);

      final EBookAddData EBOOK_ADD_DATA = EBookAddData.getIns();

      // Uses the same key as the list row, so both screens request the same image.
      final String URL_IMAGE = EBOOK_ADD_DATA.getUrlImage("img_tk_" + idx);

      EBookUtil.startThreadForBitmapResponse(URL_IMAGE, EBOOK_ADD_DATA.getParamImage(), null,
          new RunnableWithBitmapResponse() {

            // There is a single fixed image view here, so unlike the list row there is no tag
            // check before the bitmap is set.
            public boolean run(final Bitmap RESPONSE) {
              final ImageView IMAGE_VIEW =
                  (ImageView) findViewById(R.id.imageViewTicket);

              IMAGE_VIEW.setImageBitmap(RESPONSE);

              // Posted so the width read below is the laid-out width.
              IMAGE_VIEW.post(new Runnable() {

                public void run() {
                  final double WIDTH_RATIO = ((double) IMAGE_VIEW.getWidth()) / RESPONSE.getWidth();

                  IMAGE_VIEW.setMinimumHeight((int) (IMAGE_VIEW.getHeight() * WIDTH_RATIO));
                }
              });

              return false;
            }
          }, true);

      // Loaded as UTF-8 HTML with no base URL.
      final String CONTENTS = LIST.getString("contents");

      ((WebView) findViewById(R.id.webViewContents)).loadDataWithBaseURL(null, CONTENTS,
          "text/html", "utf-8", null);

      final String USER_POINT = GET_DETAIL_TICKET.getString("user_point");

      ((TextView) findViewById(R.id.textViewCurrentPoint)).setText(USER_POINT);

      final int INT_USER_POINT = Integer.parseInt(USER_POINT);

      final String TICKET_POINT = LIST.getString("ticket_point");

      ((TextView) findViewById(R.id.textViewUsePoint)).setText(TICKET_POINT);

      // Worked example: cost "300" with points "500" gives 300 <= 500, so the ticket is available;
      // cost "600" gives the short-points text. Equal values count as available.
      ticketAvailable = Integer.parseInt(TICKET_POINT) <= INT_USER_POINT;

      final String POINT_STATE =
          ticketAvailable ? getString(R.string.point_ticket_available)
              : getString(R.string.point_short_points);

      ((TextView) findViewById(R.id.textViewPointState)).setText(POINT_STATE);
    } catch (final JSONException JE) {
      // Any JSON error stops filling at that step and is only logged; views already set keep their
      // values, and ticketAvailable keeps its last value.
      EBookUtil.LogE(TAG, "error " + JE.getMessage());
    }
  }

  public void onClickButtonQrCode(final View BUTTON_QR_CODE) {
    if (ticketAvailable) {
      showDialogQrCode();
    } else {
      Toast.makeText(this, R.string.point_short_points, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Inflating with LAYOUT as the root attaches the layout to it and returns LAYOUT, so the dialog
   * shows LAYOUT and its children are found through it.
   */
  private void showDialogQrCode() {
    final ViewGroup LAYOUT = new LinearLayout(this);

    final Dialog DIALOG =
        new AlertDialog.Builder(this, R.style.pro_trans).setView(
            getLayoutInflater().inflate(R.layout.dialog_point_ticket_detail_qr_code, LAYOUT))
            .show();

    // Posted so the image view has its dialog size, which becomes the width and height of the QR
    // bitmap.
    LAYOUT.post(new Runnable() {

      public void run() {
        final ImageView QR_CODE_IMAGE_VIEW =
            (ImageView) DIALOG.findViewById(R.id.imageViewQrCode);

        // The payload is "ticket//<current date time>//<stamp user id>//<idx>", passed with the
        // app uid to the encoding helper; the time is read when the dialog opens, so each opening
        // produces a different code.
        QR_CODE_IMAGE_VIEW.setImageBitmap(EBookUtil.createQrCodeBitmap(
            EBookUtil.getAes256EncodedString("ticket" + "//"
                + EBookUtil.getCurrentDateTimeString() + "//"
                + EBookMainTop.getStampUserId(EBookPointTicketDetailActivity.this) + "//"
                + idx, EBookAddData.getIns().getUid()), QR_CODE_IMAGE_VIEW.getWidth(),
            QR_CODE_IMAGE_VIEW.getHeight()));
      }
    });

    ((TextView) LAYOUT.findViewById(R.id.textViewStampId)).setText(EBookMainTop
        .getStampUserId(this));

    // Cancels only the dialog; the detail screen stays open.
    LAYOUT.findViewById(R.id.buttonClose).setOnClickListener(new OnClickListener() {

      public void onClick(final View CLICKED_VIEW) {
        DIALOG.cancel();
      }
    });
  }

  public void onClickButtonClose(final View BUTTON_CLOSE) {
    onBackPressed();
  }
}
