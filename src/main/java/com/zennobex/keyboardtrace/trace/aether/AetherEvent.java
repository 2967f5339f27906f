/*
 * Carries one state snapshot to Gson, which writes its three strings under the names user_id,
 * aether_type and status_map. The class has no getters, so the fields are read through
 * serialization.
 */
package com.zennobex.keyboardtrace.trace.aether;

import com.google.gson.annotations.SerializedName;

/**
 * A state snapshot: who (ANDROID_ID), why (the work's aether_type) and the settings it collected
 * (JSON of the preference keys the upload strategy names).
 */
public class AetherEvent {

    @SerializedName("user_id")
    private final String userId;

    @SerializedName("aether_type")
    private final String aetherType;

    /**
     * statusMap is already a JSON string, so it is nested in the output as a string value, not as
     * an object.
     */
    @SerializedName("status_map")
    private final String statusMap;

    public AetherEvent(String userId, String aetherType, String statusMap) {
        this.userId = userId;
        this.aetherType = aetherType;
        this.statusMap = statusMap;
    }
}
