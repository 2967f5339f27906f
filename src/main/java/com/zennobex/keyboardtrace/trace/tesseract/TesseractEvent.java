/*
 * Describes one usage event that is kept for storage as JSON: its type, name and extra values,
 * stamped with the time it was constructed.
 */
package com.zennobex.keyboardtrace.trace.tesseract;

import java.util.HashMap;
import java.util.Map;

/**
 * One usage event as stored (as JSON) in TesseractEventDbItem: its type (0 recorded, 1 immediate,
 * 2 accumulated), name, extra values and the time it happened.
 */
public class TesseractEvent {

    private final int type;

    private final String name;

    private final HashMap<String, String> extra;

    /**
     * ts has no getter in this class and is set once, when the object is built.
     */
    private final long ts;

    public TesseractEvent(int type, String name, HashMap<String, String> extra) {
        this.type = type;
        this.name = name;
        // A null extra becomes an empty map, so getExtra never returns null. A map passed in is
        // kept as given, so later changes to it show in the event.
        this.extra = extra == null ? new HashMap<>() : extra;
        this.ts = System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
