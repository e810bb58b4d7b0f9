// Stand-in for Firebase's provider interface: gives one value on request.
package com.google.firebase.inject;

public interface Provider<T> {
  T get();
}
