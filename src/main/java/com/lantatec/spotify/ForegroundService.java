/*
 * Runs only as a started service. Each start posts one low-importance notification with a play
 * icon and puts the service in the foreground, onDestroy takes the notification away, and binding
 * gives null.
 */
package com.lantatec.spotify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app in the foreground while a room plays, with a notification that shows the room
 * title from the "roomTitle" extra.
 */
public class ForegroundService extends Service {

  private static final String CHANNEL_ID = "ForegroundService";
  private static final int NOTIFICATION_ID = 1;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on every start; creating a channel whose ID already exists does not add a second one.
    getSystemService(NotificationManager.class).createNotificationChannel(
        new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
    // START_NOT_STICKY below keeps the system from restarting the service with a null intent after
    // killing it; a missing roomTitle gives a notification with no text.
    Notification notification = new Notification.Builder(this, CHANNEL_ID)
        .setContentText(intent.getStringExtra("roomTitle"))
        .setSmallIcon(android.R.drawable.ic_media_play)
        .build();
    // A fixed ID, so a repeated start replaces the one notification instead of adding another.
    startForeground(NOTIFICATION_ID, notification);
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    stopForeground(STOP_FOREGROUND_REMOVE);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
