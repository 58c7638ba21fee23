package unnamed

/** The items of the media row, in their order. */
class MediaRepository {
    var items: List<ItemInfo> = emptyList()
        private set

    fun addItem(info: ItemInfo) {
        items = items + info
    }

    fun saveItems(items: List<ItemInfo>) {
        this.items = ArrayList(items)
    }
}

/** The launcher's item lists. */
class Repositories {
    val mediaRepository = MediaRepository()
}
