// Stand-in for Firebase's event handler: receives the events of one type.
package com.google.firebase.a;

public interface b<T> {
  void a(a_2<T> event);
}
