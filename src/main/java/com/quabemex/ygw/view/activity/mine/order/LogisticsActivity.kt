/*
 * Shows the tracking history for one shipment: the number passed at launch is sent to the model,
 * and the model's callback fills the title, the number label and the list. onInit attaches the
 * adapter before the request starts, so the reply always has a list to update. The callback then
 * sets the title from the status code, shows the returned tracking number and hands the entries to
 * the adapter.
 */
package com.quabemex.ygw.view.activity.mine.order

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.model.LogisticsModel
import com.quabemex.ygw.view.adapter.AdpLogistics
import com.quabemex.ygw.view.layout.MyNavigation

class LogisticsActivity : MyActivity() {

    companion object {
        /**
         * The extra key must match the one read in getLogisticsList, or the lookup receives an
         * empty number.
         */
        fun onStart(activity: Activity, expressNumber: String) {
            val intent = Intent(activity, LogisticsActivity::class.java)
            intent.putExtra("expressNumber", expressNumber)
            activity.startActivity(intent)
        }
    }

    private val mModel: LogisticsModel = LogisticsModel()
    /**
     * Built with the activity as context and the row layout; it stays empty until the model's
     * callback supplies entries.
     */
    private val mAdapter: AdpLogistics = AdpLogistics(this, com.example.yiyuan.yiyuanjiuye.R.layout.list_logistics_item)

    /**初始化*/
    override fun onInit() {
        val listView = findViewById<ListView>(R.id.act_logistics_list_view)
        listView.adapter = mAdapter

        getLogisticsList()
    }

    /**设置点击*/
    override fun onSetClick() {
    }

    /**获得内容视图布局Id*/
    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_logistics
    }

    /**设置标题*/
    private fun onSetTitle(status: Int) {
        // Codes 0 to 7 and 10 to 12 each have their own label; any other value, such as 8, 9 or a
        // negative number, falls to the else label.
        when (status) {
            0 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("在途")
            }
            1 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("揽收")
            }
            2 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("疑难")
            }
            3 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("签收")
            }
            4 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("退签")
            }
            5 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("派件")
            }
            6 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("退回")
            }
            7 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("转单")
            }
            10 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("待清关")
            }
            11 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("清关中")
            }
            12 -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("已清关")
            }
            else -> {
                findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("清关异常")
            }
        }
    }

    /**获得物流列表*/
    private fun getLogisticsList() {
        val expressNumber = intent.getStringExtra("expressNumber")
        // A missing extra becomes an empty string rather than null, so the model is still called.
        mModel.getLogisticsList(this, expressNumber ?: "") { logisticsNumber, status, list ->
            this.onSetTitle(status)
            findViewById<TextView>(R.id.act_logistics_tv_number).text = logisticsNumber
            mAdapter.setDataAndUpDate(list)
        }
    }
}
