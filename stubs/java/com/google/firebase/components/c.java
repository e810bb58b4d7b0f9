// Stand-in for Firebase's container helper: a value read through the container's provider.
package com.google.firebase.components;

public abstract class c {
  public static Object a(b container, Class<?> cls) {
    com.google.firebase.b.a_2<?> provider = container.b(cls);
    return provider == null ? null : provider.a();
  }
}
