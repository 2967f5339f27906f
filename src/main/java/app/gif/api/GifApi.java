/*
 * Declares the Retrofit calls for GIF search and trending categories. Each method returns an
 * unexecuted Call, which the caller either runs synchronously or enqueues. The arguments are added
 * as query parameters after the fixed ones in the path.
 */
package app.gif.api;

import com.zennobex.function.gifsending.search.GifSearchResult;
import com.zennobex.function.gifsending.send.gif.GifCategoryItems;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API para obtención de gifs en redes vía HTTP
 * RetroFit
 */
public interface GifApi {

    /**
     * The three arguments become the q, limit and pos query parameters.
     */
    @GET("search?key=YOUR_API_KEY&media_filter=basic")
    Call<GifSearchResult> searchGifs(@Query("q") String tag, @Query("limit") int limit,
                                     @Query("pos") int offset);

    @GET("search?key=YOUR_API_KEY&media_filter=basic")
    Call<GifSearchResult> searchGifsInLocale(@Query("locale") String locale,
                                             @Query("q") String tag,
                                             @Query("limit") int limit,
                                             @Query("pos") int offset);

    @GET("categories?key=YOUR_API_KEY&type=trending")
    Call<GifCategoryItems> fetchCategories(@Query("locale") String locale);

    public final static class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }

    /**
     * Interface fields are implicitly public static final, so this runs once, when GifApi itself
     * is initialized.
     */
    boolean beginFlag = initBeginFlag();

    // Carga la clase Holder al inicializar la interfaz.
    static boolean initBeginFlag() {
        Holder h = Holder.INSTANCE;
        return true;
    }
}
