// Stand-in for Firebase's event subscriber side; the publisher in components/k declares no subscribe method.
package com.google.firebase.a;

public interface c {
}
