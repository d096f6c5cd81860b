/*
 * Kotlin extensions for formatting numbers as text and for rendering a view into a bitmap.
 */
package com.example.xutils.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat

/**********************************************************************************************
 * double 类型保留小数点后面指定的位数，方式小数点可更改 str
 **********************************************************************************************/
fun Double.KeepDecimalPlaces(digit : Int = 2, str : String = "#", round : Boolean = true) : String
{
    // The pattern is "#0." plus digit copies of str. With digit 2 and "#" it becomes "#0.##", so
    // 3.456 gives "3.46" and 3.0 gives "3". With str "0" it becomes "#0.00", giving "3.00".
    // Default rounding is HALF_EVEN, and the default locale picks the separator.
    var kPattern = "#0."
    for (i in 0 until digit)
    {
        kPattern += str
    }

    val df = DecimalFormat(kPattern)
    if (!round)
    {
        // With round false it floors toward negative infinity, so 3.456 becomes "3.45" and
        // -3.451 becomes "-3.46".
        df.roundingMode = RoundingMode.FLOOR
    }

    return df.format(this)
}

/**********************************************************************************************
 * 逢十补零
 **********************************************************************************************/
fun Int.toTwo() : String
{
    // 7 becomes "07" and 12 stays "12".
    return if (this < 10)
    {
        "0$this"
    } else
    {
        "$this"
    }
}

/**********************************************************************************************
 * view为ll生成bitmap
 **********************************************************************************************/
fun View.layoutToBitmap() : Bitmap
{
    // Uses the view's current size, so the view must already be laid out. A width or height of 0
    // makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    this.draw(canvas)

    return bitmap
}
