// Stand-in for MMKV, whose native library doesn't load on the JVM: kept in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun remove(key: String) = prefs.edit().remove(key).apply()

    companion object {
        private lateinit var context: Context

        // Unlike MMKV, which returns its root directory, this returns nothing.
        fun initialize(context: Context) = run { this.context = context }

        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
    }
}
