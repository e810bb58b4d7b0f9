/*
 * Turns each incoming Firebase message into a notification whose tap opens a screen chosen from
 * the message data. A manga_id opens MainActivity with that manga, an app_update newer than the
 * installed version opens the store page, a logout clears the session without notifying, and a
 * message with no data opens MainActivity; any other data shows nothing. Any exception while
 * building the notification is swallowed.
 */
package com.fenlario.mangabaseng;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.user.UserSession;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private void showNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        try {
            Intent intent = null;
            if (data != null && !data.isEmpty()) {
                if (data.containsKey("manga_id")) {
                    intent = new Intent(this, MainActivity.class);
                    // MainActivity.onCreate reads manga_id to open that manga; CLEAR_TOP removes
                    // any activities above an existing MainActivity.
                    intent.putExtra("manga_id", data.get("manga_id"));
                    intent.putExtra("title", data.get("title"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (data.containsKey("app_update")) {
                    // Only a higher version code notifies: with the installed version at 40,
                    // app_update "42" links to the store and "40" shows nothing.
                    if (Integer.valueOf(data.get("app_update")) > AppUtils.getVersionCode(this)) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.app_store_url)));
                    }
                } else if (data.containsKey("logout")) {
                    UserSession.getInstance(this).clearData();
                    return;
                }
            } else {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            if (intent != null) {
                // FLAG_ONE_SHOT means the pending intent can fire only once; FLAG_UPDATE_CURRENT
                // gives it this message's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                int color = ContextCompat.getColor(this, R.color.primaryColor);

                // A data-only message has no notification.
                String heading = notification == null ? null : notification.getTitle();
                if (heading == null || heading.isEmpty()) {
                    heading = getString(R.string.app_name);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setColor(color)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(heading)
                        .setContentText(notification == null ? null : notification.getBody())
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);

                // Id 0 is used for every message, so a new notification replaces the previous one.
                notificationManager.notify(0, notificationBuilder.build());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both parts are passed on; getNotification is null for data-only messages, which
        // showNotification handles.
        showNotification(remoteMessage.getNotification(), remoteMessage.getData());
    }
}
