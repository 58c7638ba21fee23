package dralalio.launcher.util

import android.os.Build

/** What the running platform offers, by API level. */
object DeviceModel {
    private val sdk = Build.VERSION.SDK_INT
    val hasIcons = sdk >= Build.VERSION_CODES.M
    val hasAudioHardware = sdk >= Build.VERSION_CODES.M
    val hasMessagingStyle = sdk >= Build.VERSION_CODES.N
    val hasChannels = sdk >= Build.VERSION_CODES.O
    val hasPerson = sdk >= Build.VERSION_CODES.P
    val hasSmartSuggestions = sdk >= Build.VERSION_CODES.Q
    val supportsIcuTransliterator = sdk >= Build.VERSION_CODES.Q
}
