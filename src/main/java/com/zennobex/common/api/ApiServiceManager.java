/*
 * Eagerly created, process-wide singleton that holds no state of its own. init passes the Context
 * to ServiceProvider.init, and every other method delegates to ServiceProvider.getInstance().
 */
package com.zennobex.common.api;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.core.net.service.ServiceProvider;
import retrofit2.Retrofit;

public class ApiServiceManager {

    private static ApiServiceManager instance;

    static {
        instance = new ApiServiceManager();
    }

    private ApiServiceManager() {

    }

    public static void init(Context context) {
        ServiceProvider.init(context);
    }

    public static ApiServiceManager getInstance() {
        return instance;
    }

    /**
     * Returns the database for the given RoomDatabase subclass, such as DictionaryDb.class, as
     * ServiceProvider supplies it.
     */
    public <T extends RoomDatabase> T create(Class<T> cls) {
        return ServiceProvider.getInstance().getDatabase(cls);
    }

    public Retrofit getRetrofit() {
        return ServiceProvider.getInstance().getRetrofit();
    }

    /**
     * The type is handed unchanged to ServiceProvider to pick which Retrofit instance is returned.
     */
    public Retrofit getRetrofitByType(int type) {
        return ServiceProvider.getInstance().getRetrofit(type);
    }

}
