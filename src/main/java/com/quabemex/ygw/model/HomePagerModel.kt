/*
 * Loads the home page's data: ads, first-level goods categories, featured shops and goods.
 * onInitViewData fills the view at once from whatever CacheShared still holds. onRefreshView then
 * runs the network requests one after another, in a fixed order: top ads, auto-hide ads,
 * categories, featured shops, goods. Each request is started from the second lambda of the
 * NetworkPackage call before it. Non-empty results are written back to the cache, and
 * callBackFinish is reached only at the very end of the chain.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.AdvertisementData
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.GoodsTypeData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.network.NetworkPackage

/**
 * 首页模型
 */
class HomePagerModel : BaseModel() {

    //商品一级分类
    val mListGoodsType = arrayListOf<GoodsTypeData>()

    /**
     * 设置视图数据
     */
    fun onInitViewData(
            callBackAdvertisement: (List<AdvertisementData>) -> Unit,
            callBackFeaturedShop: (List<ShopData>) -> Unit,
            callBackGoods: (List<GoodsData>) -> Unit
    ) {
        // Each cached list that is non-null is handed on, and a null one is skipped. Auto-hide ads
        // are never cached, so they cannot be restored here.
        CacheShared.apply {
            //顶部广告
            getHomePageAdvertisementList()?.let {
                callBackAdvertisement.invoke(it)
            }
            //商品一级分类
            getGoodsTypeList()?.let {
                // Clearing first replaces the categories instead of appending, so calling this
                // more than once does not duplicate entries.
                mListGoodsType.clear()
                mListGoodsType.addAll(it)
            }
            //精选商家
            getHomePageFeaturedShopList()?.let {
                callBackFeaturedShop.invoke(it)
            }
            //商品
            getHomePageGoodsList()?.let {
                callBackGoods.invoke(it)
            }
        }
    }

    /**
     * 刷新视图数据
     */
    fun onRefreshView(
            activity: Activity,
            callBackAdvertisement: (MutableList<AdvertisementData>) -> Unit,
            callBackAutoHideAdvertisement: (MutableList<AdvertisementData>) -> Unit,
            callBackFeaturedShop: (MutableList<ShopData>) -> Unit,
            callBackGoods: (MutableList<GoodsData>) -> Unit,
            callBackFinish: () -> Unit
    ) {
        // Only the first link of the chain is started here, and every later request follows from
        // it.
        getHomePageTopAdvertisement(activity,
                callBackAdvertisement,
                callBackAutoHideAdvertisement,
                callBackFeaturedShop,
                callBackGoods,
                callBackFinish)
    }

    /**
     * 获取首页顶部广告
     */
    fun getHomePageTopAdvertisement(
            activity: Activity,
            callBackAdvertisement: (MutableList<AdvertisementData>) -> Unit,
            callBackAutoHideAdvertisement: (MutableList<AdvertisementData>) -> Unit,
            callBackFeaturedShop: (MutableList<ShopData>) -> Unit,
            callBackGoods: (MutableList<GoodsData>) -> Unit,
            callBackFinish: () -> Unit
    ) = NetworkPackage.getHomePageTopAdvertisement(activity, 1, {
        // An empty reply leaves both the cached ads and the view untouched, so the last good data
        // stays on screen.
        if (it.isNotEmpty()) {
            CacheShared.saveHomePageAdvertisementList(it)
            callBackAdvertisement.invoke(it)
        }
    }, {
        //获取首页顶部自动隐藏广告
        getHomePageAutoHideAdvertisement(activity,
                callBackAutoHideAdvertisement,
                callBackFeaturedShop,
                callBackGoods,
                callBackFinish)
    })


    /**
     * 获取首页顶部自动隐藏广告
     */
    fun getHomePageAutoHideAdvertisement(
            activity: Activity,
            callBackAdvertisement: (MutableList<AdvertisementData>) -> Unit,
            callBackFeaturedShop: (MutableList<ShopData>) -> Unit,
            callBackGoods: (MutableList<GoodsData>) -> Unit,
            callBackFinish: () -> Unit
    ) = NetworkPackage.getHomePageTopAdvertisement(activity, 2, {
        // Type 2 ads are passed to the view but never saved, unlike type 1.
        if (it.isNotEmpty()) {
            callBackAdvertisement.invoke(it)
        }
    }, {
        //获取商品一级分类
        getGoodsTypeList(activity,
                callBackFeaturedShop,
                callBackGoods,
                callBackFinish)
    })


    /**
     * 获取商品一级分类 精选商家
     */
    fun getGoodsTypeList(
            activity: Activity,
            callBackFeaturedShop: (MutableList<ShopData>) -> Unit,
            callBackGoods: (MutableList<GoodsData>) -> Unit,
            callBackFinish: () -> Unit
    ) = NetworkPackage.getGoodsTypeList(activity, {
        // Categories are kept in the cache and in mListGoodsType, but no callback reports them to
        // the view.
        if (it.isNotEmpty()) {
            CacheShared.saveGoodsTypeList(it)
            //保存结果
            mListGoodsType.clear()
            mListGoodsType.addAll(it)
        }
    }, {
        // The featured shop request starts only once NetworkPackage runs this second lambda for
        // the category request.
        getShopFeaturedList(activity,
                callBackFeaturedShop,
                callBackGoods,
                callBackFinish)
    })


    /**
     * 获取精选商家
     */
    fun getShopFeaturedList(
            activity: Activity,
            callBackFeaturedShop: (MutableList<ShopData>) -> Unit,
            callBackGoods: (MutableList<GoodsData>) -> Unit,
            callBackFinish: () -> Unit
    ) = NetworkPackage.getShopList(activity, 0, {
        // The 0 passed to getShopList picks the featured list, and an empty reply keeps the cached
        // shops.
        if (it.isNotEmpty()) {
            CacheShared.saveHomePageFeaturedShopList(it)
            callBackFeaturedShop.invoke(it)
        }
    }, {
        getHomePageGoodsList(activity, callBackGoods, callBackFinish)
    })


    /**
     * 获取首页商品
     */
    fun getHomePageGoodsList(
            activity: Activity,
            callBackGoods: (MutableList<GoodsData>) -> Unit,
            callBackFinish: () -> Unit
    ) = NetworkPackage.getHomePageGoodsList(activity, {
        // The cache is updated only when there are goods, so an empty reply never erases them.
        if (it.isNotEmpty()) {
            CacheShared.saveHomePageGoodsList(it)
        }
        // Unlike the earlier steps, goods are passed on even when empty, so the view can show that
        // there are none.
        callBackGoods.invoke(it)
    }, {
        // This is the only place callBackFinish runs; if any earlier step never reaches its second
        // lambda, it is never called.
        callBackFinish.invoke()
    })


}
