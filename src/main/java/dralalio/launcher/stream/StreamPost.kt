package dralalio.launcher.stream

import dralalio.launcher.backend.StreamBackend
import dralalio.launcher.backend.model.common.Post

/** A post shown in the stream, with its vote options and the backend it came from. */
class StreamPost(val post: PostEntity, val options: List<VoteOptionEntity>, val backend: StreamBackend)

/** A stored post: a row of the `posts` table. */
class PostEntity(val id: Int, val text: String) {
    /**
     * Keeps only the post's id and text.
     */
    constructor(post: Post) : this(post.id, post.text)
}

/** A stored vote option of post [postId]: a row of the `vote_options` table. */
class VoteOptionEntity(val text: String, val postId: Int, val votes: String)
