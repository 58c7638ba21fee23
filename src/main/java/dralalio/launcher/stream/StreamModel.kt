package dralalio.launcher.stream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ItemAdapter

/** The stream's posts: those waiting to be loaded, and those loaded into [adapter]. */
class StreamModel(val launcher: LauncherContext) {
    /**
     * Ids stay unique and keep the order they were added in.
     */
    val pendingIds: MutableCollection<Int> = LinkedHashSet()
    val postItems = HashMap<Int, StreamPost>()
    val adapter = StreamAdapter()

    /** Asks the backend for the post, stores it and shows it; a post the backend lacks is skipped. */
    suspend fun fetchPost(id: Int) {
        // A post the backend lacks is neither stored nor shown.
        val post = launcher.streamBackend.getPost(id) ?: return
        storePost(post)
        val repository = launcher.database.postRepository
        // The options are read from the database after storePost, so they are the stored ones.
        val item = StreamPost(PostEntity(post), repository.getOptions(id), launcher.streamBackend)
        // The map and the adapter's list are changed only on the main thread, where the adapter
        // reads them. The adapter is not notified here.
        withContext(Dispatchers.Main) {
            postItems[id] = item
            adapter.items.add(item)
        }
    }

    /** Drops [ids] from the pending ones. */
    fun delete(ids: Collection<Int>) {
        // Converted to a set so each membership check in removeAll is quick.
        pendingIds.removeAll(ids.toSet())
    }
}

/** The posts the stream list shows, in order: each post's text over its vote options and their counts. */
class StreamAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
    val items: MutableList<StreamPost> = ArrayList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemAdapter.ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_item, parent, false))

    override fun onBindViewHolder(holder: ItemAdapter.ItemHolder, position: Int) {
        val item = items[position]
        holder.label?.text = item.post.text
        // Each option on its own line, as "text: votes".
        holder.sublabel?.text = item.options.joinToString("\n") { "${it.text}: ${it.votes}" }
    }
}

/** The stream's list; as it opens, the posts are refreshed off the main thread and shown. Back closes it. */
class StreamActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launcher = LauncherApplication.get(this)
        val model = launcher.streamModel
        // Emptied on every open so the refresh refills the list. postItems is not cleared here.
        model.adapter.items.clear()
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = model.adapter
        })
        launch {
            // The refresh runs on IO. This launch is in the activity's main scope, so the notify
            // after it runs on the main thread.
            withContext(Dispatchers.IO) { model.refreshPosts() }
            model.adapter.notifyDataSetChanged()
        }
    }
}
