/*
 * Signing out removes only last_user_info; the stored login token remains.
 */
package user

import com.tencent.mmkv.MMKV

class UserManager private constructor() {
    fun logout() = MMKV.defaultMMKV().remove("last_user_info")

    companion object {
        val instance = UserManager()
    }
}
