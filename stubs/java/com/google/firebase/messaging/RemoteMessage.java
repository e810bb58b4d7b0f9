// Stand-in for Firebase's push message: its data entries and its notification's title and body.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * A null data map gives empty data; neither title nor body gives a data-only message.
     */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<>() : new HashMap<>(data));
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    /**
     * The data entries, empty when the message has none.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The notification, or null for a data-only message.
     */
    public Notification getNotification() {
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
        public String getTitle() {
            return title;
        }

        /**
         * The body.
         */
        public String getBody() {
            return body;
        }
    }
}
