/*
 * A mutable holder for one list entry. The type is fixed at construction, while the language and
 * the group start null and are filled in by setters, so readers must expect null for whichever was
 * never set.
 */
package app.ime.language;

/**
 * One row of a language list: a language, or a multi-typing group. Types: 0 an added language,
 * 1 a group, 2 a language to add, 3 a language inside a group.
 */
public class LanguageRow {
    private final int type;
    private Language language;
    private LanguageGroup languageGroup;

    public LanguageRow(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public LanguageGroup getLanguageGroup() {
        return languageGroup;
    }

    public void setLanguageGroup(LanguageGroup languageGroup) {
        this.languageGroup = languageGroup;
    }
}
