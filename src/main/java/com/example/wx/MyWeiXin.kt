/*
 * Wraps the WeChat open SDK for login, link sharing and payment requests through one IWXAPI
 * instance. onInit must run before any other method: it stores the app credentials in lateinit
 * fields and creates and registers api, and every later call reads these. Each request method
 * builds an SDK request object and hands it to api.sendReq; onGetTokenUrl only builds a URL string
 * for the caller to request.
 */
package com.example.wx

import android.content.Context
import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.net.URLEncoder

/**
 * 微信登录、分享和支付
 */
object MyWeiXin {

    /**
     * This and the next two credentials are set only by onInit; reading them earlier throws.
     */
    private lateinit var appId: String

    private lateinit var appSecret: String

    private lateinit var shangHuId: String

    /**
     * Created and registered with appId in onInit; outside code can read it but cannot replace it.
     */
    lateinit var api: IWXAPI
        private set

    const val URL = "https://api.weixin.qq.com/sns"

    const val PAY_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder"

    //初始化微信登录
    fun onInit(context: Context, appId: String, appSecret: String, shangHuId: String) {
        this.appId = appId
        this.appSecret = appSecret
        this.shangHuId = shangHuId
        api = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)
    }

    //微信登录
    fun onLogin(context: Context) {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state sent with the auth request is the caller's package name followed by "_weixin".
        req.state = "${context.packageName}_weixin"
        api.sendReq(req)
    }

    //微信登录用Code换Token的请求地址
    fun onGetTokenUrl(code: String) = "$URL/oauth2/access_token?appid=$appId&secret=$appSecret" +
            "&code=${URLEncoder.encode(code, "UTF-8")}&grant_type=authorization_code"

    //微信分享连接
    //scene 0对朋友，1对朋友圈，2对收藏
    fun onSharedLianJie(context: Context, url: String, title: String, content: String, tuPian: Bitmap, scene: Int) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = content
        msg.setThumbImage(tuPian)
        onSendMsg(msg, scene)
    }

    //发送分享
    fun onSendMsg(msg: WXMediaMessage, scene: Int) {
        val req = SendMessageToWX.Req()
        // The transaction id is the current time in milliseconds, so two calls made in the same
        // millisecond share the same id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // Any scene value other than 0, 1 or 2 leaves the scene unset and uses the SDK default.
        when (scene) {
            0 -> req.scene = SendMessageToWX.Req.WXSceneSession
            1 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
            2 -> req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        api.sendReq(req)
    }

    /**
     * Every field except appId comes from the caller, sign included; appId comes from onInit.
     */
    fun onPay(nonceStr: String, packageValue: String, partnerId: String, prepayId: String, timeStamp: String, sign: String) {
        val req = PayReq()
        req.appId = appId //应用ID
        req.nonceStr = nonceStr //随机字符串
        req.packageValue = packageValue //扩展字段
        req.partnerId = partnerId //商户号
        req.prepayId = prepayId //预支付交易id
        req.timeStamp = timeStamp //时间戳
        req.sign = sign //签名
        api.sendReq(req)
    }

}
