package dralalio.launcher.icon

/** Keeps the icon categories read from each icon pack, so that a pack's XML is parsed once. */
class CustomIconHelper {
    /**
     * Keyed by package name, so every pack object of one package shares an entry; entries are
     * never removed.
     */
    private val customIcons = HashMap<String, List<IconItemList>>()

    fun getCustomIcons(pack: BaseIconPack): List<IconItemList>? = customIcons[pack.getPackageName()]

    fun setCustomIcons(pack: BaseIconPack, icons: List<IconItemList>) {
        customIcons[pack.getPackageName()] = icons
    }
}
