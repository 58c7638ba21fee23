// Stand-in for the stream's server backend, which cannot be reached here: it serves the posts
// put into it.
package dralalio.launcher.backend

import dralalio.launcher.backend.model.common.Post
import java.util.concurrent.ConcurrentHashMap

class StreamBackend {
    private val posts = ConcurrentHashMap<Int, Post>()

    fun put(post: Post) {
        posts[post.id] = post
    }

    /** The post with [id], or null when the backend has none. */
    fun getPost(id: Int): Post? = posts[id]
}
