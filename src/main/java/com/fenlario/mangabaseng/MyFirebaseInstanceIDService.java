/*
 * Whenever the Firebase instance ID token is refreshed, resubscribes the app to the general topic
 * and clears the stored user session.
 */
package com.fenlario.mangabaseng;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlario.mangabaseng.user.UserSession;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseMessaging.getInstance().subscribeToTopic("general");
        UserSession.getInstance(this).clearData();
    }
}
