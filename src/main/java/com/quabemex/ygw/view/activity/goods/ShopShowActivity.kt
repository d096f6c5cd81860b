/*
 * Shows one shop passed in through the intent (its picture, name and address) above a paged list
 * of that shop's goods, with buttons to search, collect the shop, pick a map for navigation and
 * open the dialer. onStart packs the ShopData into the intent and onInit reads it back into
 * mShopData, which every click handler and every load uses, so it must be set before any of them
 * run. Loading always goes through getDataList: onChoice passes 0, a pull to refresh passes 1 and
 * load-more passes 2. mIndex, the next page to ask for, and mList, the rows handed to mAdapter,
 * are the state these calls share.
 */
package com.quabemex.ygw.view.activity.goods

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.img.MyImage
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.dialog.DialogMapChoice
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.ShopShowModel
import com.quabemex.ygw.view.adapter.AdpClassificationGoods

class ShopShowActivity : MyActivity()
{
    companion object
    {
        // Puts the ShopData under the key "shopData", the key onInit reads it back from with
        // getSerializableExtra, so both places must use the same key.
        fun onStart(activity: Activity, shopData: ShopData)
        {
            val intent = Intent(activity, ShopShowActivity::class.java)
            intent.putExtra("shopData", shopData)
            activity.startActivity(intent)
        }
    }

    val mModel = ShopShowModel()
    lateinit var mShopData: ShopData
    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_shop_show
    }

    override fun onInit() {
        showNoDataView(false)
        // The cast is non-null, so starting this screen without that extra throws here.
        mShopData = intent.getSerializableExtra("shopData") as ShopData
        MyImage.loadPic(
            findViewById<ShapeableImageView>(R.id.act_shop_show_img_shop_pic),
            mShopData.log
        )
        findViewById<TextView>(R.id.act_shop_show_tv_shop_name).text = mShopData.martName
        findViewById<TextView>(R.id.act_shop_show_tv_shop_address).text = mShopData.address
        findViewById<BaseRefreshLayout>(R.id.act_shop_show_refresh_layout).listView.let {
            it.setSelector(com.example.yiyuan.yiyuanjiuye.R.color.transparent)
            it.adapter = mAdapter
        }
        // Runs after the adapter is attached: it highlights the first tab and loads page 1.
        onChoice(0)
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_shop_show_tv_search).setOnClickListener {
            SearchActivity.onStart(this, mShopData.categoryId, mShopData.martId)
        }
        findViewById<ImageView>(R.id.act_shop_show_img_collect).setOnClickListener {
            // The callback receives a message string, shows it in a dialog and switches the icon
            // to the collected picture.
            PublicModel.onCollectShop(this, mShopData.martId) {
                findViewById<ImageView>(R.id.act_shop_show_img_collect).setImageResource(com.example.yiyuan.yiyuanjiuye.R.mipmap.mine_collection)
                MyTitleDialog.onShow(this, strContent = it)
            }
        }
        findViewById<TextView>(R.id.act_shop_show_tv_daohang).setOnClickListener {
            DialogMapChoice.onShow(this, mShopData.lat, mShopData.lon, mShopData.address)
        }
        findViewById<ImageView>(R.id.act_shop_show_img_phone).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mShopData.contact}")).let {
                startActivity(it)
            }
        }
        findViewById<TextView>(R.id.act_shop_show_tv_home_page).setOnClickListener { onChoice(0) }
        findViewById<TextView>(R.id.act_shop_show_tv_all_goods).setOnClickListener { onChoice(1) }
        findViewById<BaseRefreshLayout>(R.id.act_shop_show_refresh_layout).setRefreshOrLoadMore({ getDataList(1) }, { getDataList(2) })
    }

    /**
     * Next page to request: it starts at 1 and becomes page + 1 after each reply that returns
     * rows.
     */
    var mIndex = 1
    var mList = ArrayList<GoodsData>()
    val mAdapter = AdpClassificationGoods(this, com.example.yiyuan.yiyuanjiuye.R.layout.list_classification_goods_item, { goods ->
        GoodsInfoActivity.onStart(this, goods.goodsId)
    })

    /**
     * Both tabs are reset to the title colour first, so only the chosen one is highlighted; any
     * index other than 0 or 1 leaves both plain. The list is then reloaded from page 1.
     */
    fun onChoice(index: Int) {
        findViewById<TextView>(R.id.act_shop_show_tv_home_page).setTextColor(ContextCompat.getColor(this, com.example.yiyuan.yiyuanjiuye.R.color.tv_title_color))
        findViewById<TextView>(R.id.act_shop_show_tv_all_goods).setTextColor(ContextCompat.getColor(this, com.example.yiyuan.yiyuanjiuye.R.color.tv_title_color))
        when (index) {
            0 -> {
                findViewById<TextView>(R.id.act_shop_show_tv_home_page).setTextColor(ContextCompat.getColor(this, com.example.yiyuan.yiyuanjiuye.R.color.main_color))
            }

            1 -> {
                findViewById<TextView>(R.id.act_shop_show_tv_all_goods).setTextColor(ContextCompat.getColor(this, com.example.yiyuan.yiyuanjiuye.R.color.main_color))
            }
        }
        getDataList(0)
    }

    /**
     * @param state :0清除原数据，1刷新，2加载更多数据
     */
    fun getDataList(state: Int) {
        // State 0 empties the rows at once, 1 only rewinds to page 1 so the old rows stay until
        // the reply, and 2 keeps mIndex. For example, after pages 1 and 2 have loaded, mIndex is
        // 3, so load-more asks for page 3 and a refresh asks for page 1.
        when (state) {
            0 -> {
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList)
            }

            1 -> {

                mIndex = 1
            }
        }
        // Captures the page being requested, so the callbacks work from it and not from mIndex,
        // which another load may change in the meantime.
        val page = mIndex
        PublicModel.getShopGoodsList(
            this, page, mShopData.categoryId, mShopData.martId, null, "", {
                // A page-1 reply replaces the rows (a refresh keeps the old ones visible until
                // then), so overlapping page-1 loads don't repeat them.
                if (page == 1) mList.clear()
                mList.addAll(it)
                mAdapter.setDataAndUpDate(mList, jiSuanHangShu = 2)
                mIndex = page + 1
            }, {
                // Ends the refresh or load-more spinner and shows the empty view when no rows are
                // held.
                findViewById<BaseRefreshLayout>(R.id.act_shop_show_refresh_layout).refreshOrLoadMoreComplete()
                showNoDataView(mList.isEmpty())
            })
    }
}
