package unnamed

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SwipeDismissCallbackTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
    private val calls = ArrayList<String>()
    private val callback = SwipeDismissCallback(0, 0, object : SwipeHandler {
        override fun getItem(holder: ItemAdapter.ItemHolder) = (holder.source as? PositionedSource)?.item
        override fun isSelectable(item: ItemInfo) = item.isSelectable()
        override fun onSwipeStart(holder: ItemAdapter.ItemHolder, towardPositiveSide: Boolean) { calls += "start $towardPositiveSide" }
        override fun onSwipeEnd(holder: ItemAdapter.ItemHolder) { calls += "end" }
        override fun onSwiped(holder: ItemAdapter.ItemHolder, direction: Int) { calls += "swiped $direction" }
        override fun onDismiss(holder: ItemAdapter.ItemHolder) { calls += "dismiss" }
        override fun canMove(from: Int, to: Int) = (to > 0).also { calls += "move $from>$to" }
        override fun onClearView(holder: RecyclerView.ViewHolder) { calls += "clear" }
    })

    /** The home list with rows: clock, app A (flags 1), app B (flags 5), widget W (flags 2). */
    private fun list(): RecyclerView {
        listOf(appItem(20, "A", 1), appItem(21, "B", 5), widgetItem(30, "W", 2)).forEach { launcher.widgetSource.add(0, it) }
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().findViewById(R.id.home_list)
    }

    /** Draws row 1 swiped by [progress] (1 at half its width). */
    private fun RecyclerView.swipe(progress: Float, active: Boolean = true) = callback.onChildDraw(Canvas(), this,
        findViewHolderForAdapterPosition(1)!!, progress * width / 2, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, active)

    @Test
    fun offersMovesByFlagsAndReportsSwipesAndDrags() {
        val list = list()
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        assertEquals(listOf(0, makeMovementFlags(drag, ItemTouchHelper.START), makeMovementFlags(drag, ItemTouchHelper.START or ItemTouchHelper.END),
            makeMovementFlags(0, ItemTouchHelper.END)), (0..3).map { callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(it)!!) })
        val row = list.findViewHolderForAdapterPosition(1)!!
        list.swipe(0.6f)
        callback.onSwiped(row, ItemTouchHelper.END)
        callback.onSwiped(row, ItemTouchHelper.START)
        fun move(from: Int, to: Int) = callback.onMove(list, list.findViewHolderForAdapterPosition(from)!!, list.findViewHolderForAdapterPosition(to)!!)
        assertEquals(listOf(false, true), listOf(move(2, 0), move(1, 2)))
        repeat(2) { callback.clearView(list, row) }
        assertEquals(listOf("start true", "dismiss", "swiped ${ItemTouchHelper.START}", "move 2>0", "move 1>2", "clear"), calls)
    }

    @Test
    fun swipeStartsAndEndsAroundATenthAndCountsFromHalfTheWidth() {
        val list = list()
        listOf(0.12f to false, 0.12f to true, -0.4f to true, 0.08f to true, -0.12f to true).forEach { (p, active) -> list.swipe(p, active) }
        assertEquals(listOf("start true", "end", "start false"), calls)
        val row = list.findViewHolderForAdapterPosition(1)!!
        assertEquals(listOf(0.5f, 800f), listOf(callback.getSwipeThreshold(row), callback.getSwipeEscapeVelocity(1000f)))
    }
}
