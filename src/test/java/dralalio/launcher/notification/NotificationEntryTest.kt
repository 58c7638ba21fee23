/*
 * Drives NotificationEntry through the real NotificationListener service. post() builds a
 * StatusBarNotification and marks it active in the shadow service. It then delivers it with a
 * RankingMap whose Ranking is filled through a hidden setter. The store's listener keeps the
 * newest entry, which post() returns when it matches the posted key. The rows of the home list are
 * read as texts, either collapsed or long-pressed open, and their chips are clicked. Other tests
 * cover click, cancel, display level and ranking comparison. One shadow makes cancel calls throw;
 * the other makes any two paints match for text measurement.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_MIN
import android.app.PendingIntent
import android.app.Person
import android.app.RemoteInput
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationListenerService
import org.robolectric.shadows.ShadowPaint
import unnamed.idleUntil
import unnamed.startLauncher
import java.util.Date

/** A listener service whose cancel calls fail, as they do once the platform has unbound it. */
@Implements(NotificationListenerService::class)
class FailingCancelShadow : ShadowNotificationListenerService() {
    /**
     * Every cancel throws, so the entry must fall back to removing itself locally.
     */
    @Implementation
    override fun cancelNotification(key: String?): Unit = throw SecurityException("unbound")
}

/** In legacy graphics (Robolectric's default) no two paints match, so views refuse precomputed text. */
@Implements(Paint::class)
class AlikePaintShadow : ShadowPaint() {
    companion object {
        /**
         * Always true, so views accept the precomputed text they are given.
         */
        @Implementation @JvmStatic
        fun nEqualsForTextMeasurement(a: Long, b: Long) = true
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AlikePaintShadow::class])
class NotificationEntryTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    /**
     * Built and created here, but it only starts delivering once connect() calls
     * onListenerConnected.
     */
    private val service = Robolectric.buildService(NotificationListener::class.java).create().get()
    private fun person(name: String) = Person.Builder().setName(name).build()
    private val ann = person("Ann")
    private val bob = person("Bob")
    /**
     * The last entry the store reported. It becomes null when an entry is removed, as
     * failedCancelRemovesTheEntryLocally expects.
     */
    private var newest: NotificationEntry? = null
    /**
     * post() raises this for each new notification. Passing nid = id reposts under the last id and
     * so updates that entry.
     */
    private var id = 0
    /**
     * Lazy, so notifications posted before the first row() call already exist when the launcher
     * starts.
     */
    private val home by lazy { startLauncher().findViewById<RecyclerView>(R.id.home_list) }

    @Before
    fun connect() {
        // Registered before connecting, so no entry the connection reports is missed.
        app.launcher.notificationStore.addListener { newest = it }
        service.onListenerConnected()
    }

    /**
     * Many expected texts below come from the title "Ann" and the text "Hi" set here.
     */
    private fun builder() = Notification.Builder(app, "chats").setSmallIcon(android.R.drawable.ic_dialog_email)
        .setContentTitle("Ann").setContentText("Hi")

    /**
     * The intent's action is the given string, which is what started() reads back.
     */
    private fun intent(action: String) = PendingIntent.getActivity(app, 0, Intent(action), PendingIntent.FLAG_IMMUTABLE)

    private fun action(title: String) = Notification.Action.Builder(null, title, intent(title)).build()

    /**
     * Mutable, because RemoteInput adds the reply text to the broadcast. Of its four choices, the
     * row shows three.
     */
    private fun replyAction() = Notification.Action.Builder(null, "Reply", PendingIntent.getBroadcast(app, 1,
        Intent("reply").setPackage(app.packageName), PendingIntent.FLAG_MUTABLE))
        .addRemoteInput(RemoteInput.Builder("text").setChoices(arrayOf("Yes", "No", "Later", "Never")).build()).build()

    /**
     * The self person is "Me", and every message has time 1. A null sender marks a message as sent
     * by self. When group is false, there is neither a conversation title nor a group flag.
     */
    private fun message(vararg messages: Pair<String, Person?>, group: Boolean = true) = builder()
        .setCategory(Notification.CATEGORY_MESSAGE)
        .setStyle(Notification.MessagingStyle(person("Me")).setConversationTitle(if (group) "Team" else null)
            .setGroupConversation(group).apply { messages.forEach { (text, who) -> addMessage(text, 1L, who) } })

    /**
     * The subtext "work" and the time 5000 appear in the expanded header. Read is added before
     * Reply.
     */
    private fun chat() = message("one" to ann, "two" to bob).addAction(action("Read")).addAction(replyAction())
        .setSubText("work").setShowWhen(true).setWhen(5000L).build()

    /**
     * Only the key, importance, badge flag, smart actions and smart replies vary. All other
     * arguments stay fixed.
     */
    private fun ranking(key: String, importance: Int = IMPORTANCE_DEFAULT, badge: Boolean = true,
                        actions: List<Notification.Action>? = null, replies: List<CharSequence>? = null) = Ranking().apply {
        // Hidden platform setter: no public way or Robolectric shadow sets importance and the badge flag.
        populate(key, 0, true, 0, 0, importance, null, null, null, null, null, badge, 0, false, 0L, false,
            actions?.let { ArrayList(it) }, replies?.let { ArrayList(it) }, false, false, false, null, 0, false, 0, false)
    }

    /** Posts [n] as notification [nid] through the listener service; the entry shown for it, if any. */
    private fun post(n: Notification, importance: Int = IMPORTANCE_DEFAULT, badge: Boolean = true,
                     actions: List<Notification.Action>? = null, replies: List<CharSequence>? = null, nid: Int = ++id): NotificationEntry? {
        // The key is derived from package, user, id and tag, so the same nid gives the same key.
        // The post time is the nid.
        val sbn = StatusBarNotification(app.packageName, app.packageName, nid, null, Process.myUid(), 0, n,
            Process.myUserHandle(), null, nid.toLong())
        // Needed so that activeNotifications and the cancel calls see the notification.
        shadowOf(service).addActiveNotification(sbn)
        service.onNotificationPosted(sbn, RankingMap(arrayOf(ranking(sbn.key, importance, badge, actions, replies))))
        // Null when the store did not report an entry for this key. level() counts that case as 0.
        return newest?.takeIf { it.key == sbn.key }
    }

    private fun active() = service.activeNotifications.map { it.key }

    /**
     * Each started activity is taken off the shadow's queue, so every call sees only newer starts.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.action

    /**
     * The reply results from the latest broadcast, read under the RemoteInput key "text".
     */
    private fun sentReply() = RemoteInput.getResultsFromIntent(shadowOf(app).broadcastIntents.last())?.getCharSequence("text")

    /** The notification row of the home list, once the list is laid out. */
    private fun row(): View = home.run { idleUntil { true }; getChildAt(1) }

    /**
     * A long press toggles the row between collapsed and expanded. The row is fetched again after
     * the press.
     */
    private fun pressed() = row().run { performLongClick(); row() }

    /**
     * Posts, then joins the texts under notification_text with ", ". That view is empty or hidden
     * when a style shows no body, which gives "".
     */
    private fun body(b: Notification.Builder, expand: Boolean = true) =
        post(b.build()).run { texts((if (expand) pressed() else row()).findViewById(R.id.notification_text)) }.joinToString()

    private fun shown(vararg ids: Int) = ids.map { row().findViewById<View>(it).isShown }

    /** The texts a row shows, in layout order. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull((view as? TextView)?.text?.toString()).filter { it.isNotEmpty() }
    }

    @Test
    fun longPressExpandsTheHomeRowWithWorkingChipsUntilPressedOrUpdated() {
        // Posted before the launcher starts; its row is told the entry shown now.
        post(chat())
        // The expected time uses the device's time format for the 5000 ms when-value.
        val time = DateFormat.getTimeFormat(app).format(Date(5000L))
        // Collapsed: app label, separator, time, then title and last message on one text.
        val collapsed = listOf("Launcher", "•", time, "Team\nBob: two")
        assertEquals(collapsed, texts(row()))
        // The collapsed body is limited to three lines.
        assertEquals(3, row().findViewById<TextView>(R.id.notification_text).maxLines)
        val card = pressed()
        // The platform writes the big title; the reply shows 3 of its 4 choices.
        assertEquals(listOf("Team: Bob", "•", "work", "•", time, "Ann\none\n\nBob\ntwo", "Reply", "Read", "Yes", "No", "Later"),
            texts(card))
        // Without a picture style, the small icon shows and the picture stays hidden.
        assertEquals(listOf(true, false), shown(R.id.notification_small_icon, R.id.notification_picture))
        // Flag 1 matches on shown text. The first matching view is clicked.
        fun click(text: String) = ArrayList<View>().also { card.findViewsWithText(it, text, 1) }[0].performClick()
        click("Read")
        assertEquals("Read", started())
        // A choice chip sends the reply broadcast directly, carrying that choice.
        click("Yes")
        assertEquals("Yes", sentReply())
        // The plain Reply chip opens QuickReplyActivity instead of sending.
        click("Reply")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(QuickReplyActivity::class.java.name, intent.component?.className)
        (Robolectric.buildActivity(QuickReplyActivity::class.java, intent).setup().get()
            .findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as EditText).run {
            setText("On my way")
            // The send action on the keyboard submits the typed text as the reply.
            onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        assertEquals("On my way", sentReply().toString())
        // After a reply, a long press leaves the row collapsed.
        assertEquals(collapsed, texts(pressed()))
        pressed()
        // Expands again, then updates the notification under the same id. The update brings the
        // row back collapsed.
        post(chat(), nid = id)
        assertEquals(collapsed, texts(row()))
    }

    @Test
    fun clickStartsTheContentOrFullScreenIntent() {
        // Auto-cancel means the click both starts the content intent and removes the notification.
        val entry = post(builder().setContentIntent(intent("open")).setAutoCancel(true).build())!!
        assertTrue(entry.onClick(View(app)))
        assertEquals("open", started())
        assertFalse(entry.key in active())
        // With no content intent, the full-screen intent is started. Without auto-cancel, the
        // notification stays active.
        val full = post(builder().setFullScreenIntent(intent("full"), true).build())!!
        assertTrue(full.onClick(View(app)))
        assertEquals("full", started())
        assertTrue(full.key in active())
        // With neither intent, onClick reports it did nothing.
        assertFalse(post(builder().build())!!.onClick(View(app)))
    }

    @Test
    fun cancelGoesThroughTheListenerService() {
        val ongoing = post(builder().setOngoing(true).build())!!
        // An ongoing notification refuses a plain cancel but yields to a forced one.
        assertFalse(ongoing.cancel(false))
        assertTrue(ongoing.cancel(true))
        post(builder().setGroup("g").setGroupSummary(true).build())
        val child = post(builder().setGroup("g").build())!!
        // Cancelling the only child also removes the group summary, so nothing stays active.
        assertTrue(child.cancel(false))
        assertEquals(emptyList<String>(), active())
    }

    @Test
    @Config(shadows = [FailingCancelShadow::class])
    fun failedCancelRemovesTheEntryLocally() {
        // The service throws, yet cancel reports success and the store drops the entry.
        assertTrue(post(builder().build())!!.cancel(false))
        assertNull(newest)
    }

    @Test
    fun displayLevelFollowsTemplateBadgeImportanceAndCategory() {
        fun level(b: Notification.Builder, importance: Int = IMPORTANCE_DEFAULT, badge: Boolean = true) =
            post(b.build(), importance, badge)?.displayLevel ?: 0
        fun msg() = builder().setCategory(Notification.CATEGORY_MESSAGE)
        // A plain notification is level 2. A message is 3. Promo, ongoing, minimum importance or
        // no badge each bring it to 1. A custom view style gives 0, either from the entry or
        // because no entry is shown.
        assertEquals(2, level(builder()))
        assertEquals(3, level(msg()))
        assertEquals(1, level(builder().setCategory(Notification.CATEGORY_PROMO)))
        assertEquals(1, level(msg().setOngoing(true)))
        assertEquals(1, level(msg(), IMPORTANCE_MIN))
        assertEquals(1, level(msg(), badge = false))
        assertEquals(0, level(builder().setStyle(Notification.DecoratedCustomViewStyle())))
    }

    @Test
    fun collapsedAndExpandedTextPerStyle_messagesGroupByNeighbouringSender() {
        // A single-sender chat that is not a group shows "sender: text" when collapsed.
        assertEquals("Ann: hey", body(message("hey" to ann, group = false), false))
        val inbox = builder().setStyle(Notification.InboxStyle().addLine("l1").addLine("l2"))
        // A collapsed inbox message shows the content text followed by the first line.
        assertEquals("Hi\nl1", body(inbox.setCategory(Notification.CATEGORY_MESSAGE), false))
        assertEquals("", body(builder(), false))
        // Expanded inbox lines are separated by a blank line.
        assertEquals("l1\n\nl2", body(inbox))
        assertEquals("Long story", body(builder().setStyle(Notification.BigTextStyle().bigText("Long story"))))
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Big picture shows the content text as its body. The picture and large icon show and the
        // small icon is hidden.
        assertEquals("Hi", body(builder().setLargeIcon(bitmap).setStyle(Notification.BigPictureStyle().bigPicture(bitmap))))
        assertEquals(listOf(true, true, false),
            shown(R.id.notification_picture, R.id.notification_large_icon, R.id.notification_small_icon))
        // Messages are grouped only while the sender stays the same. Ann's a3 starts a new block
        // after Bob.
        assertEquals("Ann\na1\na2\n\nBob\nb1\n\nAnn\na3", body(message("a1" to ann, "a2" to ann, "b1" to bob, "a3" to ann)))
        // A message with a null sender is shown under the self name "Me".
        assertEquals("Me\nm\n\nBob\nb", body(message("m" to null, "b" to bob)))
        // A chat that is not a group shows no sender headers.
        assertEquals("x\ny", body(message("x" to bob, "y" to bob, group = false)))
    }

    @Test
    fun actionsAreLimited() {
        fun chips(b: Notification.Builder, smart: List<Notification.Action>? = null, replies: List<CharSequence>? = null) =
            post(b.build(), actions = smart, replies = replies).run { texts(pressed().findViewById(R.id.notification_chips)) }
        val five = builder().apply { (1..5).forEach { addAction(action("a$it")) } }
        val smart = (1..3).map { action("s$it") }
        // Five app actions show only three chips. Adding three smart actions adds one chip, and
        // one app action leaves room for two smart ones.
        assertEquals(listOf("a1", "a2", "a3"), chips(five))
        assertEquals(listOf("a1", "a2", "a3", "s1"), chips(five, smart))
        assertEquals(listOf("a1", "s1", "s2"), chips(builder().addAction(action("a1")), smart))
        // Smart replies follow the chip of the reply action.
        assertEquals(listOf("Reply", "Sure", "Nope"), chips(builder().addAction(replyAction()), replies = listOf("Sure", "Nope")))
    }

    @Test
    fun rankingComparisonLooksAtBadgeAndSmartListSizes_updatesRebuildTheEntry() {
        val entry = post(builder().build(), actions = listOf(action("s")))!!
        val key = entry.key
        // Importance and the content of smart actions are ignored. Null and empty reply lists both
        // have size 0, so the rankings count as the same.
        assertTrue(entry.isSameRanking(ranking(key, IMPORTANCE_MIN, actions = listOf(action("t")), replies = emptyList())))
        // A different badge flag makes the rankings differ.
        assertFalse(entry.isSameRanking(ranking(key, badge = false, actions = listOf(action("s")))))
        // Null smart actions (size 0) differ from the entry's one action.
        assertFalse(entry.isSameRanking(ranking(key)))
        val changed = ranking(key, actions = listOf(action("s")), replies = listOf("ok"))
        assertFalse(entry.isSameRanking(changed))
        // A ranking update that differs rebuilds the entry. The new entry holds the new ranking.
        service.onNotificationRankingUpdate(RankingMap(arrayOf(changed)))
        assertTrue(newest!!.isSameRanking(changed))
    }
}
