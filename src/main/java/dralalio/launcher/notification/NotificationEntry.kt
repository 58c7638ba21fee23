/*
 * Wraps one posted status-bar notification for the launcher's notification list. The constructor
 * reads flags, the ranking and smart suggestions once and derives a display level from 0 to 3;
 * everything else is filled in later. Callers must run buildCollapsedContent() before
 * expandedContent(), and both before the matching bind methods, and debug builds throw when that
 * order is broken. The collapsed pass caches the app name, time and a short summary, while the
 * expanded pass builds styled body text, action items, an inline reply, icons and chip colours.
 * The bind methods push that cached state into view holders, and cancel() and the click handlers
 * send user input back through the listener service and the host's stores.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.MetricAffectingSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.util.TimingLogger
import android.view.View

import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.text.PrecomputedTextCompat

import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ColorExtractor
import dralalio.launcher.util.DeviceModel
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.NotificationInfo
import dralalio.launcher.util.ensureChildCount
import dralalio.launcher.util.getAttrColor
import dralalio.launcher.util.getDimen

import com.google.android.material.chip.Chip

import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max
import kotlin.math.min

import dralalio.launcher.util.ErrorReporter
import unnamed.NotificationAdapter
import unnamed.NotificationGroup
import unnamed.ThemeHelper

/**
 * The ranking is only read during construction, by computeDisplayLevel and the smart suggestion
 * fields; later rankings are compared through isSameRanking instead of being stored.
 */
class NotificationEntry(
    private val statusBarNotification: StatusBarNotification,
    private val host: LauncherContext,
    ranking: NotificationListenerService.Ranking,
    var timestamp: Long = 0L
) {
    private val context = host.context
    private val notificationInfo = NotificationInfo(statusBarNotification)
    private val notification = statusBarNotification.notification
    private val extras = notification.extras
    private val category = notification.category
    private val template = extras.getString(Notification.EXTRA_TEMPLATE)
    /**
     * Without channel support there is no per-channel badge flag, so every notification counts as
     * badge-able.
     */
    private val canShowBadge = !DeviceModel.hasChannels || ranking.canShowBadge()
    /**
     * A summary needs both a group key and the summary flag; a summary flag without a group is
     * treated as an ordinary notification.
     */
    private val isGroupSummary = notification.group != null && notification.flags and Notification.FLAG_GROUP_SUMMARY != 0
    /**
     * Ongoing events cannot be swiped away, so only non-ongoing notifications count as clearable;
     * cancel(true) can still remove an ongoing one.
     */
    private val isClearable = notification.flags and Notification.FLAG_ONGOING_EVENT == 0
    /**
     * A null list from the ranking becomes an empty list, so the size comparisons in isSameRanking
     * and hasSameActionCounts never see null.
     */
    private val smartReplies: List<CharSequence> = if (!DeviceModel.hasSmartSuggestions) {
        emptyList()
    } else {
        ranking.smartReplies ?: emptyList()
    }
    private val smartActions: List<Notification.Action> = if (!DeviceModel.hasSmartSuggestions) {
        emptyList()
    } else {
        ranking.smartActions ?: emptyList()
    }
    /**
     * Any one of four signals marks media: the media template, the transport category, a media
     * session token in the extras, or the custom-view extras flag.
     */
    val isMediaNotification: Boolean by LauncherUtils.fastLazy {
        template == Notification.MediaStyle::class.java.name ||
                category == Notification.CATEGORY_TRANSPORT ||
                extras.get(Notification.EXTRA_MEDIA_SESSION) != null ||
                extras.getBoolean("android.contains.customView", false)
    }
    private var collapsedText = ""
    private var textColor = 0
    private var appName: String? = null
    /**
     * Guards buildCollapsedContent() so it runs once; the bind methods check it in debug builds.
     */
    private var collapsedLoaded = false
    private var largeIconDrawable: Drawable? = null
    /**
     * Atomic so that getAndSet lets only the first caller of expandedContent() do the work, even
     * when two threads call it.
     */
    private val expandedLoaded = AtomicBoolean()
    private var subText: CharSequence? = null
    private var contentTitle: CharSequence? = null
    private var title: CharSequence? = null
    /**
     * Starts empty and is replaced by expandedContent(); addActions() later appends actions that
     * arrive separately.
     */
    private var actions: MutableList<ItemInfo> = ArrayList(0)
    private var smallIconDrawable: Drawable? = null
    /**
     * Written as a side effect of computeDisplayLevel: channel importance where channels exist,
     * legacy priority otherwise, so its scale depends on the device. It stays 0 when the level is
     * decided before that step.
     */
    private var importance = 0
    /**
     * Created only when the notification asks to show its time and has a non-zero when value;
     * while null, the time views are hidden.
     */
    private var timeWidget: LaunchItem? = null
    private var seen = false

    /**
     * The device user as a messaging person, used as the fallback name for message groups without
     * a sender. Older platforms only supply a display name, so a person is built from that name
     * alone.
     */
    private val messageReceiver: Person? by LauncherUtils.fastLazy {
        if (DeviceModel.hasPerson) {
            extras.getParcelable<android.app.Person>(Notification.EXTRA_MESSAGING_PERSON)?.let {
                Person.fromAndroidPerson(it)
            }
        } else {
            extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME)?.let {
                Person.Builder().apply {
                    setName(it)
                }.build()
            }
        }
    }
    /**
     * Computed once at construction: 0 hides the entry, 1 is low, 2 normal and 3 message level.
     * importance is declared above this line, so the write inside computeDisplayLevel comes after
     * importance's own initialiser and is not overwritten by it.
     */
    var displayLevel: Int = computeDisplayLevel(ranking)
        private set
    val key get() = statusBarNotification.key
    val isDisplayable get() = displayLevel > 0
    val isAtLeastNormal get() = displayLevel > 1
    val isGroupSummaryFlag get() = isGroupSummary
    val isSeen get() = seen
    fun markSeen() {
        seen = true
    }
    val sortKey get() = notification.sortKey
    /**
     * True while a message notification still waits for actions that addActions() will deliver.
     */
    private var actionsPending = false
    val isActionsPending get() = actionsPending
    fun getGroup() = notification.group
    val color get() = notification.color

    val timestampValue get() = notification.`when`
    fun getImportance() = importance
    private val isAutoCancel get() = notification.flags and Notification.FLAG_AUTO_CANCEL != 0
    val isClearableItem get() = isClearable
    var quickReplyAction: QuickReply? = null
        private set
    private var lightChipBackground: ColorStateList? = null
    private var chipBackground: ColorStateList? = null
    private var darkTheme: Boolean? = null
    fun getTextColor() = textColor
    private var bigPictureDrawable: Drawable? = null

    /**
     * Checks run in a fixed order and the first match wins. A template outside the supported set
     * gives 0 regardless of anything else, a channel that hides badges gives 1, and clearable
     * notifications above minimum importance are then split by category. Example: a clearable
     * message with default importance gives 3; the same notification marked ongoing gives 1.
     */
    private fun computeDisplayLevel(ranking: NotificationListenerService.Ranking): Int {
        if (template != null && !NotificationCategories.supportedTemplates.contains(template)) {
            return 0
        }

        if (!canShowBadge) {
            return 1
        }
        // On channel platforms anything at or below IMPORTANCE_MIN counts as minimum, which
        // includes IMPORTANCE_NONE; on older ones only the exact PRIORITY_MIN value does.
        val isMinImportance = if (DeviceModel.hasChannels) {
            importance = ranking.importance
            importance <= NotificationManager.IMPORTANCE_MIN
        } else {
            importance = notification.priority
            importance == Notification.PRIORITY_MIN
        }

        if (isClearable && !isMinImportance) {
            // A null category skips both checks and falls through to level 2.
            category?.apply {
                if (this == Notification.CATEGORY_MESSAGE) {
                    return 3
                } else if (NotificationCategories.lowPriorityCategories.contains(this)) {
                    return 1
                }
            }
            return 2
        }

        return 1
    }

    val hostInfo get() = notificationInfo

    private lateinit var expandedText: SpannableStringBuilder
    fun getExpandedText(): String {
        return expandedText.toString()
    }

    /**
     * Equality and hashCode use only the key, so a new post of the same notification equals the
     * old entry; hasSameTime tells such posts apart.
     */
    override fun equals(other: Any?): Boolean {
        return other is NotificationEntry && keyEquals(other)
    }

    override fun hashCode(): Int {
        return Objects.hash(statusBarNotification.key)
    }

    private fun keyEquals(other: NotificationEntry?): Boolean {
        return other != null && statusBarNotification.key == other.statusBarNotification.key
    }

    fun isSameKey(other: NotificationEntry) = keyEquals(other)

    fun hasSameKey(other: StatusBarNotification?): Boolean {
        return other != null && statusBarNotification.key == other.key
    }

    /**
     * Compares only the list sizes, not their contents.
     */
    fun hasSameActionCounts(other: NotificationEntry): Boolean {
        return smartActions.size == other.smartActions.size && smartReplies.size == other.smartReplies.size
    }
    /**
     * False when the entry shows no time, that is when buildCollapsedContent() created no time
     * widget.
     */
    fun isWhenAfter(time: Long): Boolean {
        return timeWidget?.isWhenAfter(time) ?: false
    }

    val hasLargeIcon get() = DeviceModel.hasIcons && statusBarNotification.notification.getLargeIcon() != null

    /**
     * Loads the notification's own large icon on every call and does not consult
     * largeIconDrawable, which appendMessages() may have replaced with a sender icon.
     */
    fun getLargeIconDrawable(): Drawable? {
        return if (DeviceModel.hasIcons) {
            statusBarNotification.notification.getLargeIcon()?.loadDrawable(context)
        } else {
            null
        }
    }

    private fun isImportantMedia(): Boolean {
        return true
    }

    private val timeText: String?
        get() = timeWidget?.text

    // Smart actions are not delivered through the ranking here, so message notifications wait for them
    private fun needsSmartActions(): Boolean {
        return !DeviceModel.hasSmartSuggestions && category == Notification.CATEGORY_MESSAGE
    }

    /**
     * Checks whether a new ranking differs in what this entry took from the ranking: the badge
     * flag and the sizes of the smart action and reply lists. Without channels nothing
     * ranking-based was kept, so the answer is true. A null list in the new ranking matches only
     * an empty stored list.
     */
    fun isSameRanking(ranking: NotificationListenerService.Ranking): Boolean {
        if (!DeviceModel.hasChannels) {
            return true
        }
        if (ranking.canShowBadge() != canShowBadge) {
            return false
        }
        if (!DeviceModel.hasSmartSuggestions) {
            return true
        }
        if (ranking.smartActions == null) {
            if (smartActions.size != 0) {
                return false
            }
        } else if (ranking.smartActions.size != smartActions.size) {
            return false
        }
        if (ranking.smartReplies == null) {
            if (smartReplies.size != 0) {
                return false
            }
        } else if (ranking.smartReplies.size != smartReplies.size) {
            return false
        }
        return true
    }

    /**
     * In dark theme the text uses a fixed on-background colour; in light theme it uses the app's
     * colour, or a default when the app set none (0). The small icon is re-tinted with the result,
     * so it only changes colour once expandedContent() has loaded it.
     */
    private fun refreshColors(context: Context) {
        val isDark = ThemeHelper.isDarkTheme(context)
        darkTheme = isDark
        textColor = if (isDark) {
            ContextCompat.getColor(this.context, R.color.on_background_dark)
        } else if (color != 0) {
            color
        } else {
            ContextCompat.getColor(this.context, R.color.notification_icon_default_color)
        }
        chipBackground = if (isDark) {
            ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.background_secondary_dark))
        } else {
            // lightChipBackground is only set at the end of expandedContent(), so in light theme
            // the chip background is null until then.
            lightChipBackground
        }
        smallIconDrawable = DrawableUtils.tint(smallIconDrawable, textColor)
    }

    fun updateColors(context: Context) {
        // darkTheme starts null, so the first call always refreshes; after that, calls refresh
        // only when the theme has flipped.
        if (darkTheme != ThemeHelper.isDarkTheme(context)) {
            refreshColors(context)
        }
    }

    /**
     * Returns a bitmap wrapped in a drawable with the large corner radius, or null when the
     * picture extra is absent or holds null.
     */
    private fun loadBigPicture(): Drawable? {
        if (extras.containsKey(Notification.EXTRA_PICTURE)) {
            val bitmap = extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)
            if (bitmap != null) {
                return RoundedBitmapDrawableFactory.create(context.resources, bitmap).also {
                    it.cornerRadius = context.resources.getDimension(R.dimen.corner_radius_large)
                }
            }
        }
        return null
    }

    /**
     * Used for half-height newlines, which give a small gap between paragraphs of the expanded
     * text.
     */
    private fun createSmallSizeSpan(): MetricAffectingSpan {
        return RelativeSizeSpan(0.5f)
    }

    private fun createBoldSpan(): MetricAffectingSpan {
        return StyleSpan(Typeface.BOLD)
    }

    /**
     * Scans the actions in order and takes the first whose remote inputs include a free-form input
     * and that has an intent to send through. Suggested choices prefer the ranking's smart replies
     * over the input's own choices and are cut to three; for example, five smart replies yield
     * chips for the first three.
     */
    private fun findInlineReplyAction(): QuickReply? {
        if (actions.isEmpty()) {
            return null
        }

        for (itemInfo in actions) {
            val action = itemInfo.action

            val remoteInputs = action.remoteInputs

            if (remoteInputs != null) {
                val remoteInput = remoteInputs.firstOrNull { it.allowFreeFormInput }
                if (remoteInput != null) {
                    val pendingIntent = action.actionIntent
                    if (pendingIntent != null) {
                        var choices = if (smartReplies.isNotEmpty()) smartReplies
                        else remoteInput.choices?.toList() ?: emptyList()

                        if (choices.size > 3) {
                            choices = choices.subList(0, 3)
                        }

                        return QuickReply(this, itemInfo, action, pendingIntent, remoteInput, choices)
                    }
                }
            }
        }

        return null
    }

    /**
     * Runs once per entry. A title equal to the app name is dropped, so the app label is not shown
     * twice.
     */
    fun buildCollapsedContent() {
        if (collapsedLoaded) {
            return
        }
        appName = loadAppName()

        if (extras.getBoolean(Notification.EXTRA_SHOW_WHEN) && timestampValue != 0L) {
            timeWidget = LaunchItem(context, timestampValue)
        }
        contentTitle = extras.getCharSequence(Notification.EXTRA_TITLE)
        if (contentTitle == appName) {
            contentTitle = null
        }
        title = contentTitle
        // buildCollapsedText() may clear contentTitle for group conversations or when the sender
        // equals the title, which is why title is copied from it first.
        collapsedText = buildCollapsedText(title)
        collapsedLoaded = true
    }

    /**
     * Runs once. It needs buildCollapsedContent() to have run first, because it reads appName and
     * may overwrite title, which the collapsed pass set.
     */
    fun expandedContent() {
        if (expandedLoaded.getAndSet(true)) {
            return
        }

        if (LauncherApplication.isDebug() && !collapsedLoaded) {
            throw RuntimeException("Collapsed content must be initialized before expanded content.")
        }

        @Suppress("DEPRECATION")
        val logger = TimingLogger("Performance", "loadExpandedContent")

        // The actions must be collected first, because the reply lookup searches this list.
        actions = collectActionItems()
        quickReplyAction = findInlineReplyAction()
        quickReplyAction?.apply {
            // Moves the inline-reply action to the front, so that bindChips() can skip
            // index 0 when the reply row is shown.
            if (actions.isNotEmpty() && quickReplyAction != null && actions.first() !== item) {
                actions.remove(item)
                actions.add(0, item)
            }
        }
        // A non-empty big title replaces the title, or clears it when it equals the app name; a
        // missing or empty one keeps the collapsed title.
        val bigTitle = extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
        if (bigTitle != null && bigTitle.isNotEmpty()) {
            title = if (appName == bigTitle) null else bigTitle
        }
        subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)
        buildExpandedText()
        // App-supplied text appearance spans are removed, so their fonts and colours do not
        // override the view's own styling; the size and bold spans added here stay.
        removeTextAppearanceSpans(expandedText)

        logger.addSplit("expanded text")

        // The large icon is loaded only when buildExpandedText() has not already set a sender icon
        // through appendMessages().
        if (DeviceModel.hasIcons) {
            smallIconDrawable = statusBarNotification.getNotification().smallIcon?.loadDrawable(context)
            if (largeIconDrawable == null) {
                largeIconDrawable = notification.getLargeIcon()?.loadDrawable(context)
            }
        }
        if (template == Notification.BigPictureStyle::class.java.name) {
            bigPictureDrawable = loadBigPicture()
        }

        logger.addSplit("images")
        logger.addSplit("Smart actions")
        logger.dumpToLog()

        // Set last: message notifications on platforms whose ranking carries no smart actions wait
        // for addActions().
        actionsPending = needsSmartActions()
        // The light-theme chip background comes from the app colour; refreshColors() reads this
        // value, so light chips have no background colour until this line has run.
        lightChipBackground = ColorStateList.valueOf(ColorExtractor.extractDominantColor(color))
    }

    /**
     * Reads the application info that the platform stores in the extras, trying a second key when
     * the first is absent; returns null when neither yields an entry.
     */
    private fun loadAppName(): String? {

        val applicationInfo: ApplicationInfo? = if (extras.containsKey("android.appInfo")) {
            extras.getParcelable("android.appInfo")
        } else {
            extras.getParcelable("android.rebuild.applicationInfo")
        }

        return applicationInfo?.let {
            context.packageManager.getApplicationLabel(it)?.toString()
        }
    }

    /**
     * Wearable actions are used only on platforms without messaging style support and only when
     * the extras carry the wearable bundle; the regular actions are the fallback when that yields
     * nothing. Each source is capped at three entries, and actions that fromAction turns into null
     * are skipped. Smart actions then fill up to four items in total but never more than two: with
     * three regular actions one is added, with none two are.
     */
    private fun collectActionItems(): MutableList<ItemInfo> {

        val items = ArrayList<ItemInfo>()
        if (!DeviceModel.hasMessagingStyle &&
            statusBarNotification.notification.extras.containsKey("android.wearable.EXTENSIONS")
        ) {
            Notification.WearableExtender(statusBarNotification.notification).actions.apply {
                if (this != null) {
                    val total = min(this.size, 3)
                    for (i in 0 until total) {
                        ItemInfo.fromAction(this[i])?.let {
                            items.add(it)
                        }
                    }
                }
            }
        }

        if (items.isEmpty()) {
            notification.actions?.apply {
                val total = min(this.size, 3)
                for (i in 0 until total) {
                    ItemInfo.fromAction(this[i])?.let {
                        items.add(it)
                    }
                }
            }
        }
        // Limit number of smart actions
        val maxSmart = min(4 - items.size, 2)
        if (maxSmart > 0 && smartActions.isNotEmpty() && DeviceModel.hasSmartSuggestions) {
            val total = min(smartActions.size, maxSmart)
            for (i in 0 until total) {
                items.add(ItemInfo.fromSmartAction(smartActions[i], context))
            }
        }
        return items
    }

    /**
     * Picks one source of body text: a car conversation on older platforms, then the
     * template-specific extras, and finally plain EXTRA_TEXT. On platforms with messaging style
     * support the messaging template returns early, while elsewhere it and any unlisted template
     * fall through to the plain text.
     */
    private fun buildExpandedText() {
        expandedText = SpannableStringBuilder()

        // parseCarExtender() returns false when the conversation lacks participants or messages,
        // and then the template branches below still run.
        if (!DeviceModel.hasMessagingStyle && extras.containsKey("android.car.EXTENSIONS") &&
            DeviceModel.hasIcons && parseCarExtender()
        ) {
            return
        }

        if (template != null) {
            when (template) {
                Notification.BigPictureStyle::class.java.name -> {
                    // The big text is preferred; the normal text is used only when the big text is
                    // null or empty.
                    val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                    if (!TextUtils.isEmpty(bigText)) {
                        expandedText.append(bigText)
                    } else {
                        val text = extras.getCharSequence(Notification.EXTRA_TEXT)
                        if (!TextUtils.isEmpty(text)) {
                            expandedText.append(text)
                        }
                    }
                    appendSummaryText()
                    return
                }
                Notification.MessagingStyle::class.java.name -> if (DeviceModel.hasMessagingStyle) {
                    appendMessages()
                    return
                }
                Notification.InboxStyle::class.java.name -> {
                    // Each non-empty line except the last is followed by a newline and a
                    // half-height newline, leaving a small gap between lines.
                    val lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)
                    if (lines != null && lines.isNotEmpty()) {
                        for (i in lines.indices) {
                            if (!TextUtils.isEmpty(lines[i])) {
                                expandedText.append(lines[i])
                                // put exterior newline in small font
                                if (i < lines.size - 1) {
                                    expandedText.append("\n").append("\n", createSmallSizeSpan(), 0)
                                }
                            }
                        }
                    }
                    appendSummaryText()
                    return
                }
                Notification.BigTextStyle::class.java.name -> {
                    val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                    if (!TextUtils.isEmpty(bigText)) {
                        expandedText.append(bigText)
                    }
                    appendSummaryText()
                    return
                }
            }
        }

        val text = extras.getCharSequence(Notification.EXTRA_TEXT)
        if (!TextUtils.isEmpty(text)) {
            expandedText.append(text)
        }
    }

    /**
     * Returns without adding text when the messages extra is missing. One sender group outside a
     * group conversation is shown as plain lines, with that sender's icon and name filling in a
     * missing title; anything else is shown as bold-named groups.
     */
    private fun appendMessages() {

        val messageBundles = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES) ?: return

        // Group conversations are flagged explicitly where the platform supports Person; older
        // platforms infer one from the presence of a conversation title.
        val isGroupConversation = if (DeviceModel.hasPerson) {
            extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION)
        } else {
            extras.containsKey(Notification.EXTRA_CONVERSATION_TITLE)
        }

        val groups = groupMessages(Message.fromBundles(messageBundles))

        val count = groups.size

        if (count == 1 && !isGroupConversation) {
            val group = groups.first()

            if (DeviceModel.hasPerson) {
                largeIconDrawable = group.getIcon(context, color)
            }
            val messageBuilder = StringBuilder()
            // The title is filled from the sender only when no title exists yet, with the device
            // user as a fallback when the group has no person.
            if (title.isNullOrEmpty()) {
                val person = group.person ?: messageReceiver
                title = person?.name
            }
            val lastIndex = group.messages.lastIndex
            for ((i, message) in group.messages.withIndex()) {
                messageBuilder.append(message.text)
                if (i != lastIndex) {
                    // line between messages
                    messageBuilder.append('\n')
                }
            }
            expandedText.append(messageBuilder)

        } else {
            val builder = SpannableStringBuilder()
            val lastIndex = groups.lastIndex
            // Only the last ten groups are shown; with 14 groups the loop starts at index 4.
            for (i in max(groups.size - 10, 0) until groups.size) {
                val group = groups[i]
                val person = group.person ?: messageReceiver
                // A group whose messages are all empty adds nothing and gets no separator.
                if (appendMessageGroup(builder, person, group)) {
                    if (i != lastIndex) {
                        // extra newline between groups
                        appendNewline(builder)
                    }
                }
            }
            if (isGroupConversation) {
                expandedText.append(builder)
            } else {

                // Outside group conversations, the first group with a sender person supplies the
                // large icon; when no group has one, the icon is set to null.
                if (DeviceModel.hasPerson) {
                    val groupWithPerson = groups.firstOrNull { it.person != null }
                    largeIconDrawable = groupWithPerson?.getIcon(context, color)
                }

                expandedText.append(builder)
            }
        }
    }

    /**
     * Returns true only when the unread conversation has both participants and messages, so the
     * caller stops there; otherwise nothing is appended. The participants are joined with commas
     * into a bold first line, and the messages follow with half-height gaps between them.
     */
    private fun parseCarExtender(): Boolean {
        val extender = Notification.CarExtender(notification)
        val conversation = extender.unreadConversation
        if (conversation != null) {
            val participants = conversation.participants
            val messages = conversation.messages
            if (participants != null && participants.isNotEmpty() && messages != null && messages.isNotEmpty()) {
                val participantBuilder = StringBuilder()
                var i = 0
                for (participant in participants) {
                    if (participant != null && participant.isNotEmpty()) {
                        participantBuilder.append(participant)
                        if (i < conversation.participants.size - 1) {
                            participantBuilder.append(", ")
                        }
                    }
                    i++
                }
                if (participantBuilder.isNotEmpty()) {
                    expandedText.append(participantBuilder, createBoldSpan(), 0).append('\n')
                }
                for ((i, message) in messages.withIndex()) {
                    if (message != null && !message.isEmpty()) {
                        if (i < messages.size - 1) {
                            expandedText.append('\n')
                        }
                        expandedText.append(message)
                        if (i < messages.size - 1) {
                            expandedText.append("\n", createSmallSizeSpan(), 0)
                        }
                    }
                }
                appendSummaryText()
                return true
            }
        }
        return false
    }

    /**
     * Only on platforms without messaging style support. There the summary follows the body after
     * a gap, or stands alone when the body is empty.
     */
    private fun appendSummaryText() {
        if (!DeviceModel.hasMessagingStyle) {
            val summaryText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)
            if (summaryText != null && summaryText.isNotEmpty()) {
                if (expandedText.isNotEmpty()) {
                    // newline before the summary. This will be in regular font size
                    expandedText.append("\n").append("\n", createSmallSizeSpan(), 0)
                }

                expandedText.append(summaryText)
            }
        }
    }

    private fun removeTextAppearanceSpans(text: SpannableStringBuilder) {
        val spans = text.getSpans(0, text.length, TextAppearanceSpan::class.java)
        for (span in spans) {
            text.removeSpan(span)
        }
    }

    /**
     * Newline plus half-height newline, the same gap that separates inbox lines.
     */
    private fun appendNewline(builder: SpannableStringBuilder) {
        builder.append('\n').append("\n", createSmallSizeSpan(), 0)
    }

    // Consecutive messages from the same sender end up in one group
    private fun groupMessages(messages: List<Message>): List<MessageGroup> {
        // No messages give no groups and one message gives one group, without entering the loop.
        if (messages.size < 2) {
            return if (messages.isNotEmpty()) {
                val message = messages.first()
                listOf(MessageGroup(message.sender, message))
            } else {
                emptyList()
            }
        }
        val groups = ArrayList<MessageGroup>(6)
        var currentGroup: MessageGroup? = null
        var currentSender: CharSequence? = null
        for (message in messages) {
            val sender = message.sender
            // TextUtils.equals treats two null senders as equal, so consecutive messages without a
            // sender also merge. Example: senders A, A, B, A give three groups of sizes 2, 1 and
            // 1.
            if (currentGroup == null || !TextUtils.equals(sender, currentSender)) {
                currentGroup = MessageGroup(sender, message)
                groups.add(currentGroup)
                currentSender = sender
                continue
            }
            currentGroup.add(message)
        }
        return groups
    }

    /**
     * Writes the person's name in bold once, before the first non-empty message, and then each
     * non-empty message. Returns false when every message was empty, which tells the caller to
     * skip the separator after this group.
     */
    private fun appendMessageGroup(builder: SpannableStringBuilder, person: Person?, group: MessageGroup): Boolean {
        var anyAdded = false
        var isFirst = true
        val lastIndex = group.messages.lastIndex
        for ((i, message) in group.messages.withIndex()) {
            val text = message.text
            if (text.isEmpty()) {
                continue
            }
            if (isFirst) {
                if (person != null) {
                    val name = person.name
                    if (name?.isNotEmpty() == true) {
                        builder.append(name, createBoldSpan(), 0).append('\n')
                    }
                }
                isFirst = false
                anyAdded = true
            }
            builder.append(text)
            if (i != lastIndex) {
                // line between items
                builder.append('\n')
            }
        }
        return anyAdded
    }

    /**
     * For messaging style only the latest message is summarised, as the sender's name, a colon and
     * the text, with the conversation title first for groups. Inbox style shows the text and, at
     * message level, the first line. Other templates show text only at message level; other levels
     * get an empty string, and bindContent then hides the text view.
     */
    private fun buildCollapsedText(defaultTitle: CharSequence?): String {
        val builder = StringBuilder()

        if (DeviceModel.hasMessagingStyle && template == Notification.MessagingStyle::class.java.name) {
            val messageBundles = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES)

            if (messageBundles != null) {
                val messages = Message.fromBundles(messageBundles)

                if (messages.isNotEmpty()) {
                    val message = messages.last()

                    val senderName = message.person?.name
                    val conversationTitle = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)
                    val isGroup = conversationTitle != null && !conversationTitle.isEmpty()
                    // When the sender equals the title or the chat is a group, the sender or
                    // conversation title already appears in this text, so contentTitle is cleared;
                    // title keeps its own copy.
                    if (isGroup || senderName == defaultTitle) {
                        contentTitle = null
                    }
                    if (isGroup) {
                        builder.append(conversationTitle).append('\n')
                    }

                    if (!senderName.isNullOrEmpty()) {
                        builder.append(senderName).append(": ")
                    }
                    builder.append(message.text)
                }
            }
        } else if (template == Notification.InboxStyle::class.java.name) {
            appendText(builder)

            if (isMessageLevel) {
                val lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)
                if (lines != null) {
                    lines.firstOrNull()?.apply {
                        builder.append(this)
                    }
                }
            }
        } else if (isMessageLevel) {
            appendText(builder)
        }
        return builder.toString()
    }

    /**
     * Level 3 is reached only by clearable, non-minimum notifications in the message category.
     */
    private val isMessageLevel get() = displayLevel == 3
    /**
     * Appends the text with a trailing newline, so any line added after it starts on its own row.
     */
    private fun appendText(builder: StringBuilder) {
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)
        if (text != null && text.isNotEmpty()) {
            builder.append(text).append('\n')
        }
    }

    /**
     * Prefers the content intent and falls back to the full-screen intent. After a successful
     * start, an auto-cancel notification is force-cancelled, so it goes even when ongoing. A
     * failed start shows an error and returns false.
     */
    fun onClick(view: View): Boolean {
        if (LauncherUtils.startPendingIntent(context, view, notification.contentIntent
                        ?: notification.fullScreenIntent, null)) {
            if (isAutoCancel) {
                cancel(true)
            }
            return true
        }
        ErrorReporter.showError(context)
        return false
    }

    /**
     * Appends the late actions after the existing ones, so a reply action moved to index 0 stays
     * there. quickReplyAction is not recomputed from them.
     */
    fun addActions(list: List<ItemInfo>) {
        actions.addAll(list)
        actionsPending = false
    }
    /**
     * A child of a group first cancels the entry that host.notificationStore returns for it, then
     * cancels itself. If cancelling fails, the entry is removed locally so the list does not keep
     * it.
     */
    fun cancel(force: Boolean): Boolean {
        if (isClearable || force) {
            val service = NotificationListener.getInstance()
            if (service != null) {
                try {
                    // Only a child of a group takes this path; a summary or ungrouped entry
                    // cancels just itself.
                    if (!isGroupSummary && getGroup() != null) {
                        host.notificationStore.getEntry(this)?.apply {
                            service.cancelNotification(key)
                        }
                    }
                    service.cancelNotification(key)
                } catch (e: Exception) {
                    host.notificationStore.remove(statusBarNotification, false, null)
                    ErrorReporter.report(e)
                }
                // Returns true once the service exists, even when cancelling threw and the entry
                // was only removed locally.
                return true
            }
        }
        // False when no listener service is connected, or when the entry is ongoing and force is
        // false.
        return false
    }

    /**
     * The reply action opens the host's quick-reply UI instead of firing its intent; it is matched
     * by comparing Notification.Action objects.
     */
    private fun onActionClick(item: ItemInfo, view: View): Boolean {
        val pendingReply = quickReplyAction?.takeIf { item.action == it.action }
        return if (pendingReply != null) {
            host.quickReplies.openWith(pendingReply)
        } else {
            LauncherUtils.startPendingIntent(context, view, item.pendingIntent)
        }
    }
    /**
     * Action chips come first, then one chip per suggested reply. When setActions is true and a
     * reply action exists, that action sits at index 0 and gets no chip. Example: four actions
     * including the reply and three choices, with setActions true, give 3 + 3 = 6 chips. New chips
     * are built with the host's typeface by the factory passed to ensureChildCount.
     */
    private fun bindChips(holder: NotificationAdapter.ExpandedViewHolder, setActions: Boolean) {
        val chipGroup = holder.chipGroup
        val actionChipCount = actions.size - if (quickReplyAction != null && setActions) 1 else 0
        val choices = quickReplyAction?.choices
        val choiceChipCount = choices?.size ?: 0
        val count = actionChipCount + choiceChipCount
        val chipContext = holder.itemView.context

        ensureChildCount(chipGroup, count) {
            Chip(chipContext).apply {
                typeface = host.fonts.typeface
            }
        }
        for (i in 0 until chipGroup.childCount) {

            if (i < actionChipCount) {

                // Shifts by one to skip the inline reply action at index 0, in step with
                // actionChipCount.
                val itemInfo = actions[i + if (quickReplyAction != null && setActions) 1 else 0]
                (chipGroup.getChildAt(i) as Chip).apply {
                    this.text = itemInfo.label
                    this.tag = itemInfo
                    this.chipIcon = itemInfo.icon
                    this.chipStrokeWidth = 0.0f
                    setTextColor(this@NotificationEntry.textColor)
                    chipBackgroundColor = chipBackground
                    setOnClickListener {
                        onActionClick(itemInfo, it)
                    }
                }
            } else {

                val choiceIndex = i - actionChipCount
                // Reply chips use the theme background and an outline stroke, unlike action chips,
                // which use chipBackground and no stroke.
                val choiceBackground = ColorStateList.valueOf(
                        getAttrColor(chipGroup.context, R.attr.backgroundColor))
                val strokeWidth = getDimen(context, R.dimen.notification_reply_chip_stroke_width)

                // Reached only when choices exist, because choiceChipCount is 0 when they are null.
                val choice = choices!![choiceIndex]

                (chipGroup.getChildAt(i) as Chip).apply {
                    this.text = choice
                    this.tag = choice
                    this.chipIcon = null
                    this.chipStrokeWidth = strokeWidth
                    setTextColor(getAttrColor(chipGroup.context, R.attr.onBackgroundSecondaryColor))
                    chipBackgroundColor = choiceBackground
                    setOnClickListener {
                        // quickReplyAction is read at click time, so nothing is sent if it is null
                        // by then.
                        quickReplyAction?.let { reply ->
                            host.quickReplies.sendReply(reply, choice)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each part is hidden, not left blank, when its data is missing, and the title view is always
     * hidden here because the header carries the title. The body text is laid out on a background
     * executor through PrecomputedTextCompat's future.
     */
    private fun bindExpandedBody(viewHolder: NotificationAdapter.ExpandedViewHolder) {
        val hasIcon = largeIconDrawable != null
        val hasPicture = bigPictureDrawable != null
        val showBody = expandedText.isNotEmpty()
        val iconView = viewHolder.largeIconView
        if (iconView != null) {
            if (hasIcon) {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(largeIconDrawable)
            } else {
                iconView.visibility = View.GONE
            }
        }
        viewHolder.titleView.visibility = View.GONE

        val bodyView = viewHolder.textView
        if (showBody) {
            bodyView.visibility = View.VISIBLE
            bodyView.setTextFuture(PrecomputedTextCompat.getTextFuture(expandedText, bodyView.textMetricsParamsCompat, null))
        } else {
            bodyView.visibility = View.GONE
        }
        val pictureView = viewHolder.pictureView
        if (hasPicture) {
            pictureView.visibility = View.VISIBLE
            pictureView.setImageDrawable(bigPictureDrawable)
        } else {
            pictureView.visibility = View.GONE
        }
    }

    /**
     * The header shows the title, or the app name when there is no title, and is hidden when both
     * are empty. The small icon appears only when there is no large icon, so the two never show
     * together.
     */
    private fun bindHeader(holder: NotificationAdapter.ExpandedViewHolder) {
        val hasTitle = this.title != null && this.title?.isNotEmpty() == true

        val headerView = holder.headerView

        val showHeader = hasTitle || !appName.isNullOrEmpty()
        if (showHeader) {
            headerView.visibility = View.VISIBLE
            headerView.text = if (hasTitle) {
                title
            } else {
                appName
            }
        } else {
            headerView.visibility = View.GONE
        }

        bindTime(holder)

        val smallIconView = holder.smallIconView
        if (largeIconDrawable == null && smallIconDrawable != null) {
            smallIconView.visibility = View.VISIBLE
            smallIconView.setImageDrawable(smallIconDrawable)
        } else {
            smallIconView.visibility = View.GONE
        }

        val hasSubText = subText != null && subText?.isNotEmpty() == true
        val subTextView = holder.subTextView
        if (hasSubText) {
            subTextView.visibility = View.VISIBLE
            subTextView.text = subText
        } else {
            subTextView.visibility = View.GONE
        }
        holder.subTextDivider.visibility = if (hasSubText) View.VISIBLE else View.GONE
    }
    /**
     * Colours are updated before the chips are bound, because bindChips reads textColor and
     * chipBackground, which refreshColors() sets. actionsExpanded decides whether the reply action
     * is left out of the chips.
     */
    fun bindExpandedContent(holder: NotificationAdapter.ExpandedViewHolder, actionsExpanded: Boolean) {
        if (LauncherApplication.isDebug()) {
            if (!collapsedLoaded) throw RuntimeException("collapsed content wasn't initialized")
            if (!expandedLoaded.get()) throw RuntimeException("expanded content wasn't initialized")
        }
        updateColors(holder.itemView.context)
        bindHeader(holder)
        bindExpandedBody(holder)

        bindChips(holder, actionsExpanded)
    }

    /**
     * Shared by both holder kinds; the divider is shown or hidden together with the time.
     */
    fun bindTime(holder: NotificationAdapter.CollapsedViewHolder) {
        val time = timeText
        val hasTime = !time.isNullOrEmpty()
        holder.timeDivider.visibility = if (hasTime) View.VISIBLE else View.GONE
        val timeView = holder.timeView
        if (hasTime) {
            timeView.visibility = View.VISIBLE
            timeView.text = time
        } else {
            timeView.visibility = View.GONE
        }
    }

    /**
     * The header shows the group's label rather than this entry's app name. Message-level entries
     * allow three text lines and others one, and maxLines is only set when the value changes.
     */
    fun bindContent(group: NotificationGroup, viewHolder: NotificationAdapter.CollapsedViewHolder) {
        if (LauncherApplication.isDebug() && !collapsedLoaded) {
            throw RuntimeException("collapsed Content wasn't initialized")
        }
        bindTime(viewHolder)
        viewHolder.headerView.text = group.label

        val showTitle = isImportantMedia() && !contentTitle.isNullOrEmpty()
        val showText = isImportantMedia() && collapsedText.isNotEmpty()

        val titleView = viewHolder.titleView
        if (showTitle) {
            titleView.visibility = View.VISIBLE
            titleView.text = contentTitle
        } else {
            titleView.visibility = View.GONE
        }

        val textView = viewHolder.textView
        if (showText) {
            textView.visibility = View.VISIBLE
            val maxLines = if (isMessageLevel) 3 else 1
            if (textView.maxLines != maxLines) {
                textView.maxLines = maxLines
            }
            textView.text = collapsedText
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * Same key and same post time mean the same posting; an update posted with the same key but a
     * different post time counts as different.
     */
    fun hasSameTime(other: NotificationEntry): Boolean {
        return hasSameTime(other.statusBarNotification)
    }

    fun hasSameTime(other: StatusBarNotification?): Boolean {
        return other != null && statusBarNotification.postTime == other.postTime && statusBarNotification.key == other.key
    }
}
