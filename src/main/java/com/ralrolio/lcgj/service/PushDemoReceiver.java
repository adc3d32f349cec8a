/*
 * Handles broadcasts from the push service. An action code of 10001 carries a message payload,
 * which is parsed from JSON and shown as a system notification that opens HomeFragmentActivity. An
 * action code of 10002 carries the client ID, which is kept in the static cid. Each of the two
 * branches also posts an EventBus event. onReceive stores the Context in a field that
 * showNotification, getDefalutIntent and player then read, so those methods work only after
 * onReceive has run on the same instance. showNotification keeps the NotificationManager in a
 * static field so that clearAllNotify can cancel everything this process has posted.
 */
package com.ralrolio.lcgj.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolGeTui;
import com.ralrolio.lcgj.eventbusc.UpdateCardList;
import com.ralrolio.lcgj.eventbusc.UpdateData;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.HomeFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 个推透传广播接收器
 *
 */
public class PushDemoReceiver extends BroadcastReceiver {
    /**
     * Starts as a fixed string hash, but each showNotification call overwrites it with the current
     * epoch second; getDefalutIntent reads it as the PendingIntent request code.
     */
    public int NOTIFICATION_ID = ("NotificationActivityDemo".hashCode());
    /**
     * Client ID delivered by action 10002; it stays null until that broadcast arrives in this
     * process.
     */
    public static String cid = null;
    /**
     * Set at the start of every onReceive; the helper methods read it instead of taking a Context
     * argument.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        // The bundle is assumed non-null; getInt returns 0 for a missing action, which falls to
        // the default branch and does nothing.
        switch (bundle.getInt("action")) {
            case 10001:
                // 通知更新卡片列表
                EventBus.getDefault().post(new UpdateCardList(0));
                // 获取透传数据
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                byte[] payload = bundle.getByteArray("payload");
                // The card-list update is posted before this check, so it fires even when no
                // payload comes with the message; a null payload only skips the notification.
                if (payload != null) {
                    // Decodes with the platform default charset, which on Android is UTF-8.
                    String data = new String(payload);
                    // The parsed bean may be null; showNotification ignores a null bean or one
                    // without a result.
                    ProtocolGeTui geTuiBean = JsonParser.parse(data, ProtocolGeTui.class);
                    showNotification(geTuiBean);
                }

                break;
            case 10002:
                // 获取ClientID(CID)
                cid = bundle.getString("clientid");
                // 通知界面更新数据
                EventBus.getDefault().post(new UpdateData(0));

                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotification(ProtocolGeTui geTui) {
        if (geTui != null && geTui.getResult() != null) {
            ProtocolGeTui.GeTuiResult result = geTui.getResult();
            // Seconds since the epoch give each notification its own ID, so new messages stack
            // instead of replacing each other; two messages within the same second share an ID,
            // and the later one replaces the earlier. This assignment must come before
            // getDefalutIntent is called below, because it uses the same value as its request
            // code.
            NOTIFICATION_ID = (int) (System.currentTimeMillis() / 1000l);
            String ns = Context.NOTIFICATION_SERVICE;
            // Kept in the static nm so that clearAllNotify can reach it later.
            nm = (NotificationManager) context.getSystemService(ns);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context);
            int id = R.drawable.push;
            Resources res = context.getResources();
            @SuppressWarnings("deprecation")
            Bitmap largeIcon = ((BitmapDrawable) res.getDrawable(R.drawable.push)).getBitmap();
            String info = result.getContent();
            mBuilder.setLargeIcon(largeIcon).
                    setSmallIcon(id).setContentTitle(result.getTitle())
                    .setContentText(info).setTicker(info)
                    .setContentIntent(getDefalutIntent(result));
            Notification n = mBuilder.build();
            // Plain assignment replaces any flags the builder set, leaving only auto-cancel, so
            // the notification clears when tapped.
            n.flags = Notification.FLAG_AUTO_CANCEL;
            // Only vibration comes from the system defaults; any sound is played separately by
            // player().
            n.defaults = Notification.DEFAULT_VIBRATE;
            // 启用声音

            Boolean voice = (Boolean) PrefsUtil.get(context, "voice", false);
            // The sound plays only when both the voice preference here and the notice preference
            // in player() are false, and false is the default passed for each; true in either one
            // mutes it.
            if (!voice) {
                player();
            }

            nm.notify(NOTIFICATION_ID, n);

        }
    }


    /**
     * @param result 消息
     * @return 默认的点击跳转Intent
     */
    public PendingIntent getDefalutIntent(ProtocolGeTui.GeTuiResult result) {
        Intent intent = new Intent(context,
                HomeFragmentActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeFragmentActivity in the task, so
        // tapping does not pile more screens on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //通过Intent传递跳转条件及id
        intent.putExtra("follow_up_type", result.getFollow_up_type());
        intent.putExtra("follow_up", result.getFollow_up());
        intent.putExtra("id", result.getId());
        // FLAG_UPDATE_CURRENT with the per-second request code gives a message from a different
        // second its own PendingIntent, while a message in the same second overwrites the extras
        // of the earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void player() {

        Boolean beep = (Boolean) PrefsUtil.get(context, "notice", false);
        if (!beep) {
            // MediaPlayer.create returns an already prepared player, so start can follow directly;
            // R.raw.beep plays once.
            MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.beep);
            mPlayer.setLooping(false);
            mPlayer.start();
        }
    }

    /**
     * Null until the first showNotification in this process; all receiver instances share it.
     */
    static NotificationManager nm;

    /** The member number that this device's pushes are addressed to (the push alias), set at sign-in. */
    public static String alias;

    /**
     * Only memberNumber is stored; crmMemberId is accepted but not kept.
     */
    public static void bindAlias(String memberNumber, String crmMemberId) {
        alias = memberNumber;
    }

    /**
     * Does nothing before a notification has been shown in this process, since nm is still null.
     */
    public static void clearAllNotify() {
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * Scans up to 100 running tasks and returns true only for a task whose top and base activities
     * both belong to packageName, so a task that starts in another package does not count.
     */
    public static boolean isRunningApp(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(packageName)
                    && info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

}
