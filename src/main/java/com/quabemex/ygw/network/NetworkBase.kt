/*
 * Sends requests to the app's backend and routes each JSON reply by its code field.
 * requestNetworkBody builds the URI from the host chosen by getUri, the type path and the cached
 * token. For form-style calls it also appends the query string from onInitHashMap, then hands
 * everything to MyNetwork. Code 0 reaches success, 405 opens the login screen, and other codes
 * reach failed, optionally behind a dialog.
 */
package com.quabemex.ygw.network

import android.app.Activity
import com.example.xutils.dialog.MyLoadDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.network.MyNetwork
import com.example.xutils.tools.MyJsonObject
import com.example.xutils.tools.MyLog
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.google.gson.Gson
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.json.JSONObject
import org.xutils.http.HttpMethod
import java.net.URLEncoder

open class NetworkBase {

    @JvmField
    val NETWORK_IP = "https://app.recruit-portal.example/"
    @JvmField
    val NETWORK_IP_ADMIN = "https://manage.recruit-portal.example/"

    /**
     * 统一基础请求方法，输入方法名（type），加载
     * 默认接收：
     * Body数据：JSONObject（返回的JSONOBJECT包括msg和code参数）
     * 错误，取消，完成数据：无
     */
    fun requestNetworkBody(activity: Activity?, type:String, requestData:Any?, httpMethod: HttpMethod, success:(JSONObject, String)->Unit, failed:((String)->Unit)?=null, error:(()->Unit)?=null, cancel:(()->Unit)?=null, finish:(()->Unit)?=null, isJsonBody:Boolean=false, timeout:Int=30*2*1000, failedShowDialog:Boolean=true, files:HashMap<String, List<String>>?=null) {
        // token is masked so it does not end up in the log
        if (isJsonBody) {
            // JSON-body calls carry their parameters in the body, so the logged URI ends at the
            // masked token.
            MyLog.i("发送数据:（$type）${getUri(type)}$type?token=***")
            MyLog.i("发送数据Body:${Gson().toJson(requestData)}")
        } else {
            MyLog.i("发送数据:（$type）${getUri(type)}$type?token=***${onInitHashMap(requestData)}")
        }
        // The load dialog is dismissed both when a response arrives and in finishFun, so it also
        // closes on error or cancel.
        if (activity != null) MyLoadDialog.onShow(activity, "请在请求服务器，请稍后")
        // Form-style calls send an empty body because their parameters go in the query; a non-null
        // files map turns the request into a multipart request.
        MyNetwork.onRequestForBody(body = if (isJsonBody) Gson().toJson(requestData) else "", successFun = {
            MyLoadDialog.onDismiss()
            MyLog.i("返回数据：($type) $it")
            val json = MyJsonObject.onInit(it)
            val msg = json.onGetString(key = "msg")
            when (val code = json.onGetInt(key = "code")) {
                // Code 500 and any other nonzero code take the same path: with failedShowDialog
                // set, failed runs only after the user confirms the dialog.
                500 -> {//服务器错误
                    if (failedShowDialog) {
                        if (activity != null) MyTitleDialog.onShow(context = activity, strContent = msg, okClickBack = { failed?.invoke(msg) })
                    } else {
                        failed?.invoke(msg)
                    }
                }
                // An expired token opens LoginActivity, and none of success, failed or error runs.
                405 -> { // token失效。需要重新申请
                    if (activity != null) LoginActivity.onStart(activity, null, -1)
                }
                else -> {
                    if (code == 0) {// 成功
                        success.invoke(json, msg)
                    } else {
                        if (failedShowDialog) {
                            if (activity != null) MyTitleDialog.onShow(context = activity, strContent = msg, okClickBack = { failed?.invoke(msg) })
                        } else {
                            failed?.invoke(msg)
                        }
                    }
                }
            }
        }, errorFun = {
            MyLog.e("服务器错误")
            error?.invoke()
        }, cancelFun = {
            MyLog.d("取消请求")
            cancel?.invoke()
        }, finishFun = {
            MyLog.i("请求完成")
            MyLoadDialog.onDismiss()
            finish?.invoke()
        }, uri = if (isJsonBody) { "${getUri(type)}$type?token=${CacheShared.getTokenFromSharedCache()}" } else { "${getUri(type)}$type?token=${CacheShared.getTokenFromSharedCache()}${onInitHashMap(requestData)}" }, timeout = timeout, method = httpMethod, cookieStr = "", files = files, isMultipart = files != null)
    }

    /**
     * 根据地址指定不同端口
     */
    fun getUri(type: String): String {
        // Matching uses contains, so any type that includes one of these paths, such as
        // "sys/login/x", also goes to the admin host.
        val adminController = arrayListOf("api/region/child/list", "sys/login", "admart/admart/page", "admart/admartauditlog/save", "finance/withdrawalapply/page", "finance/withdrawalauditlog/save", "finance/withdrawalapply/transfer", "user/user/info/")
        return if (adminController.any { type.contains(it) }) {
            // A NETWORK_IP containing 8081 is switched to port 8080 instead; with the current
            // https host, admin types go to NETWORK_IP_ADMIN.
            if (NETWORK_IP.contains("8081")) NETWORK_IP.replace("8081", "8080") else NETWORK_IP_ADMIN
        } else NETWORK_IP
    }

    /**
     * 拼接RequestBody as String
     */
    fun onInitHashMap(requestBody: Any?): String {
        if (requestBody == null) return ""
        val sb = StringBuffer()
        // Non-null input must be a HashMap or the cast throws. Each entry gets a leading "&" so it
        // follows "?token=...", and only values are URL-encoded; for example {name="a b"} gives
        // "&name=a+b".
        for ((key, value) in requestBody as HashMap<*, *>) {
            sb.append("&").append(key).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"))
        }
        return sb.toString()
    }
}
