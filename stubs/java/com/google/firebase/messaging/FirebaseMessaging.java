// Stand-in for Firebase's topic messaging: remembers the topics this install is subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Subscribes to the topic.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /**
     * Unsubscribes from the topic.
     */
    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /**
     * The subscribed topics (a read-only live view).
     */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
