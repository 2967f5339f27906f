/*
 * Describes one keyboard theme: its kind, id, name, style resource, light or dark mode and the id
 * of its counterpart in the other mode. Identity is only type and id, so two objects with
 * different names or styles are still equal. The position is written by KeyboardThemeManager after
 * it builds its list and stays 0 until then.
 */
package com.zennobex.keyboardview.theme;

/**
 * One keyboard theme. type: 0 built-in, 1 custom, 2 downloaded, 3 external. colorMode: 0 light,
 * 1 dark. switchedId is the id of the same theme in the other color mode, -777 when there is none.
 * Two themes are the same theme when type and id match.
 */
public class BaseThemeTask {
    private final int themeType;
    private final int id;
    private final String themeName;
    private final int styleResId;
    private final int colorMode;
    private final int switchedId;
    /**
     * The only mutable field; it is not part of equals or hashCode, so a change to it does not
     * affect lookups by equality.
     */
    private int position;

    /**
     * minApi (always 21) and coverType are taken for the callers' signature; nothing reads them.
     */
    public BaseThemeTask(int themeType, int id, String themeName, int styleResId, int minApi,
            int colorMode, int switchedId, int coverType) {
        this.themeType = themeType;
        this.id = id;
        this.themeName = themeName;
        this.styleResId = styleResId;
        this.colorMode = colorMode;
        this.switchedId = switchedId;
    }

    public BaseThemeTask(int themeType, int id, String themeName, int styleResId, int minApi, int colorMode) {
        // Themes without a counterpart in the other colour mode use this form, which sets
        // switchedId to -777 and coverType to 0.
        this(themeType, id, themeName, styleResId, minApi, colorMode, -777, 0);
    }

    public int getThemeType() {
        return themeType;
    }

    public int getId() {
        return id;
    }

    public String getThemeName() {
        return themeName;
    }

    /** The keyboard style (R.style) the keyboard views are themed with. */
    public int getStyleResId() {
        return styleResId;
    }

    public int getColorMode() {
        return colorMode;
    }

    /**
     * The theme's background picture as a resource; -777 when it has none. Theme pictures are files
     * (KeyboardBackgroundLayout draws them), so no theme has one: the style's colour stays.
     */
    public int getBackgroundResId() {
        return -777;
    }

    /** The resource picture the theme falls back to; -777, none (see getBackgroundResId). */
    public int getDefaultBackgroundResId() {
        return -777;
    }

    public int getSwitchedId() {
        return switchedId;
    }

    /** The index of this theme in KeyboardThemeManager.getThemes. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseThemeTask)) {
            return false;
        }
        BaseThemeTask other = (BaseThemeTask) o;
        // Name, style and mode are not compared, so a built-in and a downloaded theme with the
        // same id differ only through their type.
        return themeType == other.themeType && id == other.id;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal themes hash alike: type 2 with id 5
        // gives 67.
        return 31 * themeType + id;
    }
}
