/*
 * Covers RegisterActivity opened from an agreed LoginActivity. register() returns both screens, so
 * a test can pass the registration result back to the login screen, which then logs the new user
 * in. The second test walks the form's own checks and the server's refusals in turn, confirming
 * each dialog, and finally checks that no user was created.
 */
package com.quabemex.ygw.login

import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.login.LoginSteps.confirm
import com.quabemex.ygw.login.LoginSteps.user
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import com.quabemex.ygw.view.activity.welcome.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.ShopServer

/** Registering a new account from the login screen (job 7). */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    /**
     * The agreement is accepted on the login screen first, then its register link opens
     * RegisterActivity.
     */
    private fun register(): Pair<LoginActivity, RegisterActivity> {
        val login = LoginSteps.agreed()
        AppDriver.click(login, R.id.act_login_tv_register)
        return login to AppDriver.nextOf(login, RegisterActivity::class.java)
    }

    @Test
    fun aNewUserRegistersWithAnInviteCodeAndIsLoggedIn() {
        AppDriver.fresh()
        val (login, register) = register()
        val phone = "13700137001"
        AppDriver.type(register, R.id.act_register_edt_phone, phone)
        AppDriver.type(register, R.id.act_register_edt_code, LoginSteps.smsCode(register, R.id.act_register_tv_get_code, phone))
        // With this invite code the created user's recommendId is expected to be 2.
        AppDriver.type(register, R.id.act_register_edt_invite_code, "YG00002")
        AppDriver.type(register, R.id.act_register_edt_password, "abc123")
        AppDriver.click(register, R.id.act_register_btn_commit)
        confirm("注册成功")
        // Registration finishes the register screen. Once its result reaches the login screen, the
        // new user is logged in and the login screen finishes.
        LoginSteps.returnTo(login, register)

        AppDriver.waitFor("the login") { user != null }
        assertEquals(phone, user!!.phone)
        assertTrue(login.isFinishing)
        val created = ShopServer.users.single { it.phone == phone }
        assertEquals(2 to "abc123", created.recommendId to created.password)
    }

    @Test
    fun theChecksAndTheServersRefusalsShowAndRegisterNobody() {
        AppDriver.fresh()
        val (_, register) = register()
        AppDriver.type(register, R.id.act_register_edt_phone, "13800138001")
        // An already registered phone is refused at the get-code step, before any SMS is sent.
        AppDriver.click(register, R.id.act_register_tv_get_code)
        confirm("该手机号已注册")

        val phone = "13700137002"
        AppDriver.type(register, R.id.act_register_edt_phone, phone)
        val code = LoginSteps.smsCode(register, R.id.act_register_tv_get_code, phone)
        // Committing with the code missing, and then with the password missing, shows one prompt
        // per missing field, in that order.
        AppDriver.click(register, R.id.act_register_btn_commit)
        confirm("请输入验证码")
        AppDriver.type(register, R.id.act_register_edt_code, code)
        AppDriver.click(register, R.id.act_register_btn_commit)
        confirm("请输入密码")
        AppDriver.type(register, R.id.act_register_edt_password, "abc123")
        // The server refuses an invite code it does not know.
        AppDriver.type(register, R.id.act_register_edt_invite_code, "YG99999")
        AppDriver.click(register, R.id.act_register_btn_commit)
        confirm("邀请码不存在")
        // Clearing the invite code moves past that check, so the next refusal comes from the wrong
        // SMS code.
        AppDriver.type(register, R.id.act_register_edt_invite_code, "")
        // Picks a code that surely differs from the issued one: 000000, or 000001 if the issued
        // code happens to be 000000.
        AppDriver.type(register, R.id.act_register_edt_code, "000000".takeIf { it != code } ?: "000001")
        AppDriver.click(register, R.id.act_register_btn_commit)
        confirm("验证码错误或已失效")

        // After all the refusals the screen is still open and the stub holds no user with this
        // phone.
        assertFalse(register.isFinishing)
        assertNull(ShopServer.users.firstOrNull { it.phone == phone })
    }
}
