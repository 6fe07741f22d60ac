/*
 * Listens to the status bar and shows the text of this app's own notifications in the global
 * dialog; removals are ignored. Static helpers check whether the user has enabled this listener.
 * They can open the system settings page for it, with a delayed guide toast. They can also ask the
 * user through a dialog with three choices, one of which stores a don't-ask-again flag in shared
 * preferences. The service resets that flag whenever it is created.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 通知受け取りサービス
 */
public class EBookNotificationListenerService extends NotificationListenerService {

    //	ダイアログでの確認用
    private static Dialog dialog;
    /**
     * Boolean key in the "pref" preferences file; it reads as false until written.
     */
    private static final String SHARED_KEY_ENABLE_DONT_ASK_ME_AGAIN = "enable_dont_ask_me_again";
    public static boolean isEnableDontAskMeAgain(Context context){
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean(SHARED_KEY_ENABLE_DONT_ASK_ME_AGAIN, false);
    }
    public static void setEnableDontAskMeAgain(Context context, boolean enable){
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean(SHARED_KEY_ENABLE_DONT_ASK_ME_AGAIN, enable).apply();
    }

    @Override
    public void onCreate() {
        // Clears the don't-ask-again choice on every creation. After that, inductForEnableIfNeed
        // is held back only by an enabled listener or an open dialog.
        setEnableDontAskMeAgain(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Both overloads filter on the package name, so notifications from other apps are never
        // handled.
        if (getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationPosted(sbn);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap ranking) {
        if (getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationPosted(sbn);
        }
    }

    private void onOurNotificationPosted(StatusBarNotification sbn) {
        String[] extraTitle = null;
        String extraMessage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the body comes from the notification extras and is null when
            // absent. Older versions show a fixed string. No title is passed either way.
            extraMessage = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
        } else {
            extraMessage = getString(R.string.notification_listener_temp);
        }
        EBookUtil.showGlobalDialog(this, extraTitle, extraMessage);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationRemoved(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        if (getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationRemoved(sbn);
        }
    }

    private void onOurNotificationRemoved(StatusBarNotification sbn) {

    }




    //通知領域へのアクセス権限の設定画面を開く
    public static void startNotificationListenerSettingsActivity(Context context){
        // Opens the system notification access screen by its action string. The guide toast is
        // scheduled right after.
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        showGuideToast(context);
    }

    private static void showGuideToast(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_notification_listener, new LinearLayout(context));
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(EBookUtil.getLauncherIconResourceId(context));
        // The guide's checkbox is ticked after 2.5 s, while the toast appears after 1 s. The tick
        // therefore shows 1.5 s into a long toast.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.setChecked(true);
            }
        }, 2500);
        final Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 1000);
    }

    public static boolean isEnableNotificationListener(Context context) {
        // The secure setting holds all enabled listeners in one string. A substring test on the
        // package name decides, and a null or empty value means none.
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return !TextUtils.isEmpty(enabledNotificationListeners) && enabledNotificationListeners
                .contains(context.getPackageName());
    }

    public static void inductForEnableIfNeed(final Context context){
        // Asks only when the listener is off, the user has not chosen don't-ask-again, and no
        // dialog from this helper is open. The static field is that last guard.
        if (!isEnableNotificationListener(context) && !isEnableDontAskMeAgain(context) && dialog == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_notification_listener, new LinearLayout(context));
            dialog = new AlertDialog.Builder(context, R.style.pro_trans)
                    .setView(view)
                    .show();
            //ダイアログのボタンの設定

            view.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes opens the settings screen; the other buttons only close the dialog, and
                    // the third also stores don't-ask-again.
                    startNotificationListenerSettingsActivity(context);
                    dialog.cancel();
                }
            });
            view.findViewById(R.id.buttonNoOnes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            view.findViewById(R.id.buttonNoDontAskMeAgain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEnableDontAskMeAgain(context, true);
                    dialog.cancel();
                }
            });

            //閉じたらダイアログの参照を解放する
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // cancel also dismisses the dialog, so every button ends here. This frees the
                    // guard so a later call can build a new dialog.
                    EBookNotificationListenerService.dialog = null;
                }
            });
        }
    }




}
