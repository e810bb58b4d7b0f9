// Stand-in for Firebase's component sorter: orders components so that each one's dependencies come first.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ComponentSorter {
  private ComponentSorter() {
  }

  /** Keeps the given order where dependencies allow; throws IllegalStateException on a cycle. */
  static List<Component<?>> sorted(List<Component<?>> components) {
    Map<Class<?>, List<Component<?>>> providers = new HashMap<>();
    for (Component<?> component : components) {
      for (Class<?> iface : component.getProvidedInterfaces()) {
        providers.computeIfAbsent(iface, key -> new ArrayList<>()).add(component);
      }
    }
    Map<Component<?>, Boolean> done = new HashMap<>();
    List<Component<?>> sorted = new ArrayList<>();
    for (Component<?> component : components) {
      visit(component, providers, done, sorted);
    }
    return sorted;
  }

  // done holds false while a component's dependencies are being visited, true once it is placed
  private static void visit(Component<?> component, Map<Class<?>, List<Component<?>>> providers,
      Map<Component<?>, Boolean> done, List<Component<?>> sorted) {
    Boolean state = done.get(component);
    if (state != null) {
      if (!state) {
        throw new IllegalStateException("Dependency cycle at " + component);
      }
      return;
    }
    done.put(component, false);
    for (Dependency dependency : component.getDependencies()) {
      List<Component<?>> list = providers.get(dependency.getInterface());
      if (list != null) {
        for (Component<?> provider : list) {
          visit(provider, providers, done, sorted);
        }
      }
    }
    done.put(component, true);
    sorted.add(component);
  }
}
