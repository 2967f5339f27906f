/*
 * Measures five kinds of durations (cold start, hot start, emoji entry, main entry and key input)
 * with begin and end calls, adding each to a total and a count. It also keeps the application
 * context and a callback in static fields for the rest of the package. reportPerformance sends the
 * metrics that have at least one sample as a single "perform" event through KeyboardTrace and then
 * zeroes every total and count.
 */
package com.zennobex.keyboardtrace;

import android.content.Context;

import app.util.AppLog;

import java.util.HashMap;

public class PerformanceTracer {

    /**
     * Holds the application context rather than the component passed in; getContext throws until
     * setContext has run.
     */
    private static Context appContext;

    private static KeyboardTraceCallback callback;

    // 性能结构指标字段定义
    private static long coldStartBeginTime;
    private static long hotStartBeginTime;
    private static long emojiEnterBeginTime;
    private static long mainEnterBeginTime;
    private static long keyInputBeginTime;

    private static long coldStartTotal;
    private static long hotStartTotal;
    private static long emojiEnterTotal;
    private static long mainEnterTotal;
    private static long keyInputTotal;

    private static int coldStartCount;
    private static int hotStartCount;
    private static int emojiEnterCount;
    private static int mainEnterCount;
    private static int keyInputCount;

    public static Context getContext() {
        if (appContext == null) throw new RuntimeException("Missing context. Do you forget to call Agent.init() ?");
        return appContext;
    }

    public static void setContext(Context context) {
        // Comparing against the application context turns repeat calls from different components
        // into no-ops.
        if (appContext == context.getApplicationContext()) return;
        appContext = context.getApplicationContext();
    }

    public static KeyboardTraceCallback getCallback() {
        return callback;
    }

    public static void setCallback(KeyboardTraceCallback callback) {
        // Null is refused here; clearCallback is the way to remove the callback.
        if (callback == null) throw new RuntimeException("setCallback() is null, need the callbacks to get necessary information");
        PerformanceTracer.callback = callback;
    }

    public static void clearCallback() {
        PerformanceTracer.callback = null;
    }

    public static void beginColdStart() {
        // Calling begin again before end restarts the measurement and discards the earlier start.
        coldStartBeginTime = System.currentTimeMillis();
    }

    /**
     * @return 启动耗时 单位毫秒
     */
    public static long endColdStart() {
        // A begin time of 0 means nothing is open, so an end without a begin, or a second end,
        // returns 0 and records nothing. Example: begin at 1000 ms and end at 1350 ms returns 350,
        // adds it to coldStartTotal, increments the count and resets the begin time.
        if (coldStartBeginTime <= 0) return 0;
        long now = System.currentTimeMillis();
        long duration = now - coldStartBeginTime;
        coldStartBeginTime = 0;
        AppLog.log("xthperform", "ColdStart=" + duration);
        coldStartTotal += duration;
        coldStartCount++;
        return duration;
    }

    public static void beginEmojiEnter() {
        emojiEnterBeginTime = System.currentTimeMillis();
    }

    public static void endEmojiEnter() {
        // Follows the same rule as endColdStart, but does not return the duration.
        if (emojiEnterBeginTime <= 0) return;
        long duration = System.currentTimeMillis() - emojiEnterBeginTime;
        emojiEnterBeginTime = 0;
        emojiEnterTotal += duration;
        emojiEnterCount++;
        AppLog.log("xthperform", "EmojiEnterTime=" + duration);
    }

    public static void beginHotStart() {
        hotStartBeginTime = System.currentTimeMillis();
    }

    public static void endHotStart() {
        if (hotStartBeginTime <= 0) return;
        long duration = System.currentTimeMillis() - hotStartBeginTime;
        hotStartBeginTime = 0;
        hotStartTotal += duration;
        hotStartCount++;
        AppLog.log("xthperform", "HotStart:" + duration);
    }

    public static void beginMainEnter() {
        mainEnterBeginTime = System.currentTimeMillis();
    }

    public static void endMainEnter() {
        if (mainEnterBeginTime <= 0) return;
        long duration = System.currentTimeMillis() - mainEnterBeginTime;
        mainEnterBeginTime = 0;
        mainEnterTotal += duration;
        mainEnterCount++;
        AppLog.log("xthperform", "MainEnterTime=" + duration);
    }

    public static void beginKeyInput() {
        keyInputBeginTime = System.currentTimeMillis();
    }

    public static void endKeyInput() {
        if (keyInputBeginTime <= 0) return;
        long duration = System.currentTimeMillis() - keyInputBeginTime;
        keyInputBeginTime = 0;
        keyInputTotal += duration;
        keyInputCount++;
        AppLog.log("xthperform", "KeyInputTime=" + duration);
    }

    /**
     * 上报累计的性能数据，上报后清零
     */
    public static void reportPerformance() {
        // Each metric sends its summed milliseconds and its sample count: three cold starts of
        // 200, 300 and 400 ms send 900 and 3, an average of 300.
        HashMap<String, String> hashMap = new HashMap<>();
        if (coldStartCount > 0) {
            hashMap.put("cold_start_time", String.valueOf(coldStartTotal));
            hashMap.put("cold_start_count", String.valueOf(coldStartCount));
        }
        if (hotStartCount > 0) {
            hashMap.put("hot_start_time", String.valueOf(hotStartTotal));
            hashMap.put("hot_start_count", String.valueOf(hotStartCount));
        }
        if (emojiEnterCount > 0) {
            hashMap.put("emoji_enter_time", String.valueOf(emojiEnterTotal));
            hashMap.put("emoji_enter_count", String.valueOf(emojiEnterCount));
        }
        if (mainEnterCount > 0) {
            hashMap.put("main_enter_time", String.valueOf(mainEnterTotal));
            hashMap.put("main_enter_count", String.valueOf(mainEnterCount));
        }
        if (keyInputCount > 0) {
            hashMap.put("key_input_time", String.valueOf(keyInputTotal));
            hashMap.put("key_input_count", String.valueOf(keyInputCount));
        }

        // With no samples, nothing is sent and nothing is reset. Begin times are not cleared here,
        // so a measurement still open during a report is counted in the next one.
        if (hashMap.size() > 0) {
            AppLog.log("xthtrace", "KeyboardTraceInternal.tracePerform()");
            KeyboardTrace.traceEvent(appContext, "perform", hashMap);
            coldStartTotal = 0;
            coldStartCount = 0;
            hotStartTotal = 0;
            hotStartCount = 0;
            emojiEnterTotal = 0;
            emojiEnterCount = 0;
            mainEnterTotal = 0;
            mainEnterCount = 0;
            keyInputTotal = 0;
            keyInputCount = 0;
        }
    }
}
