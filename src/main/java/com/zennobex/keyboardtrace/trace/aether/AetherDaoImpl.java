/*
 * Implements the event-row access on a Room database. The constructor builds an insertion adapter
 * and a deletion adapter once, and insertAll and delete reuse them. Each of those two writes runs
 * inside its own transaction. getAll runs a plain SELECT and maps each cursor row back into an
 * AetherEventDbItem. Each public method asserts that it is not inside a suspending transaction
 * before it touches the database.
 */
package com.zennobex.keyboardtrace.trace.aether;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class AetherDaoImpl extends AetherDao {
  /**
   * Database that supplies the transactions, adapters and queries for every method here.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAetherEventDbItem;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAetherEventDbItem;

  public AetherDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused by insertAll. bind fills the three placeholders of createQuery in
    // order: id, data, ts.
    this.__insertionAdapterOfAetherEventDbItem = new EntityInsertionAdapter<AetherEventDbItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, which is what an item holds before it is inserted, into
        // NULL so the table assigns the key. A nonzero id that already exists replaces that row
        // because of OR REPLACE.
        return "INSERT OR REPLACE INTO `AetherEventDbItem`(`id`,`data`,`ts`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AetherEventDbItem value) {
        stmt.bindLong(1, value.id);
        // A null JSON string is bound as SQL NULL instead of being passed to bindString.
        if (value.aetherEventDataJson == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.aetherEventDataJson);
        }
        stmt.bindLong(3, value.timestamp);
      }
    };
    // Deletes match on id only, so the other fields of the passed item need not match the stored
    // row.
    this.__deletionAdapterOfAetherEventDbItem = new EntityDeletionOrUpdateAdapter<AetherEventDbItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AetherEventDbItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AetherEventDbItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AetherEventDbItem";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AetherEventDbItem where id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<AetherEventDbItem> getAll() {
    // No WHERE clause, so every row is returned, and an empty table gives an empty list.
    final String _sql = "SELECT * FROM AetherEventDbItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each lookup throws if the table lacks the column, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAetherEventDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final List<AetherEventDbItem> _result = new ArrayList<AetherEventDbItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AetherEventDbItem _item;
        final String _tmpAetherEventDataJson;
        _tmpAetherEventDataJson = _cursor.getString(_cursorIndexOfAetherEventDataJson);
        // The constructor stamps the current time, so the stored id and ts are copied over
        // afterward to reflect the saved row rather than the read time.
        _item = new AetherEventDbItem(_tmpAetherEventDataJson);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query both run even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(AetherEventDbItem dbItem) {
    // An id with no matching row deletes nothing and does not throw.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAetherEventDbItem.handle(dbItem);
      // Without this call, endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(AetherEventDbItem... events) {
    // Returns one id per passed item, in argument order.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful() is reached only if every event inserts; endTransaction() always runs in finally.
    try {
      final long[] _result = __insertionAdapterOfAetherEventDbItem.insertAndReturnIdsArray(events);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
