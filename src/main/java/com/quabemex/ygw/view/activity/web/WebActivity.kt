/*
 * Shows a page in a web view under a titled navigation bar. A caller starts it through onStart,
 * which packs the title and URI as "title" and "uri" extras. onInit then reads both back.
 */
package com.quabemex.ygw.view.activity.web

import android.app.Activity
import android.content.Intent
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : MyActivity() {


    companion object {
        fun onStart(activity: Activity, title: String, uri: String) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("uri", uri)
            activity.startActivity(intent)
        }
    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_web

    override fun onSetClick() {}

    override fun onInit() {
        act_layout_my_navigation.setTitle(intent.getStringExtra("title") ?: "")
        // A missing extra becomes an empty string, so neither call receives null.
        act_web_webview.loadUrl(intent.getStringExtra("uri") ?: "")
    }
}
