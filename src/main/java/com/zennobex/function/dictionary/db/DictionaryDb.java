/*
 * Room database type that exposes a single DAO for dictionary items. DictionaryDb_Impl supplies
 * the concrete schema and DAO.
 */
package com.zennobex.function.dictionary.db;

import androidx.room.RoomDatabase;

import app.dictionary.DictionaryDao;

public abstract class DictionaryDb extends RoomDatabase {

    public abstract DictionaryDao getDictionaryDao();

}
