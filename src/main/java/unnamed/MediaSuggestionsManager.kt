/*
 * Decides whether media suggestions appear on the home screen, reacting to purchase results,
 * preference changes, clock ticks and headset broadcasts. refreshSuggestions may seed the
 * repository with one shortcut, then turns the media category on only when the repository has
 * items and purchases allow media. Turning it on registers a headset receiver and turning it off
 * unregisters it. Wired and Bluetooth A2DP flags feed updateSuggestionVisibility, which shows
 * items when the category is on and either suggestions are enabled or a headset is connected.
 * onDetach removes every listener added in init, plus the receiver.
 */
package unnamed

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.AudioDeviceInfo
import android.media.AudioManager
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.PurchaseModel as BillingRepository
import dralalio.launcher.util.DeviceModel
import dralalio.launcher.util.ErrorReporter
import dralalio.launcher.util.SwitchCaseException

class MediaSuggestionsManager(
    launcher: LauncherContext,
    homeScreen: HomeScreenController
) : HomeSection(launcher, homeScreen), BillingRepository.BillingResultCallback, SharedPreferences.OnSharedPreferenceChangeListener, Clock.LaunchItem {
	
    private val mediaRepository: MediaRepository = launcher.repositories.mediaRepository
    
    /**
     * Lets suggestions show without a headset, and gates the extra visibility update at the end of
     * updateHeadsetState.
     */
    private var suggestionsEnabled: Boolean = false
    /**
     * Last visibility applied; updateSuggestionVisibility acts only when this differs, and
     * getItems and createItemViewModel read it.
     */
    private var suggestionsShown: Boolean = false
    
    /**
     * Null without audio hardware or when the service is not an AudioManager; updateHeadsetState
     * then finds no devices and clears both headset flags.
     */
    private val audioManager: AudioManager? = if (DeviceModel.hasAudioHardware) {
        launcher.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    } else null
    
    /**
     * Set only by refreshSuggestions; registerHeadsetReceiver refuses to register while it is
     * false.
     */
    private var mediaCategoryEnabled: Boolean = false
    
    private var wiredHeadsetConnected: Boolean = false
    private var bluetoothA2dpConnected: Boolean = false
    
    /**
     * Keeps register and unregister idempotent, since unregisterReceiver throws for a receiver
     * that is not registered.
     */
    private var headsetReceiverRegistered: Boolean = false
    
    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra defaults to STATE_ON, so only an explicit off clears the
                    // A2DP flag; switching the adapter on sets nothing until a connection
                    // broadcast arrives.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                    if (state == BluetoothAdapter.STATE_OFF) {
                        setA2dpConnected(false)
                    }
                }
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                    // Any state other than connected, such as connecting, counts as disconnected.
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                    setA2dpConnected(state == BluetoothProfile.STATE_CONNECTED)
                }
                AudioManager.ACTION_HEADSET_PLUG -> {
                    // State 0 means unplugged and 1 plugged; any other value, including the
                    // missing-extra default -1, is reported and the flag is left unchanged.
                    val plugged = when (intent.getIntExtra("state", -1)) {
                        0 -> false
                        1 -> true
                        else -> {
                            ErrorReporter.report(SwitchCaseException(intent.getIntExtra("state", -1)))
                            return
                        }
                    }
                    setWiredHeadsetConnected(plugged)
                }
                else -> {
                    ErrorReporter.report(SwitchCaseException(intent.action))
                }
            }
        }
    }
    
    /**
     * The headset receiver is not registered here but later, once the media category turns on.
     */
    init {
        launcher.purchaseModel.addListener(this)
        launcher.preferences.registerOnSharedPreferenceChangeListener(this)
        launcher.clock.addListener(this)
    }
    
    /**
     * Reads the current output devices so the flags are correct before any broadcast arrives; each
     * setter recomputes visibility only when its flag changes.
     */
    private fun updateHeadsetState() {
        var hasWiredHeadset = false
        var hasA2dpDevice = false
        
        val devices = audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        if (DeviceModel.hasAudioHardware && devices != null) {
            for (deviceInfo in devices) {
                when (deviceInfo.type) {
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_WIRED_HEADSET -> {
                        hasWiredHeadset = true
                    }
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> {
                        hasA2dpDevice = true
                    }
                }
            }
        }
        
        setWiredHeadsetConnected(hasWiredHeadset)
        setA2dpConnected(hasA2dpDevice)
        
        // Recomputes visibility even when neither headset flag changed.
        if (suggestionsEnabled) {
            updateSuggestionVisibility()
        }
    }
    
    private fun refreshSuggestions() {
        val preferences = launcher.preferences
        
        // Runs at most once per preference flag, and only while media is allowed. The
        // highest-priority type-10 shortcut is added; for priorities 2, 7 and 5 the 7 is chosen.
        // The flag is written even when no candidate exists.
        if (!preferences.getBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", false) && launcher.purchaseModel.state.mediaAllowed) {
            val candidates = launcher.shortcutProvider.getShortcuts().filter {
                it.type == 10
            }
            val fallback = candidates.maxByOrNull { it.priority }
            launcher.preferences.edit()
                .putBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", true)
                .apply()
            fallback?.let { mediaRepository.addItem(it) }
        }
        
        val mediaAllowed = mediaRepository.items.isNotEmpty() && launcher.purchaseModel.state.mediaAllowed
        // Only a change acts; for example, emptying the repository while enabled yields false, so
        // the receiver is unregistered and suggestions are hidden.
        if (mediaCategoryEnabled == mediaAllowed) return
        
        mediaCategoryEnabled = mediaAllowed
        if (mediaCategoryEnabled) {
            // Enabling relies on registerHeadsetReceiver, whose updateHeadsetState call drives the
            // visibility update.
            registerHeadsetReceiver()
        } else {
            unregisterHeadsetReceiver()
            updateSuggestionVisibility()
        }
    }
    
    private fun registerHeadsetReceiver() {
        // Also called on every clock tick, so it must do nothing when already registered or when
        // the category is off.
        if (headsetReceiverRegistered || !mediaCategoryEnabled) return
        updateHeadsetState()
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            addAction(AudioManager.ACTION_HEADSET_PLUG)
        }
        launcher.context.registerReceiver(headsetReceiver, filter)
        headsetReceiverRegistered = true
    }
    
    private fun unregisterHeadsetReceiver() {
        if (!headsetReceiverRegistered) return
        launcher.context.unregisterReceiver(headsetReceiver)
        headsetReceiverRegistered = false
    }
    
    private fun updateSuggestionVisibility() {
        // Example: with the category on, suggestions off and no headset, the result is false;
        // plugging in a wired headset makes it true.
        val shouldShow = mediaCategoryEnabled && (suggestionsEnabled || bluetoothA2dpConnected || wiredHeadsetConnected)
        if (suggestionsShown == shouldShow) return
        
        suggestionsShown = shouldShow
        if (shouldShow) {
            // The tutorial preference defaults to true, so the item at position 13 is refreshed
            // until the preference is set false.
            val showTutorial = launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)
            if (showTutorial) {
                homeScreen.getRecyclerAdapter().refreshItemAt(13)
            }
        }
        // Runs on both show and hide transitions with the repository's current items.
        homeScreen.addItems(mediaRepository.items)
    }
    
    override fun getItems(): List<ItemInfo> {
        return if (suggestionsShown) {
            mediaRepository.items
        } else {
            emptyList()
        }
    }
    
    fun requestRefresh() {
        refreshSuggestions()
    }
    
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == "key_media_category") {
            refreshSuggestions()
        }
    }
    
    override fun onBillingResult(accessFlags: BillingRepository.AccessFlags) {
        refreshSuggestions()
    }
    
    override fun onStateChangedAt(timestamp: Long) {
        // Every clock callback until onDetach retries registration. The guard in
        // registerHeadsetReceiver makes repeated calls no-ops.
        registerHeadsetReceiver()
    }
    
    override fun onDetach() {
        launcher.purchaseModel.removeListener(this)
        launcher.preferences.unregisterOnSharedPreferenceChangeListener(this)
        launcher.clock.removeListener(this)
        // Guarded, so detaching while the receiver was never registered does not throw.
        unregisterHeadsetReceiver()
    }
    
    // Only event 1 triggers a refresh
    fun handleEvent(event: Int) {
        if (event != 1) return
        refreshSuggestions()
    }
    
    override fun createItemViewModel(itemInfo: ItemInfo): ItemViewModel? {
        if (suggestionsShown) {
            // An item that is not in the repository gives -1, so no view model is created.
            val index = mediaRepository.items.indexOf(itemInfo)
            if (index >= 0) {
                return MediaSuggestionViewModel(launcher, index, itemInfo)
            }
        }
        return null
    }
    
    /**
     * Visibility is recomputed only on a real change, so repeated broadcasts with the same state
     * do nothing.
     */
    private fun setA2dpConnected(connected: Boolean) {
        if (connected != bluetoothA2dpConnected) {
            bluetoothA2dpConnected = connected
            updateSuggestionVisibility()
        }
    }
    
    private fun setWiredHeadsetConnected(connected: Boolean) {
        if (connected != wiredHeadsetConnected) {
            wiredHeadsetConnected = connected
            updateSuggestionVisibility()
        }
    }
    
    /**
     * Read-only view of the category state that refreshSuggestions maintains.
     */
    fun getMediaCategoryEnabled(): Boolean {
        return mediaCategoryEnabled
    }
}
