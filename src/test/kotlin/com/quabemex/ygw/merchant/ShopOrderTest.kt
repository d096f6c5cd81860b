/*
 * Checks the shop's order list by status tab, and shipping an order by picking a courier and
 * scanning a tracking number. scan() makes the ScanActivity's camera see a QR code: it builds an
 * NV21 preview frame, hands it to the shadow camera, and idles the decoding looper and then the
 * main looper. Other tests cover a tab switch during the first load, a pull-up for the next page,
 * and an order whose server status changed after the list loaded.
 */
package com.quabemex.ygw.merchant

import android.Manifest
import android.graphics.Color
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.example.scan.MyQrCode
import com.example.scan.MyQrCodeScan
import com.example.scan.camera.CameraManager
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.dataclass.MineOrderData
import com.quabemex.ygw.view.activity.mine.shop.ShopOrderListActivity
import com.quabemex.ygw.view.activity.scan.ScanActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.OrderApi

/** Job 53: the shop's orders by status and shipping one; 72: the tracking number scanned under Robolectric's camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopOrderTest {
    /**
     * Gives every media data source default info, which ShadowMediaPlayer needs before it can play
     * the scanner's sound.
     */
    @Before
    fun beep() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }

    @After
    fun closeDialogs() = Merchant.closeDialogs()

    /**
     * Every status tab shares this one ListView.
     */
    private fun list(orders: ShopOrderListActivity) = orders.findViewById<BaseRefreshLayout>(R.id.act_shop_order_list_refresh_layout).listView

    private fun shown(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MineOrderData).orderNo }

    /** The scanner's camera sees [text] as a QR code: an NV21 preview frame, decoded on its thread. */
    private fun scan(scanner: ScanActivity, text: String) {
        // The scanner view's SurfaceView has a fake holder under Robolectric.
        val view = scanner.findViewById<MyQrCodeScan>(R.id.act_scan_my_qr_code_scan)
        val holder = shadowOf(view.findViewById<SurfaceView>(com.example.scan.R.id.scanner_view)).fakeSurfaceHolder
        // Calling surfaceCreated by hand stands for the surface appearing, which is what makes the
        // scanner use the camera. The callbacks are copied first in case one registers or removes
        // callbacks.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // Renders the text as a 300x300 QR bitmap.
        val code = MyQrCode.onCreateQrCode(text, 300, 300)!!
        // An NV21 640x480 frame is a luma plane of 640*480 bytes followed by half that many
        // interleaved chroma bytes, 460800 in all. -1 (0xFF) makes the luma white, and -128 (0x80)
        // is neutral chroma.
        val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) -1 else -128 }
        for (y in 0 until 300) for (x in 0 until 300) {
            val c = code.getPixel(x, y)
            // Each code pixel becomes luma by the 299/587/114 weights in thousandths, placed at
            // x+100, y+50. That puts the code at columns 100..399 and rows 50..349, inside the
            // frame.
            frame[(y + 50) * 640 + x + 100] = ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
        }
        // Hands the frame to the preview callback the scanner registered.
        shadowOf(CameraManager.get().camera).invokePreviewCallback(frame)
        // Decoding runs on a background looper, so those loopers are idled first and the main
        // looper last, letting the result posted back to the UI be handled.
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun shipAPaidOrderWithTheCourierPickedAndTheTrackingNumberScanned() {
        val shop = Merchant.dashboard("13800138005")
        val orders = Merchant.open(shop, R.id.fragMineOrderBtnDaiFaHuo, ShopOrderListActivity::class.java)
        val list = list(orders)
        // This shop has exactly one order awaiting shipment.
        AppDriver.waitFor("the paid order") { shown(list) == listOf("202405011015220002") }
        val row = Buy.row(list, 0)
        assertEquals("订单金额：¥69.9", row.findViewById<TextView>(R.id.list_shop_order_list_item_tv_all_money).text.toString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        row.findViewById<View>(R.id.list_shop_order_list_item_btn_fahuo).performClick()
        // Picking a courier in the dialog opens the scanner.
        Buy.tap("顺丰速运")
        val scanner = AppDriver.nextOf(orders, ScanActivity::class.java)
        scan(scanner, "SF1234567890123")
        // The scanner finishes itself after a successful decode.
        assertEquals(true, scanner.isFinishing)
        // The shipped order leaves the awaiting-shipment list.
        AppDriver.waitFor("the row to go") { list.adapter.count == 0 }
        val order = OrderApi.orders.single { it.orderNo == "202405011015220002" }
        // The stub order now has status 3, the scanned number, and the picked courier's name and
        // code.
        assertEquals(listOf("3", "SF1234567890123", "顺丰速运", "shunfeng"),
            listOf("${order.orderStatus}", order.expressNumber, order.companyName, order.companyNo))

        // the other tabs list the shop's orders of their status
        AppDriver.click(orders, R.id.act_shop_order_list_tv_daishouhuo)
        // The shipped tab lists the older shipped order first and then this one.
        AppDriver.waitFor("shipped orders") { shown(list) == listOf("202404281420100003", "202405011015220002") }
        AppDriver.click(orders, R.id.act_shop_order_list_tv_daifukuan)
        // The pending-payment tab is empty and shows the no-data layout.
        AppDriver.waitFor("the empty view") { list.adapter.count == 0 && orders.findViewById<View>(R.id.layout_no_data_linear_layout)?.isShown == true }
    }

    @Test
    fun aTabPickedWhileTheFirstTabLoadsListsOnlyItsOwnOrders() {
        val shop = Merchant.dashboard("13800138005")
        AppDriver.click(shop, R.id.fragMineOrderBtnDaiFaHuo)
        // The activity is only created, not started or resumed, and the tab is switched while the
        // first tab's request is still pending.
        val orders = Robolectric.buildActivity(ShopOrderListActivity::class.java, shadowOf(shop).nextStartedActivity).create().get()
        AppDriver.click(orders, R.id.act_shop_order_list_tv_daishouhuo)
        AppDriver.waitFor("the shipped order") { list(orders).adapter.count > 0 }
        // Idling after the wait lets any late first-tab response arrive before the assertion,
        // which expects the shipped tab's order alone.
        AppDriver.idle()
        assertEquals(listOf("202404281420100003"), shown(list(orders)))
    }

    @Test
    fun aPullUpLoadsTheNextPageOfOrders() {
        val shop = Merchant.dashboard("13800138005")
        // Adds ten shipped orders for shop 4 with ids 100..109, one more than the first page of 10
        // can show.
        repeat(10) { OrderApi.orders += OrderApi.Order(orderId = 100 + it, orderNo = "N$it", martId = 4, orderStatus = 3) }
        val orders = Merchant.open(shop, R.id.fragMineOrderBtnDaiShouHuo, ShopOrderListActivity::class.java)
        val list = list(orders)
        AppDriver.waitFor("a page of orders") { list.adapter.count == 10 }
        // Selecting the last row puts the list at its bottom, where a pull-up loads more.
        list.setSelection(9)
        AppDriver.idle()
        // Dragging the refresh layout upward from y 600 to 100 is the pull-up gesture.
        AppDriver.drag(orders.findViewById(R.id.act_shop_order_list_refresh_layout), 600f, 100f)
        AppDriver.waitFor("the next page") { list.adapter.count > 10 }
        AppDriver.idle()
        // The expected order is N9 down to N0 on the first page, then the original shipped order
        // on the next page.
        assertEquals((9 downTo 0).map { "N$it" } + "202404281420100003", shown(list))
    }

    @Test
    fun anOrderNoLongerAwaitingShipmentIsRefused() {
        val shop = Merchant.dashboard("13800138005")
        val orders = Merchant.open(shop, R.id.fragMineOrderBtnDaiFaHuo, ShopOrderListActivity::class.java)
        val list = list(orders)
        AppDriver.waitFor("the paid order") { list.adapter.count == 1 }
        // Changing the stub after the list loaded leaves a stale row on screen, so the server must
        // refuse the shipment.
        OrderApi.orders.single { it.orderNo == "202405011015220002" }.orderStatus = 5
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        Buy.row(list, 0).findViewById<View>(R.id.list_shop_order_list_item_btn_fahuo).performClick()
        Buy.tap("圆通速递")
        scan(AppDriver.nextOf(orders, ScanActivity::class.java), "YT0000000001")
        Buy.shown("该订单不是待发货订单")
        // The refused order keeps its row and its empty tracking number.
        assertEquals(1, list.adapter.count)
        assertEquals("", OrderApi.orders.single { it.orderNo == "202405011015220002" }.expressNumber)
    }
}
