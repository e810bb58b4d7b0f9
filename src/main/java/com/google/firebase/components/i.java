package com.google.firebase.components;

import com.google.android.gms.common.internal.aa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class i implements b {
  private final Map<Class<?>, m<?>> b = new HashMap<>();
  private final k c_3;
  private final List<a_2<?>> a;

  public i(
      Executor defaultExecutor, Iterable<e> registrars, a_2<?>... eagerComponents) {
    c_3 = new k(defaultExecutor);

    List<a_2<?>> components = new ArrayList<>();
    // Registers the event publisher itself as a component under k, d and c, so other components
    // can depend on it.
    components.add(
        a_2.a(
            c_3, k.class, com.google.firebase.a.d.class, com.google.firebase.a.c.class));
    for (e registrar : registrars) {
      components.addAll(registrar.getComponents());
    }
    Collections.addAll(components, eagerComponents);

    this.a = Collections.unmodifiableList(j.a(components));
    // Each component gets one shared lazy holder under every interface it provides. A later
    // component with the same interface overwrites an earlier one.
    for (a_2<?> component : a) {
      a(component);
    }
    // Runs only after every component is registered, so the order of registration does not matter
    // for this check.
    a();
  }

  // Throws if a required dependency of any component is not provided
  private void a() {
    for (a_2<?> component : a) {
      for (f dependency : component.b()) {
        if (dependency.b() && !b.containsKey(dependency.a())) {
          throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
        }
      }
    }
  }

  private <T> void a(a_2<T> component) {
    m<T> lazy = new m<>(component.c(), new o(component, this));
    for (Class<? super T> iface : component.a()) {
      b.put(iface, lazy);
    }
  }

  @Override
  public final Object a(Class cls) {
    return c.a(this, cls);
  }

  public final void a(boolean isDefaultApp) {
    for (a_2<?> component : a) {
      if (component.e() || (component.f() && isDefaultApp)) {
        // Requesting the component through its first interface forces the lazy holder to create
        // the instance.
        a(component.a().iterator().next());
      }
    }
    // Publishes the events queued during eager setup only after all eager components exist.
    c_3.a();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <T> com.google.firebase.b.a_2<T> b(Class<T> iface) {
    aa.a(iface, "Null interface requested.");
    // Returns null for an interface that no component provides.
    return (com.google.firebase.b.a_2<T>) b.get(iface);
  }
}
