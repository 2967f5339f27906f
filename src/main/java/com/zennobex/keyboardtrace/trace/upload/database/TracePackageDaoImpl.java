package com.zennobex.keyboardtrace.trace.upload.database;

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

/**
 * Room-style DAO over table TracePackageDbItem. Every method asserts it is off the main thread, so
 * call it only from a background worker.
 */
public final class TracePackageDaoImpl extends TracePackageDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<TracePackageDbItem> __insertionAdapterOfTracePackageDbItem;

    private final EntityDeletionOrUpdateAdapter<TracePackageDbItem> __deletionAdapterOfTracePackageDbItem;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfUpdateRetry;

    public TracePackageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTracePackageDbItem = new EntityInsertionAdapter<TracePackageDbItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new rowid. A nonzero
                // id replaces the existing row with that id.
                return "INSERT OR REPLACE INTO `TracePackageDbItem`(`id`,`strategyType`,`strategyTypeName`,`tracePackage`,`time`,`retry`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TracePackageDbItem value) {
                // Bind order must match the column list above: id, strategyType, strategyTypeName,
                // tracePackage, time, retry.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.strategyType);
                if (value.strategyTypeName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.strategyTypeName);
                }
                if (value.tracePackage == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.tracePackage);
                }
                stmt.bindLong(5, value.time);
                stmt.bindLong(6, value.retry);
            }
        };
        this.__deletionAdapterOfTracePackageDbItem = new EntityDeletionOrUpdateAdapter<TracePackageDbItem>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id alone; the other fields of the passed item are ignored.
                return "DELETE FROM `TracePackageDbItem` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TracePackageDbItem value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM TracePackageDbItem";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM TracePackageDbItem where id = ?";
                return _query;
            }
        };
        // Parameter 1 is the retry count and parameter 2 the id; updateRetry binds them in that
        // order.
        this.__preparedStmtOfUpdateRetry = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE TracePackageDbItem SET retry = ? where id = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts all items in one transaction, so either every row is written or none is. The
     * returned ids follow argument order; the items' own id fields are not updated here.
     */
    @Override
    public long[] insert(TracePackageDbItem... traceUsageDbItems) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            long[] _result = __insertionAdapterOfTracePackageDbItem.insertAndReturnIdsArray(traceUsageDbItems);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row whose id equals the item's id; if no row matches, the table is left
     * unchanged.
     */
    @Override
    public void delete(TracePackageDbItem tracePackageDbItem) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __deletionAdapterOfTracePackageDbItem.handle(tracePackageDbItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns rows with strategyType 0, or an empty list if there are none. The cursor and the
     * pooled query are released in finally, even when a column is missing.
     */
    @Override
    public List<TracePackageDbItem> getAetherPackages() {
        final String _sql = "SELECT * FROM TracePackageDbItem where strategyType = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up by name once, so a missing column throws before any row
            // is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStrategyType = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyType");
            final int _cursorIndexOfStrategyTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyTypeName");
            final int _cursorIndexOfTracePackage = CursorUtil.getColumnIndexOrThrow(_cursor, "tracePackage");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "retry");
            final List<TracePackageDbItem> _result = new ArrayList<TracePackageDbItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final int _tmpStrategyType;
                _tmpStrategyType = _cursor.getInt(_cursorIndexOfStrategyType);
                final String _tmpTracePackage;
                _tmpTracePackage = _cursor.getString(_cursorIndexOfTracePackage);
                // The constructor stamps the current time and a derived name. Both are overwritten
                // below with the stored values, so time keeps the original enqueue moment.
                final TracePackageDbItem _item = new TracePackageDbItem(_tmpTracePackage,_tmpStrategyType);
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.strategyTypeName = _cursor.getString(_cursorIndexOfStrategyTypeName);
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.retry = _cursor.getInt(_cursorIndexOfRetry);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same as getAetherPackages, but for strategyType 1.
     */
    @Override
    public List<TracePackageDbItem> getTesseractPackages() {
        final String _sql = "SELECT * FROM TracePackageDbItem where strategyType = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStrategyType = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyType");
            final int _cursorIndexOfStrategyTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyTypeName");
            final int _cursorIndexOfTracePackage = CursorUtil.getColumnIndexOrThrow(_cursor, "tracePackage");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "retry");
            final List<TracePackageDbItem> _result = new ArrayList<TracePackageDbItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final int _tmpStrategyType;
                _tmpStrategyType = _cursor.getInt(_cursorIndexOfStrategyType);
                final String _tmpTracePackage;
                _tmpTracePackage = _cursor.getString(_cursorIndexOfTracePackage);
                final TracePackageDbItem _item = new TracePackageDbItem(_tmpTracePackage,_tmpStrategyType);
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.strategyTypeName = _cursor.getString(_cursorIndexOfStrategyTypeName);
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.retry = _cursor.getInt(_cursorIndexOfRetry);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same as getAetherPackages, but for strategyType 2.
     */
    @Override
    public List<TracePackageDbItem> getScepterPackages() {
        final String _sql = "SELECT * FROM TracePackageDbItem where strategyType = 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStrategyType = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyType");
            final int _cursorIndexOfStrategyTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyTypeName");
            final int _cursorIndexOfTracePackage = CursorUtil.getColumnIndexOrThrow(_cursor, "tracePackage");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "retry");
            final List<TracePackageDbItem> _result = new ArrayList<TracePackageDbItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final int _tmpStrategyType;
                _tmpStrategyType = _cursor.getInt(_cursorIndexOfStrategyType);
                final String _tmpTracePackage;
                _tmpTracePackage = _cursor.getString(_cursorIndexOfTracePackage);
                final TracePackageDbItem _item = new TracePackageDbItem(_tmpTracePackage,_tmpStrategyType);
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.strategyTypeName = _cursor.getString(_cursorIndexOfStrategyTypeName);
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.retry = _cursor.getInt(_cursorIndexOfRetry);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empties the table. The shared statement is acquired before the transaction and released in
     * finally, so it goes back to the pool even if the delete throws.
     */
    @Override
    public void deleteAll() {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Sets retry for one row. An unknown id updates nothing and raises no error.
     */
    @Override
    public void updateRetry(long id, int retryCount) {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRetry.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, retryCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateRetry.release(_stmt);
        }
    }
}
