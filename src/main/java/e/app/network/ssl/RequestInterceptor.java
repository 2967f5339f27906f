/*
 * Adds identifying headers to each outgoing request before passing it down the chain.
 */
package e.app.network.ssl;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the app and the user's language on every request.
 */
public class RequestInterceptor implements Interceptor {

    private final String userAgent;

    public RequestInterceptor(Context context) {
        String version = "";
        try {
            // If the package cannot be found, the version stays empty and the agent ends in a bare
            // slash.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        userAgent = context.getPackageName() + "/" + version;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any value the request already had; the locale is read per request, so a
        // language change applies without a new interceptor.
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build();
        return chain.proceed(request);
    }
}
