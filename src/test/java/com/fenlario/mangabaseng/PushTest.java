/*
 * Feeds push messages to the app's messaging service and checks the notification it posts, what a
 * tap on it opens, and the side effects of update, logout and token refresh messages. push builds
 * the message intent from key/value pairs and returns the notification posted under id 0, and tap
 * reads the intent stored in that notification's content PendingIntent.
 */
package com.fenlario.mangabaseng;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlario.mangabaseng.user.UserSession;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {
    private static final String TITLE = FirebaseMessagingService.EXTRA_TITLE;

    /** Delivers a push message (data entries and notification extras as key/value pairs); the notification shown, or null. */
    private static Notification push(String... extras) {
        Intent intent = new Intent();
        // Arguments are read in pairs; an odd count makes extras[i + 1] run past the end.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the message posted nothing under id 0.
        return shadowOf(manager).getNotification(0);
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void mangaMessageNotifiesAndItsTapOpensTheManga() {
        signIn();
        Notification shown = push("manga_id", "3", TITLE, "New chapter", FirebaseMessagingService.EXTRA_BODY, "Chapter 4 is out");
        assertEquals("New chapter", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Chapter 4 is out", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tap(shown);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Launching with the tapped intent shows manga 3's page, found by its summary text.
        MainActivity main = AppHost.launch(MainActivity.class, tap);
        AppHost.settle(() -> AppHost.texts(main.getWindow().getDecorView()).contains("A cat runs a lighthouse"));
        // the next message's tap opens its own manga
        assertEquals("1", tap(push("manga_id", "1", TITLE, "New chapter")).getStringExtra("manga_id"));
    }

    @Test
    public void updateLogoutAndPlainMessages() {
        signIn();
        // An update message with value 1 posts nothing, while value 2 below does.
        assertNull(push("app_update", "1"));
        assertNull(push("logout", "1"));
        // A logout message posts nothing but ends the session.
        assertFalse(UserSession.getInstance(AppHost.app()).isAvailable());

        Notification update = push("app_update", "2");
        assertEquals(Intent.ACTION_VIEW, tap(update).getAction());
        // An update tap views the store link from resources, titled with the app name.
        assertEquals(AppHost.app().getString(R.string.app_store_url), tap(update).getDataString());
        assertEquals(AppHost.app().getString(R.string.app_name), update.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Notification plain = push(TITLE, "News");
        // A message with no manga id opens the main screen and keeps its own title.
        assertEquals(MainActivity.class.getName(), tap(plain).getComponent().getClassName());
        assertEquals("News", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void tokenRefreshSubscribesGeneralAndClearsTheSession() {
        signIn();
        // Unsubscribing first makes the subscription done by the refresh observable.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("general");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("general"));
        // The refresh also ends the signed-in session.
        assertFalse(UserSession.getInstance(AppHost.app()).isAvailable());
    }
}
