// Stand-in for Firebase's component container: gives a component's value or its provider by interface.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public interface ComponentContainer {
  /** The value of the component that provides the interface, or null when none does. */
  Object get(Class<?> cls);

  /** The provider of the interface, or null when no component provides it. */
  <T> Provider<T> getProvider(Class<T> iface);
}
