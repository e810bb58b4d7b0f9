/*
 * Tests the component runtime. Building it fails when no registered component provides a required
 * dependency. An always-eager component is made only by initializeEagerComponents, and only once;
 * String events published before that are held and delivered afterwards. The handler is put into
 * EventBus's private handlerMap by reflection, so renaming or retyping that field breaks the test.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ComponentRuntimeTest {
    /**
     * Runs each task on the calling thread, so handlers finish inside publish and the asserts
     * after it see their effects at once.
     */
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void requiredDependencyNobodyProvidesIsRefused() {
        // The true flag makes the Integer dependency required, and nothing is registered for
        // Integer.
        Component<String> needy = new Component<>(c -> "x", Collections.singleton(new Dependency(Integer.class, true)), Component.LAZY, String.class);
        assertThrows(MissingDependencyException.class, () -> new ComponentRuntime(DIRECT, Collections.emptyList(), needy));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eagerStartMakesComponentsOnceAndThenDeliversQueuedEvents() throws Exception {
        AtomicInteger made = new AtomicInteger();
        // Counts its calls and publishes from inside itself, so the test sees both how often it
        // runs and whether that event is delivered.
        Component<String> eager = new Component<>(c -> {
            made.incrementAndGet();
            ((Publisher) c.get(Publisher.class)).publish(new Event<>(String.class, "made"));
            return "eager";
        }, Collections.singleton(new Dependency(Publisher.class, true)), Component.ALWAYS_EAGER, String.class);
        ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.emptyList(), eager);

        // EventBus has no subscribe method: a handler is put in its handler map directly.
        EventBus events = (EventBus) runtime.get(EventBus.class);
        Field handlers = EventBus.class.getDeclaredField("handlerMap");
        handlers.setAccessible(true);
        List<String> seen = new ArrayList<>();
        ConcurrentHashMap<EventHandler<Object>, Executor> forStrings = new ConcurrentHashMap<>();
        // Records payload@count, so "early@1" proves the early event went out only after the
        // factory had run once.
        forStrings.put(event -> seen.add(event.getPayload() + "@" + made.get()), DIRECT);
        ((Map<Class<?>, Object>) handlers.get(events)).put(String.class, forStrings);

        events.publish(new Event<>(String.class, "early"));
        assertEquals(0, made.get());
        assertEquals(Collections.emptyList(), seen);

        // Queued events go out only once the eager component exists.
        runtime.initializeEagerComponents(false);
        assertEquals(Arrays.asList("early@1", "made@1"), seen);
        // The provider gives the instance made at start rather than a new one, so the count stays
        // 1.
        assertEquals("eager", runtime.getProvider(String.class).get());
        assertEquals(1, made.get());
        events.publish(new Event<>(String.class, "late"));
        assertEquals(Arrays.asList("early@1", "made@1", "late@1"), seen);
    }
}
