// Stand-in for Firebase's dependency of a component on an interface.
package com.google.firebase.components;

public final class f {
  private final Class<?> cls;
  private final boolean required;

  public f(Class<?> cls, boolean required) {
    this.cls = cls;
    this.required = required;
  }

  /** The interface depended on. */
  public Class<?> a() {
    return cls;
  }

  /** Whether the runtime must have a component providing it. */
  public boolean b() {
    return required;
  }
}
