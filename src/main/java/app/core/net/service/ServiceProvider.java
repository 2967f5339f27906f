/*
 * Process-wide holder, created by init and read through getInstance, that lazily builds shared
 * services from the application context. getDatabase caches one Room database per class.
 * getRetrofit builds the main API client once, with its base URL passed through url so the server
 * property can redirect it. Both lazy getters are synchronized on the instance, so concurrent
 * first calls build one object. getRetrofit(int) hands off to another request manager and shares
 * no state with the rest.
 */
package app.core.net.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.google.gson.GsonBuilder;
import com.zennobex.common.api.LiveDataCallAdapterFactory;
import com.zennobex.function.gifsending.dataclass.RequestManagerInternal;

import e.app.network.ssl.RequestInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the application context, one Room database per database class and the Retrofit of the
 * main API.
 */
public final class ServiceProvider {

    /**
     * The one setting that points every server the app calls at another host: a system property
     * holding scheme://host[:port], e.g. -Dkeyboard.server=http://127.0.0.1:8080. Unset, the code's
     * own URLs stand.
     */
    public static final String SERVER_PROPERTY = "keyboard.server";

    private static final String BASE_URL = "https://api.example/";

    /**
     * Delivers Retrofit callbacks on the main thread, as Retrofit does on Android.
     */
    public static final Executor MAIN_THREAD = new Executor() {
        // The Handler is bound to the main Looper once, so posted commands run on the main thread
        // whichever thread calls execute.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private static ServiceProvider instance;

    private final Context context;
    private final Map<Class<?>, RoomDatabase> databases = new HashMap<>();
    private Retrofit retrofit;

    private ServiceProvider(Context context) {
        this.context = context;
    }

    /**
     * Keeps the provider of the same application; another application gets a new one.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // This is a reference comparison: a repeated init with the same application keeps the
        // cached databases and Retrofit, and any other context drops them along with the old
        // instance.
        if (instance == null || instance.context != appContext) {
            instance = new ServiceProvider(appContext);
        }
    }

    public static ServiceProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ServiceProvider.init has not been called");
        }
        return instance;
    }

    /**
     * Returns productionUrl with its scheme, host and port replaced by the setting, path kept.
     */
    public static String url(String productionUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return productionUrl;
        }
        HttpUrl target = HttpUrl.get(server);
        // target.port() falls back to the scheme's default, so a setting without a port uses 80 or
        // 443.
        return HttpUrl.get(productionUrl).newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends RoomDatabase> T getDatabase(Class<T> cls) {
        // Keyed by class, so every call for one database class returns the same instance. The
        // database file is named after the class's simple name.
        RoomDatabase database = databases.get(cls);
        if (database == null) {
            // DAO callers such as the theme store also run on the main thread.
            database = Room.databaseBuilder(context, cls, cls.getSimpleName())
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
            databases.put(cls, database);
        }
        // The cast holds because each entry was built from the same class that is its key.
        return (T) database;
    }

    public synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor(context))
                    .build();
            // Lenient Gson accepts JSON that strict parsing rejects. Retrofit tries the call
            // adapters in the order they are added, LiveData first and then RxJava2.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url(BASE_URL))
                    .client(client)
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                    .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public Retrofit getRetrofit(int type) {
        // The request manager is initialised on every call, and no Retrofit cached in this class
        // is used here.
        RequestManagerInternal.init(context);
        return RequestManagerInternal.getInstance().obtainRetrofit(type);
    }
}
