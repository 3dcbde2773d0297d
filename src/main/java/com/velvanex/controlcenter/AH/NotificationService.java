/*
 * Forwards every notification the system posts or removes as an in-process "Msg" broadcast. It
 * carries the package name, title, text and a status of "add" or "remove". One send method serves
 * both callbacks, so posted and removed notifications reach the receiver in the same shape.
 */
package com.velvanex.controlcenter.AH;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hands each posted and removed notification to IControl's "Msg" receiver, which keeps them in
 * NotificationHandler. Runs once the user allows it in the system's notification-access settings.
 */
public class NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        send(sbn, "add");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        send(sbn, "remove");
    }

    private void send(StatusBarNotification sbn, String status) {
        Bundle extras = sbn.getNotification().extras;
        // A LocalBroadcastManager broadcast stays inside this app's process, so only receivers
        // registered there for "Msg" get it.
        Intent msg = new Intent("Msg");
        msg.putExtra("package", sbn.getPackageName());
        msg.putExtra("title", text(extras, Notification.EXTRA_TITLE));
        msg.putExtra("text", text(extras, Notification.EXTRA_TEXT));
        msg.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msg);
    }

    /** The receiver logs the text, and a log line must not be null, so a missing extra is "". */
    private static String text(Bundle extras, String key) {
        CharSequence value = extras.getCharSequence(key);
        return value == null ? "" : value.toString();
    }
}
