/*
 * Reads an icon pack's drawable XML into named categories and resolves drawable and string
 * references against the pack's own Resources and package name. getCategories walks the parser
 * once. It turns each item reference into an IconResource through resolveDrawableId and adds it to
 * both the leading "All" list and the most recent category, while category titles go through
 * resolveStringResource. loadDrawable and getDrawableById load single drawables, reporting
 * failures to ErrorReporter and returning null instead of throwing.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import org.xmlpull.v1.XmlPullParser
import dralalio.launcher.util.ErrorReporter

open class BaseIconPack(
    private val context: Context,
    private val resources: Resources,
    private val packageName: String
) {
    fun getResources(): Resources {
        return resources
    }

    /**
     * Returns "All" first, then one list per category tag in document order, and an item seen
     * before any category lands only in "All". If the parser cannot be created, or any exception
     * occurs while parsing, the result is an empty list without "All" as well.
     */
    fun getCategories(): List<IconItemList> {
        val categories = ArrayList<IconItemList>()
        val allCategory = IconItemList("All")
        categories.add(allCategory)
        return try {
            val parser = IconXml.createParser(context, resources, packageName, "drawable")
            if (parser == null) {
                emptyList()
            } else {
                var currentCategory: IconItemList? = null
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG) {
                        continue
                    } else {
                        when (parser.name ?: continue) {
                            "category" -> {
                                currentCategory = IconItemList(
                                    resolveStringResource(
                                        resources,
                                        parser.getAttributeValue(null, "title")
                                    )
                                )
                                categories.add(currentCategory)
                            }
                            "item" -> {
                                val drawableId = resolveDrawableId(
                                    resources,
                                    parser.getAttributeValue(null, "drawable")
                                )
                                // getIdentifier yields 0 for unknown names, so items that do not
                                // resolve are skipped rather than added.
                                if (drawableId != 0) {
                                    val iconResource = IconResource(this, drawableId)
                                    allCategory.addItem(iconResource)
                                    currentCategory?.addItem(iconResource)
                                }
                            }
                        }
                    }
                }
                categories
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
            emptyList()
        }
    }

    fun getPackageName(): String {
        return packageName
    }

    // Resolves "@<id>" or "@<type>/<name>" references; anything else is returned as is.
    private fun resolveStringResource(resources: Resources, value: String?): String {
        // A null value throws on the !! and falls to the outer catch, which yields an empty
        // string. For "@123" the id 123 is read directly, and for "@string/title" the split gives
        // type "string" and name "title", looked up in this pack's package. A value without "@"
        // comes back unchanged, and a failed lookup such as "@string/missing" also returns the raw
        // text.
        return try {
            if (value!!.contains("@")) {
                val substring = value.substring(1)
                try {
                    resources.getString(substring.toInt())
                } catch (e: NumberFormatException) {
                    val split = substring.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    check(split.size >= 2)
                    resources.getString(
                        resources.getIdentifier(split[1], split[0], packageName)
                    )
                } catch (e: Resources.NotFoundException) {
                    val split = substring.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    check(split.size >= 2)
                    resources.getString(
                        resources.getIdentifier(split[1], split[0], packageName)
                    )
                }
            } else {
                value
            }
        } catch (e: Exception) {
            value.orEmpty()
        }
    }

    // Plain names fall back to a drawable lookup by name.
    private fun resolveDrawableId(resources: Resources, value: String): Int {
        // "@123" yields 123 without checking that it exists, and "@drawable/icon" resolves by type
        // and name. A value without "@", or with fewer than two parts after it, fails a check and
        // is looked up whole as a drawable name, so "icon" resolves as drawable "icon".
        return try {
            check(value.contains("@"))
            val substring = value.substring(1)
            try {
                substring.toInt()
            } catch (e: NumberFormatException) {
                val split = substring.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                check(split.size >= 2)
                resources.getIdentifier(split[1], split[0], packageName)
            }
        } catch (e: IllegalStateException) {
            resources.getIdentifier(value, "drawable", packageName)
        }
    }

    /**
     * Returns null when the name is not a drawable in this pack (id 0) or when loading throws.
     */
    fun loadDrawable(name: String?): Drawable? {
        var drawable: Drawable? = null
        return try {
            val drawableId = resources.getIdentifier(name, "drawable", packageName)
            if (drawableId != 0) {
                drawable = getDrawableById(drawableId)
            }
            drawable
        } catch (e: Exception) {
            ErrorReporter.report(e)
            null
        }
    }

    /**
     * Errors are reported and swallowed, so callers only ever see null on failure.
     */
    fun getDrawableById(id: Int): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable = resources.getDrawable(id, null)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return drawable
    }
}
