package com.zennobex.keyboardtrace;

/**
 * What the host hands PerformanceTracer.setCallback2. No member is asked for yet.
 */
public interface KeyboardTraceCallback {
}
