/*
 * Builds a single lazily created Room database named _lines from the context held by AppKeeper and
 * hands out its DAO; schema changes wipe the table, and queries may run on the main thread.
 */
package com.ralvovio.connect

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ralvovio.demo.AppKeeper

@Database(
    entities = [Line::class],
    version = 1, exportSchema = false
)
abstract class LineDatabase : RoomDatabase() {
    abstract fun lineDao(): Line.LineDao

    companion object Holder {
        private val instance: LineDatabase by lazy {
            val context = AppKeeper.getInstance().context

            Room.databaseBuilder(
                context,
                LineDatabase::class.java, "_lines"
            ).fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
        }

        val lineDao: Line.LineDao get() = instance.lineDao()
    }
}
