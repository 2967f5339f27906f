package com.zennobex.keyboardview.theme.external;

/**
 * A theme that comes from outside the theme list, such as one the user made; ExternalThemeManager
 * gives it a theme id that stays the same for its externalId. themeSource is its color mode: 0
 * light, 1 dark.
 */
public class ExternalTheme {
    private final String externalId;
    private final String themeName;
    private final int themeSource;
    private final int iconResId;

    public ExternalTheme(String externalId, String themeName, int themeSource, int iconResId) {
        this.externalId = externalId;
        this.themeName = themeName;
        this.themeSource = themeSource;
        this.iconResId = iconResId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getThemeSource() {
        return themeSource;
    }

    /** The preview picture, a Drawable or a drawable resource id, with or without key borders. */
    public Object getIcon(boolean border) {
        return iconResId;
    }
}
