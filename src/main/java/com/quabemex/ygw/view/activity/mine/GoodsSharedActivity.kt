/*
 * Hosts a pull-to-refresh list for shared goods material, binding an AdpGoodsShared built on the
 * list_goods_shared_item row layout to the refresh layout's ListView during onInit.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent

import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.model.GoodsSharedModel
import com.quabemex.ygw.view.adapter.AdpGoodsShared
import kotlinx.android.synthetic.main.activity_goods_shared.*

/**
 * 商品资料分享
 *
 */
class GoodsSharedActivity : MyActivity() {

    private val mModel = GoodsSharedModel()

    private val mAdapter = AdpGoodsShared(this, R.layout.list_goods_shared_item)

    override fun onInit() {
        val listView = act_goods_shared_refresh_layout.listView
        // A transparent selector removes the default highlight on pressed rows.
        listView.setSelector(R.color.transparent)
        listView.adapter = mAdapter
    }

    override fun onSetClick() {
        // The first lambda handles pull-to-refresh and the second handles load-more.
        act_goods_shared_refresh_layout.setRefreshOrLoadMore({
        }, {
        })
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_goods_shared

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, GoodsSharedActivity::class.java))
        }
    }
}
