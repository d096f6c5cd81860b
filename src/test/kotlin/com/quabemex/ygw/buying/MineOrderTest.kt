/*
 * Checks the order lists by status that the "我的" tab opens, against the orders kept in OrderApi.
 * open() reaches a list the way a user does. waitForOrders turns order ids into order numbers and
 * waits until the adapter holds exactly those, in that order. buttons() and tap() then act inside
 * one row. The tests change an order's stored status, and then check both the list and OrderApi.
 */
package com.quabemex.ygw.buying

import android.view.View
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.dataclass.MineOrderData
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.activity.mine.order.LogisticsActivity
import com.quabemex.ygw.view.activity.mine.order.MineOrderListActivity
import com.quabemex.ygw.view.layout.LayoutBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.OrderApi

/** Job 35: my orders by status and their actions; job 36: a parcel's tracking. */
@RunWith(RobolectricTestRunner::class)
class MineOrderTest {

    /** Logs in, opens the "我的" tab and taps the order button [button]. */
    private fun open(button: Int): MineOrderListActivity {
        // Each test starts fresh and logged in here, so tests share no orders or balance.
        AppDriver.fresh()
        AppDriver.login()
        // Child 3 of the bottom navigation is the "我的" tab (see the comment above), and tapping it
        // shows the order buttons.
        val main = AppDriver.launch(MainActivity::class.java)
        (main.findViewById<LayoutBottomNavigation>(R.id.act_main_layout_bottom_navigation).getChildAt(3)).performClick()
        // The tab's views appear only after the switch, so the button is tapped once it is shown.
        AppDriver.waitFor("the mine tab") { main.findViewById<View>(button)?.isShown == true }
        AppDriver.click(main, button)
        return AppDriver.nextOf(main, MineOrderListActivity::class.java)
    }

    private fun list(orders: MineOrderListActivity) =
        orders.findViewById<BaseRefreshLayout>(R.id.act_mine_order_list_refresh_layout).listView

    /**
     * Reads the adapter, not the screen. Items that are not MineOrderData give null and are
     * dropped, so headers, footers and rows off screen make no difference.
     */
    private fun shown(orders: MineOrderListActivity): List<String> = list(orders).let { view ->
        (0 until view.adapter.count).mapNotNull { (view.adapter.getItem(it) as? MineOrderData)?.orderNo }
    }

    /**
     * The comparison is an exact, ordered list of order numbers, so an extra order or a different
     * order of rows keeps waiting until the time runs out.
     */
    private fun waitForOrders(orders: MineOrderListActivity, vararg ids: Int) {
        val numbers = ids.map { id -> OrderApi.orders.first { it.orderId == id }.orderNo }
        // The wait fails unless the list matches; with no ids it waits for an empty list.
        AppDriver.waitFor("orders ${ids.toList()}") { shown(orders) == numbers }
    }

    /** The visible buttons of order row [index]. */
    private fun buttons(orders: MineOrderListActivity, index: Int): List<String> =
        AppDriver.texts(Buy.row(list(orders), index)).filter { it in listOf("联系卖家", "再次购买", "修改地址", "付款", "查看物流", "确认收货", "评价") }

    /**
     * Looks for the button only inside the given row, so the same label in another row is never
     * tapped.
     */
    private fun tap(orders: MineOrderListActivity, index: Int, button: String) = Buy.tap(button, Buy.row(list(orders), index))

    @Test
    fun ordersByStatusAndTheirActions() {
        // The 待付款 list holds only order 1, priced at ¥176.0 for two items.
        val orders = open(R.id.fragMineOrderBtnDaiFukuan)
        waitForOrders(orders, 1)
        assertTrue(AppDriver.texts(Buy.row(list(orders), 0)).containsAll(listOf("粤香茶餐厅", "待付款", "广式早茶点心礼盒 12件装", "x2", "实付款 ¥176.0")))
        assertEquals(listOf("联系卖家", "修改地址", "付款"), buttons(orders, 0))
        // Both buttons answer with the same "暂未开通，敬请期待" message, and each needs confirming before
        // the next tap.
        for (button in listOf("联系卖家", "修改地址")) {
            tap(orders, 0, button)
            Buy.shown("暂未开通，敬请期待")
            Buy.ok()
        }

        AppDriver.click(orders, R.id.act_mine_order_list_tv_daifahuo)
        waitForOrders(orders, 2)
        AppDriver.click(orders, R.id.act_mine_order_list_tv_daishouhuo)
        waitForOrders(orders, 3)
        // An order in 待收货 adds 查看物流 and 确认收货, and shows no 付款.
        assertEquals(listOf("联系卖家", "修改地址", "查看物流", "确认收货"), buttons(orders, 0))
        // Confirming receipt needs a second confirmation. The order then leaves the list and is
        // stored with status 4.
        tap(orders, 0, "确认收货")
        Buy.shown("请确定是否收到商品")
        Buy.ok()
        AppDriver.waitFor("the received order to leave the list") { shown(orders).isEmpty() }
        assertEquals(4, OrderApi.orders.first { it.orderId == 3 }.orderStatus)

        AppDriver.click(orders, R.id.act_mine_order_list_tv_shouhou)
        // The 售后 tab lists order 4 first, then the just-received order 3.
        waitForOrders(orders, 4, 3)
        assertEquals(listOf("联系卖家", "再次购买", "查看物流", "评价"), buttons(orders, 0))
        tap(orders, 0, "评价")
        Buy.shown("暂未开通，敬请期待")
        Buy.ok()
        // Index 1 is order 3, and buying it again opens the detail of goods 9.
        tap(orders, 1, "再次购买")
        val goods = AppDriver.nextOf(orders, GoodsInfoActivity::class.java)
        assertEquals(9, goods.intent.getIntExtra("goodsId", 0))
        AppDriver.click(orders, R.id.act_mine_order_list_tv_daipingjia)
        // The 待评价 tab is chosen once its underline shows, and its list is empty.
        AppDriver.waitFor("the empty 待评价 tab") { shown(orders).isEmpty() && orders.findViewById<View>(R.id.act_mine_order_list_tv_daipingjia_line).visibility == View.VISIBLE }
    }

    @Test
    fun anUnpaidOrderIsPaidFromTheListByBalance() {
        val orders = open(R.id.fragMineOrderBtnDaiFukuan)
        waitForOrders(orders, 1)
        val order = OrderApi.orders.first { it.orderId == 1 }

        // Paid meanwhile on another phone: the server refuses with its msg.
        order.orderStatus = 2
        tap(orders, 0, "付款")
        Buy.shown("订单已支付或已关闭")
        Buy.ok()
        order.orderStatus = 0

        tap(orders, 0, "付款")
        AppDriver.waitFor("the pay dialog") { AppDriver.dialog()?.findViewById<TextView>(R.id.dialog_pay_tv_price) != null }
        assertEquals("¥176", AppDriver.dialog()!!.findViewById<TextView>(R.id.dialog_pay_tv_price).text.toString())
        // Starting the payment stores an out-order number of "PAY" followed by the order number.
        assertEquals("PAY" + order.orderNo, order.outOrderNo)
        Buy.keypad(R.id.dialog_pay_grid_view, "123456")
        Buy.shown("支付完成")
        // A paid order leaves the 待付款 list straight away, with no wait.
        assertTrue(shown(orders).isEmpty())
        assertEquals(2, order.orderStatus)
        // 500 − 176 = 324 left after paying by balance.
        assertEquals(324.0, Buy.user.amount, 0.001)
    }

    @Test
    fun aParcelIsTrackedFromItsOrder() {
        val orders = open(R.id.fragMineOrderBtnDaiShouHuo)
        waitForOrders(orders, 3)
        tap(orders, 0, "查看物流")
        val track = AppDriver.nextOf(orders, LogisticsActivity::class.java)
        val steps = track.findViewById<android.widget.ListView>(R.id.act_logistics_list_view)
        // The tracking for order 3 has three steps, titled "在途".
        AppDriver.waitFor("the tracking steps") { steps.adapter.count == 3 }
        assertEquals("在途", track.findViewById<TextView>(R.id.navigation_tv_title).text)
        assertEquals("SF1402933817265", track.findViewById<TextView>(R.id.act_logistics_tv_number).text)
        assertEquals(listOf("快件到达 深圳南山集散中心", "2024-04-30 08:05:00"), AppDriver.texts(Buy.row(steps, 0)))

        // Once received, the latest step is the signature.
        tap(orders, 0, "确认收货")
        // Confirms the receipt prompt; the wait below checks that the stored status became 4.
        Buy.ok()
        AppDriver.waitFor("the receipt") { OrderApi.orders.first { it.orderId == 3 }.orderStatus == 4 }
        AppDriver.click(orders, R.id.act_mine_order_list_tv_shouhou)
        waitForOrders(orders, 4, 3)
        // Index 1 is order 3 again, since 售后 lists 4 then 3. Its tracking is now titled "签收".
        tap(orders, 1, "查看物流")
        val signed = AppDriver.nextOf(orders, LogisticsActivity::class.java)
        // The title changes after loading, so it is waited for rather than read at once.
        AppDriver.waitFor("the signed parcel") { signed.findViewById<TextView>(R.id.navigation_tv_title).text == "签收" }
        assertEquals("您的快件已签收，感谢使用", AppDriver.texts(Buy.row(signed.findViewById(R.id.act_logistics_list_view), 0))[0])
    }
}
