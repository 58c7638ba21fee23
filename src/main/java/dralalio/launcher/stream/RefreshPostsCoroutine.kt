/*
 * Loads the posts for the pending ids, adds each stored post to the item map and adapter, fetches
 * any that aren't stored, then deletes the pending ids from the repository.
 */
package dralalio.launcher.stream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamModel.refreshPosts() {
    // pending is the same collection as pendingIds, so ids added from preferences below are the
    // ones looped over.
    val pending = pendingIds.also {
        if (it.isEmpty()) {
            // Ids come from a comma-separated preference; if it is missing, the function returns
            // early, and an entry that isn't a number makes toInt throw.
            pendingIds.addAll(
                launcher.preferences.getString("dralalio.launcher.key.STREAM_POST_IDS", null)
                    ?.split(",")
                    ?.map { s -> s.toInt() }
                    ?: return
            )
        }
    }

    val seen = HashSet<Int>()
    launcher.database.postRepository.run {
        for (post in getPosts(pending)) {
            seen += post.id
            val item = StreamPost(post, getOptions(post.id), launcher.streamBackend)
            // The item map and the adapter's items are only touched on the main thread
            withContext(Dispatchers.Main) {
                postItems.put(item.post.id, item)
                adapter.items.add(item)
            }
        }

        for (id in pending) {
            // Only ids with no stored post are fetched.
            if (id !in seen) {
                fetchPost(id)
            }
        }

        delete(pending)
    }
}
