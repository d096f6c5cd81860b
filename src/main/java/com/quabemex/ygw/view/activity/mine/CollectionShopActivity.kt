/*
 * Shows the user's collected shops as a paged, pull-to-refresh list that works the same way as the
 * goods list. Tapping a row passes the whole ShopData to ShopShowActivity. A confirmed cancel
 * removes the shop by its martId, and getCollectionShop keeps mList, mIndex and the adapter in
 * step.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.model.CollectionShopModel
import com.quabemex.ygw.view.activity.goods.ShopShowActivity
import com.quabemex.ygw.view.adapter.AdpCollectionShop
import kotlinx.android.synthetic.main.activity_collection_shop.*

class CollectionShopActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, CollectionShopActivity::class.java))
        }
    }

    val mModel = CollectionShopModel()
    // Page counter. It is reset to 1 on refresh and advanced only after a page arrives, so a
    // failed load-more asks for the same page again.
    var mIndex = 1
    val mList = ArrayList<ShopData>()
    // After the dialog is confirmed, the shop's martId goes to the model. Its callback removes
    // position i from mList, refreshes the adapter with the same list and shows the message it
    // returns.
    val mAdapter = AdpCollectionShop(this, R.layout.list_collection_shop_item) { adapter, i ->
        MyTitleDialog.onShow(this, null, "确认取消收藏", true, null,
                {
                    mModel.onCancelCollection(this, mList[i].martId) {
                        mList.removeAt(i)
                        adapter.setDataAndUpDate(mList)
                        MyTitleDialog.onShow(this, null, it)
                    }
                })
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_collection_shop

    override fun onInit() {
        showNoDataView(false)
        val mListView = act_collection_shop_refresh_layout.listView
        mListView.setSelector(R.color.transparent)
        mListView.adapter = mAdapter
        getCollectionShop(true)
    }

    override fun onSetClick() {
        act_collection_shop_refresh_layout.listView
                .setOnItemClickListener { parent, _, position, _ ->
                    ShopShowActivity.onStart(this, parent.getItemAtPosition(position) as ShopData)
                }
        act_collection_shop_refresh_layout.setRefreshOrLoadMore(
                { getCollectionShop(true) },
                { getCollectionShop(false) })
    }

    // For example, after a refresh mIndex is 2, and two load-mores request pages 2 and then 3.
    fun getCollectionShop(isRefresh: Boolean) {
        if (isRefresh) mIndex = 1
        mModel.getCollectionShopList(this, mIndex, {
            if (isRefresh) mList.clear()
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList)
            mIndex ++
        }, {
            act_collection_shop_refresh_layout.refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }
}
