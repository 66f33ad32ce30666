// Stand-in for the app's backend server, in memory on this machine: each endpoint ApiClient calls.
package backend

import account.UserInfo
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import tv.dranonor.com.model.common.BaseResponse
import tv.dranonor.com.model.history.HistoryEntity
import tv.dranonor.com.model.recommend.AdvertModel
import tv.dranonor.com.model.videodetail.SyncOfflineHistoryRequest
import tv.dranonor.com.model.videodetailnormal.VodInfo

class BackendServer {
    private val users = mapOf("alice" to UserInfo(1, false), "bob" to UserInfo(2, false), "carol" to UserInfo(3, true))
    private val adverts = listOf(AdvertModel(1, "Splash"), AdvertModel(2, "Banner A"), AdvertModel(2, "Banner B"))
    private val videos = (1..4).map { VodInfo(it, "Video $it", "$it.png") }
    val history = users.values.associate { it.id to HashMap<Int, HistoryEntity>() }
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val url = "http://localhost:${server.address.port}/"

    init {
        videos.forEach { history.getValue(1)[it.vod_id] = HistoryEntity(it.vod_id, it.vod_name, it.vod_id * 1000L, 60, 600, it.vod_pic, "E1", 0, "hd") }
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val user = users[exchange.requestHeaders.getFirst("token")]
            val rows = user?.let { history.getValue(it.id) }
            val size = query["limit"]?.toInt() ?: 20
            val data = when (exchange.requestURI.path.substringAfterLast('/')) {
                "info" -> user
                "advert" -> adverts.filter { "${it.type}" == query["type"] }
                "recommend" -> videos
                "list" -> rows?.values?.sortedByDescending { it.update_time }?.drop((query.getValue("pg").toInt() - 1) * size)?.take(size)
                "remove" -> rows?.remove(query.getValue("id").toInt()).let { rows?.size }
                "sync" -> rows?.apply {
                    Gson().fromJson(exchange.requestBody.reader(), SyncOfflineHistoryRequest::class.java).histories.forEach { put(it.vod_id, it) }
                }?.size
                else -> null
            }
            val body = Gson().toJson(BaseResponse(if (data == null) 0 else 1, "", data)).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
