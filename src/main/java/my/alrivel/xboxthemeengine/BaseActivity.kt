/*
 * Lets subclass activities show a short toast message with one call, using the activity as
 * context.
 */
package my.alrivel.xboxthemeengine

import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    fun toastMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
