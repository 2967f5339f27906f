/*
 * A static front for the trace. Each method forwards to TraceEventDispatcher, InputStatsTracker or
 * PerformanceTracer, packing its arguments into a string map where an event needs one. init sets
 * PerformanceTracer's context first, because TraceManager.init reads the trace preferences through
 * that context.
 */
package com.zennobex.keyboardtrace;

import android.content.Context;
import android.text.TextUtils;

import com.zennobex.keyboardtrace.trace.TraceSuggestedWords;

import java.util.HashMap;
import java.util.List;

/**
 * The usage trace as the app calls it: events go to TraceEventDispatcher (stored encrypted in
 * TraceDb), typing counts to InputStatsTracker, timings to PerformanceTracer. init runs at the
 * application's start, before any other member.
 */
public final class KeyboardTrace {

    private KeyboardTrace() {
    }

    public static void init(Context context) {
        PerformanceTracer.setContext(context);
        TraceManager.getInstance().init(context);
    }

    /**
     * context may be null; the trace keeps the application's.
     */
    public static void traceEvent(Context context, String name, HashMap<String, String> attrs) {
        // The context argument is not used.
        TraceEventDispatcher.getInstance().recordEvent(name, attrs);
    }

    public static void onSubtypeChangeEvent(List<String> locales) {
        HashMap<String, String> attrs = new HashMap<>();
        // Example: [en_US, zh_CN] gives "en_US,zh_CN".
        attrs.put("locales", TextUtils.join(",", locales));
        TraceEventDispatcher.getInstance().recordEvent("subtype_change", attrs);
    }

    /**
     * attribute: 6 show suggestions, 7 auto-correction, 8 gesture input, 9 number row.
     */
    public static void onAttributeChangeEvent(int attribute, boolean enabled) {
        HashMap<String, String> attrs = new HashMap<>();
        // Both values are stored as strings, such as "6" and "true".
        attrs.put("attribute", String.valueOf(attribute));
        attrs.put("enabled", String.valueOf(enabled));
        TraceEventDispatcher.getInstance().recordEvent("attribute_change", attrs);
    }

    /**
     * An emoji was typed.
     */
    public static void onEmojiKeyEntrance() {
        InputStatsTracker.getInstance().countSentEmoji();
        // Counts the emoji in the typing stats and adds to the accumulated "emoji_key" event.
        TraceEventDispatcher.getInstance().recordAccumulateEvent("emoji_key");
    }

    public static void onEmojiDeleteEntrance() {
        TraceEventDispatcher.getInstance().recordAccumulateEvent("emoji_delete");
    }

    /**
     * The emoji keyboard is shown: ends the span PerformanceTracer.beginEmojiEnter opened.
     */
    public static void onEmojiKeyboardShown() {
        PerformanceTracer.endEmojiEnter();
    }

    // Typing statistics, from the keyboard service.

    /**
     * Input starts on a field: the counts continue from the stored rows (today's session row is
     * new on a new day).
     */
    public static void onStartInput() {
        // Called at the start of every input field.
        InputStatsTracker.getInstance().resetStats();
    }

    public static void onKeyUp() {
        InputStatsTracker.getInstance().onTouchEnd();
    }

    public static void onTextAppended(String text) {
        InputStatsTracker.getInstance().appendComposing(text);
    }

    public static void onFinishComposing(String text) {
        InputStatsTracker.getInstance().finishComposing(text);
    }

    public static void onSuggestionPicked(TraceSuggestedWords suggestions, int position) {
        InputStatsTracker.getInstance().recordSuggestedWord(suggestions, position);
    }

    public static void onImageSent() {
        InputStatsTracker.getInstance().countSentImage();
    }

    /**
     * The input view closes: stores the typing counts and reports the timings.
     */
    public static void onFinishInput() {
        // Stores the counts before the timings are reported.
        InputStatsTracker.getInstance().flushStats();
        PerformanceTracer.reportPerformance();
    }
}
