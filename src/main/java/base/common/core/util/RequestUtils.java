/*
 * Builds the JSON request body that identifies the calling app, device, default locale, platform
 * level and time of the call.
 */
package base.common.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The body of the requests to the trace server: which app, device, locale and Android version asks.
 */
public final class RequestUtils {

    private RequestUtils() {
    }

    @SuppressLint("HardwareIds")
    public static String buildRequestBody(Context context) {
        // LinkedHashMap keeps the keys in insertion order in the JSON output.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("package_name", context.getPackageName());
        body.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        body.put("locale", Locale.getDefault().toString());
        body.put("sdk_int", Build.VERSION.SDK_INT);
        // Milliseconds since the epoch, so each body built differs from the last.
        body.put("ts", System.currentTimeMillis());
        return new Gson().toJson(body);
    }
}
