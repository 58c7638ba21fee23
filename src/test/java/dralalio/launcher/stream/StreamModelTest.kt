/*
 * Checks that the stream screen shows the posts whose ids are stored in preferences. Post 1 comes
 * from the local post repository, post 2 is fetched from the stream backend with its vote options,
 * and id 3, known to neither, gives no row. openStream goes through the home screen's button and
 * builds the started stream activity from the recorded intent. It then reads each row as its label
 * followed by its sublabel. The stream is opened twice, and the backend is changed in between.
 */
package dralalio.launcher.stream

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ItemAdapter
import unnamed.idleUntil
import unnamed.startLauncher

@RunWith(RobolectricTestRunner::class)
class StreamModelTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    /** Taps the home screen's stream button; gives each shown post's text and options once [count] are shown. */
    private fun openStream(count: Int): List<String> {
        startLauncher().findViewById<View>(R.id.stream_button).performClick()
        // Under Robolectric the click only records the start intent, so the stream activity is
        // built by hand from that intent and set up.
        val stream = Robolectric.buildActivity(StreamActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The list is taken as the first child of the content frame, so this relies on the stream
        // activity's root view being the RecyclerView.
        val list = stream.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
        idleUntil { list.childCount == count }
        // An empty sublabel leaves a trailing space, which is why a post without options reads
        // "cached ".
        return (0 until list.childCount).map { (list.getChildViewHolder(list.getChildAt(it)) as ItemAdapter.ItemHolder).run { "${label!!.text} ${sublabel!!.text}" } }
    }

    @Test
    fun streamShowsCachedPostsThenFetchesTheRestWithTheirVotes() {
        launcher.database.postRepository.insert(PostEntity(1, "cached"))
        launcher.streamBackend.put(Post(2, "new", listOf(VoteOption("yes", 7), VoteOption("no", 1))))
        launcher.preferences.edit().putString("dralalio.launcher.key.STREAM_POST_IDS", "1,2,3").commit()
        assertEquals(listOf("cached ", "new yes: 7\nno: 1"), openStream(2))
        // The fetched post and its options are stored, so the next opening finds both in the cache.
        launcher.streamBackend.put(Post(2, "changed"))
        // The row still reads "new" with its options, not "changed", so the backend's new copy of
        // post 2 was not used.
        assertEquals(listOf("cached ", "new yes: 7\nno: 1"), openStream(2))
    }
}
