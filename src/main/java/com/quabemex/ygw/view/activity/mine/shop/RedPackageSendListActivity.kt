/*
 * Shows a paged list of red packets for one shop, under a header built from the title and logo
 * that onStart passes as extras. onInit fills the header, binds the adapter and loads page 1.
 * onSetClick wires pull-down and pull-up to getDataList, which fetches page mIndex from
 * NetworkPackage and appends the reply to mList, the list the adapter shows. Every fetched item is
 * marked received before display.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.example.xutils.img.MyImage
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.SendRedEnvelopesItemData
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.adapter.AdpRedEnvelopes

class RedPackageSendListActivity : MyActivity() {

    /**
     * Next page to request. A refresh resets it to 1 before the request, and each reply moves it
     * forward by one.
     */
    private var mIndex = 1
    private val mList = ArrayList<SendRedEnvelopesItemData>()
    /**
     * The click handler is empty, so tapping a row does nothing here.
     */
    private val mAdapter = AdpRedEnvelopes(this, R.layout.list_red_envelopes_item){}

    companion object {
        /**
         * @param martId 店铺id
         * @param title 标题
         * @param logo logo
         */
        fun onStart(activity: Activity, martId: Int, title: String, logo: String) {
            val intent = Intent(activity, RedPackageSendListActivity::class.java)
            intent.putExtra("martId", martId)
            intent.putExtra("title", title)
            intent.putExtra("logo", logo)
            activity.startActivity(intent)
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_red_package_send_list
    }

    override fun onInit() {
        // 初始化操作
        showNoDataView(false)

        // 加载logo
        MyImage.loadPic(
            findViewById<ShapeableImageView>(R.id.act_red_package_send_img_logo),
            intent.getStringExtra("logo") ?: ""
        )
        // 设置标题
        findViewById<TextView>(R.id.act_red_package_send_tv_title)
            .text = intent.getStringExtra("title") ?: ""

        // 设置适配器
        findViewById<BaseRefreshLayout>(R.id.act_red_package_send_lis_refresh_layout)
            .listView.also{
                it.setSelector(R.color.transparent)
                it.adapter = mAdapter
            }
        getDataList(true)
    }

    override fun onSetClick() {
        // 上下拉刷新\上拉加载
        findViewById<BaseRefreshLayout>(R.id.act_red_package_send_lis_refresh_layout)
            .setRefreshOrLoadMore({
                getDataList(true)
            },{
                getDataList(false)
            })
    }


    fun getDataList(isRefresh: Boolean){
        if(isRefresh){
            mIndex = 1
        }
        NetworkPackage.shopSendRedPackageList(
            this, mIndex,{
                // Rows are cleared only when the reply arrives, so a pull-to-refresh keeps the old
                // list visible until then.
                if(isRefresh){
                    mList.clear()
                }
                // 设置自定义参数
                it.forEach { item ->
                    // 全部标记为已领取
                    item.received = 1
                }
                mList.addAll(it)
                mAdapter.setDataAndUpDate(mList)
                // Example: a refresh requests page 1 and leaves mIndex at 2, so the next load-more
                // asks for page 2.
                mIndex ++
            },{
                // 关闭刷新或加载
                findViewById<BaseRefreshLayout>(R.id.act_red_package_send_lis_refresh_layout).refreshOrLoadMoreComplete()
                // The empty view is shown only when mList has no rows.
                showNoDataView(mList.isEmpty())
            }
        )
    }
}
