/*
 * Checks the merchant dashboard and the screens reached from it. Most links are verified only by
 * the Intent each click starts, read from Robolectric's shadow without launching the screen. The
 * collection code is checked by decoding the ImageView's bitmap with ZXing, and saving it is
 * checked by looking for a new jpg in external storage. Turnover is read through bars() as a map
 * from period label to "orders/money", and both statistics screens pick dates through pickDate.
 */
package com.quabemex.ygw.merchant

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.R as X
import com.example.yiyuan.yiyuanjiuye.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.AppDriver.text
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.dataclass.TuiJianShuJuTongJiData
import com.quabemex.ygw.model.MineOrderModel.MineOrderType
import com.quabemex.ygw.view.activity.mine.CollectionGoodsActivity
import com.quabemex.ygw.view.activity.mine.CollectionShopActivity
import com.quabemex.ygw.view.activity.mine.TuiJIanShuJuTongJiActivity
import com.quabemex.ygw.view.activity.mine.shop.AddShopActivity
import com.quabemex.ygw.view.activity.mine.shop.MyCollectionCodeActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsListActivity
import com.quabemex.ygw.view.activity.mine.shop.SendRedEnvelopesActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopMainActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopOrderListActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopVolumeOfBusinessActivity
import com.quabemex.ygw.view.activity.mine.surplus.MySurplusActivity
import com.quabemex.ygw.view.activity.mine.surplus.MySurplusDetailedActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.ShopServer

/** Job 51: the merchant dashboard and its links; 52: the collection QR code; 60: turnover statistics; 61: recommendation statistics. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopMainTest {
    @After
    fun closeDialogs() = Merchant.closeDialogs()


    @Test
    fun dashboardShowsTheShopAndItsLinksOpenTheirScreens() {
        // Opens the Mine tab for this account, once the shop-switch entry is shown.
        val main = Merchant.mine("13800138001", "商家切换")
        // Merchant.shown returns the dashboard once this account's shop data is displayed.
        val shop = Merchant.shown(Merchant.open(main, R.id.fragMineBtnShopChange, ShopMainActivity::class.java), "13800138001")
        assertEquals("500", text(shop, R.id.actShopMainTvMyBalance))
        val links = listOf(
            R.id.actShopMainBtnUpdateShopInfo to AddShopActivity::class.java, R.id.actShopMainTvCollectGoods to CollectionGoodsActivity::class.java,
            R.id.actShopMainTvCollectShop to CollectionShopActivity::class.java, R.id.actShopMainTvMyBalanceTitle to MySurplusActivity::class.java,
            R.id.actShopMainTvShouZhiMingXi to MySurplusDetailedActivity::class.java, R.id.actShopMainTvWoDeShouKuanMa to MyCollectionCodeActivity::class.java,
            R.id.actShopMainTvShangPingGuanLi to ShopGoodsListActivity::class.java, R.id.actShopMainTvHongBaoGuanLi to SendRedEnvelopesActivity::class.java,
            R.id.actShopMainTvYingYeETongJi to ShopVolumeOfBusinessActivity::class.java,
            R.id.fragMineOrderBtnDaiFukuan to ShopOrderListActivity::class.java, R.id.fragMineOrderBtnDaiPingJia to ShopOrderListActivity::class.java)
        // nextStartedActivity hands back started Intents one at a time, so asserting once per
        // click keeps each click paired with the screen it opened.
        for ((id, screen) in links) {
            AppDriver.click(shop, id)
            assertEquals(screen.name, shadowOf(shop).nextStartedActivity.component!!.className)
        }
        AppDriver.click(shop, R.id.actShopMainTvShangPingGuanLi)
        // Goods management receives the loaded shop as a serializable extra.
        assertEquals("老酒坊名酒行", (shadowOf(shop).nextStartedActivity.getSerializableExtra("shopData") as ShopData).martName)
        AppDriver.click(shop, R.id.fragMineOrderBtnDaiFaHuo)
        // The order buttons all open ShopOrderListActivity, and the status tab comes from the
        // mineOrderType extra.
        assertEquals(MineOrderType.DAIFAHUO, shadowOf(shop).nextStartedActivity.getSerializableExtra("mineOrderType"))
        // Refunds and feedback only show the not-yet-available dialog.
        for (id in listOf(R.id.fragMineOrderBtnTuiKuan, R.id.actShopMainTvYiJianFanKui)) {
            AppDriver.click(shop, id)
            Buy.shown("暂未开通，敬请期待")
            Buy.ok()
        }
        // Switching shops from the dashboard finishes it.
        AppDriver.click(shop, R.id.actShopMainBtnShopChange)
        assertTrue(shop.isFinishing)
    }

    @Test
    fun collectionCodeShowsTheShopsPayLinkAndIsSaved() {
        // Fresh state and a direct build of the activity mean the shop request is still pending
        // while these links are clicked.
        AppDriver.fresh()
        AppDriver.login("13800138001")
        // the links that need the shop do nothing while it is on its way
        val shop = Robolectric.buildActivity(ShopMainActivity::class.java).create().start().resume().get()
        listOf(R.id.actShopMainTvWoDeShouKuanMa, R.id.actShopMainTvShangPingGuanLi, R.id.actShopMainTvHongBaoGuanLi,
            R.id.actShopMainTvYingYeETongJi).forEach { AppDriver.click(shop, it) }
        // None of the clicks started a screen.
        assertNull(shadowOf(shop).nextStartedActivity)
        Merchant.shown(shop, "13800138001")
        val code = Merchant.open(shop, R.id.actShopMainTvWoDeShouKuanMa, MyCollectionCodeActivity::class.java)
        assertEquals("老酒坊名酒行", text(code, R.id.act_my_collection_code_tv_title))
        // The code is read from the ImageView's bitmap, so this checks what is actually drawn.
        val bitmap = (code.findViewById<ImageView>(R.id.act_my_collection_code_img_code).drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB ints row by row with a stride of the bitmap width, the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val decoded = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        // The QR code carries the pay link for shop 3.
        assertEquals("https://www.shop.example/pay/?martId=3", decoded.text)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Lists jpg files in the external storage root. A missing directory gives null, which
        // becomes an empty list.
        fun saved() = Environment.getExternalStorageDirectory().listFiles()?.filter { it.name.endsWith(".jpg") } ?: emptyList()
        val before = saved()
        AppDriver.click(code, R.id.act_my_collection_code_btn_save)
        Buy.shown("我的收款码保存成功")
        // Exactly one new jpg appears, and its size of over 1000 bytes shows image data was
        // written.
        assertTrue((saved() - before).single().length() > 1000)
    }

    /**
     * Builds a map such as "04月" to "1/298" from each bar row's title, order count and amount.
     * Rows with an empty order value are dropped, so an empty map means no period had orders.
     */
    private fun bars(stats: ShopVolumeOfBusinessActivity): Map<String, String> {
        val rows = stats.findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_number)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .filter { (it.findViewById<TextView>(R.id.shop_volume_of_bussiness_item_tv_order_value)).text.isNotEmpty() }
            .associate { text(it, R.id.shop_volume_of_bussiness_item_tv_title) to text(it, R.id.shop_volume_of_bussiness_item_tv_order_value) + "/" + text(it, R.id.shop_volume_of_bussiness_item_tv_money_value) }
    }

    /**
     * Overload for views such as the bar rows; calls with an activity still go to AppDriver.text.
     */
    private fun text(view: android.view.View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Picks [wheels] (list id to value) in the date dialog that [dateView] opens. */
    private fun pickDate(activity: android.app.Activity, dateView: Int, vararg wheels: Pair<Int, String>) {
        // Opens the date dialog and waits until its OK button exists before turning any wheel.
        AppDriver.click(activity, dateView)
        AppDriver.waitFor("the date dialog") { AppDriver.dialog()?.findViewById<android.view.View>(X.id.dialog_choice_date_tv_ok) != null }
        // Each pair names one wheel's list and the value to select; wheels not named keep their
        // current value.
        wheels.forEach { (list, value) -> Merchant.wheel(list, value) }
        AppDriver.dialog()!!.findViewById<TextView>(X.id.dialog_choice_date_tv_ok).performClick()
    }

    @Test
    fun turnoverByYearAndByMonth() {
        // A different account, whose shop has orders only in the year picked below.
        val shop = Merchant.dashboard("13800138005")
        val stats = Merchant.open(shop, R.id.actShopMainTvYingYeETongJi, ShopVolumeOfBusinessActivity::class.java)
        // By default twelve month rows are shown, none with orders, and the total order count is
        // 0.
        AppDriver.waitFor("twelve months") { bars(stats).isEmpty() && stats.findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_number).childCount == 12 }
        assertEquals("0", text(stats, R.id.act_shop_volume_of_business_tv_order_all_number))
        pickDate(stats, R.id.act_shop_volume_of_business_tv_date, X.id.dialog_choice_date_list_year to "2024")
        // Picking the year gives two months with one order each. The totals are 2 orders and 298 +
        // 70 = 368.
        AppDriver.waitFor("2024's months") { bars(stats) == mapOf("04月" to "1/298", "05月" to "1/70") }
        assertEquals(listOf("2024", "2", "368"), listOf(R.id.act_shop_volume_of_business_tv_date, R.id.act_shop_volume_of_business_tv_order_all_number,
            R.id.act_shop_volume_of_business_tv_order_all_money).map { text(stats, it) })
        // Month mode shows the days of the picked month: 30 rows, with orders only on the 28th.
        AppDriver.click(stats, R.id.act_shop_volume_of_business_tv_type_month)
        pickDate(stats, R.id.act_shop_volume_of_business_tv_date, X.id.dialog_choice_date_list_year to "2024", X.id.dialog_choice_date_list_month to "04")
        AppDriver.waitFor("April's days") { bars(stats) == mapOf("28日" to "1/298") }
        assertEquals(30, stats.findViewById<LinearLayout>(R.id.act_shop_volume_of_business_linear_layout_number).childCount)
        // The date label switches to year-month in month mode.
        assertEquals("2024-04", text(stats, R.id.act_shop_volume_of_business_tv_date))
    }

    @Test
    fun recommendationStatisticsOfTheShopsOfMyInvitees() {
        AppDriver.fresh()
        val login = AppDriver.login("13800138001")
        // The statistics screen is started from the login activity through its static launcher.
        TuiJIanShuJuTongJiActivity.onStart(login)
        val stats = AppDriver.nextOf(login, TuiJIanShuJuTongJiActivity::class.java)
        val grid = stats.findViewById<GridView>(R.id.actTuiJianShuJuTongJiGridView)
        fun shown() = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as TuiJianShuJuTongJiData).let { d -> "${d.title} ${d.yingYeE}" } }
        // By default both invitee shops show 0.0 turnover in the grid.
        AppDriver.waitFor("the invitees' shops") { shown() == listOf("粤香茶餐厅 0.0", "好邻居便利店 0.0") }
        // The header totals read 2 shops, 1 order and 99.0 turnover, independently of the grid
        // rows.
        assertEquals(listOf("2.0", "1.0", "99.0"), listOf(R.id.actTuiJianShuJuTongJiTvDianPuNum, R.id.actTuiJianShuJuTongJiTvDingDanNum,
            R.id.actTuiJianShuJuTongJiTvYingYeENum).map { text(stats, it) })
        // Sets the start date on all three wheels; the query only changes when search is pressed.
        pickDate(stats, R.id.actTuiJianShuJuTongJiTvStartDate, X.id.dialog_choice_date_list_year to "2024", X.id.dialog_choice_date_list_month to "04",
            X.id.dialog_choice_date_list_day to "01")
        assertEquals("2024-04-01", text(stats, R.id.actTuiJianShuJuTongJiTvStartDate))
        AppDriver.click(stats, R.id.actTuiJianShuJuTongJiBtnSearch)
        // From the new start date, the second shop's 99.0 falls inside the range.
        AppDriver.waitFor("April's turnover") { shown() == listOf("粤香茶餐厅 0.0", "好邻居便利店 99.0") }

        // a 405 (the login used elsewhere) opens the login
        ShopServer.tokens.clear()
        AppDriver.click(stats, R.id.actTuiJianShuJuTongJiBtnSearch)
        AppDriver.nextOf(stats, LoginActivity::class.java)
    }
}
