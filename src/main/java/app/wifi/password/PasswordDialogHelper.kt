package app.wifi.password

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.ui.common.CustomDialog

internal class PasswordDialogHelper {

    var dialog: CustomDialog? = null
    var passwordInput: EditText? = null
    var confirmButton: TextView? = null

    val textWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) { }

        override fun beforeTextChanged(s: CharSequence,
                start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence,
                start: Int, before: Int, count: Int) {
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

    fun dismissDialog() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }
}
