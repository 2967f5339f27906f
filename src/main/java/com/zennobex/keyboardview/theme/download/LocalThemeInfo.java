package com.zennobex.keyboardview.theme.download;

import android.text.TextUtils;

import java.io.File;

/**
 * An installed downloaded theme: the folder its zip was unpacked into, files/theme/download_theme/
 * &lt;id&gt;/, which holds the keyboard background, background.png. Its details are those of the
 * list entry it was downloaded from.
 */
public class LocalThemeInfo {
    private final ThemeDownloadInfo info;

    public LocalThemeInfo(File directory, ThemeDownloadInfo info) {
        this.info = info;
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
