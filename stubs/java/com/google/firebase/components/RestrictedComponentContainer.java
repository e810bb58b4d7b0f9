// Stand-in for Firebase's restricted container: gives a component only what it declared as dependencies.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

final class RestrictedComponentContainer implements ComponentContainer {
  private final Set<Class<?>> allowed = new HashSet<>();
  private final ComponentContainer container;

  RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
    for (Dependency dependency : component.getDependencies()) {
      allowed.add(dependency.getInterface());
    }
    this.container = container;
  }

  @Override
  public Object get(Class<?> cls) {
    return container.get(check(cls));
  }

  @Override
  public <T> Provider<T> getProvider(Class<T> iface) {
    return container.getProvider(check(iface));
  }

  /**
   * Any declared interface passes both get and getProvider here; Firebase checks direct and
   * provider dependencies separately.
   */
  private <C> Class<C> check(Class<C> cls) {
    if (!allowed.contains(cls)) {
      throw new IllegalArgumentException("Requested an undeclared dependency: " + cls.getName());
    }
    return cls;
  }
}
