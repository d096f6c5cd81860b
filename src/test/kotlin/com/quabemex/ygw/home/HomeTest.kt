/*
 * Holds the screen helpers other tests share, and the tests of MainActivity's tabs, system notice
 * and home feed. openHome resets the stub server, launches MainActivity, waits for the notice
 * dialog and closes it. It then finds the HomePagerFragment and waits until its adapter holds
 * goods, so callers start on a loaded feed. dialogTexts and dialogWith read Robolectric's record
 * of every dialog shown and keep only those still showing. Expected values are built from the stub
 * data in CatalogueApi, PublicApi and ShopServer, then compared with views, adapters and
 * CacheShared.
 */
package com.quabemex.ygw.home

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.MyBanner
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.GoodsTypeData
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.goods.ClassificationGoodsListActivity
import com.quabemex.ygw.view.activity.goods.ClassificationListActivity
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import com.quabemex.ygw.view.fragment.FeedbackFragment
import com.quabemex.ygw.view.fragment.HomePagerFragment
import com.quabemex.ygw.view.fragment.MineFragment
import com.quabemex.ygw.view.fragment.ShopListFragment
import com.quabemex.ygw.view.layout.LayoutBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.CatalogueApi
import stubs.server.PublicApi
import stubs.server.ShopServer

/** MainActivity as the welcome screen opens it, on a fresh server: the system notice read and closed, the feed loaded. */
internal fun openHome(): Pair<MainActivity, HomePagerFragment> {
    // Reset comes first, because the notice and the feed are both loaded from the stub server on
    // launch.
    AppDriver.fresh()
    val main = AppDriver.launch(MainActivity::class.java)
    // The notice arrives with a server answer, so its dialog is waited for, with 60 given as the
    // wait's limit.
    AppDriver.waitFor("the system notice", 60) { dialogWith(R.id.dialog_system_message_tv_ok) != null }
    dialogWith(R.id.dialog_system_message_tv_ok)!!.findViewById<View>(R.id.dialog_system_message_tv_ok).performClick()
    // first picks the HomePagerFragment whatever its position among the fragment manager's
    // fragments.
    val home = main.supportFragmentManager.fragments.first { it is HomePagerFragment } as HomePagerFragment
    // The feed counts as loaded once its adapter list is non-empty; the idle after it lets the
    // rows and the head lay out.
    AppDriver.waitFor("the home goods", 60) { home.mAdapter.mListT.isNotEmpty() }
    AppDriver.idle()
    return main to home
}

/**
 * The texts of the dialogs on screen; the loading dialog shows late, so it can be the latest
 * dialog while a message stays open under it.
 */
internal fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { AppDriver.texts(it.window!!.decorView) }

/** The dialog on screen that holds the view [id]. */
internal fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

/** Jobs 9-14: the main tabs, the system notice, the home feed and what its head and list open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class HomeTest {

    /**
     * single throws unless exactly one fragment is visible, so every call also checks that only
     * one tab's page shows.
     */
    private fun visible(main: MainActivity) = main.supportFragmentManager.fragments.single { it.isVisible }

    /**
     * The child index in the bottom navigation is the tab index, from 0 for home to 3 for the last
     * tab used here.
     */
    private fun tab(main: MainActivity, index: Int) =
        main.findViewById<LayoutBottomNavigation>(R.id.act_main_layout_bottom_navigation).getChildAt(index) as TextView

    /**
     * A full back press is a down then an up event; the idle lets the activity handle it before
     * the next check.
     */
    private fun back(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        AppDriver.idle(100)
    }

    @Test
    fun tabsSwitchTheLastTwoThroughTheLoginAndBackReturnsHomeThenExitsOnASecondPress() {
        val (main, _) = openHome()
        // A selected tab's text takes main_color, and each tab switch is checked against it.
        val selected = main.getColor(R.color.main_color)
        tab(main, 1).performClick()
        AppDriver.idle()
        assertTrue(visible(main) is ShopListFragment)
        assertEquals(selected, tab(main, 1).currentTextColor)

        // 公排回馈 without a user: the login screen, for the tab offset by two; the tab stays.
        tab(main, 2).performClick()
        // The login is started for a result, so Robolectric records the request and the test reads
        // its intent and request code.
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, asked.intent.component!!.className)
        assertEquals(0, asked.requestCode)
        AppDriver.idle()
        assertTrue(visible(main) is ShopListFragment)
        // Logging in on the stub and then returning RESULT_OK with the same intent makes the
        // activity complete the switch to the feedback tab.
        AppDriver.login()
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null)
        AppDriver.idle()
        assertTrue(visible(main) is FeedbackFragment)
        assertEquals(selected, tab(main, 2).currentTextColor)

        // 我的 with a user: at once.
        tab(main, 3).performClick()
        AppDriver.idle()
        assertTrue(visible(main) is MineFragment)

        // From a tab other than home, back returns to the home tab instead of leaving.
        back(main)
        assertTrue(visible(main) is HomePagerFragment)
        assertEquals(selected, tab(main, 0).currentTextColor)
        // On home, the first back only shows the exit toast and the next one finishes the
        // activity.
        back(main)
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        back(main)
        assertTrue(main.isFinishing)
    }

    @Test
    fun theSystemNoticeShowsTheServersTitleAndTextAndNothingWhenItIsBlank() {
        AppDriver.fresh()
        // The SYS_NOTICE config supplies the notice: remark becomes the title and paramValue the
        // text.
        val notice = PublicApi.configs.single { it.code == "SYS_NOTICE" }
        val main = AppDriver.launch(MainActivity::class.java)
        AppDriver.waitFor("the system notice", 60) { dialogWith(R.id.dialog_system_message_tv_ok) != null }
        val dialog = dialogWith(R.id.dialog_system_message_tv_ok)!!
        assertEquals(notice.remark, dialog.findViewById<TextView>(R.id.dialog_system_message_tv_title).text.toString())
        assertEquals(notice.paramValue, dialog.findViewById<TextView>(R.id.dialog_system_message_tv_content).text.toString())
        dialog.findViewById<View>(R.id.dialog_system_message_tv_ok).performClick()
        assertFalse(dialog.isShowing)
        // The first activity is finished before the state is reset for the blank case.
        main.finish()

        AppDriver.fresh()
        // A blank paramValue must keep the dialog from showing; its absence is checked only after
        // the feed has loaded.
        PublicApi.configs.single { it.code == "SYS_NOTICE" }.paramValue = ""
        val again = AppDriver.launch(MainActivity::class.java)
        val home = again.supportFragmentManager.fragments.first { it is HomePagerFragment } as HomePagerFragment
        AppDriver.waitFor("the home goods", 60) { home.mAdapter.mListT.isNotEmpty() }
        assertNull(dialogWith(R.id.dialog_system_message_tv_ok))
    }

    @Test
    fun theFeedShowsTheAdsAndTheGoodsTwoPerRowAndPullingDownLoadsWhatTheServerGained() {
        val (main, home) = openHome()
        val now = ShopServer.now()
        // The carousel holds adverts with advertsId 1 and status 1 whose time window contains the
        // stub server's now, both ends included.
        val carousel = CatalogueApi.adverts.filter { it.advertsId == 1 && it.status == 1 && it.beginTime <= now && now <= it.endTIme }
        val banner = home.mLayoutHead.findViewById<MyBanner>(R.id.list_home_page_head_my_banner)
        assertEquals(View.VISIBLE, banner.visibility)
        // As on the goods detail, the banner adapter counts two pages more than the adverts.
        assertEquals(carousel.size + 2, (banner.getChildAt(0) as ViewPager).adapter!!.count)
        // The same pictures, in the same order, are also kept in CacheShared.
        assertEquals(carousel.map { it.picImg }, CacheShared.getHomePageAdvertisementList()!!.map { it.picImg })
        val wide = home.mLayoutHead.findViewById<ImageView>(R.id.listHomePagerHeadImgGuangGao)
        // The height follows the screen width less 20dp. If MyScreen reports 720 px, as w360dp at
        // xhdpi gives, then 20dp is 40 px and (720 - 40) * 507 / 1545 is 223 in integer division.
        assertEquals((MyScreen.screenWidth - MyScreen.dip2px(20f)) * 507 / 1545, wide.layoutParams.height)

        // The feed lists the goods marked showInLike and showInShelve and not deleted, in
        // catalogue order.
        val liked = CatalogueApi.goods.filter { it.showInLike == 1 && it.showInShelve == 1 && it.delFlag == 0 }.map { it.goodName }
        assertEquals(liked, home.mAdapter.mListT.map { it.goodsName })
        // Two goods per row: 7 goods would give (7 + 1) / 2 = 4 rows, the last holding one.
        assertEquals((liked.size + 1) / 2, home.mAdapter.count)
        val layout = home.requireView().findViewById<BaseRefreshLayout>(R.id.frag_home_pager_base_refresh_layout)
        // Moving the list to position 1 puts goods rows, not only the head, on screen, so their
        // texts can be read.
        layout.listView.setSelection(1)
        AppDriver.idle()
        assertTrue(AppDriver.texts(main).containsAll(liked.take(2)))

        // The new goods is added to the stub catalogue after the first load with the same flags as
        // the liked goods, so only a reload can show it.
        CatalogueApi.goods += CatalogueApi.Good(goodId = 99, goodName = "秋季新米 稻花香 10kg", minPrice = 129.0, maxPrice = 159.0,
            showInLike = 1, showInShelve = 1, channelId = 8, categoryId = 8011, parentId = 801, martId = 4)
        layout.listView.setSelection(0)
        AppDriver.idle()
        // Dragging down from the top, 100 to 700, starts the pull refresh, whose label shows while
        // it runs.
        AppDriver.drag(layout, 100f, 700f)
        assertTrue(AppDriver.texts(layout).contains("正在刷新"))
        AppDriver.waitFor("the new goods", 60) { home.mAdapter.mListT.any { it.goodsName == "秋季新米 稻花香 10kg" } }
        // The reload adds exactly the one new goods to the list.
        assertEquals(liked.size + 1, home.mAdapter.mListT.size)
        // The refreshed list reaches the cache too.
        assertTrue(CacheShared.getHomePageGoodsList()!!.any { it.goodsId == 99 })
    }

    @Test
    fun aTileOpensItsChannelsGoodsAndTheLastOpensAllCategories() {
        val (main, home) = openHome()
        val grid = home.mLayoutHead.findViewById<GridView>(R.id.listHomePagerHeadMyGridView)
        // Tile 7 belongs to channel 8, which the channel screen receives as a GoodsTypeData extra.
        grid.performItemClick(grid.getChildAt(7), 7, 7L)
        val channel = AppDriver.nextOf(main, ClassificationGoodsListActivity::class.java)
        assertEquals(8, (channel.intent.getSerializableExtra("goodsTypeData") as GoodsTypeData).channelId)
        AppDriver.waitFor("the channel's goods") { AppDriver.texts(channel).contains("五常稻花香大米 5kg") }
        // The channel screen shows its channel and categories besides the goods.
        assertTrue(AppDriver.texts(channel).containsAll(listOf("超市购物", "粮油调味", "大米", "食用油")))

        // The last tile, index 9, opens the list of all channels instead of one channel.
        grid.performItemClick(grid.getChildAt(9), 9, 9L)
        val all = AppDriver.nextOf(main, ClassificationListActivity::class.java)
        assertTrue(AppDriver.texts(all).containsAll(CatalogueApi.channels.map { it.name }))
    }

    @Test
    fun aLiquorShortcutOpensTheLiquorChannelOnItsCategory() {
        val (main, home) = openHome()
        // The shortcut opens the channel screen preset to one category, named both in the
        // menuTitle extra and on the menu button.
        home.mLayoutHead.findViewById<View>(R.id.listHomePagerHeadTvHongJiu).performClick()
        val liquor = AppDriver.nextOf(main, ClassificationGoodsListActivity::class.java)
        assertEquals("红酒", liquor.intent.getStringExtra("menuTitle"))
        AppDriver.waitFor("the red wines") { AppDriver.texts(liquor).contains("长城 干红葡萄酒 赤霞珠 750ml") }
        assertEquals("红酒", liquor.findViewById<TextView>(R.id.navigation_btn_menu).text.toString())
        assertTrue(AppDriver.texts(liquor).containsAll(listOf("中外名酒", "干红葡萄酒")))
        // A goods outside that category is not listed.
        assertFalse(AppDriver.texts(liquor).contains("贵州茅台酒 飞天53度 500ml"))
    }

    @Test
    fun aGoodsCardAndItsBuyButtonOpenThatGoodsDetail() {
        val (main, home) = openHome()
        val list = home.requireView().findViewById<BaseRefreshLayout>(R.id.frag_home_pager_base_refresh_layout).listView
        list.setSelection(1)
        AppDriver.idle()
        // The first laid-out child holding a left card is a goods row, which skips the head.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.list_home_pager_item_layout_1) != null }
        row.findViewById<View>(R.id.list_home_pager_item_layout_1).performClick()
        val left = AppDriver.nextOf(main, GoodsInfoActivity::class.java)
        // The left card of the first row opens mListT[0], and below its right card's buy button
        // opens mListT[1]; the first row thus pairs goods 0 and 1.
        assertEquals(home.mAdapter.mListT[0].goodsId, left.intent.getIntExtra("goodsId", -1))
        AppDriver.waitFor("the goods title") { AppDriver.texts(left).contains(home.mAdapter.mListT[0].goodsName) }

        row.findViewById<View>(R.id.list_home_pager_item_layout_2).findViewById<View>(R.id.list_home_pager_item_child_tv_buy_now).performClick()
        val right = AppDriver.nextOf(main, GoodsInfoActivity::class.java)
        assertEquals(home.mAdapter.mListT[1].goodsId, right.intent.getIntExtra("goodsId", -1))
    }
}
