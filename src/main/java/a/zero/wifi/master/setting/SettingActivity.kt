/*
 * Shows the settings screen with three click targets: the question row opens FeedBackActivity, the
 * about row opens AboutActivity, and the back icon defers to the back dispatcher. Nothing is
 * loaded, so initData stays empty.
 */
package a.zero.wifi.master.setting

import a.zero.wifi.master.R
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.common.BaseActivity

class SettingActivity : BaseActivity() {
    override fun setLayout() {
        setContentView(R.layout.activity_setting)
    }

    override fun initData() {
    }

    override fun initViews() {
        findViewById<FrameLayout>(R.id.question).setOnClickListener {
            startActivity(Intent(this@SettingActivity, FeedBackActivity::class.java))
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed();
        }
        findViewById<FrameLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
        }
    }
}
