/*
 * Lists balance records page by page, filtered by one of four tabs whose type values are "", "1",
 * "2" and "3". A tab tap goes through onChoiceType, which recolours the tabs and reloads from page
 * 1. Pull-to-refresh and load-more both go through getSurplusDetailedList. The three loads share
 * mType, mIndex and mList: mIndex holds the next page to request and moves forward only when a
 * reply for the still-selected type is accepted.
 */
package com.quabemex.ygw.view.activity.mine.surplus

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.SurplusDetailedData
import com.quabemex.ygw.model.MySurplusModel
import com.quabemex.ygw.view.adapter.AdpSurplusDetailed

class MySurplusDetailedActivity : MyActivity() {
    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, MySurplusDetailedActivity::class.java))
        }
    }

    override fun onGetContentViewLayoutId(): Int =
        R.layout.activity_my_surplus_detailed
    val mModel = MySurplusModel()
    // Starts as "-1" so that the first onChoiceType("") is not skipped
    var mType = "-1"
    /**
     * This is the next page to request. A type switch or a refresh resets it to 1.
     */
    var mIndex = 1
    /**
     * This holds every page accepted so far for the current type. The adapter is given this list
     * after each change.
     */
    val mList = ArrayList<SurplusDetailedData>()
    val mAdapter = AdpSurplusDetailed(this, R.layout.list_surplus_detailed_item)
    override fun onInit() {
        // The empty view stays hidden until the first reply decides whether the list is empty.
        showNoDataView(false)
        val listRefresh = findViewById<BaseRefreshLayout>(R.id.act_my_surplus_detailed_refresh_layout).listView
        listRefresh.setSelector(R.color.transparent)
        listRefresh.adapter = mAdapter
        onChoiceType("")
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_all).setOnClickListener {
            onChoiceType("")
        }
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_out).setOnClickListener {
            onChoiceType("1")
        }
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_in).setOnClickListener {
            onChoiceType("2")
        }
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_shop_records).setOnClickListener {
            onChoiceType("3")
        }
        findViewById<BaseRefreshLayout>(R.id.act_my_surplus_detailed_refresh_layout).setRefreshOrLoadMore(
            { getSurplusDetailedList(1) },
            { getSurplusDetailedList(2) }
        )
    }

    fun onChoiceType(type: String) {
        // Tapping the tab that is already selected does nothing, so no request is sent.
        if (type == mType) {
            return
        }
        mType = type
        // All four tabs are reset to the title colour first, so only the tab picked below ends up
        // highlighted.
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_all).setTextColor(ContextCompat.getColor(this, R.color.tv_title_color))
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_out).setTextColor(ContextCompat.getColor(this, R.color.tv_title_color))
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_in).setTextColor(ContextCompat.getColor(this, R.color.tv_title_color))
        findViewById<TextView>(R.id.act_my_surplus_detailed_tv_shop_records).setTextColor(ContextCompat.getColor(this, R.color.tv_title_color))
        // For example, type "2" colours the in tab with main_color.
        when (mType) {
            "" -> findViewById<TextView>(R.id.act_my_surplus_detailed_tv_all).setTextColor(ContextCompat.getColor(this, R.color.main_color))
            "1" -> findViewById<TextView>(R.id.act_my_surplus_detailed_tv_out).setTextColor(ContextCompat.getColor(this, R.color.main_color))
            "2" -> findViewById<TextView>(R.id.act_my_surplus_detailed_tv_in).setTextColor(ContextCompat.getColor(this, R.color.main_color))
            "3" -> findViewById<TextView>(R.id.act_my_surplus_detailed_tv_shop_records).setTextColor(ContextCompat.getColor(this, R.color.main_color))
        }
        getSurplusDetailedList(0)
    }


    // loadType: 0 = type switched (clear list now), 1 = pull to refresh, 2 = load more
    fun getSurplusDetailedList(loadType: Int) {
        when (loadType) {
            0 -> {
                mIndex = 1
                // The list is emptied and shown at once, so rows of the previous type vanish while
                // the new request is pending.
                mList.clear()
                mAdapter.setDataAndUpDate(mList)
            }
            1 -> {
                // A refresh keeps the old rows on screen until the reply arrives; the clear
                // happens inside the reply instead.
                mIndex = 1
            }
        }
        // The type is captured here so that the reply can be checked against the tab selected by
        // then.
        val type = mType
        mModel.getSurplusDetailedList(this, mIndex, type, {
            // A late reply for a tab no longer selected is dropped.
            if (type != mType) return@getSurplusDetailedList
            if (loadType == 1) {
                mList.clear()
            }
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList)
            // For example, once page 1 is accepted mIndex becomes 2, so the next load-more
            // requests page 2.
            mIndex++
        }, {
            // The second callback stops the refresh or load-more indicator. It shows the empty
            // view only when mList holds no rows.
            findViewById<BaseRefreshLayout>(R.id.act_my_surplus_detailed_refresh_layout).refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }
}
