/*
 * Delivers events to handlers registered per event type, each on its own executor, but queues
 * every event published before enablePublishingAndFlushPending and delivers that backlog once
 * publishing opens.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
  /**
   * Non-null until enablePublishingAndFlushPending() runs. Until then, published events are
   * buffered here instead of being delivered.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor defaultExecutor;

  EventBus(Executor executor) {
    this.defaultExecutor = executor;
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(
      Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers =
        handlerMap.get(event.getType());
    // An event type with no handlers gets an empty set, so publish delivers nothing and raises
    // nothing.
    if (handlers == null) {
      return Collections.emptySet();
    }

    return handlers.entrySet();
  }

  // Publishes the events queued so far; later events are published directly
  final void enablePublishingAndFlushPending() {
    Queue<Event<?>> events;
    synchronized (this) {
      // Swapping the queue for null under the lock opens publishing once; a second call finds null
      // and does nothing.
      if (pendingEvents != null) {
        events = pendingEvents;
        pendingEvents = null;
      } else {
        events = null;
      }
    }

    // The backlog is published outside the lock, in queue order, through publish, which no longer
    // buffers now that pendingEvents is null.
    if (events != null) {
      for (Event<?> e : events) {
        publish(e);
      }
    }
  }

  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
      // Each handler runs on the executor stored with it, so publish may return before handlers
      // finish.
      entry.getValue().execute(() -> {
          ((EventHandler) entry.getKey()).handle(event);
        });
    }
  }
}
