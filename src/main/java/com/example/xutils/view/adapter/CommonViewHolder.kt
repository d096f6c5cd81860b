/*
 * Keeps a row's inflated view and its child views so an adapter can reuse them. At inflation the
 * holder stores itself as the root view's tag, and initView reads that tag back when a recycled
 * view is passed in. getView looks up each id once with findViewById and then serves it from the
 * map.
 */
package com.example.xutils.view.adapter

import android.content.Context
import android.view.View

/**
 * @desc:
 * 1：Holder辅助类
 */
class CommonViewHolder(context: Context, layoutId: Int) {

    var convertView: View
        private set
    private var map = HashMap<Int, View>()

    companion object {
        fun initView(context: Context, convertView: View?, layoutId: Int): CommonViewHolder {
            val result: CommonViewHolder
            if (convertView == null) {
                result = CommonViewHolder(context, layoutId)
            } else {
                result = convertView.tag as CommonViewHolder
            }
            return result
        }
    }

    init {
        convertView = View.inflate(context, layoutId, null)
        convertView.tag = this
    }

    fun <T : View> getView(id: Int): T {
        var result: View? = map[id]
        if (result == null) {
            result = convertView.findViewById<View>(id)
            map[id] = result
        }
        return result as T
    }
}
