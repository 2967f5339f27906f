/*
 * Shared access point for GIF network requests, built once when the class loads, using the
 * Retrofit instance from RequestManagerInternal. Search runs synchronously and returns the raw
 * Retrofit response, so it has to run off the main thread. Category loading is enqueued instead,
 * and its result is reported to a CategoriesListener through CategoriesCallback. Both requests use
 * the first of the LanguageManager's current locales.
 */
package app.gif.picker;

import com.android.inputmethod.LEDKeyboardApplication;
import com.zennobex.function.gifsending.dataclass.RequestManagerInternal;
import com.zennobex.function.gifsending.search.GifSearchResult;
import com.zennobex.function.gifsending.send.gif.GifCategoryItems;

import app.gif.api.GifApi;

import app.ime.language.LanguageManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Repositorio para la función de gif con la biblioteca Retrofit, Realiza la función Singleton.
 */
public final class GifRepository {

    public static final Companion Companion = new GifRepository.Companion(null);
    /**
     * Created during class initialization, after Companion, so the constructor runs the first time
     * GifRepository is used and reads the application instance at that moment.
     */
    private static final GifRepository INSTANCE = new GifRepository();
    private final Retrofit retrofit;

    public GifRepository() {
        RequestManagerInternal.init(LEDKeyboardApplication.getInstance());
        Retrofit retrofit = RequestManagerInternal.getInstance().obtainRetrofit();
        // A null Retrofit makes construction fail with a NullPointerException, and because this
        // happens during static initialization the class cannot be used afterwards.
        if (retrofit != null) {
            this.retrofit = retrofit;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    public static final GifRepository instance() {
        return INSTANCE;
    }

    public final Response<GifSearchResult> fetchSearchResults(String tag, int limit, int offset) {
        try {
            Intrinsics.checkParameterIsNotNull(tag, "tag");
            LanguageManager instance = LanguageManager.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "VertexInputMethodManager.getInstance()");
            // Only the first locale is used; with none, the default locale.
            String locale = firstLocale(instance);
            // execute() blocks until the response arrives and throws IOException on a network
            // failure, which the catch below rethrows unchanged.
            Response<GifSearchResult> response = retrofit.create(GifApi.class).searchGifsInLocale(locale, tag, limit, offset).execute();
            Intrinsics.checkExpressionValueIsNotNull(response, "retrofit.create(GifSendi\u2026 limit, offset).execute()");
            return response;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void fetchCategories(CategoriesListener categoriesListener) {
        Intrinsics.checkParameterIsNotNull(categoriesListener, "listener");
        LanguageManager instance = LanguageManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "VertexInputMethodManager.getInstance()");
        String locale = firstLocale(instance);

        GifApi gifApi = retrofit.create(GifApi.class);
        Intrinsics.checkExpressionValueIsNotNull(locale, "locale");
        gifApi.fetchCategories(locale).enqueue(new CategoriesCallback(categoriesListener));
    }

    private static String firstLocale(LanguageManager languages) {
        java.util.List<String> locales = languages.getCurrentLocales();
        // For example, locales ["es", "en"] give "es", and an empty list gives
        // LanguageManager.defaultLocale.
        return locales.isEmpty() ? LanguageManager.defaultLocale : locales.get(0);
    }

    // Relanza la excepción sin tener que declararla.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception such as IOException leave fetchSearchResults
        // without a throws clause; the declared RuntimeException is never actually returned.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final GifRepository getInstance() {
            return GifRepository.instance();
        }
    }

    public interface CategoriesListener {

        void onEmpty();

        void onLoaded(GifCategoryItems gifCategoryItems);
    }
}
