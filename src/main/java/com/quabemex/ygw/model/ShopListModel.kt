/*
 * Drives a shop list screen: a title bar of shop categories built from cached data, and a paged,
 * pull-to-refresh list of shops for the selected category. The constructor wires up the list view
 * and the refresh callbacks. onGetShopTypeList fetches and caches the categories, then builds the
 * title bar, and its first entry triggers the first load. getShopByClassificationIdList is the
 * only loader, and it shares mIndex, mChannelId and mList with the click and refresh handlers.
 */
package com.quabemex.ygw.model

import android.app.Activity
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.activity.goods.ShopShowActivity
import com.quabemex.ygw.view.adapter.AdpNearby

class ShopListModel(private val mAct: Activity) {

    /**
     * Next page to request. It starts at 1, is reset on refresh or on a category change, and
     * advances after each accepted page.
     */
    private var mIndex = 1
    /**
     * -1 means no category is chosen yet; onInitShopTypeList replaces it with the first cached
     * category.
     */
    private var mChannelId = -1
    private var mAdapter = AdpNearby(mAct, R.layout.list_nearby_item)

    /**
     * Backing list for both the adapter and item clicks; a refresh clears it and load-more appends
     * to it.
     */
    private val mList = mutableListOf<ShopData>()

    init {
        val baseRefreshLayout = mAct.findViewById<BaseRefreshLayout>(R.id.fragShopListBaseRefreshLayout)
        baseRefreshLayout.listView.let {listview ->
            listview.setSelector(R.color.transparent)
            listview.adapter = mAdapter
            // position indexes mList, the same list handed to the adapter.
            listview.setOnItemClickListener { _, _, position, _ ->
                ShopShowActivity.onStart(mAct, mList[position])
            }
        }
        baseRefreshLayout.setRefreshOrLoadMore({
            mIndex = 1
            getShopByClassificationIdList(true)
        }, {
            getShopByClassificationIdList(false)
        })

    }

    fun onGetShopTypeList(){
        // The title bar is rebuilt from the cache in the second callback, so an empty reply leaves
        // the previously cached categories on screen.
        NetworkPackage.getShopClassification(mAct, { list ->
            if (list.isNotEmpty()) {
                CacheShared.saveShopClassificationList(list)
            }
        }, {
            onInitShopTypeList()
        })
    }

    fun onInitShopTypeList(){
        val layoutTitle = mAct.findViewById<LinearLayout>(R.id.fragShopListLayoutTitle)
        layoutTitle.removeAllViews()
        val list = CacheShared.getShopClassificationList()
        list?.forEach {data ->
            val view = TextView(mAct)
            view.setTextColor(Color.BLACK)
            // The first category is selected and loaded by default; the selected one is highlighted
            if (mChannelId == -1){
                mChannelId = data.channelId
                getShopByClassificationIdList(true)
            }
            if (data.channelId == mChannelId) view.setTextColor(ContextCompat.getColor(mAct, R.color.main_color))
            view.text = data.name
            view.setPadding(MyScreen.dip2px(10f), MyScreen.dip2px(10f), MyScreen.dip2px(10f), MyScreen.dip2px(10f))
            view.textSize = 14f
            view.setOnClickListener {
                val childCount = layoutTitle.childCount
                for (index in 0 until childCount){
                    val childAt = layoutTitle.getChildAt(index) as TextView
                    childAt.setTextColor(Color.BLACK)
                }
                view.setTextColor(ContextCompat.getColor(mAct, R.color.main_color))
                mChannelId = data.channelId
                // Emptying the adapter before the request keeps the previous category's shops from
                // showing while the new page loads.
                mList.clear()
                mAdapter.setDataAndUpDate(mList, true)
                mIndex = 1
                getShopByClassificationIdList(true)
            }
            layoutTitle.addView(view)
        }
    }

    fun getShopByClassificationIdList(isRefresh: Boolean){
        val channelId = mChannelId
        NetworkPackage.getShopByClassificationIdList(mAct, mIndex, channelId, { list ->
            // A reply for a category no longer selected is dropped.
            if (channelId != mChannelId) return@getShopByClassificationIdList
            if (isRefresh){
                mList.clear()
            }
            mList.addAll(list)
            mAdapter.setDataAndUpDate(mList, true)
            // For example, a refresh requests page 1, then mIndex becomes 2 so the next load-more
            // asks for page 2; dropped replies leave it unchanged.
            mIndex += 1
        }, {
            // Runs as the request's second callback to stop the refresh or load-more indicator.
            mAct.findViewById<BaseRefreshLayout>(R.id.fragShopListBaseRefreshLayout).refreshOrLoadMoreComplete()
        })
    }

}
