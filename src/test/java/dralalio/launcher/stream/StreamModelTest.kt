package dralalio.launcher.stream

import android.os.Looper
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StreamModelTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
    private val repository = launcher.database.postRepository
    private val model = StreamModel(launcher)

    private fun options(id: Int) = repository.getOptions(id).map { "${it.text}=${it.votes}" }

    private fun refresh() {
        val job = launcher.launch { model.refreshPosts() }
        for (i in 0 until 2000) {
            if (job.isCompleted) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
    }

    @Test
    fun storePostKeepsThePostAndItsVoteOptions() {
        runBlocking {
            model.storePost(Post(1, "poll", listOf(VoteOption("yes", 3), VoteOption("no", 1))))
            model.storePost(Post(2, "plain"))
        }
        assertEquals(listOf("poll", "plain"), repository.getPosts(listOf(1, 2)).sortedBy { it.id }.map { it.text })
        assertEquals(listOf("yes=3", "no=1"), options(1))
        assertEquals(emptyList<String>(), options(2))
    }

    @Test
    fun refreshPostsShowsCachedPostsThenFetchesTheRest() {
        refresh()
        assertEquals(0, model.adapter.items.size)

        runBlocking { model.storePost(Post(1, "cached")) }
        launcher.streamContext.put(Post(2, "new", listOf(VoteOption("a", 7))))
        launcher.preferences.edit().putString("dralalio.launcher.key.STREAM_POST_IDS", "1,2,3").commit()
        refresh()
        assertEquals(listOf("cached", "new"), model.adapter.items.map { it.post.text })
        assertEquals(setOf(1, 2), model.postItems.keys)
        assertEquals(listOf("a=7"), options(2))
        assertEquals(emptyList<Int>(), model.pendingIds.toList())

        model.pendingIds += 2
        refresh()
        assertEquals(listOf("cached", "new", "new"), model.adapter.items.map { it.post.text })
    }
}
