/*
 * Joins an unpacked theme folder with its list entry: files are looked up in the folder on each
 * call, while id, name, mode and switched id come from the entry.
 */
package com.zennobex.keyboardview.theme.download;

import android.graphics.drawable.Drawable;

import com.zennobex.keyboardview.theme.external.ExternalTheme;

import java.io.File;

/**
 * An installed downloaded theme: the folder its zip was unpacked into, files/theme/download_theme/
 * &lt;id&gt;/, which holds the keyboard background, background.png, or an animated one, the Lottie
 * file background.json. Its details are those of the list entry it was downloaded from.
 */
public class LocalThemeInfo {
    private final File directory;
    private final ThemeDownloadInfo info;

    public LocalThemeInfo(File directory, ThemeDownloadInfo info) {
        this.directory = directory;
        this.info = info;
    }

    /** The animated background, null when the theme has none. */
    public ExternalTheme.ExternalThemeImage getDynamicBackground() {
        File json = new File(directory, "background.json");
        // Only existence is checked here; the JSON is not read until the animation is loaded, so a
        // broken file shows up there and not as null.
        return json.exists() ? new ExternalTheme.ExternalThemeImage(json) : null;
    }

    /** The background picture, null when it is missing; one picture serves every backgroundMode. */
    public Drawable getBackgroundDrawable(int backgroundMode) {
        // The picture is decoded anew on every call, so each caller gets its own Drawable;
        // createFromPath yields null when the file is absent or does not decode.
        return Drawable.createFromPath(new File(directory, "background.png").getPath());
    }

    public int getId() {
        return info.getId();
    }

    public String getName() {
        return info.getThemeName();
    }

    public int getMode() {
        return info.getMode();
    }

    public int getSwitchedId() {
        return info.getSwitchedId();
    }

    /** 0: BaseThemeTask reads no cover type. */
    public int getCoverType() {
        return 0;
    }

    public ThemeDownloadInfo getDownloadInfo() {
        return info;
    }
}
