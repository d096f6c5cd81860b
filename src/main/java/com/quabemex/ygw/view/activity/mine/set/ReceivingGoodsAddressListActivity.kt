/*
 * Shows the user's receiving addresses in a pull-to-refresh list and, when it is opened with a
 * callback, hands a tapped address back to the caller. The companion stores that callback in a
 * static field before starting the activity, so the most recent onStart call decides what a row
 * tap does. Row buttons report an action index and a row position through the adapter lambda, and
 * the model carries out set-default, edit and delete. The navigation menu opens the add screen
 * with position -1. The first load passes isCache true to the model, while a pull-down refresh
 * passes false.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData
import com.quabemex.ygw.model.ReceivingGoodsAddressListModel
import com.quabemex.ygw.view.adapter.AdpReceivingGoodsAddress
import com.quabemex.ygw.view.layout.MyNavigation

class ReceivingGoodsAddressListActivity : MyActivity() {
    companion object {
        /**
         * Static, so it outlives any single activity instance and is replaced on every onStart
         * call; while it is null, tapping a row neither returns data nor closes the screen.
         */
        var mCallBack: ((mReceivingGoodsAddressData: ReceivingGoodsAddressData) -> Unit)? =
            null

        fun onStart(
            activity: Activity,
            callBack: ((mReceivingGoodsAddressData: ReceivingGoodsAddressData) -> Unit)? = null
        ) {
            // Assigned before startActivity so the new activity's item click listener finds it;
            // calling onStart without a callback resets it to null and drops any earlier one.
            mCallBack = callBack
            activity.startActivity(Intent(activity, ReceivingGoodsAddressListActivity::class.java))
        }
    }


    /*<editor-fold desc="自定义">*/
    private val mModel = ReceivingGoodsAddressListModel()

    /**
     * The adapter reports which row button was pressed as index and the row as position; any index
     * other than 0, 1 or 2 is ignored.
     */
    private val mAdapter = AdpReceivingGoodsAddress(
            this,
            com.example.yiyuan.yiyuanjiuye.R.layout.list_receiving_goods_address_list_item
    ) { index, position, adapter ->
        when (index) {
            0 -> {
                //设为默认
                mModel.setDefaultReceivingGoodsAddress(this, position, adapter)
            }
            // The edit path also receives the refresh layout, which is the same view the list's
            // own reloads use.
            1 -> {
                //编辑收货地址
                mModel.skipToReceivingGoodsAddressAddOrUpdate(
                        this,
                        position,
                        adapter,
                        findViewById(R.id.act_receiving_goods_list_refresh_layout)
                )
            }
            2 -> {
                //删除
                mModel.deleteReceivingGoodsAddressData(
                        this,
                        position,
                        adapter
                )
            }
        }
    }
    /*</editor-fold>*/

    override fun onInit() {
        /*<editor-fold desc="自定义">*/
        showNoDataView(false)
        // Pull-down refresh is enabled and pull-up is disabled, so the only reload path is the
        // refreshCallBack registered in onSetClick.
        findViewById<BaseRefreshLayout>(R.id.act_receiving_goods_list_refresh_layout)
                .apply {
                    setRefreshOrLoadEnable(
                            canDropDown = true,
                            canPullUp = false
                    )

                    listView.apply {
                        // The transparent selector removes the list's default press highlight.
                        setSelector(com.example.yiyuan.yiyuanjiuye.R.color.transparent)
                        adapter = mAdapter
                    }
                }

        //获取收货地址列表
        mModel.getReceivingGoodsAddressList(
                activity = this,
                isCache = true,
                adapter = mAdapter,
                refreshLayout = findViewById(R.id.act_receiving_goods_list_refresh_layout)
        )
        /*</editor-fold>*/
    }

    override fun onSetClick() {
        /*<editor-fold desc="自定义">*/
        //添加收货地址
        findViewById<MyNavigation>(R.id.act_layout_my_navigation)
                .setMenuClick(
                        "新增"
                ) {
                    // Position -1 is passed instead of a real row position, unlike the edit
                    // branch, so the model gets no existing row for this call.
                    mModel.skipToReceivingGoodsAddressAddOrUpdate(
                            activity = this,
                            position = -1,
                            adapter = mAdapter,
                            refreshLayout = findViewById(R.id.act_receiving_goods_list_refresh_layout)
                    )
                }

        //选取收货地址
        findViewById<BaseRefreshLayout>(R.id.act_receiving_goods_list_refresh_layout)
                .listView
                .setOnItemClickListener { parent, _, position, _ ->
                    mCallBack?.let {
                        // The tapped row's item is cast to ReceivingGoodsAddressData and handed to
                        // the caller's callback.
                        it(
                                parent.getItemAtPosition(position) as ReceivingGoodsAddressData
                        )

                        // Runs only inside let, so the screen closes only after a callback has
                        // received the selected address.
                        finish()
                    }
                }

        //加载监听
        findViewById<BaseRefreshLayout>(R.id.act_receiving_goods_list_refresh_layout)
                .setRefreshOrLoadMore(refreshCallBack = {
                    //获取收货地址列表
                    mModel.getReceivingGoodsAddressList(
                            activity = this,
                            isCache = false,
                            adapter = mAdapter,
                            refreshLayout = findViewById(R.id.act_receiving_goods_list_refresh_layout)
                    )
                })
        /*</editor-fold>*/
    }

    /**
     * Layout that holds the refresh layout and navigation views looked up above.
     */
    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_receiviing_goods_address_list
    }
}
