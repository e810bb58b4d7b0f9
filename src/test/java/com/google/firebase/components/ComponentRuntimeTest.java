package com.google.firebase.components;

import com.google.firebase.a.d;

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
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void requiredDependencyNobodyProvidesIsRefused() {
        a_2<String> needy = new a_2<>(c -> "x", Collections.singleton(new f(Integer.class, true)), a_2.LAZY, String.class);
        assertThrows(MissingDependencyException.class, () -> new i(DIRECT, Collections.emptyList(), needy));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eagerStartMakesComponentsOnceAndThenDeliversQueuedEvents() throws Exception {
        AtomicInteger made = new AtomicInteger();
        a_2<String> eager = new a_2<>(c -> {
            made.incrementAndGet();
            ((d) c.a(d.class)).a(new com.google.firebase.a.a_2<>(String.class, "made"));
            return "eager";
        }, Collections.singleton(new f(d.class, true)), a_2.ALWAYS_EAGER, String.class);
        i runtime = new i(DIRECT, Collections.emptyList(), eager);

        // k has no subscribe method: a handler is put in its handler map directly.
        k events = (k) runtime.a(k.class);
        Field handlers = k.class.getDeclaredField("a");
        handlers.setAccessible(true);
        List<String> seen = new ArrayList<>();
        ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor> forStrings = new ConcurrentHashMap<>();
        forStrings.put(event -> seen.add(event.b() + "@" + made.get()), DIRECT);
        ((Map<Class<?>, Object>) handlers.get(events)).put(String.class, forStrings);

        events.a(new com.google.firebase.a.a_2<>(String.class, "early"));
        assertEquals(0, made.get());
        assertEquals(Collections.emptyList(), seen);

        // Queued events go out only once the eager component exists.
        runtime.a(false);
        assertEquals(Arrays.asList("early@1", "made@1"), seen);
        assertEquals("eager", runtime.b(String.class).a());
        assertEquals(1, made.get());
        events.a(new com.google.firebase.a.a_2<>(String.class, "late"));
        assertEquals(Arrays.asList("early@1", "made@1", "late@1"), seen);
    }
}
