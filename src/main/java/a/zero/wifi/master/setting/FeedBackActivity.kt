/*
 * Feedback screen: send trims the typed text, refuses an empty result with a toast, and otherwise
 * hands it to an app the user picks; initData has nothing to load.
 */
package a.zero.wifi.master.setting

import a.zero.wifi.master.R
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import app.ui.common.BaseActivity

/**
 * Hands the typed feedback to the system's chooser as plain text.
 */
class FeedBackActivity : BaseActivity() {
    override fun setLayout() {
        setContentView(R.layout.activity_feedback)
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
            // Text made only of spaces is empty after trim, so it is refused too.
            if (text.isEmpty()) {
                Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show()
            } else {
                // ACTION_SEND with EXTRA_TEXT is the standard share form, so any app that takes
                // shared plain text can receive it.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(send, getString(R.string.feedback_send)))
            }
        }
    }

    override fun initData() {
    }
}
