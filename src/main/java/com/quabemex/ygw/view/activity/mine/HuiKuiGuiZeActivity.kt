/*
 * A static screen that only inflates activity_hui_kui_gui_ze, sets up nothing, handles no clicks,
 * and opens through the companion onStart.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent

import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity

class HuiKuiGuiZeActivity : MyActivity() {
    override fun onInit() {}

    override fun onSetClick() {}

    override fun onGetContentViewLayoutId() = R.layout.activity_hui_kui_gui_ze

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, HuiKuiGuiZeActivity::class.java))
        }
    }
}
