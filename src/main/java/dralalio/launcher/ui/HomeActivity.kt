package dralalio.launcher.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ClockWidget
import dralalio.launcher.notification.NotificationEntry
import unnamed.AllAppsScreen
import unnamed.HomeScreenController

/**
 * The launcher's home screen: shows the home rows and builds the all-apps list beside them; opens
 * the details of a revealed item when the launcher reaches state 3.
 */
class HomeActivity : BaseActivity() {
    private lateinit var launcher: LauncherContext
    lateinit var homeScreen: HomeScreenController
        private set
    lateinit var allAppsScreen: AllAppsScreen
        private set
    private val showNotification = { entry: NotificationEntry? -> homeScreen.showNotification(entry) }
    /** Each clock tick rebinds the clock row. */
    private val clockRefresh = object : ClockWidget.ClockListener {
        override fun onClockUpdated() = homeScreen.createClockHsi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        launcher = LauncherApplication.get(this)
        val list = findViewById<RecyclerView>(R.id.home_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = launcher.itemAdapter
        launcher.popupAnchor = list
        homeScreen = HomeScreenController(launcher, launcher.itemAdapter)
        allAppsScreen = AllAppsScreen(launcher, homeScreen)
        launcher.itemAdapter.attach(homeScreen)
        launcher.notificationInfo.addListener(showNotification)
        launcher.homeScreenListener.register(clockRefresh)
        launcher.stateMachine.state.observe(this) { if (it == 3) launcher.detailsController.openDetails(this) }
        feedLayout(list)
        homeScreen.onCreate()
    }

    /** The layout calculator follows the list's height and the window insets it receives. */
    private fun feedLayout(list: View) {
        val calculator = launcher.layoutCalculator
        list.setOnApplyWindowInsetsListener { view, insets ->
            if (calculator.updateWindowInsets(insets) && view.height > 0) calculator.setParentHeight(view.height)
            view.onApplyWindowInsets(insets)
        }
        // After the layout pass, so the rows its listeners change are laid out again.
        list.viewTreeObserver.addOnGlobalLayoutListener {
            if (list.height != calculator.parentHeight) calculator.setParentHeight(list.height)
        }
    }

    override fun onStart() {
        super.onStart()
        homeScreen.onSetup()
    }

    override fun onResume() {
        super.onResume()
        homeScreen.onResume()
    }

    override fun onStop() {
        super.onStop()
        homeScreen.onStopped()
    }

    override fun onDestroy() {
        super.onDestroy()
        launcher.notificationInfo.removeListener(showNotification)
        launcher.homeScreenListener.unregister(clockRefresh)
        homeScreen.onDestroy()
        allAppsScreen.onDestroy()
    }

    /** A home press while the launcher is shown. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        launcher.homeEvents.forEach { it.onHomeAction() }
    }

    override fun onBackPressed() = homeScreen.onBackYellow()
}
