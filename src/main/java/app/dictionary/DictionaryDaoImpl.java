/*
 * Stores DictionaryItem records in the DictionaryItem table through Room and reads them back. The
 * constructor prepares the upsert adapter and the shared delete statements. The write methods
 * acquire, bind and run these under the transaction scheme described on the class. The read
 * methods build pooled queries, walk a Cursor and map each row field by field. Locale lists travel
 * as a single string through LocaleCodec in both directions.
 */
package app.dictionary;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.zennobex.common.domain.DictionaryItem;

import androidx.sqlite.db.SupportSQLiteStatement;

import common.util.LocaleCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs between beginTransaction() and endTransaction(). setTransactionSuccessful() is
 * reached only after the statement succeeds, and endTransaction() runs in finally.
 */
public final class DictionaryDaoImpl extends DictionaryDao {
  /**
   * Room database that opens the transactions and compiles the statements below.
   */
  private final RoomDatabase database;

  /**
   * Writes rows with INSERT OR REPLACE and is used by insert.
   */
  private final EntityInsertionAdapter<DictionaryItem> insertionAdapter;

  /**
   * Shared statement for deleteAll, reused across calls through acquire and release.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Shared statement that deletes rows whose id column matches, used by deleteById.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  public DictionaryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DictionaryItem>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a dbID of 0 into NULL and passes other values, such as 5, unchanged.
        // OR REPLACE makes a row that hits a uniqueness conflict overwrite the existing row
        // instead of failing.
        return "INSERT OR REPLACE INTO `DictionaryItem`(`dbID`,`engine`,`locales`,`targetEngineVersion`,`category`,`version`,`size`,`id`,`md5`,`downloadUrl`,`path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictionaryItem value) {
        // Bind indexes 1 to 11 follow the column order in the query text, so adding or moving a
        // column means changing both together.
        stmt.bindLong(1, value.dbID);
        stmt.bindLong(2, value.engine);
        final String _tmp;
        // Locales are flattened to one string, and a null result is stored as SQL NULL.
        _tmp = LocaleCodec.encode(value.locales);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.targetEngineVersion);
        stmt.bindLong(5, value.category);
        stmt.bindLong(6, value.version);
        stmt.bindLong(7, value.size);
        // id is a separate column from the dbID key, and it is the column that deleteById matches.
        stmt.bindLong(8, value.id);
        // Nullable strings go through bindNull because bindString rejects null.
        if (value.md5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.md5);
        }
        if (value.downloadUrl == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.downloadUrl);
        }
        if (value.path == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.path);
        }
      }
    };
    new EntityInsertionAdapter<DictionaryItem>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `DictionaryItem`(`dbID`,`engine`,`locales`,`targetEngineVersion`,`category`,`version`,`size`,`id`,`md5`,`downloadUrl`,`path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictionaryItem value) {
        stmt.bindLong(1, value.dbID);
        stmt.bindLong(2, value.engine);
        final String _tmp;
        _tmp = LocaleCodec.encode(value.locales);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.targetEngineVersion);
        stmt.bindLong(5, value.category);
        stmt.bindLong(6, value.version);
        stmt.bindLong(7, value.size);
        stmt.bindLong(8, value.id);
        if (value.md5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.md5);
        }
        if (value.downloadUrl == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.downloadUrl);
        }
        if (value.path == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.path);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<DictionaryItem>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DictionaryItem` WHERE `dbID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictionaryItem value) {
        stmt.bindLong(1, value.dbID);
      }
    };
    // The query text has no parameters, so the statement needs no binding before it runs.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DictionaryItem";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Matching on id rather than dbID removes every row that shares that id.
        final String _query = "DELETE FROM DictionaryItem where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Room check that this blocking call is not made from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // The statement is taken before beginTransaction() and handed back in finally, even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteById(int id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    // The shared statement is bound after acquire and before the transaction begins, and the
    // release in finally returns it for the next call.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the delete returns, and zero matching rows
      // still count as success.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void insert(DictionaryItem... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All items are written in one block, and setTransactionSuccessful() is skipped when any item throws.
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<DictionaryItem> getAll() {
    final String _sql = "SELECT * FROM DictionaryItem";
    // Pooled query with zero bind arguments, released in finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The cursor has to be closed on every path, and the finally block does this even when a
    // column lookup throws.
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // rather than letting the code read the wrong field.
      final int _cursorIndexOfDbID = CursorUtil.getColumnIndexOrThrow(_cursor, "dbID");
      final int _cursorIndexOfEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "engine");
      final int _cursorIndexOfLocales = CursorUtil.getColumnIndexOrThrow(_cursor, "locales");
      final int _cursorIndexOfTargetEngineVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetEngineVersion");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // Sized from the row count so the list does not grow while rows are added.
      final List<DictionaryItem> _result = new ArrayList<DictionaryItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DictionaryItem _item;
        final int _tmpDbID;
        _tmpDbID = _cursor.getInt(_cursorIndexOfDbID);
        final int _tmpEngine;
        _tmpEngine = _cursor.getInt(_cursorIndexOfEngine);
        final List<String> _tmpLocales;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLocales);
        // The stored locale string is turned back into a list, the reverse of the encode done on
        // insert.
        _tmpLocales = LocaleCodec.decode(_tmp);
        final int _tmpTargetEngineVersion;
        _tmpTargetEngineVersion = _cursor.getInt(_cursorIndexOfTargetEngineVersion);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        // Fields are assigned only after every column is read, and each column goes to the
        // DictionaryItem field of the same name.
        _item = new DictionaryItem();
        _item.dbID = _tmpDbID;
        _item.engine = _tmpEngine;
        _item.locales = _tmpLocales;
        _item.targetEngineVersion = _tmpTargetEngineVersion;
        _item.category = _tmpCategory;
        _item.version = _tmpVersion;
        _item.size = _tmpSize;
        _item.id = _tmpId;
        _item.md5 = _tmpMd5;
        _item.downloadUrl = _tmpDownloadUrl;
        _item.path = _tmpPath;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getAllIds() {
    // Single-column query, so each value is read at index 0.
    final String _sql = "SELECT id FROM DictionaryItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id becomes a null element, so the returned list may contain nulls.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
