/*
 * Runs the settings screen's account tasks end to end: logging out, changing the login and payment
 * passwords with an SMS code, and closing the account. mineTab gives a logged-in main screen on
 * the mine tab with its startup dialogs closed. settings opens SetActivity from it, and row clicks
 * a settings entry by position. Each test logs in with its own phone number and checks that user's
 * record in ShopServer.users, alongside LoginSteps.user. After logging out or closing, the main
 * screen is checked to have fallen back to its home tab.
 */
package com.quabemex.ygw.set

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.example.xutils.network.MyNetwork
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dialog.DialogPayPassword
import com.quabemex.ygw.login.LoginSteps
import com.quabemex.ygw.login.LoginSteps.confirm
import com.quabemex.ygw.login.LoginSteps.user
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.set.SetActivity
import com.quabemex.ygw.view.activity.mine.set.UpdateLoginPasswordActivity
import com.quabemex.ygw.view.activity.mine.set.UpdatePayPasswordActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import com.quabemex.ygw.view.fragment.HomePagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xutils.common.task.AbsTask
import stubs.server.ShopServer

/** Settings and logging out (job 67), the login password (68), the payment password (69), closing the account (70). */
@RunWith(RobolectricTestRunner::class)
class SetTest {

    /** Logged in as [phone], the main screen on the mine tab, its requests answered and their messages closed. */
    private fun mineTab(phone: String): MainActivity {
        AppDriver.fresh()
        AppDriver.login(phone)
        val main = AppDriver.launch(MainActivity::class.java)
        // Launching the main screen shows a system notice first, which must be closed before the
        // tab bar is used.
        AppDriver.waitFor("the system notice") { AppDriver.dialog() != null }
        AppDriver.dialog()!!.findViewById<View>(R.id.dialog_system_message_tv_ok).performClick()
        // Child 3 of the bottom bar is the mine tab.
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(3).performClick()
        // The mine tab's requests go through MyNetwork, and its mCancelAble task being finished
        // means they have been answered.
        AppDriver.waitFor("the mine tab's requests") { (MyNetwork.mCancelAble as AbsTask<*>).isFinished }
        AppDriver.idle()
        // A message dialog may follow the requests; it is closed only if present.
        AppDriver.dialog()?.findViewById<View>(com.example.xutils.R.id.title_dialog_tv_ok)?.performClick()
        return main
    }

    private fun settings(main: MainActivity): SetActivity {
        main.findViewById<View>(R.id.fragMineTvSheZhi).performClick()
        return AppDriver.nextOf(main, SetActivity::class.java)
    }

    /**
     * Clicks the item at index through the ListView itself, passing no row view.
     */
    private fun row(set: SetActivity, index: Int) = set.findViewById<ListView>(R.id.act_set_list_view).performItemClick(null, index, index.toLong())

    /**
     * True when the single visible fragment of the main screen is the home pager.
     */
    private fun onHomeTab(main: MainActivity) = main.supportFragmentManager.fragments.single { it.isVisible } is HomePagerFragment

    @Test
    fun logOutFromTheSettingsAndLandOnTheHomeTab() {
        val main = mineTab("13800138001")
        val set = settings(main)
        assertTrue(AppDriver.texts(set).containsAll(listOf("修改登录密码", "修改支付密码", "关于我们", "注销账号", "退出登录")))
        AppDriver.click(set, R.id.layout_exit_btn_exit_login)
        // Cancelling the logout dialog keeps the user logged in and the settings screen open.
        AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.title_dialog_tv_cancel).performClick()
        assertTrue(user != null && !set.isFinishing)

        AppDriver.click(set, R.id.layout_exit_btn_exit_login)
        confirm("确认退出登录")
        assertNull(user)
        assertEquals("", CacheShared.getTokenFromSharedCache())
        LoginSteps.returnTo(main, set)
        AppDriver.idle()
        // After returning from settings, the main screen must show its home tab.
        assertTrue(onHomeTab(main))
    }

    @Test
    fun changeTheLoginPasswordWithAnSmsCode() {
        val set = settings(mineTab("13800138002"))
        row(set, 0)
        val change = AppDriver.nextOf(set, UpdateLoginPasswordActivity::class.java)
        val phone = change.findViewById<EditText>(R.id.act_update_login_password_edt_phone)
        // When logged in, the phone field holds the account's number and is disabled.
        assertEquals("13800138002" to false, phone.text.toString() to phone.isEnabled)
        AppDriver.type(change, R.id.act_update_login_password_edt_code,
            LoginSteps.smsCode(change, R.id.act_update_login_password_tv_get_code, "13800138002"))
        AppDriver.type(change, R.id.act_update_login_password_edt_password, "newpass1")
        AppDriver.type(change, R.id.act_update_login_password_edt_password_again, "newpass2")
        AppDriver.click(change, R.id.act_update_login_password_btn_commit)
        // Two passwords that differ are refused with a message on screen.
        confirm("两次输入的密码不一致")
        AppDriver.type(change, R.id.act_update_login_password_edt_password_again, "newpass1")
        AppDriver.click(change, R.id.act_update_login_password_btn_commit)
        confirm("登录密码修改成功")
        assertTrue(change.isFinishing)
        // The stub server now holds the new login password.
        assertEquals("newpass1", ShopServer.users.first { it.phone == "13800138002" }.password)
    }

    @Test
    fun aForgottenPasswordFromTheLoginScreenNeedsTheRightCode() {
        AppDriver.fresh()
        val login = AppDriver.launch(LoginActivity::class.java)
        AppDriver.type(login, R.id.act_login_edt_phone, "13800138003")
        AppDriver.click(login, R.id.act_login_tv_forget)
        val forgot = AppDriver.nextOf(login, UpdateLoginPasswordActivity::class.java)
        assertTrue(AppDriver.texts(forgot).containsAll(listOf("忘记密码", "13800138003")))
        val code = LoginSteps.smsCode(forgot, R.id.act_update_login_password_tv_get_code, "13800138003")
        // Types a code sure to differ from the one sent: 000001 if the sent code is 000000, else
        // 000000.
        AppDriver.type(forgot, R.id.act_update_login_password_edt_code, if (code == "000000") "000001" else "000000")
        AppDriver.type(forgot, R.id.act_update_login_password_edt_password, "newpass1")
        AppDriver.type(forgot, R.id.act_update_login_password_edt_password_again, "newpass1")
        AppDriver.click(forgot, R.id.act_update_login_password_btn_commit)
        confirm("验证码错误或已失效")
        assertFalse(forgot.isFinishing)
        // After the refusal, the old password 123456 is unchanged on the server.
        assertEquals("123456", ShopServer.users.first { it.phone == "13800138003" }.password)
    }

    @Test
    fun setThePaymentPasswordFromTheSettingsOrThePaymentDialog() {
        val set = settings(mineTab("13800138004"))
        row(set, 2)
        val pay = AppDriver.nextOf(set, UpdatePayPasswordActivity::class.java)
        assertTrue(AppDriver.texts(pay).contains("13800138004"))
        AppDriver.type(pay, R.id.act_update_pay_password_edt_code,
            LoginSteps.smsCode(pay, R.id.act_update_pay_password_tv_get_code, "13800138004"))
        AppDriver.type(pay, R.id.act_update_pay_password_edt_password, "24680")
        AppDriver.click(pay, R.id.act_update_pay_password_btn_commit)
        // Five digits are refused, because the payment password must be six digits.
        confirm("请输入6位数字支付密码")
        AppDriver.type(pay, R.id.act_update_pay_password_edt_password, "246802")
        AppDriver.type(pay, R.id.act_update_pay_password_edt_password_again, "246802")
        AppDriver.click(pay, R.id.act_update_pay_password_btn_commit)
        confirm("支付密码设置成功")
        assertTrue(pay.isFinishing)
        // The stub server now holds the new payment password.
        assertEquals("246802", ShopServer.users.first { it.phone == "13800138004" }.payPassword)

        // "忘记密码" in the payment password dialog opens the same screen.
        DialogPayPassword.onShow(set) {}
        AppDriver.dialog()!!.findViewById<View>(R.id.dialog_pay_password_tv_forget_password).performClick()
        AppDriver.nextOf(set, UpdatePayPasswordActivity::class.java)
    }

    @Test
    fun closeTheAccountAndLandOnTheHomeTab() {
        val main = mineTab("13800138006")
        val set = settings(main)
        // Row 4 is the close-account entry, which asks for confirmation first.
        row(set, 4)
        confirm("确认注销账号，注销之后将无法找回")
        AppDriver.waitFor("the account closed") { set.isFinishing }
        assertNull(user)
        // Closing removes the user from the stub server as well as from the app.
        assertNull(ShopServer.users.firstOrNull { it.phone == "13800138006" })
        LoginSteps.returnTo(main, set)
        AppDriver.idle()
        assertTrue(onHomeTab(main))
    }
}
