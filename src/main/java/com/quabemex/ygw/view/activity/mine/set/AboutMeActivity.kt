/*
 * Shows a fixed version label and opens the privacy agreement page in the in-app web screen when
 * its button is tapped.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.view.activity.web.WebActivity

class AboutMeActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, AboutMeActivity::class.java))
        }
    }

    /**初始化*/
    override fun onInit() {
        // The version text is a literal here, not read from the package info, so it has to be
        // edited by hand for each release.
        findViewById<TextView>(R.id.act_about_me_tv_version).text = "版本号 v1.0.0.15"
    }

    /**设置点击*/
    override fun onSetClick() {
        findViewById<MaterialButton>(R.id.act_about_me_tv_xieyi).setOnClickListener {
            WebActivity.onStart(this, "隐私协议", "https://www.app-site.example/policy.html")
        }
    }

    /**获得内容视图布局*/
    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_about_me
    }

}
