/*
 * Resume position, plus the body that uploads offline history rows for a user id.
 */
package tv.dranonor.com.model.videodetail

import tv.dranonor.com.model.history.HistoryEntity

data class LastHistoryInfoModel(val index: Int = 0, val sectionIndex: Int = 0, val watchTime: Long = 0L)

data class SyncOfflineHistoryRequest(val histories: List<HistoryEntity>, val user_id: Int)
