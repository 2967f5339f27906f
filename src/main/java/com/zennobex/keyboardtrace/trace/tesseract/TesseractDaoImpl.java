/*
 * Implements the event store over a Room database. Each write runs in its own transaction, and
 * each read maps cursor rows back to TesseractDbItem. The insert, delete and update statements are
 * built once in the constructor and reused on every call. getAll and getByType both go through the
 * private query method, which finds columns by name and always closes the cursor and releases the
 * query. Every public method first asserts that it is not inside a suspending transaction.
 */
package com.zennobex.keyboardtrace.trace.tesseract;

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

public final class TesseractDaoImpl extends TesseractDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<TesseractDbItem> __insertionAdapterOfTesseractDbItem;

    private final EntityDeletionOrUpdateAdapter<TesseractDbItem> __deletionAdapterOfTesseractDbItem;

    private final SharedSQLiteStatement __preparedStmtOfUpdateContent;

    public TesseractDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTesseractDbItem = new EntityInsertionAdapter<TesseractDbItem>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites any row that already has the same id. nullif(?, 0)
                // turns an id of 0 into NULL so the database can assign the id. A new item keeps
                // the default id of 0 and gets a fresh row, while an item read back with id 7
                // replaces row 7.
                return "INSERT OR REPLACE INTO `TesseractEventDbItem`(`id`,`type`,`data`,`ts`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TesseractDbItem value) {
                // Parameter indexes follow the column order of the statement: id, type, data, then
                // ts.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.type);
                // A null content is bound as SQL NULL rather than as a string.
                if (value.content == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.content);
                }
                stmt.bindLong(4, value.timestamp);
            }
        };
        this.__deletionAdapterOfTesseractDbItem = new EntityDeletionOrUpdateAdapter<TesseractDbItem>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id alone; the other fields of the passed item play no part.
                return "DELETE FROM `TesseractEventDbItem` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TesseractDbItem value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__preparedStmtOfUpdateContent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only data changes, and type and ts keep their stored values. An id that matches
                // no row updates nothing and raises no error.
                return "UPDATE TesseractEventDbItem SET data = ? WHERE id = ?";
            }
        };
    }

    @Override
    public long[] insertAll(TesseractDbItem... items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole batch commits together. If any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every row back.
            final long[] _result = __insertionAdapterOfTesseractDbItem.insertAndReturnIdsArray(items);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction always runs, and it commits only if setTransactionSuccessful was
            // reached.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(TesseractDbItem... items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per item inside the one transaction.
            // An item whose id matches no row deletes nothing.
            __deletionAdapterOfTesseractDbItem.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateContent(long id, String content) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction opens. It is released in the
        // finally block so that later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContent.acquire();
        if (content == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, content);
        }
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateContent.release(_stmt);
        }
    }

    @Override
    public List<TesseractDbItem> getAll() {
        // The statement has no parameters, so the query is acquired with 0 arguments.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM TesseractEventDbItem", 0));
    }

    @Override
    public List<TesseractDbItem> getByType(int type) {
        // The query has one argument slot, which is bound to the type below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM TesseractEventDbItem WHERE type = ?", 1);
        _statement.bindLong(1, type);
        return query(_statement);
    }

    private List<TesseractDbItem> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Columns are found by name, so the mapping does not depend on column order. A missing
            // column throws instead of reading the wrong value.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            // The list is sized to the row count. An empty result gives an empty list, never null.
            final List<TesseractDbItem> _result = new ArrayList<TesseractDbItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor stamps the current time, so the stored id and ts must be
                // assigned after it, as the next two lines do.
                final TesseractDbItem _item = new TesseractDbItem(_cursor.getInt(_cursorIndexOfType), _cursor.getString(_cursorIndexOfContent));
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            // These run even if mapping throws. After release the query goes back to Room's pool
            // and must not be used again.
            _cursor.close();
            _statement.release();
        }
    }
}
