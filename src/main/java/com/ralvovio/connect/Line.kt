/*
 * Defines the Room entity for a proxy line and its DAO. Rows are unique on type, host and port,
 * and a colliding insert is ignored, so adding the same endpoint twice keeps the first row.
 */
package com.ralvovio.connect

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Index
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(
    tableName = "lines",
    indices = [Index(value = ["type", "host", "port"], unique = true)]
)
class Line {
    companion object {
        const val TYPE_SS = 1
        const val TYPE_SSR = 2
        const val TYPE_V2RAY = 3
        const val TYPE_VLESS = 5
        const val TYPE_TROJAN = 6

        /**
         * Each loginless type is its counterpart plus ten, for example TYPE_SS 1 and
         * TYPE_LOGINLESS_SS 11.
         */
        const val TYPE_LOGINLESS_SS = 11
        const val TYPE_LOGINLESS_SSR = 12
        const val TYPE_LOGINLESS_V2RAY = 13
        const val TYPE_LOGINLESS_VLESS = 15
        const val TYPE_LOGINLESS_TROJAN = 16

        enum class TestState {
            None, Request, Running, Finish
        }
    }

    @PrimaryKey(autoGenerate = true)
    var id = 0L
    var type = 0
    var name = ""
    var host = ""
    var port = 443
    var password = ""
    var encrypt: String? = null
    var extra: String? = null
    var speed = -1L
    var ping = -1L
    var pingState: TestState = TestState.None
    var speedState: TestState = TestState.None

    @Dao
    interface LineDao {
        /**
         * With IGNORE, an insert that hits the type/host/port index is dropped, and Room returns
         * -1 instead of a row id.
         */
        @Insert(onConflict = OnConflictStrategy.IGNORE)
        fun insert(line: Line): Long

        @Query("SELECT * from lines")
        fun getAll(): List<Line>

        @Query("DELETE from lines")
        fun deleteAll()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Line
        if (type != other.type) return false
        if (host != other.host) return false
        if (port != other.port) return false
        return name == other.name
    }

    /**
     * Name is left out here although equals checks it; lines that are equal under equals always
     * agree on type, host and port, so their hashes still match.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + host.hashCode()
        result = 31 * result + port
        return result
    }
}
