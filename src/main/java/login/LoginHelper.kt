/*
 * Starts LoginActivity from the application context, hence FLAG_ACTIVITY_NEW_TASK.
 */
package login

import android.content.Intent
import tv.dranonor.com.App

object LoginHelper {
    fun navigateToLogin() = App.instance.run {
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
