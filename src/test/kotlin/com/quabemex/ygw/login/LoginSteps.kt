package com.quabemex.ygw.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.yiyuan.yiyuanjiuye.R
import com.example.yiyuan.yiyuanjiuye.wxapi.WXEntryActivity
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.ShopServer

/** What a user does on the login, register and password screens, step by step. */
object LoginSteps {
    /**
     * This is read on each access, so it follows logins made after the object is created.
     */
    val user get() = MyApplication.instance.mPublicData.mLoginUserData

    /** The login screen with the privacy agreement accepted in its dialog. */
    fun agreed(login: LoginActivity = AppDriver.launch(LoginActivity::class.java)): LoginActivity {
        AppDriver.click(login, R.id.act_login_tv_agreement)
        AppDriver.dialog()!!.findViewById<View>(R.id.dialog_privacy_agreement_tv_ok).performClick()
        return login
    }

    /** Waits for the message dialog saying [text] and confirms it. */
    fun confirm(text: String) {
        val content = com.example.xutils.R.id.title_dialog_tv_content
        // The content is compared whole, so a message with any other text keeps the wait going.
        AppDriver.waitFor("the message \"$text\"") { AppDriver.dialog()?.findViewById<TextView>(content)?.text == text }
        AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.title_dialog_tv_ok).performClick()
    }

    /** Asks for an SMS code for [phone] on [screen] and reads it off the SMS gateway's console. */
    fun smsCode(screen: Activity, button: Int, phone: String): String {
        // An old code for the phone is dropped first, so the wait cannot end on a code from an
        // earlier request.
        ShopServer.smsCodes.remove(phone)
        AppDriver.click(screen, button)
        AppDriver.waitFor("the SMS to $phone") { ShopServer.smsCode(phone) != null }
        // The notice masks the phone: 13800138001 shows as 138****8001.
        confirm("验证码已发送至${phone.take(3)}****${phone.takeLast(4)}")
        return ShopServer.smsCode(phone)!!
    }

    /** [child] has finished: its result reaches [parent]'s onActivityResult. */
    fun returnTo(parent: Activity, child: Activity) {
        // The result is handed over only once the child is finishing, when its result code and
        // intent are set.
        AppDriver.waitFor("${child.javaClass.simpleName} to finish") { child.isFinishing }
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * WeChat answers a login request: it starts the app's WXEntryActivity through the SDK's own
     * channel (MMessageActV2: checksum and extras) with a SendAuth.Resp in the bundle.
     */
    fun weChatAnswers(errCode: Int, code: String? = null): WXEntryActivity {
        val app = MyApplication.instance
        val bundle = Bundle()
        // The state is the package name plus `_weixin`, for example `com.app_weixin`.
        SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "${app.packageName}_weixin" }.toBundle(bundle)
        // The token marks the bundle as a WeChat message for the SDK's receiving side.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            this.bundle = bundle
        })
        // The SDK's send starts an activity; that captured intent is what builds
        // `WXEntryActivity`.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }
}
