package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/** An icon composed from an icon pack's layers. */
class BitmapIconDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap)
