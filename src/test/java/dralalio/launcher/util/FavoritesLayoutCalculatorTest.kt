/*
 * Exercises the launcher's shared FavoritesLayoutCalculator under xhdpi. It sets window insets and
 * a parent height and reads the resulting paddings, heights and bounds. It also covers a saved
 * custom top padding that survives a parent height change, listener notification and removal,
 * widget position clamping, and when new insets are accepted. Clamping and the layout values
 * depend on both inputs, so each test calls layOut first.
 */
package dralalio.launcher.util

import android.graphics.Insets
import android.view.WindowInsets
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Density 2 (action bar 112 px), insets 48/96 and a 2000 px parent: content 1856, available 614. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class FavoritesLayoutCalculatorTest {
    private val calc = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher.layoutCalculator

    private fun insets(top: Int, bottom: Int, left: Int = 0) =
        WindowInsets.Builder().setSystemWindowInsets(Insets.of(left, top, 0, bottom)).build()

    /**
     * Insets are set first, then the parent height; every expected number below assumes these
     * 48/96 insets and the 2000 px parent.
     */
    private fun layOut() = calc.apply { updateWindowInsets(insets(48, 96)); setParentHeight(2000) }

    @Test
    fun layoutFollowsParentHeightInsetsAndSavedPadding() {
        val seen = mutableListOf<Int>()
        val listener = object : FavoritesLayoutCalculator.LayoutListener {
            override fun onLayoutChanged(calculator: FavoritesLayoutCalculator) { seen += calculator.favoritesCustomTopPadding }
        }
        calc.addListener(listener, true)
        layOut()
        // Before any custom padding is set, favoritesCustomTopPadding equals availableHeight, both
        // 614.
        assertEquals(listOf(112, 614, 614, 128, 1000, 160, 1904), with(calc) {
            listOf(topPadding, availableHeight, favoritesCustomTopPadding, computeToolbarHeight(),
                computeFavoritesHeight(), computeTopOffset(), computeBottomBoundary())
        })
        // Heights are not all passed through: 100 becomes 192 and 150 becomes 288, while 300 stays
        // 300.
        assertEquals(listOf(192, 288, 300), listOf(100, 150, 300).map(calc::computeWidgetHeight))

        calc.favoritesCustomTopPadding = 300
        // The saved 300 comes back as 183 once a 1600 px parent shrinks availableHeight from 614
        // to 374.
        calc.saveTopPadding()
        calc.setParentHeight(1600)
        assertEquals(374 to 183, calc.availableHeight to calc.favoritesCustomTopPadding)
        calc.removeListener(listener)
        calc.setParentHeight(2000)
        // Three callbacks arrive, with padding 0, 614 and 183 in that order. Assigning or saving
        // 300 must not notify, or 300 would appear, and the 2000 px change after removeListener
        // adds nothing.
        assertEquals(listOf(0, 614, 183), seen)
    }

    @Test
    fun widgetPositionsStayWithinBounds() {
        // Clamping reads the current layout, so the standard 48/96 insets and 2000 px parent are
        // applied first.
        layOut()
        // centred; raised to the lower bound, not below widgetY nor above the top offset; lifted off the bottom
        assertEquals(listOf(900, 662, 300, 160, 1704, 160), listOf(1000 to 200, 700 to 200, 300 to 100,
            100 to 100, 1850 to 200, 1000 to 3000).map { calc.clampWidgetY(it.first, it.second) })
        // at least (scaled height + parent - bottom padding - width) / 2 and eventX, pulled back before ceilX
        assertEquals(listOf(1221, 1100, 1250), listOf(0 to 2000, 0 to 1300, 1250 to 1300).map { calc.clampWidgetX(it.first, it.second, 200) })
    }

    @Test
    fun insetsReplaceOnlyWhenChanged() {
        // Returns true only when the insets differ from those held. A repeat of 48/96 is refused,
        // and a change to the left inset alone still counts.
        assertEquals(listOf(true, false, true, true), listOf(insets(48, 96), insets(48, 96), insets(48, 90),
            insets(48, 90, left = 5)).map(calc::updateWindowInsets))
        // Only top and bottom are read back, and the last accepted insets leave them at 48 and 90.
        assertEquals(48 to 90, calc.systemTopInset to calc.systemBottomInset)
    }
}
