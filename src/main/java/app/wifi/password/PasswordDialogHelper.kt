/*
 * Builds and shows the Wi-Fi password dialog and keeps references to the dialog, its input and its
 * confirm button so the click listeners can reach them. These fields stay null until showDialog
 * runs, and each call replaces them with the new dialog's views. textWatcher enables confirm only
 * for passwords that are at least eight characters long after trimming.
 */
package app.wifi.password

import a.zero.wifi.master.R
import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.ui.common.CustomDialog
import unnamed.PasswordToggleListener

internal class PasswordDialogHelper {

    var dialog: CustomDialog? = null
    @JvmField
    var passwordInput: EditText? = null
    var confirmButton: TextView? = null

    val textWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) { }

        override fun beforeTextChanged(s: CharSequence,
                start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence,
                start: Int, before: Int, count: Int) {
            // The trim drops characters at or below a space. For example, "  abc1234 " becomes 7
            // characters and keeps confirm disabled, while "abcd1234" enables it.
            val str = s.toString().trim { it <= ' ' }
            if (str.length >= 8) {
                confirmButton?.isEnabled = true
                confirmButton?.alpha = 1f
            } else {
                confirmButton?.isEnabled = false
                confirmButton?.alpha = 0.4f
            }
        }
    }

    /**
     * Shows the password dialog for ssid; confirm hands the typed password to callback.
     */
    fun showDialog(activity: Activity, ssid: String, callback: (password: String, ssid: String) -> Unit) {
        val dialog = CustomDialog.Builder(activity)
            .setContentView(R.layout.dialog_wifi_password)
            .setOnClickListener(R.id.iv_show_password, PasswordToggleListener(0, this))
            .setOnClickListener(R.id.tv_cancel, PasswordToggleListener(1, this))
            .setOnClickListener(R.id.tv_confirm, PasswordConfirmListener(this, activity, callback, ssid))
            .create()
        this.dialog = dialog
        confirmButton = dialog.findView(R.id.tv_confirm)
        // Starts disabled because the watcher reacts only to later edits.
        confirmButton?.isEnabled = false
        confirmButton?.alpha = 0.4f
        passwordInput = dialog.findView(R.id.et_password)
        passwordInput?.addTextChangedListener(textWatcher)
        dialog.show()
    }

    fun dismissDialog() {
        dialog?.let {
            // Does nothing when no dialog was created or it is already closed.
            if (it.isShowing) it.dismiss()
        }
    }
}
