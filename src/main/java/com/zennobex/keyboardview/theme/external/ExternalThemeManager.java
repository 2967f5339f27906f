/*
 * Keeps a process-wide list of keyboards built from external themes and gives each external id a
 * lasting integer theme id stored in a database. addThemes skips external ids already listed and
 * gets an id from resolveExternalId. That method reads all rows once into a static cache, then
 * reuses a matching themeId or inserts a new row. removeThemes drops listed entries and asks
 * KeyboardThemeManager to refresh when a removed entry is the current theme. addThemes, getThemes
 * and removeThemes lock the static list, while getTasks returns the live list itself.
 */
package com.zennobex.keyboardview.theme.external;

import android.content.Context;
import android.text.TextUtils;

import com.zennobex.common.api.ApiServiceManager;

import java.util.ArrayList;
import java.util.List;

import com.zennobex.keyboardview.theme.BaseTaskManager;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

public class ExternalThemeManager extends BaseTaskManager<ExternalThemeKeyboard> {

  private static final ExternalThemeManager instance = new ExternalThemeManager();

  private static final ArrayList<ExternalThemeKeyboard> themes = new ArrayList<>();

  /**
   * Stays null until the first lookup loads every row; after that, new items are appended here, so
   * later lookups skip the query.
   */
  private static List<ExternalThemeDbItem> cachedItems;

  private ExternalThemeManager() {}

  public static ExternalThemeManager getInstance() {
    return instance;
  }

  /**
   * Linear scan using TextUtils.equals, so two null ids match; returns -1 when absent. It takes no
   * lock itself, so callers hold the list's lock.
   */
  private int indexOfTheme(String externalId) {
    for (int i = 0; i < themes.size(); i++) {
      if (TextUtils.equals(themes.get(i).getHost().getExternalId(), externalId)) {
        return i;
      }
    }
    return -1;
  }

  // Returns the stored theme id for the external id, creating and persisting a new one if absent.
  private int resolveExternalId(String externalId) {
    // Null and empty ids are both stored as the empty string, which also keeps the equals call
    // below from hitting null.
    if (TextUtils.isEmpty(externalId)) {
      externalId = "";
    }
    final ExternalThemeDao externalThemeDao =
        ApiServiceManager
            .getInstance()
            .create(ExternalThemeDb.class)
            .getExternalThemeDao();
    if (cachedItems == null) {
      cachedItems = externalThemeDao.getAll();
    }
    for (ExternalThemeDbItem item : cachedItems) {
      if (externalId.equals(item.externalId)) {
        return item.themeId;
      }
    }
    // The (int) cast keeps only the low 32 bits of the millisecond clock, so the id can be
    // negative. An id at or below a stored one moves above it, so ids made in one millisecond
    // differ.
    int newThemeId = (int) System.currentTimeMillis();
    // The final id exceeds every stored themeId. With stored ids 700 then 800 and a clock value of
    // 600, the id becomes 701, then 801.
    for (ExternalThemeDbItem item : cachedItems) {
      if (item.themeId >= newThemeId) {
        newThemeId = item.themeId + 1;
      }
    }
    ExternalThemeDbItem newItem = new ExternalThemeDbItem();
    newItem.themeId = newThemeId;
    newItem.externalId = externalId;
    // rowId is still 0 here, so the insert gets a fresh id from SQLite, which is written back onto
    // the cached item.
    newItem.rowId = externalThemeDao.insert(newItem)[0];
    cachedItems.add(newItem);
    return newThemeId;
  }

  @Override
  public ArrayList<ExternalThemeKeyboard> getTasks(Context context) {
    return themes;
  }

  public void addThemes(Context context, ExternalTheme... themes) {
      synchronized (ExternalThemeManager.themes) {
          for (ExternalTheme externalTheme : themes) {
            String externalId = externalTheme.getExternalId();
            // A repeated id within the same call is skipped too, because the first copy is already
            // in the list when the second is checked.
            if (indexOfTheme(externalId) == -1) {
              ExternalThemeKeyboard theme =
                  new ExternalThemeKeyboard(resolveExternalId(externalId), externalTheme);
              ExternalThemeManager.themes.add(theme);
            }
          }
      }
  }

  public ArrayList<ExternalTheme> getThemes(Context context) {
      synchronized (themes) {
         // Copies the hosts into a new list so the caller gets a snapshot rather than the locked
         // list.
         ArrayList<ExternalTheme> themes = new ArrayList<>();
         for (ExternalThemeKeyboard keyboard : ExternalThemeManager.themes) {
             themes.add(keyboard.getHost());
         }
         return themes;
      }
  }

  public void removeThemes(Context context, ExternalTheme... themes) {
      synchronized (ExternalThemeManager.themes) {
          // The current theme is fetched once before the loop, so each removed entry is compared
          // against the same theme.
          final BaseThemeTask currentTheme = KeyboardThemeManager.getInstance().getCurrentTheme(context);
          for (ExternalTheme externalTheme : themes) {
              int index = indexOfTheme(externalTheme.getExternalId());
              if (index != -1) {
                ExternalThemeKeyboard theme = ExternalThemeManager.themes.remove(index);
                if (currentTheme.getId() == theme.getId()) {
                  KeyboardThemeManager.getInstance().refreshTheme(context);
                }
              }
          }
      }
  }
}
