/*
 * Drives the shop's red-envelope screens through Robolectric against the stub server and checks
 * both the screens and the records they leave in RedEnvelopeApi. Each test begins with
 * AppDriver.fresh() and a login, so the envelopes, the claim records and the user's 500 balance
 * start anew. sendScreen opens the send screen for shop 3. The send helper clicks send and closes
 * the one message it expects, so each refusal is proved before the next field is filled. The claim
 * test walks the list tabs in turn and reads each claim from RedEnvelopeApi.records.
 */
package com.quabemex.ygw.money

import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.dataclass.SendRedEnvelopesItemData
import com.quabemex.ygw.view.activity.mine.shop.RedEnvelopesListActivity
import com.quabemex.ygw.view.activity.mine.shop.RedPackageSendListActivity
import com.quabemex.ygw.view.activity.mine.shop.SendRedEnvelopesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.RedEnvelopeApi
import stubs.server.ShopServer
import java.util.Calendar

/** Job 62: send a red envelope and pay for it; 63: my shop's envelopes; 64: claim red envelopes. */
@RunWith(RobolectricTestRunner::class)
class RedEnvelopeTest {

    /**
     * Counts data rows only. adapter.count includes header and footer views, so a list with one
     * item and one footer gives 2 − 0 − 1 = 1.
     */
    private fun rows(list: ListView) = list.adapter.count - list.headerViewsCount - list.footerViewsCount

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)

    /**
     * Asserts through Buy.shown that message is the one shown, then closes it with Buy.ok so the
     * next step starts without that dialog.
     */
    private fun send(screen: SendRedEnvelopesActivity, message: String) {
        AppDriver.click(screen, R.id.act_send_red_envelopes_tv_send)
        Buy.shown(message)
        Buy.ok()
    }

    /** The expiry date: this moment, or (nextYear) the same moment a year on, as the year wheel settles one row down. */
    /** Logs in and opens the send screen of shop 3, as its dashboard does. */
    private fun sendScreen(): SendRedEnvelopesActivity {
        AppDriver.fresh()
        val login = AppDriver.login()
        // Shop id 3 is what the later lookups by martId == 3 in RedEnvelopeApi.redPacks rely on.
        SendRedEnvelopesActivity.onStart(login, 3, "老酒坊名酒行", ShopServer.FILES + "shop-3.png")
        return AppDriver.nextOf(login, SendRedEnvelopesActivity::class.java)
    }

    /**
     * Both OK buttons are clicked in turn, the date one and then the time one, and each must
     * report a handled click. Without nextYear the dialog keeps its opening value, which the send
     * screen then refuses as past.
     */
    private fun pickDate(screen: SendRedEnvelopesActivity, nextYear: Boolean) {
        AppDriver.click(screen, R.id.act_send_red_envelopes_tv_date)
        if (nextYear) {
            val wheel = AppDriver.dialog()!!.findViewById<ListView>(com.example.xutils.R.id.dialog_choice_date_list_year)
            // The year wheel is read for its private mOnScrollListener by reflection. It is fed a
            // scroll with first visible row 1, 5 rows visible and the full count, then an idle
            // state, which makes it settle one row below the current year.
            val scrolls = AbsListView::class.java.getDeclaredField("mOnScrollListener").apply { isAccessible = true }.get(wheel) as AbsListView.OnScrollListener
            scrolls.onScroll(wheel, 1, 5, wheel.adapter.count)
            scrolls.onScrollStateChanged(wheel, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            AppDriver.idle()
        }
        assertTrue(AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.dialog_choice_date_tv_ok).performClick())
        assertTrue(AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.dialogShiJianTvOk).performClick())
    }

    @Test
    fun sendAFixedRedEnvelopePaidByBalanceAndFindItInTheRecords() {
        val screen = sendScreen()
        // With the form empty, the first refusal is for the amount; once a price is typed, the
        // next is for the count.
        send(screen, "请输入金额")
        AppDriver.type(screen, R.id.act_send_red_envelopes_edt_price, "2.5")
        send(screen, "请输入数量")
        AppDriver.type(screen, R.id.act_send_red_envelopes_edt_number, "4")
        val total = screen.findViewById<TextView>(R.id.act_send_red_envelopes_tv_all_price)
        // Before the type switch, the total equals the typed 2.5, not 2.5 × 4.
        assertEquals("¥2.5", total.text.toString())
        AppDriver.click(screen, R.id.act_send_red_envelopes_tv_type_change)
        // After the switch the price counts per envelope, so the total is 2.5 × 4 = 10.0, and the
        // single-envelope amount label appears.
        assertEquals("¥10.0", total.text.toString())
        assertTrue("单个红包金额" in AppDriver.texts(screen))
        // a price that is no number is asked for again, not sent as the last one
        AppDriver.type(screen, R.id.act_send_red_envelopes_edt_price, ".")
        send(screen, "请输入金额")
        AppDriver.type(screen, R.id.act_send_red_envelopes_edt_price, "2.5")
        // With amount and count valid, the next refusal is for the missing expiry date.
        send(screen, "请输选择有效日期")

        pickDate(screen, false)
        send(screen, "有效日期不能是过去时间")
        // A date refused as past leaves no envelope of shop 3 on the stub server.
        assertTrue(RedEnvelopeApi.redPacks.none { it.martId == 3 })
        pickDate(screen, true)
        val year = Calendar.getInstance()[Calendar.YEAR] + 1
        val date = screen.findViewById<TextView>(R.id.act_send_red_envelopes_tv_date).text
        // The wheel moved one row down, so the shown date must begin with the current year plus
        // one and a dash.
        assertTrue("$date", date.startsWith("$year-"))
        AppDriver.click(screen, R.id.act_send_red_envelopes_tv_sex)
        Buy.tap("女")
        AppDriver.click(screen, R.id.act_send_red_envelopes_tv_location)
        // The address dialog is confirmed at the choice it opens on, which is the address asserted
        // on the stored pack.
        assertTrue(AppDriver.dialog()!!.findViewById<View>(R.id.dialogDiZhiTvOk).performClick())
        AppDriver.type(screen, R.id.act_send_red_envelopes_edt_title, "新店开张")
        AppDriver.click(screen, R.id.act_send_red_envelopes_tv_send)
        // Send now opens the pay dialog instead of a message, so the test waits until its price
        // view exists.
        AppDriver.waitFor("the pay dialog") { AppDriver.dialog()?.findViewById<TextView>(R.id.dialog_pay_tv_price) != null }
        // The dialog asks for 10.0 plus the 5% service fee: 10.0 × 1.05 = 10.5.
        assertTrue(Buy.texts().containsAll(listOf("¥10.5", "红包发送，系统收取5%技术服务费")))
        Buy.keypad(R.id.dialog_pay_grid_view, "123456")
        Buy.shown("红包发送成功")
        Buy.ok()
        AppDriver.nextOf(screen, RedEnvelopesListActivity::class.java)
        val pack = RedEnvelopeApi.redPacks.single { it.martId == 3 }
        // Paid status 1, grant type 2 for the switched type, 4 envelopes, and receiverSex 2 from
        // the 女 choice.
        assertEquals(listOf(1, 2, 4, 2), listOf(pack.status, pack.grantType, pack.redpackCount, pack.receiverSex))
        // The wishes were never typed, so the screen's default wishes are what gets stored.
        assertEquals(listOf("新店开张", "恭喜发财，大吉大利", "北京北京东城"), listOf(pack.title, pack.wishes, pack.address))
        assertEquals(10.0, pack.amount, 0.001)
        // The 500 balance loses the fee-inclusive amount: 500 − 10.5 = 489.5.
        assertEquals(489.5, Buy.user.amount, 0.001)

        Buy.tap("红包记录", screen.window.decorView)
        val records = AppDriver.nextOf(screen, RedPackageSendListActivity::class.java)
        assertTrue("老酒坊名酒行" in AppDriver.texts(records))
        val row = Buy.row(records.findViewById<BaseRefreshLayout>(R.id.act_red_package_send_lis_refresh_layout).listView, 0)
        assertEquals("新店开张", text(row, R.id.list_red_envelopes_item_tv_title).text)
        // A sent envelope's row shows its price and hides the claim button.
        assertEquals(View.VISIBLE, text(row, R.id.list_red_envelopes_item_tv_price).visibility)
        assertEquals(View.GONE, text(row, R.id.list_red_envelopes_item_tv_btn).visibility)
    }

    @Test
    fun anEnvelopePaidByWeChatStaysUnpaidWhenWeChatCancels() {
        val screen = sendScreen()
        AppDriver.type(screen, R.id.act_send_red_envelopes_edt_price, "20")
        AppDriver.type(screen, R.id.act_send_red_envelopes_edt_number, "2")
        // Next year's date is picked at once, since a date at this moment would be refused.
        pickDate(screen, true)
        AppDriver.click(screen, R.id.act_send_red_envelopes_tv_send)
        AppDriver.waitFor("the pay dialog") { AppDriver.dialog()?.findViewById<TextView>(R.id.dialog_pay_tv_price) != null }
        Buy.tap("支付方式")
        Buy.tap("微信支付")
        // Waits so the switch to WeChat pay has its requests answered, then requires that no
        // order-not-found message came back.
        AppDriver.idle(1500)
        assertTrue("订单不存在" !in Buy.texts())
        // Answers as WeChat would, with result code -2 and no extra data, which the screen must
        // treat as a cancel.
        Buy.weChatPaid(-2, "")
        Buy.shown("取消支付")
        // The envelope already exists on the server with status 0 once WeChat pay begins. The
        // cancel leaves it unpaid and the balance untouched at 500.
        assertEquals(0, RedEnvelopeApi.redPacks.single { it.martId == 3 }.status)
        assertEquals(500.0, Buy.user.amount, 0.001)
    }

    @Test
    fun claimTheEnvelopesOfEachTabThatAreForMe() {
        AppDriver.fresh()
        val login = AppDriver.login()
        // a tab picked while the first tab's envelopes are on their way lists only its own
        val early = Robolectric.buildActivity(RedEnvelopesListActivity::class.java).create().get()
        AppDriver.click(early, R.id.act_red_envelopes_list_tv_pingtai)
        val platform = early.findViewById<BaseRefreshLayout>(R.id.act_red_envelopes_refresh_layout).listView
        AppDriver.waitFor("the platform's envelope") { rows(platform) > 0 }
        // The extra idle lets any late answer for the first tab arrive, so a list still holding
        // only 平台福利 proves the first tab's items were not mixed in.
        AppDriver.idle()
        assertEquals(listOf("平台福利"), (0 until rows(platform)).map { (platform.adapter.getItem(it) as SendRedEnvelopesItemData).title })
        RedEnvelopesListActivity.onStart(login)
        val screen = AppDriver.nextOf(login, RedEnvelopesListActivity::class.java)
        val list = screen.findViewById<BaseRefreshLayout>(R.id.act_red_envelopes_refresh_layout).listView
        // Clicks a tab and waits until it lists exactly one envelope, then checks its title. It
        // runs meanwhile while the row is on screen, then taps the row's claim button.
        fun claim(tab: Int, title: String, meanwhile: () -> Unit = {}) {
            AppDriver.click(screen, tab)
            AppDriver.waitFor("the tab's envelopes") { rows(list) == 1 }
            val row = Buy.row(list, 0)
            assertEquals(title, text(row, R.id.list_red_envelopes_item_tv_title).text)
            meanwhile()
            Buy.tap("领取", row)
        }
        // a woman's envelope and an expired one aren't listed to this man
        claim(R.id.act_red_envelopes_list_tv_shop, "早茶红包")
        AppDriver.waitFor("the claim") { RedEnvelopeApi.records.isNotEmpty() }
        // The shop envelope's amount is whatever the stub server drew. It is read back from the
        // single claim record and reused in the expected message and balance.
        val got = RedEnvelopeApi.records.single().amount
        Buy.shown("恭喜你，领取 ${got.toFloat()}元 红包")
        Buy.ok()
        // A claimed envelope leaves its tab's list, and the amount is added to the 500 balance.
        assertEquals(0, rows(list))
        assertEquals(500 + got, Buy.user.amount, 0.001)

        claim(R.id.act_red_envelopes_list_tv_pingtai, "平台福利")
        // The platform envelope pays a fixed 3.0, shown in float form.
        Buy.shown("恭喜你，领取 3.0元 红包")
        Buy.ok()

        // the last birthday envelope goes to others while the list is on screen
        claim(R.id.act_red_envelopes_list_tv_birth, "生日快乐") { RedEnvelopeApi.redPacks.first { it.id == 3 }.receiveCount = 5 }
        Buy.shown("红包已领完")
        Buy.ok()
        // The envelope that ran out keeps its row.
        assertEquals(1, rows(list))

        AppDriver.click(screen, R.id.act_red_envelopes_list_tv_shop)
        AppDriver.waitFor("the claimed envelope") { rows(list) == 1 }
        val row = Buy.row(list, 0)
        // Back on the shop tab, the claimed envelope is listed with the amount received and no
        // claim button.
        assertEquals("¥${got.toFloat()}", text(row, R.id.list_red_envelopes_item_tv_price).text)
        assertEquals(View.GONE, text(row, R.id.list_red_envelopes_item_tv_btn).visibility)
    }
}
