/*
 * Shows the user's collected goods as a paged, pull-to-refresh list; a tapped row opens that
 * goods' detail page, and its cancel action asks for confirmation before removing the item. mList
 * is the single source for the adapter, and getCollectionGoods fills it page by page.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.model.CollectionGoodsModel
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.adapter.AdpCollectionGoods
import kotlinx.android.synthetic.main.activity_collection_goods.*

class CollectionGoodsActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, CollectionGoodsActivity::class.java))
        }
    }

    val mModel = CollectionGoodsModel()
    // Next page to request. A refresh sets it to 1, and only the success lambda advances it, so
    // after page 1 loads it is 2.
    var mIndex = 1
    val mList = ArrayList<GoodsData>()
    // The adapter passes the row position. After confirmation, that row's goodsId is sent to the
    // model, and its callback drops the row locally and shows the returned text, without
    // reloading.
    val mAdapter = AdpCollectionGoods(this, R.layout.list_collection_goods_item) { adapter, i ->
        MyTitleDialog.onShow(this, null, "确认取消收藏", true, null,
                {
                    mModel.onCancelCollection(this, mList[i].goodsId) {
                        mList.removeAt(i)
                        adapter.setDataAndUpDate(mList)
                        MyTitleDialog.onShow(this, null, it)
                    }
                })
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_collection_goods

    override fun onInit() {
        showNoDataView(false)
        val mListView = act_collection_goods_refresh_layout.listView
        mListView.setSelector(R.color.transparent)
        mListView.adapter = mAdapter
        getCollectionGoods(true)
    }

    override fun onSetClick() {
        act_collection_goods_refresh_layout.listView
                .setOnItemClickListener { parent, _, position, _ ->
                    GoodsInfoActivity.onStart(this, (parent.getItemAtPosition(position) as GoodsData).goodsId)
                }
        act_collection_goods_refresh_layout.setRefreshOrLoadMore(
                { getCollectionGoods(true) },
                { getCollectionGoods(false) })
    }

    // A refresh starts again at page 1, and load more appends the next page. Old rows stay until
    // the new data arrives, because the clear happens only inside the success lambda.
    fun getCollectionGoods(isRefresh: Boolean) {
        if (isRefresh) mIndex = 1
        mModel.getCollectionGoodsList(this, mIndex, {
            if (isRefresh) mList.clear()
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList)
            mIndex ++
        }, {
            // Stops the layout's indicator and shows the empty view when no rows remain.
            act_collection_goods_refresh_layout.refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }
}
