package dralalio.launcher.details

import android.content.Intent
import android.view.View

import androidx.lifecycle.MutableLiveData

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.RevealHelper
import dralalio.launcher.util.TransitionOptions
import dralalio.launcher.util.boundsOnScreen

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.ItemInfo
import unnamed.ItemSource
import unnamed.PositionedSource

/**
 * Handles state transitions associated with [DetailsActivity].
 */
class DetailsController(private val launcher: LauncherContext) {
  var pending: PendingReveal? = null
    private set

  val revealing = MutableLiveData(false)
  private val isRevealing: Boolean get() = revealing.value ?: false

  /**
   * Ends any running reveal and, after a short delay, sets up a new pending reveal for [item]
   * at the position of the current one.
   */
  fun startReveal(item: LaunchItem, view: View) {
    // Only a reveal already pending can be restarted; its y and position carry over to the new
    // item.
    val reveal = pending ?: return
    // Passing false marks the reveal being replaced as unfinished before it is dropped.
    finishReveal(false)

    launcher.launch {
      delay(100)
      beginReveal(view, item, reveal.y, reveal.position)
    }
  }

  /** Stores the area the icon reveal should come from. */
  fun startRevealAt(view: View, source: ItemSource, item: LaunchItem) {
    // Items in container 4 get no reveal.
    if (item is ItemInfo && item.container == 4) return

    // Screen y of the view's vertical centre, e.g. a 40px-high view at screen y 300 gives 320.
    val y = IntArray(2).also { view.getLocationOnScreen(it) }[1] + (view.height / 2f).toInt()
    // Sources without a position record -1.
    val position = (source as? PositionedSource)?.position ?: -1
    beginReveal(view, item, y, position)
  }

  /** Finalizes setup for an icon reveal animation. */
  private fun beginReveal(view: View, item: LaunchItem, y: Int, position: Int) {
    // Cleared first so that a reveal already running leaves nothing pending.
    pending = null
    if (!isRevealing) {
      pending = PendingReveal(launcher, item, y, view, position)
      launcher.stateMachine.setState(3)
    }
  }

  /**
   * Starts [DetailsActivity] for the pending reveal. Does nothing if a reveal is already running
   * or none is pending.
   */
  fun openDetails(activity: HomeActivity) {
    if (isRevealing) return
    val reveal = pending ?: return
    // Set before launching so repeated calls return early until finishReveal resets it.
    revealing.value = true
    launcher.navigator.close()

    val intent = Intent(activity, DetailsActivity::class.java)
    // Without a source view the activity starts with no transition options or source bounds.
    if (reveal.view != null) {
      val options = TransitionOptions.makeOptions(reveal.view)
      intent.sourceBounds = reveal.view.boundsOnScreen
      activity.startActivity(intent, options)
    } else {
      activity.startActivity(intent)
    }
  }

  /** Ends a running reveal, marking the pending one as [finished] and dropping it. */
  fun finishReveal(finished: Boolean) {
    // Without a running reveal this does nothing, so the pending reveal survives.
    if (!isRevealing) return
    pending?.finished = finished
    revealing.value = false
    pending = null
  }

  /**
   * Tracks and animates the development of an icon reveal so that it can be replicated when users
   * open [DetailsActivity].
   */
  class PendingReveal(
    launcher: LauncherContext,
    val item: LaunchItem,
    val y: Int,
    val view: View?,
    val position: Int
  ) {
    var helper = RevealHelper()
      private set
    val duration = launcher.animations.duration
    val animator = RevealAnimator(launcher, this)

    var finished = false
  }
}
