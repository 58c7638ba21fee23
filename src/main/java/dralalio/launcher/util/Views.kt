package dralalio.launcher.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes

/** Adds children made by [factory] or removes the last ones until [parent] has exactly [count]. */
fun ensureChildCount(parent: ViewGroup, count: Int, factory: () -> View) {
    while (parent.childCount < count) {
        parent.addView(factory())
    }
    if (parent.childCount > count) {
        parent.removeViews(count, parent.childCount - count)
    }
}

/** The color the context's theme gives [attr]. */
fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
    val array = context.obtainStyledAttributes(intArrayOf(attr))
    try {
        return array.getColor(0, 0)
    } finally {
        array.recycle()
    }
}

fun getDimen(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)
