/*
 * Builds a component container: it gathers the event bus, every registrar's components and the
 * eager components, orders them through ComponentSorter, maps each provided interface to one Lazy
 * per component, and fails at construction on a missing required dependency. Callers then look
 * providers up by interface, and initializeEagerComponents creates eager components before opening
 * the event bus.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ComponentRuntime implements ComponentContainer {
  private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap<>();
  private final EventBus eventBus;
  private final List<Component<?>> components;

  public ComponentRuntime(
      Executor defaultExecutor, Iterable<ComponentRegistrar> registrars,
      Component<?>... eagerComponents) {
    eventBus = new EventBus(defaultExecutor);

    List<Component<?>> components = new ArrayList<>();
    // Registers the event publisher itself as a component under EventBus, Publisher and
    // Subscriber, so other components can depend on it.
    components.add(
        Component.of(
            eventBus, EventBus.class, Publisher.class, Subscriber.class));
    for (ComponentRegistrar registrar : registrars) {
      components.addAll(registrar.getComponents());
    }
    Collections.addAll(components, eagerComponents);

    this.components = Collections.unmodifiableList(ComponentSorter.sorted(components));
    for (Component<?> component : this.components) {
      register(component);
    }
    // Runs only after every register call, so a dependency counts as satisfied once all components
    // are in lazyInstanceMap.
    validateDependencies();
  }

  // Throws if a required dependency of any component is not provided
  private void validateDependencies() {
    for (Component<?> component : components) {
      for (Dependency dependency : component.getDependencies()) {
        // Optional dependencies are skipped; a required one passes when any registered component
        // provides its interface.
        if (dependency.isRequired() && !lazyInstanceMap.containsKey(dependency.getInterface())) {
          throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
        }
      }
    }
  }

  private <T> void register(Component<T> component) {
    // One Lazy per component, shared by all its provided interfaces; a later component providing
    // the same interface replaces the earlier entry.
    Lazy<T> lazy = new Lazy<>(component.getFactory(), new RestrictedComponentContainer(component, this));
    for (Class<? super T> iface : component.getProvidedInterfaces()) {
      lazyInstanceMap.put(iface, lazy);
    }
  }

  @Override
  public final Object get(Class cls) {
    return AbstractComponentContainer.get(this, cls);
  }

  public final void initializeEagerComponents(boolean isDefaultApp) {
    for (Component<?> component : components) {
      // The first provided interface is enough, since all of a component's interfaces map to the
      // same Lazy.
      if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && isDefaultApp)) {
        get(component.getProvidedInterfaces().iterator().next());
      }
    }
    // Comes after the eager gets, so events those components publish while created stay queued
    // until now.
    eventBus.enablePublishingAndFlushPending();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <T> Provider<T> getProvider(Class<T> iface) {
    Preconditions.checkNotNull(iface, "Null interface requested.");
    // Returns null for an interface no component provides.
    return (Provider<T>) lazyInstanceMap.get(iface);
  }
}
