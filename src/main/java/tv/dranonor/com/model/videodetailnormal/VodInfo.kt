/*
 * Video summary, and a player code with its indexed, named episode sources.
 */
package tv.dranonor.com.model.videodetailnormal

data class VodInfo(val vod_id: Int, val vod_name: String, val vod_pic: String)

data class VodUrlWithPlayer(val code: String, val index: Int, val source: List<VodUrl>)

data class VodUrl(val name: String, val index: Int)
