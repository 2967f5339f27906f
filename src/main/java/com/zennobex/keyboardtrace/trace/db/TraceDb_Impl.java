/*
 * Implements TraceDb for Room at schema version 8, across five tables: TraceDbItem,
 * TracePackageDbItem, TesseractEventDbItem, AetherEventDbItem and LocalActionDbItem.
 * createOpenHelper wraps a RoomOpenHelper delegate whose hooks create, drop and check these
 * tables, and hands it to the configured SQLite helper factory. The table list is repeated in
 * createAllTables, dropAllTables, validateMigration, createInvalidationTracker and clearAllTables,
 * so a schema change must touch all five places. The DAO getters share one lock on the database
 * instance and build each DAO at most once.
 */
package com.zennobex.keyboardtrace.trace.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zennobex.keyboardtrace.trace.aether.AetherDao;
import com.zennobex.keyboardtrace.trace.aether.AetherDaoImpl;
import com.zennobex.keyboardtrace.trace.dao.TraceDao;
import com.zennobex.keyboardtrace.trace.dao.TraceDaoImpl;
import com.zennobex.keyboardtrace.trace.scepter.dao.ScepterDao;
import com.zennobex.keyboardtrace.trace.scepter.dao.ScepterDaoImpl;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDao;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDaoImpl;
import com.zennobex.keyboardtrace.trace.upload.database.TracePackageDao;
import com.zennobex.keyboardtrace.trace.upload.database.TracePackageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class TraceDb_Impl extends TraceDb {
  /**
   * Each DAO field is volatile so the unlocked first read in its getter sees a fully built
   * instance published by another thread.
   */
  private volatile ScepterDao scepterDao;

  private volatile TracePackageDao tracePackageDao;

  private volatile TesseractDao tesseractDao;

  private volatile AetherDao aetherDao;

  private volatile TraceDao traceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 8; the two strings after it are the identity values
    // RoomOpenHelper checks against the row stored in room_master_table when an existing file is
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each id is AUTOINCREMENT, so SQLite never reuses a deleted row's id; nullable TEXT
        // columns and NOT NULL INTEGER columns here must match the nullability flags in
        // validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TraceDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trace` TEXT, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TracePackageDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `strategyType` INTEGER NOT NULL, `strategyTypeName` TEXT, `tracePackage` TEXT, `time` INTEGER NOT NULL, `retry` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TesseractEventDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `data` TEXT, `ts` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AetherEventDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `ts` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalActionDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `commitSuggestionCount` INTEGER NOT NULL, `commitCorrectedSuggestionCount` INTEGER NOT NULL, `commitCompletedSuggestionCount` INTEGER NOT NULL, `commitPredictedSuggestionCount` INTEGER NOT NULL, `slideInputLength` INTEGER NOT NULL, `slideInputCommitSuggestionCount` INTEGER NOT NULL, `keyTapCount` INTEGER NOT NULL, `completedSuggestionCharCount` INTEGER NOT NULL, `sentEmojiCount` INTEGER NOT NULL, `sentImageCount` INTEGER NOT NULL)");
        // The master table row written next is what later opens compare to the identity string; if
        // createAllTables and the passed identity diverge, Room treats the file as a different
        // schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a05ac9ba4b6b35082df841956fc29f5f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped; room_master_table is left, and Room rewrites
        // its row when it recreates the tables.
        _db.execSQL("DROP TABLE IF EXISTS `TraceDbItem`");
        _db.execSQL("DROP TABLE IF EXISTS `TracePackageDbItem`");
        _db.execSQL("DROP TABLE IF EXISTS `TesseractEventDbItem`");
        _db.execSQL("DROP TABLE IF EXISTS `AetherEventDbItem`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalActionDbItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a brand-new file, letting each registered
        // RoomDatabase.Callback seed or adjust it in list order; a null list means no callbacks
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and invalidation tracker are set before user callbacks run, so a
        // callback that queries or observes tables already works on a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any full-text-search sync triggers before migrations alter tables, so stale
        // triggers cannot fire on the old layout.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares every table's actual schema with the expected one after a migration.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes name, declared type, not-null flag and primary-key position; id is at
        // position 1, and position 0 marks a column outside the key.
        final HashMap<String, TableInfo.Column> _columnsTraceDbItem = new HashMap<String, TableInfo.Column>(3);
        _columnsTraceDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // trace is nullable (false), matching the plain TEXT column in createAllTables, while time
        // is INTEGER NOT NULL.
        _columnsTraceDbItem.put("trace", new TableInfo.Column("trace", "TEXT", false, 0));
        _columnsTraceDbItem.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTraceDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTraceDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTraceDbItem = new TableInfo("TraceDbItem", _columnsTraceDbItem, _foreignKeysTraceDbItem, _indicesTraceDbItem);
        final TableInfo _existingTraceDbItem = TableInfo.read(_db, "TraceDbItem");
        // TableInfo.equals compares the expected columns, foreign keys and indices with what
        // TableInfo.read found in the file; the first table that differs throws, so later tables
        // are not checked.
        if (! _infoTraceDbItem.equals(_existingTraceDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle TraceDbItem(com.zennobex.keyboardtrace.trace.scepter.trace_dao.TraceDbItem).\n"
                  + " Expected:\n" + _infoTraceDbItem + "\n"
                  + " Found:\n" + _existingTraceDbItem);
        }
        // TracePackageDbItem expects six columns; retry and strategyType are NOT NULL integers,
        // while strategyTypeName and tracePackage may be null.
        final HashMap<String, TableInfo.Column> _columnsTracePackageDbItem = new HashMap<String, TableInfo.Column>(6);
        _columnsTracePackageDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTracePackageDbItem.put("strategyType", new TableInfo.Column("strategyType", "INTEGER", true, 0));
        _columnsTracePackageDbItem.put("strategyTypeName", new TableInfo.Column("strategyTypeName", "TEXT", false, 0));
        _columnsTracePackageDbItem.put("tracePackage", new TableInfo.Column("tracePackage", "TEXT", false, 0));
        _columnsTracePackageDbItem.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsTracePackageDbItem.put("retry", new TableInfo.Column("retry", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTracePackageDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTracePackageDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTracePackageDbItem = new TableInfo("TracePackageDbItem", _columnsTracePackageDbItem, _foreignKeysTracePackageDbItem, _indicesTracePackageDbItem);
        final TableInfo _existingTracePackageDbItem = TableInfo.read(_db, "TracePackageDbItem");
        if (! _infoTracePackageDbItem.equals(_existingTracePackageDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle TracePackageDbItem(com.zennobex.keyboardtrace.trace.upload.trace_package_dao.TracePackageDbItem).\n"
                  + " Expected:\n" + _infoTracePackageDbItem + "\n"
                  + " Found:\n" + _existingTracePackageDbItem);
        }
        // TesseractEventDbItem pairs a NOT NULL integer type with nullable data and a NOT NULL ts.
        final HashMap<String, TableInfo.Column> _columnsTesseractEventDbItem = new HashMap<String, TableInfo.Column>(4);
        _columnsTesseractEventDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTesseractEventDbItem.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTesseractEventDbItem.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsTesseractEventDbItem.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTesseractEventDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTesseractEventDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTesseractEventDbItem = new TableInfo("TesseractEventDbItem", _columnsTesseractEventDbItem, _foreignKeysTesseractEventDbItem, _indicesTesseractEventDbItem);
        final TableInfo _existingTesseractEventDbItem = TableInfo.read(_db, "TesseractEventDbItem");
        if (! _infoTesseractEventDbItem.equals(_existingTesseractEventDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle TesseractEventDbItem(com.zennobex.keyboardtrace.trace.tesseract.TesseractEventDbItem).\n"
                  + " Expected:\n" + _infoTesseractEventDbItem + "\n"
                  + " Found:\n" + _existingTesseractEventDbItem);
        }
        // AetherEventDbItem has the same data and ts layout as the Tesseract table, minus the type
        // column.
        final HashMap<String, TableInfo.Column> _columnsAetherEventDbItem = new HashMap<String, TableInfo.Column>(3);
        _columnsAetherEventDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAetherEventDbItem.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsAetherEventDbItem.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAetherEventDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAetherEventDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAetherEventDbItem = new TableInfo("AetherEventDbItem", _columnsAetherEventDbItem, _foreignKeysAetherEventDbItem, _indicesAetherEventDbItem);
        final TableInfo _existingAetherEventDbItem = TableInfo.read(_db, "AetherEventDbItem");
        if (! _infoAetherEventDbItem.equals(_existingAetherEventDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle AetherEventDbItem(com.zennobex.keyboardtrace.trace.aether.AetherEventDbItem).\n"
                  + " Expected:\n" + _infoAetherEventDbItem + "\n"
                  + " Found:\n" + _existingAetherEventDbItem);
        }
        // All fourteen LocalActionDbItem columns are NOT NULL integers; a migration that adds one
        // as nullable, or leaves one out, fails this check.
        final HashMap<String, TableInfo.Column> _columnsLocalActionDbItem = new HashMap<String, TableInfo.Column>(14);
        _columnsLocalActionDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocalActionDbItem.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("month", new TableInfo.Column("month", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("day", new TableInfo.Column("day", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("commitSuggestionCount", new TableInfo.Column("commitSuggestionCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("commitCorrectedSuggestionCount", new TableInfo.Column("commitCorrectedSuggestionCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("commitCompletedSuggestionCount", new TableInfo.Column("commitCompletedSuggestionCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("commitPredictedSuggestionCount", new TableInfo.Column("commitPredictedSuggestionCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("slideInputLength", new TableInfo.Column("slideInputLength", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("slideInputCommitSuggestionCount", new TableInfo.Column("slideInputCommitSuggestionCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("keyTapCount", new TableInfo.Column("keyTapCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("completedSuggestionCharCount", new TableInfo.Column("completedSuggestionCharCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("sentEmojiCount", new TableInfo.Column("sentEmojiCount", "INTEGER", true, 0));
        _columnsLocalActionDbItem.put("sentImageCount", new TableInfo.Column("sentImageCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalActionDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalActionDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalActionDbItem = new TableInfo("LocalActionDbItem", _columnsLocalActionDbItem, _foreignKeysLocalActionDbItem, _indicesLocalActionDbItem);
        final TableInfo _existingLocalActionDbItem = TableInfo.read(_db, "LocalActionDbItem");
        // The exception text holds both the expected and the found TableInfo, so a failed
        // migration shows the exact column that differs.
        if (! _infoLocalActionDbItem.equals(_existingLocalActionDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle LocalActionDbItem(com.zennobex.keyboardtrace.trace.accumulatedlocalaction.LocalActionDbItem).\n"
                  + " Expected:\n" + _infoLocalActionDbItem + "\n"
                  + " Found:\n" + _existingLocalActionDbItem);
        }
      }
    }, "a05ac9ba4b6b35082df841956fc29f5f", "47dab2c9672062c8dd4756819f0dc626");
    // The file name comes from the Room configuration, and the RoomOpenHelper above is installed
    // as the callback that drives create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The configured factory decides which SQLite helper is built; Room then opens the database
    // through the returned helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views; only the
    // five named tables notify observers on change.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers of a table missing from this list are never told about writes to it, so any new
    // entity table must be added here.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TraceDbItem","TracePackageDbItem","TesseractEventDbItem","AetherEventDbItem","LocalActionDbItem");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below are
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes share one transaction, so either all tables are emptied or, on failure,
      // none are.
      super.beginTransaction();
      // DELETE does not reset the AUTOINCREMENT counters in sqlite_sequence, so ids keep rising
      // after a clear.
      _db.execSQL("DELETE FROM `TraceDbItem`");
      _db.execSQL("DELETE FROM `TracePackageDbItem`");
      _db.execSQL("DELETE FROM `TesseractEventDbItem`");
      _db.execSQL("DELETE FROM `AetherEventDbItem`");
      _db.execSQL("DELETE FROM `LocalActionDbItem`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in every case, committing only if setTransactionSuccessful ran and
      // rolling back otherwise.
      super.endTransaction();
      // A FULL write-ahead-log checkpoint copies the deletes into the main file before compaction;
      // the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer one, leaving the file uncompacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AetherDao getAetherDao() {
    // Double-checked locking: the fast path returns without locking once built, and the check
    // repeated under the lock stops two threads from both creating an AetherDaoImpl.
    if (aetherDao != null) {
      return aetherDao;
    } else {
      // All five getters lock on this database object, so building one DAO briefly blocks threads
      // fetching another DAO for the first time.
      synchronized(this) {
        if(aetherDao == null) {
          aetherDao = new AetherDaoImpl(this);
        }
        return aetherDao;
      }
    }
  }

  @Override
  public ScepterDao getScepterDao() {
    // Same lazy, once-only pattern as getAetherDao, holding a single ScepterDaoImpl bound to this
    // database.
    if (scepterDao != null) {
      return scepterDao;
    } else {
      synchronized(this) {
        if(scepterDao == null) {
          scepterDao = new ScepterDaoImpl(this);
        }
        return scepterDao;
      }
    }
  }

  @Override
  public TraceDao getTraceDao() {
    // Same lazy, once-only pattern; later calls return the cached TraceDaoImpl without taking the
    // lock.
    if (traceDao != null) {
      return traceDao;
    } else {
      synchronized(this) {
        if(traceDao == null) {
          traceDao = new TraceDaoImpl(this);
        }
        return traceDao;
      }
    }
  }

  @Override
  public TracePackageDao getTracePackageDao() {
    // Same lazy, once-only pattern; the TracePackageDaoImpl is built with this database and kept
    // for its lifetime.
    if (tracePackageDao != null) {
      return tracePackageDao;
    } else {
      synchronized(this) {
        if(tracePackageDao == null) {
          tracePackageDao = new TracePackageDaoImpl(this);
        }
        return tracePackageDao;
      }
    }
  }

  @Override
  public TesseractDao getTesseractDao() {
    // Same lazy, once-only pattern; a concurrent first call waits on the lock and then returns the
    // instance the other thread stored.
    if (tesseractDao != null) {
      return tesseractDao;
    } else {
      synchronized(this) {
        if(tesseractDao == null) {
          tesseractDao = new TesseractDaoImpl(this);
        }
        return tesseractDao;
      }
    }
  }
}
