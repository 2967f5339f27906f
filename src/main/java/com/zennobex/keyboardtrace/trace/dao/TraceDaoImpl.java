/*
 * Implements the daily-statistics access on a Room database. The constructor builds one reusable
 * insertion adapter, deletion adapter and update adapter, plus one shared DELETE statement. Each
 * write method asserts it is not inside a suspending transaction, opens a transaction, runs its
 * adapter or statement, marks success, and ends the transaction in finally. A throw therefore
 * skips the success mark and the write is rolled back. getAll maps every row of the table back
 * into LocalActionDbItem objects, replacing the date each new object picks up in its constructor
 * with the stored one.
 */
package com.zennobex.keyboardtrace.trace.dao;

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

public final class TraceDaoImpl extends TraceDao {
    /**
     * Database whose transactions and statements every method here uses.
     */
    private final RoomDatabase __db;

    /**
     * Used by insertAll; it binds all fourteen columns in the order listed by its query.
     */
    private final EntityInsertionAdapter __insertionAdapterOfLocalActionDbItem;

    /**
     * Used by delete; it matches rows on id alone.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalActionDbItem;

    /**
     * Used by update; it rewrites every column of the row whose id equals the item's id.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocalActionDbItem;

    /**
     * Shared statement for deleteAll. It is acquired and released around each call rather than
     * rebuilt.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public TraceDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalActionDbItem = new EntityInsertionAdapter<LocalActionDbItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0, which a new item holds, as NULL so the table
                // assigns the key. OR REPLACE replaces a row whose nonzero id already exists
                // instead of failing.
                return "INSERT OR REPLACE INTO `LocalActionDbItem`(`id`,`year`,`month`,`day`,`commitSuggestionCount`,`commitCorrectedSuggestionCount`,`commitCompletedSuggestionCount`,`commitPredictedSuggestionCount`,`slideInputLength`,`slideInputCommitSuggestionCount`,`keyTapCount`,`completedSuggestionCharCount`,`sentEmojiCount`,`sentImageCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalActionDbItem value) {
                // Placeholder positions follow the column order in createQuery. Reordering one
                // without the other would write values into the wrong columns.
                stmt.bindLong(1, value.id);
                // year, month and day are ints and are widened to long for binding.
                stmt.bindLong(2, value.year);
                stmt.bindLong(3, value.month);
                stmt.bindLong(4, value.day);
                stmt.bindLong(5, value.commitSuggestionCount);
                stmt.bindLong(6, value.commitCorrectedSuggestionCount);
                stmt.bindLong(7, value.commitCompletedSuggestionCount);
                stmt.bindLong(8, value.commitPredictedSuggestionCount);
                stmt.bindLong(9, value.slideInputLength);
                stmt.bindLong(10, value.slideInputCommitSuggestionCount);
                stmt.bindLong(11, value.keyTapCount);
                stmt.bindLong(12, value.completedSuggestionCharCount);
                stmt.bindLong(13, value.sentEmojiCount);
                stmt.bindLong(14, value.sentImageCount);
            }
        };
        this.__deletionAdapterOfLocalActionDbItem = new EntityDeletionOrUpdateAdapter<LocalActionDbItem>(__db) {
            @Override
            public String createQuery() {
                // Only the item's id is bound, so its counters and date need not match the stored
                // row.
                return "DELETE FROM `LocalActionDbItem` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalActionDbItem value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfLocalActionDbItem = new EntityDeletionOrUpdateAdapter<LocalActionDbItem>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure abort this statement. An id that matches no
                // row updates nothing and does not throw.
                return "UPDATE OR ABORT `LocalActionDbItem` SET `id` = ?,`year` = ?,`month` = ?,`day` = ?,`commitSuggestionCount` = ?,`commitCorrectedSuggestionCount` = ?,`commitCompletedSuggestionCount` = ?,`commitPredictedSuggestionCount` = ?,`slideInputLength` = ?,`slideInputCommitSuggestionCount` = ?,`keyTapCount` = ?,`completedSuggestionCharCount` = ?,`sentEmojiCount` = ?,`sentImageCount` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalActionDbItem value) {
                // id is bound twice: position 1 sets the column and position 15 fills the WHERE
                // clause, so the row keeps its key.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.year);
                stmt.bindLong(3, value.month);
                stmt.bindLong(4, value.day);
                stmt.bindLong(5, value.commitSuggestionCount);
                stmt.bindLong(6, value.commitCorrectedSuggestionCount);
                stmt.bindLong(7, value.commitCompletedSuggestionCount);
                stmt.bindLong(8, value.commitPredictedSuggestionCount);
                stmt.bindLong(9, value.slideInputLength);
                stmt.bindLong(10, value.slideInputCommitSuggestionCount);
                stmt.bindLong(11, value.keyTapCount);
                stmt.bindLong(12, value.completedSuggestionCharCount);
                stmt.bindLong(13, value.sentEmojiCount);
                stmt.bindLong(14, value.sentImageCount);
                stmt.bindLong(15, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM LocalActionDbItem";
                return _query;
            }
        };
    }

    @Override
    public long[] insertAll(LocalActionDbItem... localActionDbItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // setTransactionSuccessful() is reached only after every item is inserted; endTransaction() runs in finally even if one item
        // throws, so a failing item skips setTransactionSuccessful() for the whole batch.
        try {
            final long[] _result = __insertionAdapterOfLocalActionDbItem.insertAndReturnIdsArray(localActionDbItem);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(LocalActionDbItem localActionDbItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfLocalActionDbItem.handle(localActionDbItem);
            // Skipping this call would make endTransaction roll the delete back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(LocalActionDbItem... originalItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the UPDATE once per passed item.
            __updateAdapterOfLocalActionDbItem.handleMultiple(originalItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is taken before the try and released in finally after endTransaction(), so it is
        // returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted rows is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<LocalActionDbItem> getAll() {
        final String _sql = "SELECT * FROM LocalActionDbItem";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Each lookup throws if the named column is missing, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
            final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
            final int _cursorIndexOfCommitSuggestionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commitSuggestionCount");
            final int _cursorIndexOfCommitCorrectedSuggestionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commitCorrectedSuggestionCount");
            final int _cursorIndexOfCommitCompletedSuggestionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commitCompletedSuggestionCount");
            final int _cursorIndexOfCommitPredictedSuggestionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commitPredictedSuggestionCount");
            final int _cursorIndexOfSlideInputLength = CursorUtil.getColumnIndexOrThrow(_cursor, "slideInputLength");
            final int _cursorIndexOfSlideInputCommitSuggestionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "slideInputCommitSuggestionCount");
            final int _cursorIndexOfKeyTapCount = CursorUtil.getColumnIndexOrThrow(_cursor, "keyTapCount");
            final int _cursorIndexOfCompletedSuggestionCharCount = CursorUtil.getColumnIndexOrThrow(_cursor, "completedSuggestionCharCount");
            final int _cursorIndexOfSentEmojiCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sentEmojiCount");
            final int _cursorIndexOfSentImageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sentImageCount");
            // The list is sized to the row count up front.
            final List<LocalActionDbItem> _result = new ArrayList<LocalActionDbItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocalActionDbItem _item;
                // The no-argument constructor stamps today's date, but the stored year, month and
                // day read below replace it. isToday therefore reflects the date saved with the
                // row, not the read time.
                _item = new LocalActionDbItem();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final int _tmpYear;
                // year, month and day are read as ints to match their field types, while the
                // counters and id are read as longs.
                _tmpYear = _cursor.getInt(_cursorIndexOfYear);
                _item.year = _tmpYear;
                final int _tmpMonth;
                _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                _item.month = _tmpMonth;
                final int _tmpDay;
                _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                _item.day = _tmpDay;
                final long _tmpCommitSuggestionCount;
                _tmpCommitSuggestionCount = _cursor.getLong(_cursorIndexOfCommitSuggestionCount);
                _item.commitSuggestionCount = _tmpCommitSuggestionCount;
                final long _tmpCommitCorrectedSuggestionCount;
                _tmpCommitCorrectedSuggestionCount = _cursor.getLong(_cursorIndexOfCommitCorrectedSuggestionCount);
                _item.commitCorrectedSuggestionCount = _tmpCommitCorrectedSuggestionCount;
                final long _tmpCommitCompletedSuggestionCount;
                _tmpCommitCompletedSuggestionCount = _cursor.getLong(_cursorIndexOfCommitCompletedSuggestionCount);
                _item.commitCompletedSuggestionCount = _tmpCommitCompletedSuggestionCount;
                final long _tmpCommitPredictedSuggestionCount;
                _tmpCommitPredictedSuggestionCount = _cursor.getLong(_cursorIndexOfCommitPredictedSuggestionCount);
                _item.commitPredictedSuggestionCount = _tmpCommitPredictedSuggestionCount;
                final long _tmpSlideInputLength;
                _tmpSlideInputLength = _cursor.getLong(_cursorIndexOfSlideInputLength);
                _item.slideInputLength = _tmpSlideInputLength;
                final long _tmpSlideInputCommitSuggestionCount;
                _tmpSlideInputCommitSuggestionCount = _cursor.getLong(_cursorIndexOfSlideInputCommitSuggestionCount);
                _item.slideInputCommitSuggestionCount = _tmpSlideInputCommitSuggestionCount;
                final long _tmpKeyTapCount;
                _tmpKeyTapCount = _cursor.getLong(_cursorIndexOfKeyTapCount);
                _item.keyTapCount = _tmpKeyTapCount;
                final long _tmpCompletedSuggestionCharCount;
                _tmpCompletedSuggestionCharCount = _cursor.getLong(_cursorIndexOfCompletedSuggestionCharCount);
                _item.completedSuggestionCharCount = _tmpCompletedSuggestionCharCount;
                final long _tmpSentEmojiCount;
                _tmpSentEmojiCount = _cursor.getLong(_cursorIndexOfSentEmojiCount);
                _item.sentEmojiCount = _tmpSentEmojiCount;
                final long _tmpSentImageCount;
                _tmpSentImageCount = _cursor.getLong(_cursorIndexOfSentImageCount);
                _item.sentImageCount = _tmpSentImageCount;
                // Rows are added in cursor order. The query has no ORDER BY, so that order is
                // whatever the database returns.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and release() runs even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
