/*
 * At process start, publishes the App instance, then initializes MMKV and builds the app.db Room
 * database before activities and helpers use them.
 */
package tv.dranonor.com

import android.app.Application
import androidx.room.Room
import com.tencent.mmkv.MMKV
import database.AppDatabase
import database.AppDatabaseHolder

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        AppDatabaseHolder.database = Room.databaseBuilder(this, AppDatabase::class.java, "app.db").build()
    }

    companion object {
        lateinit var instance: App
    }
}
