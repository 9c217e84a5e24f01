/*
 * Back-arrow screen whose initData fills the name and version from this package's own application
 * and package info.
 */
package a.zero.wifi.master.setting

import a.zero.wifi.master.R
import android.widget.ImageView
import android.widget.TextView
import app.ui.common.BaseActivity

/**
 * The app's name and version, as the package manager has them.
 */
class AboutActivity : BaseActivity() {
    override fun setLayout() {
        setContentView(R.layout.activity_about)
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_app_name).text = applicationInfo.loadLabel(packageManager)
        // Flags 0 asks for the basic PackageInfo only; a null versionName leaves the field empty.
        findViewById<TextView>(R.id.tv_version).text = packageManager.getPackageInfo(packageName, 0).versionName
    }
}
