/*
 * Shows a paged list of red envelopes the user can open, filtered by a type chosen with three
 * tabs. onInit binds the adapter to the refresh layout's list view and loads the first page.
 * onSetClick wires each tab to set mtype, restyle the tabs and reload from scratch, and wires
 * pull-down and pull-up to getListData. getListData sends a page and the type to NetworkPackage
 * and merges kept replies into mList, the list the adapter shows. Tapping a row claims that
 * envelope through the model; on success the row is dropped and the amount appears in a dialog.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.MyDrawable
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.SendRedEnvelopesItemData
import com.quabemex.ygw.model.RedEnvelopesMagModel
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.adapter.AdpRedEnvelopes

/**
 * @description 红包列表
 */
class RedEnvelopesListActivity : MyActivity() {

    private val mModel = RedEnvelopesMagModel()
    /**
     * Type sent with every list request. It starts at 1, the value the shop tab sets; the other
     * tabs set 3 and 2.
     */
    private var mtype = 1
    /**
     * Next page to request. It starts at 1 and moves forward only when a reply is kept.
     */
    private var mIndex = 1
    private val mList = ArrayList<SendRedEnvelopesItemData>()

    /**
     * pos indexes mList directly, so this relies on the adapter showing exactly mList, which every
     * setDataAndUpDate call here passes.
     */
    private val mAdapter = AdpRedEnvelopes(this, R.layout.list_red_envelopes_item) { pos ->
        // 点击拆取红包
        val item = mList[pos]
        mModel.onGetRedEnvelopes(this, item.id) {
            // 领取成功后移除该红包
            mList.remove(item)
            onUpdateView()
            MyTitleDialog.onShow(this, null, "恭喜你，领取 ${it}元 红包")
        }
    }


    companion object {

        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, RedEnvelopesListActivity::class.java))
        }

    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_red_envelopes_list
    }

    override fun onInit() {
        // 初始化操作
        showNoDataView(false)

        // 设置适配器
        findViewById<BaseRefreshLayout>(R.id.act_red_envelopes_refresh_layout).listView.also { listView ->
            // 设置选择器透明
            listView.setSelector(R.color.transparent)
            // 设置适配器
            listView.adapter = mAdapter
        }

        // 获取红包列表
        getListData(0)
    }

    override fun onSetClick() {
        // 设置点击
        findViewById<TextView>(R.id.act_red_envelopes_list_tv_shop).setOnClickListener {
            // Each tab sets mtype and marks its own text and icon as selected and the other two as
            // normal. It then reloads with rule 0, so rows of the old type are cleared at once.
            mtype = 1
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_shop).setTextColor(Color.parseColor("#33B26C"))
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_pingtai).setTextColor(Color.parseColor("#3B3939"))
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_birth).setTextColor(Color.parseColor("#3B3939"))

            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_shop),R.mipmap.red_package_shop_select,1)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_pingtai),R.mipmap.red_package_app_normal,1)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_birth),R.mipmap.red_package_birthday_normal,1)

            getListData(0)
        }

        findViewById<TextView>(R.id.act_red_envelopes_list_tv_pingtai).setOnClickListener {
            mtype = 3
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_shop).setTextColor(Color.parseColor("#3B3939"))
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_pingtai).setTextColor(Color.parseColor("#33B26C"))
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_birth).setTextColor(Color.parseColor("#3B3939"))

            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_shop),R.mipmap.red_package_shop_normal,1)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_pingtai),R.mipmap.red_package_app_select,1)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_birth),R.mipmap.red_package_birthday_normal,1)

            getListData(0)
        }

        findViewById<TextView>(R.id.act_red_envelopes_list_tv_birth).setOnClickListener {
            mtype = 2
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_shop).setTextColor(Color.parseColor("#3B3939"))
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_pingtai).setTextColor(Color.parseColor("#3B3939"))
            findViewById<TextView>(R.id.act_red_envelopes_list_tv_birth).setTextColor(Color.parseColor("#33B26C"))

            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_shop),R.mipmap.red_package_shop_normal,1)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_pingtai),R.mipmap.red_package_app_normal,1)
            MyDrawable.setDrawable(this, findViewById<TextView>(R.id.act_red_envelopes_list_tv_birth),R.mipmap.red_package_birthday_select,1)
            getListData(0)
        }

        // 上下拉刷新\上拉加载
        findViewById<BaseRefreshLayout>(R.id.act_red_envelopes_refresh_layout).setRefreshOrLoadMore({
            getListData(1)
        },{
            getListData(2)
        })

    }

    /**
     * 更新视图
     */
    fun onUpdateView() {
        mAdapter.setDataAndUpDate(mList)
    }

    /**
     * 获取红包列表
     * @param rule 0：初始化或切换类型
     *              1：刷新
     *              其他：加载更多
     */
    fun getListData(rule: Int) {
        when (rule) {
            // ------------------ 初始化或切换类型
            0 -> {
                // Switching type starts over: page 1 and an empty list are shown before the reply
                // arrives.
                mIndex = 1
                mList.clear()
                // 更新
                mAdapter.setDataAndUpDate(mList)

            }
            // ------------------ 刷新
            1 -> {
                // 请求第 1 页；页面索引在成功后才重置
            }
            // ------------------ 加载更多
            else -> {
            }
        }

        // A reply for another type, or for a page that is no longer the next one, is dropped.
        val type = mtype
        // A refresh asks for page 1 but leaves mIndex alone, so a failed refresh keeps the
        // load-more position.
        val page = if (rule == 1) 1 else mIndex
        NetworkPackage.getRedPackageList(this,page,mtype,{
            // Example: a type-1 load-more for page 2 is still running when the user picks the tab
            // that sets 3. That tab resets mIndex to 1, so the late reply fails both checks and is
            // ignored. Refresh replies skip the page check because they always carry page 1.
            if (type != mtype || (rule != 1 && page != mIndex)) return@getRedPackageList
            // A page-1 reply replaces the rows (a pull-to-refresh keeps the old ones visible until
            // then), so overlapping page-1 loads don't repeat them.
            if(page == 1){
                mList.clear()
            }
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList)
            // The page index moves forward only after a successful load, so a failed load-more or
            // refresh leaves it as it was. For example, after pages 1 and 2 have loaded, mIndex is 3.
            mIndex = page + 1
        },{
            // 关闭刷新或加载
            findViewById<BaseRefreshLayout>(R.id.act_red_envelopes_refresh_layout).refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })

    }
}
