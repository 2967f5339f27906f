/*
 * Gson fills this from the server's strategy reply: data holds one Strategy per section, each with
 * a type number, preference keys and names to accumulate. The list getters never return null, so a
 * section whose lists are missing reads as empty.
 */
package com.zennobex.keyboardtrace.trace.upload;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The trace server's answer on what to collect: the preference keys of the state snapshot (aether),
 * the MD5 of the event names to accumulate (tesseract), and each section's package type.
 */
public class TraceUploadStrategy {

    /**
     * Used when the server gives no strategy: nothing to collect or accumulate.
     */
    public static final TraceUploadStrategy DEFAULT = new Gson().fromJson(
            "{\"data\":{\"aether\":{\"strategy_type\":0},\"tesseract\":{\"strategy_type\":1},\"scepter\":{\"strategy_type\":2}}}",
            TraceUploadStrategy.class);

    /**
     * data is null when the reply has no data member, so callers must check it before use.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * A section missing from the reply stays null here; DEFAULT sets all three sections.
         */
        private Strategy aether;

        private Strategy tesseract;

        private Strategy scepter;

        public Strategy getAether() {
            return aether;
        }

        public Strategy getTesseract() {
            return tesseract;
        }

        public Strategy getScepter() {
            return scepter;
        }
    }

    public static class Strategy {

        /**
         * Gson fills this from strategy_type; it stays 0 when the member is absent.
         */
        @SerializedName("strategy_type")
        private int strategyType;

        @SerializedName("state_map_keys")
        private List<String> stateMapKeys;

        private List<String> accumulate;

        /**
         * This is the only setter, and the class offers no getter for the strategy type.
         */
        public void setStrategyType(int strategyType) {
            this.strategyType = strategyType;
        }

        /**
         * Returns an immutable empty list when the reply had no keys; otherwise it returns the
         * parsed list itself.
         */
        public List<String> getState_map_keys() {
            return stateMapKeys == null ? Collections.<String>emptyList() : stateMapKeys;
        }

        /**
         * Follows the same rule as the keys: an immutable empty list when the member is absent.
         */
        public List<String> getAccumulate() {
            return accumulate == null ? Collections.<String>emptyList() : accumulate;
        }
    }
}
