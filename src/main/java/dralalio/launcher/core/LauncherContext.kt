package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import dralalio.launcher.R
import dralalio.launcher.util.FavoritesLayoutCalculator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import unnamed.ItemInfo

/**
 * The launcher's one service locator, made by [LauncherApplication]; it is also a coroutine scope
 * on the main thread.
 */
class LauncherContext(val context: Context) : CoroutineScope by MainScope() {
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    val resources: Resources get() = context.resources
    val appContext = AppContext(this)
    val layoutCalculator = FavoritesLayoutCalculator(this)
    val analytics = Analytics()
    val currentTheme = ThemeSetting(R.style.AppTheme_Dialog)
    val selection: MutableList<ItemInfo> = ArrayList()
    val settings = Settings(preferences)

    // --- home screen, all-apps list, scrollbar, clock and widget rows ---
    val itemAdapter = unnamed.ItemAdapter(this)
    val recyclerAdapter = dralalio.launcher.util.RecyclerAdapter(this, null)
    val hsiFactory = dralalio.launcher.notification.HsiFactory(this)
    val homeScreenListener = unnamed.Registry<dralalio.launcher.imported.ClockWidget.ClockListener>()
    val homeEvents = unnamed.Registry<unnamed.HomeActions.LaunchItem>()
    val settingsRegistry = unnamed.Registry<SharedPreferences.OnSharedPreferenceChangeListener>()
    val widgetSource = unnamed.WidgetSource()
    val suggestionsController = unnamed.SuggestionsController()
    val sectionFactory = unnamed.SectionFactory(this)
    val homeConfig = unnamed.HomeConfig()
    val stateMachine = unnamed.StateMachine()
    val navigator = unnamed.Navigator(this)
    val listeners = unnamed.ScreenListeners()
    val repositories = unnamed.Repositories()
    val clock = unnamed.Clock(context)
    private val clockWidget = dralalio.launcher.imported.ClockWidget(context, homeScreenListener).also { clock.addListener(it) }
    val weatherLoader = dralalio.launcher.weather.WeatherLoader()
    val events = unnamed.ListEvents()
    val actions = unnamed.HomeActions()
    /** The scrollbar's visibility is worked out again whenever it attaches to a list or leaves it. */
    val scrollbarController: dralalio.launcher.scrollbar.ScrollbarController =
        dralalio.launcher.scrollbar.ScrollbarController(this, unnamed.ListState(itemAdapter)) { updateScrollbarVisibility() }
    /** The view that popups of the home screen open over; set by the activity showing it. */
    lateinit var popupAnchor: android.view.View
    private val widgetHost by lazy { dralalio.launcher.widget.LauncherWidgetHost(context) }

    fun host() = widgetHost

    fun headerView() = dralalio.launcher.util.HeaderView(this)

    fun getClockWidget() = clockWidget

    private fun updateScrollbarVisibility() = scrollbarController.updateVisibility()

    // --- details popup and icons ---
    val detailsController = dralalio.launcher.details.DetailsController(this)
    val itemDialogOpener = dralalio.launcher.details.ItemDialogOpener()
    val iconHelper = dralalio.launcher.icon.IconHelper(appContext)
    val editMode = dralalio.launcher.details.EditMode(selection)
    val editModeController get() = editMode
    val animations = dralalio.launcher.details.Animations(context)
    val iconPackManager = dralalio.launcher.icon.IconPackManager()
    val taskQueue = dralalio.launcher.util.TaskQueue()
    val iconCache = dralalio.launcher.savesystem.IconCache(context)
    val helper = dralalio.launcher.icon.CustomIconHelper()
    val itemManager = dralalio.launcher.icon.ItemManager(iconCache)

    // --- notifications ---
    val notificationInfo = dralalio.launcher.notification.NotificationStore(this)
    val quickReplies = dralalio.launcher.notification.QuickReplies(context)
    val fonts = dralalio.launcher.util.Fonts()

    // --- items, save system, purchases, stream ---
    val database = dralalio.launcher.savesystem.LauncherDatabase(context)
    val purchaseModel = dralalio.launcher.purchase.PurchaseModel(this)
    val remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig()
    val providers = Providers(context)
    val streamContext = dralalio.launcher.backend.StreamBackend()

    /** The installed apps' launcher activities, one slot each, read from the package manager at first use. */
    val shortcutProvider by lazy {
        dralalio.launcher.savesystem.ShortcutIndex(appContext, SaveData.ofInstalledApps(context))
    }

    /** Where the launcher's items are placed. */
    val itemEntries: unnamed.ItemStore = unnamed.MemoryItemStore()

    fun itemStore() = shortcutProvider
}

typealias LauncherHost = LauncherContext

/** The theme the launcher's popups are drawn with. */
class ThemeSetting(val styleRes: Int)
