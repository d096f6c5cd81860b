/*
 * Checks the favourite goods and favourite shops lists reached from the mine tab. The tests cover
 * what the lists show, cancelling a favourite, opening an entry, a cancel the server refuses, the
 * empty state, and a login the server no longer knows. open launches the main screen, switches to
 * the mine tab and follows an entry to its screen. titles reads the first text of each row view,
 * and cancelRow confirms a row's cancel in its dialog. Expected lists come from FavouriteApi's
 * stub records for user 1, which the tests also change before acting.
 */
package com.quabemex.ygw.shops

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.activity.goods.ShopShowActivity
import com.quabemex.ygw.view.activity.mine.CollectionGoodsActivity
import com.quabemex.ygw.view.activity.mine.CollectionShopActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.FavouriteApi
import stubs.server.ShopServer

/** Jobs 33 (my favourite goods) and 34 (my favourite shops), opened from the mine tab. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {

    /** Opens the mine tab and clicks [entry]; returns the screen it opens. */
    private fun <T : Activity> open(entry: Int, cls: Class<T>): T {
        // A new main screen is launched on each call. Child 3 of the tab bar is the mine tab, and
        // the idle lets it show before entry is clicked.
        val main = AppDriver.launch(MainActivity::class.java)
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(3).performClick()
        AppDriver.idle()
        AppDriver.click(main, entry)
        return AppDriver.nextOf(main, cls)
    }

    private fun list(activity: Activity, id: Int) = activity.findViewById<BaseRefreshLayout>(id).listView

    /** The first text of each row on screen. */
    private fun titles(activity: Activity, id: Int) =
        list(activity, id).let { list -> (0 until list.childCount).map { AppDriver.texts(list.getChildAt(it)).first() } }

    private fun cancelRow(activity: Activity, id: Int, row: Int, button: Int) {
        list(activity, id).getChildAt(row).findViewById<View>(button).performClick()
        assertTrue(AppDriver.texts(activity).contains("确认取消收藏"))
        // The cancel takes effect only once the confirmation's OK is clicked.
        AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.title_dialog_tv_ok).performClick()
    }

    private fun noDataShown(activity: Activity) = activity.findViewById<View>(R.id.layout_no_data_linear_layout).visibility == View.VISIBLE

    @Test
    fun favouriteGoodsListOpenAndCancel() {
        AppDriver.fresh()
        AppDriver.login()
        val screen = open(R.id.fragMineTvCollectGoods, CollectionGoodsActivity::class.java)
        val id = R.id.act_collection_goods_refresh_layout
        // Waits until three rows are laid out, since rows appear only after the list request
        // returns.
        AppDriver.waitFor("the favourite goods") { titles(screen, id).size == 3 }
        assertEquals(listOf("广式早茶点心礼盒 12件装", "贵州茅台酒 飞天53度 500ml", "五常稻花香大米 5kg"), titles(screen, id))

        cancelRow(screen, id, 1, R.id.list_collection_goods_item_tv_cancel_collection)
        AppDriver.waitFor("the cancel") { AppDriver.texts(screen).contains("已取消收藏") }
        // User 1 keeps goods 10 and 7, compared in reverse of their stored order.
        assertEquals(listOf(10, 7), FavouriteApi.favouriteGoods.filter { it.userId == 1 }.map { it.goodId }.reversed())
        AppDriver.idle()
        assertEquals(listOf("广式早茶点心礼盒 12件装", "五常稻花香大米 5kg"), titles(screen, id))

        // Opens the second remaining row; the started intent carries goodsId 7 although 0 is
        // passed as the item id.
        list(screen, id).let { it.performItemClick(it.getChildAt(1), 1, 0) }
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(GoodsInfoActivity::class.java.name, it.component!!.className)
            assertEquals(7, it.getIntExtra("goodsId", -1))
        }
    }

    @Test
    fun favouriteShopsListOpenAndCancel() {
        AppDriver.fresh()
        AppDriver.login()
        val screen = open(R.id.fragMineTvCollectShop, CollectionShopActivity::class.java)
        val id = R.id.act_collection_shop_refresh_layout
        AppDriver.waitFor("the favourite shops") { titles(screen, id).size == 2 }
        assertEquals(listOf("粤香茶餐厅", "优选生鲜超市"), titles(screen, id))

        cancelRow(screen, id, 0, R.id.list_collection_shop_item_tv_cancel_collection)
        AppDriver.waitFor("the cancel") { AppDriver.texts(screen).contains("已取消收藏") }
        // Only mart 4 remains in user 1's favourite shops, and it is the single row left.
        assertEquals(listOf(4), FavouriteApi.favouriteShops.filter { it.userId == 1 }.map { it.martId })
        AppDriver.idle()
        assertEquals(listOf("优选生鲜超市"), titles(screen, id))

        list(screen, id).let { it.performItemClick(it.getChildAt(0), 0, 0) }
        val shop = AppDriver.nextOf(screen, ShopShowActivity::class.java)
        // Opening that row starts the shop screen with that shop's data.
        assertEquals("优选生鲜超市", shop.mShopData.martName)
    }

    @Test
    fun aCancelTheServerRefusesKeepsTheRowAndAnEmptyListShowsNoData() {
        AppDriver.fresh()
        AppDriver.login()
        val screen = open(R.id.fragMineTvCollectShop, CollectionShopActivity::class.java)
        val id = R.id.act_collection_shop_refresh_layout
        AppDriver.waitFor("the favourite shops") { titles(screen, id).size == 2 }
        assertTrue(!noDataShown(screen))
        // cancelled meanwhile elsewhere: the server refuses with its msg and the row stays
        FavouriteApi.favouriteShops.removeAll { it.userId == 1 && it.martId == 1 }
        cancelRow(screen, id, 0, R.id.list_collection_shop_item_tv_cancel_collection)
        AppDriver.waitFor("the refusal") { AppDriver.texts(screen).contains("未收藏该店铺") }
        // After the refusal, both rows stay.
        assertEquals(listOf("粤香茶餐厅", "优选生鲜超市"), titles(screen, id))

        FavouriteApi.favouriteShops.clear()
        // The refusal dialog is closed before the list is dragged.
        AppDriver.dialog()!!.dismiss()
        // Dragging down from y 100 to 700 makes the list load again, and it now gets no favourites
        // back.
        AppDriver.drag(screen.findViewById(id), 100f, 700f)
        AppDriver.waitFor("the empty list") { noDataShown(screen) }
        assertEquals(emptyList<String>(), titles(screen, id))
    }

    @Test
    fun aStaleLoginOpensTheLoginScreen() {
        AppDriver.fresh()
        AppDriver.login()
        // Clearing the server's tokens leaves the app's login unknown to the server, so opening
        // favourite goods leads to the login screen.
        ShopServer.tokens.clear()
        val screen = open(R.id.fragMineTvCollectGoods, CollectionGoodsActivity::class.java)
        AppDriver.nextOf(screen, LoginActivity::class.java)
    }
}
