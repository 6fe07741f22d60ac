/*
 * Shows a two-tab screen whose ViewAnimator holds a ticket list at child 0 and a point history
 * list at child 1, with radio-button handlers switching between them. Each tab handler fetches its
 * list through a JsonEnterpriseTask only while that tab's static element array is null. On success
 * it installs a BaseAdapter that reads that array, so the array must be filled by the time the
 * success callback runs. Tapping a ticket runs a detail request and then starts the static intent
 * field. onDestroy clears both arrays, so a new instance fetches both lists again.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask.FAILURE_CONTENT;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask.RunnableOnPostExecute;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil.RunnableWithBitmapResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookPointHistoryTicketActivity extends EBookBaseLayoutActivity {

  /**
   * onSuccessSetIntent starts this intent as it is, so it must be set before a ticket detail
   * request succeeds.
   */
  public static Intent intent;

  /**
   * Child positions inside viewAnimator; they must match the order of the lists in the layout,
   * because each success handler casts that child to ListView.
   */
  private static final int INDEX_OF_LIST_VIEW_TICKET = 0;

  private static final int INDEX_OF_LIST_VIEW_HISTORY = 1;

  private ViewAnimator viewAnimator;

  protected void onCreate(final Bundle SAVED_INSTANCE_STATE) {
    super.onCreate(SAVED_INSTANCE_STATE);

    setContentView(R.layout.activity_point_history_ticket);

    setViews();
  }

  private void setViews() {
    setViewsForTheme(R.string.point_ticket_history);

    viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);

    // Selects the ticket tab at start as if it had been tapped; viewAnimator is looked up first
    // because the ticket handler uses it.
    findViewById(R.id.radioButtonTicket).performClick();
  }

  /**
   * The arrays are static and outlive this activity, so clearing them makes the next instance load
   * both lists again.
   */
  protected void onDestroy() {
    super.onDestroy();

    listViewTicketElements = null;
    listViewHistoryElements = null;
  }

  /**
   * The tab is switched before the cache check, so repeated taps only flip the view, and the
   * server is contacted only while the ticket array is still null.
   */
  public void onClickRadioButtonTicket(final View RADIO_BUTTON_TICKET) {
    viewAnimator.setDisplayedChild(INDEX_OF_LIST_VIEW_TICKET);

    if (listViewTicketElements != null) {
      return;
    }

    // Sent with no execute arguments; on failure the list gets no adapter and only a toast is
    // shown.
    new JsonEnterpriseTask(this, null, "getTickets", null, new RunnableOnPostExecute() {

      public void run(final FAILURE_CONTENT FAILURE_CONTENT) {
        if (FAILURE_CONTENT == null) {
          onSuccessGetListViewTicketElements();
        } else {
          Toast.makeText(EBookPointHistoryTicketActivity.this, R.string.msg_get_company_fail,
              Toast.LENGTH_SHORT).show();
        }
      }
    }).execute();
  }

  /**
   * Non-null means the ticket tab has been loaded; the adapter and the click listener index into
   * it by row position.
   */
  public static ListViewTicketElement[] listViewTicketElements;

  public static class ListViewTicketElement implements ListViewElement {

    final String IDX;

    final String TITLE;

    final String END_DATE;

    /**
     * idx and title are required and throw JSONException when absent; end_date becomes null when
     * it is missing or JSON null, which later selects the no-valid-period text.
     */
    public ListViewTicketElement(final JSONObject LIST_VIEW_ELEMENT) throws JSONException {
      IDX = LIST_VIEW_ELEMENT.getString("idx");
      TITLE = LIST_VIEW_ELEMENT.getString("title");
      END_DATE =
          LIST_VIEW_ELEMENT.isNull("end_date") ? null : LIST_VIEW_ELEMENT.getString("end_date");
    }

    /**
     * Inflated without attaching, so the ListView adds the row itself.
     */
    public View createConvertView(final ViewGroup PARENT) {
      return ((LayoutInflater) PARENT.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lay_point_ticket, PARENT, false);
    }

    public View setToConvertView(final View CONVERT_VIEW) {
      final EBookAddData EBOOK_ADD_DATA = EBookAddData.getIns();

      // The image key is "img_tk_" followed by the ticket idx, the same key the detail screen
      // uses.
      final String URL_IMAGE = EBOOK_ADD_DATA.getUrlImage("img_tk_" + IDX);

      // The row remembers which image it was last bound to, so a late response for another ticket
      // is dropped.
      CONVERT_VIEW.findViewById(R.id.imageView).setTag(URL_IMAGE);

      // The bitmap arrives in a callback after this method has returned, so the row may have been
      // recycled by then.
      EBookUtil.startThreadForBitmapResponse(URL_IMAGE, EBOOK_ADD_DATA.getParamImage(), null,
          new RunnableWithBitmapResponse() {

            public boolean run(final Bitmap RESPONSE) {
              final ImageView IMAGE_VIEW = (ImageView) CONVERT_VIEW.findViewById(R.id.imageView);

              // The check compares references: every binding builds a new URL string, so any later
              // binding of the row, even to the same ticket, makes earlier responses fail this
              // test.
              if (IMAGE_VIEW.getTag() != URL_IMAGE) {
                return false;
              }

              IMAGE_VIEW.setImageBitmap(RESPONSE);

              IMAGE_VIEW.setBackgroundColor(Color.CYAN);

              // Posted so that the size math runs after layout, when getWidth returns the row's
              // laid-out width.
              IMAGE_VIEW.post(new Runnable() {

                public void run() {
                  // Example: a view 600 px wide over a 300 px bitmap gives ratio 2.0, so a 200 px
                  // high bitmap gives the view a minimum height of 400.
                  final double WIDTH_RATIO = ((double) IMAGE_VIEW.getWidth()) / RESPONSE.getWidth();

                  IMAGE_VIEW.setMinimumHeight((int) (RESPONSE.getHeight() * WIDTH_RATIO));
                }
              });

              return false;
            }
          }, true);

      ((TextView) CONVERT_VIEW.findViewById(R.id.textViewTitle)).setText(TITLE);

      ((TextView) CONVERT_VIEW.findViewById(R.id.textViewDateTime)).setText(END_DATE == null
          ? EBookApplication.getInstance().getString(R.string.point_no_valid_period)
          : EBookApplication.getInstance().getString(R.string.point_up_to_s, END_DATE));

      return CONVERT_VIEW;
    }
  }

  /**
   * The adapter keeps no copy: getCount and getView read the static array on every call, and
   * clicks index the array directly instead of going through getItem or getItemId.
   */
  private void onSuccessGetListViewTicketElements() {
    final ListView LIST_VIEW_TICKET = (ListView) viewAnimator.getChildAt(INDEX_OF_LIST_VIEW_TICKET);

    LIST_VIEW_TICKET.setAdapter(new BaseAdapter() {

      public int getCount() {
        return listViewTicketElements.length;
      }

      public Object getItem(final int POSITION) {
        return null;
      }

      public long getItemId(final int POSITION) {
        return 0;
      }

      // Recycled rows skip inflation and are only rebound, so setToConvertView must overwrite
      // every field it shows.
      public View getView(final int POSITION, View convertView, final ViewGroup PARENT) {
        final ListViewElement LIST_VIEW_TICKET_ELEMENT = listViewTicketElements[POSITION];

        if (convertView == null) {
          convertView = LIST_VIEW_TICKET_ELEMENT.createConvertView(PARENT);
        }

        return LIST_VIEW_TICKET_ELEMENT.setToConvertView(convertView);
      }
    });

    LIST_VIEW_TICKET.setOnItemClickListener(new OnItemClickListener() {

      public void onItemClick(final AdapterView<?> P, final View V, final int POSITION,
          final long ID) {
        onClickListViewTicketItem(listViewTicketElements[POSITION]);
      }
    });
  }

  /**
   * Sends the ticket idx and the stamp user id; the response is not read here, and success only
   * starts the static intent.
   */
  private void onClickListViewTicketItem(final ListViewTicketElement LIST_VIEW_TICKET_ELEMENT) {
    new JsonEnterpriseTask(this, null, "getDetailTicket", null, new RunnableOnPostExecute() {

      public void run(final FAILURE_CONTENT FAILURE_CONTENT) {
        if (FAILURE_CONTENT == null) {
          onSuccessSetIntent();
        } else {
          Toast.makeText(EBookPointHistoryTicketActivity.this, R.string.msg_get_company_fail,
              Toast.LENGTH_SHORT).show();
        }
      }
    }).execute(LIST_VIEW_TICKET_ELEMENT.IDX, EBookMainTop.getStampUserId(this));
  }

  private void onSuccessSetIntent() {
    startActivity(intent);
  }

  /**
   * Mirrors the ticket tab: it switches first, fetches only while the history array is null and
   * shows a toast on failure.
   */
  public void onClickRadioButtonHistory(final View RADIO_BUTTON_HISTORY) {
    viewAnimator.setDisplayedChild(INDEX_OF_LIST_VIEW_HISTORY);

    if (listViewHistoryElements != null) {
      return;
    }

    // Sent with the stamp user id as its single argument.
    new JsonEnterpriseTask(this, null, "getPointLog", null, new RunnableOnPostExecute() {

      public void run(final FAILURE_CONTENT FAILURE_CONTENT) {
        if (FAILURE_CONTENT == null) {
          onSuccessGetListViewHistoryElements();
        } else {
          Toast.makeText(EBookPointHistoryTicketActivity.this, R.string.msg_get_company_fail,
              Toast.LENGTH_SHORT).show();
        }
      }
    }).execute(EBookMainTop.getStampUserId(this));
  }

  /**
   * Non-null means the history tab has been loaded.
   */
  public static ListViewHistoryElement[] listViewHistoryElements;

  public static class ListViewHistoryElement implements ListViewElement {

    final String S_TYPE;

    final String SAVE_DATE;

    final String S_POINT;

    /**
     * All three fields are required; a missing one throws JSONException.
     */
    public ListViewHistoryElement(final JSONObject LIST_VIEW_ELEMENT) throws JSONException {
      S_TYPE = LIST_VIEW_ELEMENT.getString("s_type");
      SAVE_DATE = LIST_VIEW_ELEMENT.getString("save_date");
      S_POINT = LIST_VIEW_ELEMENT.getString("s_point");
    }

    public View createConvertView(final ViewGroup PARENT) {
      return ((LayoutInflater) PARENT.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lay_point_history, PARENT, false);
    }

    /**
     * s_type picks a child of the row's own ViewAnimator, counting from one: "1" shows child 0 and
     * "2" shows child 1, and a non-numeric value throws NumberFormatException. Points show with a
     * suffix, so "120" becomes "120 P".
     */
    public View setToConvertView(final View CONVERT_VIEW) {
      ((ViewAnimator) CONVERT_VIEW.findViewById(R.id.viewAnimatorSType))
          .setDisplayedChild(Integer.parseInt(S_TYPE) - 1);

      ((TextView) CONVERT_VIEW.findViewById(R.id.textViewDateTime)).setText(SAVE_DATE);

      ((TextView) CONVERT_VIEW.findViewById(R.id.textViewPoint)).setText(S_POINT + " P");

      return CONVERT_VIEW;
    }
  }

  /**
   * Same adapter pattern as the ticket list, over listViewHistoryElements.
   */
  private void onSuccessGetListViewHistoryElements() {
    final ListView LIST_VIEW_HISTORY =
        (ListView) viewAnimator.getChildAt(INDEX_OF_LIST_VIEW_HISTORY);

    LIST_VIEW_HISTORY.setAdapter(new BaseAdapter() {

      public int getCount() {
        return listViewHistoryElements.length;
      }

      public Object getItem(final int POSITION) {
        return null;
      }

      public long getItemId(final int POSITION) {
        return 0;
      }

      public View getView(final int POSITION, View convertView, final ViewGroup PARENT) {
        final ListViewElement LIST_VIEW_HISTORY_ELEMENT = listViewHistoryElements[POSITION];

        if (convertView == null) {
          convertView = LIST_VIEW_HISTORY_ELEMENT.createConvertView(PARENT);
        }

        return LIST_VIEW_HISTORY_ELEMENT.setToConvertView(convertView);
      }
    });

    LIST_VIEW_HISTORY.setOnItemClickListener(new OnItemClickListener() {

      public void onItemClick(final AdapterView<?> P, final View V, final int POSITION,
          final long ID) {
        onClickListViewHistoryItem(listViewHistoryElements[POSITION]);
      }
    });
  }

  private void onClickListViewHistoryItem(final ListViewHistoryElement LIST_VIEW_HISTORY_ELEMENT) {
  }

  /**
   * Lets both adapters inflate a fresh row only when none is recycled, then bind the element onto
   * whichever view they hold.
   */
  private static interface ListViewElement {

    public View createConvertView(final ViewGroup PARENT);

    public View setToConvertView(final View CONVERT_VIEW);
  }
}
