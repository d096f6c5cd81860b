/*
 * Prepares home page data before the main screen opens, one step at a time: advertisements, goods
 * types, featured shops, recommended goods, then MainActivity. Each step reads its list from
 * CacheShared. When the list is missing or empty, the step fetches it, saves a non-empty result
 * and starts the next step from the fetch's second lambda; otherwise it starts the next step at
 * once. Calling a later method directly skips every earlier step.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.activity.MainActivity

class WelcomeModel : BaseModel() {
    /**
     * 初始化展示数据
     * @param activity Activity
     */
    fun onInitData(activity: Activity) {
        // 获取首页广告图
        getHomePageAdvertisementList(activity)
    }

    /**
     * 获取首页广告图
     * @param activity Activity
     */
    fun getHomePageAdvertisementList(activity: Activity) {
        CacheShared.getHomePageAdvertisementList().let {
            // Null and empty both count as a cache miss, so an empty cached list is fetched again.
            if (it.isNullOrEmpty()) {
                // The chain moves on only from the second lambda, so if NetworkPackage never calls
                // it the user stays on this screen.
                NetworkPackage.getHomePageTopAdvertisement(activity, 1, { data ->
                    if (data.isNotEmpty()) {
                        // Only non-empty results are saved, so an empty response leaves the cache
                        // empty and the next launch fetches again.
                        CacheShared.saveHomePageAdvertisementList(data)
                    }
                }, {
                    // 获取商品类别
                    getGoodsTypeData(activity)
                })
            } else {
                // 获取商品类别
                getGoodsTypeData(activity)
            }
        }
    }

    /**
     * 获取商品类别
     * @param activity Activity
     */
    fun getGoodsTypeData(activity: Activity) {
        CacheShared.getGoodsTypeList().let {
            if (it.isNullOrEmpty()) {
                NetworkPackage.getGoodsTypeList(activity, { data ->
                    if (data.isNotEmpty()) {
                        CacheShared.saveGoodsTypeList(data)
                    }
                }, {
                    // 加载推荐店铺
                    getShopList(activity)
                })
            } else {
                // 加载推荐店铺
                getShopList(activity)
            }
        }
    }

    /**
     * 加载推荐店铺
     * @param activity Activity
     */
    fun getShopList(activity: Activity) {
        CacheShared.getHomePageFeaturedShopList().let {
            if (it.isNullOrEmpty()) {
                NetworkPackage.getShopList(activity, 0, { data ->
                    if (data.isNotEmpty()) {
                        CacheShared.saveHomePageFeaturedShopList(data)
                    }
                }, {
                    // 加载首页猜你喜欢
                    getHomePageGoodsList(activity)
                })
            } else {
                // 加载首页猜你喜欢
                getHomePageGoodsList(activity)
            }
        }
    }

    /**
     * 加载首页猜你喜欢数据
     * @param activity Activity
     */
    fun getHomePageGoodsList(activity: Activity) {
        CacheShared.getHomePageGoodsList().let {
            if (it.isNullOrEmpty()) {
                NetworkPackage.getHomePageGoodsList(activity, { data ->
                    if (data.isNotEmpty()) {
                        CacheShared.saveHomePageGoodsList(data)
                    }
                }, {
                    // 跳转到主页
                    onSkipToMainActivity(activity)
                })
            } else {
                // 跳转到主页
                onSkipToMainActivity(activity)
            }
        }
    }

    /**
     * 跳转到主页
     * @param activity
     */
    fun onSkipToMainActivity(activity: Activity) {
        // 跳转到主页
        MainActivity.onStart(activity)

        // Finishing after starting MainActivity keeps this screen off the back stack.
        activity.finish()

    }
}
