package com.ralvovio.connect;

import com.ralvovio.demo.SqliteDatabase;
import com.ralvovio.demo.SqliteOpenHelper;
import com.ralvovio.demo.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 由Room生成的操作数据库的套类
 */
public final class LineDatabase_Impl extends LineDatabase {
  /**
   * The field is volatile so the double-checked lazy creation in lineDao() publishes the DAO
   * safely across threads.
   */
  private volatile Line.LineDao lineDao;

  @Override
  protected SqliteOpenHelper O00000Oo(androidx.room.O000000o configuration) {
    // 28 is the schema version that is passed to the open callback.
    final androidx.room.O000O0OO _openCallback = new androidx.room.O000O0OO(configuration, new androidx.room.O000O0OO.O000000o(28) {
      @Override
      public void O00000Oo(SqliteDatabase _db) {
        // These columns have to match the table check in the validation callback below, column for
        // column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `password` TEXT NOT NULL, `encrypt` TEXT, `extra` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the identity hash passed to the callback; if they
        // differ, an existing database will not be accepted as this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"23d5108cb6192f36f8c8414c4884d24b\")");
      }

      @Override
      public void O000000o(SqliteDatabase _db) {
        // Everything in the Line table is dropped here, so its data is lost.
        _db.execSQL("DROP TABLE IF EXISTS `Line`");
      }

      @Override
      protected void O00000o(SqliteDatabase _db) {
        if (LineDatabase_Impl.this.O00000o0_3 != null) {
          int _size = LineDatabase_Impl.this.O00000o0_3.size();
          for (int _i = 0; _i < _size; _i++) {
            ((androidx.room.O0000OOo.O00000Oo) LineDatabase_Impl.this.O00000o0_3.get(_i)).O000000o(_db);
          }
        }
      }

      @Override
      public void O00000o0(SqliteDatabase _db) {
        // The database has to be stored before the open hooks run, so that code called from them
        // can use it.
        LineDatabase_Impl.this.O000000o = _db;
        LineDatabase_Impl.this.O000000o(_db);
        if (LineDatabase_Impl.this.O00000o0_3 != null) {
          int _size = LineDatabase_Impl.this.O00000o0_3.size();
          for (int _i = 0; _i < _size; _i++) {
            ((androidx.room.O0000OOo.O00000Oo) LineDatabase_Impl.this.O00000o0_3.get(_i)).O00000Oo(_db);
          }
        }
      }

      @Override
      protected void O00000oO(SqliteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLine = new HashMap<String, TableInfo.Column>(8);
        _columnsLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLine.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsLine.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsLine.put("host", new TableInfo.Column("host", "TEXT", true, 0));
        _columnsLine.put("port", new TableInfo.Column("port", "INTEGER", true, 0));
        _columnsLine.put("password", new TableInfo.Column("password", "TEXT", true, 0));
        _columnsLine.put("encrypt", new TableInfo.Column("encrypt", "TEXT", false, 0));
        _columnsLine.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLine = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLine = new TableInfo("Line", _columnsLine, _foreignKeysLine, _indicesLine);
        // The table as it is actually stored is compared against the expected columns, and any
        // difference throws instead of letting the app run on a mismatched schema.
        final TableInfo _existingLine = TableInfo.read(_db, "Line");
        if (! _infoLine.equals(_existingLine)) {
          throw new IllegalStateException("Migration didn't properly handle Line(com.ralvovio.connect.Line).\n"
                  + " Expected:\n" + _infoLine + "\n"
                  + " Found:\n" + _existingLine);
        }
      }
    }, "23d5108cb6192f36f8c8414c4884d24b", "59e950fa712454892c64df54a5216bf1");
    // The helper is built with the configured name and the callback above, so every create, open
    // and validate step goes through that callback.
    final SqliteOpenHelper.Config _sqliteConfig = SqliteOpenHelper.Config.builder(configuration.O00000Oo)
        .name(configuration.O00000o0).callback(_openCallback).build();
    final SqliteOpenHelper _helper = configuration.O000000o.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.O00000o O00000o0() {
    return new androidx.room.O00000o(this, "Line");
  }

  @Override
  public Line.LineDao lineDao() {
    // The fast path takes no lock; the null check is repeated inside the lock so that only one DAO
    // is ever created.
    if (lineDao != null) {
      return lineDao;
    } else {
      synchronized(this) {
        if(lineDao == null) {
          lineDao = new LineDao_Impl(this);
        }
        return lineDao;
      }
    }
  }
}
