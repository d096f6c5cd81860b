/*
 * Drives LoginActivity end to end against the ShopServer stub. Each test resets with
 * AppDriver.fresh and fills the phone and code fields. Results are read from the logged-in user,
 * ShopServer.tokens and CacheShared. LoginSteps accepts the privacy agreement (agreed), confirms
 * message dialogs (confirm) and fetches SMS codes. Because Robolectric does not carry results
 * between activities, returnTo hands a finished login's result to its opener. The
 * act_login_edt_code field takes the SMS code, or the password once act_login_tv_switch has been
 * clicked.
 */
package com.quabemex.ygw.login

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.login.LoginSteps.agreed
import com.quabemex.ygw.login.LoginSteps.confirm
import com.quabemex.ygw.login.LoginSteps.user
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.set.SetActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import com.quabemex.ygw.view.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ShopServer

/** Logging in with an SMS code (job 2) or a password (job 3), the privacy agreement (job 6), and where a login returns to. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun aCodeLoginFromTheMineTabReturnsToThatTab() {
        AppDriver.fresh()
        val main = AppDriver.launch(MainActivity::class.java)
        // On a fresh start MainActivity shows a system notice dialog. The test waits for it and
        // closes it before using the bottom bar.
        AppDriver.waitFor("the system notice") { AppDriver.dialog() != null }
        AppDriver.dialog()!!.findViewById<View>(R.id.dialog_system_message_tv_ok).performClick()
        val bar = main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation)
        // Child 3 of the bottom bar is the mine tab. With nobody logged in, clicking it opens
        // LoginActivity over main.
        bar.getChildAt(3).performClick()
        val login = AppDriver.nextOf(main, LoginActivity::class.java)

        val phone = "13800138002"
        AppDriver.type(login, R.id.act_login_edt_phone, phone)
        // smsCode runs before the field is typed. It clicks get-code, waits for the stub to hold a
        // code for the phone, confirms the "sent" dialog and returns that code.
        AppDriver.type(login, R.id.act_login_edt_code, LoginSteps.smsCode(login, R.id.act_login_tv_get_code, phone))
        agreed(login)
        AppDriver.click(login, R.id.act_login_btn_login)
        AppDriver.waitFor("the login") { user != null }
        assertEquals(phone, user!!.phone)
        // single() also checks that exactly one token was issued; the cached token must be that
        // one.
        assertEquals(ShopServer.tokens.keys.single(), CacheShared.getTokenFromSharedCache())
        assertEquals(phone, CacheShared.loginPhoneAccount)

        // After the result reaches main, it shows the mine tab. single checks that exactly one
        // fragment is visible.
        LoginSteps.returnTo(main, login)
        AppDriver.idle()
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is MineFragment)
        // The next login screen offers the phone last logged in with.
        assertEquals(phone, AppDriver.launch(LoginActivity::class.java).findViewById<EditText>(R.id.act_login_edt_phone).text.toString())
    }

    @Test
    fun aPasswordLoginChecksThePhoneAndTheServerChecksThePassword() {
        AppDriver.fresh()
        val login = agreed()
        AppDriver.click(login, R.id.act_login_tv_switch)
        // A 7-digit phone is refused on the screen with the phone prompt, before any password is
        // checked.
        AppDriver.type(login, R.id.act_login_edt_phone, "1380013")
        AppDriver.type(login, R.id.act_login_edt_code, "123456")
        AppDriver.click(login, R.id.act_login_btn_login)
        confirm("请输入正确手机号码")

        // A valid phone with the wrong password is refused by the server: no user is set and no
        // token is issued.
        AppDriver.type(login, R.id.act_login_edt_phone, "13800138004")
        AppDriver.type(login, R.id.act_login_edt_code, "654321")
        AppDriver.click(login, R.id.act_login_btn_login)
        confirm("手机号或密码错误")
        assertNull(user)
        assertTrue(ShopServer.tokens.isEmpty())

        // the password goes over TLS: with no plain-http proxy (AppDriver.fresh sets it again) the login still gets through
        System.clearProperty("http.proxyHost")
        // The correct password, sent again with the proxy property cleared.
        AppDriver.type(login, R.id.act_login_edt_code, "123456")
        AppDriver.click(login, R.id.act_login_btn_login)
        AppDriver.waitFor("the login") { user != null }
        assertEquals("陈强", user!!.userName)
        // A successful login finishes the screen with RESULT_OK.
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun theLoginWaitsForThePrivacyAgreement() {
        AppDriver.fresh()
        val login = AppDriver.launch(LoginActivity::class.java)
        // Both the password login and the WeChat button stop at the same agreement prompt while
        // the agreement is not accepted.
        AppDriver.click(login, R.id.act_login_tv_switch)
        AppDriver.type(login, R.id.act_login_edt_phone, "13800138001")
        AppDriver.type(login, R.id.act_login_edt_code, "123456")
        AppDriver.click(login, R.id.act_login_btn_login)
        confirm("请先阅读并同意隐私政策")
        AppDriver.click(login, R.id.act_login_tv_wx)
        confirm("请先阅读并同意隐私政策")

        AppDriver.click(login, R.id.act_login_tv_agreement)
        // Cancelling the agreement dialog leaves it unaccepted, so the next login is refused the
        // same way and no token appears.
        AppDriver.dialog()!!.findViewById<View>(R.id.dialog_privacy_agreement_tv_cancel).performClick()
        AppDriver.click(login, R.id.act_login_btn_login)
        confirm("请先阅读并同意隐私政策")
        assertTrue(ShopServer.tokens.isEmpty())

        agreed(login)
        val box = login.findViewById<ImageView>(R.id.actLoginImgSelect)
        // The accepted checkbox shows the greem_select_ok image.
        assertEquals(R.mipmap.greem_select_ok, shadowOf(box.drawable).createdFromResId)
        AppDriver.click(login, R.id.act_login_btn_login)
        AppDriver.waitFor("the login") { user != null }
    }

    @Test
    fun aScreenTheServerAnswers405OpensTheLoginWhichReturnsToIt() {
        AppDriver.fresh()
        AppDriver.login("13800138005")
        // The app keeps its cached token while the server forgets it, so the next authenticated
        // request is refused.
        ShopServer.dropTokens(ShopServer.users.first { it.phone == "13800138005" })
        val set = AppDriver.launch(SetActivity::class.java)
        val list = set.findViewById<ListView>(R.id.act_set_list_view)
        // Item 4 of the settings list asks to cancel the account. Its request carries the stale
        // token, which opens LoginActivity over SetActivity.
        list.performItemClick(null, 4, 4)
        confirm("确认注销账号，注销之后将无法找回")
        val login = AppDriver.nextOf(set, LoginActivity::class.java)

        AppDriver.click(login, R.id.act_login_tv_switch)
        AppDriver.type(login, R.id.act_login_edt_phone, "13800138005")
        AppDriver.type(login, R.id.act_login_edt_code, "123456")
        agreed(login)
        AppDriver.click(login, R.id.act_login_btn_login)
        AppDriver.waitFor("the login") { login.isFinishing }
        // The newly cached token belongs to this phone on the server.
        assertEquals("13800138005", ShopServer.userByToken(CacheShared.getTokenFromSharedCache())!!.phone)
        // SetActivity stays open beneath the finished login, and the account still exists, so the
        // refused cancellation removed nobody.
        assertFalse(set.isFinishing)
        assertTrue(ShopServer.users.any { it.phone == "13800138005" })
    }
}
