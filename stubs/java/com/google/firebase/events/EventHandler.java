// Stand-in for Firebase's event handler: receives the events of one type.
package com.google.firebase.events;

public interface EventHandler<T> {
  void handle(Event<T> event);
}
