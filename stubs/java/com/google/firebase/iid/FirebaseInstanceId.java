// Stand-in for Firebase's instance ID: one random token per install, kept in the app's preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * The token: read from the preferences, or made and saved on first use. Without a running
     * application it lives for the process only.
     */
    public synchronized String getToken() {
        if (token == null) {
            SharedPreferences prefs = prefs();
            token = prefs == null ? null : prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString("token", token).apply();
                }
            }
        }
        return token;
    }

    /**
     * Drops the token; the next getToken() makes a new one.
     */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove("token").apply();
        }
    }

    private static SharedPreferences prefs() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : app.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
    }
}
