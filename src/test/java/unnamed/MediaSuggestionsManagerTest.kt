/*
 * Plays through one long scenario for the home screen's media row. It saves three media shortcuts
 * and grants the "media" purchase, then turns the row on and off with headset, Bluetooth and
 * purchase-error changes, reading the labels of IterableItem rows. Next it picks shortcuts through
 * the long-press dialog. Finally it destroys the activity and rebuilds the application, checking
 * that no headset receiver is left and that the choice is saved.
 */
package unnamed

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import dralalio.launcher.purchase.Purchase
import dralalio.launcher.purchase.PurchaseModel
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.PVException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MediaSuggestionsManagerTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    @Test
    fun mediaRowShowsSavedMediaShortcutsOnceAllowedWithAHeadsetAndKeepsTheChosenOnes() {
        // Triples read as (id, type, priority). M3 is the only one of type 0 and never appears in
        // the row or the dialog.
        listOf(Triple(1, 10, 1), Triple(2, 10, 5), Triple(3, 0, 9)).forEach { (id, type, priority) ->
            launcher.database.saveDao.save(Shortcut(launcher.appContext, SaveData.ShortcutSpec(id, "M$id", Intent("play$id"), type, priority)))
        }
        val model = launcher.purchaseModel
        // The purchase goes into the billing service the model reads, so media access turns on
        // once the model refreshes.
        PurchaseModel.getBillingWrapper(model).service.addPurchase(Purchase("media", "token"))
        val started = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = started.get()
        idleUntil { model.state.mediaAllowed }
        // Sends the broadcast if there is one, then idles the main looper so receivers and posted
        // updates run before the rows are read.
        fun rows(broadcast: Intent? = null): List<String> {
            broadcast?.let { app.sendBroadcast(it) }
            shadowOf(Looper.getMainLooper()).idle()
            return home.homeScreen.items.filterIsInstance<IterableItem>().map { it.info.getLabel() }
        }
        fun plug(state: Int) = rows(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state))
        // Media access alone shows nothing until a headset or Bluetooth audio is connected.
        assertEquals(emptyList<String>(), rows())
        // With a wired headset plugged in, only M2 is shown at first, out of the two type-10
        // shortcuts.
        assertEquals(listOf("M2"), plug(1))
        // Losing media access hides the row.
        model.setError(PVException("lapsed", false, false))
        // refreshWarningState makes the model act on the error just set, which withdraws media
        // access.
        PurchaseModel.refreshWarningState(model)
        assertEquals(emptyList<String>(), rows())
        model.setError(null)
        PurchaseModel.refreshWarningState(model)
        // Access is back, but unplugging the headset (state 0) still leaves the row empty.
        assertEquals(emptyList<String>(), plug(0))
        assertEquals(listOf("M2"), rows(Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)))

        // A long press on the row offers the media shortcuts; the choice shows at once.
        home.findViewById<RecyclerView>(R.id.home_list).getChildAt(1).performLongClick()
        // Index 1 on the home list is the media row, directly after the first row.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("M1", "M2"), (0 until dialog.listView.count).map { dialog.listView.getItemAtPosition(it).toString() })
        // Ticks M1, which M2 joins once confirmed, so both show at once.
        shadowOf(dialog.listView).performItemClick(0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("M1", "M2"), rows())
        // Turning the Bluetooth adapter off empties the row again.
        assertEquals(emptyList<String>(), rows(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)))
        // A closed home screen's row follows the clock no more, so no headset receiver is left.
        started.pause().stop().destroy()
        // A tick after destroy checks that the row no longer reacts and has unregistered its
        // headset receiver.
        launcher.clock.tick(0)
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(AudioManager.ACTION_HEADSET_PLUG) })

        // The database is closed before onCreate builds a new launcher, whose media repository
        // must still hold the chosen M1 and M2.
        launcher.database.close()
        app.onCreate()
        assertEquals(listOf("M1", "M2"), app.launcher.repositories.mediaRepository.items.map { it.getLabel() })
    }
}
