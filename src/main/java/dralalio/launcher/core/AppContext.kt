package dralalio.launcher.core

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.util.Size
import kotlinx.coroutines.CoroutineScope

/**
 * The item side of the launcher, handed out by [LauncherContext]: what launcher items need to bind,
 * load their icons and open.
 */
class AppContext(private val launcher: LauncherContext) : CoroutineScope by launcher {
    val context: Context get() = launcher.context
    val prefs: SharedPreferences get() = launcher.preferences
    val opener = ItemOpener()
    private val userManager get() = context.getSystemService(UserManager::class.java)
    /**
     * One color store per AppContext, so each icon color is worked out once.
     */
    private val setting = Setting(ColorStore(context))

    /** Launcher icons are square, of the platform's large launcher icon size. */
    fun getSize(): Size {
        // The platform gives the size in pixels; 192 gives a 192 x 192 size.
        val px = context.getSystemService(ActivityManager::class.java).launcherLargeIconSize
        return Size(px, px)
    }

    fun getResources(): Context = context

    fun getUser(): LauncherUser {
        // Always the user this process runs as, whatever user an item belongs to.
        val handle = Process.myUserHandle()
        return LauncherUser(handle, userManager.getSerialNumberForUser(handle))
    }

    fun getSetting(): Setting = setting

    /** The icon pack the user applied, or null. */
    fun getIconPack() = launcher.iconPackManager.getIconPack(launcher)

    fun getUserIds(): UserIds = UserIds(userManager)
}

class LauncherUser(private val handle: UserHandle, private val serialNumber: Long) {
    fun getUserHandle(): UserHandle = handle

    fun getSerialNumber(): Long = serialNumber
}

class UserIds(private val userManager: UserManager) {
    fun getSerialNumber(user: UserHandle): Long = userManager.getSerialNumberForUser(user)
}

class Setting(private val colorStore: ColorStore) {
    fun getColorStore(): ColorStore = colorStore
}

/** Each app's own color: the average color of its icon, worked out once per package and user. */
class ColorStore(private val context: Context) {
    /**
     * Keys are "package/serial". A key mapped to null counts as missing for getOrPut, so a failed
     * icon load is tried again on the next call.
     */
    private val colors = HashMap<String, Int?>()

    @Synchronized
    fun getPackageColor(packageName: String, serialNumber: Long): Int? = colors.getOrPut("$packageName/$serialNumber") {
        try {
            val icon = context.packageManager.getApplicationIcon(packageName)
            val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            // Bounds of 1 x 1 draw the whole icon scaled into the one pixel read below.
            icon.setBounds(0, 0, 1, 1)
            icon.draw(Canvas(bitmap))
            bitmap.getPixel(0, 0)
        } catch (e: Exception) {
            null
        }
    }
}
