/*
 * Stores and loads Line records in the `lines` table through Room's adapter classes. insert binds
 * every field of a Line to a prepared INSERT OR IGNORE and returns the new row id. deleteAll
 * empties the table through one reusable compiled statement. getAll reads every row back into Line
 * objects, sorted by type. Each write runs inside its own database transaction, and each query or
 * statement is released in a finally block.
 */
package com.ralvovio.connect;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralvovio.connect.Line.Companion.TestState;

import java.util.ArrayList;
import java.util.List;

public final class LineDaoImpl implements Line.LineDao {
    private final RoomDatabase database;

    /**
     * Holds the INSERT compiled for the database; bind copies one Line's fields into it for each
     * insert.
     */
    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * A SharedSQLiteStatement keeps one compiled statement for reuse across calls, so deleteAll
     * must pair every acquire with a release.
     */
    private final SharedSQLiteStatement clearAdapter;

    public LineDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<Line>(roomDatabase) {

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new Line can leave the id unset. With OR
                // IGNORE, a conflicting row is skipped and the insert returns -1.
                return "INSERT OR IGNORE INTO `lines`(`id`,`type`,`name`,`host`,`port`,`password`,`encrypt`,`extra`,`speed`,`ping`,`pingState`,`speedState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Line line) {
                // Bind indexes 1 to 12 must follow the column order in the query above.
                statement.bindLong(1, line.getId());
                statement.bindLong(2, line.getType());
                // Nullable string columns are bound as SQL NULL when the getter returns null, so
                // getAll reads them back as null through getString.
                if (line.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, line.getName());
                }
                if (line.getHost() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, line.getHost());
                }
                statement.bindLong(5, line.getPort());
                if (line.getPassword() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, line.getPassword());
                }
                if (line.getEncrypt() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, line.getEncrypt());
                }
                if (line.getExtra() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, line.getExtra());
                }
                statement.bindLong(9, line.getSpeed());
                statement.bindLong(10, line.getPing());
                // The states are stored by enum constant name. getAll turns them back with
                // valueOf, so renaming a TestState constant would stop older rows from loading.
                // Both states must be non-null here, because name() is called on them directly.
                statement.bindString(11, line.getPingState().name());
                statement.bindString(12, line.getSpeedState().name());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Line>(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM `lines` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Line line) {
                statement.bindLong(1, line.getId());
            }
        };
        this.clearAdapter = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM `lines`";
            }
        };
    }

    @Override
    public long insert(Line line) {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // the finally block rolls the insert back. The returned value is the new row id, or -1
        // when OR IGNORE skipped a conflicting row.
        this.database.beginTransaction();
        try {
            long insertAndReturnId = this.insertAdapter.insertAndReturnId(line);
            this.database.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts and released only after
        // endTransaction, so it goes back to the shared slot even when the delete fails.
        SupportSQLiteStatement statement = this.clearAdapter.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearAdapter.release(statement);
        }
    }

    @Override
    public List<Line> getAll() {
        // The query takes zero bind arguments. Rows come out in ascending type; SQL leaves the
        // order among rows of equal type unspecified.
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM lines order by type asc", 0);
        Cursor cursor = this.database.query(sqlQuery);
        try {
            // Column indexes are looked up once, outside the row loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if the table lacks a column.
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int typeColumn = cursor.getColumnIndexOrThrow("type");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int hostColumn = cursor.getColumnIndexOrThrow("host");
            int portColumn = cursor.getColumnIndexOrThrow("port");
            int passwordColumn = cursor.getColumnIndexOrThrow("password");
            int encryptColumn = cursor.getColumnIndexOrThrow("encrypt");
            int extraColumn = cursor.getColumnIndexOrThrow("extra");
            int speedColumn = cursor.getColumnIndexOrThrow("speed");
            int pingColumn = cursor.getColumnIndexOrThrow("ping");
            int pingStateColumn = cursor.getColumnIndexOrThrow("pingState");
            int speedStateColumn = cursor.getColumnIndexOrThrow("speedState");
            // The list is sized to the row count up front; an empty table yields an empty list,
            // not null.
            List<Line> lines = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Line line = new Line();
                line.setId(cursor.getLong(idColumn));
                line.setType(cursor.getInt(typeColumn));
                line.setName(cursor.getString(nameColumn));
                line.setHost(cursor.getString(hostColumn));
                line.setPort(cursor.getInt(portColumn));
                line.setPassword(cursor.getString(passwordColumn));
                line.setEncrypt(cursor.getString(encryptColumn));
                line.setExtra(cursor.getString(extraColumn));
                line.setSpeed(cursor.getLong(speedColumn));
                line.setPing(cursor.getLong(pingColumn));
                // valueOf throws if the stored text is null or names no TestState constant, and
                // that aborts the whole read.
                line.setPingState(TestState.valueOf(cursor.getString(pingStateColumn)));
                line.setSpeedState(TestState.valueOf(cursor.getString(speedStateColumn)));
                lines.add(line);
            }
            return lines;
        } finally {
            // The cursor is closed and the query released even when reading a row throws.
            cursor.close();
            sqlQuery.release();
        }
    }
}
