/*
 * Room database implementation. createOpenHelper supplies the schema at version 4 and the hooks
 * Room runs on create, open and migration. createInvalidationTracker lists the one observed table,
 * and getDao lazily builds one shared LangDetectorDao_Impl. The identity hash written into
 * room_master_table is the same one passed to RoomOpenHelper, which lets Room tell on open whether
 * the stored schema matches this code.
 */
package com.zennobex.function.langdetect;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LangDetectorDb_Impl extends LangDetectorDb {
  /**
   * volatile so that threads taking the unsynchronized fast path in getDao see the DAO that was
   * fully written inside the synchronized block.
   */
  private volatile LangDetectorDao _langDetectorDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // word and count are required; id is the autoincrementing primary key that the insert's
        // nullif relies on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LangDetectorDbItem` (`word` TEXT NOT NULL, `count` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45d59891a9b62c6e4f922c953ccdfafe')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Drops only the data table; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `LangDetectorDbItem`");
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Forwards creation to each registered callback in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before callbacks run, so
        // callbacks see an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // After a migration any FTS sync triggers are dropped; this schema declares no FTS tables.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Builds the expected table description: three non-null columns, id at primary-key
        // position 1, no foreign keys or indices.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLangDetectorDbItem = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsLangDetectorDbItem.put("word", new androidx.room.util.TableInfo.Column("word", "TEXT", true, 0));
        _columnsLangDetectorDbItem.put("count", new androidx.room.util.TableInfo.Column("count", "INTEGER", true, 0));
        _columnsLangDetectorDbItem.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLangDetectorDbItem = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLangDetectorDbItem = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoLangDetectorDbItem = new androidx.room.util.TableInfo("LangDetectorDbItem", _columnsLangDetectorDbItem, _foreignKeysLangDetectorDbItem, _indicesLangDetectorDbItem);
        final androidx.room.util.TableInfo _existingLangDetectorDbItem = androidx.room.util.TableInfo.read(_db, "LangDetectorDbItem");
        // Any difference from the table actually found after a migration aborts opening with an
        // exception that prints both descriptions.
        if (! _infoLangDetectorDbItem.equals(_existingLangDetectorDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle LangDetectorDbItem(com.zennobex.function.langdetect.domain.LangDetectorDbItem).\n"
                  + " Expected:\n" + _infoLangDetectorDbItem + "\n"
                  + " Found:\n" + _existingLangDetectorDbItem);
        }
      }
    }, "45d59891a9b62c6e4f922c953ccdfafe", "eda8c4752b2964fc19f58d05f43db6b4");
    // The open helper is created by the configured factory under the configured database name,
    // with the callback above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views; only LangDetectorDbItem is observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LangDetectorDbItem");
  }

  @Override
  public void clearAllTables() {
    // Clearing deletes all rows and must not run on the main thread.
    super.assertNotMainThread();
    super.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `LangDetectorDbItem`");
  }

  @Override
  public LangDetectorDao getDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock prevents two instances.
    if (_langDetectorDao != null) {
      return _langDetectorDao;
    } else {
      synchronized(this) {
        if(_langDetectorDao == null) {
          _langDetectorDao = new LangDetectorDao_Impl(this);
        }
        return _langDetectorDao;
      }
    }
  }
}
