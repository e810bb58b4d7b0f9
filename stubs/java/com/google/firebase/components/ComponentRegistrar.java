// Stand-in for Firebase's component registrar: hands its components to the runtime.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
  List<Component<?>> getComponents();
}
