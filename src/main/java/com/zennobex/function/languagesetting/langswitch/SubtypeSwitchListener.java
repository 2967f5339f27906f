package com.zennobex.function.languagesetting.langswitch;

import app.ime.language.LanguageRow;

/**
 * Callbacks from switch rows. A change reports the old row and the new language as a string.
 */
public interface SubtypeSwitchListener {
    void onSubtypeClicked(LanguageRow language);

    void onSubtypeChanged(LanguageRow oldLanguage, String newLanguage);
}
