/*
 * Plays third-party logins against the stubs. After the WeChat button, LoginSteps.weChatAnswers
 * sends the SDK's reply into WXEntryActivity, carrying an auth code from SignInApi.authorize for
 * an open id and union id pair. A first login for an unknown pair opens RegisterActivity to bind a
 * phone, and its result goes back to the login screen through returnTo. A known pair logs in
 * directly. Error codes end in a toast with nobody logged in, and the Alipay button ends in a
 * refusal dialog.
 */
package com.quabemex.ygw.login

import android.app.Activity
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.login.LoginSteps.agreed
import com.quabemex.ygw.login.LoginSteps.confirm
import com.quabemex.ygw.login.LoginSteps.user
import com.quabemex.ygw.view.activity.welcome.RegisterActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ShopServer
import stubs.server.SignInApi

/** Logging in with WeChat (job 4) and Alipay (job 5); binding a phone on the first one (job 8). */
@RunWith(RobolectricTestRunner::class)
class ThirdLoginTest {

    @Test
    fun aFirstWeChatLoginBindsAPhoneAndTheNextLogsStraightIn() {
        AppDriver.fresh()
        val login = agreed()
        AppDriver.click(login, R.id.act_login_tv_wx)
        // The code authorize returns stands for this open id and union id pair, and the app
        // exchanges it with the server.
        val entry = LoginSteps.weChatAnswers(BaseResp.ErrCode.ERR_OK, SignInApi.authorize("wx-open-9", "wx-union-9"))

        val bind = AppDriver.nextOf(login, RegisterActivity::class.java)
        // WXEntryActivity finishes as soon as it has handed off to the bind screen. The bind
        // screen reuses RegisterActivity with a bind title.
        assertTrue(entry.isFinishing)
        assertTrue(AppDriver.texts(bind).contains("绑定手机号"))
        val phone = "13900139009"
        AppDriver.type(bind, R.id.act_register_edt_phone, phone)
        AppDriver.type(bind, R.id.act_register_edt_code, LoginSteps.smsCode(bind, R.id.act_register_tv_get_code, phone))
        AppDriver.click(bind, R.id.act_register_btn_commit)
        confirm("绑定成功")
        LoginSteps.returnTo(login, bind)

        AppDriver.waitFor("the login") { user != null }
        assertEquals(phone, user!!.phone)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val bound = ShopServer.users.single { it.phone == phone }
        // The bound account stores the WeChat open id and union id.
        assertEquals("wx-open-9" to "wx-union-9", bound.wx to bound.unionid)

        // Logged out, the same WeChat user again: no phone to bind, logged in at once.
        MyApplication.instance.mPublicData.mLoginUserData = null
        // A new login screen, with the agreement accepted again.
        val again = agreed()
        AppDriver.click(again, R.id.act_login_tv_wx)
        LoginSteps.weChatAnswers(BaseResp.ErrCode.ERR_OK, SignInApi.authorize("wx-open-9", "wx-union-9"))
        AppDriver.waitFor("the login") { user != null }
        assertEquals(phone, user!!.phone)
        // No bind screen is started, because the pair is already linked to a phone.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun aWeChatLoginTheUserCancelsOrDeniesOrThatFailsLogsNobodyIn() {
        AppDriver.fresh()
        val login = agreed()
        AppDriver.click(login, R.id.act_login_tv_wx)
        // Each error code shows its own toast and finishes WXEntryActivity. The three replies run
        // back to back on the same login screen.
        val cancelled = LoginSteps.weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast())
        assertTrue(cancelled.isFinishing)
        val denied = LoginSteps.weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertEquals("用户拒绝", ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)
        val failed = LoginSteps.weChatAnswers(BaseResp.ErrCode.ERR_SENT_FAILED)
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertTrue(failed.isFinishing)
        // Lets 500 ms of queued work run, so a late login would show up before the assertions.
        AppDriver.idle(500)
        assertNull(user)
        assertFalse(login.isFinishing)
        assertTrue(ShopServer.tokens.isEmpty())
    }

    @Test
    fun anAlipayLoginGoesToTheAlipaySdkWhichRefusesHere() {
        AppDriver.fresh()
        val login = agreed()
        // Under the tests the Alipay SDK refuses the authorization, so only the failure dialog
        // appears and no token is issued.
        AppDriver.click(login, R.id.act_login_tv_zfb)
        confirm("授权失败")
        assertNull(user)
        assertFalse(login.isFinishing)
        assertTrue(ShopServer.tokens.isEmpty())
    }
}
