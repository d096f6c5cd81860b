/*
 * Runs the shop screens under Robolectric, one scenario per test. Each test calls
 * AppDriver.fresh() first, may simulate a GPS fix so that distances and routes have an origin, and
 * opens a screen. It then uses AppDriver.waitFor for the asynchronous loads before asserting on
 * visible texts, list rows, favourites held by FavouriteApi and the intents the screens start. The
 * helpers build on one another: storefront opens a category's shop list, waits for its rows, taps
 * the first one and returns the ShopShowActivity that follows, while rows and tapRow read and
 * click the ListView inside a BaseRefreshLayout.
 */
package com.quabemex.ygw.shops

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.activity.goods.SearchActivity
import com.quabemex.ygw.view.activity.goods.SearchGoodsActivity
import com.quabemex.ygw.view.activity.goods.ShopShowActivity
import com.quabemex.ygw.view.activity.mine.ContactUsActivity
import com.quabemex.ygw.view.activity.shop.show.ShopShowListActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.CatalogueApi
import stubs.server.FavouriteApi
import stubs.server.ShopServer

/** Jobs 23 (a shop's storefront), 24 (nearby shops on the shops tab), 25 (a category's shops) and 42 (contact us). */
@RunWith(RobolectricTestRunner::class)
class ShopsTest {
    /**
     * Robolectric's application, used for the LocationManager shadow and for the package manager
     * in the navigation test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The device reports a gps fix; MyLocation, started with the app, takes it. */
    private fun locateAt(lat: Double, lon: Double) {
        // The time is set to now because AMapLocationClient picks the newest last-known fix by its
        // time.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
        })
        // The fix reaches MyLocation through a main-looper post, so this waits until the app's
        // latitude equals the simulated one exactly.
        AppDriver.waitFor("the location") { MyApplication.instance.mMyLocation.mLatitude == lat }
    }

    /**
     * The id must name a BaseRefreshLayout on that screen; the rows live in its inner ListView.
     */
    private fun list(activity: Activity, id: Int) = activity.findViewById<BaseRefreshLayout>(id).listView

    /**
     * Only attached children are read, so this gives the rows on screen rather than every adapter
     * item; each row is the list of texts AppDriver.texts finds in it.
     */
    private fun rows(activity: Activity, id: Int): List<List<String>> =
        list(activity, id).let { list -> (0 until list.childCount).map { AppDriver.texts(list.getChildAt(it)) } }

    /**
     * The position is an adapter position, and the child index is that position minus
     * firstVisiblePosition; position 1 with the first visible row at 0 clicks child 1.
     */
    private fun tapRow(activity: Activity, id: Int, position: Int) =
        list(activity, id).let { it.performItemClick(it.getChildAt(position - it.firstVisiblePosition), position, 0) }

    /**
     * Starts from a bare Activity, so the shop list must load at least one row for the tap on row
     * 0 to open a storefront.
     */
    private fun storefront(channelId: Int, title: String): ShopShowActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShopShowListActivity.onStart(from, title, channelId)
        val screen = AppDriver.nextOf(from, ShopShowListActivity::class.java)
        AppDriver.waitFor("the shops") { rows(screen, R.id.act_shop_show_list_refresh_layout).isNotEmpty() }
        tapRow(screen, R.id.act_shop_show_list_refresh_layout, 0)
        return AppDriver.nextOf(screen, ShopShowActivity::class.java)
    }

    private fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog()

    @Test
    fun shopsTabListsTheNearbyShopsOfEachCategoryNearestFirst() {
        AppDriver.fresh()
        locateAt(23.1300, 113.3250)
        val main = AppDriver.launch(MainActivity::class.java)
        // Child 1 of the bottom navigation is the shops tab; the safe call below covers the title
        // layout not being inflated yet.
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(1).performClick()
        AppDriver.waitFor("the shop categories") {
            main.findViewById<LinearLayout>(R.id.fragShopListLayoutTitle)?.childCount == CatalogueApi.shopChannels.size
        }
        val titles = main.findViewById<LinearLayout>(R.id.fragShopListLayoutTitle)
        assertEquals(CatalogueApi.shopChannels.map { it.name }, AppDriver.texts(titles))
        AppDriver.waitFor("the first category's shops") { rows(main, R.id.fragShopListBaseRefreshLayout).isNotEmpty() }
        // With the fix at 23.1300, 113.3250, a row reads name, address and distance, and distances
        // under a kilometre show as metres with one decimal.
        assertEquals(listOf(listOf("粤香茶餐厅", "广州市天河区体育西路103号维多利广场B1层", "904.0m")), rows(main, R.id.fragShopListBaseRefreshLayout))

        titles.getChildAt(1).performClick()
        AppDriver.waitFor("the second category's shops") { rows(main, R.id.fragShopListBaseRefreshLayout).size == 2 }
        // Only name and distance are compared; 326.0m before 3.46km shows the nearest-first order
        // and the switch to kilometres.
        assertEquals(listOf(listOf("好邻居便利店", "326.0m"), listOf("优选生鲜超市", "3.46km")),
            rows(main, R.id.fragShopListBaseRefreshLayout).map { listOf(it[0], it[2]) })
        // The phone icon of the second row dials that shop; nextStartedActivity consumes the
        // intent it returns.
        list(main, R.id.fragShopListBaseRefreshLayout).getChildAt(1).findViewById<View>(R.id.list_nearby_img_dianhua).performClick()
        assertEquals(Uri.parse("tel:13800138005"), shadowOf(main).nextStartedActivity.data)

        // Tapping position 1 opens the storefront of the second, farther shop.
        tapRow(main, R.id.fragShopListBaseRefreshLayout, 1)
        val shop = AppDriver.nextOf(main, ShopShowActivity::class.java)
        assertEquals("优选生鲜超市", shop.findViewById<TextView>(R.id.act_shop_show_tv_shop_name).text.toString())
    }

    @Test
    fun aCategorysShopsOnTheirOwnScreen() {
        AppDriver.fresh()
        locateAt(23.1300, 113.3250)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Channel 4 with its title; the title must appear among the screen's texts.
        ShopShowListActivity.onStart(from, "生活服务", 4)
        val screen = AppDriver.nextOf(from, ShopShowListActivity::class.java)
        assertTrue(AppDriver.texts(screen).contains("生活服务"))
        AppDriver.waitFor("the shops") { rows(screen, R.id.act_shop_show_list_refresh_layout).isNotEmpty() }
        assertEquals(listOf(listOf("洁家家政服务中心", "广州市越秀区中山五路33号大马站商业中心5楼", "5.62km")), rows(screen, R.id.act_shop_show_list_refresh_layout))
        tapRow(screen, R.id.act_shop_show_list_refresh_layout, 0)
        val shop = AppDriver.nextOf(screen, ShopShowActivity::class.java)
        assertEquals("洁家家政服务中心", shop.findViewById<TextView>(R.id.act_shop_show_tv_shop_name).text.toString())
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp") // a whole row of two goods fits in the list: it can be pulled up
    fun storefrontShowsItsGoodsPageByPageSearchesThemCollectsTheShopAndCalls() {
        AppDriver.fresh()
        // twelve goods in the shop: two pages
        repeat(6) { i -> CatalogueApi.goods += ShopServer.gson.fromJson(ShopServer.gson.toJson(CatalogueApi.goods[i]), CatalogueApi.Good::class.java).apply { goodId = 100 + i; goodName = "加购$i" } }
        // Collecting needs a logged-in user (id 1 below); the logged-out case opens the login
        // screen instead.
        AppDriver.login()
        val shop = storefront(3, "酒水饮料")
        assertTrue(AppDriver.texts(shop).containsAll(listOf("老酒坊名酒行", "广州市越秀区北京路步行街188号")))
        AppDriver.waitFor("the first page") { shop.mList.size == 10 }
        val list = list(shop, R.id.act_shop_show_refresh_layout)
        // Scrolling to the last item lets the pull-up on the refresh layout load the next page.
        list.setSelection(list.count - 1)
        AppDriver.idle()
        AppDriver.drag(shop.findViewById(R.id.act_shop_show_refresh_layout), 600f, 100f)
        AppDriver.waitFor("the second page") { shop.mList.size == 12 }
        // The page order must match the catalogue's order for shop 3, copies included.
        assertEquals(CatalogueApi.goods.filter { it.martId == 3 }.map { it.goodName }, shop.mList.map { it.goodsName })

        // The collect icon toggles: the first tap adds user 1's favourite for shop 3, and the
        // second removes it.
        AppDriver.click(shop, R.id.act_shop_show_img_collect)
        AppDriver.waitFor("the collect answer") { AppDriver.texts(shop).contains("收藏成功") }
        assertTrue(FavouriteApi.favouriteShops.any { it.userId == 1 && it.martId == 3 })
        AppDriver.click(shop, R.id.act_shop_show_img_collect)
        AppDriver.waitFor("the second answer") { AppDriver.texts(shop).contains("已取消收藏") }
        assertTrue(FavouriteApi.favouriteShops.none { it.userId == 1 && it.martId == 3 })

        AppDriver.click(shop, R.id.act_shop_show_img_phone)
        shadowOf(shop).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals(Uri.parse("tel:13800138001"), it.data)
        }

        AppDriver.click(shop, R.id.act_shop_show_tv_search)
        val search = AppDriver.nextOf(shop, SearchActivity::class.java)
        AppDriver.type(search, R.id.act_search_edt_search, "五粮液")
        AppDriver.click(search, R.id.navigation_btn_menu)
        val found = AppDriver.nextOf(search, SearchGoodsActivity::class.java)
        AppDriver.waitFor("the search results") { AppDriver.texts(found).any { it.startsWith("五粮液") } }
        assertTrue(AppDriver.texts(found).none { it.startsWith("贵州茅台") })

        // The shop screen is still alive after the search screens, so its first goods cell can be
        // clicked and must start GoodsInfoActivity.
        shop.findViewById<View>(R.id.list_classification_goods_item_layout_1).performClick()
        assertEquals(GoodsInfoActivity::class.java.name, shadowOf(shop).nextStartedActivity.component!!.className)
    }

    @Test
    fun navigationOffersTheMapAppsAndFallsBackToTheStore() {
        AppDriver.fresh()
        locateAt(23.1300, 113.3250)
        val shop = storefront(3, "酒水饮料")
        val instrumentation = shadowOf(app)
        // With activity checking on, starting an intent that nothing resolves fails, which models
        // a device without map apps or a store.
        instrumentation.checkActivities(true)
        // no map app and no store: nothing opens, the choice closes
        AppDriver.click(shop, R.id.act_shop_show_tv_daohang)
        latestDialog().findViewById<View>(R.id.dialog_map_choice_tv_gaode).performClick()
        assertNull(shadowOf(shop).nextStartedActivity)
        // The choice dialog must close even though nothing opened.
        assertTrue(!latestDialog().isShowing)
        // a store but no map app: the map app's store page
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.map"))
        // Registering a resolver for the market intent makes only the store page resolvable, so
        // the Tencent choice falls back to it.
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" }
        })
        AppDriver.click(shop, R.id.act_shop_show_tv_daohang)
        latestDialog().findViewById<View>(R.id.dialog_map_choice_tv_tengxun).performClick()
        assertEquals(store.data, shadowOf(shop).nextStartedActivity.data)
        // a map app that takes any route: the route from the user's location to the shop
        instrumentation.checkActivities(false)
        AppDriver.click(shop, R.id.act_shop_show_tv_daohang)
        latestDialog().findViewById<View>(R.id.dialog_map_choice_tv_tengxun).performClick()
        val route = shadowOf(shop).nextStartedActivity.data.toString()
        assertTrue(route, route.startsWith("qqmap://map/routeplan?type=walk"))
        // fromcoord is the simulated fix: 23.1300 and 113.3250 print as 23.13 and 113.325, and the
        // shop's address is URI-encoded.
        assertTrue(route, route.contains("fromcoord=23.13,113.325&to=${Uri.encode("广州市越秀区北京路步行街188号")}&tocoord=23.1253,113.2693"))
    }

    @Test
    fun collectingAShopWhileLoggedOutOpensTheLogin() {
        AppDriver.fresh()
        val shop = storefront(1, "美食餐饮")
        AppDriver.click(shop, R.id.act_shop_show_img_collect)
        AppDriver.nextOf(shop, LoginActivity::class.java)
        // The favourite count stays at the 3 that fresh() leaves, so no favourite was added while
        // logged out.
        assertEquals(3, FavouriteApi.favouriteShops.size)
    }

    @Test
    fun contactUsShowsTheCompanyOnTheMapNavigatesAndCalls() {
        AppDriver.fresh()
        AppDriver.login()
        val main = AppDriver.launch(MainActivity::class.java)
        // Child 3 of the bottom navigation opens the mine tab; idle lets its fragment show before
        // the contact entry is clicked.
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(3).performClick()
        AppDriver.idle()
        AppDriver.click(main, R.id.fragMineTvLianXiWoMen)
        val contact = AppDriver.nextOf(main, ContactUsActivity::class.java)
        val mapView = contact.findViewById<com.amap.api.maps.MapView>(R.id.act_contact_us_map_view)
        // Reads the camera each time it is called, so later calls see drags and recentring.
        val camera = { mapView.map.cameraPosition.let { Triple(it.target.latitude, it.target.longitude, it.zoom) } }
        // The contact screen opens centred on the company at zoom 15.
        assertEquals(Triple(25.112987, 104.925866, 15f), camera())

        // a tap on the company marker (centred, its icon above the point) offers the map apps
        val x = mapView.width / 2f
        // The camera targets the marker, so the marker sits at the view's centre; AMap.hit accepts
        // points from the icon's top to 8 dp below the point, so 5 px above the centre lands on
        // it.
        val y = mapView.height / 2f - 5
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point move less than the 8 dp drag threshold, so AMap treats
        // them as a tap and calls the info-window listener.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        latestDialog().findViewById<View>(R.id.dialog_map_choice_tv_gaode).performClick()
        // The Gaode route URI carries the company's coordinates as destination and its encoded
        // address as the name.
        assertEquals("amapuri://route/plan/?dlat=25.112987&dlon=104.925866&dname=${Uri.encode("示例省示例市示例区示例路1号")}&dev=0&t=0",
            shadowOf(contact).nextStartedActivity.data.toString())

        AppDriver.click(contact, R.id.act_contact_us_tv_phone)
        shadowOf(contact).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals(Uri.parse("tel:400-000-0000"), it.data)
        }

        // A drag moves the camera off the company; tapping the address title must bring back the
        // same target and zoom.
        AppDriver.drag(mapView, 300f, 100f)
        assertTrue(camera().first != 25.112987)
        AppDriver.click(contact, R.id.act_contact_us_tv_address_title)
        assertEquals(Triple(25.112987, 104.925866, 15f), camera())
    }
}
