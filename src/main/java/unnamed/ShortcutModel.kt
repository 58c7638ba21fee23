/*
 * Declares the read-only view of an app shortcut that rows bind: its labels, icon, owning package
 * and user, and state flags.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/** An app shortcut as the launcher sees it. */
interface ShortcutModel {
    fun isCached(): Boolean
    fun isDynamic(): Boolean
    fun getId(): String
    fun getActivity(): ComponentName?
    fun getLongLabel(): CharSequence?
    fun getRank(): Int
    fun getDisabledMessage(): CharSequence?
    fun getCategories(): Set<String>
    fun getIntents(): Array<Intent>
    fun getPackageName(): String
    /**
     * AppShortcutRow turns this serial into a user handle through UserManager before starting the
     * shortcut.
     */
    fun getUserSerialNumber(): Long
    fun isEnabled(): Boolean
    fun isDeclaredInManifest(): Boolean
    fun getShortLabel(): CharSequence?
    fun getLastChangedTimestamp(): Long
    fun isPinned(): Boolean
    fun getIcon(density: Int): Drawable
}
