package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import org.xmlpull.v1.XmlPullParser

object IconXml {
    /** Opens the XML resource [name] of the icon pack [packageName], or gives null when the pack has none. */
    fun createParser(context: Context, resources: Resources, packageName: String, name: String): XmlPullParser? {
        // getIdentifier gives 0 when the pack has no XML resource of that name, such as no
        // xml/appfilter.
        val id = resources.getIdentifier(name, "xml", packageName)
        return if (id != 0) resources.getXml(id) else null
    }
}
