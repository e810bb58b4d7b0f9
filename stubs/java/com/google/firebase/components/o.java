// Stand-in for Firebase's restricted container: gives a component only what it declared as dependencies.
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

final class o implements b {
  private final Set<Class<?>> allowed = new HashSet<>();
  private final b container;

  o(a_2<?> component, b container) {
    for (f dependency : component.b()) {
      allowed.add(dependency.a());
    }
    this.container = container;
  }

  @Override
  public Object a(Class<?> cls) {
    return container.a(check(cls));
  }

  @Override
  public <T> com.google.firebase.b.a_2<T> b(Class<T> iface) {
    return container.b(check(iface));
  }

  private <C> Class<C> check(Class<C> cls) {
    if (!allowed.contains(cls)) {
      throw new IllegalArgumentException("Requested an undeclared dependency: " + cls.getName());
    }
    return cls;
  }
}
