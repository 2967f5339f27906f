/*
 * Builds one shared OkHttp client and three Retrofit instances, one per base URL, behind a lazily
 * created singleton. Callers must call init with a Context before getInstance, or getInstance
 * throws; the stored application context goes to the request interceptor when the singleton is
 * first built. All three Retrofit objects share the same client, lenient Gson converter, LiveData
 * and RxJava2 call adapters and main-thread callback executor, and differ only in base URL.
 * obtainRetrofit(int) picks one of them by a RetrofitType constant.
 */
package com.zennobex.function.gifsending.dataclass;

import android.content.Context;
import android.util.Log;

import app.core.net.service.ServiceProvider;

import com.zennobex.common.api.LiveDataCallAdapterFactory;

import e.app.network.ssl.CustomSSLSocketFactory;
import e.app.network.ssl.RequestInterceptor;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestManagerInternal {

    private static final String BASE_URL_GET_THEME = "http://themes-api.example/api/keyboard/themes/v1/";
    private static final String BASE_URL_DEFAULT = "https://api.tenor.com/v1/";
    private static final String BASE_URL_GET_SOUND = "https://my-json-server.typicode.com/demo-user/demo/";
    private static final String TAG = "RequestManager";

    /**
     * Set by init and read by getInstance; only the first construction of the singleton uses it.
     */
    private static Context staticContext;
    /**
     * Created on the first getInstance call; a later init with a different context does not
     * rebuild it.
     */
    private static RequestManagerInternal instance;
    private Retrofit retrofit;
    private Retrofit themeRetrofit;
    private Retrofit soundRetrofit;

    private RequestManagerInternal(Context context) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Connect, write and read timeouts are each 60000 ms, that is 60 seconds.
        httpClient.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(60000L, TimeUnit.MILLISECONDS);

        httpClient.addInterceptor(new RequestInterceptor(context));

        // If building the custom socket factory throws, the exception is only logged and the
        // client keeps OkHttp's default TLS setup; the same happens when getTrustManager returns
        // null.
        try {
            CustomSSLSocketFactory customSSLSocketFactory = new CustomSSLSocketFactory();
            X509TrustManager trustManager = customSSLSocketFactory.getTrustManager();
            if (trustManager != null) {
                httpClient.sslSocketFactory(customSSLSocketFactory, customSSLSocketFactory.getTrustManager());
            }

        } catch (Exception exception) {
            Log.e(TAG, "CustomSSLSocketFactory Exception:" + exception.toString());
        }

        // This one client is passed to all three Retrofit builders below, so they share its
        // connection pool, interceptor and timeouts.
        final OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServiceProvider.url(BASE_URL_DEFAULT));
        builder.client(client);
        // Callbacks of enqueued calls are delivered through the ServiceProvider.MAIN_THREAD
        // executor instead of OkHttp's worker threads.
        builder.callbackExecutor(ServiceProvider.MAIN_THREAD);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode lets Gson accept JSON that strict parsing would reject.
        gsonBuilder.setLenient();

        GsonConverterFactory factory = GsonConverterFactory.create(gsonBuilder.create());
        builder.addConverterFactory(factory);
        // Retrofit asks call adapter factories in the order they were added, so a LiveData return
        // type is matched before the RxJava2 factory is tried.
        builder.addCallAdapterFactory(new LiveDataCallAdapterFactory());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();


        Retrofit.Builder themeBuilder = new Retrofit.Builder();
        themeBuilder.baseUrl(ServiceProvider.url(BASE_URL_GET_THEME));
        themeBuilder.client(client);
        themeBuilder.callbackExecutor(ServiceProvider.MAIN_THREAD);

        GsonBuilder themeGsonBuilder = new GsonBuilder();
        themeGsonBuilder.setLenient();

        GsonConverterFactory themeFactory = GsonConverterFactory.create(themeGsonBuilder.create());
        themeBuilder.addConverterFactory(themeFactory);
        themeBuilder.addCallAdapterFactory(new LiveDataCallAdapterFactory());
        themeBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        themeRetrofit = themeBuilder.build();


        Retrofit.Builder soundBuilder = new Retrofit.Builder();
        soundBuilder.baseUrl(ServiceProvider.url(BASE_URL_GET_SOUND));
        soundBuilder.client(client);
        soundBuilder.callbackExecutor(ServiceProvider.MAIN_THREAD);


        GsonBuilder soundGsonBuilder = new GsonBuilder();
        soundGsonBuilder.setLenient();

        GsonConverterFactory soundFactory = GsonConverterFactory.create(soundGsonBuilder.create());
        soundBuilder.addConverterFactory(soundFactory);
        soundBuilder.addCallAdapterFactory(new LiveDataCallAdapterFactory());
        soundBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        soundRetrofit = soundBuilder.build();
    }

    /**
     * Both branches store the application context, never the passed Activity or Service, so
     * repeated calls simply replace the stored value.
     */
    public static void init(Context context) {
        if (staticContext == null) {
            staticContext = context.getApplicationContext();
        } else if (staticContext != context.getApplicationContext()) {
            staticContext = context.getApplicationContext();
        }
    }

    public static RequestManagerInternal getInstance() {

        // Precondition: init must have run at least once before this call.
        if (staticContext == null) {
            throw new RuntimeException("You must initialize this manager before getting instance");
        } else {
            if (instance == null) {
                instance = new RequestManagerInternal(staticContext);
            }
        }

        return instance;
    }

    public Retrofit obtainRetrofit() {
        return retrofit;
    }

    /**
     * Any value other than GIF or THEME, including unknown ones such as 7, returns the sound
     * Retrofit.
     */
    public Retrofit obtainRetrofit(int type) {
        if (type == RetrofitType.GIF) {
            return retrofit;
        } else if (RetrofitType.THEME == type) {
            return themeRetrofit;
        } else {
            return soundRetrofit;
        }
    }

    /**
     * Int keys accepted by obtainRetrofit(int).
     */
    public static class RetrofitType {
        public static final int GIF = 0;
        public static final int THEME = 1;
        public static final int SOUND = 2;
    }
}
