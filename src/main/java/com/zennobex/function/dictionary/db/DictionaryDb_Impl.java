/*
 * Concrete DictionaryDb that defines the schema at version 6 as one DictionaryItem table plus
 * Room's master table. It wires RoomOpenHelper into the SQLite open helper factory, tracks
 * invalidations for that one table, and lazily creates the DAO. createOpenHelper supplies the
 * create, open and migration-check hooks, clearAllTables empties the table, and getDictionaryDao
 * returns a single shared DAO.
 */
package com.zennobex.function.dictionary.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dictionary.DictionaryDao;
import app.dictionary.DictionaryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DictionaryDb_Impl extends DictionaryDb {

    /**
     * volatile so the lazily created DAO is fully visible to other threads before the
     * unsynchronized null check in getDictionaryDao sees it.
     */
    private volatile DictionaryDao dictionaryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 6 is the schema version. Opening an older file triggers a migration, which
        // validateMigration then checks.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(
                6) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Columns follow DictionaryItem's fields, and dbID is the autoincrement key. The
                // NOT NULL columns are exactly the int fields.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DictionaryItem` (`dbID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `engine` INTEGER NOT NULL, `locales` TEXT, `targetEngineVersion` INTEGER NOT NULL, `category` INTEGER NOT NULL, `version` INTEGER NOT NULL, `size` INTEGER NOT NULL, `id` INTEGER NOT NULL, `md5` TEXT, `downloadUrl` TEXT, `path` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash, which Room compares on open to detect a schema
                // that does not match this code.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b558a97e78afc2b7bf3764eb724f27aa')");
            }

            // Removes the app table so the schema can be recreated from scratch.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `DictionaryItem`");
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                // Notifies every registered database callback after the tables are first created.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is initialized so the tracker
                // works against this open connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Room helper that drops leftover full-text-search sync triggers; this schema
                // declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Builds the expected columns (name, type, NOT NULL, primary-key position) and
            // compares them with the table actually on disk. For example, a migration that left
            // size nullable would throw below.
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsDictionaryItem = new HashMap<String, TableInfo.Column>(11);
                // Only dbID has primary-key position 1; 0 marks the columns that are not part of
                // the key.
                _columnsDictionaryItem.put("dbID", new TableInfo.Column("dbID", "INTEGER", true, 1));
                _columnsDictionaryItem.put("engine", new TableInfo.Column("engine", "INTEGER", true, 0));
                _columnsDictionaryItem.put("locales", new TableInfo.Column("locales", "TEXT", false, 0));
                _columnsDictionaryItem.put("targetEngineVersion", new TableInfo.Column("targetEngineVersion", "INTEGER", true, 0));
                _columnsDictionaryItem.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
                _columnsDictionaryItem.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
                _columnsDictionaryItem.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsDictionaryItem.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
                _columnsDictionaryItem.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                _columnsDictionaryItem.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0));
                _columnsDictionaryItem.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysDictionaryItem = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesDictionaryItem = new HashSet<TableInfo.Index>(0);
                TableInfo _infoDictionaryItem = new TableInfo("DictionaryItem", _columnsDictionaryItem, _foreignKeysDictionaryItem, _indicesDictionaryItem);
                TableInfo _existingDictionaryItem = TableInfo.read(_db, "DictionaryItem");
                if (!_infoDictionaryItem.equals(_existingDictionaryItem)) {
                    throw new IllegalStateException("Migration didn't properly handle DictionaryItem(com.zennobex.common.domain.DictionaryItem).\n Expected:\n" + _infoDictionaryItem + "\n" + " Found:\n" + _existingDictionaryItem);
                }
            }
        }, "b558a97e78afc2b7bf3764eb724f27aa", "f54d2c8d1e3637e426df6f93bb55015d");
        // Routes the factory's create, upgrade and open events through roomOpenHelper, using the
        // configured database name.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(roomOpenHelper);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no shadow tables or views, observers are notified only of changes to the
        // DictionaryItem table.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DictionaryItem");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction so that it either completes or rolls back as a
            // whole.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `DictionaryItem`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL checkpoint writes the deletions into the main file before VACUUM shrinks it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses to VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DictionaryDao getDictionaryDao() {
        // Double-checked locking: after the first creation, calls return the DAO without locking;
        // the synchronized block ensures only one instance is ever built.
        if (dictionaryDao != null) {
            return dictionaryDao;
        } else {
            synchronized (this) {
                if (dictionaryDao == null) {
                    dictionaryDao = new DictionaryDaoImpl(this);
                }
                return dictionaryDao;
            }
        }
    }
}
