package com.zennobex.keyboardtrace.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that only holds a weak reference to its owner.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> reference;

    /**
     * Uses the calling thread's Looper, so construct this on a thread that has one.
     */
    public WeakHandler(T t) {
        this(t, Looper.myLooper());
    }

    public WeakHandler(T t, Looper looper) {
        super(looper);
        this.reference = new WeakReference<>(t);
    }

    /**
     * Returns null once the owner has been garbage collected, so callers must check before use.
     */
    public T getReference() {
        return this.reference.get();
    }
}
