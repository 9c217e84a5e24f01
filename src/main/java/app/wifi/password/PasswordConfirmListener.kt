/*
 * Handles the password dialog's confirm button. A non-blank trimmed password goes to the callback
 * together with the SSID, a blank one shows a toast, and the dialog closes in both cases.
 */
package app.wifi.password

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.Toast

internal class PasswordConfirmListener(
        private val helper: PasswordDialogHelper,
        private val activity: Activity,
        private val callback: (password: String, ssid: String) -> Unit,
        private val ssid: String) : View.OnClickListener {

    override fun onClick(v: View?) {
        val password = (helper.passwordInput?.text).toString().trim()
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
        } else {
            callback.invoke(password, ssid)
        }
        helper.dismissDialog()
    }
}
