package com.zennobex.function.languagesetting.langswitch;

import app.ime.language.LanguageRow;

/**
 * Callbacks from switch rows. A change reports the row and its new layout set's name.
 */
public interface SubtypeSwitchListener {
    void onSubtypeClicked(LanguageRow row);

    void onSubtypeChanged(LanguageRow row, String layout);
}
