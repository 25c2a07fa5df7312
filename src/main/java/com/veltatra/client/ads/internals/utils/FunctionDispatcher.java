/*
 * Stateless Map used as a call channel: put stores nothing, and since entrySet is empty, get, size
 * and containsKey always see an empty map.
 */
package com.veltatra.client.ads.internals.utils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * A Map whose only entry point is put(Integer funcId, Object[] args); the call is routed to
 * dispatchCall and its result comes back as put's return value.
 */
public abstract class FunctionDispatcher extends AbstractMap<Object, Object> {

    public abstract Object dispatchCall(int funcId, Args args);

    @Override
    public Object put(Object key, Object value) {
        // The key must be a non-null Integer and the value an Object[], or the cast or unboxing
        // throws.
        return dispatchCall((Integer) key, new Args((Object[]) value));
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }

    public static class Args {
        private final Object[] values;

        public Args(Object[] values) {
            this.values = values;
        }

        public Object get(int index) {
            // The index is not checked; one past the array's end throws.
            return values[index];
        }
    }
}
