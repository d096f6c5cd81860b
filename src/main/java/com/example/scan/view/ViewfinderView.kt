/*
 * Paints a scan frame over the camera preview. Each onDraw sizes a centred square from the view's
 * current size, dims the four bands around it and outlines it in green.
 */
package com.example.scan.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Drawn over the camera preview: a square scan frame in the middle, the rest dimmed.
 */
class ViewfinderView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Three density-independent pixels, for example 9 px at density 3.0.
     */
    private val border = 3 * resources.displayMetrics.density

    /**
     * This only requests a redraw. The frame is recomputed in onDraw, so it follows any change in
     * the view's size.
     */
    fun drawViewfinder() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The side is five eighths of the shorter edge. A 1080x1920 view gives side 675, left
        // 202.5 and top 622.5.
        val side = minOf(w, h) * 5 / 8
        val left = (w - side) / 2
        val top = (h - side) / 2
        val right = left + side
        val bottom = top + side
        paint.style = Paint.Style.FILL
        paint.color = MASK_COLOR
        // The four bands cover everything outside the square without overlapping. The top and
        // bottom bands span the full width; the side bands span only the square's height.
        canvas.drawRect(0f, 0f, w, top, paint)
        canvas.drawRect(0f, top, left, bottom, paint)
        canvas.drawRect(right, top, w, bottom, paint)
        canvas.drawRect(0f, bottom, w, h, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = border
        paint.color = Color.GREEN
        canvas.drawRect(left, top, right, bottom, paint)
    }

    companion object {
        /**
         * ARGB with alpha 0x60 over black, so the preview shows through dimmed.
         */
        private const val MASK_COLOR = 0x60000000
    }
}
