package app.gif.picker;

import com.google.gson.reflect.TypeToken;

import com.zennobex.function.gifsending.dataclass.GifItem;

import java.util.List;

/**
 * TypeToken para leer con Gson la lista de gifs recientes.
 */
public final class GifListTypeToken extends TypeToken<List<? extends GifItem>> {
    /**
     * Subclassing captures List<? extends GifItem> so Gson can read the element type at runtime.
     */
    GifListTypeToken() {
    }
}
