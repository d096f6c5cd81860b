/*
 * Checks the balance screens reached from the mine tab against the stub server's records, recharge
 * bills and withdrawal applications. Every test starts with Mine.tab on user 13800138001, or on
 * 13800138007 for the real-name case, then opens my balance and from there the details, recharge
 * or withdrawal screen. Mine.settled is called after each step that sends a request, so that
 * screen text is read only after the answer has been shown. WeChat payment results are fed in
 * through Buy.weChatPaid after MineApi marks the bill paid. The Alipay SDK fails in this
 * environment, so Alipay recharges only reach its failure message.
 */
package com.quabemex.ygw.mine

import android.view.View
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.login.LoginSteps.confirm
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.RealNameAuthenticationActivity
import com.quabemex.ygw.view.activity.mine.set.BankCardListActivity
import com.quabemex.ygw.view.activity.mine.set.BindingAccountActivity
import com.quabemex.ygw.view.activity.mine.surplus.MySurplusActivity
import com.quabemex.ygw.view.activity.mine.surplus.MySurplusDetailedActivity
import com.quabemex.ygw.view.activity.mine.surplus.SurplusRechargeActivity
import com.quabemex.ygw.view.activity.mine.surplus.SurplusWithdrawalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.server.MineApi

/** My balance (job 44), its details by type (45), recharging by WeChat or Alipay (46), withdrawing (47). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletTest {

    /** "我的余额" on the mine tab. */
    private fun balance(main: MainActivity): MySurplusActivity {
        main.findViewById<View>(R.id.fragMineTvMyBalanceTitle).performClick()
        return AppDriver.nextOf(main, MySurplusActivity::class.java)
    }

    private fun withdrawal(main: MainActivity): SurplusWithdrawalActivity {
        val balance = balance(main)
        AppDriver.click(balance, R.id.act_my_surplus_tv_tixian)
        // Settling here lets the balance request finish before a test reads the available amount.
        return AppDriver.nextOf(balance, SurplusWithdrawalActivity::class.java).also { Mine.settled() }
    }

    /** Types [amount] and taps "提现"; a [password] goes into the payment password dialog. */
    private fun withdraw(screen: SurplusWithdrawalActivity, amount: String, password: String? = null) {
        AppDriver.type(screen, R.id.act_surplus_withdrawal_edt_price, amount)
        AppDriver.click(screen, R.id.act_surplus_withdrawal_tv_withdrawal)
        // Without a password, only the checks made before the password dialog can show: empty,
        // below 1 and over the Alipay limit. The balance and password checks come after the
        // keypad.
        if (password != null) Buy.keypad(R.id.dialog_pay_password_tv_grid_view, password)
    }

    @Test
    fun myBalanceAndItsDetailsByType() {
        val surplus = balance(Mine.tab("13800138001"))
        // The view named invite_price follows the user's amount: 500 here, and 600 after the
        // recharge in the next test.
        assertEquals(listOf("120", "50", "500"), listOf(R.id.act_my_surplus_tv_surplus,
            R.id.act_my_surplus_tv_shared_price, R.id.act_my_surplus_tv_invite_price).map { AppDriver.text(surplus, it) })

        surplus.findViewById<View>(R.id.navigation_btn_menu).performClick()
        val details = AppDriver.nextOf(surplus, MySurplusDetailedActivity::class.java)
        val list = details.findViewById<BaseRefreshLayout>(R.id.act_my_surplus_detailed_refresh_layout).listView
        fun rows(): List<List<String>> {
            Mine.settled()
            // Header and footer views are left out of the count, so the indexes passed to Buy.row
            // cover only the record rows.
            return (0 until list.adapter.count - list.headerViewsCount - list.footerViewsCount).map { AppDriver.texts(Buy.row(list, it)) }
        }
        val all = rows()
        // The seed holds five records for user 1; the filters below split them into one outgoing,
        // four incoming and one shop record.
        assertEquals(listOf("公排回馈", "余额提现", "店铺收入", "分享佣金", "余额充值"), all.map { it[0] })
        assertTrue(all[1].containsAll(listOf("-100", "提现", "2024-04-08 09:15:00")))
        assertTrue(all[4].containsAll(listOf("+300", "充值")))
        AppDriver.click(details, R.id.act_my_surplus_detailed_tv_out)
        assertEquals(listOf("余额提现"), rows().map { it[0] })
        AppDriver.click(details, R.id.act_my_surplus_detailed_tv_in)
        assertEquals(4, rows().size)
        AppDriver.click(details, R.id.act_my_surplus_detailed_tv_shop_records)
        assertEquals(listOf(listOf("店铺收入", "+120", "(线上付款)商品收入", "老酒坊名酒行 订单收入", "2024-04-05 16:20:00")), rows())

        // Ten rows a page: a pull up brings the next.
        repeat(10) { MineApi.record(Mine.user("13800138001"), 1.0, 50, "分享佣金", "分享商品") }
        AppDriver.click(details, R.id.act_my_surplus_detailed_tv_all)
        assertEquals(10, rows().size)
        list.setSelection(list.count - 1)
        AppDriver.idle()
        // The list is scrolled to its end first; the drag from y 600 to y 100 then pulls up and
        // loads the remaining 5.
        AppDriver.drag(details.findViewById(R.id.act_my_surplus_detailed_refresh_layout), 600f, 100f)
        assertEquals(15, rows().size)
    }

    @Test
    fun rechargeByWeChatWithTheFeeAndByAlipay() {
        val main = Mine.tab("13800138001")
        val surplus = balance(main)
        AppDriver.click(surplus, R.id.act_my_surplus_tv_chongzhi)
        val recharge = AppDriver.nextOf(surplus, SurplusRechargeActivity::class.java)
        Mine.settled()
        assertEquals("500", AppDriver.text(recharge, R.id.act_surplus_recharge_tv_price))
        AppDriver.click(recharge, R.id.act_surplus_recharge_tv_recharge)
        // An empty amount is refused before any bill is created.
        confirm("请输入充值金额")

        AppDriver.type(recharge, R.id.act_surplus_recharge_edt_price, "100")
        AppDriver.click(recharge, R.id.act_surplus_recharge_tv_recharge)
        // The fee is 3% of the amount: 100 gives 3.0 and a total of 103.0; below, 50 gives 1.5 and
        // 51.5.
        confirm("当前充值需要收取3%的手续费\n充值金额：100元\n手续费金额：3.0元\n应付总金额：103.0元")
        // The WeChat path can only be answered once the server's single bill has a prepay id.
        AppDriver.waitFor("the WeChat prepay") { MineApi.recharges.singleOrNull()?.prepayId?.isNotEmpty() == true }
        val bill = MineApi.recharges.single()
        assertEquals(listOf(100.0, 3.0, 103.0), listOf(bill.amount, bill.fee, bill.totalAmount))
        Mine.settled()
        // -2 is WeChat's user-cancel code, so the bill stays at status 0 and the balance stays at
        // 500.
        Buy.weChatPaid(-2, bill.prepayId)
        confirm("取消支付")
        assertEquals(0 to 500.0, bill.orderStatus to Mine.user("13800138001").amount)

        // The billing service tells the server the bill is paid (only this test's call does), and WeChat tells the app.
        MineApi.paid(bill.orderNo)
        Buy.weChatPaid(0, bill.prepayId)
        confirm("支付成功")
        Mine.settled()
        // After the paid answer, the recharge screen, the balance screen and the mine tab all show
        // 600.
        assertEquals("600", AppDriver.text(recharge, R.id.act_surplus_recharge_tv_price))
        assertEquals("600" to "600", AppDriver.text(surplus, R.id.act_my_surplus_tv_invite_price) to AppDriver.text(main, R.id.fragMineTvMyBalance))
        assertEquals(2, MineApi.records.last().tradeType)

        // Alipay: the real SDK answers unpaid here.
        AppDriver.click(recharge, R.id.act_surplus_recharge_tv_zfb)
        AppDriver.type(recharge, R.id.act_surplus_recharge_edt_price, "50")
        AppDriver.click(recharge, R.id.act_surplus_recharge_tv_recharge)
        confirm("当前充值需要收取3%的手续费\n充值金额：50元\n手续费金额：1.5元\n应付总金额：51.5元")
        Buy.shown("支付失败", 60)
        Buy.ok()
        // The WeChat bill ends at status 2 and the Alipay bill stays at 0; the balance is
        // unchanged by the failed Alipay payment.
        assertEquals(listOf(2, 0), MineApi.recharges.map { it.orderStatus })
        assertEquals(2 to 600.0, MineApi.recharges.last().recordType to Mine.user("13800138001").amount)
    }

    @Test
    fun withdrawToAlipayWithThePaymentPassword() {
        val screen = withdrawal(Mine.tab("13800138001") { it.zfb = "2088000000000101" })
        assertEquals("500", AppDriver.text(screen, R.id.act_surplus_withdrawal_tv_surplus))
        withdraw(screen, "")
        confirm("请输入提现金额")
        withdraw(screen, "0.5")
        // Amounts below 1 are refused, and 50001 is over the Alipay limit of 50000.
        confirm("提现金额不能小于1元")
        withdraw(screen, "50001")
        confirm("对不起，支付宝单笔提现最大额度为5w， 请重新输入提现金额")
        withdraw(screen, "600", "123456")
        // 600 is more than the 500 balance; the shortage is only reported after the password is
        // entered.
        confirm("余额不足")
        withdraw(screen, "200", "654321")
        // 654321 is refused as the payment password, while 123456 is accepted below.
        confirm("支付密码错误")
        AppDriver.click(screen, R.id.act_surplus_withdrawal_btn_all)
        // The all button fills in the whole balance.
        assertEquals("500", AppDriver.text(screen, R.id.act_surplus_withdrawal_edt_price))
        withdraw(screen, "200", "123456")
        confirm("提现申请已提交，请等待审核")
        Mine.settled()
        assertEquals("300", AppDriver.text(screen, R.id.act_surplus_withdrawal_tv_surplus))
        val apply = MineApi.withdrawals.last()
        assertEquals(listOf(2, 200.0, 0), listOf(apply.transType, apply.amount, apply.status))
        // An accepted Alipay application takes 200 from the balance at once, stays at status 0 and
        // is recorded as -200.
        assertEquals(300.0 to -200.0, Mine.user("13800138001").amount to MineApi.records.last().totalAmount)
    }

    @Test
    fun withdrawToABankCardAfterItsChecks() {
        // The seeded user 1 has no Alipay account, so the Alipay withdrawal first sends the user
        // to the binding screen.
        val screen = withdrawal(Mine.tab("13800138001") { it.amount = 60000.0 })
        withdraw(screen, "100")
        confirm("请先绑定支付宝账号")
        AppDriver.nextOf(screen, BindingAccountActivity::class.java)
        AppDriver.click(screen, R.id.act_surplus_recharge_tv_bank_card)
        withdraw(screen, "100")
        confirm("请先添加银行卡")
        AppDriver.nextOf(screen, BankCardListActivity::class.java)
        // The withdrawal screen asks for a card until the shared cache holds one; opening the card
        // list fills the cache, as this wait shows.
        AppDriver.waitFor("the card") { CacheShared.bankCardDataFromSharedCache != null }
        withdraw(screen, "50000")
        // A bank card withdrawal must be more than 50000, so exactly 50000 is refused.
        confirm("对不起，银行卡单笔提现额度必须大于5w， 请重新输入提现金额")
        withdraw(screen, "55000", "123456")
        confirm("提现申请已提交，请等待审核")
        // 60000 − 55000 leaves 5000; bank card applications carry transType 3.
        assertEquals(3 to 5000.0, MineApi.withdrawals.last().transType to Mine.user("13800138001").amount)
        // The remark names the last four digits of the seeded card number 6225880212345678.
        assertEquals("提现至银行卡(尾号5678)，审核中", MineApi.records.last().remarks)

        // Without a real name the withdrawal asks for the authentication first.
        val other = withdrawal(Mine.tab("13800138007") { it.amount = 80.0 })
        withdraw(other, "10")
        confirm("请先实名认证")
        AppDriver.nextOf(other, RealNameAuthenticationActivity::class.java)
        // The refused withdrawal leaves no application from this user on the server.
        assertTrue(MineApi.withdrawals.none { it.createBy == "13800138007" })
    }
}
