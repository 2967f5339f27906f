package app.language.list;

import app.core.model.Language;
import app.core.model.LanguageRow;

/**
 * Callbacks from language list rows to their owner. LanguageListFragment implements all four.
 */
public interface LanguageItemListener {
    void onRowAction(LanguageRow row);
    void onItemMoved(int fromPos, int toPos);
    void onItemSelected(LanguageRow row);
    void onLayoutSetRequested(Language language);
}
