// Stand-in for Firebase's container helper: a value read through the container's provider.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public abstract class AbstractComponentContainer {
  public static Object get(ComponentContainer container, Class<?> cls) {
    Provider<?> provider = container.getProvider(cls);
    return provider == null ? null : provider.get();
  }
}
