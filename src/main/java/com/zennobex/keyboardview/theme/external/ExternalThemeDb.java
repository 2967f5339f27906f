/*
 * Room database declaration exposing a single DAO for external theme records.
 */
package com.zennobex.keyboardview.theme.external;

import androidx.room.RoomDatabase;

public abstract class ExternalThemeDb extends RoomDatabase {

    public abstract ExternalThemeDao getExternalThemeDao();
}
