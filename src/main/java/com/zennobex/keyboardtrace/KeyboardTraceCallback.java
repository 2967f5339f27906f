package com.zennobex.keyboardtrace;

/**
 * What the host hands PerformanceTracer.setCallback. No member is asked for yet.
 */
public interface KeyboardTraceCallback {
}
