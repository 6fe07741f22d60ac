/*
 * Receives Firebase messages and shows each one both as a system notification and as a global
 * dialog. Messages with a notification payload take their text from the "msg" data entry or the
 * notification body, and their sound flag from "sound" (default "N"). Data-only messages go to
 * onDataMessageReceived, which may update the badge count and passes link, link title and idx
 * along with the notification and dialog.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class GCMIntentService extends FirebaseMessagingService {

    static final String TAG = "GCMIntentService";

    final String MSG_KEY = "msg";
    final String MSG_SOUND = "sound";

    //個別ページへのリンク
    public static final  String KEY_LINK = "link";
    //リンクのタイトル表示
    public static final  String KEY_LINK_TITLE = "link_title";
    //記事データのIDX
    public static final  String KEY_IDX = "idx";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_BADGE = "badge";
    private static final String VALUE_Y = "Y";
    private static final String VALUE_N = "N";

    private NotificationManager mNotiMgr = null;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message without a notification payload is data-only and is handled entirely from its
        // data map.
        if (message.getNotification() == null) {
            onDataMessageReceived(message.getData());
            return;
        }
        try {

            Log.d(TAG, "From: " + message.getFrom());
            Map<String, String> extras = message.getData();
            // A missing or empty "msg" falls back to the notification body, and a missing "sound"
            // becomes "N" (silent).
            if(extras.get(MSG_KEY) ==null || extras.get(MSG_KEY).isEmpty()) {
                extras.put(MSG_KEY,message.getNotification().getBody());
            }
            if(extras.get(MSG_SOUND) ==null || extras.get(MSG_SOUND).isEmpty()) {
                extras.put(MSG_SOUND,"N");
            }
            String message_msg = extras.get(MSG_KEY);
            String message_sound = extras.get(MSG_SOUND);


            // After the defaults above the map holds at least "msg" and "sound", so this branch
            // runs; sound plays when the value equals "Y" in any case.
            if( extras.size() > 0 ){
                EBookUtil.showNotification(this, null,
                        message.getNotification().getTitle(),
                        message_msg,
                        (message_sound.toUpperCase().equals("Y")));
                EBookUtil.showGlobalDialog(this, null, message_msg);
            }
        } catch(Exception e) {
            // Any exception while handling a notification message is only logged.
            EBookUtil.LogE(TAG, "[onMessage] Exception : " + e.getMessage());
        }
    }

    private void onDataMessageReceived(Map<String,String> data) {
        String title = data.get(KEY_TITLE);
        String body = data.get(KEY_BODY);
        String badge = data.get(KEY_BADGE);
        String sound = data.get(KEY_SOUND);
        //記事へのリンク先
        String link = data.get(KEY_LINK);
        String link_title = data.get(KEY_LINK_TITLE);
        //記事のID
        String idx = data.get(KEY_IDX);
        //バッジ（未読数）表示
        if (badge != null) {
            // A badge value that is not an integer throws NumberFormatException here, before any
            // notification is shown.
            EBookUtil.setBadge(this, Integer.parseInt(badge));
        }
        // Alternating key and value pairs; a value is null when its key is absent from the data.
        String[] extras = {KEY_LINK, link, KEY_LINK_TITLE, link_title, KEY_IDX, idx};
        // An absent or empty title falls back to the app name; sound plays only for an exact "Y",
        // unlike the case-insensitive check above.
        EBookUtil.showNotification(this, extras,
                (title == null || title.isEmpty()? this.getString(R.string.app_name):title),
                body,
                VALUE_Y.equals(sound));
        EBookUtil.showGlobalDialog(this, extras, body);
    }

}
