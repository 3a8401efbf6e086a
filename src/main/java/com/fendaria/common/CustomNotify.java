package com.fendaria.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 系统消息通知
 *
 */
public class CustomNotify {
    private Notification n = null;
    private NotificationManager nm = null;
    private Context context = null;

    /**
     * 
     * @param context
     * @param iconRes R资源中通知栏图标
     * @param isVibrate 是否振动
     * @param soundUri 声音资源
     */
    public CustomNotify(Context context,int iconRes,boolean isVibrate,Uri soundUri) {
        this.context = context;
        nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        n = new Notification();
        n.icon = iconRes;
        if (isVibrate) {
            // Vibration pattern in ms: wait 100, vibrate 250, pause 100, vibrate 500.
            n.vibrate = new long[] { 100, 250, 100, 500 };
        }
        if(soundUri != null){
            n.sound = soundUri;
        }
        // Auto-cancel removes the notification when the user taps it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
    }
    /**
     * 
     * @param cls	    点击通知需要跳转的页面
     * @param title		消息的题目(一般为不带app名字的标题)
     * @param content	消息的内容(一般为不带app名字的内容)
     * @param notifyId	id
     * @param tickerText 第一时间出现的消息
     */
    public void showNotification(Class<?> cls, String title, String content,
            int notifyId, String tickerText) {
        // The same Notification object is reused and mutated on every call, so earlier settings
        // persist.
        // A null cls opens the app's launcher activity.
        Intent notificationIntent = cls == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) : new Intent(context, cls);
        // Request code 0 and flags 0 mean every call shares one PendingIntent slot for this
        // context.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        n.setLatestEventInfo(context, title, content, contentIntent);
        n.when = System.currentTimeMillis();
        n.tickerText = tickerText;
        // Showing with an id already in use replaces that notification instead of adding another.
        nm.notify(notifyId, n);
    }
    
    /**
     * 根据id删除一个通知
     * @param notifyId
     */
    public void cancleNotify(int notifyId){
        nm.cancel(notifyId);
    }
}
