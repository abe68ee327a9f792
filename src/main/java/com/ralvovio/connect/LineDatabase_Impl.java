/*
 * Room database for the single lines table. createOpenHelper builds a SupportSQLiteOpenHelper
 * whose callback creates the schema, forwards create and open events to the registered callbacks,
 * and checks after a migration that the table matches the expected columns and unique index. The
 * invalidation tracker watches lines. clearAllTables empties that table inside a transaction, and
 * lineDao lazily builds one DAO shared by all callers.
 */
package com.ralvovio.connect;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 由Room生成的操作数据库的套类
 */
public final class LineDatabase_Impl extends LineDatabase {
  private volatile Line.LineDao lineDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // 1 is the schema version that is passed to the open callback.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullability here must match the Column entries in validateMigration; encrypt and extra
        // are the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lines` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `password` TEXT NOT NULL, `encrypt` TEXT, `extra` TEXT, `speed` INTEGER NOT NULL, `ping` INTEGER NOT NULL, `pingState` TEXT NOT NULL, `speedState` TEXT NOT NULL)");
        // Rejects a second row with the same type, host and port unless the inserting statement
        // sets another conflict policy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lines_type_host_port` ON `lines` (`type`, `host`, `port`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash stored here is also passed below, and RoomOpenHelper compares the two
        // on open to detect a schema change made without a version bump.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"23d5108cb6192f36f8c8414c4884d24b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Everything in the lines table is dropped here, so its data is lost.
        _db.execSQL("DROP TABLE IF EXISTS `lines`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Each registered RoomDatabase.Callback gets onCreate, in list order, after the tables
        // exist.
        if (LineDatabase_Impl.this.mCallbacks != null) {
          int _size = LineDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) LineDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection and the invalidation tracker are set up before the user callbacks run, so
        // work done inside onOpen uses this connection.
        LineDatabase_Impl.this.mDatabase = _db;
        LineDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (LineDatabase_Impl.this.mCallbacks != null) {
          int _size = LineDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) LineDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected schema: each Column gives its type, its notNull flag and its primary-key
        // position, which is 1 for id and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsLine = new HashMap<String, TableInfo.Column>(12);
        _columnsLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLine.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsLine.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsLine.put("host", new TableInfo.Column("host", "TEXT", true, 0));
        _columnsLine.put("port", new TableInfo.Column("port", "INTEGER", true, 0));
        _columnsLine.put("password", new TableInfo.Column("password", "TEXT", true, 0));
        _columnsLine.put("encrypt", new TableInfo.Column("encrypt", "TEXT", false, 0));
        _columnsLine.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
        _columnsLine.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
        _columnsLine.put("ping", new TableInfo.Column("ping", "INTEGER", true, 0));
        _columnsLine.put("pingState", new TableInfo.Column("pingState", "TEXT", true, 0));
        _columnsLine.put("speedState", new TableInfo.Column("speedState", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLine = new HashSet<TableInfo.Index>(1);
        _indicesLine.add(new TableInfo.Index("index_lines_type_host_port", true, Arrays.asList("type", "host", "port")));
        final TableInfo _infoLine = new TableInfo("lines", _columnsLine, _foreignKeysLine, _indicesLine);
        // Reads the live table. Any difference in columns, foreign keys or indices raises
        // IllegalStateException, which aborts the open.
        final TableInfo _existingLine = TableInfo.read(_db, "lines");
        if (! _infoLine.equals(_existingLine)) {
          throw new IllegalStateException("Migration didn't properly handle Line(com.ralvovio.connect.Line).\n"
                  + " Expected:\n" + _infoLine + "\n"
                  + " Found:\n" + _existingLine);
        }
      }
    }, "23d5108cb6192f36f8c8414c4884d24b", "59e950fa712454892c64df54a5216bf1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration builds the real helper, with the file name taken from
    // configuration.name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Only writes to lines invalidate observers.
    return new androidx.room.InvalidationTracker(this, "lines");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lines`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint happens even if the delete failed. VACUUM is skipped
      // while an outer transaction is open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Line.LineDao lineDao() {
    // The volatile field ensures that a thread seeing a non-null reference also sees a fully built
    // DAO. The lock keeps creation to a single LineDaoImpl.
    if (lineDao != null) {
      return lineDao;
    } else {
      synchronized(this) {
        if(lineDao == null) {
          lineDao = new LineDaoImpl(this);
        }
        return lineDao;
      }
    }
  }
}
