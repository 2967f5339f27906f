/*
 * Keeps the group's rows in insertion order and takes every group-wide value from the first row's
 * language. The group therefore needs at least one row before its key or name methods are called,
 * because an empty list throws IndexOutOfBoundsException.
 */
package app.ime.language;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages typed together on one layout set (multi-typing), one row (type 3) each. The first
 * language names the group.
 */
public class LanguageGroup {
    private final List<LanguageRow> rows = new ArrayList<>();

    public void addRow(LanguageRow row) {
        rows.add(row);
    }

    public List<LanguageRow> getRows() {
        // Unlike getLanguages, this returns the live list: adding or removing through it changes
        // the group.
        return rows;
    }

    /** A new list each call: callers may change it without changing the group. */
    public List<Language> getLanguages() {
        List<Language> languages = new ArrayList<>();
        for (LanguageRow row : rows) {
            languages.add(row.getLanguage());
        }
        return languages;
    }

    public void removeLanguage(Language language) {
        for (int i = 0; i < rows.size(); i++) {
            // Matching uses Language.equals, so any Language with the same locale removes the
            // first such row. A language that is absent leaves the group unchanged.
            if (rows.get(i).getLanguage().equals(language)) {
                rows.remove(i);
                return;
            }
        }
    }

    public String getLayoutKey() {
        return rows.get(0).getLanguage().getLayoutKey();
    }

    public String getAltLayoutKey() {
        return rows.get(0).getLanguage().getAltLayoutKey();
    }

    public String getLayoutSetName() {
        return rows.get(0).getLanguage().getLayoutSetName();
    }

    /** The layout set's name, e.g. "QWERTY". */
    public String getDisplayName() {
        return rows.get(0).getLanguage().getDescription();
    }
}
