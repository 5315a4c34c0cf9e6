/*
 * Registers implementations of a test interface with MServiceLoader under string keys and checks
 * what load(...).get returns: a pooled instance for singleton registrations, a new one on each
 * call otherwise, and null for an unregistered key.
 */
package com.dalralia.annotationmanager.service;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MServiceLoaderTest {
    public interface Greeter {
    }

    public static class Hello implements Greeter {
    }

    public static class Hi implements Greeter {
    }

    @Test
    public void getReturnsTheImplementationNamedByKey() {
        // The last argument marks Hello as a singleton and Hi as not.
        MServiceLoader.put(Greeter.class, "Hello", Hello.class, true);
        MServiceLoader.put(Greeter.class, "Hi", Hi.class, false);

        Greeter hello = MServiceLoader.load(Greeter.class).get("Hello");
        assertTrue(hello instanceof Hello);
        // singleton: the pooled instance comes back; the other key builds a new one each time
        assertSame(hello, MServiceLoader.load(Greeter.class).get("Hello"));
        Greeter hi = MServiceLoader.load(Greeter.class).get("Hi");
        assertTrue(hi instanceof Hi);
        assertNotSame(hi, MServiceLoader.load(Greeter.class).get("Hi"));
        assertNull(MServiceLoader.load(Greeter.class).get("Nobody"));
    }

    @Test
    public void removeDropsTheSharedInstanceButKeepsTheKey() {
        // Hello is registered again here so this test does not depend on the other one running
        // first.
        MServiceLoader.put(Greeter.class, "Hello", Hello.class, true);
        Greeter first = MServiceLoader.load(Greeter.class).get("Hello");
        // remove takes the implementation class, not the key; the key still resolves afterwards,
        // now to a newly built Hello.
        MServiceLoader.remove(Hello.class);
        Greeter second = MServiceLoader.load(Greeter.class).get("Hello");
        assertTrue(second instanceof Hello);
        assertNotSame(first, second);
    }
}
