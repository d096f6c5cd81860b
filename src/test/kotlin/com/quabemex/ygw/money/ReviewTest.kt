/*
 * Drives the admin audit screen, ReviewShopActivity, against the stub server. review() logs in,
 * opens the screen and returns it with its list, and each test waits for rows before acting. One
 * test refuses a shop application with a reason and approves the next. The other switches to the
 * withdrawal tab, approves a request once its applicant is unfrozen, and pays out another.
 * Outcomes are read from the stub records in CatalogueApi, MineApi and ShopServer, which the tests
 * also change to set up each case.
 */
package com.quabemex.ygw.money

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.view.activity.review.ReviewShopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.MineApi
import stubs.server.CatalogueApi
import stubs.server.ShopServer

/** Job 65: review shop applications; job 66: review and pay out withdrawal requests (admin host). */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {

    /**
     * Data rows only, leaving out the list's header and footer views.
     */
    private fun rows(list: ListView) = list.adapter.count - list.headerViewsCount - list.footerViewsCount

    private fun review(): Pair<ReviewShopActivity, ListView> {
        AppDriver.fresh()
        val login = AppDriver.login()
        ReviewShopActivity.onStart(login)
        val screen = AppDriver.nextOf(login, ReviewShopActivity::class.java)
        return screen to screen.findViewById<BaseRefreshLayout>(R.id.act_review_shop_refresh_layout).listView
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun refuseAShopApplicationWithAReasonThenApproveTheNext() {
        val (screen, list) = review()
        AppDriver.waitFor("the applications") { rows(list) == 1 }
        val row = Buy.row(list, 0)
        assertEquals("星光KTV", row.findViewById<TextView>(R.id.list_review_shop_item_tv_title).text)
        // the empty row under the list is no application
        assertTrue(list.performItemClick(list.getChildAt(1), 1, 1))
        assertTrue(AppDriver.dialog() == null)
        // Opening row 0 shows the audit dialog with the shop's name.
        Buy.pick(list, 0)
        assertTrue(Buy.texts().containsAll(listOf("店铺名称:", "星光KTV")))
        val dialog = AppDriver.dialog()!!
        Buy.tap("不通过")
        // Confirming 不通过 while the reason is still empty is refused.
        Buy.tap("确定")
        Buy.shown("拒绝原因不能为空")
        Buy.ok()
        dialog.findViewById<EditText>(R.id.dialog_review_shop_edt_content).setText("营业执照不清晰")
        // The tap is limited to the audit dialog's own window.
        Buy.tap("确定", dialog.window!!.decorView)
        val shop = CatalogueApi.shops.first { it.martId == 6 }
        AppDriver.waitFor("the review") { !dialog.isShowing }
        // A refusal stores status 2 and the typed reason as the audit note, and the shop leaves
        // the list.
        assertEquals(2 to "营业执照不清晰", shop.status to shop.auditNote)
        assertEquals(0, rows(list))

        // The next application is sent with 通过, the choice the dialog shows, not the last verdict.
        val next = CatalogueApi.shops.first { it.martId == 5 }.apply { status = 0 }
        // A new screen is started from the old one so the list loads again.
        ReviewShopActivity.onStart(screen)
        val again = AppDriver.nextOf(screen, ReviewShopActivity::class.java).findViewById<BaseRefreshLayout>(R.id.act_review_shop_refresh_layout).listView
        AppDriver.waitFor("the next application") { rows(again) == 1 }
        Buy.pick(again, 0)
        Buy.tap("确定")
        AppDriver.waitFor("the approval") { next.status == 1 }
    }

    @Test
    fun approveAWithdrawalAndPayOutAnApprovedOne() {
        val (screen, list) = review()
        AppDriver.click(screen, R.id.act_review_shop_tv_money)
        // The withdrawal tab fills the same list view with two requests.
        AppDriver.waitFor("the withdrawals") { rows(list) == 2 }
        val first = Buy.row(list, 0)
        assertTrue(AppDriver.texts(first).containsAll(listOf("申请人:王芳", "转账类型：微信", "金额:100.0元")))
        // A request not yet audited shows the audit button and hides the pay-out button.
        assertTrue(shown(first, R.id.list_review_shop_item_btn_review) && !shown(first, R.id.list_review_shop_item_btn_money))

        val applicant = ShopServer.users.first { it.userId == 3 }
        // Status 0 on applicant 3 makes the audit stop with the frozen-account message. Status 1
        // is restored before the real audit.
        applicant.status = 0
        assertTrue(first.findViewById<View>(R.id.list_review_shop_item_btn_review).performClick())
        Buy.shown("该账户已被冻结")
        Buy.ok()
        applicant.status = 1
        assertTrue(first.findViewById<View>(R.id.list_review_shop_item_btn_review).performClick())
        Buy.shown("王芳")
        Buy.tap("通过")
        Buy.tap("确定")
        val withdrawal = MineApi.withdrawals.first { it.id == 1 }
        AppDriver.waitFor("the approval") { withdrawal.auditStatus == 1 }
        AppDriver.idle()
        // Once approved, the first row shows the pay-out button.
        assertTrue(shown(Buy.row(list, 0), R.id.list_review_shop_item_btn_money))

        val second = Buy.row(list, 1)
        assertTrue(second.findViewById<View>(R.id.list_review_shop_item_btn_money).performClick())
        Buy.shown("确定转账")
        // The transfer goes ahead only after the confirmation is closed with OK.
        Buy.ok()
        AppDriver.waitFor("the transfer") { MineApi.withdrawals.first { it.id == 2 }.status == 1 }
        // A paid request gets status 1 and leaves the list, so one row remains.
        AppDriver.waitFor("the paid row to go") { rows(list) == 1 }
    }
}
