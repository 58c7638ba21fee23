/*
 * Shows a confirmation dialog for applying the icon pack of the package named in the "packageName"
 * extra. onCreate checks the extra and looks up the package, and cancels the result and finishes
 * if either fails. Otherwise a coroutine loads the app label and icon on the IO dispatcher. It
 * then wires the positive button to apply the pack under that label. The negative button and the
 * scrim only finish.
 */
package dralalio.launcher.icon

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.ActivityHelper
import dralalio.launcher.util.ViewAnimations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ResultHelper

class ApplyIconPackActivity : BaseActivity() {
    private lateinit var launcherContext: LauncherContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        launcherContext = LauncherApplication.get(this)
        val packageName = intent.getStringExtra("packageName")
        // With no package name there is nothing to apply, so the result is cancelled before any
        // theme or layout is set up.
        if (packageName == null) {
            abort()
            return
        }

        // The theme must be set before setContentView so the inflated views pick up its styles.
        this.setTheme(launcherContext.currentTheme.styleRes)
        setContentView(R.layout.activity_add_item_shortcut)

        val scrim: View = findViewById(R.id.scrim)
        val iconImageView: AppCompatImageView = findViewById(R.id.icon_image_view)
        val headerTextView: TextView = findViewById(R.id.header_text_view)
        val contentTextView: TextView = findViewById(R.id.content_text_view)
        val positiveButton: TextView = findViewById(R.id.button_positive)
        val negativeButton: TextView = findViewById(R.id.button_negative)

        negativeButton.setOnClickListener { finish() }
        headerTextView.text = getString(R.string.icon_pack_apply)
        scrim.setOnClickListener { finish() }
        ViewAnimations.createAnimator(scrim).setStartDelay(300L).start()
        val pm = packageManager
        var info: ApplicationInfo? = null
        // A missing package has no icon pack to apply, so the result is cancelled.
        try {
            info = pm.getPackageInfo(packageName, 0).applicationInfo
        } catch (ignored: PackageManager.NameNotFoundException) {
            abort()
            return
        }
        launch {
            // A null info gives an empty label, and that empty string is what would be passed to
            // applyIconPack.
            val label = withContext(Dispatchers.IO) { info?.loadLabel(pm) ?: "" }
            contentTextView.text = label
            // The listener is attached only after the label loads, so a tap before then does
            // nothing.
            positiveButton.setOnClickListener {
                launcherContext.iconPackManager.applyIconPack(launcherContext, packageName, label.toString())
                ActivityHelper.updateResult(this@ApplyIconPackActivity)
                finish()
            }
            // The icon loads after the listener is set, so applying does not wait on the icon.
            iconImageView.setImageDrawable(withContext(Dispatchers.IO) { info?.loadIcon(pm) })
        }
    }


    override fun getUiFlags(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    /**
     * Both failure paths in onCreate come here, so the caller sees a cancelled result.
     */
    private fun abort() {
        ResultHelper.cancelResult(this)
        finish()
    }
}
