package app.dictionary;

import android.database.Cursor;

import androidx.room.b;
import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m_2;
import androidx.room.n_2;
import androidx.room.q.a;

import com.zennobex.common.domain.DictionaryItem;

import d.r.a.f_2;

import common.util.LocaleCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs between c() and e(). k() is reached only after the statement succeeds, and e()
 * runs in finally.
 */
public final class DictionaryDaoImpl extends DictionaryDao {
  private final j_2 database;

  private final c_2<DictionaryItem> insertionAdapter;

  private final n_2 deleteAllStatement;

  private final n_2 deleteByIdStatement;

  public DictionaryDaoImpl(j_2 database) {
    this.database = database;
    this.insertionAdapter = new c_2<DictionaryItem>(database) {
      @Override
      public String c() {
        // nullif(?, 0) stores a dbID of 0 as NULL rather than as key 0. OR REPLACE overwrites any
        // row that conflicts on a unique column.
        return "INSERT OR REPLACE INTO `DictionaryItem`(`dbID`,`engine`,`locales`,`targetEngineVersion`,`category`,`version`,`size`,`id`,`md5`,`downloadUrl`,`path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, DictionaryItem value) {
        // Bind indexes 1 to 11 follow the column list above. Reordering either side shifts every
        // value into the wrong column.
        stmt.bindLong(1, value.dbID);
        stmt.bindLong(2, value.engine);
        final String _tmp;
        // Locales are stored as one encoded string, and a null encoding becomes SQL NULL.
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
    new c_2<DictionaryItem>(database) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `DictionaryItem`(`dbID`,`engine`,`locales`,`targetEngineVersion`,`category`,`version`,`size`,`id`,`md5`,`downloadUrl`,`path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, DictionaryItem value) {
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
    new b<DictionaryItem>(database) {
      @Override
      public String c() {
        return "DELETE FROM `DictionaryItem` WHERE `dbID` = ?";
      }

      @Override
      public void a(f_2 stmt, DictionaryItem value) {
        stmt.bindLong(1, value.dbID);
      }
    };
    this.deleteAllStatement = new n_2(database) {
      @Override
      public String c() {
        final String _query = "DELETE FROM DictionaryItem";
        return _query;
      }
    };
    this.deleteByIdStatement = new n_2(database) {
      @Override
      public String c() {
        // Matches on the dictionary id column, not dbID, so every row with that id is removed.
        final String _query = "DELETE FROM DictionaryItem where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.b();
    // The statement is taken before c() and handed back in finally, even when the delete throws.
    final f_2 _stmt = deleteAllStatement.a();
    database.c();
    try {
      _stmt.executeUpdateDelete();
      // Reached only when the delete did not throw.
      database.k();
    } finally {
      database.e();
      deleteAllStatement.a(_stmt);
    }
  }

  @Override
  public void deleteById(int id) {
    database.b();
    final f_2 _stmt = deleteByIdStatement.a();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.c();
    try {
      _stmt.executeUpdateDelete();
      database.k();
    } finally {
      database.e();
      deleteByIdStatement.a(_stmt);
    }
  }

  @Override
  public void insert(DictionaryItem... items) {
    database.b();
    database.c();
    try {
      // All items are written in one block, and k() is skipped when any item throws.
      insertionAdapter.a(items);
      database.k();
    } finally {
      database.e();
    }
  }

  @Override
  public List<DictionaryItem> getAll() {
    final String _sql = "SELECT * FROM DictionaryItem";
    final m_2 _statement = m_2.b(_sql, 0);
    database.b();
    final Cursor _cursor = androidx.room.q.b.a(database, _statement, false);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter.
      final int _cursorIndexOfDbID = a.a(_cursor, "dbID");
      final int _cursorIndexOfEngine = a.a(_cursor, "engine");
      final int _cursorIndexOfLocales = a.a(_cursor, "locales");
      final int _cursorIndexOfTargetEngineVersion = a.a(_cursor, "targetEngineVersion");
      final int _cursorIndexOfCategory = a.a(_cursor, "category");
      final int _cursorIndexOfVersion = a.a(_cursor, "version");
      final int _cursorIndexOfSize = a.a(_cursor, "size");
      final int _cursorIndexOfId = a.a(_cursor, "id");
      final int _cursorIndexOfMd5 = a.a(_cursor, "md5");
      final int _cursorIndexOfDownloadUrl = a.a(_cursor, "downloadUrl");
      final int _cursorIndexOfPath = a.a(_cursor, "path");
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
        // Locales are decoded from the stored string, the inverse of the encode used on insert.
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
      // The cursor is closed even if mapping a row throws.
      _cursor.close();
      _statement.f();
    }
  }

  @Override
  public List<Integer> getAllIds() {
    final String _sql = "SELECT id FROM DictionaryItem";
    final m_2 _statement = m_2.b(_sql, 0);
    database.b();
    final Cursor _cursor = androidx.room.q.b.a(database, _statement, false);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id becomes a null element, so callers that unbox must handle it.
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
      _statement.f();
    }
  }
}
