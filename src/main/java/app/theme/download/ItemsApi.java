/*
 * Declares a Retrofit GET call that loads theme items into DownloadThemeItems, plus a static flag
 * whose initializer touches the Holder singleton.
 */
package app.theme.download;

import app.theme.download2.DownloadThemeItems;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ItemsApi {
    @GET("items?api_key=YOUR_API_KEY")
    Call<DownloadThemeItems> fetchItems();

    // Forces Holder to be initialized when the interface is loaded.
    boolean initialized = initialize();
    static boolean initialize() {
        Holder _instance = Holder.INSTANCE;
        return true;
    }

    final class Holder {
        static final Holder INSTANCE = new Holder();
        private Holder() {}
    }
}
