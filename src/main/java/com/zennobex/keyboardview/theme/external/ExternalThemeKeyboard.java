package com.zennobex.keyboardview.theme.external;

import com.zennobex.keyboardview.theme.BaseThemeTask;

import io.megaapp.keyboard.ledrgb.pro.R;

public class ExternalThemeKeyboard extends BaseThemeTask {
    private final ExternalTheme host;

    public ExternalThemeKeyboard(int id, ExternalTheme theme) {
        // Name and color mode come from the wrapped ExternalTheme. The numeric arguments are the same
        // for every external theme.
        super(3,
                id, theme.getThemeName(),
                R.style.KeyboardTheme_External,
                21,
                theme.getColorMode()
        );
        this.host = theme;
    }

    /**
     * Returns the same ExternalTheme passed to the constructor.
     */
    public ExternalTheme getHost() {
        return host;
    }
}
