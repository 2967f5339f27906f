/*
 * Shows one added language with its name, its description and a delete icon. The icon removes the
 * row through the item listener, and a tap on the row asks for the language's layout sets.
 */
package app.language.ui;

import android.view.View;

import androidx.databinding.DataBindingUtil;

import app.ime.language.LanguageRow;
import app.language.list.BaseLanguageViewHolder;

import com.android.inputmethod.latin.binding.SingleLanguageBinding;

public class SingleLanguageViewHolder extends BaseLanguageViewHolder<LanguageRow> {
    public View rootView;
    private SingleLanguageBinding binding;

    public SingleLanguageViewHolder(final View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
        rootView = itemView;
    }

    @Override
    public void bind(final LanguageRow row, int itemCount) {
        binding.name.setText(row.getLanguage().getDisplayName());
        binding.subtitle.setText(row.getLanguage().getDescription());

        // The only row in the list cannot be deleted
        if (itemCount == 1) {
            binding.deleteIcon.setVisibility(View.GONE);
            
        } else {
            binding.deleteIcon.setVisibility(View.VISIBLE);
        }

        // Set again on each bind so the click removes the row this holder currently shows.
        binding.deleteIcon.setOnClickListener(v -> {
            if (itemListener == null) return;
            itemListener.onRowAction(row);
        });

        // Tapping anywhere on the row requests the layout-set dialog for this row's language.
        rootView.setOnClickListener(v -> itemListener.onLayoutSetRequested(row.getLanguage()));
    }
}
