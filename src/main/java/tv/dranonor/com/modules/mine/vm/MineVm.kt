/*
 * Keeps the "mine" screen's login state and recent-history list current. init starts two
 * independent coroutines: one fetches user info with retries and, if that fails, logs the user
 * out, removes two cached MMKV entries and opens the login screen; the other loads at most three
 * history entries. Both history paths publish a fresh model through historyLiveData, even when the
 * load fails. refreshHistory repeats only the history load.
 */
package tv.dranonor.com.modules.mine.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.ApiClient
import app.history.helper.HistoryHelper
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch
import login.LoginHelper
import retry.RetryRunner
import tv.dranonor.com.lib.base.BaseViewModel
import tv.dranonor.com.model.mine.MineHistoryCollectionLoadFinishModel
import user.UserManager

class MineVm : BaseViewModel() {
    val historyLiveData = MutableLiveData<MineHistoryCollectionLoadFinishModel>()

    fun init() {
        viewModelScope.launch {
            // 获取用户信息失败时清除登录状态并跳转到 login 页面
            val tokenResp = RetryRunner.retry { ApiClient.api.getUserInfo() }
            // Only the failure branch acts; a successful response is not read.
            if (!tokenResp.isSuccess) {
                UserManager.instance.logout()
                MMKV.defaultMMKV().remove("last_user_info")
                MMKV.defaultMMKV().remove("last_login_token")
                LoginHelper.navigateToLogin()
            }
        }
        viewModelScope.launch {
            val histories = HistoryHelper.listWithLimit(3)
            val historyData = MineHistoryCollectionLoadFinishModel()
            // On failure historyList is left at the model's own default, whereas refreshHistory
            // sets an empty list.
            if (histories.isSuccess) {
                historyData.historyList = histories.data ?: emptyList()
            }
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed
            // here.
            historyLiveData.value = historyData
        }
    }

    fun refreshHistory() {
        viewModelScope.launch {
            val histories = HistoryHelper.listWithLimit(3)
            val historyData = MineHistoryCollectionLoadFinishModel()
            // Failure and null data both collapse to emptyList, so observers never see a null
            // list.
            historyData.historyList = (if (histories.isSuccess) histories.data else null) ?: emptyList()
            historyLiveData.value = historyData
        }
    }
}
