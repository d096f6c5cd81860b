/*
 * Lists the goods of one category in a pull-to-refresh list, loading them page by page through
 * PublicModel.getGoodsList. onStart puts the category id and title into the Intent. onInit reads
 * them, attaches mAdapter and loads page 1. The refresh and load-more handlers set in onSetClick
 * call getGoodsList(true) and getGoodsList(false). Replies collect in mList, which mAdapter shows,
 * and tapping an item opens GoodsInfoActivity with its goodsId.
 */
package com.quabemex.ygw.view.activity.goods

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.model.GoodsListModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.view.adapter.AdpClassificationGoods
import com.quabemex.ygw.view.layout.MyNavigation

class GoodsListActivity: MyActivity() {
    
    companion object{
        fun onStart(activity: Activity,categoryId: Int,title: String){
            val intent = Intent(activity,GoodsListActivity::class.java)
            intent.putExtra("categoryId",categoryId)
            intent.putExtra("title",title)
            activity.startActivity(intent)
        }
    }

    private var mCategoryId = 0 //分类id
    private val mModel = GoodsListModel()
    /**
     * Next page to request; it starts at 1 and is advanced only inside the reply callback.
     */
    private var mIndex = 1
    private val mList = ArrayList<GoodsData>()

    private val mAdapter = AdpClassificationGoods(this,R.layout.list_classification_goods_item){
        GoodsInfoActivity.onStart(this,it.goodsId)
    }

    override fun onInit() {
        showNoDataView(false)

        findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle(intent.getStringExtra("title") ?: "")

        // A missing extra gives category id 0.
        mCategoryId = intent.getIntExtra("categoryId",0)

        val listView = findViewById<BaseRefreshLayout>(R.id.act_goods_list_refresh_layout).listView
        listView.setSelector(R.color.transparent)
        listView.addFooterView(TextView(this))
        listView.adapter = mAdapter

        getGoodsList(true)
    }


    override fun onSetClick() {
        findViewById<BaseRefreshLayout>(R.id.act_goods_list_refresh_layout).setRefreshOrLoadMore({
            getGoodsList(true)
        },{
            getGoodsList(false)
        })
    }


    fun getGoodsList(refresh: Boolean){
        if(refresh){
            mIndex = 1
        }
        // On refresh the list is cleared only when the reply arrives, so the old items stay
        // visible until then. After a refresh, page 1 is requested and appended, and mIndex
        // becomes 2, so the next load-more asks for page 2.
        PublicModel.getGoodsList(this,mIndex,mCategoryId,null,null,null,{
            if(refresh){
                mList.clear()
            }

            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList, jiSuanHangShu = 2)
            mIndex ++
        },{
            // Ends the refresh or load-more indicator and shows the no-data view when mList is
            // empty.
            findViewById<BaseRefreshLayout>(R.id.act_goods_list_refresh_layout).refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_goods_list

}
