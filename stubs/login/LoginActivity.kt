// Stand-in for the app's sign-in screen: it says that sign-in is needed.
package login

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Sign-in needed" })
    }
}
