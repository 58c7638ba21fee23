/*
 * Layers an icon pack's back image, a scaled and masked app icon, and a front image into one
 * square bitmap. Sizes, offsets and the three pack images are computed once at construction from
 * the pack and the AppContext size, so one instance serves many compose calls.
 */
package dralalio.launcher.icon

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppContext

class IconComposer(
    private val pack: IconPack,
    private val appContext: AppContext
) {
    // Composed icons are square: both sides use the same icon size.
    private val width = (appContext.getSize().width).toFloat()
    private val height = (appContext.getSize().width).toFloat()
    private val scale = pack.scale
    private val scaledWidth = width * scale
    private val scaledHeight = height * scale

    /**
     * Centres the scaled icon. With width 192 and scale 0.8, scaledWidth is 153.6 and the offset
     * 19.2, which gives bounds from 19 to 172.
     */
    private val offsetX = (width - scaledWidth) / 2
    private val offsetY = (height - scaledHeight) / 2

    private val resources: Resources = pack.getResources()

    private val back: Drawable? = loadNamedDrawable(pack.backName).also {
        it?.setBounds(0, 0, width.toInt(), height.toInt())
    }
    private val front: Drawable? = loadNamedDrawable(pack.frontName).also {
        it?.setBounds(0, 0, width.toInt(), height.toInt())
    }
    private val mask: Bitmap? = pack.maskName?.let {
        BitmapFactory.decodeResource(resources, findDrawableId(it))
    }

    /**
     * With no back, mask or front, compose hands back the input drawable untouched.
     */
    private val empty: Boolean = back == null && mask == null && front == null

    fun compose(icon: Drawable): Drawable {
        if (empty) return icon
        val bitmap = try {
            Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            // Running out of memory for the result bitmap also returns the original icon.
            return icon
        }
        val canvas = Canvas(bitmap)

        back?.draw(canvas)

        icon.setBounds(
            offsetX.toInt(),
            offsetY.toInt(),
            (offsetX + scaledWidth).toInt(),
            (offsetY + scaledHeight).toInt()
        )

        // Drawing order sets the layering: the back goes first, the masked icon over it, and the
        // front last on top.
        val iconMasked = renderIcon(icon, width.toInt(), height.toInt())
        iconMasked.setBounds(0, 0, width.toInt(), height.toInt())
        iconMasked.draw(canvas)

        front?.draw(canvas)

        return BitmapIconDrawable(bitmap)
    }

    private fun renderIcon(icon: Drawable, width: Int, height: Int): Drawable {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas().apply { setBitmap(bitmap) }

        icon.setBounds(
            offsetX.toInt(),
            offsetY.toInt(),
            (offsetX + scaledWidth).toInt(),
            (offsetY + scaledHeight).toInt()
        )
        icon.draw(canvas)

        // DST_OUT keeps icon pixels only where the mask is transparent, so opaque mask areas cut
        // the icon away. The mask is first stretched to the full width and height.
        if (mask != null) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            }
            val maskScaled = Bitmap.createScaledBitmap(mask, width, height, false)
            canvas.drawBitmap(maskScaled, 0f, 0f, paint)
        }

        return BitmapDrawable(appContext.getResources().getResources(), bitmap)
    }

    private fun loadNamedDrawable(name: String?): Drawable? {
        return try {
            // A missing resource gives null, so that layer is simply not drawn.
            if (name != null) resources.getDrawable(findDrawableId(name), null) else null
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    private fun findDrawableId(name: String): Int =
        resources.getIdentifier(name, "drawable", pack.getPackageName())
}
