/*
 * Base description of an outside theme: name, color mode and preview, plus hooks for a picture
 * background, an animated Lottie background and a LED key effect. All three hooks default to none,
 * so a subclass overrides only what it supplies. ExternalThemeImage and Animation carry an
 * animated background from its JSON file to a Lottie composition that is loaded off the main
 * thread.
 */
package com.zennobex.keyboardview.theme.external;

import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.zennobex.function.keyboardrender.ui.effect.ShaderEffect;

import java.io.File;
import java.io.FileInputStream;

/**
 * A theme that comes from outside the theme list, such as one the user made; ExternalThemeManager
 * gives it a theme id that stays the same for its externalId. colorMode: 0
 * light, 1 dark.
 */
public class ExternalTheme {
    private final String externalId;
    private final String themeName;
    private final int colorMode;
    private final int iconResId;

    public ExternalTheme(String externalId, String themeName, int colorMode, int iconResId) {
        this.externalId = externalId;
        this.themeName = themeName;
        this.colorMode = colorMode;
        this.iconResId = iconResId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getColorMode() {
        return colorMode;
    }

    /** The preview picture, a Drawable or a drawable resource id, with or without key borders. */
    public Object getIcon(boolean border) {
        // The border flag is ignored here: the same resource id is returned either way.
        return iconResId;
    }

    /** An animated keyboard background, or null for none. */
    public ExternalThemeImage getDynamicBackground() {
        return null;
    }

    /** The keyboard's background picture, or null to keep the theme style's background. */
    public Drawable getBackgroundDrawable() {
        return null;
    }

    /** The LED effect (ShaderEffect.create) the keys are drawn with, or null for plain keys. */
    public ShaderEffect createLedEffect() {
        return null;
    }

    /** An animated (Lottie) background: a Lottie JSON file. */
    public static class ExternalThemeImage {
        /**
         * Built once per image, so every getAnimation call returns the same Animation.
         */
        private final Animation animation;

        public ExternalThemeImage(File json) {
            animation = new Animation(json);
        }

        public Animation getAnimation() {
            return animation;
        }

        /** The keyboard's size; the animation is drawn over the whole view, so it needs no size of its own. */
        public void setSize(int width, int height) {
        }
    }

    public static class Animation {
        private final File json;

        Animation(File json) {
            this.json = json;
        }

        /** Reads the composition on Lottie's worker; listeners hear of it on the main thread. */
        public LottieTask<LottieComposition> loadComposition() {
            // The file is opened inside the task, so a missing or unreadable file ends the task in
            // failure instead of throwing from this call; the file's path is passed to Lottie as
            // the cache key.
            return new LottieTask<>(() -> LottieCompositionFactory.fromJsonInputStreamSync(
                    new FileInputStream(json), json.getPath()));
        }
    }
}
