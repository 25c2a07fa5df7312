/*
 * Acts as the SDK's listener by overriding only put: each put is one callback whose key is the id
 * and whose value is the argument array. It prints a line with the format's label for that id,
 * records the id in arrival order and the first arguments per id, then runs the then hook that
 * ExampleHost sets for interstitial and native follow-ups.
 */
package com.veltatra.example;

import android.view.View;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/** A listener Map the host gives the SDK: prints every callback (id, meaning, arguments) and keeps it. */
public class PrintingListener extends AbstractMap<Object, Object> {
    /**
     * The array index is the callback id, so slot 0 is empty; for banner, id 5 prints as loaded.
     */
    static final Map<String, String[]> LABELS = Map.of(
            "splash", new String[]{"", "shown", "clicked", "error", "closed"},
            "banner", new String[]{"", "shown", "clicked", "message", "closed", "loaded"},
            "interstitial", new String[]{"", "shown", "clicked", "message", "closed", "loaded"},
            "native", new String[]{"", "result"},
            "video", new String[]{"", "media status", "visibility", "play started", "play ended / landing page (true after a replay)",
                    "closed while playing (progress)", "error", "activity closing (true after a download click)", "download clicked",
                    "loaded (ad key)", "bitmap"});

    final String format;
    final List<Integer> ids = new ArrayList<>();
    /** The arguments of each id's first call. */
    final Map<Integer, Object[]> firstCalls = new ConcurrentHashMap<>();
    /**
     * Called after the id is recorded and while the listener's lock is held, so it should only
     * hand work off, as the interstitial hook does by posting.
     */
    BiConsumer<Integer, Object[]> then;

    public PrintingListener(String format) {
        this.format = format;
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        int id = (Integer) key;
        Object[] args = (Object[]) value;
        // An unknown format gets no labels, so every id prints as a question mark, as does any id
        // past the end of the array.
        String[] labels = LABELS.getOrDefault(format, new String[0]);
        StringBuilder line = new StringBuilder("[sdk -> host] " + format + " listener id " + id
                + " (" + (id < labels.length ? labels[id] : "?") + ")");
        for (Object a : args) line.append(' ').append(describe(a));
        System.out.println(line);
        ids.add(id);
        firstCalls.putIfAbsent(id, args);
        if (then != null) then.accept(id, args);
        // The SDK gets null back from every callback.
        return null;
    }

    /**
     * Synchronized with put so ExampleRun's polling sees ids added from other threads.
     */
    synchronized boolean got(int id) {
        return ids.contains(id);
    }

    static String describe(Object a) {
        if (a instanceof View) return a.getClass().getSimpleName();
        // Map arguments print as key=value pairs with list values shown only by size, so a native
        // result prints its item count.
        if (a instanceof Map) {
            StringJoiner j = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) a).forEach((k, v) -> j.add(k + "=" + (v instanceof List ? ((List<?>) v).size() + " items" : v)));
            return j.toString();
        }
        return String.valueOf(a);
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        // With an empty entry set, get, size and iteration see no entries; the callbacks are
        // stored only in ids and firstCalls.
        return Collections.emptySet();
    }
}
