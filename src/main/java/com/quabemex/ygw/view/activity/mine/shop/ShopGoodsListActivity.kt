/*
 * Shows one shop's goods in a pull-to-refresh list with two tabs, chosen by mShowInShelve (1 or
 * 0), and lets the merchant act on each row. The ShopData passed in by onStart is read in onInit
 * before the first load, and every fetch uses its martId. getListData keeps the page counter
 * mIndex and the shared mList in step. Mode 0 empties both before loading, mode 1 restarts paging
 * and replaces the list when the reply arrives, and mode 2 appends the next page. Row actions from
 * the adapter callback change mList and push it back to the adapter along with the current tab
 * value.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.model.ShopGoodsModel
import com.quabemex.ygw.view.adapter.AdpShopGoods
import com.quabemex.ygw.view.layout.MyNavigation

class ShopGoodsListActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity, shopData: ShopData) {
            activity.startActivity(Intent(activity, ShopGoodsListActivity::class.java).apply {
                putExtra("shopData", shopData)
            })
        }
    }

    private val mModel = ShopGoodsModel()
    /**
     * Next page number to request; modes 0 and 1 reset it to 1, and it goes up by one after each
     * page is received.
     */
    private var mIndex = 1
    /**
     * Tab value sent to the model and the adapter: 1 after tapping the first tab TextView, 0 after
     * tapping the second.
     */
    private var mShowInShelve = 1
    private lateinit var mShopData: ShopData

    private val mList = ArrayList<GoodsData>()
    private val mAdapter = AdpShopGoods(
        this,
        R.layout.list_shop_goods_item
    ) { pAdapter, pType, pPosition ->
        when (pType) {
            0 -> {
                mModel.onShopGoodsDown(this, mList[pPosition].goodsId, {
                    mList.removeAt(pPosition)
                    pAdapter.setDataAndUpDate(mList, mShowInShelve)
                    MyTitleDialog.onShow(this, null, it)
                })
            }
            1 -> mModel.onShopGoodsDown(this, mList[pPosition].goodsId, {
                mList.removeAt(pPosition)
                pAdapter.setDataAndUpDate(mList, mShowInShelve)
                MyTitleDialog.onShow(this, null, it)
            })
            2 -> ShopGoodsAddOrUpdateActivity.onStart(this, mShopData, mList[pPosition])
            // Deleting asks for confirmation first; the delete request is sent only from the
            // dialog's confirm callback.
            3 -> MyTitleDialog.onShow(this, null, "确定删除该商品", true, null, {
                mModel.onShopGoodsDelete(this, mList[pPosition].goodsId) {
                    mList.removeAt(pPosition)
                    pAdapter.setDataAndUpDate(mList, mShowInShelve)
                }
            })
        }
    }

    override fun onInit() {
        showNoDataView(false)
        // Must run before getListData, since mShopData is lateinit and the fetch reads its martId.
        mShopData = intent.getSerializableExtra("shopData") as ShopData

        findViewById<BaseRefreshLayout>(R.id.act_shop_goods_list_refresh_layout).listView.apply {
            setSelector(R.color.transparent)
            adapter = mAdapter
        }

        getListData(0)
    }

    override fun onSetClick() {
        findViewById<MyNavigation>(R.id.act_layout_my_navigation)
            .setMenuClick("上传商品") {
                ShopGoodsAddOrUpdateActivity.onStart(this, mShopData, null)
            }

        // 上架商品
        findViewById<TextView>(R.id.act_shop_goods_list_tv_chushouzhong).setOnClickListener {
            findViewById<TextView>(R.id.act_shop_goods_list_tv_chushouzhong)
                .setTextColor(ContextCompat.getColor(this, R.color.main_color))
            findViewById<TextView>(R.id.act_shop_goods_list_tv_cangkuzhong)
                .setTextColor(ContextCompat.getColor(this, R.color.tv_title_color))
            mShowInShelve = 1
            getListData(0)
        }

        // 下架商品
        findViewById<TextView>(R.id.act_shop_goods_list_tv_cangkuzhong).setOnClickListener {
            findViewById<TextView>(R.id.act_shop_goods_list_tv_chushouzhong)
                .setTextColor(ContextCompat.getColor(this, R.color.tv_title_color))
            findViewById<TextView>(R.id.act_shop_goods_list_tv_cangkuzhong)
                .setTextColor(ContextCompat.getColor(this, R.color.main_color))
            mShowInShelve = 0
            getListData(0)
        }

        // 上下拉刷新
        findViewById<BaseRefreshLayout>(R.id.act_shop_goods_list_refresh_layout).setRefreshOrLoadMore({
            // Pull-down reloads from page 1 with mode 1; pull-up loads the next page with mode 2.
            getListData(1)
        }, {
            getListData(2)
        })
    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_shop_goods_list

    fun getListData(refresh: Int) {
        when (refresh) {
            0 -> {// 初始
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList, mShowInShelve)
            }
            1 -> mIndex = 1 // 刷新
        }

        // Example: after a mode 0 call receives page 1, mIndex becomes 2, so a following pull-up
        // (mode 2) requests page 2 and appends it.
        mModel.getShopGoodsList(this, mIndex, mShopData.martId, mShowInShelve, {
            // Mode 1 clears the list here rather than before the request, so the old rows stay
            // visible until the new page arrives.
            if (refresh == 1) {
                mList.clear()
            }
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList, mShowInShelve)
            mIndex++
        }, {
            // This callback stops the refresh or load-more animation and shows the empty view when
            // mList has no items.
            findViewById<BaseRefreshLayout>(R.id.act_shop_goods_list_refresh_layout).refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }
}
