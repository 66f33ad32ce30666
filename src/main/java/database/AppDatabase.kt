/*
 * Room storage for watch history: one history table keyed by vod_id, read and written through
 * HistoryDao, with the built database held in AppDatabaseHolder.
 */
package database

import androidx.room.*
import tv.dranonor.com.model.history.HistoryEntity

@Dao
interface HistoryDao {
    @Query("SELECT * FROM history WHERE vod_id = :vodId") fun findByVodId(vodId: Int): HistoryEntity?
    @Query("SELECT * FROM history ORDER BY update_time DESC") fun getAll(): List<HistoryEntity>
    @Query("SELECT * FROM history ORDER BY update_time DESC LIMIT :limit") fun getWithLimit(limit: Int): List<HistoryEntity>
    /**
     * Strictly after time, so a row stamped exactly at time is excluded.
     */
    @Query("SELECT * FROM history WHERE update_time > :time ORDER BY update_time DESC") fun getSavedAfter(time: Long): List<HistoryEntity>
    @Query("DELETE FROM history WHERE vod_id = :id") fun deleteById(id: Int)
    @Insert fun insert(record: HistoryEntity)
    @Update fun update(record: HistoryEntity)
}

@Database(entities = [HistoryEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao
}

object AppDatabaseHolder {
    /**
     * Set in App.onCreate; reading it before then throws.
     */
    lateinit var database: AppDatabase
}
