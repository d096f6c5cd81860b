/*
 * Shows a paged list of shops for the classification id passed in the intent, with pull-to-refresh
 * and load-more. mIndex holds the next page to request and mList collects the rows. A refresh
 * resets mIndex to 1 and clears the list once data arrives, while load-more appends. Both paths go
 * through getShopShowList, which hands the whole list to the adapter each time. Tapping a row
 * opens that shop's detail screen.
 */
package com.quabemex.ygw.view.activity.shop.show

import android.app.Activity
import android.content.Intent
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.model.ShopShowListModel
import com.quabemex.ygw.view.activity.goods.ShopShowActivity
import com.quabemex.ygw.view.adapter.AdpNearby
import com.quabemex.ygw.view.layout.MyNavigation

class ShopShowListActivity : MyActivity() {
    companion object {
        fun onStart(activity: Activity, title: String, id: Int) {
            val intent = Intent(activity, ShopShowListActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("id", id)
            activity.startActivity(intent)
        }
    }

    private val mModel = ShopShowListModel()
    /**
     * Next page to request. After the first load succeeds it is 2, so load-more asks for page 2.
     */
    private var mIndex = 1
    private val mList = ArrayList<ShopData>()
    private var mAdapter = AdpNearby(this, com.example.yiyuan.yiyuanjiuye.R.layout.list_nearby_item)

    override fun onInit() {
        showNoDataView(false)
        findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle(intent.getStringExtra("title") ?: "")
        val listView = findViewById<BaseRefreshLayout>(R.id.act_shop_show_list_refresh_layout).listView
        listView.setSelector(com.example.yiyuan.yiyuanjiuye.R.color.transparent)
        listView.adapter = mAdapter
        getShopShowList(true)
    }

    override fun onSetClick() {
        findViewById<BaseRefreshLayout>(R.id.act_shop_show_list_refresh_layout).setRefreshOrLoadMore({
            getShopShowList(true)
        }, {
            getShopShowList(false)
        })
        findViewById<BaseRefreshLayout>(R.id.act_shop_show_list_refresh_layout).listView
            .setOnItemClickListener { parent, _, position, _ ->
                val itemData = parent.getItemAtPosition(position) as ShopData
                ShopShowActivity.onStart(this, itemData)
            }
    }

    fun getShopShowList(isFreshOrRefresh: Boolean) {
        if (isFreshOrRefresh) {
            mIndex = 1
        }
        // A missing id extra is sent as 0. The list is cleared only inside the data callback, so a
        // refresh that returns nothing keeps the old rows. The second lambda ends the refresh or
        // load-more animation.
        mModel.getShopByClassificationIdList(this, mIndex, intent.getIntExtra("id", 0), {
            if (isFreshOrRefresh) {
                mList.clear()
            }
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList, true)
            // Raised only after data arrives, so a load-more that returns nothing asks for the
            // same page next time.
            mIndex++
        }, {
            findViewById<BaseRefreshLayout>(R.id.act_shop_show_list_refresh_layout).refreshOrLoadMoreComplete()
        })
    }

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_shop_show_list
    }

}
