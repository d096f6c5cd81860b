/*
 * Sets or changes the pay password. The phone is never typed here: it comes from the logged-in
 * user's data and is shown read-only. The code request goes to that phone. Commit checks the code,
 * a six-digit password and its repeat before calling the model.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.config.EnumClass.VerifyType
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.UpdatePayPasswordModel

/**
 * 设置或修改支付密码：验证码发到登录手机号，6位数字密码输入两次
 */
class UpdatePayPasswordActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, UpdatePayPasswordActivity::class.java))
        }
    }

    private val mModel = UpdatePayPasswordModel()
    /**
     * Read on each access. It is empty when no user data is present, and the code request then
     * receives that empty phone.
     */
    private val mPhone get() = MyApplication.instance.mPublicData.mLoginUserData?.phone ?: ""
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    override fun onGetContentViewLayoutId() = R.layout.activity_update_pay_password

    override fun onInit() {
        findViewById<TextView>(R.id.act_update_pay_password_tv_phone).text = mPhone
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_update_pay_password_tv_get_code).setOnClickListener {
            PublicModel.getSmsVerificationCode(this, VerifyType.RESET_PAY_PASSWORD, mPhone)
        }
        findViewById<TextView>(R.id.act_update_pay_password_btn_commit).setOnClickListener {
            val code = text(R.id.act_update_pay_password_edt_code)
            val password = text(R.id.act_update_pay_password_edt_password)
            when {
                // Checks run top to bottom. matches needs the whole string to fit, so 123456
                // passes while 12345, 1234567 and 12345a fail.
                code.isEmpty() -> MyTitleDialog.onShow(this, null, "请输入验证码")
                // The payment dialogs take exactly six digits.
                !password.matches(Regex("\\d{6}")) -> MyTitleDialog.onShow(this, null, "请输入6位数字支付密码")
                // The repeat field is read only here, once the code and format checks have passed.
                password != text(R.id.act_update_pay_password_edt_password_again) ->
                    MyTitleDialog.onShow(this, null, "两次输入的密码不一致")
                else -> mModel.onUpdatePayPassword(this, password, code, UpdatePayPasswordDoneCallback(this))
            }
        }
    }
}
