/*
 * Registers a new account with phone, code, invite code and password. When a non-blank thirdKey
 * extra is present, it instead binds a phone to a third-party login using only the phone and code.
 * The mode is read from the intent on each use, and it selects the SMS verify type, which rows are
 * hidden and which model call is made.
 */
package com.quabemex.ygw.view.activity.welcome

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.view.layout.MyNavigation
import com.quabemex.ygw.config.EnumClass
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.RegisterModel

/**
 * 注册新账号（手机号、验证码、邀请码、密码）；带第三方key时为首次微信或支付宝登录绑定手机号
 */
class RegisterActivity : MyActivity() {

    companion object {
        /**
         * LoginActivity's register button passes empty strings and request code 0, which selects
         * plain registration.
         */
        fun onStart(activity: Activity, thirdKey: String, unionId: String, requestCode: Int) {
            val intent = Intent(activity, RegisterActivity::class.java)
            intent.putExtra("thirdKey", thirdKey)
            intent.putExtra("unionId", unionId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val mModel = RegisterModel()
    /**
     * A missing extra reads as empty, which means register mode.
     */
    private val mThirdKey get() = intent.getStringExtra("thirdKey") ?: ""
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    override fun onGetContentViewLayoutId() = R.layout.activity_register

    override fun onInit() {
        // Binding a phone needs only the phone and its code.
        if (mThirdKey.isNotBlank()) {
            // In binding mode, the invite code and password rows are hidden by hiding each field's
            // parent, not just the field itself.
            findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("绑定手机号")
            (findViewById<View>(R.id.act_register_edt_invite_code).parent as View).visibility = View.GONE
            (findViewById<View>(R.id.act_register_edt_password).parent as View).visibility = View.GONE
        }
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_register_tv_get_code).setOnClickListener {
            val phone = text(R.id.act_register_edt_phone)
            // Binding requests a LOGIN-type code; registration requests a REGISTER-type code.
            val type = if (mThirdKey.isBlank()) EnumClass.VerifyType.REGISTER else EnumClass.VerifyType.LOGIN
            if (phone.length != 11) MyTitleDialog.onShow(this, null, "请输入正确手机号码")
            else PublicModel.getSmsVerificationCode(this, type, phone)
        }
        findViewById<TextView>(R.id.act_register_btn_commit).setOnClickListener {
            val phone = text(R.id.act_register_edt_phone)
            val code = text(R.id.act_register_edt_code)
            val password = text(R.id.act_register_edt_password)
            when {
                phone.length != 11 -> MyTitleDialog.onShow(this, null, "请输入正确手机号码")
                code.isEmpty() -> MyTitleDialog.onShow(this, null, "请输入验证码")
                // This branch comes before the password check, so binding never asks for a
                // password. For example, an 11-character phone, code 1234 and a set thirdKey go
                // straight to binding.
                mThirdKey.isNotBlank() -> mModel.onBindingPhone(this, phone, code, mThirdKey,
                    intent.getStringExtra("unionId") ?: "", BindPhoneCallback(this))
                // The invite code is passed on as typed and may be empty; it is not checked here.
                password.isEmpty() -> MyTitleDialog.onShow(this, null, "请输入密码")
                else -> mModel.onRegister(this, phone, text(R.id.act_register_edt_invite_code), code, password,
                    RegisterCallback(this))
            }
        }
    }
}
