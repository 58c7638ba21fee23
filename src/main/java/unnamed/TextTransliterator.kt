/*
 * Puts an ICU transliterator behind a one-method interface. getInstance uses android.icu
 * Transliterator directly when DeviceModel reports support. Otherwise it looks up the class and
 * its getInstance and transliterate methods by reflection and wraps the resulting instance. Any
 * failure during creation is reported and yields null, so callers must handle a missing
 * transliterator.
 */
package unnamed

import android.icu.text.Transliterator
import dralalio.launcher.util.DeviceModel
import dralalio.launcher.util.report
import java.lang.reflect.Method

interface TextTransliterator {
    fun transliterate(inputText: String): String?

    companion object {
        private class ReflectiveTransliterator(
                private val transliterator: Any,
                private val transliterateMethod: Method) : TextTransliterator {
            /**
             * Errors from the reflective call are reported rather than thrown, so a failed
             * transliteration returns null.
             */
            override fun transliterate(inputText: String): String? {
                var transliterated: String? = null
                try {
                    transliterated = transliterateMethod.invoke(transliterator, inputText) as String?
                } catch (thr: Throwable) {
                    thr.report()
                }

                return transliterated
            }
        }

        private class IcuTransliterator constructor(private val transliterator: Transliterator) : TextTransliterator {
            /**
             * Unlike the reflective variant, exceptions from the transliterator propagate to the
             * caller.
             */
            override fun transliterate(inputText: String): String? {
                return transliterator.transliterate(inputText)
            }
        }

        fun getInstance(id: String): TextTransliterator?
        {
            try
            {
                return if (DeviceModel.supportsIcuTransliterator) {
                    IcuTransliterator(Transliterator.getInstance(id))
                } else {
                    // Older platforms: reach the ICU transliterator through reflection
                    val transliteratorClass = Class.forName("android.icu.text.Transliterator")

                    // getMethod throws when a method is absent, and the catch below turns that
                    // into a reported null.
                    val getInstanceMethod = transliteratorClass.getMethod("getInstance", String::class.java)
                    val transliterateMethod = transliteratorClass.getMethod("transliterate", String::class.java)

                    if (getInstanceMethod == null || transliterateMethod == null)
                        return null

                    // getInstance is static, so it is invoked with a null receiver; a null result
                    // means no transliterator.
                    val transliterator = getInstanceMethod.invoke(null, id) ?: return null

                    ReflectiveTransliterator(transliterator, transliterateMethod)
                }
            }
            catch (e: Throwable)
            {
                e.report()
                return null
            }

        }
    }
}
