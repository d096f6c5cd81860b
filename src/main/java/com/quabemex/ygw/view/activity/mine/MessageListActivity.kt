/*
 * Shows a paged list of messages in three tabs, which mMsgType selects. Tab clicks, pull-down
 * refresh and load-more all go through getMessageListData. It adjusts mIndex and mList for the
 * chosen mode and then asks MessageModel for one page. Its first callback appends the page to
 * mList, pushes the list to mAdapter and advances mIndex. A reply is kept only if the tab it was
 * requested for is still the selected one.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.example.xutils.tools.MyDrawable
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.MessageData
import com.quabemex.ygw.model.MessageModel
import com.quabemex.ygw.view.adapter.AdpMessage

/** 消息列表 */
class MessageListActivity: MyActivity() {

    private val mModel = MessageModel()
    /**
     * Read when a request is issued and again when its reply arrives, so changing it in between
     * makes that reply be discarded.
     */
    private var mMsgType = 1 // 消息类型(1,订单消息，2平台通知,3工派回馈)
    /**
     * Page number sent with the next request. Modes 0 and 1 reset it to 1, and it is incremented
     * only inside the first callback after the tab check, so a dropped reply does not advance it.
     */
    private var mIndex = 1 // 当前页数
    /**
     * The same list instance is handed to mAdapter on every update, and it gathers pages across
     * load-more calls.
     */
    private val mList = ArrayList<MessageData>() // 消息数据集合

    // adapter
    private val mAdapter = AdpMessage(this, R.layout.list_message_item)

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_message_list
    }

    override fun onInit() {
        // Hides the empty view at the start; it is set again only when the request's second
        // callback runs.
        showNoDataView(false)

        // 设置adapter
        val lst = findViewById<BaseRefreshLayout>(R.id.act_message_list_refresh_layout).listView
        // The transparent selector removes the row press highlight.
        lst.setSelector(R.color.transparent)
        lst.adapter = mAdapter
        // 获取消息列表
        getMessageListData(0)
    }

    /**
     * Each tab handler repaints all three tabs. Its own tab gets the select icon and main_color,
     * and the other two get the normal icon and tv_title_color. It then switches mMsgType and
     * reloads from page 1 with mode 0.
     */
    override fun onSetClick() {

        //点击订单消息
        findViewById<TextView>(R.id.act_message_list_tv_dingdan_xiaoxi).setOnClickListener {
            findViewById<TextView>(R.id.act_message_list_tv_dingdan_xiaoxi).apply {
                MyDrawable.setDrawable(this@MessageListActivity, this, R.mipmap.msg_order_select, 1)
                setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.main_color))
            }
            findViewById<TextView>(R.id.act_message_list_tv_pingtai_tongzhi).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_app_normal,
                    1
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@MessageListActivity,
                        R.color.tv_title_color
                    )
                )
            }
            findViewById<TextView>(R.id.act_message_list_tv_gongpai_huikui).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_feedback_normal,
                    1
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@MessageListActivity,
                        R.color.tv_title_color
                    )
                )
            }
            // Set before the reload so that both the request and its stale-tab check use the new
            // tab.
            mMsgType = 1
            // 获取消息列表
            getMessageListData(0)
        }

        //点击平台通知
        findViewById<TextView>(R.id.act_message_list_tv_pingtai_tongzhi).setOnClickListener {
            findViewById<TextView>(R.id.act_message_list_tv_dingdan_xiaoxi).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_order_normal,
                    1
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@MessageListActivity,
                        R.color.tv_title_color
                    )
                )
            }
            findViewById<TextView>(R.id.act_message_list_tv_pingtai_tongzhi).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_app_select,
                    1
                )
                setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.main_color))
            }
            findViewById<TextView>(R.id.act_message_list_tv_gongpai_huikui).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_feedback_normal,
                    1
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@MessageListActivity,
                        R.color.tv_title_color
                    )
                )
            }
            mMsgType = 2
            // 获取消息列表
            getMessageListData(0)
        }

        //点击工派回馈
        findViewById<TextView>(R.id.act_message_list_tv_gongpai_huikui).setOnClickListener {
            findViewById<TextView>(R.id.act_message_list_tv_dingdan_xiaoxi).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_order_normal,
                    1
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@MessageListActivity,
                        R.color.tv_title_color
                    )
                )
            }
            findViewById<TextView>(R.id.act_message_list_tv_pingtai_tongzhi).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_app_normal,
                    1
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@MessageListActivity,
                        R.color.tv_title_color
                    )
                )
            }
            findViewById<TextView>(R.id.act_message_list_tv_gongpai_huikui).apply {
                MyDrawable.setDrawable(
                    this@MessageListActivity,
                    this,
                    R.mipmap.msg_feedback_select,
                    1
                )
                setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.main_color))
            }
            mMsgType = 3
            // 获取消息列表
            getMessageListData(0)
        }

        // The first lambda is pull-down refresh (mode 1). The second is load-more (mode 2), which
        // keeps mIndex so the next page is appended to the rows already shown.
        findViewById<BaseRefreshLayout>(R.id.act_message_list_refresh_layout).setRefreshOrLoadMore(
            { getMessageListData(1) }, { getMessageListData(2) }
        )
    }

    /**
     * 获取消息列表
     * @param type 操作方式(0,刷新全部页面，1:下拉刷新，2.上拉加载更多)
     */
    fun getMessageListData(type: Int) {
        // Mode 0 empties the list and the view at once. Mode 1 only rewinds the page and keeps the
        // old rows visible until the new first page arrives. Mode 2, and any other value, leaves
        // mIndex and mList as they are.
        when (type) {
            0 -> {
                mIndex = 1
                mList.clear()
                // 更新adapter
                mAdapter.setDataAndUpDate(mList)
            }
            1 -> {
                mIndex = 1
            }
        }

        // 获取消息列表
        val msgType = mMsgType
        // msgType is captured here so the callback can compare the tab of this request with the
        // current one; the second lambda closes the refresh indicators and shows the empty view
        // when mList has no rows.
        mModel.getMessageList(this, mIndex, msgType, {list ->
            // A late reply for a tab no longer selected is dropped.
            if (msgType != mMsgType) return@getMessageList
            // Pull-down refresh replaces rows only when its reply comes, while mode 0 already
            // cleared them before the request.
            if (type == 1) {
                // 清除数据
                mList.clear()
            }
            // 添加数据
            mList.addAll(list)
            // 更新adapter
            mAdapter.setDataAndUpDate(mList)

            // Example: after startup mIndex goes from 1 to 2, so the first load-more asks for page
            // 2 and then sets it to 3.
            mIndex ++
        }, {
            // 关闭刷新和加载更多
            findViewById<BaseRefreshLayout>(R.id.act_message_list_refresh_layout).refreshOrLoadMoreComplete()
            // 设置无数据界面
            showNoDataView(mList.isEmpty())
        })
    }

    companion object {
        /**
         * With a fragment the start goes through Fragment.startActivity, otherwise through the
         * activity. Both build the same intent with no extras.
         */
        fun onStart(activity: Activity, fragment: Fragment?) {
            if (fragment != null) {
                val intent = Intent(activity, MessageListActivity::class.java)
                fragment.startActivity(intent)
            } else {
                val intent = Intent(activity, MessageListActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }
}
