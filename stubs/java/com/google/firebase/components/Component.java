// Stand-in for Firebase's component: the interfaces it provides, its dependencies and its factory.
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

public final class Component<T> {
  /** Made on first request. */
  public static final int LAZY = 0;
  /** Made when the runtime starts. */
  public static final int ALWAYS_EAGER = 1;
  /** Made when the runtime starts for the default app. */
  public static final int EAGER_IN_DEFAULT_APP = 2;

  private final Set<Class<? super T>> interfaces;
  private final Set<Dependency> dependencies;
  private final Function<ComponentContainer, T> factory;
  private final int eagerness;

  /** The factory gets a container that gives only the declared dependencies. */
  @SafeVarargs
  public Component(Function<ComponentContainer, T> factory, Set<Dependency> dependencies, int eagerness, Class<T> iface,
      Class<? super T>... more) {
    Set<Class<? super T>> all = new LinkedHashSet<>();
    all.add(iface);
    all.addAll(Arrays.asList(more));
    this.interfaces = Collections.unmodifiableSet(all);
    this.dependencies = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
    this.factory = factory;
    this.eagerness = eagerness;
  }

  /** A component for an instance already made. */
  @SafeVarargs
  public static <T> Component<T> of(T instance, Class<T> iface, Class<? super T>... more) {
    return new Component<>(container -> instance, Collections.emptySet(), LAZY, iface, more);
  }

  /** The interfaces provided, the first one first. */
  public Set<Class<? super T>> getProvidedInterfaces() {
    return interfaces;
  }

  public Set<Dependency> getDependencies() {
    return dependencies;
  }

  public Function<ComponentContainer, T> getFactory() {
    return factory;
  }

  public boolean isAlwaysEager() {
    return eagerness == ALWAYS_EAGER;
  }

  public boolean isEagerInDefaultApp() {
    return eagerness == EAGER_IN_DEFAULT_APP;
  }

  @Override
  public String toString() {
    StringBuilder names = new StringBuilder();
    for (Class<?> iface : interfaces) {
      names.append(names.length() == 0 ? "" : ", ").append(iface.getName());
    }
    return "Component<" + names + ">{eagerness=" + eagerness + ", dependencies=" + dependencies.size() + "}";
  }
}
