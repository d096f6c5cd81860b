/*
 * Shows a shop's business volume as totals, a bar chart with one row per month or per day, and two
 * pie charts. onInit sizes and attaches the pies and shows the year, and onSetClick wires the year
 * and month buttons and the date picker; each of these, and onResume, calls getShopSumOfBusiness.
 * That request's reply fills the totals and the bars through onAddItem. Its second callback starts
 * the order pie request, whose second callback starts the money pie request, so the three requests
 * run one after another. mYear, mMonth, mIsYear and mCalendar are shared by the click handlers,
 * the request and onAddItem.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.view.View
import android.widget.TextView
import com.example.xutils.dialog.date.MyDateDialog
import com.example.xutils.tools.MyDrawable
import com.example.xutils.tools.MyScreen
import com.example.xutils.tools.toTwo
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.ShopVolumeOfBusiness
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.layout.LayoutPieStatistics
import java.util.Calendar

/**
 * MyActivity: 成交量 --- 商店
 */
class ShopVolumeOfBusinessActivity : MyActivity() {

    companion object
    {
        // The shop id travels under the extra key "martId", which getShopSumOfBusiness reads back
        // with 0 as its default.
        fun onStart(activity: Activity, shopId: Int) {
            val intent = Intent(activity, ShopVolumeOfBusinessActivity::class.java)
            intent.putExtra("martId", shopId)
            activity.startActivity(intent)
        }
    }

    /**
     * Besides giving the current year at start, mCalendar gives the month for the month button and
     * the day count for onAddItem, so the date picker writes the chosen year and month back into
     * it.
     */
    val mCalendar: Calendar = Calendar.getInstance()
    var mMaxYear: Int = 0
    var mYear: Int = 0
    var mMonth: Int = 0
    /**
     * True gives 12 monthly rows, false gives one row per day of mCalendar's month.
     */
    var mIsYear: Boolean = true

    lateinit var mLayoutPieStatisticsOrder: LayoutPieStatistics
    lateinit var mLayoutPieStatisticsMoney: LayoutPieStatistics

    override fun onInit() {
        mMaxYear = mCalendar.get(Calendar.YEAR)
        mYear = mCalendar.get(Calendar.YEAR)
        // In year mode mMonth only seeds the date dialog's month as mMonth + 1; the request sends
        // 0 for the month instead.
        mMonth = 0
        findViewById<TextView>(R.id.act_shop_volume_of_business_tv_date).text = mYear.toString()

        mLayoutPieStatisticsOrder = LayoutPieStatistics(this)
        mLayoutPieStatisticsMoney = LayoutPieStatistics(this)

        // Each pie is a square half the screen width less 20dp; if dip2px(20f) returns 60 on a
        // 1080px screen, each side is (1080 − 60) / 2 = 510px.
        val intPieWidth = (MyScreen.screenWidth - MyScreen.dip2px(20f)) / 2

        val linearLayoutOrder = findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_order)
        linearLayoutOrder.layoutParams.width = intPieWidth
        linearLayoutOrder.layoutParams.height = intPieWidth
        linearLayoutOrder.addView(mLayoutPieStatisticsOrder)

        val linearLayoutMoney = findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_money)
        linearLayoutMoney.layoutParams.width = intPieWidth
        linearLayoutMoney.layoutParams.height = intPieWidth
        linearLayoutMoney.addView(mLayoutPieStatisticsMoney)
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_shop_volume_of_business_tv_type_year).setOnClickListener {
            // The bar rows are cleared before the refetch so rows for the old mode don't stay on
            // screen while the reply is pending.
            mMonth = -1
            findViewById<TextView>(R.id.act_shop_volume_of_business_tv_date).text = mYear.toString()
            mIsYear = true
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_shop_volume_of_business_tv_type_year), R.mipmap.greem_select, 0)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_shop_volume_of_business_tv_type_month), R.mipmap.no_select, 0)
            findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_number).removeAllViews()
            getShopSumOfBusiness()
        }

        findViewById<TextView>(R.id.act_shop_volume_of_business_tv_type_month).setOnClickListener {
            // This is the current month until the date picker changes mCalendar.
            mMonth = mCalendar.get(Calendar.MONTH)
            findViewById<TextView>(R.id.act_shop_volume_of_business_tv_date).text = mYear.toString() + "-" + (mMonth + 1).toTwo()
            mIsYear = false
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_shop_volume_of_business_tv_type_year), R.mipmap.no_select, 0)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_shop_volume_of_business_tv_type_month), R.mipmap.greem_select, 0)
            findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_number).removeAllViews()
            getShopSumOfBusiness()
        }

        findViewById<TextView>(R.id.act_shop_volume_of_business_tv_date).setOnClickListener {
            // Years run from 2008 to the current year, and the dialog's month is 1-based. The
            // callback turns it back into the 0-based mMonth.
            MyDateDialog.onShow(this, 2008, mMaxYear, mYear, mMonth + 1, 1, { year, month, _ ->
                mYear = year.toInt()
                mMonth = month.toInt() - 1

                mCalendar.set(Calendar.YEAR, mYear)
                mCalendar.set(Calendar.MONTH, mMonth)

                findViewById<TextView>(R.id.act_shop_volume_of_business_tv_date).text = if (mIsYear) mYear.toString() else mYear.toString() + "-" + (mMonth + 1).toTwo()
                getShopSumOfBusiness()
            }, { }, !mIsYear, false)
        }
    }

    fun onAddItem(list: List<ShopVolumeOfBusiness>) {
        findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_number).removeAllViews()

        // max ends as the largest orderCount or moneyCount over all entries, so both bars in every
        // row share one scale; with an empty list or all zeros it stays 0.
        var max = 0
        for (temp in list)
        {
            if (temp.orderCount > temp.moneyCount)
            {
                if (temp.orderCount > max)
                    max = temp.orderCount
            }
            else
            {
                if (temp.moneyCount > max)
                    max = temp.moneyCount
            }
        }
        val high = MyScreen.dip2px(130f)

        // For example, month mode on a 30-day month gives 30 rows.
        val count = if (mIsYear) 12 else mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        for (i in 0 until count)
        {
            val view = layoutInflater.inflate(R.layout.shop_volume_of_bussiness_item, null)

            view.findViewById<TextView>(R.id.shop_volume_of_bussiness_item_tv_title).text = (i + 1).toTwo() + (if (mIsYear) "月" else "日")

            var data: ShopVolumeOfBusiness? = null
            // A row takes the first entry whose title parses to its 1-based number; titles that
            // aren't integers never match.
            for (temp in list)
                if (temp.title.toIntOrNull() == i + 1)
                {
                    data = temp
                    break
                }

            if (data != null)
            {
                view.findViewById<TextView>(R.id.shop_volume_of_bussiness_item_tv_order_value).text = data.orderCount.toString()
                view.findViewById<TextView>(R.id.shop_volume_of_bussiness_item_tv_money_value).text = data.moneyCount.toString()

                // Multiplying before dividing keeps small counts from truncating to 0 early: with
                // high 390, orderCount 25 and max 100, the bar is 390 * 25 / 100 = 97px.
                view.findViewById<View>(R.id.shop_volume_of_bussiness_item_view_order).layoutParams.height = if (max > 0) (high * data.orderCount / max) else 0
                view.findViewById<View>(R.id.shop_volume_of_bussiness_item_view_money).layoutParams.height = if (max > 0) (high * data.moneyCount / max) else 0
            }
            else
            {
                view.findViewById<TextView>(R.id.shop_volume_of_bussiness_item_tv_order_value).text = ""
                view.findViewById<TextView>(R.id.shop_volume_of_bussiness_item_tv_money_value).text = ""

                // Rows with no entry get blank values and 1px bars.
                view.findViewById<View>(R.id.shop_volume_of_bussiness_item_view_order).layoutParams.height = 1
                view.findViewById<View>(R.id.shop_volume_of_bussiness_item_view_money).layoutParams.height = 1
            }

            findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_number).addView(view)
        }
    }

    fun getShopSumOfBusiness() {
        // The month argument is 0 in year mode and the 1-based month otherwise, because mMonth is
        // kept 0-based like Calendar.MONTH.
        // A reply for a year or month no longer chosen is dropped, so it can't replace the newer one.
        val asked = Triple(mIsYear, mYear, mMonth)
        NetworkPackage.shopSumOfBusiness(this, intent.getIntExtra("martId", 0), mYear, if (mIsYear) 0 else mMonth + 1, 0, { orderCountSum, salesVolumeSum, list ->
            if (asked != Triple(mIsYear, mYear, mMonth)) return@shopSumOfBusiness
            findViewById<TextView>(R.id.act_shop_volume_of_business_tv_order_all_number).text = orderCountSum.toString()
            findViewById<TextView>(R.id.act_shop_volume_of_business_tv_order_all_money).text = salesVolumeSum.toString()
            onAddItem(list)
        }, {
            getShopOrderStatisticsLeft()
        })
    }

    fun getShopOrderStatisticsLeft()
    {
        // The pie data is requested without the chosen date, yet it is fetched again each time the
        // totals are fetched.
        NetworkPackage.shopOrderStatistics(this, { inProcess, completed ->
            mLayoutPieStatisticsOrder.onInitView(inProcess, completed)
        }, {
            shopMoneyStatisticsRight()
        })
    }

    fun shopMoneyStatisticsRight() {
        NetworkPackage.shopMoneyStatistics(this, { receivable, received ->
            mLayoutPieStatisticsMoney.onInitView(receivable, received)
        })
    }

    override fun onResume() {
        super.onResume()
        // The data reloads every time the screen resumes, with whatever mode and date are chosen
        // at that moment.
        getShopSumOfBusiness()
    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_shop_volume_of_business
    }

}
