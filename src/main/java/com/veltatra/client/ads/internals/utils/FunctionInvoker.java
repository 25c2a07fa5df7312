/*
 * Turns int-keyed calls into map puts.
 */
package com.veltatra.client.ads.internals.utils;

import java.util.Map;

/**
 * Calls a FunctionDispatcher Map as put(funcId, args). A null map is allowed; its calls return null.
 */
public class FunctionInvoker {
    private final Map map;

    public FunctionInvoker(Map map) {
        this.map = map;
    }

    public Object invoke(int funcId, Object... args) {
        // funcId is boxed as the Integer key and the varargs array becomes the value, matching
        // what FunctionDispatcher.put casts.
        return map == null ? null : map.put(funcId, args);
    }
}
