/*
 * Installs one app per label taken from a system property and starts the launcher. Each row of the
 * home and all-apps screens is bound through the launcher's shared item adapter, and the visible
 * texts are collected. The home screen must show only the clock text. All apps must show an empty
 * first row, then for each first letter a letter row followed by its apps, in order.
 */
package dralalio.launcher.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.BaseItemController
import unnamed.ItemAdapter
import unnamed.installApp
import unnamed.showAllApps
import unnamed.startLauncher

/**
 * Starts the launcher on a set of installed apps and prints what each screen shows, row by row.
 * The README's start command runs it with its own app list (-Dlauncher.apps=Label,Label,...).
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication

    @Test
    fun startsOnTheInstalledApps() {
        // The list defaults to two apps, and each label is trimmed, so "Maps, Camera" gives the
        // same labels as "Maps,Camera".
        val labels = System.getProperty("launcher.apps", "Maps,Camera")!!.split(",").map { it.trim() }
        labels.forEachIndexed { i, label -> installApp("com.example.app$i", label) }

        val home = startLauncher()
        val all = home.allAppsScreen
        val homeRows = show("Home screen", home.homeScreen)
        // show asserts that the screen is the adapter's current host, so all apps must be opened
        // before that screen is printed.
        showAllApps(home)
        val allRows = show("All apps", all)

        assertEquals(1, homeRows.size)
        assertEquals(app.launcher.getClockWidget().currentText.toString(), homeRows[0].first())
        // The launcher lists its own home activity too.
        val expected = (labels + "Launcher").sortedWith(compareBy({ it.take(1).uppercase() }, { it }))
            .groupBy { it.take(1).uppercase() }
            .flatMap { (letter, names) -> listOf(listOf(letter)) + names.map { listOf(it) } }
        // For the default labels the expected rows are [], [C], [Camera], [L], [Launcher], [M],
        // [Maps]. The letters sort by uppercase first letter and then by full label, and only that
        // many leading rows are compared.
        assertEquals(listOf(emptyList<String>()) + expected, allRows.take(expected.size + 1))
        assertEquals(listOf("5", "5", "5"), all.items.takeLast(3).map { it.type.toString() })
    }

    /** Binds each row of the shown [screen] as the adapter does and prints the texts it shows. */
    private fun show(title: String, screen: BaseItemController): List<List<String>> {
        val adapter: ItemAdapter = app.launcher.itemAdapter
        assertSame(screen, adapter.currentHost)
        // This throwaway parent only gives onCreateViewHolder something to inflate against; the
        // holders are never attached to a window.
        val parent = FrameLayout(app)
        println("== $title ==")
        return screen.items.indices.map { position ->
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            texts(holder.itemView).also {
                // A row with no visible text prints its item's class name so blank rows stay
                // identifiable, while the list it returns stays empty.
                println("${position + 1}. ${it.joinToString("  ").ifEmpty { "(${screen.items[position].javaClass.simpleName})" }}")
            }
        }
    }

    /**
     * Depth-first walk. A hidden view drops its whole subtree, a TextView contributes its text
     * only if it is non-empty, and any other leaf contributes nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
