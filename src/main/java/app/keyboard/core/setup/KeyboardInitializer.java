/*
 * A static entry point whose single effect is clearing KeyboardLayoutSet's static keyboard cache.
 */
package app.keyboard.core.setup;

import android.inputmethodservice.InputMethodService;

import com.zennobex.keyboardview.keyboard.KeyboardLayoutSet;

/**
 * Readies the keyboard for a new keyboard service: keyboards built before are dropped, so the new
 * service builds them with its own resources.
 */
public final class KeyboardInitializer {

    private KeyboardInitializer() {
    }

    public static void init(InputMethodService service) {
        KeyboardLayoutSet.clearCache();
    }
}
