/*
 * Shows a toast on the application context: short by default, long when isLong is true.
 */
package com.example.xutils.tools

import android.widget.Toast

import com.example.xutils.base.BaseApplication

object MyToast {
    fun showToast(content: String, isLong: Boolean = false) {
        Toast.makeText(
            BaseApplication.instance,
            content,
            if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).show()
    }
}
