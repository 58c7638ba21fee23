package dralalio.launcher.ui

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import dralalio.launcher.core.LauncherApplication

/** The screen that renames the item of the details popup: it shows the item's label for editing. */
class RenameItemInfoActivity : ItemDialogActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = LauncherApplication.get(this).detailsController.pending?.item
        setContentView(EditText(this).apply {
            setText(item?.label)
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { _, _, _ ->
                finish()
                true
            }
        })
    }
}
