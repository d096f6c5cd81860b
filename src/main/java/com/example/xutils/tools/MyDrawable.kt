/*
 * Sets one compound drawable on a TextView, sized and optionally tinted, or clears all four when
 * the id is null.
 */
package com.example.xutils.tools

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.TextView
import androidx.core.content.ContextCompat

object MyDrawable
{
    fun <T : TextView> setDrawable(
        context: Context,
        view: T,
        drawableId: Int?,
        location: Int,
        width : Int = 0,
        color : String = "")
    {
        if (null == drawableId)
        {
            view.setCompoundDrawables(null, null, null, null)
            return
        }

        val drawable = ContextCompat.getDrawable(context, drawableId)!!

        // setCompoundDrawables needs bounds already set. A width of 0 uses the drawable's minimum
        // size, and any other width makes a width-by-width square.
        if (width == 0)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        else
            drawable.setBounds(0, 0, width, width)

        if (color.isNotBlank())
            // Color must be a format Color.parseColor accepts, such as "#FF0000", or it throws.
            // mutate gives this drawable its own state, so the tint reaches no other view.
            drawable.mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)

        // Positions follow setCompoundDrawables' argument order: 0 left, 1 top, 2 right, 3 bottom.
        // Any other value leaves the view's drawables unchanged.
        when(location)
        {
            0 -> {
                view.setCompoundDrawables(drawable, null, null, null)
            }
            1 -> {
                view.setCompoundDrawables(null, drawable, null, null)
            }
            2 -> {
                view.setCompoundDrawables(null, null, drawable, null)
            }
            3 -> {
                view.setCompoundDrawables(null, null, null, drawable)
            }
        }
    }
}
