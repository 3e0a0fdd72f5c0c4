/*
 * Started service that schedules or cancels a wake-up alarm, and posts a notification when that
 * alarm fires back into it. A request intent carries position, message, is_open and TIME. The
 * alarm's PendingIntent uses position as its request code, so scheduling and cancelling for the
 * same position address the same pending intent. The service stops itself after each command.
 */
package com.talviren.clouddocumentary.bs;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talviren.clouddocumentary.R;

/**
 * 事件提醒：按事件id设置或取消闹钟，闹钟到时以通知显示事件标题
 */
public class AlarmService extends Service {
    private static final String ACTION_ALARM = "com.talviren.clouddocumentary.bs.ALARM";
    private static final String CHANNEL_ID = "calendar_alarm";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int position = intent.getIntExtra("position", 0);
        String message = intent.getStringExtra("message");
        // Only the service's own alarm action shows a notification; any other action is handled as
        // a schedule or cancel request.
        if (ACTION_ALARM.equals(intent.getAction())) {
            showNotification(position, message);
        } else {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Because FLAG_UPDATE_CURRENT is used with the position as request code, scheduling
            // position 3 twice keeps one alarm that carries the latest message.
            PendingIntent alarmIntent = PendingIntent.getService(this, position,
                    new Intent(this, AlarmService.class).setAction(ACTION_ALARM)
                            .putExtra("position", position).putExtra("message", message),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (intent.getBooleanExtra("is_open", false)) {
                // TIME is wall-clock milliseconds, and RTC_WAKEUP wakes the device when that time
                // arrives.
                alarmManager.set(AlarmManager.RTC_WAKEUP, intent.getLongExtra("TIME", 0), alarmIntent);
            } else {
                alarmManager.cancel(alarmIntent);
                alarmIntent.cancel();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(int position, String message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.calendar_alarm_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        // The position is also the notification id, so a later alarm for the same event replaces
        // its notification.
        manager.notify(position, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.calendar_alarm_title))
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }
}
