/*
 * Logs a user in with a phone plus SMS code or password, or through the wx and zfb buttons. Each
 * route first requires the privacy agreement to be accepted on the model. Completed logins
 * continue in callback objects that hold this activity and use its public mModel. A single field
 * serves as either code or password, depending on mIsCodeLogin. Registration started here uses
 * request code 0; a RESULT_OK back on that code loads the user info.
 */
package com.quabemex.ygw.view.activity.welcome

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.wx.MyWeiXin
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.example.yiyuan.yiyuanjiuye.wxapi.WXEntryActivity
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.config.EnumClass
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dialog.DialogPrivacyAgreement
import com.quabemex.ygw.model.LoginModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.view.activity.mine.set.UpdateLoginPasswordActivity

/**
 * 登录：手机号加验证码或密码，微信或支付宝登录；登录后以 RESULT_OK 返回发起登录的界面
 */
class LoginActivity : MyActivity() {

    companion object {
        /**
         * requestCode -1 asks for no result; a fragment gets the result in its own onActivityResult.
         */
        fun onStart(activity: Activity, fragment: Fragment?, requestCode: Int) {
            // Starting through the fragment routes the result to the fragment's onActivityResult
            // instead of the activity's.
            val intent = Intent(activity, LoginActivity::class.java)
            if (fragment != null) fragment.startActivityForResult(intent, requestCode)
            else activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Public so the callback classes can reach it. Its isAgree gates the code, password, wx and
     * zfb logins.
     */
    val mModel = LoginModel()

    /** true：验证码登录，false：密码登录 */
    private var mIsCodeLogin = true

    private val mEdtPhone get() = findViewById<EditText>(R.id.act_login_edt_phone)
    private val mEdtCode get() = findViewById<EditText>(R.id.act_login_edt_code)

    override fun onGetContentViewLayoutId() = R.layout.activity_login

    override fun onInit() {
        // Prefills the phone kept in CacheShared.
        mEdtPhone.setText(CacheShared.loginPhoneAccount)
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_login_tv_get_code).setOnClickListener {
            val phone = mEdtPhone.text.toString().trim()
            if (phone.length != 11) MyTitleDialog.onShow(this, null, "请输入正确手机号码")
            else PublicModel.getSmsVerificationCode(this, EnumClass.VerifyType.LOGIN, phone)
        }
        findViewById<TextView>(R.id.act_login_tv_switch).setOnClickListener {
            // The button text names the mode a tap switches to. From code mode, a tap clears the
            // field, sets the password hint, masks input and hides the get-code button.
            mIsCodeLogin = !mIsCodeLogin
            (it as TextView).text = if (mIsCodeLogin) "密码登录" else "验证码登录"
            // The field is cleared so that a typed code is not sent as a password, or the other
            // way round.
            mEdtCode.text = null
            mEdtCode.hint = if (mIsCodeLogin) "请输入验证码" else "请输入密码"
            // The password variation masks input; code mode uses plain text.
            mEdtCode.inputType = if (mIsCodeLogin) InputType.TYPE_CLASS_TEXT
                else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            findViewById<TextView>(R.id.act_login_tv_get_code).visibility = if (mIsCodeLogin) TextView.VISIBLE else TextView.GONE
        }
        findViewById<TextView>(R.id.act_login_btn_login).setOnClickListener {
            val phone = mEdtPhone.text.toString().trim()
            val code = mEdtCode.text.toString().trim()
            // The order decides which message appears. A blank form reports the phone first, and
            // the agreement is checked only after both fields are filled.
            when {
                phone.length != 11 -> MyTitleDialog.onShow(this, null, "请输入正确手机号码")
                code.isEmpty() -> MyTitleDialog.onShow(this, null, if (mIsCodeLogin) "请输入验证码" else "请输入密码")
                !mModel.isAgree -> MyTitleDialog.onShow(this, null, "请先阅读并同意隐私政策")
                mIsCodeLogin -> mModel.verificationCodeLogin(this, phone, code, CodeLoginCallback(this))
                else -> mModel.passwordLogin(this, phone, code, PasswordLoginCallback(this))
            }
        }
        findViewById<TextView>(R.id.act_login_tv_register).setOnClickListener {
            // Empty thirdKey and unionId mean plain registration. Request code 0 is the value
            // onActivityResult watches for.
            RegisterActivity.onStart(this, "", "", 0)
        }
        findViewById<TextView>(R.id.act_login_tv_wx).setOnClickListener {
            // return@ hands the dialog call back from the lambda, so the wx login steps below are
            // skipped.
            if (!mModel.isAgree) return@setOnClickListener MyTitleDialog.onShow(this, null, "请先阅读并同意隐私政策")
            // The callback is stored in a static field of WXEntryActivity, so it must be set
            // before MyWeiXin.onLogin starts the flow.
            WXEntryActivity.mWxLoginCallBack = WxLoginCallback(this)
            MyWeiXin.onLogin(this)
        }
        findViewById<TextView>(R.id.act_login_tv_zfb).setOnClickListener {
            if (!mModel.isAgree) return@setOnClickListener MyTitleDialog.onShow(this, null, "请先阅读并同意隐私政策")
            // The fetched zfb data goes to a callback that holds this activity.
            PublicModel.getZfbData(this, ZfbAuthDataCallback(this))
        }
        findViewById<TextView>(R.id.act_login_tv_forget).setOnClickListener {
            // isLogin false opens the reset screen in forgot-password mode, with this phone
            // editable.
            UpdateLoginPasswordActivity.onStart(this, false, mEdtPhone.text.toString().trim())
        }
        findViewById<TextView>(R.id.act_login_tv_agreement).setOnClickListener {
            // The dialog's callback holds this activity and so has access to mModel.
            DialogPrivacyAgreement.onShow(this, PrivacyAgreementCallback(this))
        }
    }

    /** 注册或绑定手机号成功后（已保存token）获取用户信息并返回 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with RESULT_OK loads the user info; other results are ignored.
        if (requestCode == 0 && resultCode == RESULT_OK) mModel.getLoginUserInfo(this)
    }
}
