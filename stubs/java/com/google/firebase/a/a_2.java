// Stand-in for Firebase's event: a payload published under its type.
package com.google.firebase.a;

public class a_2<T> {
  private final Class<T> type;
  private final T payload;

  public a_2(Class<T> type, T payload) {
    this.type = type;
    this.payload = payload;
  }

  /** The type handlers subscribe to. */
  public Class<T> a() {
    return type;
  }

  public T b() {
    return payload;
  }
}
