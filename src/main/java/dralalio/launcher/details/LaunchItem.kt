package dralalio.launcher.details

import android.graphics.drawable.Drawable

/**
 * An item whose details can be revealed in [DetailsActivity].
 */
interface LaunchItem {
  /**
   * Shown alongside the label when details are revealed.
   */
  val icon: Drawable
  val badge: Drawable?
  val label: String
  val isPinned: Boolean
}
