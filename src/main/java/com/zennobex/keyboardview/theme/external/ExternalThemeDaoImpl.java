/*
 * Stores and reads rows that map an external theme id string to an integer theme id in the
 * ExternalThemeDbItem table through Room. The constructor builds an insertion adapter bound to the
 * database. insert runs that adapter inside a transaction and returns the new row ids. getAll runs
 * a full-table query and maps each cursor row onto a fresh item. Both methods call
 * assertNotSuspendingTransaction before touching the database.
 */
package com.zennobex.keyboardview.theme.external;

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

@SuppressWarnings("unchecked")
public final class ExternalThemeDaoImpl extends ExternalThemeDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<ExternalThemeDbItem> __insertionAdapterOfExternalThemeDbItem;
  public ExternalThemeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExternalThemeDbItem = new EntityInsertionAdapter<ExternalThemeDbItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rowId of 0 into NULL, so a new item gets an id assigned by SQLite.
        // A nonzero rowId replaces the existing row with that id through INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `ExternalThemeDbItem`(`id`,`externalId`,`themeId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExternalThemeDbItem value) {
        // Bind positions follow the placeholders: 1 is rowId, 2 is externalId and 3 is themeId.
        stmt.bindLong(1, value.rowId);
        // A null externalId is stored as SQL NULL instead of being passed to bindString.
        if (value.externalId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.externalId);
        }
        stmt.bindLong(3, value.themeId);
      }
    };
    new EntityDeletionOrUpdateAdapter<ExternalThemeDbItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ExternalThemeDbItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExternalThemeDbItem value) {
        stmt.bindLong(1, value.rowId);
      }
    };
    new EntityDeletionOrUpdateAdapter<ExternalThemeDbItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ExternalThemeDbItem` SET `id` = ?,`externalId` = ?,`themeId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExternalThemeDbItem value) {
        stmt.bindLong(1, value.rowId);
        if (value.externalId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.externalId);
        }
        stmt.bindLong(3, value.themeId);
        stmt.bindLong(4, value.rowId);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ExternalThemeDbItem";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final ExternalThemeDbItem... items) {
    // setTransactionSuccessful() is reached only if the insert does not throw. endTransaction() runs
    // in the finally block on every path.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per item, in argument order; ExternalThemeManager reads index 0 after
      // inserting a single item.
      long[] _result = __insertionAdapterOfExternalThemeDbItem.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ExternalThemeDbItem> getAll() {
    final String _sql = "SELECT * FROM ExternalThemeDbItem";
    // The query has no placeholders, so it takes zero arguments; the acquired statement is
    // released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up once before the loop; the lookup throws if a column is absent
      // from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      // The list is presized to the row count, so an empty table yields an empty list, not null.
      final List<ExternalThemeDbItem> _result = new ArrayList<ExternalThemeDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExternalThemeDbItem _item;
        _item = new ExternalThemeDbItem();
        _item.rowId = _cursor.getLong(_cursorIndexOfId);
        _item.externalId = _cursor.getString(_cursorIndexOfExternalId);
        _item.themeId = _cursor.getInt(_cursorIndexOfThemeId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement run even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
