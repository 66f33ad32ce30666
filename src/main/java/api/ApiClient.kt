/*
 * Retrofit endpoints for user info, adverts, recommendations and history, sent through one OkHttp
 * client that adds the stored login token to every request; replies arrive as Gson-parsed
 * BaseResponse wrappers.
 */
package api

import account.UserInfo
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*
import tv.dranonor.com.model.common.BaseResponse
import tv.dranonor.com.model.history.HistoryEntity
import tv.dranonor.com.model.recommend.AdvertModel
import tv.dranonor.com.model.videodetail.SyncOfflineHistoryRequest
import tv.dranonor.com.model.videodetailnormal.VodInfo

interface Api {
    @GET("user/info") suspend fun getUserInfo(): BaseResponse<UserInfo>
    @GET("advert") suspend fun getAdvert(@Query("type") type: Int): BaseResponse<List<AdvertModel>>
    @GET("recommend") suspend fun getRecommend(): BaseResponse<List<VodInfo>>
    @POST("history/sync") suspend fun syncOfflineHistory(@Body request: SyncOfflineHistoryRequest): BaseResponse<Any>
    @GET("history/list") suspend fun list(@QueryMap map: Map<String, String>): BaseResponse<List<HistoryEntity>>
    @GET("history/remove") suspend fun remove(@QueryMap map: Map<String, String>): BaseResponse<Any>
}

object ApiClient {
    private val client = OkHttpClient.Builder().addInterceptor {
        // Read on each request, so a token stored later applies at once; with none stored an empty
        // token header is sent.
        val token = MMKV.defaultMMKV().getString("last_login_token", null).orEmpty()
        it.proceed(it.request().newBuilder().header("token", token).build())
    }.build()

    /**
     * A getter: each read builds a new Retrofit from the current api.base.url property, so a URL
     * set after start-up is used.
     */
    val api: Api get() = Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "http://localhost:8080/"))
        .client(client).addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)

    fun historyApi() = api
}
