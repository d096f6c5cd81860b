/*
 * Shows a fixed advertising layout with no setup or click handling; its onCreate only defers to
 * the base class.
 */
package com.quabemex.ygw.view.activity.welcome

import android.os.Bundle
import com.example.xutils.base.BaseActivity
import com.example.yiyuan.yiyuanjiuye.R

class AdvertisingActivity : BaseActivity() {

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_advertising

    override fun onInit() {}

    override fun onSetClick() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
