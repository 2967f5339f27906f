package com.zennobex.keyboardview.theme.download;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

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
        return json.exists() ? new ExternalTheme.ExternalThemeImage(json) : null;
    }

    /** The background picture, null when it is missing; one picture serves every backgroundMode. */
    public Drawable getBackgroundDrawable(int backgroundMode) {
        return Drawable.createFromPath(new File(directory, "background.png").getPath());
    }

    /** 0: only the plain cover, 1: no plain cover, 2: both covers. */
    static int coverType(ThemeDownloadInfo info) {
        return TextUtils.isEmpty(info.getThemeCoverWithBorder()) || TextUtils.isEmpty(info.getThemeCover())
                ? (TextUtils.isEmpty(info.getThemeCoverWithBorder()) && !TextUtils.isEmpty(info.getThemeCover()) ? 0
                        : 1) : 2;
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

    public int getCoverType() {
        return coverType(info);
    }

    public ThemeDownloadInfo getDownloadInfo() {
        return info;
    }
}
