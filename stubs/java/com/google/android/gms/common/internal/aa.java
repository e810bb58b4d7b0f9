// Stand-in for Google Play services' preconditions: null checks.
package com.google.android.gms.common.internal;

public final class aa {
  private aa() {
  }

  public static <T> T a(T ref) {
    return a(ref, null);
  }

  /** Throws NullPointerException, with the message when there is one, if ref is null. */
  public static <T> T a(T ref, Object message) {
    if (ref == null) {
      throw message == null ? new NullPointerException() : new NullPointerException(String.valueOf(message));
    }
    return ref;
  }
}
