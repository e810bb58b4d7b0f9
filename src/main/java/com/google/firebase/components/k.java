package com.google.firebase.components;

import com.google.android.gms.common.internal.aa;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class k implements com.google.firebase.a.c, com.google.firebase.a.d {
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap<>();
  /**
   * Non-null until a() runs. Until then, published events are buffered here instead of being
   * delivered.
   */
  private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque<>();
  private final Executor c;

  k(Executor executor) {
    this.c = executor;
  }

  private synchronized Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> b(
      com.google.firebase.a.a_2<?> event) {
    ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor> handlers =
        a.get(event.a());
    if (handlers == null) {
      return Collections.emptySet();
    }

    return handlers.entrySet();
  }

  // Publishes the events queued so far; later events are published directly
  final void a() {
    Queue<com.google.firebase.a.a_2<?>> events;
    // Swaps the queue out under the lock and delivers outside it, so handlers never run while this
    // monitor is held. A second call finds null and does nothing.
    synchronized (this) {
      if (b != null) {
        events = b;
        b = null;
      } else {
        events = null;
      }
    }

    if (events != null) {
      for (com.google.firebase.a.a_2<?> e : events) {
        a(e);
      }
    }
  }

  public void a(com.google.firebase.a.a_2<?> event) {
    aa.a(event);
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }

    // Each handler runs on the executor it was registered with. Event types without handlers are
    // dropped silently.
    for (Map.Entry<com.google.firebase.a.b<Object>, Executor> entry : b(event)) {
      entry.getValue().execute(() -> {
          ((com.google.firebase.a.b) entry.getKey()).a(event);
        });
    }
  }
}
