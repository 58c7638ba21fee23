package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_MIN
import android.app.PendingIntent
import android.app.Person
import android.app.RemoteInput
import android.content.Intent
import android.graphics.Bitmap
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.chip.Chip
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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
import unnamed.NotificationAdapter
import unnamed.NotificationGroup
import java.util.Date

/** A listener service whose cancel calls fail, as they do once the platform has unbound it. */
@Implements(NotificationListenerService::class)
class FailingCancelShadow : ShadowNotificationListenerService() {
    @Implementation
    override fun cancelNotification(key: String?): Unit = throw SecurityException("unbound")
}

@RunWith(RobolectricTestRunner::class)
class NotificationEntryTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val themed = ContextThemeWrapper(app, R.style.AppTheme)
    private val service = Robolectric.buildService(NotificationListener::class.java).create().get()
    private val me = Person.Builder().setName("Me").build()
    private val ann = Person.Builder().setName("Ann").build()
    private val bob = Person.Builder().setName("Bob").build()
    private var newest: NotificationEntry? = null
    private var id = 0

    @Before
    fun connect() {
        app.launcher.notificationInfo.addListener { newest = it }
        service.onListenerConnected()
    }

    private fun builder() = Notification.Builder(app, "chats").setSmallIcon(android.R.drawable.ic_dialog_email)
        .setContentTitle("Ann").setContentText("Hi")

    private fun intent(action: String) =
        PendingIntent.getActivity(app, 0, Intent(action), PendingIntent.FLAG_IMMUTABLE)

    private fun action(title: String) = Notification.Action.Builder(null, title, intent(title)).build()

    private fun replyAction() = Notification.Action.Builder(null, "Reply", PendingIntent.getBroadcast(app, 1,
        Intent("reply").setPackage(app.packageName), PendingIntent.FLAG_MUTABLE))
        .addRemoteInput(RemoteInput.Builder("text").setChoices(arrayOf("Yes", "No", "Later", "Never")).build()).build()

    private fun message(vararg messages: Pair<String, Person?>, group: Boolean = true) = builder()
        .setCategory(Notification.CATEGORY_MESSAGE)
        .setStyle(Notification.MessagingStyle(me).setConversationTitle(if (group) "Team" else null)
            .setGroupConversation(group).apply { messages.forEach { (text, who) -> addMessage(text, 1L, who) } })

    private fun chat() = message("one" to ann, "two" to bob).addAction(action("Mark read")).addAction(replyAction())
        .setSubText("work").setShowWhen(true).setWhen(5000L).build()

    private fun ranking(key: String, importance: Int = IMPORTANCE_DEFAULT, badge: Boolean = true,
                        actions: List<Notification.Action>? = null, replies: List<CharSequence>? = null) = Ranking().apply {
        // Hidden platform setter: no public way or Robolectric shadow sets importance and the badge flag.
        populate(key, 0, true, 0, 0, importance, null, null, null, null, null, badge, 0, false, 0L, false,
            actions?.let { ArrayList(it) }, replies?.let { ArrayList(it) }, false, false, false, null, 0, false, 0, false)
    }

    /** Posts [n] through the listener service; the entry the store shows for it, null when it is not shown. */
    private fun post(n: Notification, importance: Int = IMPORTANCE_DEFAULT, badge: Boolean = true,
                     actions: List<Notification.Action>? = null, replies: List<CharSequence>? = null): NotificationEntry? {
        val sbn = StatusBarNotification(app.packageName, app.packageName, ++id, null, Process.myUid(), 0, n,
            Process.myUserHandle(), null, id.toLong())
        shadowOf(service).addActiveNotification(sbn)
        service.onNotificationPosted(sbn, RankingMap(arrayOf(ranking(sbn.key, importance, badge, actions, replies))))
        return newest?.takeIf { it.key == sbn.key }
    }

    private fun active() = service.activeNotifications.map { it.key }

    private fun started() = shadowOf(app).nextStartedActivity?.action

    private fun sentReply() = RemoteInput.getResultsFromIntent(shadowOf(app).broadcastIntents.last())?.getCharSequence("text")

    private fun card(entry: NotificationEntry, actionsExpanded: Boolean = true) = NotificationAdapter.ExpandedViewHolder(
        LayoutInflater.from(themed).inflate(R.layout.notification_expanded, null)).also {
        entry.expandedContent()
        entry.bindExpandedContent(it, actionsExpanded)
    }

    private fun chips(holder: NotificationAdapter.ExpandedViewHolder) =
        (0 until holder.chipGroup.childCount).map { holder.chipGroup.getChildAt(it) as Chip }

    private fun collapsed(entry: NotificationEntry) = NotificationAdapter.CollapsedViewHolder(
        LayoutInflater.from(themed).inflate(R.layout.notification_collapsed, null)).also {
        entry.bindContent(NotificationGroup("Chats"), it)
    }

    /**
     * The texts a row shows, in layout order, but [skip]: the expanded body is set from a PrecomputedText
     * future when read or measured, which Robolectric's legacy graphics (the only mode on Linux Arm) cannot do.
     */
    private fun texts(view: View, skip: View? = null): List<String> = when {
        view.visibility != View.VISIBLE || view === skip -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), skip) }
        else -> emptyList()
    }

    @Test
    fun postedMessageBecomesAPreparedEntry() {
        val entry = post(chat())!!
        assertEquals(3, entry.displayLevel)
        entry.expandedContent()
        assertEquals("Ann\none\n\nBob\ntwo", entry.getExpandedText())
        val reply = entry.quickReplyAction!!
        assertEquals("Reply", reply.action.title)
        assertEquals(listOf("Yes", "No", "Later"), reply.choices)
    }

    @Test
    fun bindsCollapsedAndExpandedHolders() {
        val entry = post(chat())!!
        val time = DateFormat.getTimeFormat(app).format(Date(5000L))
        val row = collapsed(entry)
        assertEquals(listOf("Chats", "•", time, "Team\nBob: two"), texts(row.itemView))
        assertEquals(3, row.textView.maxLines)
        val card = card(entry)
        // The platform writes the big title "conversation: latest sender".
        assertEquals(listOf("Team: Bob", "•", "work", "•", time, "Mark read", "Yes", "No", "Later"), texts(card.itemView, card.textView))
        assertEquals(View.VISIBLE, card.textView.visibility)
        assertEquals(View.VISIBLE, card.smallIconView.visibility)
        assertEquals(View.GONE, card.pictureView.visibility)
    }

    @Test
    fun clickStartsTheContentOrFullScreenIntent() {
        val view = View(themed)
        val entry = post(builder().setContentIntent(intent("open")).setAutoCancel(true).build())!!
        assertTrue(entry.onClick2(view))
        assertEquals("open", started())
        assertFalse(entry.key in active())
        val full = post(builder().setFullScreenIntent(intent("full"), true).build())!!
        assertTrue(full.onClick2(view))
        assertEquals("full", started())
        assertTrue(full.key in active())
        assertFalse(post(builder().build())!!.onClick2(view))
    }

    @Test
    fun chipsStartActionsOpenTheQuickReplyAndSendChoices() {
        val card = card(post(chat())!!, false)
        fun click(text: String) = chips(card).first { it.text == text }.performClick()
        click("Mark read")
        assertEquals("Mark read", started())
        click("Yes")
        assertEquals("Yes", sentReply())
        click("Reply")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(QuickReplyActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(QuickReplyActivity::class.java, intent).setup().get()
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { it as EditText }.apply {
            setText("On my way")
            onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        assertEquals("On my way", sentReply().toString())
    }

    @Test
    fun cancelGoesThroughTheListenerService() {
        val ongoing = post(builder().setOngoing(true).build())!!
        assertFalse(ongoing.cancel(false))
        assertTrue(ongoing.cancel(true))
        val summary = post(builder().setGroup("g").setGroupSummary(true).build())!!
        val child = post(builder().setGroup("g").build())!!
        assertTrue(child.cancel(false))
        assertEquals(emptyList<String>(), active())
        assertTrue(summary.isGroupSummaryFlag)
    }

    @Test
    @Config(shadows = [FailingCancelShadow::class])
    fun failedCancelRemovesTheEntryLocally() {
        assertTrue(post(builder().build())!!.cancel(false))
        assertNull(newest)
    }

    @Test
    fun displayLevelFollowsTemplateBadgeImportanceAndCategory() {
        fun level(b: Notification.Builder, importance: Int = IMPORTANCE_DEFAULT, badge: Boolean = true) =
            post(b.build(), importance, badge)?.displayLevel ?: 0
        assertEquals(2, level(builder()))
        assertEquals(3, level(builder().setCategory(Notification.CATEGORY_MESSAGE)))
        assertEquals(1, level(builder().setCategory(Notification.CATEGORY_PROMO)))
        assertEquals(1, level(builder().setCategory(Notification.CATEGORY_MESSAGE).setOngoing(true)))
        assertEquals(1, level(builder().setCategory(Notification.CATEGORY_MESSAGE), IMPORTANCE_MIN))
        assertEquals(1, level(builder().setCategory(Notification.CATEGORY_MESSAGE), badge = false))
        assertEquals(0, level(builder().setStyle(Notification.DecoratedCustomViewStyle())))
    }

    @Test
    fun collapsedAndExpandedTextPerStyle() {
        fun shown(b: Notification.Builder) = texts(collapsed(post(b.build())!!).textView)
        assertEquals(listOf("Ann: hey"), shown(message("hey" to ann, group = false)))
        val inbox = builder().setStyle(Notification.InboxStyle().addLine("l1").addLine("l2"))
        assertEquals(listOf("Hi\nl1"), shown(inbox.setCategory(Notification.CATEGORY_MESSAGE)))
        assertEquals(emptyList<String>(), shown(builder()))

        fun expanded(b: Notification.Builder) = post(b.build())!!.apply { expandedContent() }.getExpandedText()
        assertEquals("l1\n\nl2", expanded(inbox))
        assertEquals("Long story", expanded(builder().setStyle(Notification.BigTextStyle().bigText("Long story"))))
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val picture = post(builder().setLargeIcon(bitmap).setStyle(Notification.BigPictureStyle().bigPicture(bitmap)).build())!!
        val card = card(picture)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(card.pictureView, card.largeIconView, card.smallIconView).map { it?.visibility })
        assertEquals("Hi", picture.getExpandedText())
    }

    @Test
    fun messagesGroupByNeighbouringSender() {
        fun expanded(b: Notification.Builder) = post(b.build())!!.apply { expandedContent() }.getExpandedText()
        assertEquals("Ann\na1\na2\n\nBob\nb1\n\nAnn\na3",
            expanded(message("a1" to ann, "a2" to ann, "b1" to bob, "a3" to ann)))
        assertEquals("Me\nm\n\nBob\nb", expanded(message("m" to null, "b" to bob)))
        assertEquals("x\ny", expanded(message("x" to bob, "y" to bob, group = false)))
    }

    @Test
    fun actionsAreLimited() {
        fun chips(b: Notification.Builder, smart: List<Notification.Action>? = null, replies: List<CharSequence>? = null) =
            chips(card(post(b.build(), actions = smart, replies = replies)!!)).map { it.text.toString() }
        val five = builder().apply { (1..5).forEach { addAction(action("a$it")) } }
        val smart = (1..3).map { action("s$it") }
        assertEquals(listOf("a1", "a2", "a3"), chips(five))
        assertEquals(listOf("a1", "a2", "a3", "s1"), chips(five, smart))
        assertEquals(listOf("a1", "s1", "s2"), chips(builder().addAction(action("a1")), smart))
        assertEquals(listOf("Sure", "Nope"), chips(builder().addAction(replyAction()), replies = listOf("Sure", "Nope")))
    }

    @Test
    fun rankingComparisonLooksAtBadgeAndSmartListSizes_updatesRebuildTheEntry() {
        val entry = post(builder().build(), actions = listOf(action("s")))!!
        val key = entry.key
        assertTrue(entry.isSameRanking(ranking(key, IMPORTANCE_MIN, actions = listOf(action("t")), replies = emptyList())))
        assertFalse(entry.isSameRanking(ranking(key, badge = false, actions = listOf(action("s")))))
        assertFalse(entry.isSameRanking(ranking(key)))
        val changed = ranking(key, actions = listOf(action("s")), replies = listOf("ok"))
        assertFalse(entry.isSameRanking(changed))
        // A ranking update rebuilds the entry; a listener added later is told the entry shown now.
        service.onNotificationRankingUpdate(RankingMap(arrayOf(changed)))
        assertTrue(newest!!.isSameRanking(changed))
        var shown: NotificationEntry? = null
        app.launcher.notificationInfo.addListener { shown = it }
        assertSame(newest, shown)
    }
}
