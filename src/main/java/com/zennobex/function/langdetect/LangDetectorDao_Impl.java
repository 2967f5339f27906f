/*
 * Room-style implementation of LangDetectorDao over the LangDetectorDbItem table. The constructor
 * prepares one insert adapter and two reusable statements. Each write runs inside a transaction
 * that is marked successful only after its statement completes, so an exception rolls it back.
 * Both queries map cursor rows to LangDetectorDbItem the same way, and each method first asserts
 * that it is not inside a suspending transaction.
 */
package com.zennobex.function.langdetect;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.zennobex.function.langdetect.domain.LangDetectorDbItem;

import java.util.ArrayList;
import java.util.List;

public final class LangDetectorDao_Impl extends LangDetectorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LangDetectorDbItem> __insertionAdapterOfLangDetectorDbItem;

  private final SharedSQLiteStatement __preparedStmtOfIncrementCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LangDetectorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row whose id already exists is overwritten instead of raising a
    // conflict.
    this.__insertionAdapterOfLangDetectorDbItem = new EntityInsertionAdapter<LangDetectorDbItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an item built with id 0 gets a fresh
        // AUTOINCREMENT id, while a nonzero id targets that exact row.
        return "INSERT OR REPLACE INTO `LangDetectorDbItem`(`word`,`count`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, LangDetectorDbItem value) {
        if (value.getWord() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWord());
        }
        stmt.bindLong(2, value.getCount());
        stmt.bindLong(3, value.getId());
      }
    };
    // Adds 1 to count on each row with the given word; a word with no row changes nothing and
    // inserts nothing. Shared statements are compiled once, so each acquire must be paired with a
    // release.
    this.__preparedStmtOfIncrementCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE LangDetectorDbItem SET count = count+1 where word = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LangDetectorDbItem";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final LangDetectorDbItem... items) {
    // All items go in under one transaction, so either all are stored or, on an exception, none
    // are.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLangDetectorDbItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void incrementCount(final String word) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfIncrementCount.acquire();
    if (word == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, word);
    }
    // The statement is bound before the transaction begins; endTransaction commits only if
    // setTransactionSuccessful ran.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally so the statement is returned even when the update throws.
      __preparedStmtOfIncrementCount.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Deletes every row in one statement; with AUTOINCREMENT, SQLite keeps its sequence, so later
    // ids continue past the old ones.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LangDetectorDbItem> getAll() {
    final String _sql = "SELECT * FROM LangDetectorDbItem";
    // Takes no bind arguments; the pooled query object is released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before iterating, and a missing column throws.
      final int _cursorIndexOfWord = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Presized to the cursor's row count; an empty table yields an empty list, never null.
      final List<LangDetectorDbItem> _result = new ArrayList<LangDetectorDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // id goes through the constructor, while word and count are set afterwards.
        final int id = _cursor.getInt(_cursorIndexOfId);
        final LangDetectorDbItem _item = new LangDetectorDbItem(id);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        _item.setWord(_tmpWord);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LangDetectorDbItem> findByWord(final String word) {
    final String _sql = "SELECT * FROM LangDetectorDbItem where word = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // With a null word the condition word = NULL is never true in SQL, so the result is an empty
    // list.
    if (word == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, word);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfWord = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<LangDetectorDbItem> _result = new ArrayList<LangDetectorDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int id = _cursor.getInt(_cursorIndexOfId);
        final LangDetectorDbItem _item = new LangDetectorDbItem(id);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        _item.setWord(_tmpWord);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
