/*
 * Shows a layout-set group as one row: its name, a remove button, and a nested list of the group's
 * languages drawn by a fresh LanguageAdapter. Removal and layout-set requests go to the shared
 * item listener; the nested adapter has no listener.
 */
package app.language.ui;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ime.language.Language;
import app.ime.language.LanguageRow;
import app.language.list.BaseLanguageViewHolder;
import app.language.list.LanguageAdapter;

import com.android.inputmethod.latin.binding.MultiLanguageBinding;

import java.util.List;

public class MultiLanguageViewHolder extends BaseLanguageViewHolder<LanguageRow>{
    private LanguageAdapter childAdapter;
    public View rootView;
    private MultiLanguageBinding binding;

    public MultiLanguageViewHolder(final View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
        rootView = itemView;
    }

    @Override
    public void bind(final LanguageRow row, int itemCount) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(),
                LinearLayoutManager.VERTICAL, false);

        binding.childList.setLayoutManager(layoutManager);

        binding.name.setText(row.getLanguageGroup().getDisplayName());

        // The last remaining row cannot be removed
        if (itemCount <= 1) {
            binding.removeButton.setVisibility(View.GONE);

        } else {
            binding.removeButton.setVisibility(View.VISIBLE);
        }

        // A new child adapter is made on every bind, so a recycled holder never shows the previous
        // group's languages.
        childAdapter = new LanguageAdapter();
        binding.childList.setAdapter(childAdapter);
        childAdapter.setItems(row.getLanguageGroup().getRows());

        binding.removeButton.setOnClickListener(v -> {
            if (itemListener == null) return;
            itemListener.onRowAction(row);
        });

        // Touches on the nested list are passed to the row's root view and its result is returned,
        // so taps there still act as row clicks.
        binding.childList.setOnTouchListener((v, event) -> {
           return rootView.onTouchEvent(event);
        });

        rootView.setOnClickListener(v -> {
            if (itemListener == null) return;

            // The group's first language stands for the whole group when asking for layout sets;
            // an empty group does nothing.
            List<Language> locales = row.getLanguageGroup().getLanguages();
            if (locales.size() > 0) {
                itemListener.onLayoutSetRequested(locales.get(0));
            }
        });
    }
}
