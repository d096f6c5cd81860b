/*
 * Drives the buy-now screen end to end against the in-process OrderApi, CatalogueApi and
 * ShopServer state, then checks both what the screen shows and what those objects hold afterwards.
 * Each test starts with AppDriver.fresh() and AppDriver.login(), so the balance and stock it reads
 * come from a fresh login. buyByBalance prepares a screen with the default address and the balance
 * row selected. commit submits that screen and waits for the pay dialog. The Buy keypad and dialog
 * steps then finish or refuse the payment.
 */
package com.quabemex.ygw.buying

import android.widget.LinearLayout
import android.widget.TextView
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.AppDriver.text
import com.quabemex.ygw.view.activity.goods.CommitOrderActivity
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressListActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.CatalogueApi
import stubs.server.OrderApi
import stubs.server.ShopServer

/** Job 22: buy now from a goods detail: the address, the quantity, the order, and its payment. */
@RunWith(RobolectricTestRunner::class)
class CommitOrderTest {


    /**
     * Row r of the payment list is child 2r, because payment rows sit at every other child. Row 0
     * is balance, and row 2 (child 4) is the Alipay row used below.
     */
    private fun payBy(order: CommitOrderActivity, row: Int) =
        assertTrue((order.findViewById<LinearLayout>(R.id.act_commit_order_linear_layout_pay).getChildAt(row * 2)).performClick())

    /** Buys [goodsId] now, with the default address (cached by opening the address list) and the balance row. */
    private fun buyByBalance(goodsId: Int): CommitOrderActivity {
        // The address list has to be opened and closed before buyNow; the order screen then shows
        // the default address without the picker.
        AppDriver.click(AppDriver.launch(ReceivingGoodsAddressListActivity::class.java), R.id.navigation_img_btn_back)
        val order = Buy.buyNow(goodsId)
        // The name is set once the address loads, so the payment row is chosen only after the
        // screen has filled in.
        AppDriver.waitFor("the default address") { text(order, R.id.act_commit_order_tv_address_name) == "张明" }
        payBy(order, 0)
        return order
    }

    /**
     * Submits the order and returns only when the dialog holding dialog_pay_tv_price exists, so
     * the next keypad call reaches the pay dialog and not an earlier one.
     */
    private fun commit(order: CommitOrderActivity) {
        AppDriver.click(order, R.id.act_commit_order_btn_commit)
        AppDriver.waitFor("the pay dialog") { AppDriver.dialog()?.findViewById<TextView>(R.id.dialog_pay_tv_price) != null }
    }

    @Test
    fun buyNowChoosesAddressAndQuantityAndPaysByBalance() {
        AppDriver.fresh()
        AppDriver.login()
        val order = Buy.buyNow(10)
        assertEquals("粤香茶餐厅", text(order, R.id.act_commit_order_tv_shop_title))
        assertEquals("¥88", text(order, R.id.act_commit_order_tv_all_price))

        // With no address chosen, submitting must stop at the "请选择地址" message.
        AppDriver.click(order, R.id.act_commit_order_btn_commit)
        Buy.shown("请选择地址")
        Buy.ok()
        AppDriver.click(order, R.id.act_commit_order_constraint_layout_address)
        val picker = AppDriver.nextOf(order, ReceivingGoodsAddressListActivity::class.java)
        val list = picker.findViewById<com.example.xutils.view.refresh.listview.BaseRefreshLayout>(R.id.act_receiving_goods_list_refresh_layout).listView
        // Only real rows are counted: adapter count minus headers and footers must be exactly 2
        // before row index 1 can be picked.
        AppDriver.waitFor("the addresses") { list.adapter.count - list.headerViewsCount - list.footerViewsCount == 2 }
        // Index 1 is the second address. Picking it finishes the picker and fills the order screen
        // with 张小红.
        Buy.pick(list, 1)
        assertTrue(picker.isFinishing)
        assertEquals("张小红", text(order, R.id.act_commit_order_tv_address_name))
        assertEquals("广东省深圳市南山区科技园南区高新南七道12号", text(order, R.id.act_commit_order_tv_address_info))

        // The quantity starts at 1: add, add, less gives 1+1+1-1 = 2.
        AppDriver.click(order, R.id.act_commit_order_tv_number_add)
        AppDriver.click(order, R.id.act_commit_order_tv_number_add)
        AppDriver.click(order, R.id.act_commit_order_tv_number_less)
        assertEquals("2", text(order, R.id.act_commit_order_tv_number))
        AppDriver.click(order, R.id.act_commit_order_tv_number)
        // Sets the input dialog's text directly instead of typing. Confirming then sets the
        // quantity to 3.
        AppDriver.dialog()!!.findViewById<TextView>(com.example.xutils.R.id.input_dialog_tv_content).text = "3"
        Buy.tap("确定")
        // Three at ¥88 each is 3 × 88 = ¥264, which shows in the item line, the total and the pay
        // button.
        assertEquals(listOf("x3", "¥264", "共3件，", "¥264"), listOf(R.id.act_commit_order_tv_show_number,
            R.id.act_commit_order_tv_all_price, R.id.act_commit_order_tv_all_goods_number, R.id.act_commit_order_tv_commit_pay_price).map { text(order, it) })

        payBy(order, 0)
        // The stock is read before submitting, so the check after payment compares against it and
        // not against a fixed figure.
        val stock = CatalogueApi.goodSpecs.first { it.id == 101 }.stock
        commit(order)
        assertEquals("¥264", AppDriver.dialog()!!.findViewById<TextView>(R.id.dialog_pay_tv_price).text.toString())
        Buy.keypad(R.id.dialog_pay_grid_view, "123456")
        Buy.shown("支付完成")

        val placed = OrderApi.orders.last()
        // The last order must be status 2, address 2, three items of spec 101.
        assertEquals(listOf(2, 2, 3, 101), listOf(placed.orderStatus, placed.addressId, placed.goods[0].goodCount, placed.goods[0].specId))
        assertEquals(264.0, placed.totalAmount, 0.001)
        // The balance falls by the ¥264 paid: 500 − 264 = 236.
        assertEquals(236.0, Buy.user.amount, 0.001)
        assertEquals(stock - 3, CatalogueApi.goodSpecs.first { it.id == 101 }.stock)
        Buy.ok()
        assertTrue(order.isFinishing)
    }

    @Test
    fun aSpecJoiningTwoGroupsIsOrderedWithItsPriceAndStock() {
        AppDriver.fresh()
        AppDriver.login()
        // As the spec editor saves a combination of 规格 and 口味: values and group ids joined by a comma.
        val spec = CatalogueApi.goodSpecs.first { it.goodId == 11 }.apply { categorySpecId = "1,4"; specValue = "单份,麻辣" }
        // Goods 11 is bought with its single spec, whose group ids and values were just rewritten,
        // so the order carries that joined spec value.
        commit(buyByBalance(11))
        Buy.keypad(R.id.dialog_pay_grid_view, "123456")
        Buy.shown("支付完成")
        val placed = OrderApi.orders.last()
        // The spec's stock after buying one must be 599.
        assertEquals(listOf(2, spec.id, "单份,麻辣", 599), listOf(placed.orderStatus, placed.goods[0].specId, placed.goods[0].specValue, spec.stock))
        assertEquals(99.0, placed.totalAmount, 0.001)
        // One item at ¥99 leaves 500 − 99 = 401.
        assertEquals(401.0, Buy.user.amount, 0.001)
    }

    @Test
    fun paymentRefusalsLeaveTheOrderUnpaid() {
        AppDriver.fresh()
        AppDriver.login()
        val order = buyByBalance(10)

        // A wrong payment password, then a balance too small for the order: the server's msg shows.
        commit(order)
        // The same order screen stays open for every attempt below, so each refusal must leave it
        // able to submit again.
        Buy.keypad(R.id.dialog_pay_grid_view, "654321")
        Buy.shown("支付密码错误")
        Buy.ok()
        // A balance of 50 is below the ¥88 order, so the correct password is refused with "余额不足".
        Buy.user.amount = 50.0
        commit(order)
        Buy.keypad(R.id.dialog_pay_grid_view, "123456")
        Buy.shown("余额不足")
        Buy.ok()
        // Both refused submissions still created orders, and the user's last two orders must both
        // stay at status 0.
        assertEquals(listOf(0, 0), OrderApi.orders.filter { it.userId == Buy.user.userId }.takeLast(2).map { it.orderStatus })
        assertEquals(50.0, Buy.user.amount, 0.001)

        // Alipay: the SDK answers that the payment failed, the app shows so, billing keeps it unpaid.
        payBy(order, 2)
        AppDriver.click(order, R.id.act_commit_order_btn_commit)
        // The Alipay answer can take longer, so the wait is raised to 60 seconds.
        Buy.shown("支付失败", 60)
        assertEquals(0, OrderApi.orders.last().orderStatus)
        Buy.ok()

        // More than the stock holds: refused at submission, nothing ordered.
        val count = OrderApi.orders.size
        AppDriver.click(order, R.id.act_commit_order_tv_number)
        AppDriver.dialog()!!.findViewById<TextView>(com.example.xutils.R.id.input_dialog_tv_content).text = "999"
        Buy.tap("确定")
        AppDriver.click(order, R.id.act_commit_order_btn_commit)
        Buy.shown("库存不足")
        assertEquals(count, OrderApi.orders.size)
        Buy.ok()

        // A stale login: the server answers 405 and the app opens the login.
        ShopServer.tokens.clear()
        AppDriver.click(order, R.id.act_commit_order_btn_commit)
        AppDriver.nextOf(order, LoginActivity::class.java)
    }
}
