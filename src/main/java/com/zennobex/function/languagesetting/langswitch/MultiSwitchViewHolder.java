/*
 * Reuses the single-language row and fills it from the row's language group instead of a single
 * language.
 */
package com.zennobex.function.languagesetting.langswitch;

import android.text.TextUtils;
import android.view.View;

import app.ime.language.Language;
import app.ime.language.LanguageGroup;
import app.ime.language.LanguageManager;
import app.ime.language.LanguageRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of languages typed together in the switch list: its layout set, its languages and a
 * check when it holds the current language. A tap switches to the group.
 */
public class MultiSwitchViewHolder extends SingleSwitchViewHolder {

    public MultiSwitchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(LanguageRow row, int itemCount) {
        LanguageGroup group = row.getLanguageGroup();
        List<Language> languages = group.getLanguages();
        List<String> names = new ArrayList<>();
        for (Language language : languages) {
            names.add(language.getDisplayName());
        }
        // The subtitle is the group's language names joined by commas, for example "English,
        // Español". The check shows when any language in the group is the current one.
        bindRow(row, group.getDisplayName(), TextUtils.join(", ", names),
                languages.contains(LanguageManager.getInstance().getCurrentLanguage()));
    }
}
