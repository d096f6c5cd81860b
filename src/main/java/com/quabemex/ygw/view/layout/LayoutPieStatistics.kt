/*
 * Draws a two-part ring chart on a SurfaceView comparing two counts, with a percentage label
 * beside each part. onInitView locks the surface canvas, draws both arcs and labels, and posts it.
 * It also keeps the counts, so surfaceCreated repaints them when the surface is recreated and
 * otherwise only clears it to white. onDrawText places a label around the ring centre at the angle
 * it is given.
 */
package com.quabemex.ygw.view.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.core.content.ContextCompat
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class LayoutPieStatistics(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
    /**
     * Holds the canvas locked by the current draw; onDrawText draws into it, so it is only
     * meaningful between lockCanvas and unlockCanvasAndPost.
     */
    var mCanvas: Canvas? = null
    private val mMargin: Float
    private var mSurfaceHolder: SurfaceHolder
    private val mWidth: Int
    /** The counts last drawn, drawn again on a new surface. */
    private var mNums: Pair<Int, Int>? = null

    init {
        // The chart side is half the screen width less 20dp, and a quarter of it is the margin, so
        // mWidth 400 gives an arc square from 100 to 300 and a radius of 100.
        mWidth = (MyScreen.screenWidth - MyScreen.dip2px(20.0f)) / 2
        mMargin = mWidth / 4.0f
        mSurfaceHolder = holder
        mSurfaceHolder.addCallback(this)
        isFocusable = true
        keepScreenOn = true
        isFocusableInTouchMode = true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        mNums?.let { onInitView(it.first, it.second); return }
        var canvas: Canvas?
        try {
            try {
                mCanvas = mSurfaceHolder.lockCanvas()
                // Until counts are drawn, the surface is cleared to white before
                // posting.
                mCanvas!!.drawColor(Color.WHITE)
                canvas = mCanvas
                if (canvas == null) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                canvas = mCanvas ?: return
            }
            canvas?.let { mSurfaceHolder.unlockCanvasAndPost(it) }
        } catch (th: Throwable) {
            mCanvas?.let { mSurfaceHolder.unlockCanvasAndPost(it) }
            throw th
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    fun onInitView(num1: Int, num2: Int) {
        mNums = num1 to num2
        var canvas: Canvas?
        try {
            try {
                mCanvas = mSurfaceHolder.lockCanvas()
                mCanvas!!.drawColor(Color.WHITE)
                val paint = Paint()
                paint.strokeWidth = 30.0f
                paint.color = ContextCompat.getColor(context, R.color.main_color)
                paint.style = Paint.Style.STROKE
                paint.isAntiAlias = true
                // Angles start at -90, which is 12 o'clock, and run clockwise; num1 = 1 and num2 =
                // 3 give a first arc of 90 - 1 = 89 degrees and a second arc from 0 of 359 - 90 =
                // 269, leaving a 1-degree gap after each part.
                mCanvas!!.drawArc(mMargin, mMargin, mWidth - mMargin, mWidth - mMargin, -90f, (num1 * 360.0f / (num2 + num1)) - 1, false, paint)
                paint.color = ContextCompat.getColor(context, R.color.golden)
                mCanvas!!.drawArc(mMargin, mMargin, mWidth - mMargin, mWidth - mMargin, (num1 * 360.0f / (num2 + num1)) - 90, 359 - (num1 * 360.0f / (num2 + num1)), false, paint)
                paint.style = Paint.Style.FILL
                paint.strokeWidth = 1.0f
                paint.color = Color.BLACK
                paint.textSize = 26.0f
                // Integer division truncates the first percentage and the second is 100 minus it,
                // so 1 and 2 give 33% and 67%. If both counts are zero this throws
                // ArithmeticException, caught below, and the partly drawn canvas is still posted.
                // Each label sits at the middle of its arc: 1 and 3 give angles 45 and 90 + 135 =
                // 225.
                onDrawText("${((num1 * 100) / (num1 + num2))}%", ((360.0f * num1) / (num1 + num2)).toInt() / 2, paint)
                onDrawText("${(100 - ((num1 * 100) / (num1 + num2)))}%", ((360.0f * num1) / (num1 + num2)).toInt() + ((360 - ((360.0f * num1) / (num1 + num2)).toInt()) / 2), paint)
                canvas = mCanvas ?: return
            } catch (e: Exception) {
                e.printStackTrace()
                canvas = mCanvas ?: return
            }
            mSurfaceHolder.unlockCanvasAndPost(canvas)
        } catch (th: Throwable) {
            mCanvas?.let { mSurfaceHolder.unlockCanvasAndPost(it) }
            throw th
        }
    }

    private fun onDrawText(txt: String, angle: Int, paint: Paint) {
        if (mCanvas != null) {
            val radius = (mWidth / 2) - mMargin
            // The angle is clockwise from 12 o'clock, and multiplying by 6.283185307179586 / 360
            // turns degrees into radians. Each quadrant measures from its own start and uses abs
            // to choose the offset signs, plus fixed 30 or 60 pixel nudges. With radius 100, angle
            // 45 puts the text 70.7 right of centre and 70.7 + 30 above it; angles outside 0 to
            // 360 draw nothing.
            if (angle >= 0 && angle < 91) {
                val radian = angle * 6.283185307179586 / 360
                val offsetx = sin(radian).toFloat() * radius
                val offsety = radius * cos(radian).toFloat() + 30
                mCanvas?.drawText(txt, (mWidth / 2.0f) + abs(offsetx), (mWidth / 2) - abs(offsety), paint)
            } else if (91 <= angle && angle < 181) {
                val radian = (angle - 90) * 6.283185307179586 / 360
                val offsetx = cos(radian).toFloat() * radius
                val offsety = radius * sin(radian).toFloat() + 60
                mCanvas?.drawText(txt, (mWidth / 2.0f) + abs(offsetx), (mWidth / 2) + abs(offsety), paint)
            } else if (181 <= angle && angle < 271) {
                val radian = (angle - 180) * 6.283185307179586 / 360
                val offsetx = sin(radian).toFloat() * radius
                val offsety = radius * cos(radian).toFloat() + 60
                mCanvas?.drawText(txt, (mWidth / 2.0f) - abs(offsetx), (mWidth / 2) + abs(offsety), paint)
            } else if (271 <= angle && angle < 361) {
                val radian = (angle - 270) * 6.283185307179586 / 360
                val offsetx = cos(radian).toFloat() * radius - 60
                val offsety = radius * sin(radian).toFloat()
                mCanvas?.drawText(txt, (mWidth / 2.0f) - abs(offsetx), (mWidth / 2) - abs(offsety), paint)
            }
        }
    }
}
