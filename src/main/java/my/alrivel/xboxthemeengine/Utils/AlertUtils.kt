package my.alrivel.xboxthemeengine.Utils

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import my.alrivel.xboxthemeengine.R

/**
 * One builder is reused for every show, so a title or message set earlier carries into later
 * dialogs.
 */
abstract class AlertUtils(var context: Context) {
    lateinit var dialog: MaterialAlertDialogBuilder
    lateinit var v: View
    init {
        dialog = MaterialAlertDialogBuilder(context)
        v = LayoutInflater.from(context).inflate(R.layout.alert_input,null)
        // v is read when the button is pressed, so it takes the view from the most recent show
        // call.
        dialog.setPositiveButton(context.getString(R.string.confirm)) { _, _ ->
            Log.e("asd","sd" + v.findViewById<EditText>(R.id.inputView).text.toString())
            onConfirm(v.findViewById<EditText>(R.id.inputView).text.toString())
        }
        dialog.setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
    }

    abstract fun onConfirm(message: String)

    /**
     * No input view is attached here: one set by an earlier show already has a parent, so it is
     * taken off the builder. Confirm reads the view kept from an earlier call or from init.
     */
    fun showAsk(showMessage: String) {
        dialog.setView(null)
        dialog.setMessage(showMessage)
        dialog.show()
    }

    fun show(showMessage: String) {
        // A fresh view each time, because one already attached to an earlier dialog cannot get a
        // second parent.
        v = LayoutInflater.from(context).inflate(R.layout.alert_input,null)
        dialog.setView(v)
        dialog.setTitle(showMessage)
        dialog.show()
    }
}
