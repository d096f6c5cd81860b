/*
 * Resets the login password with an SMS code. onInit fills the phone field in one of two ways:
 * locked, from the logged-in user, or editable, from the phone extra the login screen passes. One
 * listener requests a code and the other sends the reset through the model. Each check runs in
 * order, and only the first failing one shows its message in a dialog.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.view.layout.MyNavigation
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.config.EnumClass.VerifyType
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.UpdateLoginPasswordModel

/**
 * 修改登录密码（已登录：登录手机号）或忘记密码（登录页带入的手机号），凭短信验证码重设
 */
class UpdateLoginPasswordActivity : MyActivity() {

    companion object {
        /**
         * isLogin true means the logged-in user's phone is used. Otherwise the passed phone is
         * shown as the starting value.
         */
        fun onStart(activity: Activity, isLogin: Boolean, phone: String) {
            activity.startActivity(Intent(activity, UpdateLoginPasswordActivity::class.java)
                .putExtra("isLogin", isLogin).putExtra("phone", phone))
        }
    }

    private val mModel = UpdateLoginPasswordModel()
    /**
     * A getter, so each read looks the view up again with findViewById.
     */
    private val mEdtPhone get() = findViewById<EditText>(R.id.act_update_login_password_edt_phone)
    /**
     * The text is trimmed, so a field holding only spaces counts as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    override fun onGetContentViewLayoutId() = R.layout.activity_update_login_password

    override fun onInit() {
        val user = MyApplication.instance.mPublicData.mLoginUserData
        // isLogin true with no user data still takes the forgot-password branch, which retitles
        // the screen and uses the passed phone.
        if (intent.getBooleanExtra("isLogin", false) && user != null) {
            mEdtPhone.setText(user.phone)
            mEdtPhone.isEnabled = false
        } else {
            findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("忘记密码")
            mEdtPhone.setText(intent.getStringExtra("phone"))
        }
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_update_login_password_tv_get_code).setOnClickListener {
            val phone = text(R.id.act_update_login_password_edt_phone)
            // The check is on length alone: 11 characters after trimming.
            if (phone.length != 11) MyTitleDialog.onShow(this, null, "请输入正确手机号码")
            else PublicModel.getSmsVerificationCode(this, VerifyType.RESET_LOGIN_PASSWORD, phone)
        }
        findViewById<TextView>(R.id.act_update_login_password_btn_commit).setOnClickListener {
            val phone = text(R.id.act_update_login_password_edt_phone)
            val code = text(R.id.act_update_login_password_edt_code)
            val password = text(R.id.act_update_login_password_edt_password)
            val passwordAgain = text(R.id.act_update_login_password_edt_password_again)
            when {
                phone.length != 11 -> MyTitleDialog.onShow(this, null, "请输入正确手机号码")
                code.isEmpty() -> MyTitleDialog.onShow(this, null, "请输入验证码")
                password.isEmpty() -> MyTitleDialog.onShow(this, null, "请输入密码")
                // When both passwords match, the model receives them both, together with a done
                // callback that holds this activity.
                password != passwordAgain -> MyTitleDialog.onShow(this, null, "两次输入的密码不一致")
                else -> mModel.onUpdateLoginPassword(this, VerifyType.RESET_LOGIN_PASSWORD, phone, code,
                    password, passwordAgain, UpdateLoginPasswordDoneCallback(this))
            }
        }
    }
}
