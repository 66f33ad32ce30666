package tv.dranonor.com.model.history

import androidx.room.*

@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey val vod_id: Int,
    val vod_name: String,
    val update_time: Long,
    val watch_time: Long,
    val duration: Long,
    val vod_pic: String,
    val video_section_name: String,
    val video_section_index: Int,
    val player_code: String
)
