/*
 * Callbacks from language rows and drags back to the screen hosting the list.
 */
package app.language.list;

import app.ime.language.Language;
import app.ime.language.LanguageRow;

public interface LanguageItemListener {
    void onRowAction(LanguageRow row);
    void onItemMoved(int fromPos, int toPos);
    void onItemSelected(LanguageRow row);
    void onLayoutSetRequested(Language language);
}
