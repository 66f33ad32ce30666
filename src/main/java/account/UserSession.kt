/*
 * Each call re-reads and parses the last_user_info JSON from MMKV; with nothing stored the user is
 * signed out, id 0 and not blocked.
 */
package account

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

data class UserInfo(val id: Int, val blocked: Boolean)

object UserSession {
    fun user(): UserInfo? =
        MMKV.defaultMMKV().getString("last_user_info", null)?.let { Gson().fromJson(it, UserInfo::class.java) }

    fun isLoggedIn() = user() != null

    fun userId() = user()?.id ?: 0
}

object LoginState {
    fun isBlocked() = UserSession.user()?.blocked == true
}
