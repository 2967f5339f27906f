/*
 * Backs ExternalThemeDb with Room: the open helper delegate creates, drops and validates the
 * single ExternalThemeDbItem table at schema version 1, and the invalidation tracker watches that
 * table. Room calls createOpenHelper and createInvalidationTracker while the database is set up.
 * The DAO is built on first request and then reused.
 */
package com.zennobex.keyboardview.theme.external;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExternalThemeDb_Impl extends ExternalThemeDb {

    // volatile so that the double-checked locking in getExternalThemeDao publishes a fully built
    // DAO to other threads.
    private volatile ExternalThemeDao externalThemeDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper open = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The columns must match those checked in validateMigration. id is an INTEGER primary key,
                // externalId is TEXT and nullable, themeId is INTEGER and not null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ExternalThemeDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `externalId` TEXT, `themeId` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash written here is the same string passed to RoomOpenHelper as
                // the expected identity hash, so the two must stay equal.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd10e0d78b696d75a8413332ce49ffb98')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the entity table; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `ExternalThemeDbItem`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks may be null, in which case no callback runs.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback cb : mCallbacks) {
                        cb.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Order matters: the field is assigned and the invalidation tracker is set up before any
                // registered callback receives db.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback cb : mCallbacks) {
                        cb.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Runs after every migration, once the schema has been changed.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each Column is given a name, type, not-null flag and primary key position; only
                // id has position 1, so it alone is the primary key.
                HashMap<String, TableInfo.Column> _columnsExternalThemeDbItem = new HashMap<String, TableInfo.Column>(3);
                _columnsExternalThemeDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsExternalThemeDbItem.put("externalId", new TableInfo.Column("externalId", "TEXT", false, 0));
                _columnsExternalThemeDbItem.put("themeId", new TableInfo.Column("themeId", "INTEGER", true, 0));
                TableInfo _infoExternalThemeDbItem = new TableInfo("ExternalThemeDbItem", _columnsExternalThemeDbItem, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Reads the actual schema from the migrated database; any difference in columns,
                // foreign keys or indices throws with both versions in the message.
                TableInfo _existingExternalThemeDbItem = TableInfo.read(db, "ExternalThemeDbItem");
                if (!_infoExternalThemeDbItem.equals(_existingExternalThemeDbItem)) {
                    throw new IllegalStateException("Migration didn't properly handle ExternalThemeDbItem(com.zennobex.keyboardview.theme.external.ExternalThemeDbItem).\n"
                            + " Expected:\n" + _infoExternalThemeDbItem + "\n"
                            + " Found:\n" + _existingExternalThemeDbItem);
                }
            }
        }, "d10e0d78b696d75a8413332ce49ffb98", "7eb12460b599664e8775229d897bfa67");
        SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _builder.name(config.name);
        _builder.callback(open);
        return config.sqliteOpenHelperFactory.create(_builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow or view tables are registered, so ExternalThemeDbItem is the only table that
        // observers can be notified about.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ExternalThemeDbItem");
    }

    @Override
    public void clearAllTables() {
        // Refuses the main thread. Rows are deleted but the table stays, and because id is
        // AUTOINCREMENT, new rows keep counting from the old highest id.
        super.assertNotMainThread();
        super.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `ExternalThemeDbItem`");
    }

    @Override
    public ExternalThemeDao getExternalThemeDao() {
        // Fast path without locking; the synchronized block checks again, so two racing threads
        // still end up sharing one ExternalThemeDaoImpl.
        if (externalThemeDao != null) {
            return externalThemeDao;
        } else {
            synchronized (this) {
                if (externalThemeDao == null) {
                    externalThemeDao = new ExternalThemeDaoImpl(this);
                }
                return externalThemeDao;
            }
        }
    }
}
