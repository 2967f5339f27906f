/*
 * Shows one language inside a group row by its display name only. It sets no listeners, so the row
 * neither removes languages nor opens a layout-set choice.
 */
package app.language.ui;

import android.view.View;

import androidx.databinding.DataBindingUtil;

import app.ime.language.LanguageRow;
import app.language.list.BaseLanguageViewHolder;

import com.android.inputmethod.latin.binding.ChildLanguageBinding;

public class ChildLanguageViewHolder extends BaseLanguageViewHolder<LanguageRow> {
    private ChildLanguageBinding binding;

    public ChildLanguageViewHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(LanguageRow row, int itemCount) {
        binding.name.setText(row.getLanguage().getDisplayName());
    }
}
