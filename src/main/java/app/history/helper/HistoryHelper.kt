/*
 * Routes watch-history reads, writes and deletes to either the remote history API or the local
 * history DAO, depending on whether the user is logged in and not blocked. Remote calls go through
 * RetryRunner.retry; local DAO calls run on Dispatchers.IO. saveHistoryOffline always writes
 * locally, and syncOfflineHistory later uploads records saved after the last successful sync mark
 * kept in MMKV. initLastHistoryInfo turns a stored entry into player and section indices plus a
 * watch position.
 */
package app.history.helper

import account.LoginState
import account.UserSession
import api.ApiClient
import com.tencent.mmkv.MMKV
import database.AppDatabaseHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retry.RetryRunner
import tv.dranonor.com.model.common.BaseResponse
import tv.dranonor.com.model.history.HistoryEntity
import tv.dranonor.com.model.videodetail.LastHistoryInfoModel
import tv.dranonor.com.model.videodetail.SyncOfflineHistoryRequest
import tv.dranonor.com.model.videodetailnormal.VodInfo
import tv.dranonor.com.model.videodetailnormal.VodUrlWithPlayer
import util.TextUtils

object HistoryHelper {
    suspend fun syncOfflineHistory() {
        if (!UserSession.isLoggedIn() || LoginState.isBlocked()) return
        val lastSyncTime = MMKV.defaultMMKV().getLong("last_sync_offline_video_play_time", 0L)
        // Captured before querying, so the stored mark does not move past records saved while the
        // upload is running.
        val syncTime = System.currentTimeMillis()
        val offlineHistories = withContext(Dispatchers.IO) {
            queryOfflineHistory(lastSyncTime)
        }
        if (offlineHistories.isEmpty()) return
        val response = RetryRunner.retry {
            ApiClient.historyApi().syncOfflineHistory(
                SyncOfflineHistoryRequest(
                    offlineHistories,
                    UserSession.userId()
                )
            )
        }
        // The mark advances only on a successful response; on failure the old mark stays, so the
        // same records are sent again on the next call.
        if (response.isSuccess) MMKV.defaultMMKV().putLong("last_sync_offline_video_play_time", syncTime)
    }

    private fun queryOfflineHistory(lastSyncTime: Long) =
        AppDatabaseHolder.database.historyDao().getSavedAfter(lastSyncTime)

    suspend fun initLastHistoryInfo(
        players: List<VodUrlWithPlayer>,
        historyEntity: HistoryEntity?,
        vodId: Int
    ): LastHistoryInfoModel {
        var history: HistoryEntity? = historyEntity
        // For logged-out or blocked users the passed entity is ignored, even when non-null, and
        // the local record for vodId is used instead.
        if (!UserSession.isLoggedIn() || LoginState.isBlocked()) {
            history = withContext(Dispatchers.IO) {
                AppDatabaseHolder.database.historyDao().findByVodId(vodId)
            }
        }
        if (history == null) {
            return LastHistoryInfoModel()
        }
        var index = 0
        var sectionIndex = 0
        var watchTime = 0L
        // Only the first player whose code matches is used. If none matches, the method returns
        // indices 0, 0 and watch time 0, not the stored values.
        val matchedPlayers = players.filter { it.code == history.player_code }
        if (matchedPlayers.isNotEmpty()) {
            val player = matchedPlayers[0]
            index = player.index
            // A matched player with no sources gives the default model rather than a partial
            // result.
            if (player.source.isEmpty()) {
                return LastHistoryInfoModel()
            }
            val matchedSources = player.source.filter { it.name == history.video_section_name }
            // Example: stored section name "E3" at stored index 5. If a source is named "E3" at
            // index 2, the result is 2; if no source has that name, the result is 5.
            sectionIndex = if (matchedSources.isNotEmpty()) matchedSources[0].index else history.video_section_index
            watchTime = history.watch_time
        }
        return LastHistoryInfoModel(index, sectionIndex, watchTime)
    }

    suspend fun list(page: Int): BaseResponse<List<HistoryEntity>> {
        return if (UserSession.isLoggedIn() && !LoginState.isBlocked()) {
            RetryRunner.retry {
                ApiClient.historyApi().list(mapOf("pg" to page.toString()))
            }
        } else {
            withContext(Dispatchers.IO) {
                val entities = AppDatabaseHolder.database.historyDao().getAll()
                // The local branch ignores page and returns every row, wrapped with code 1 and an
                // empty message.
                BaseResponse(1, "", data = entities)
            }
        }
    }

    suspend fun listWithLimit(limit: Int): BaseResponse<List<HistoryEntity>> {
        return if (UserSession.isLoggedIn() && !LoginState.isBlocked()) {
            RetryRunner.retry {
                // The remote request always asks for page 1 and passes limit as a string
                // parameter.
                ApiClient.historyApi().list(
                    mapOf(
                        "pg" to "1",
                        "limit" to limit.toString()
                    )
                )
            }
        } else {
            withContext(Dispatchers.IO) {
                val entities = AppDatabaseHolder.database.historyDao().getWithLimit(limit)
                BaseResponse(1, "", data = entities)
            }
        }
    }

    suspend fun removeById(id: Int) {
        // The local row is deleted only for logged-out or blocked users.
        if (!UserSession.isLoggedIn() || LoginState.isBlocked()) {
            withContext(Dispatchers.IO) {
                AppDatabaseHolder.database.historyDao().deleteById(id)
            }
        }
        // The remote removal is requested in either case
        RetryRunner.retry {
            ApiClient.historyApi().remove(mapOf("id" to id.toString()))
        }
    }

    suspend fun saveHistoryOffline(
        vodInfo: VodInfo,
        sectionIndex: Int,
        watchTime: Long,
        duration: Long,
        player: VodUrlWithPlayer,
        sectionName: String
    ) {
        // Entries with zero duration or an empty video name are dropped without being saved.
        if (duration == 0L) return
        if (TextUtils.isEmpty(vodInfo.vod_name)) return
        val record = HistoryEntity(
            vodInfo.vod_id,
            vodInfo.vod_name,
            System.currentTimeMillis(),
            watchTime,
            duration,
            vodInfo.vod_pic,
            sectionName,
            sectionIndex,
            player.code
        )
        withContext(Dispatchers.IO) {
            val historyDao = AppDatabaseHolder.database.historyDao()
            // Keeps one row per vod_id: an existing entry is updated with the new record,
            // including the fresh save time used by syncOfflineHistory.
            val exist = historyDao.findByVodId(record.vod_id)
            if (exist == null) {
                historyDao.insert(record)
            } else {
                historyDao.update(record)
            }
        }
    }
}
