/*
 * Builds the recommend screen's data from three concurrent loads: an advert request with argument
 * 2 and a recommend request, both retried, plus the single history entry returned by a limit of
 * one. init waits for all three, copies each successful non-null part into one model and publishes
 * it once through recommendLiveData. A part that fails or returns nothing leaves that field unset.
 */
package tv.dranonor.com.modules.recommend.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.ApiClient
import app.history.helper.HistoryHelper
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retry.RetryRunner
import tv.dranonor.com.lib.base.BaseViewModel
import tv.dranonor.com.model.recommend.RecommendLoadFinishModel

class RecommendVm : BaseViewModel() {
    val recommendLiveData = MutableLiveData<RecommendLoadFinishModel>()

    fun init() {
        // A new model is created on every init call, so earlier results are never mixed in.
        val dataModel = RecommendLoadFinishModel()
        viewModelScope.launch {
            uiChange.statusEvent.value = null
            // All three async blocks start before the first await, so the loads overlap and the
            // wait lasts as long as the slowest.
            val advertDataD = async { RetryRunner.retry { ApiClient.api.getAdvert(2) } }
            val indexRecD = async { RetryRunner.retry { ApiClient.api.getRecommend() } }
            val historyEntityD = async { HistoryHelper.listWithLimit(1) }
            val advertData = advertDataD.await()
            val indexRec = indexRecD.await()
            val historyEntity = historyEntityD.await()
            if (advertData.isSuccess) {
                if (advertData.data != null) {
                    dataModel.advertData = advertData.data
                }
            }

            if (historyEntity.isSuccess) {
                // Only element 0 is used; an empty list leaves historyEntity unset.
                if (historyEntity.data != null && !historyEntity.data.isEmpty()) {
                    dataModel.historyEntity = historyEntity.data[0]
                }
            }
            if (indexRec.isSuccess) {
                if (indexRec.data != null) {
                    dataModel.indexRecommendData = indexRec.data
                }
            }
            // The model is published even if all three loads fail.
            recommendLiveData.value = dataModel
        }
    }
}
