/*
 * Room database exposing a single DAO for the word/count table.
 */
package com.zennobex.function.langdetect;

import androidx.room.RoomDatabase;

public abstract class LangDetectorDb extends RoomDatabase {

    public abstract LangDetectorDao getDao();
}
