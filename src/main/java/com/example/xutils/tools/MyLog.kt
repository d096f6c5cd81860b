/*
 * Wraps Android Log at the info, debug and error levels, writing only while
 * BaseApplication.instance.mShowLog is true. Each tag is the given type followed by "===>", so
 * single-argument calls use "===>" alone.
 */
package com.example.xutils.tools

import android.util.Log
import com.example.xutils.base.BaseApplication

object MyLog
{
    const val TAG = "===>"

    fun i(content : String)
    {
        i("",content)
    }

    fun i(type : String, content : String)
    {
        if (BaseApplication.instance.mShowLog)
            Log.i("$type$TAG", content)
    }

    fun d(content : String)
    {
        d("",content)
    }

    fun d(type : String?, content : String?)
    {
        if (BaseApplication.instance.mShowLog)
            Log.d("$type$TAG", content)
    }

    fun e(content : String)
    {
        e("",content)
    }

    fun e(type : String?, content : String?)
    {
        if (BaseApplication.instance.mShowLog)
            Log.e("$type$TAG", content)
    }
}
