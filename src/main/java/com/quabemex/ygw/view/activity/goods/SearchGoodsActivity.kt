/*
 * Shows search results for the keyword passed in, optionally narrowed by category and mart ids,
 * under three sort tabs. onInit reads the extras into fields, sets the title to the keyword,
 * attaches mAdapter and calls onChoice(0). Each tab click goes through onChoice, which sets mSort
 * and reloads from page 1 with getDataList(0). Pull-to-refresh calls getDataList(1). Replies from
 * PublicModel.getSearchGoodsList fill mList, which mAdapter shows, and tapping an item opens
 * GoodsInfoActivity with its goodsId.
 */
package com.quabemex.ygw.view.activity.goods

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.view.adapter.AdpClassificationGoods
import com.quabemex.ygw.view.layout.MyNavigation

/*
    搜索列表
*/
class SearchGoodsActivity: MyActivity() {
    companion object {
        fun onStart(activity: Activity, search: String, categoryId: Int, martId: Int) {
            val intent = Intent(activity, SearchGoodsActivity::class.java)
            intent.putExtra("search", search)
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("martId", martId)
            activity.startActivity(intent)
        }
    }


    /**
     * Sort key sent with each request: empty for the default order, otherwise "sale" or "price".
     */
    private var mSort = ""
    /**
     * Page to request next; getDataList types 0 and 1 reset it to 1, and it is advanced after each
     * reply.
     */
    private var mIndex = 1
    private var mList = ArrayList<GoodsData>()
    private val mAdapter = AdpClassificationGoods(this,R.layout.list_classification_goods_item){
        GoodsInfoActivity.onStart(this,it.goodsId)
    }

    private var mSearch = ""
    /**
     * -1 means no filter and is sent as null.
     */
    private var mCategoryId = -1
    private var mMartId = -1

    override fun onInit() {
        mSearch = intent.getStringExtra("search") ?: ""
        mCategoryId = intent.getIntExtra("categoryId",-1)
        mMartId = intent.getIntExtra("martId",-1)
        findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle(mSearch)

        findViewById<BaseRefreshLayout>(R.id.act_search_goods_refresh_layout).setRefreshOrLoadEnable(true,false)
        val listView = findViewById<BaseRefreshLayout>(R.id.act_search_goods_refresh_layout).listView
        listView.setSelector(R.color.transparent)
        listView.adapter = mAdapter

        // Selects the default tab, which also triggers the first load.
        onChoice(0)
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_search_goods_tv_normal).setOnClickListener {
            onChoice(0)
        }
        findViewById<TextView>(R.id.act_search_goods_tv_sales_volume).setOnClickListener {
            onChoice(1)
        }
        findViewById<TextView>(R.id.act_search_goods_tv_price).setOnClickListener {
            onChoice(2)
        }

        findViewById<BaseRefreshLayout>(R.id.act_search_goods_refresh_layout).setRefreshOrLoadMore({
            // Type 1 restarts from page 1 without clearing the list, so the current items stay
            // shown until the reply replaces them.
            getDataList(1)
        })
    }

    /**
     * Every tab is first reset to the title colour, so only the chosen one ends up highlighted.
     * For chooseId 1, the sales tab turns to the main colour and mSort becomes "sale". An id other
     * than 0 to 2 leaves all tabs unhighlighted and mSort unchanged, but still reloads.
     */
    fun onChoice(chooseId: Int){
        findViewById<TextView>(R.id.act_search_goods_tv_normal).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.tv_title_color
            )
        )
        findViewById<TextView>(R.id.act_search_goods_tv_sales_volume).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.tv_title_color
            )
        )
        findViewById<TextView>(R.id.act_search_goods_tv_price).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.tv_title_color
            )
        )

        when(chooseId){
            0 -> { // 综合
                findViewById<TextView>(R.id.act_search_goods_tv_normal).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.main_color
                    )
                )
                mSort = ""
            }
            1 -> { // 销量
                findViewById<TextView>(R.id.act_search_goods_tv_sales_volume).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.main_color
                    )
                )
                mSort = "sale"
            }
            2 -> { // 价格
                findViewById<TextView>(R.id.act_search_goods_tv_price).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.main_color
                    )
                )
                mSort = "price"
            }
        }

        getDataList(0)
    }

    fun getDataList(type: Int){
        /* type:0.全部刷新 1.刷新 */
        when(type){
            // Full reload: the list is emptied and shown empty at once, before the request is
            // sent.
            0 -> {
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList, jiSuanHangShu = 2)
            }
            1 -> {
                mIndex = 1
            }
        }

        // The requested page is captured before the call because mIndex can change before the
        // reply arrives. A type other than 0 or 1 keeps mIndex and fetches the next page.
        val page = mIndex
        PublicModel.getSearchGoodsList(this,page,if(mCategoryId == -1){ null }else{ mCategoryId },if(mMartId == -1){ null }else{ mMartId },mSearch,mSort,{
            // A page-1 reply replaces the list, so replies of overlapping loads (a second tab, a
            // refresh) are not added to each other.
            if(page == 1){
                mList.clear()
            }
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList, jiSuanHangShu = 2)
            mIndex ++
        },{
            // Stops the refresh indicator; unlike the category list, this screen shows no empty
            // view.
            findViewById<BaseRefreshLayout>(R.id.act_search_goods_refresh_layout).refreshOrLoadMoreComplete()
        })
    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_search_goods

}
