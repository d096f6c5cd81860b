/*
 * Stores and reads simple values in one private SharedPreferences file, named from the package
 * name plus ".shared" and opened from BaseApplication.instance the first time the object is used.
 * Each write is queued asynchronously with apply(). Reads return the given default when a key is
 * absent.
 */
package com.example.xutils.tools

import android.content.Context
import android.content.SharedPreferences

import com.example.xutils.base.BaseApplication

object MyShared {
    private val mShared = BaseApplication.instance.getSharedPreferences(BaseApplication.instance.packageName + ".shared",Context.MODE_PRIVATE)

    /**
     * 清除指定变量
     */
    fun clearForName(name: String) {
        mShared.edit().remove(name).apply()
    }

    fun putString(key: String, value: String) {
        mShared.edit().putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        mShared.edit().putInt(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        mShared.edit().putBoolean(key, value).apply()
    }

    /**
     * A stored null comes back as an empty string, so callers never receive null.
     */
    fun getString(key: String, defaultValue: String = ""): String = mShared.getString(key, defaultValue) ?: ""

    fun getInt(key: String, defaultValue: Int = 0) = mShared.getInt(key, defaultValue)
}
