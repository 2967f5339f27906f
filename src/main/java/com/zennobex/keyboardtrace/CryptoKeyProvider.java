/*
 * Hands out the two trace keys kept in the trace preferences. The local key is generated on its
 * first request and stored; the server key is stored by fetchAesKey. getInstance and getKeyHolder
 * return the same singleton, and getAetherKey returns the local key. TraceManager.flush decrypts
 * stored rows with the local key and encrypts the packages with the server key.
 */
package com.zennobex.keyboardtrace;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.common.api.ResultData;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadApi;

import app.util.AppLog;
import base.common.core.util.RequestUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * The trace's keys. What stays on the device (events, state snapshots) is encrypted with a random
 * local key made once per install; packages for the trace server with the AES key that server
 * hands out (fetchAesKey).
 */
public final class CryptoKeyProvider {

    private static final String KEY_LOCAL = "trace_local_key";
    private static final String KEY_AES = "trace_aes_key";

    private static final CryptoKeyProvider INSTANCE = new CryptoKeyProvider();

    private CryptoKeyProvider() {
    }

    public static CryptoKeyProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The holder of the local key.
     */
    public static CryptoKeyProvider getKeyHolder() {
        return INSTANCE;
    }

    /**
     * The local key, made and kept the first time it is asked for.
     */
    public synchronized String getKey() {
        // Synchronized so two first calls cannot each make a key. apply updates memory at once, so
        // the second caller reads the key the first stored.
        SharedPreferences prefs = TraceManager.prefs();
        String key = prefs.getString(KEY_LOCAL, null);
        if (key == null) {
            // 32 random bytes, Base64 without line breaks: 44 characters.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY_LOCAL, key).apply();
        }
        return key;
    }

    /**
     * State snapshots stay on the device like the events, under the local key.
     */
    public String getAetherKey() {
        return getKey();
    }

    /**
     * The trace server's key, or null until fetchAesKey has had it.
     */
    public String getAesKey() {
        // Null until fetchAesKey stores one; nothing here ever clears it.
        return TraceManager.prefs().getString(KEY_AES, null);
    }

    /**
     * Asks the trace server for its key and keeps it; a failure keeps what was there. Blocks: call
     * it off the main thread.
     */
    public void fetchAesKey() {
        try {
            // execute runs the request on the calling thread. For an unsuccessful HTTP status,
            // Retrofit's body() is null, which gives a null key below.
            ResultData<Map<String, String>> result = ApiServiceManager.getInstance().getRetrofit()
                    .create(TraceUploadApi.class)
                    .fetchAesKey(RequestUtils.buildRequestBody(PerformanceTracer.getContext()))
                    .execute().body();
            // A missing body, missing data, or missing or empty "aes_key" stores nothing, so an
            // earlier key stays.
            String key = result == null || result.data == null ? null : result.data.get("aes_key");
            AppLog.log("xthtrace", "CryptoKeyProvider.fetchAesKey() key received: " + !TextUtils.isEmpty(key));
            if (!TextUtils.isEmpty(key)) {
                TraceManager.prefs().edit().putString(KEY_AES, key).apply();
            }
        } catch (IOException e) {
            // Only I/O failures are caught; other exceptions reach the caller.
            AppLog.log("xthtrace", "CryptoKeyProvider.fetchAesKey() " + e);
        }
    }
}
