/*
 * Robolectric tests of history saving, listing, removal, resume points, offline upload and both
 * tabs, each against its own in-memory BackendServer. The bottom helpers store a sign-in in MMKV,
 * pump the main looper until a condition holds and render MainActivity as text.
 */
package tv.dranonor.com

import android.os.Looper
import account.UserSession.isLoggedIn
import api.ApiClient
import app.history.helper.HistoryHelper
import backend.BackendServer
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import login.LoginActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.dranonor.com.model.videodetail.LastHistoryInfoModel
import tv.dranonor.com.model.videodetailnormal.*
import tv.dranonor.com.modules.mine.vm.MineVm
import tv.dranonor.com.modules.recommend.vm.RecommendVm

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A new instance per test gives each test a fresh server.
     */
    val server = startServer()
    val player = VodUrlWithPlayer("hd", 2, listOf(VodUrl("E1", 0), VodUrl("E2", 1)))
    val history = HistoryHelper

    @After
    fun stop() = server.stop()

    suspend fun save(id: Int, name: String = "V", section: Int = 0, duration: Long = 1) {
        // Keeps saves apart in time; watch time is 10 × id.
        Thread.sleep(2)
        history.saveHistoryOffline(VodInfo(id, name, ""), section, 10L * id, duration, player, player.source[section].name)
    }

    /**
     * Rows as vod_id:section; a positive limit uses listWithLimit, else page 1.
     */
    suspend fun rows(limit: Int = 0) = (if (limit > 0) history.listWithLimit(limit) else history.list(1)).data!!.joinToString { "${it.vod_id}:${it.video_section_index}" }

    @Test
    fun savingListingAndRemovingHistory() = runBlocking {
        listOf(1 to 0, 2 to 0, 3 to 0, 1 to 1).forEach { save(it.first, section = it.second) }
        // Zero-duration and empty-name saves are expected to stay unlisted; video 1's re-save
        // replaces its first row.
        save(4, duration = 0)
        save(5, name = "")
        assertEquals("1:1, 3:0, 2:0" to "1:1", rows() to rows(1))
        history.removeById(1)
        assertEquals("3:0, 2:0", rows())
        // Signed in, alice's server rows 1 to 3 are expected, 4 just removed there.
        signIn("alice")
        history.removeById(4)
        assertEquals("3:0, 2:0, 1:0" to "3:0", rows() to rows(1))
        // Blocked carol gets the local rows back, not her empty server history.
        signIn("carol")
        assertEquals("3:0, 2:0", rows())
    }

    @Test
    fun resumePoint() = runBlocking {
        suspend fun resume(vararg source: VodUrl) = history.initLastHistoryInfo(listOf(player.copy(source = source.toList())), null, 1)
        assertEquals(LastHistoryInfoModel(), resume(VodUrl("E2", 7)))
        save(1, section = 1)
        // After saving section 1 (E2, watch 10): source E2 gives its index 7, a renamed one the
        // saved 1, none defaults; 2 is the player's index.
        assertEquals(listOf(LastHistoryInfoModel(2, 7, 10), LastHistoryInfoModel(2, 1, 10), LastHistoryInfoModel()),
            listOf(resume(VodUrl("E2", 7)), resume(VodUrl("renamed", 7)), resume()))
    }

    @Test
    fun offlineUploadSendsNewRowsOnce() = runBlocking {
        val uploaded = server.history.getValue(2)
        save(1)
        // "{}" parses to user id 0; that sync must record no sync time.
        MMKV.defaultMMKV().putString("last_user_info", "{}")
        history.syncOfflineHistory()
        assertEquals(0L, MMKV.defaultMMKV().getLong("last_sync_offline_video_play_time", 0))
        signIn("bob")
        history.syncOfflineHistory()
        assertEquals(setOf(1), uploaded.keys)
        uploaded.clear()
        history.syncOfflineHistory()
        assertTrue(uploaded.isEmpty())
    }

    @Test
    fun myTabRefreshesAndSignsOutUnknownToken() {
        signIn("alice")
        val vm = MineVm()
        fun refresh() = vm.historyLiveData.run {
            // Cleared so awaitMain waits for a new post.
            value = null
            vm.refreshHistory()
            awaitMain { value != null }
            value!!.historyList.size
        }
        assertEquals(3, refresh())
        // Unknown token: init() must open LoginActivity and clear the stored user and token.
        MMKV.defaultMMKV().putString("last_login_token", "unknown")
        vm.init()
        val app = shadowOf(App.instance)
        awaitMain { app.peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertFalse(isLoggedIn() || MMKV.defaultMMKV().getString("last_login_token", null) != null)
        signIn("alice")
        server.stop()
        assertEquals(0, refresh())
    }

    @Test
    fun homeTabPostsDefaultsWithServerDown() {
        server.stop()
        val vm = RecommendVm().apply { init() }
        awaitMain { vm.recommendLiveData.isInitialized }
        val model = vm.recommendLiveData.value!!
        assertTrue(vm.uiChange.statusEvent.isInitialized && model.advertData.isEmpty() && model.indexRecommendData.isEmpty())
        assertEquals(null, model.historyEntity)
    }

    @Test
    fun launcherShowsHomeAndHistorySignedIn() {
        signIn("alice")
        // innerText joins both lines with a space; only type 2 adverts show.
        assertTrue(showMain().contains("Adverts: Banner A, Banner B\nRecommended: Video 1, Video 2, Video 3, Video 4\n" +
            "Last watched: Video 4 History: Video 4, Video 3, Video 2") && isLoggedIn())
    }
}

/** The README's start command; not run by `mvn test`. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        val server = startServer()
        // -Dtoken=name signs in as that server user.
        System.getProperty("token")?.let(::signIn)
        println(showMain())
        shadowOf(App.instance).nextStartedActivity?.let { println(shadowOf(buildActivity(LoginActivity::class.java, it).setup().get().window.decorView).innerText()) }
        server.stop()
    }
}

/**
 * Publishes the server's URL, which ApiClient.api reads afresh on each access.
 */
fun startServer() = BackendServer().also { System.setProperty("api.base.url", it.url) }

/** Stores what the sign-in screen would. */
fun signIn(token: String) = MMKV.defaultMMKV().run {
    putString("last_login_token", token)
    putString("last_user_info", Gson().toJson(runBlocking { ApiClient.api.getUserInfo() }.data!!))
}

/**
 * Up to 200 looper pumps 10 ms apart; on timeout it returns quietly and the next assertion fails.
 */
fun awaitMain(done: () -> Boolean) = repeat(200) {
    if (done()) return
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
}

fun showMain(): String {
    val screen = shadowOf(buildActivity(MainActivity::class.java).setup().get().window.decorView)
    // Waits until both observers have written.
    awaitMain { screen.innerText().let { "Adverts" in it && "History" in it } }
    return screen.innerText()
}
