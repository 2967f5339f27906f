package app.gif.picker;

import android.view.View;

import com.zennobex.function.gifsending.dataclass.GifItem;

/**
 * Listener para la elección de un gif.
 */
public interface GifClickListener {

    /**
     * Se llama al elegir un gif.
     *
     * @param view La Vista.
     * @param gifItem La Información del gif.
     */
    void onGifSelected(View view, GifItem gifItem);
}
