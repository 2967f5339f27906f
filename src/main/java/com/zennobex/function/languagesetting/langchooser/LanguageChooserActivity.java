/*
 * Lists the languages that can be added and adds one on tap. The view model supplies the rows as
 * live data, every edit of the search box becomes its query, and refresh fills it once at start.
 * The other callbacks of the row listener are left empty on this screen.
 */
package com.zennobex.function.languagesetting.langchooser;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.DictionaryManager;
import app.ime.language.Language;
import app.ime.language.LanguageManager;
import app.ime.language.LanguageRow;
import app.language.list.LanguageAdapter;
import app.language.list.LanguageItemListener;
import app.language.list.LanguageViewModel;

import com.zennobex.ui.BaseToolbarActivity;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The add-language screen: the catalog languages not added yet, filtered by the search text.
 * Picking one adds it, asks for the dictionaries of the languages now added and closes.
 */
public class LanguageChooserActivity extends BaseToolbarActivity implements LanguageItemListener {
    private LanguageViewModel viewModel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_language_chooser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageAdapter adapter = new LanguageAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Scoped to this activity through ViewModelProvider, so the same view model and its query
        // survive a configuration change.
        viewModel = new ViewModelProvider(this).get(LanguageViewModel.class);
        // Observed with the activity as owner, so updates stop when it is destroyed, and each new
        // list replaces the adapter's items.
        viewModel.getAvailableRows().observe(this, adapter::setItems);
        EditText search = findViewById(R.id.search_edit);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text on every edit, not only the changed part.
                viewModel.setSearchQuery(s.toString());
            }
        });
        // Called after the observer is attached, so the first rows reach the adapter through that
        // same observer.
        viewModel.refresh();
    }

    @Override
    public void onItemSelected(LanguageRow row) {
        viewModel.addLanguage(row.getLanguage());
        // Clears any dictionary stored for the new language's locale. Because addLanguage ran
        // first, getLanguageString on the next line already includes the new language when the
        // download is requested.
        DictionaryManager.getInstance().removeDictionary(row.getLanguage().getLocale());
        DictionaryManager.getInstance().downloadDictionary(LanguageManager.getInstance().getLanguageString());
        finish();
    }

    @Override
    public void onRowAction(LanguageRow row) {
    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onLayoutSetRequested(Language language) {
    }
}
