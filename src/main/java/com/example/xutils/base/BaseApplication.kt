/*
 * Keeps a process-wide reference to the application, set in onCreate, and starts xUtils there; two
 * flags can change only through their setters.
 */
package com.example.xutils.base

import android.app.Application
import org.xutils.x

open class BaseApplication : Application() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws, since it is lateinit.
         */
        lateinit var instance: BaseApplication
    }

    var mShowLog = true    //是否显示日志
        private set
    var mStatusIsBlack = true  //状态栏字体颜色
        private set
    override fun onCreate() {
        super.onCreate()

        instance = this
        x.Ext.init(this)
    }

    fun setShowLog(pShowLog: Boolean) {
        mShowLog = pShowLog
    }

    fun setStatusColor(pStatusIsBlack: Boolean) {
        mStatusIsBlack = pStatusIsBlack
    }
}
