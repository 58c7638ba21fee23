package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity

/** Base of the popups shown over the home screen for one item. */
open class ItemDialogActivity : AppCompatActivity()
