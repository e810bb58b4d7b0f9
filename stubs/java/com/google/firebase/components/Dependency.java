// Stand-in for Firebase's dependency of a component on an interface.
package com.google.firebase.components;

public final class Dependency {
  private final Class<?> cls;
  private final boolean required;

  public Dependency(Class<?> cls, boolean required) {
    this.cls = cls;
    this.required = required;
  }

  /** The interface depended on. */
  public Class<?> getInterface() {
    return cls;
  }

  /** Whether the runtime must have a component providing it. */
  public boolean isRequired() {
    return required;
  }
}
