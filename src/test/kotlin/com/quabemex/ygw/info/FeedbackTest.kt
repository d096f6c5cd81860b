/*
 * Checks the feedback tab of MainActivity, index 2 of the bottom navigation, against orders in the
 * InfoApi and ShopServer stubs. open launches the main screen, switches tab and waits until the
 * list has rows, because everything loads asynchronously from the stub server. rows asks the
 * list's adapter for a fresh view per position, so rows off screen count too, and drops views
 * without a title, such as the footer. Tests switch sub-tabs by clicking, wait for the first row
 * to change, then compare row texts and the four badges.
 */
package com.quabemex.ygw.info

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.InfoApi
import stubs.server.ShopServer

/** Job 26: my orders in the feedback queue (tab 2 of the main screen). */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    private fun tab(main: MainActivity, index: Int) {
        // The idle lets the tab switch run before callers look at views.
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(index).performClick()
        AppDriver.idle()
    }

    private fun list(main: MainActivity) = main.findViewById<BaseRefreshLayout>(R.id.frag_feedback_refresh_layout).listView

    /** The texts of each row as the list's adapter draws it (the footer left out). */
    private fun rows(main: MainActivity) = list(main).let { list ->
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.filter { it.findViewById<View>(R.id.list_feedback_item_tv_biaoti) != null }
            .map { AppDriver.texts(it) }
    }

    /** The badges of the four tabs; a hidden badge reads "". */
    private fun badges(main: MainActivity) = listOf(R.id.frag_feedback_tv_paiduizhong_shuliang, R.id.frag_feedback_tv_huikuizhong_shuliang,
        R.id.frag_feedback_tv_yihuikui_shuliang, R.id.frag_feedback_tv_huikuijilu_shuliang)
        .map { main.findViewById<TextView>(it).let { badge -> if (badge.visibility == View.VISIBLE) badge.text.toString() else "" } }

    private fun open(): MainActivity {
        val main = AppDriver.launch(MainActivity::class.java)
        tab(main, 2)
        AppDriver.waitFor("the queued orders") { rows(main).isNotEmpty() }
        return main
    }

    @Test
    fun countsTabsAndSubTabsShowMyOrdersInTheQueue() {
        AppDriver.fresh()
        AppDriver.login()
        val main = open()
        // The badges go in order: queued, feeding back, fully fed back, records. That is one order
        // in each of the first three, and 11 records.
        assertEquals(listOf("1", "1", "1", "11"), badges(main))
        assertEquals(listOf(listOf("订单 2", "当前排位：3位", "优选生鲜超市", "¥69.90", "2024-05-01 10:16:05")), rows(main))

        AppDriver.click(main, R.id.frag_feedback_tv_huikuiizhong)
        // Each sub-tab load is awaited through its first row's title, since the list fills only
        // when the answer arrives.
        AppDriver.waitFor("the orders fed back") { rows(main).firstOrNull()?.first() == "订单 3" }
        assertEquals(listOf(listOf("订单 3", "优选生鲜超市", "¥298.00\t 已回馈¥109.68", "2024-04-28 14:21:40", "44.8%")), rows(main))
        // The bar holds 44 while the text says 44.8%, so the fraction is dropped rather than
        // rounded, which would give 45.
        assertEquals(44, list(main).adapter.getView(0, null, list(main)).findViewById<ProgressBar>(R.id.list_feedback_item_progress_bar).progress)

        AppDriver.click(main, R.id.frag_feedback_tv_yihuikui)
        AppDriver.waitFor("my orders fully fed back") { rows(main).firstOrNull()?.first() == "订单 4" }
        // The platform sub-tab shows only under the fully fed back tab; it is hidden again once
        // the queue tab is chosen.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.frag_feedback_tv_pingtaihuikui).visibility)
        assertEquals(listOf(listOf("订单 4", "已全额回馈", "好邻居便利店", "¥99.00", "2024-04-15", "2024-04-30")), rows(main))

        // the platform's sub-tab: every user's orders fully fed back, the newest first
        AppDriver.click(main, R.id.frag_feedback_tv_pingtaihuikui)
        AppDriver.waitFor("the platform's orders") { rows(main).size == 3 }
        assertEquals(listOf("订单 4", "订单 24", "订单 25"), rows(main).map { it.first() })

        AppDriver.click(main, R.id.frag_feedback_tv_paiduizhong)
        AppDriver.waitFor("the queue again") { rows(main).map { it.first() } == listOf("订单 2") }
        assertEquals(View.GONE, main.findViewById<View>(R.id.frag_feedback_tv_pingtaihuikui).visibility)
    }

    @Test
    fun recordsMaskThePhoneLoadPageByPageAndARefreshReloadsTheCounts() {
        AppDriver.fresh()
        AppDriver.login()
        val main = open()
        AppDriver.click(main, R.id.frag_feedback_tv_huikuijilu)
        // Records come ten per page; the phone keeps its first three and last four digits with
        // four stars between.
        AppDriver.waitFor("the records") { rows(main).size == 10 }
        assertEquals(listOf("恭喜 138****8001 收到", "已回馈", "公排回馈", "¥85.84", "2024-05-06 10:00:00"), rows(main).first())
        val layout = main.findViewById<BaseRefreshLayout>(R.id.frag_feedback_refresh_layout)
        // Scrolling to the last row and dragging up from 600 to 100 asks for the next page.
        list(main).setSelection(list(main).count - 1)
        AppDriver.idle()
        AppDriver.drag(layout, 600f, 100f)
        AppDriver.waitFor("the second page") { rows(main).lastOrNull()?.first() == "恭喜 138****8003 收到" }

        // my queued order is fed back meanwhile: a pull refresh shows the new counts
        InfoApi.stackOrders.single { it.orderId == 2 }.apply { status = 1; repayCount = 1; stackAmount = 5.59 }
        // The stub order was just marked as feeding back with one repayment. A pull down from the
        // top reloads the counts: the queue badge hides and the feeding back badge rises from 1 to
        // 2.
        list(main).setSelection(0)
        AppDriver.idle()
        AppDriver.drag(layout, 100f, 700f)
        AppDriver.waitFor("the new counts") { badges(main) == listOf("", "2", "1", "11") }
    }

    @Test
    fun anotherAccountReloadsWhenTheTabShowsAgain() {
        AppDriver.fresh()
        AppDriver.login()
        val main = open()
        // The account changes while the feedback tab is hidden; returning to the tab must load
        // user 2's orders.
        tab(main, 0)
        AppDriver.login("13800138002")
        AppDriver.waitFor("the second login") { MyApplication.instance.mPublicData.mLoginUserData?.userId == 2 }
        tab(main, 2)
        AppDriver.waitFor("the other account's queue") { rows(main).map { it.first() } == listOf("订单 21") }
        assertEquals(listOf("1", "", "1", "11"), badges(main))
    }

    @Test
    fun aStaleLoginOpensTheLoginScreen() {
        AppDriver.fresh()
        AppDriver.login()
        // Clearing the server's tokens leaves the app holding a login the server no longer knows.
        ShopServer.tokens.clear()
        val main = AppDriver.launch(MainActivity::class.java)
        tab(main, 2)
        AppDriver.nextOf(main, LoginActivity::class.java)
        // No counts load for a stale login, so every badge stays hidden.
        assertEquals(listOf("", "", "", ""), badges(main))
    }
}
