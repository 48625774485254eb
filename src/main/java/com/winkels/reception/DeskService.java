/*
 * Runs as a started foreground service. Each onStartCommand builds an ongoing notification from
 * the start intent's title and body extras and hands it to startForeground under id 1, so a later
 * start replaces the notification shown. On API 26 and up it first creates the low-importance
 * "desk" channel the notification belongs to. Binding is refused.
 */
package com.winkels.reception;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the desk running in the foreground, with an ongoing notification showing the title and
 * body that the UI gave.
 */
public class DeskService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Repeating this on every start keeps a single channel, because an existing channel id
            // is updated, not duplicated.
            manager.createNotificationChannel(
                    new NotificationChannel("desk", "Desk", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "desk");
        } else {
            builder = new Notification.Builder(this);
        }
        // getStringExtra gives null for a missing extra. With no arguments, DeskChannelTest sees
        // "Nook" and "" here, so the handler fills the extras in.
        Notification notification = builder
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("body"))
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        // Not sticky: a killed process isn't restarted with a null intent, which the
        // getStringExtra calls above would fail on.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
