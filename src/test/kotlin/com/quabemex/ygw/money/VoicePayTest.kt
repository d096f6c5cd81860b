/*
 * Covers the voice notice switch in the settings list and paying a shop an amount, driven by
 * Robolectric against the stub server. The voice test reads the app's TextToSpeech through its
 * Robolectric shadow and sends pushes through PushDelivery. Reopening SetActivity checks that the
 * switch state was kept. The pay tests open InputPriceActivity for shop 1, type an amount and
 * press OK. They then check PayApi.payments and the balances of the payer and of user 2.
 */
package com.quabemex.ygw.money

import android.content.Intent
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.api.PushDelivery
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.view.activity.mine.set.SetActivity
import com.quabemex.ygw.view.activity.pay.InputPriceActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.server.PayApi
import stubs.server.ShopServer

/** Job 71: the voice notice switch and a push spoken; job 74: paying a shop an amount by balance. */
@RunWith(RobolectricTestRunner::class)
class VoicePayTest {

    /**
     * Launches a new settings screen on each call, so the switch shows the stored setting rather
     * than the last click. The voice switch is in row 1.
     */
    private fun voiceSwitch(): Switch {
        val set = AppDriver.launch(SetActivity::class.java)
        return Buy.row(set.findViewById(R.id.act_set_list_view), 1).findViewById(R.id.list_set_item_switch)
    }

    @Test
    fun theVoiceSwitchDecidesWhetherAPushIsSpoken() {
        AppDriver.fresh()
        // The app's last-made TextToSpeech is taken once after fresh(), and everything spoken is
        // read through its shadow.
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        fun push(text: String) {
            // Delivers a push as the push SDK would, then idles so any speech runs before the
            // check.
            PushDelivery.notifyArrived(RuntimeEnvironment.getApplication(), NotificationMessage(text))
            AppDriver.idle()
        }
        var switch = voiceSwitch()
        assertTrue(!switch.isChecked)
        push("收款到账10元")
        // With the switch off, a push is not spoken.
        assertEquals(listOf<String>(), spoken.spokenTextList)

        assertTrue(switch.performClick())
        push("收款到账12.5元")
        assertEquals(listOf("收款到账12.5元"), spoken.spokenTextList)
        // A newly opened settings screen still shows the switch on, so the choice was stored.
        switch = voiceSwitch()
        assertTrue(switch.isChecked)

        assertTrue(switch.performClick())
        push("收款到账3元")
        // Switched off again, the third push adds nothing to what was spoken.
        assertEquals(listOf("收款到账12.5元"), spoken.spokenTextList)
        assertTrue(!voiceSwitch().isChecked)
    }

    private fun payScreen(from: android.app.Activity): InputPriceActivity {
        // Starts the pay screen for shop 1 with its name and image.
        InputPriceActivity.onStart(from, 1, "粤香茶餐厅", ShopServer.FILES + "shop-1.png")
        return AppDriver.nextOf(from, InputPriceActivity::class.java)
    }

    private fun pay(screen: InputPriceActivity, amount: String) {
        AppDriver.type(screen, R.id.act_input_price_edt_price, amount)
        AppDriver.click(screen, R.id.act_input_price_btn_ok)
    }

    @Test
    fun payAShopTheAmountITypeByBalance() {
        AppDriver.fresh()
        val screen = payScreen(AppDriver.login())
        assertTrue("粤香茶餐厅" in AppDriver.texts(screen))
        pay(screen, "12.5")
        AppDriver.waitFor("the pay dialog") { AppDriver.dialog()?.findViewById<TextView>(R.id.dialog_pay_tv_price) != null }
        assertEquals("¥12.5", AppDriver.dialog()!!.findViewById<TextView>(R.id.dialog_pay_tv_price).text.toString())
        Buy.keypad(R.id.dialog_pay_grid_view, "654321")
        // A wrong password still leaves a payment record, at status 0, and no money moves.
        Buy.shown("支付密码错误")
        Buy.ok()
        assertEquals(0, PayApi.payments.single().status)
        assertEquals(500.0, Buy.user.amount, 0.001)

        // The typed 12.5 is still in the field, so pressing OK again asks for the same amount.
        AppDriver.click(screen, R.id.act_input_price_btn_ok)
        AppDriver.waitFor("the pay dialog") { AppDriver.dialog()?.findViewById<TextView>(R.id.dialog_pay_tv_price) != null }
        Buy.keypad(R.id.dialog_pay_grid_view, "123456")
        AppDriver.waitFor("the paid screen to close") { screen.isFinishing }
        assertEquals(1, PayApi.payments.last().status)
        // The payer has 500 − 12.5 = 487.5 left, and user 2 receives the 12.5.
        assertEquals(487.5, Buy.user.amount, 0.001)
        assertEquals(12.5, ShopServer.users.first { it.userId == 2 }.amount, 0.001)
    }

    @Test
    fun aWrongAmountIsRefusedAndALoggedOutPayerLogsIn() {
        AppDriver.fresh()
        // Starts with only the shopId extra and no login.
        val intent = Intent(RuntimeEnvironment.getApplication(), InputPriceActivity::class.java).putExtra("shopId", 1)
        val screen = AppDriver.launch(InputPriceActivity::class.java, intent)
        pay(screen, "5")
        // Pressing OK while logged out opens the login screen.
        AppDriver.nextOf(screen, LoginActivity::class.java)

        AppDriver.login()
        // Neither a bare dot nor zero passes as an amount. Both are refused before any payment
        // record exists, and the screen stays open.
        pay(screen, ".")
        Buy.shown("输入金额不正确")
        Buy.ok()
        pay(screen, "0")
        Buy.shown("输入金额不正确")
        Buy.ok()
        assertTrue(PayApi.payments.isEmpty() && !screen.isFinishing)
    }
}
