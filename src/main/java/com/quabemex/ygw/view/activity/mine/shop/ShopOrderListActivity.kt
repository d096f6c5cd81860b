/*
 * Lists shop orders for one of four status tabs, with paging, pull-to-refresh and an in-row ship
 * action. The chosen type comes in through the intent, and onInit passes it to onChoiceType, which
 * highlights the tab and calls getOrderList(0). Tab taps and the refresh layout also lead into
 * getOrderList. All three share mMineOrderType, mIndex and mList, and replies are checked against
 * them before they touch the list. A successful ship call removes the shipped order from mList and
 * redraws the adapter.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.MineOrderData
import com.quabemex.ygw.dialog.DialogLogisticsCompany
import com.quabemex.ygw.model.MineOrderModel.MineOrderType
import com.quabemex.ygw.model.ShopOrderModel
import com.quabemex.ygw.view.activity.scan.ScanActivity
import com.quabemex.ygw.view.adapter.AdpShopOrder
import com.example.yiyuan.yiyuanjiuye.R as AppR

class ShopOrderListActivity : MyActivity() {


    companion object {

        /**
         * The extra key "mineOrderType" must match the one onInit reads back with
         * getSerializableExtra.
         */
        fun onStart(activity: Activity, mineOrderType: MineOrderType) {
            val intent = Intent(activity, ShopOrderListActivity::class.java)
            intent.putExtra("mineOrderType", mineOrderType)
            activity.startActivity(intent)
        }

    }

    private val mModel = ShopOrderModel()
    /**
     * Starts as NORMAL, so a starting type whose value equals NORMAL's makes onChoiceType return
     * early and nothing loads.
     */
    private var mMineOrderType = MineOrderType.NORMAL
    /**
     * Next page number to request. Each accepted reply advances it, so after page 1 arrives it is
     * 2, and load-more asks for page 2.
     */
    private var mIndex = 1
    /**
     * The adapter is always given this same list, so any change to it must be followed by
     * setDataAndUpDate.
     */
    private val mList = ArrayList<MineOrderData>()


    // Action 0 ships the order: pick a logistics company, scan the tracking number, then submit
    private val mAdapter = AdpShopOrder(this, AppR.layout.list_shop_order_list_item) { adapter, type, position ->
        when (type) {
            0 -> {
                val order = mList[position]
                DialogLogisticsCompany.onShow(this@ShopOrderListActivity) { logisticsName, logisticsCode ->
                    requestCameraPermissions {
                        ScanActivity.onStart(this@ShopOrderListActivity) { code ->
                            mModel.onFaHuo(this@ShopOrderListActivity, order.orderNo, code, logisticsName, logisticsCode) {
                                // The order is taken when the ship action is tapped, so a refresh
                                // finishing during the dialog or scan neither changes which order
                                // is shipped nor which row goes.
                                mList.remove(order)
                                adapter.setDataAndUpDate(mList)
                            }
                        }
                    }
                }
            }
        }
    }


    override fun onInit() {
        // Hidden until the first reply's completion callback decides from mList.isEmpty().
        showNoDataView(false)
        val refreshLayout = findViewById<BaseRefreshLayout>(R.id.act_shop_order_list_refresh_layout)
        val listView = refreshLayout.listView
        // A transparent selector means tapped rows show no highlight.
        listView.setSelector(AppR.color.transparent)
        listView.adapter = mAdapter

        onChoiceType(intent.getSerializableExtra("mineOrderType") as MineOrderType)


    }

    override fun onSetClick() {

        findViewById<TextView>(R.id.act_shop_order_list_tv_daifukuan).setOnClickListener {
            onChoiceType(MineOrderType.DAIFUKUAN)
        }

        findViewById<TextView>(R.id.act_shop_order_list_tv_daifahuo).setOnClickListener {
            onChoiceType(MineOrderType.DAIFAHUO)
        }

        findViewById<TextView>(R.id.act_shop_order_list_tv_daishouhuo).setOnClickListener {
            onChoiceType(MineOrderType.DAISHOUHUO)
        }

        findViewById<TextView>(R.id.act_shop_order_list_tv_daipingjia).setOnClickListener {
            onChoiceType(MineOrderType.YISHOUHUO)
        }


        // The first lambda handles pull-to-refresh (mode 1) and the second handles load-more (mode
        // 2).
        findViewById<BaseRefreshLayout>(R.id.act_shop_order_list_refresh_layout).setRefreshOrLoadMore({
            getOrderList(1)
        }, {
            getOrderList(2)
        })
    }


    fun onChoiceType(mineOrderType: MineOrderType) {
        // Tapping the tab that is already selected does nothing, because types are compared by
        // value.
        if (mineOrderType.value == mMineOrderType.value) return
        mMineOrderType = mineOrderType


        // First resets all four tabs to unselected, then the when block highlights the one that
        // matches. The fourth tab selects YISHOUHUO.
        findViewById<TextView>(R.id.act_shop_order_list_tv_daifukuan).setTextColor(ContextCompat.getColor(this, AppR.color.tv_content_color))
        findViewById<TextView>(R.id.act_shop_order_list_tv_daifukuan_line).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.act_shop_order_list_tv_daifahuo).setTextColor(ContextCompat.getColor(this, AppR.color.tv_content_color))
        findViewById<TextView>(R.id.act_shop_order_list_tv_daifahuo_line).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.act_shop_order_list_tv_daishouhuo).setTextColor(ContextCompat.getColor(this, AppR.color.tv_content_color))
        findViewById<TextView>(R.id.act_shop_order_list_tv_daishouhuo_line).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.act_shop_order_list_tv_daipingjia).setTextColor(ContextCompat.getColor(this, AppR.color.tv_content_color))
        findViewById<TextView>(R.id.act_shop_order_list_tv_daipingjia_line).visibility = View.INVISIBLE

        when (mMineOrderType) {
            MineOrderType.DAIFUKUAN -> {
                findViewById<TextView>(R.id.act_shop_order_list_tv_daifukuan).setTextColor(ContextCompat.getColor(this, AppR.color.main_color))
                findViewById<TextView>(R.id.act_shop_order_list_tv_daifukuan_line).visibility = View.VISIBLE
            }
            MineOrderType.DAIFAHUO -> {
                findViewById<TextView>(R.id.act_shop_order_list_tv_daifahuo).setTextColor(ContextCompat.getColor(this, AppR.color.main_color))
                findViewById<TextView>(R.id.act_shop_order_list_tv_daifahuo_line).visibility = View.VISIBLE
            }
            MineOrderType.DAISHOUHUO -> {
                findViewById<TextView>(R.id.act_shop_order_list_tv_daishouhuo).setTextColor(ContextCompat.getColor(this, AppR.color.main_color))
                findViewById<TextView>(R.id.act_shop_order_list_tv_daishouhuo_line).visibility = View.VISIBLE

            }
            MineOrderType.YISHOUHUO -> {
                findViewById<TextView>(R.id.act_shop_order_list_tv_daipingjia).setTextColor(ContextCompat.getColor(this, AppR.color.main_color))
                findViewById<TextView>(R.id.act_shop_order_list_tv_daipingjia_line).visibility = View.VISIBLE
            }
            else -> {
            }
        }

        getOrderList(0)

    }


    // mode: 0 = reload after a type change, 1 = pull to refresh, 2 = load more
    fun getOrderList(mode: Int) {
        when (mode) {
            // A tab change empties the screen at once, so old rows from the previous tab never
            // stay visible.
            0 -> {
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList)
            }
            1 -> {
                mIndex = 1
            }
        }
        // A reply for another tab, or for a page that is no longer the next one, is dropped.
        val type = mMineOrderType
        val page = mIndex
        mModel.getOrderList(this, mMineOrderType.value, mIndex, {
            if (type != mMineOrderType || page != mIndex) return@getOrderList
            if (mode == 1) mList.clear()
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList)
            mIndex++
        }, {
            // Runs for every reply, including dropped ones, and stops the refresh or load-more
            // spinner. The empty view is set from the list as it stands.
            findViewById<BaseRefreshLayout>(R.id.act_shop_order_list_refresh_layout).refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }


    /**
     * MyActivity inflates this layout, which must contain every view id looked up above.
     */
    override fun onGetContentViewLayoutId(): Int {
        return AppR.layout.activity_shop_order_list
    }
}
