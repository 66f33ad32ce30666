/*
 * Home tab result: adverts and recommended videos start empty and the latest history row null
 * until assigned.
 */
package tv.dranonor.com.model.recommend

import tv.dranonor.com.model.history.HistoryEntity
import tv.dranonor.com.model.videodetailnormal.VodInfo

data class AdvertModel(val type: Int, val title: String)

class RecommendLoadFinishModel {
    var advertData: List<AdvertModel> = emptyList()
    var indexRecommendData: List<VodInfo> = emptyList()
    var historyEntity: HistoryEntity? = null
}
