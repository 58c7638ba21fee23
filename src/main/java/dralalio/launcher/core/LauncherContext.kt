/*
 * Builds every launcher component as a property initializer, so Kotlin creates them in declaration
 * order and hands each constructor `this` while the rest is still unset. A component that reads
 * another at construction must therefore be declared after it. The three `by lazy` properties are
 * built on first read instead, and widgetSource in turn triggers shortcutProvider. Some state is
 * shared: the selection list is shared with EditMode, and clock updates reach clockListeners
 * through the clock widget.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dralalio.launcher.R
import dralalio.launcher.backend.StreamBackend
import dralalio.launcher.details.Animations
import dralalio.launcher.details.DetailsController
import dralalio.launcher.details.EditMode
import dralalio.launcher.details.ItemDialogOpener
import dralalio.launcher.icon.CustomIconHelper
import dralalio.launcher.icon.IconHelper
import dralalio.launcher.icon.IconPackManager
import dralalio.launcher.icon.ItemManager
import dralalio.launcher.imported.ClockWidget
import dralalio.launcher.notification.HsiFactory
import dralalio.launcher.notification.NotificationStore
import dralalio.launcher.notification.QuickReplies
import dralalio.launcher.purchase.PurchaseModel
import dralalio.launcher.savesystem.IconCache
import dralalio.launcher.savesystem.LauncherDatabase
import dralalio.launcher.savesystem.ShortcutIndex
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.stream.StreamModel
import dralalio.launcher.util.FavoritesLayoutCalculator
import dralalio.launcher.util.Fonts
import dralalio.launcher.util.HeaderView
import dralalio.launcher.util.RecyclerAdapter
import dralalio.launcher.util.TaskQueue
import dralalio.launcher.weather.WeatherLoader
import dralalio.launcher.weather.WeatherService
import dralalio.launcher.widget.LauncherWidgetHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import unnamed.Clock
import unnamed.FolderEntry
import unnamed.HomeActions
import unnamed.HomeConfig
import unnamed.ItemAdapter
import unnamed.ItemInfo
import unnamed.ListEvents
import unnamed.ListState
import unnamed.Navigator
import unnamed.Registry
import unnamed.Repositories
import unnamed.ScreenListeners
import unnamed.SectionFactory
import unnamed.StateMachine
import unnamed.SuggestionsController
import unnamed.WidgetSource

/**
 * The launcher's one service locator, made by [LauncherApplication]; it is also a coroutine scope
 * on the main thread.
 */
class LauncherContext(val context: Context) : CoroutineScope by MainScope() {
    /**
     * Declared before settings, which takes this object in its constructor and would otherwise get
     * null.
     */
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    val resources: Resources get() = context.resources
    val appContext = AppContext(this)
    val layoutCalculator = FavoritesLayoutCalculator(this)
    val analytics = Analytics()
    val currentTheme = ThemeSetting(R.style.AppTheme_Dialog)
    /**
     * The same list object goes to EditMode, so adding an item here turns edit mode on and
     * EditMode.finish empties this list.
     */
    val selection: MutableList<ItemInfo> = ArrayList()
    /**
     * Must stay below preferences.
     */
    val settings = Settings(preferences)

    // Home screen, all-apps list, scrollbar, clock and widget rows
    val itemAdapter = ItemAdapter(this)
    val recyclerAdapter = RecyclerAdapter(this, null)
    val hsiFactory = HsiFactory(this)
    val clockListeners = Registry<ClockWidget.ClockListener>()
    val homeEvents = Registry<HomeActions.LaunchItem>()
    val settingsRegistry = Registry<SharedPreferences.OnSharedPreferenceChangeListener>()
    /** The saved items with a favorites slot, in slot order: apps in section 4, widgets in section 5. */
    val widgetSource by lazy {
        // Entries at position -1 have no favorites slot and are dropped. The rest are sorted by
        // position, with folders going to section 5 and every other entry to section 4. For
        // example, positions 2, -1 and 0 add the 0 entry and then the 2 entry.
        WidgetSource().apply {
            // Reading shortcutProvider here loads the save data from the database if nothing has
            // loaded it yet.
            val index = shortcutProvider
            (index.getActiveSlots() + index.getShortcuts() + index.getFolders()).filter { it.getPosition() >= 0 }
                .sortedBy { it.getPosition() }.forEach { add(if (it is FolderEntry) 5 else 4, it) }
        }
    }
    val suggestionsController = SuggestionsController()
    val sectionFactory = SectionFactory(this)
    val homeConfig = HomeConfig()
    val stateMachine = StateMachine()
    val navigator = Navigator(this)
    val listeners = ScreenListeners()
    val repositories = Repositories(this)
    val clock = Clock(context)
    /**
     * Registered with the clock during construction, so every clock change is formatted and passed
     * on to clockListeners. It must come after clock and clockListeners.
     */
    private val clockWidget = ClockWidget(context, clockListeners).also { clock.addListener(it) }
    val weatherService = WeatherService()
    /**
     * Takes weatherService, so it must come after it.
     */
    val weatherLoader = WeatherLoader(weatherService)
    val events = ListEvents()
    val actions = HomeActions()
    /** The scrollbar's visibility is worked out again whenever it attaches to a list or leaves it. */
    val scrollbarController: ScrollbarController =
        ScrollbarController(this, ListState(itemAdapter)) { updateScrollbarVisibility() }
    /** The view that popups of the home screen open over; set by the activity showing it. */
    lateinit var popupAnchor: View
    /**
     * The widget host is created only on the first call of host().
     */
    private val widgetHost by lazy { LauncherWidgetHost(this) }

    fun host() = widgetHost

    fun headerView() = HeaderView(this)

    fun getClockWidget() = clockWidget

    /**
     * This is the scrollbar controller's callback. It reads scrollbarController, which is set only
     * once that controller's constructor has returned.
     */
    private fun updateScrollbarVisibility() = scrollbarController.updateVisibility()

    // Details popup and icons
    val detailsController = DetailsController(this)
    val itemDialogOpener = ItemDialogOpener()
    /**
     * Uses appContext, which is declared above.
     */
    val iconHelper = IconHelper(appContext)
    /**
     * Must come after selection.
     */
    val editMode = EditMode(selection)
    val animations = Animations(context)
    val iconPackManager = IconPackManager()
    val taskQueue = TaskQueue()
    val iconCache = IconCache(context)
    val customIconHelper = CustomIconHelper()
    /**
     * Takes iconCache, so it must stay below it.
     */
    val itemManager = ItemManager(iconCache)

    // Notifications
    val notificationStore = NotificationStore(this)
    val quickReplies = QuickReplies(context)
    val fonts = Fonts()

    // Items, save system, purchases, stream
    val database = LauncherDatabase(context)
    val purchaseModel = PurchaseModel(this)
    val remoteConfig = FirebaseRemoteConfig()
    val providers = Providers(context)
    val streamBackend = StreamBackend()
    val streamModel = StreamModel(this)

    /** The saved items and a slot for each installed app's launcher activity, loaded at first use. */
    val shortcutProvider by lazy {
        // Built on the first read of shortcutProvider, itemStore() or widgetSource. The saved
        // items are loaded once and kept for the life of this object.
        ShortcutIndex(appContext, database.saveDao.load(context))
    }

    /**
     * Returns the same lazily built index as shortcutProvider.
     */
    fun itemStore() = shortcutProvider
}

typealias LauncherHost = LauncherContext

/** The theme the launcher's popups are drawn with. */
class ThemeSetting(val styleRes: Int)
