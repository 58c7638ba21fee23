package dralalio.launcher.stream

import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The stream's posts: those waiting to be loaded, and those loaded into [adapter]. */
class StreamModel(val launcher: LauncherContext) {
    val pendingIds: MutableCollection<Int> = LinkedHashSet()
    val postItems = HashMap<Int, StreamPost>()
    val adapter = StreamAdapter()

    /** Asks the backend for the post, stores it and shows it; a post the backend lacks is skipped. */
    suspend fun fetchPost(id: Int) {
        val post = launcher.streamContext.getPost(id) ?: return
        storePost(post)
        val repository = launcher.database.postRepository
        val item = StreamPost(PostEntity(post), repository.getOptions(id), launcher.streamContext)
        withContext(Dispatchers.Main) {
            postItems[id] = item
            adapter.items.add(item)
        }
    }

    /** Drops [ids] from the pending ones. */
    fun delete(ids: Collection<Int>) {
        pendingIds.removeAll(ids.toSet())
    }
}

/** The posts the stream list shows, in order. */
class StreamAdapter {
    val items: MutableList<StreamPost> = ArrayList()
}
