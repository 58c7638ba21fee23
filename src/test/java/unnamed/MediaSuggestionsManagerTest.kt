package unnamed

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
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

@RunWith(RobolectricTestRunner::class)
class MediaSuggestionsManagerTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    @Test
    fun mediaRowNeedsAPurchaseAndAHeadsetAndItsShortcutsCanBeChosen() {
        listOf(Triple(1, 10, 1), Triple(2, 10, 5), Triple(3, 0, 9)).forEach { (id, type, priority) ->
            launcher.shortcutProvider.addShortcut(Shortcut(launcher.appContext,
                SaveData.ShortcutSpec(id, "M$id", Intent("play$id"), type, priority)))
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().homeScreen
        fun rows(broadcast: Intent? = null): List<String> {
            broadcast?.let { app.sendBroadcast(it) }
            shadowOf(Looper.getMainLooper()).idle()
            return home.items.filterIsInstance<IterableItem>().map { it.info.getLabel() }
        }
        fun plug(state: Int) = rows(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state))
        assertEquals(emptyList<String>(), plug(1))

        val model = launcher.purchaseModel
        assertFalse(model.state.mediaAllowed)
        PurchaseModel.getBillingWrapper(model).service.addPurchase(Purchase("media", "token"))
        kotlinx.coroutines.runBlocking { model.verifyAndAcknowledgePurchases() }
        PurchaseModel.refreshWarningState(model)
        assertEquals(emptyList<String>(), rows())
        assertEquals(listOf("M2"), plug(1))
        // Losing media access hides the row.
        model.setError(PVException("lapsed", false, false))
        PurchaseModel.refreshWarningState(model)
        assertEquals(emptyList<String>(), rows())
        model.setError(null)
        PurchaseModel.refreshWarningState(model)
        assertEquals(emptyList<String>(), plug(0))
        assertEquals(listOf("M2"), rows(Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)))
        assertEquals(emptyList<String>(), rows(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)))

        val row = MediaSuggestionRow(launcher)
        val offered = row.filterItems(emptyList())
        assertEquals(listOf("M1", "M2"), offered.map { it.getLabel() })
        row.saveItems(offered.take(1))
        assertEquals(offered.take(1), launcher.repositories.mediaRepository.items)
    }
}
