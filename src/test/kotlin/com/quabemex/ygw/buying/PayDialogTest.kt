/*
 * Tests the pay dialog, its payment-method chooser, the payment password dialog and WeChat's
 * result, starting from order 1 in the 待付款 list. payFromList launches that list directly with the
 * DAIFUKUAN type and leaves its pay dialog open. The WeChat test waits until the order holds a
 * prepay id, then delivers results with Buy.weChatPaid. After that it does the same on a buy-now
 * screen.
 */
package com.quabemex.ygw.buying

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.dialog.DialogPayPassword
import com.quabemex.ygw.model.MineOrderModel
import com.quabemex.ygw.view.activity.mine.order.MineOrderListActivity
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressListActivity
import com.quabemex.ygw.view.activity.mine.set.UpdatePayPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.OrderApi

/** Job 75: the payment dialogs; job 76: WeChat's pay result reaching the paying screen. */
@RunWith(RobolectricTestRunner::class)
class PayDialogTest {

    /** The unpaid-orders list (as the "我的" tab's 待付款 button opens it) with its pay dialog open. */
    private fun payFromList(): MineOrderListActivity {
        // Fresh and logged in, so order 1 is unpaid and first in the list.
        AppDriver.fresh()
        AppDriver.login()
        val intent = Intent(RuntimeEnvironment.getApplication(), MineOrderListActivity::class.java)
            .putExtra("mineOrderType", MineOrderModel.MineOrderType.DAIFUKUAN)
        val orders = AppDriver.launch(MineOrderListActivity::class.java, intent)
        val list = orders.findViewById<BaseRefreshLayout>(R.id.act_mine_order_list_refresh_layout).listView
        Buy.tap("付款", Buy.row(list, 0))
        AppDriver.waitFor("the pay dialog") { AppDriver.dialog()?.findViewById<TextView>(R.id.dialog_pay_tv_price) != null }
        return orders
    }

    /**
     * Counts the password masks that are visible in the top dialog; each typed digit shows one.
     */
    private fun masks(ids: List<Int>) = ids.count { AppDriver.dialog()!!.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun keypadsChooserAndPaymentPasswordWithItsForgottenLink() {
        val orders = payFromList()
        val pay = AppDriver.dialog()!!
        val masks = listOf(R.id.dialog_pay_tv_password_1, R.id.dialog_pay_tv_password_2, R.id.dialog_pay_tv_password_3,
            R.id.dialog_pay_tv_password_4, R.id.dialog_pay_tv_password_5, R.id.dialog_pay_tv_password_6)
        // Two digits show two masks. Three deletes then clear them, and the third delete on an
        // empty entry changes nothing.
        Buy.keypad(R.id.dialog_pay_grid_view, "12")
        assertEquals(2, masks(masks))
        Buy.keypad(R.id.dialog_pay_grid_view, "<<<")
        assertEquals(0, masks(masks))

        Buy.tap("支付方式")
        assertTrue(Buy.texts().containsAll(listOf("微信支付", "支付宝支付", "余额支付")))
        // Choosing balance keeps the pay dialog open and shows the new method in it.
        Buy.tap("余额支付")
        assertTrue(pay.isShowing)
        assertEquals("余额支付", pay.findViewById<TextView>(R.id.dialog_pay_tv_pay_type_content).text)
        Buy.tap("支付方式")
        // Alipay closes the pay dialog and pays through its SDK. The failure message shows and
        // order 1 stays at status 0.
        Buy.tap("支付宝支付")
        assertTrue(!pay.isShowing)
        Buy.shown("支付失败", 60)
        Buy.ok()
        assertEquals(0, OrderApi.orders.first { it.orderId == 1 }.orderStatus)

        // The payment password dialog: six digits with a correction, then its forgotten-password link.
        var pin: String? = null
        // The callback gets the PIN only when six digits are complete.
        DialogPayPassword.onShow(orders) { pin = it }
        // The 9 is deleted, which leaves five digits, so no PIN yet.
        Buy.keypad(R.id.dialog_pay_password_tv_grid_view, "9<12345")
        assertNull(pin)
        // The sixth digit completes "123456", passes it on and closes the dialog.
        Buy.keypad(R.id.dialog_pay_password_tv_grid_view, "6")
        assertEquals("123456", pin)
        assertNull(AppDriver.dialog())
        DialogPayPassword.onShow(orders) { pin = it }
        Buy.tap("忘记密码？")
        AppDriver.nextOf(orders, UpdatePayPasswordActivity::class.java)
    }

    @Test
    fun weChatsPayResultReachesThePayingScreen() {
        val orders = payFromList()
        Buy.tap("支付方式")
        Buy.tap("微信支付")
        val order = OrderApi.orders.first { it.orderId == 1 }
        // The prepay id is set only when the WeChat request has been made. The 500 ms idle lets
        // the app finish sending before an answer arrives.
        AppDriver.waitFor("the WeChat prepay") { order.prepayId.isNotEmpty() }
        AppDriver.idle(500)
        // The entry activity finishes as soon as it has handled the answer. Code −2 shows "取消支付".
        assertTrue(Buy.weChatPaid(-2, order.prepayId).isFinishing)
        Buy.shown("取消支付")
        Buy.ok()
        // Code 0 shows "支付完成" and empties the list, yet the stored order stays at status 0.
        Buy.weChatPaid(0, order.prepayId)
        Buy.shown("支付完成")
        val list = orders.findViewById<BaseRefreshLayout>(R.id.act_mine_order_list_refresh_layout).listView
        assertEquals(list.headerViewsCount + list.footerViewsCount, list.adapter.count)
        assertEquals(0, order.orderStatus)

        // Buying now by WeChat: the order screen gets the result as well.
        AppDriver.click(AppDriver.launch(ReceivingGoodsAddressListActivity::class.java), R.id.navigation_img_btn_back)
        val buy = Buy.buyNow(10)
        AppDriver.waitFor("the default address") { buy.findViewById<TextView>(R.id.act_commit_order_tv_address_name).text == "张明" }
        // Child 2 is payment row 1, the WeChat row.
        assertTrue(buy.findViewById<LinearLayout>(R.id.act_commit_order_linear_layout_pay).getChildAt(2).performClick())
        val count = OrderApi.orders.size
        AppDriver.click(buy, R.id.act_commit_order_btn_commit)
        // Waits for a new order that has its prepay id, so the answer matches that order.
        AppDriver.waitFor("the new order's prepay") { OrderApi.orders.size > count && OrderApi.orders.last().prepayId.isNotEmpty() }
        AppDriver.idle(500)
        // Code −1 shows "支付错误"; the order screen stays open for the next answer.
        Buy.weChatPaid(-1, OrderApi.orders.last().prepayId)
        Buy.shown("支付错误")
        Buy.ok()
        Buy.weChatPaid(0, OrderApi.orders.last().prepayId)
        Buy.shown("支付完成")
        Buy.ok()
        // After success and its confirmation the buy-now screen finishes, and the stored order
        // stays at status 0.
        assertTrue(buy.isFinishing)
        assertEquals(0, OrderApi.orders.last().orderStatus)
    }
}
