// Stand-in for Firebase's provider interface: gives one value on request.
package com.google.firebase.b;

public interface a_2<T> {
  T a();
}
