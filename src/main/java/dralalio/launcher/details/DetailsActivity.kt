/*
 * Shows a details dialog for the item in the details controller's pending reveal, and closes the
 * screen once the controller's revealing value is no longer true. onCreate reads the pending
 * reveal once; without one it only schedules a delayed close. With one, it fills the layout with
 * the item's label, icon, edit and info buttons and the reveal's animator, and follows the
 * reveal's helper codes to open the rename screen or the item's dialog. The dialog's vertical
 * position and maximum height come from the layout calculator and are refreshed on the dialog's
 * own layout passes and on calculator callbacks between onStart and onStop.
 */
package dralalio.launcher.details

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.ui.ItemDialogActivity
import dralalio.launcher.ui.RenameItemInfoActivity
import dralalio.launcher.util.FavoritesLayoutCalculator
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.TransitionOptions
import dralalio.launcher.util.boundsOnScreen
import kotlinx.android.synthetic.main.activity_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppSlot
import unnamed.ItemInfo
import kotlin.coroutines.CoroutineContext

class DetailsActivity : ItemDialogActivity(), FavoritesLayoutCalculator.LayoutListener,
        CoroutineScope {

    /**
     * Coroutines launched here start on the main dispatcher, so code after a withContext block can
     * update views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private lateinit var launcherContext: LauncherContext
    private lateinit var controller: DetailsController

    /**
     * Copied from the controller in onCreate; null means there is nothing to show, and the close
     * path is taken instead.
     */
    private var pendingReveal: DetailsController.PendingReveal? = null

    private var dragListener: ElasticDragDismissFrameLayout.DragListener? = null

    private lateinit var item: LaunchItem

    /**
     * Set once the rename screen is started, after which onLayoutChanged no longer resizes or
     * moves the dialog.
     */
    private var closing = false

    /**
     * Taken when no reveal is pending: the Handler uses the calling thread's looper, and after 100
     * ms the controller is asked to end the reveal with false.
     */
    private fun closeLater() {
        Handler().postDelayed(
                {
                    launcherContext.detailsController.finishReveal(false)
                }, 100
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        launcherContext = LauncherApplication.get(this)
        controller = launcherContext.detailsController

        // Only a revealing value other than true closes the screen; the shared transition runs
        // only when the reveal has already finished, otherwise it is a plain finish.
        controller.revealing.observe(this, Observer {
            if (it != true) {
                if (pendingReveal?.finished == true) {
                    finishAfterTransition()
                } else {
                    finish()
                }
            }
        })

        pendingReveal = launcherContext.detailsController.pending

        val reveal = pendingReveal
        if (reveal != null) {
            // item is assigned only in this branch, so code reached without a pending reveal must
            // not read it.
            item = reveal.item
            // Code 23 opens the rename screen, 24 opens the item's dialog, and any other value
            // throws SwitchCaseException.
            reveal.helper.observe(this, Observer {
                when (it) {
                    // open the rename screen
                    23 -> {
                        startActivity(Intent(this, RenameItemInfoActivity::class.java))
                        overridePendingTransition(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out
                        )
                        closing = true
                    }
                    // open the item's own dialog
                    24 -> {
                        launcherContext.itemDialogOpener.open(
                                launcherContext, this, (item as ItemInfo))
                    }
                    else -> throw SwitchCaseException(it)
                }
            })

            setTheme(launcherContext.currentTheme.styleRes)
            setContentView(R.layout.activity_details)

            val layoutManager = LinearLayoutManager(this)

            launcherContext.iconHelper.loadIcon(icon_image_view)

            dialog.setMaxHeight(launcherContext.layoutCalculator.computeFavoritesHeight())

            recycler_view.adapter = reveal.animator
            recycler_view.layoutManager = layoutManager

            // The badge shows at once; for an unpinned item the full icon is loaded on the IO
            // dispatcher and then replaces it on the main thread.
            icon_image_view.setImageDrawable(item.badge)
            if (!item.isPinned) {
                launch {
                    val icon = withContext(Dispatchers.IO) { item.icon }
                    icon_image_view.setImageDrawable(icon)
                }
            }

            // A position of -1 hides the edit button; otherwise a tap ends edit mode if active, or
            // else adds the item to the selection, and in both cases ends the reveal with false.
            if (reveal.position != -1) {
                button_edit_mode.visibility = View.VISIBLE
                button_edit_mode.setOnClickListener {
                    if (launcherContext.editMode.isActive) {
                        launcherContext.editMode.finish()
                    } else {
                        launcherContext.selection.add(item as ItemInfo)
                    }
                    launcherContext.analytics.logEvent("details_favorites_edit")
                    launcherContext.detailsController.finishReveal(false)
                }
            } else {
                button_edit_mode.visibility = View.GONE
            }

            header_text_view.text = item.label

            val hasInfo = item is AppSlot
            // INVISIBLE rather than GONE keeps the button's space in the header for items that are
            // not an AppSlot.
            info_button.visibility = if (hasInfo) View.VISIBLE else View.INVISIBLE

            if (hasInfo) info_button.setOnClickListener {
                (item as ItemInfo).onBoundsChanged(
                    launcherContext,
                    it.boundsOnScreen,
                    TransitionOptions.makeOptions(it)
                )
            }

            // A tap on the surrounding area that does not move ends the reveal with true.
            dismiss_view.setClickWithoutMovementListener {
                controller.finishReveal(true)
            }

            // Each layout pass clamps the dialog's y from the reveal's y and the current height,
            // so a taller dialog is pushed back into range.
            dialog.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                dialog.y = launcherContext.layoutCalculator.clampWidgetY(
                        reveal.y,
                        dialog.height
                ).toFloat()
            }

            // Registered with the drag layout in onResume and removed in onPause, so drag events
            // only arrive while resumed.
            dragListener = ElasticDragDismissFrameLayout.DragListener(this)
        } else {
            closeLater()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without a pending reveal setContentView never ran, so the synthetic recycler view may be
        // null here, hence the safe call.
        launcherContext.detailsController.finishReveal(true)
        recycler_view?.adapter = null
    }

    override fun onResume() {
        super.onResume()
        dragListener?.let { elastic_drag_layout.addListener(it) }
    }

    override fun onPause() {
        super.onPause()
        dragListener?.let { elastic_drag_layout.removeListener(it) }
    }

    override fun onStart() {
        super.onStart()
        launcherContext.layoutCalculator.addListener(this, false)
    }

    override fun onStop() {
        super.onStop()
        launcherContext.layoutCalculator.removeListener(this)
    }

    override fun onLayoutChanged(calculator: FavoritesLayoutCalculator) {
        if (!closing) {
            dialog?.let {
                it.setMaxHeight(launcherContext.layoutCalculator.computeFavoritesHeight())
                // With no pending reveal the dialog falls back to y 0; the new height is applied
                // before y is clamped against the dialog's height.
                it.y = pendingReveal?.let {
                    return@let launcherContext.layoutCalculator.clampWidgetY(
                            it.y,
                            dialog.height
                    ).toFloat()
                } ?: 0f
                it.requestLayout()
            }
        }
    }
}
