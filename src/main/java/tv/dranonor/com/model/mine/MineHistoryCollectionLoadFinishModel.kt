/*
 * History tab result; its row list is empty until assigned.
 */
package tv.dranonor.com.model.mine

import tv.dranonor.com.model.history.HistoryEntity

class MineHistoryCollectionLoadFinishModel {
    var historyList: List<HistoryEntity> = emptyList()
}
