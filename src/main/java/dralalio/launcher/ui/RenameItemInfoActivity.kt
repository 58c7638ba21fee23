package dralalio.launcher.ui

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.launch
import unnamed.ItemInfo
import unnamed.SelectCustomIconScreen

/**
 * The screen that renames the item of the details popup: it shows the item's label for editing, and
 * Done renames the item and saves it, a blank name keeping the label. With an icon pack applied,
 * "Edit icon" lists the pack's icons, loading them in the background, and a tap on one makes it the
 * item's icon.
 */
class RenameItemInfoActivity : ItemDialogActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launcher = LauncherApplication.get(this)
        val item = launcher.detailsController.pending?.item as ItemInfo?
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(EditText(this).apply {
            setText(item?.getLabel())
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { _, _, _ ->
                item?.takeIf { text.isNotBlank() }?.let {
                    it.rename(text.toString())
                    launcher.database.saveDao.save(it)
                    launcher.recyclerAdapter.refresh()
                }
                finish()
                true
            }
        })
        val pack = launcher.appContext.getIconPack()
        if (item != null && pack != null) content.addView(Button(this).apply {
            setText(R.string.app_options_edit_icon)
            setOnClickListener {
                val screen = SelectCustomIconScreen(launcher, pack, item)
                launcher.launch {
                    screen.updateHSIListAndScrollbarAsync()
                    screen.onResume()
                    screen.scheduleIconLoad()
                    for (source in screen.getItemSources()) content.addView(ImageView(context).apply {
                        setImageDrawable(screen.drawableOf(source.item.resId))
                        setOnClickListener {
                            screen.select(source)
                            screen.onPause()
                            launcher.recyclerAdapter.refresh()
                            finish()
                        }
                    })
                }
            }
        })
        setContentView(ScrollView(this).apply { addView(content) })
    }
}
