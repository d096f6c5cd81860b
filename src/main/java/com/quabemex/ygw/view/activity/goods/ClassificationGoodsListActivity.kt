/*
 * Lists the goods of one channel, narrowed by subcategory and loaded page by page. onInit reads
 * the GoodsTypeData and optional menuTitle extras, binds mAdapter and asks PublicModel for the
 * channel's classifications. The reply sets the navigation menu and fills the horizontal table
 * with one classification's subcategories. Picking a subcategory stores mCategoryId and reloads,
 * while pull to refresh and load more page through getGoodsList, with mIndex as the next page and
 * mList as the rows shared with the adapter.
 */
package com.quabemex.ygw.view.activity.goods

import android.app.Activity
import android.content.Intent
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.GoodsTypeData
import com.quabemex.ygw.dialog.DialogPopupWindow
import com.quabemex.ygw.model.ClassificationGoodsListModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.view.adapter.AdpClassificationGoods
import com.quabemex.ygw.view.layout.MyHorizontalScrollViewTable
import com.quabemex.ygw.view.layout.MyNavigation

class ClassificationGoodsListActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity, goodsTypeData: GoodsTypeData,menuTitle:String) {
            val intent = Intent(activity, ClassificationGoodsListActivity::class.java)
            intent.putExtra("goodsTypeData", goodsTypeData)
            intent.putExtra("menuTitle", menuTitle)
            activity.startActivity(intent)
        }
    }

    private val mModel = ClassificationGoodsListModel()
    private lateinit var mGoodsTypeData: GoodsTypeData
    private var mCategoryId = 0
    private var menuTitle=""
    override fun onGetContentViewLayoutId(): Int = R.layout.activity_classification_goods_list
    override fun onInit() {
        showNoDataView(false)
        // The cast needs the extra that onStart puts in; a missing one throws here.
        mGoodsTypeData = intent.getSerializableExtra("goodsTypeData") as GoodsTypeData
        menuTitle = intent.getStringExtra("menuTitle") ?:""
        findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle(mGoodsTypeData.name)
        val listView = findViewById<BaseRefreshLayout>(R.id.act_classification_goods_list_refresh_layout).listView
        listView.setSelector(R.color.transparent)
        listView.adapter = mAdapter

        getClassificationList()
    }

    override fun onSetClick() {

        findViewById<BaseRefreshLayout>(R.id.act_classification_goods_list_refresh_layout).setRefreshOrLoadMore({ getGoodsList(1) }, { getGoodsList(2) })
    }

    private fun getClassificationList() {
        PublicModel.getClassificationList(this, mGoodsTypeData.channelId) {
            // The reply must hold at least one classification, since its first entry names the
            // menu and, without menuTitle, fills the table.
            findViewById<MyNavigation>(R.id.act_layout_my_navigation).setMenuClick(it[0].categoryName) {
                //选择分类
                val arrayList = ArrayList<String>()
                it.forEach { data ->
                    arrayList.add(data.categoryName)
                }
                DialogPopupWindow.onShow(this, arrayList, findViewById(R.id.act_layout_my_navigation)) { index ->
                    findViewById<MyNavigation>(R.id.act_layout_my_navigation).setMenuTitle(it[index].categoryName)

                    findViewById<MyHorizontalScrollViewTable>(R.id.act_classification_goods_list_my_horizontal_scrollview_table).onAddItem(this, it[index].list) { position ->
                        //选择子分类条目
                        mCategoryId = position
                        getGoodsList(0)
                    }
                }
            }
            if(!menuTitle.isNullOrBlank()){
                // If no classification has that name, the table is not filled and the menu keeps
                // the first name.
                it.firstOrNull { classification -> classification.categoryName==menuTitle }?.let {classification ->
                    findViewById<MyNavigation>(R.id.act_layout_my_navigation).setMenuTitle(classification.categoryName)
                    findViewById<MyHorizontalScrollViewTable>(R.id.act_classification_goods_list_my_horizontal_scrollview_table).onAddItem(this, classification.list) { index ->
                        //选择子分类条目
                        mCategoryId = index
                        getGoodsList(0)
                    }
                }
            }else{

                findViewById<MyHorizontalScrollViewTable>(R.id.act_classification_goods_list_my_horizontal_scrollview_table).onAddItem(this, it[0].list) { index ->
                    //选择子分类条目
                    mCategoryId = index
                    getGoodsList(0)
                }
            }
        }
    }

    private var mIndex = 1
    /**
     * wType 0 clears rows at once and starts from page 1, 1 (pull to refresh) restarts at page 1
     * but keeps rows until the reply, and 2 (load more) asks for the page in mIndex.
     */
    private fun getGoodsList(wType: Int) {
        when (wType) {
            0 -> {
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList, null, 2)
            }
            1 -> mIndex = 1
        }

        // page is captured so the reply advances from what it asked for: load more with mIndex 3
        // asks for page 3 and, on success, sets mIndex to 4. The second lambda ends the refresh or
        // load-more state and shows the no-data view while mList is empty.
        val page = mIndex
        mModel.getGoodsList(this, page, mCategoryId, { data ->
            // A page-1 reply replaces the list, so overlapping page-1 loads don't repeat rows.
            if (page == 1) mList.clear()
            mList.addAll(data)
            mAdapter.setDataAndUpDate(mList, null, 2)
            mIndex = page + 1
        }, { findViewById<BaseRefreshLayout>(R.id.act_classification_goods_list_refresh_layout).refreshOrLoadMoreComplete();showNoDataView(mList.isEmpty()); })
    }

    /**
     * The same list is handed to the adapter on each update; it is set up when the activity is
     * constructed.
     */
    private val mList = ArrayList<GoodsData>()
    /**
     * Tapping a row opens GoodsInfoActivity for its goodsId.
     */
    private val mAdapter = AdpClassificationGoods(this, R.layout.list_classification_goods_item) { GoodsInfoActivity.onStart(this, it.goodsId) }
}
