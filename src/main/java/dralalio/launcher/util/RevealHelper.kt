package dralalio.launcher.util

import androidx.lifecycle.MutableLiveData

/**
 * Carries the action picked in the details popup's list to the popup: 23 opens the rename screen, 24
 * the item's own dialog.
 */
class RevealHelper : MutableLiveData<Int>()
