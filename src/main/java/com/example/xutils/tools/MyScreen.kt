/*
 * Caches the display density and pixel width and height from BaseApplication.instance's resources
 * on first read. A value of 0 or less means not yet read, so each is looked up once and then kept.
 */
package com.example.xutils.tools

import com.example.xutils.base.BaseApplication

object MyScreen
{
    private var mDensity : Float = 0f
    private var mWidthPixels : Int = 0
    private var mHeightPixels : Int = 0

    /**
     * 获取设备密度
     */
    val density : Float
            get()
            {
                if (mDensity <= 0)
                {
                    val resources  = BaseApplication.instance.resources
                    mDensity = resources.displayMetrics.density
                }

                return mDensity
            }

    fun dip2px(dipValue : Float) : Int
    {
        // Adding 0.5 before truncating rounds to nearest: at density 2.75, 10 dip gives 27.5 + 0.5
        // = 28 px.
        return (dipValue * density + 0.5f).toInt()
    }

    /**
     * 获取设备宽度（px）
     */
    val screenWidth : Int
        get()
        {
            if (mWidthPixels <= 0)
            {
                val resources  = BaseApplication.instance.resources
                mWidthPixels = resources.displayMetrics.widthPixels
            }

            return mWidthPixels
        }

    /**
     * 获取设备高度（px）
     */
    val screenHeight : Int
        get()
        {
            if (mHeightPixels <= 0)
            {
                val resources  = BaseApplication.instance.resources
                mHeightPixels = resources.displayMetrics.heightPixels
            }

            return mHeightPixels
        }
}
