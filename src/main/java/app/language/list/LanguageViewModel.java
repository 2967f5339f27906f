/*
 * Builds the rows for the added-languages list and the sorted, filtered list of languages that can
 * still be added, rebuilding both from LanguageManager on each change. Mutating calls change
 * LanguageManager first and then run reload, which republishes the rows, the available rows and
 * the grouped flag through LiveData. In grouped (multi-typing) mode, added languages collapse into
 * one row per layout-set group. Otherwise each language gets its own row.
 */
package app.language.list;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ime.language.Language;
import app.ime.language.LanguageGroup;
import app.ime.language.LanguageManager;
import app.ime.language.LanguageRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageViewModel extends ViewModel {
    private String searchQuery;
    private List<Language> installed = new ArrayList<>();
    private Map<String, LanguageGroup> groups = new HashMap<>();
    private List<Language> available = new ArrayList<>();
    /**
     * The same list object is published each time and ends up held by the adapter, so adapter
     * drags reorder it directly.
     */
    private List<LanguageRow> rows = new ArrayList<>();
    private List<LanguageRow> availableRows = new ArrayList<>();
    private boolean grouped;
    private MutableLiveData<List<LanguageRow>> rowsData = new MutableLiveData<>();
    private MutableLiveData<List<LanguageRow>> availableRowsData = new MutableLiveData<>();
    private MutableLiveData<Boolean> groupedData = new MutableLiveData<>();

    /**
     * Publishes with setValue, so this method and every caller must run on the main thread.
     */
    private void reload() {
        installed = LanguageManager.getInstance().getLanguages();
        available = LanguageManager.getInstance().getAvailableLanguages();
        groups = LanguageManager.getInstance().getGroups();

        grouped = LanguageManager.getInstance().isMultiTyping();

        // Cleared in place rather than replaced, keeping the object the adapter already holds.
        rows.clear();
        if (grouped) {
            // One row per group, in the order of the added languages
            List<String> included = new ArrayList<>();

            for (Language lang : installed) {
                // Languages that share a layout set produce one group row, and later ones are
                // skipped. A language whose layout set matches no group gets no row.
                if (included.contains(lang.getLayoutSetName())) continue;

                for (LanguageGroup group : groups.values()) {
                    if (lang.getLayoutSetName().equals(group.getLayoutSetName())) {
                        included.add(lang.getLayoutSetName());

                        LanguageRow row = new LanguageRow(1);
                        row.setLanguageGroup(group);
                        rows.add(row);
                    }
                }
            }
        } else {
            for (Language lang : installed) {
                // Type code 0 maps to the adapter's single-language holder.
                LanguageRow row = new LanguageRow(0);
                row.setLanguage(lang);
                rows.add(row);
            }
        }

        rowsData.setValue(rows);

        availableRows.clear();
        for (Language lang : available) {
            // A null or empty query keeps every language. Otherwise the match is a
            // case-insensitive substring of the display name, so "eng" keeps "English". Survivors
            // are then sorted by display name, ignoring case.
            if (!TextUtils.isEmpty(searchQuery) && !lang.getDisplayName().toLowerCase().contains(searchQuery.toLowerCase())) {
                continue;
            }

            LanguageRow row = new LanguageRow(2);
            row.setLanguage(lang);

            availableRows.add(row);
        }

        Collections.sort(availableRows, (r1, r2) -> r1.getLanguage().getDisplayName()
                .compareToIgnoreCase(r2.getLanguage().getDisplayName()));

        availableRowsData.setValue(availableRows);

        groupedData.setValue(grouped);
    }

    /**
     * No reload here, because the adapter has already moved the row. In grouped mode the whole row
     * list is handed over, since it already reflects the drag; otherwise only the two positions
     * are passed.
     */
    public void moveItem(int fromPos, int toPos) {
        if (grouped) {
            LanguageManager.getInstance().setLanguageGroups(rows);

        } else {
            LanguageManager.getInstance().moveLanguage(fromPos, toPos);
        }
    }

    public void addLanguage(Language lang) {
        LanguageManager.getInstance().setLanguageByLocale(lang.getLocale());
        reload();
    }

    public void removeRow(LanguageRow row) {
        // Group rows remove every language in the group at once.
        if (row.getType() == 1) {
            LanguageManager.getInstance().removeLanguages(row.getLanguageGroup().getLanguages());

        } else {
            LanguageManager.getInstance().removeLanguage(row.getLanguage());
        }

        reload();
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
        reload();
    }

    public void removeLanguage(Language language) {
        LanguageManager.getInstance().removeLanguage(language);
        reload();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public LiveData<List<LanguageRow>> getRows() {
        return rowsData;
    }

    public LiveData<List<LanguageRow>> getAvailableRows() {
        return availableRowsData;
    }

    public MutableLiveData<Boolean> getGrouped() {
        return groupedData;
    }

    public void refresh() {
        reload();
    }

    /**
     * Flips multi-typing; reload then publishes the new grouped flag and the matching row shape.
     */
    public void resetLanguages() {
        LanguageManager.toggleMultiTyping();
        reload();
    }
}
