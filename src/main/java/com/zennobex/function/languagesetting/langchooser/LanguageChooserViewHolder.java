/*
 * Binds one add-language row from its LanguageRow through data binding. The binding is made once
 * per holder in the constructor and reused on every bind.
 */
package com.zennobex.function.languagesetting.langchooser;

import android.view.View;

import androidx.databinding.DataBindingUtil;

import app.ime.language.LanguageRow;
import app.language.list.BaseLanguageViewHolder;

import com.android.inputmethod.latin.binding.LocaleItemBindingImpl;

/**
 * Row of a language that can be added: its name and its layout set. A tap adds it.
 */
public class LanguageChooserViewHolder extends BaseLanguageViewHolder<LanguageRow> {
    private final LocaleItemBindingImpl binding;

    public LanguageChooserViewHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(LanguageRow row, int itemCount) {
        binding.displayName.setText(row.getLanguage().getDisplayName());
        binding.localeOrLayoutName.setText(row.getLanguage().getDescription());
        // One listener serves both the row and its button, so either tap calls onItemSelected. It
        // is rebuilt on each bind so it carries the row now shown, not a row from an earlier use
        // of the holder.
        View.OnClickListener select = v -> itemListener.onItemSelected(row);
        binding.rootLayout.setOnClickListener(select);
        binding.button.setOnClickListener(select);
    }
}
