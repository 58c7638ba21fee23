/*
 * Inserts the post, then inserts its vote options, with the vote count as a string, only when
 * options is non-null.
 */
package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post

internal suspend fun StreamModel.storePost(post: Post) = launcher.database.postRepository.run {
    insert(PostEntity(post))
    post.options?.map {
        VoteOptionEntity(it.text, post.id, "${it.votes}")
    }?.let {
        insertOptions(it)
    }
}
