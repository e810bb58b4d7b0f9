// Stand-in for Firebase's event subscriber side; the publisher in components/EventBus declares no subscribe method.
package com.google.firebase.events;

public interface Subscriber {
}
