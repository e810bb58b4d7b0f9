// Stand-in for Firebase's push message: its data entries and its notification's title and body.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * An empty or null data map gives a message without data.
     */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null || data.isEmpty() ? null : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = new Notification(title, body);
    }

    /**
     * The data entries, or null when the message has none.
     */
    public Map<String, String> a() {
        return data;
    }

    public Notification b() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /**
         * The title.
         */
        public String a() {
            return title;
        }

        /**
         * The body.
         */
        public String b() {
            return body;
        }
    }
}
