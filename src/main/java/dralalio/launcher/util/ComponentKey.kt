package dralalio.launcher.util

import android.os.UserHandle

/** Names the app an item belongs to: its package and the user it runs for. */
data class ComponentKey(val packageName: String, val user: UserHandle)
