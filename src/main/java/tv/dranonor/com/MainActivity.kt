/*
 * Launcher screen with two text lines: home content from RecommendVm and history titles from
 * MineVm. Observers are attached before either init() call so the first posted results are caught,
 * and an offline-history sync is launched in recommendVm's scope without being awaited.
 */
package tv.dranonor.com

import android.app.Activity
import android.os.Bundle
import android.widget.*
import androidx.lifecycle.viewModelScope
import app.history.helper.HistoryHelper
import kotlinx.coroutines.launch
import tv.dranonor.com.modules.mine.vm.MineVm
import tv.dranonor.com.modules.recommend.vm.RecommendVm

class MainActivity : Activity() {
    private val mineVm = MineVm()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val home = TextView(this)
        val history = TextView(this)
        val recommendVm = RecommendVm()
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(home); addView(history) })
        recommendVm.viewModelScope.launch { HistoryHelper.syncOfflineHistory() }
        // Any status event, whatever its value, shows Loading… on the home line.
        recommendVm.uiChange.statusEvent.observeForever { home.text = "Loading…" }
        recommendVm.recommendLiveData.observeForever {
            home.text = "Adverts: ${it.advertData.joinToString { ad -> ad.title }}\nRecommended: ${it.indexRecommendData.joinToString { vod -> vod.vod_name }}\n" +
                "Last watched: ${it.historyEntity?.vod_name.orEmpty()}"
        }
        mineVm.historyLiveData.observeForever { history.text = "History: ${it.historyList.joinToString { row -> row.vod_name }}" }
        recommendVm.init()
        mineVm.init()
    }

    override fun onRestart() {
        super.onRestart()
        // Only on return to this activity; the first load comes from mineVm.init().
        mineVm.refreshHistory()
    }
}
