// Stand-in for Firebase's lazy provider: makes the component's value once, on first request.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.function.Function;

final class Lazy<T> implements Provider<T> {
  // Null once the value is made (the value may itself be null)
  private volatile Function<ComponentContainer, T> factory;
  private ComponentContainer container;
  private T value;

  Lazy(Function<ComponentContainer, T> factory, ComponentContainer container) {
    this.factory = factory;
    this.container = container;
  }

  @Override
  public T get() {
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
