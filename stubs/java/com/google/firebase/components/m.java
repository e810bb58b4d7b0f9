// Stand-in for Firebase's lazy provider: makes the component's value once, on first request.
package com.google.firebase.components;

import java.util.function.Function;

final class m<T> implements com.google.firebase.b.a_2<T> {
  // Null once the value is made (the value may itself be null)
  private volatile Function<b, T> factory;
  private b container;
  private T value;

  m(Function<b, T> factory, b container) {
    this.factory = factory;
    this.container = container;
  }

  @Override
  public T a() {
    if (factory != null) {
      synchronized (this) {
        if (factory != null) {
          value = factory.apply(container);
          factory = null;
          container = null;
        }
      }
    }
    return value;
  }
}
