// Stand-in for Firebase's component sorter: orders components so that each one's dependencies come first.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class j {
  private j() {
  }

  /** Keeps the given order where dependencies allow; throws IllegalStateException on a cycle. */
  static List<a_2<?>> a(List<a_2<?>> components) {
    Map<Class<?>, List<a_2<?>>> providers = new HashMap<>();
    for (a_2<?> component : components) {
      for (Class<?> iface : component.a()) {
        providers.computeIfAbsent(iface, key -> new ArrayList<>()).add(component);
      }
    }
    Map<a_2<?>, Boolean> done = new HashMap<>();
    List<a_2<?>> sorted = new ArrayList<>();
    for (a_2<?> component : components) {
      visit(component, providers, done, sorted);
    }
    return sorted;
  }

  // done holds false while a component's dependencies are being visited, true once it is placed
  private static void visit(a_2<?> component, Map<Class<?>, List<a_2<?>>> providers,
      Map<a_2<?>, Boolean> done, List<a_2<?>> sorted) {
    Boolean state = done.get(component);
    if (state != null) {
      if (!state) {
        throw new IllegalStateException("Dependency cycle at " + component);
      }
      return;
    }
    done.put(component, false);
    for (f dependency : component.b()) {
      List<a_2<?>> list = providers.get(dependency.a());
      if (list != null) {
        for (a_2<?> provider : list) {
          visit(provider, providers, done, sorted);
        }
      }
    }
    done.put(component, true);
    sorted.add(component);
  }
}
